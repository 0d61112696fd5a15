/*
 * Parses a heart-rate history reply into timestamped samples, adds them to the owner's hrSamples
 * list, and then clears the shared pending flag to signal that the reply has been handled.
 */
package unnamed;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeartRateDataListener implements ByteArrayCallback {
    public final AmazfitUtil owner;
    public final AtomicBoolean pending;

    public HeartRateDataListener(AmazfitUtil amazfitUtil, AtomicBoolean atomicBoolean) {
        this.owner = amazfitUtil;
        this.pending = atomicBoolean;
    }

    @Override // unnamed.ByteArrayCallback
    public void onBytes(byte[] data) {
        int length = data.length;
        // records of 6 bytes: little-endian seconds, time zone byte, value
        if ((length - 1) % 6 == 0) {
            for (int i = 1; i < length; i += 6) {
                int seconds = (data[i] & 255) | ((data[i + 1] & 255) << 8) | ((data[i + 2] & 255) << 16) | ((data[i + 3] & 255) << 24);
                byte timeZone = data[i + 4];
                int heartRate = data[i + 5] & 255;
                Calendar time = Calendar.getInstance(AppUtils.toTimeZone(timeZone));
                // The Calendar round trip leaves the epoch seconds unchanged, so the time zone
                // byte does not alter the stored timestamp.
                time.setTimeInMillis(((long) seconds) * 1000);
                this.owner.hrSamples.add(new IntPair((int) (time.getTimeInMillis() / 1000), heartRate));
            }
        }
        this.pending.set(false);
    }
}
