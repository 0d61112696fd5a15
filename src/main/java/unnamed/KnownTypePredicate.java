/*
 * A shared instance that counts a number as known when the kk2.b lookup returns a non-null value
 * for it.
 */
package unnamed;

public final class KnownTypePredicate implements SupportedChecker {
    public static final SupportedChecker instance = new KnownTypePredicate();

    @Override
    public final boolean isKnown(int number) {
        return kk2.b.c(number) != null;
    }
}
