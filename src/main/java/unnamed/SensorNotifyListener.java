package unnamed;

/**
 * Hands each sensor data notification to the sensor util for parsing.
 */
public class SensorNotifyListener implements ByteArrayCallback {
    public final SensorUtil owner;

    public SensorNotifyListener(SensorUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onBytes(byte[] bytes) {
        owner.parseSensorData(bytes);
    }
}
