package unnamed;

/**
 * Kinds of file the band can be sent, with the type code that goes with them in the update
 * commands. FIRMWARE_NB, RESOURCE_BASE and FIRMWARE_QUERY have no code known to the app (-1, like
 * INVALID).
 */
public enum FirmwareType {
    FIRMWARE((byte) 0),
    FONT((byte) 1),
    RESOURCE((byte) 2),
    FIRMWARE_GPS((byte) 3),
    FIRMWARE_GPS_CEP((byte) 4),
    FIRMWARE_GPS_ALM((byte) 5),
    FIRMWARE_DIAL((byte) 8),
    FONT_LATIN((byte) 11),
    RESOURCE_COMPRESSED((byte) 130),
    FIRMWARE_NB((byte) -1),
    RESOURCE_BASE((byte) -1),
    FIRMWARE_QUERY((byte) -1),
    INVALID((byte) -1);

    public final byte code;

    FirmwareType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
