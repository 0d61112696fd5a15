/*
 * Holds one cached response's metadata (key, etag, server date, last-modified, two TTLs and
 * headers) and moves it to and from a stream. writeTo emits a fixed constant and then the fields
 * in a set order. readFrom checks that constant and reads the fields back in the same order
 * through CacheIO, so the two methods must change together. The second constructor builds an entry
 * straight from a CachedData response.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CacheEntry {
    /**
     * The only mutable field. No constructor sets it and writeTo does not write it, so it starts
     * at 0 and is lost on a round trip.
     */
    public long size;
    public final String key;
    public final String etag;
    public final long serverDate;
    public final long lastModified;
    public final long ttl;
    public final long softTtl;
    public final List<HeaderPair> headers;

    public CacheEntry(String key, String etag, long serverDate, long lastModified, long ttl, long softTtl, List<HeaderPair> headers) {
        this.key = key;
        // An empty etag is stored as null, and writeTo writes null back as "", so an empty etag
        // comes back from a round trip as null.
        this.etag = "".equals(etag) ? null : etag;
        this.serverDate = serverDate;
        this.lastModified = lastModified;
        this.ttl = ttl;
        this.softTtl = softTtl;
        this.headers = headers;
    }

    public CacheEntry(String key, CachedData response) {
        String etag = response.etag;
        long serverDate = response.serverDate;
        long lastModified = response.lastModified;
        long ttl = response.ttl;
        long softTtl = response.softTtl;
        List<HeaderPair> headers = response.headerList;
        // Prefers the response's header list. Only when that list is null are the map's entries
        // copied into new HeaderPairs, in the map's iteration order.
        if (headers == null) {
            Map<String, String> headersMap = response.headerMap;
            headers = new ArrayList(headersMap.size());
            Iterator iterator = headersMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                headers.add(new HeaderPair(entry.getKey(), entry.getValue()));
            }
        }
        this.key = key;
        this.etag = "".equals(etag) ? null : etag;
        this.serverDate = serverDate;
        this.lastModified = lastModified;
        this.ttl = ttl;
        this.softTtl = softTtl;
        this.headers = headers;
    }

    public static CacheEntry readFrom(CacheInputStream reader) throws IOException {
        // Rejects the stream with an IOException unless it starts with the same constant that
        // writeTo emits.
        if (CacheIO.readInt(reader) != 538247942
        ) {
            throw new IOException();
        }

        String key;
        String etag;
        long serverDate;
        long lastModified;
        long ttl;
        long softTtl;
        List<HeaderPair> headers;

        key = CacheIO.readString(reader);
        etag = CacheIO.readString(reader);

        serverDate = CacheIO.readLong(reader);
        lastModified = CacheIO.readLong(reader);
        ttl = CacheIO.readLong(reader);
        softTtl = CacheIO.readLong(reader);

        headers = CacheIO.readHeaders(reader);


        return new CacheEntry(key, etag, serverDate, lastModified, ttl, softTtl, headers);
    }

    /**
     * Returns false instead of throwing. Any IOException from the writes or the flush is logged
     * and reported as failure, and bytes written before the failure stay in os.
     */
    public final boolean writeTo(OutputStream os) {
        try {
            CacheIO.writeInt(os, 538247942);
            CacheIO.writeString(os, this.key);
            CacheIO.writeString(os, this.etag == null ? "" : this.etag);
            CacheIO.writeLong(os, this.serverDate);
            CacheIO.writeLong(os, this.lastModified);
            CacheIO.writeLong(os, this.ttl);
            CacheIO.writeLong(os, this.softTtl);
            List headers;
            // A null header list is written as a count of 0 with no pairs. Each pair is written as
            // its name, then its value.
            if (this.headers != null) {
                headers = this.headers;
                CacheIO.writeInt(os, headers.size());
                Iterator iterator = headers.iterator();

                while (iterator.hasNext()) {
                    HeaderPair header = (HeaderPair) iterator.next();
                    CacheIO.writeString(os, header.getName());
                    CacheIO.writeString(os, header.getValue());
                }
            } else {
                CacheIO.writeInt(os, 0);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            DebugLog.log("%s", e.toString());
            return false;

        }
    }
}
