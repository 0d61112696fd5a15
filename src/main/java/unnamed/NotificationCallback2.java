package unnamed;

/**
 * Stores a notification of the firmware control characteristic as the upgrade's last response and
 * wakes the thread waiting on that characteristic.
 */
public class NotificationCallback2 implements ByteArrayCallback {
    public final FirmwareUpgradeRunnable owner;

    public NotificationCallback2(FirmwareUpgradeRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onBytes(byte[] bytes) {
        owner.lastResponse = bytes;
        AppUtils.signal(owner.controlCharacteristic);
    }
}
