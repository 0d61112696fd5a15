/*
 * Singleton check that treats a number as supported when the code type value map has an entry for
 * it.
 */
package unnamed;

public final class SupportedCodeChecker implements SupportedChecker
{
    public static final SupportedChecker instance;
    
    @Override
    public final boolean isSupported(final int n) {
        return CodeType.valueMap.findValueByNumber(n) != null;
    }
    
    static {
        instance = new SupportedCodeChecker();
    }
}
