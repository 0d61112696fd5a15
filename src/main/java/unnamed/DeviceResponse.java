package unnamed;

/**
 * A reply notified by the band to a command: byte 0 is 16 (0x10), then the echoed command header
 * (headerLength bytes, its first byte the command code), then the status byte (1 = success) and
 * the reply data. Example with headerLength 1: 10 02 01 AA BB is command 2, status 1, data AA BB.
 */
public class DeviceResponse {
    public static final byte responseFlag = 16;
    public static final byte statusSuccess = 1;

    public boolean valid = false;
    public byte command;
    public int status = -1;
    public byte[] data = new byte[0];

    /**
     * Parses value into a new response, or returns null when value is null or not a reply.
     */
    public static DeviceResponse parse(byte[] value, int headerLength) {
        DeviceResponse response = new DeviceResponse();
        if (!response.process(value, headerLength)) {
            return null;
        }
        return response;
    }

    /**
     * Fills this response from value; returns false (and leaves it invalid) when value is null,
     * too short or does not start with the reply flag.
     */
    public boolean process(byte[] value, int headerLength) {
        if (value == null || headerLength < 1 || value.length < headerLength + 2 || value[0] != responseFlag) {
            return false;
        }
        command = value[1];
        status = value[1 + headerLength] & 0xFF;
        data = new byte[value.length - headerLength - 2];
        System.arraycopy(value, headerLength + 2, data, 0, data.length);
        valid = true;
        return true;
    }

    /**
     * True for a reply to the given command code with status success.
     */
    public boolean isSuccess(byte commandCode) {
        return valid && command == commandCode && status == statusSuccess;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DeviceResponse{command=" + command + ", status=" + status + ", dataLength=" + data.length + '}';
    }
}
