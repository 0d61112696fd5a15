package unnamed;

/**
 * Stores a notification of the firmware control characteristic as the upgrade's last response and
 * wakes the thread waiting on that characteristic.
 */
public class FirmwareControlListener implements ByteArrayCallback {
    public final FirmwareUpgradeRunnable owner;

    public FirmwareControlListener(FirmwareUpgradeRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onBytes(byte[] bytes) {
        owner.lastResponse = bytes;
        AppUtils.signal(owner.controlCharacteristic);
    }
}
