package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Parses one packet of activity samples: byte 0 is the packet counter, then one sample per minute
 * as category, intensity, steps and heart rate. The samples are read both as 4-byte records
 * (activitySamples) and as 8-byte records whose first four bytes hold the same values
 * (activitySamples2); the sync keeps the list that matches the expected count. Each packet clears
 * received, so the sync keeps waiting while data arrives.
 */
public class ActivityDataListener implements ByteArrayCallback {
    public final AmazfitUtil owner;
    public final AtomicBoolean received;

    public ActivityDataListener(AmazfitUtil owner, AtomicBoolean received) {
        this.owner = owner;
        this.received = received;
    }

    @Override
    public void onBytes(byte[] bytes) {
        received.set(false);
        if (bytes == null || bytes.length < 2) {
            AppUtils.logError("MiBandApi.ActivityDataListener wrong packet");
            return;
        }
        owner.syncCounter++;
        for (int i = 1; i + 3 < bytes.length; i += 4) {
            owner.activitySamples.add(new ActivityData(bytes[i + 1] & 255, bytes[i + 2] & 255, bytes[i] & 255, bytes[i + 3] & 255));
        }
        for (int i = 1; i + 7 < bytes.length; i += 8) {
            owner.activitySamples2.add(new ActivityData(bytes[i + 1] & 255, bytes[i + 2] & 255, bytes[i] & 255, bytes[i + 3] & 255));
        }
    }
}
