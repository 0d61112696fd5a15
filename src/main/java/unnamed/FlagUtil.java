package unnamed;

/**
 * Small flag helpers used by the licence checks. The licence (verify) server is not part of this
 * build, so sendVerifyRequest always refuses.
 */
public class FlagUtil {

    /** Added to every decoded table entry by CommandHelper; no value is set here. */
    public static int offset;
    /** The product id of the last purchase handed to verification. */
    public static String productId;

    public static int toFlag(boolean value) {
        return value ? 1 : 0;
    }

    public static int negate(int flag) {
        return flag == 0 ? 1 : 0;
    }

    /** True when both flags are set. */
    public static boolean check(int first, int second) {
        return first != 0 && second != 0;
    }

    public static boolean check(boolean first, int second) {
        return first && second != 0;
    }

    public static void saveProductId(String id) {
        productId = id;
    }

    /**
     * Would send the purchase to the licence server for verification. That server is not
     * available, so the request is refused and nothing is granted.
     */
    public static boolean sendVerifyRequest(String request, byte keyB, int first, String deviceId, byte keyC, byte keyD,
                                            int second, String purchaseInfo, String uri) {
        return false;
    }
}
