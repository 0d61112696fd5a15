package unnamed;

/**
 * Kinds of file the band can be sent. Each has a type code that goes with it in the update
 * commands; the codes are not known to this build, so none is set.
 */
public enum FirmwareType {
    FIRMWARE,
    FONT,
    RESOURCE,
    FIRMWARE_GPS,
    FIRMWARE_GPS_CEP,
    FIRMWARE_GPS_ALM,
    FIRMWARE_DIAL,
    FONT_LATIN,
    RESOURCE_COMPRESSED,
    FIRMWARE_NB,
    RESOURCE_BASE,
    FIRMWARE_QUERY,
    INVALID;

    public byte code;

    public byte getCode() {
        return code;
    }
}
