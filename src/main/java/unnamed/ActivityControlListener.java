package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes the reply on the activity control characteristic that ends a data transfer: stores it as
 * the activity response, marks the transfer as received and wakes the waiting sync.
 */
public class ActivityControlListener implements ByteArrayCallback {
    public final AmazfitUtil owner;
    public final AtomicBoolean received;

    public ActivityControlListener(AmazfitUtil owner, AtomicBoolean received) {
        this.owner = owner;
        this.received = received;
    }

    @Override
    public void onBytes(byte[] bytes) {
        owner.activityResponse = bytes;
        received.set(true);
        AppUtils.signal(owner.activityDataChar);
    }
}
