/*
 * Builds, at class load, a table that maps ActivityKind constants to the numbers 1 through 7. Each
 * constant is used as a 1-based index, and slots that are never assigned hold 0. A constant
 * missing at runtime throws NoSuchFieldError, which its own try swallows, leaving that slot at 0.
 */
package unnamed;

public final class ScopeOrdinalMap {
    public static final int[] ordinalIndexes = new int[ActivityTypes.ActivityKind.values().length];

    static {
        try {
            ordinalIndexes[ActivityTypes.ActivityKind.FIRST - 1] = 1;
        } catch (NoSuchFieldError ex) {
        }

        try {
            ordinalIndexes[ActivityTypes.ActivityKind.SECOND - 1] = 2;
        } catch (NoSuchFieldError ex) {
        }

        try {
            ordinalIndexes[ActivityTypes.ActivityKind.THIRD - 1] = 3;
        } catch (NoSuchFieldError ex) {
        }

        try {
            ordinalIndexes[ActivityTypes.ActivityKind.FOURTH - 1] = 4;
        } catch (NoSuchFieldError ex) {
        }

        try {
            ordinalIndexes[ActivityTypes.ActivityKind.FIFTH - 1] = 5;
        } catch (NoSuchFieldError ex) {
        }

        try {
            ordinalIndexes[ActivityTypes.ActivityKind.SIXTH - 1] = 6;
        } catch (NoSuchFieldError ex) {
        }

        try {
            ordinalIndexes[ActivityTypes.ActivityKind.SEVENTH - 1] = 7;
        } catch (NoSuchFieldError ex) {
        }

    }
}
