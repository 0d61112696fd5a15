package unnamed;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class CalendarEventParser implements ByteArrayCallback {
    public final AmazfitUtil owner;
    public final AtomicBoolean pending;

    public CalendarEventParser(AmazfitUtil amazfitUtil, AtomicBoolean atomicBoolean) {
        this.owner = amazfitUtil;
        this.pending = atomicBoolean;
    }

    @Override // unnamed.ByteArrayCallback
    public void onBytes(byte[] bArr) {
        int length = bArr.length;
        // records of 6 bytes: little-endian seconds, time zone byte, value
        if ((length - 1) % 6 == 0) {
            // Byte 0 is skipped. If the remaining length is not a multiple of 6, nothing is
            // parsed; a 13-byte payload holds two records.
            for (int i = 1; i < length; i += 6) {
                int i2 = (bArr[i] & 255) | ((bArr[i + 1] & 255) << 8) | ((bArr[i + 2] & 255) << 16) | ((bArr[i + 3] & 255) << 24);
                byte b = bArr[i + 4];
                int i3 = bArr[i + 5] & 255;
                Calendar instance = Calendar.getInstance(AppUtils.toTimeZone(b));
                // Widen to long before multiplying by 1000, or the int product overflows.
                instance.setTimeInMillis(((long) i2) * 1000);
                this.owner.hrSamples.add(new IntPair((int) (instance.getTimeInMillis() / 1000), i3));
            }
        }
        // Cleared even when the length check fails and no samples are added.
        this.pending.set(false);
    }
}
