package unnamed;

/**
 * The device entry of CommandHelper's code list. Its value is not known to this build, so the
 * entry stays empty.
 */
public class DeviceKey {

    public static String key = "";

    public static String get() {
        return key;
    }
}
