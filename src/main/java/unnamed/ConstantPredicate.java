/*
 * A singleton check that reports a code as supported exactly when ValueCode.valueMap returns a
 * non-null entry for it.
 */
package unnamed;

public final class ConstantPredicate implements SupportedChecker {
    public static final SupportedChecker INSTANCE = new ConstantPredicate();

    @Override
    public final boolean isSupported(int i) {
        return ValueCode.valueMap.lookup(i) != null;
    }
}
