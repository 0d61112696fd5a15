package unnamed;

/**
 * Joins the parts of the verify address in the order given, each part followed by the separator
 * character. No address is filled in here.
 */
public class UrlBuilder {

    public static String build(String first, String second, byte a, byte b, byte c, byte separator) {
        char sep = (char) separator;
        return first + sep + second + sep + (char) a + sep + (char) b + sep + (char) c;
    }
}
