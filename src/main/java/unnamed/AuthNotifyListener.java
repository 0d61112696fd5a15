package unnamed;

/**
 * Stores a notification of the auth characteristic as the auth response and wakes the thread
 * waiting on that characteristic.
 */
public class AuthNotifyListener implements ByteArrayCallback {
    public final AmazfitUtil owner;

    public AuthNotifyListener(AmazfitUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onBytes(byte[] bytes) {
        owner.authResponse = bytes;
        AppUtils.signal(owner.authChar);
    }
}
