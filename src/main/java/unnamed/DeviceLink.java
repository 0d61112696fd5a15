/*
 * Contract for a device link: commands and text out, connection state, teardown, packets in.
 */
package unnamed;

public interface DeviceLink extends BaseCallback {

    void sendCommand(String command);

    void sendMessage(String message);

    void writeText(String text);

    boolean isConnected();

    void destroy();

    void onPacket(DataPacket object);

    Stepper getChannel();

}
