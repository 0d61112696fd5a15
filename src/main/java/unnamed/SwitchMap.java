/*
 * Fills a lookup table in a static initializer. Each kind constant, minus one, gives a table index
 * that receives a case number from 1 to 7. Slots not assigned stay 0. Each assignment has its own
 * try, so a NoSuchFieldError for one missing constant leaves the other entries set.
 */
package unnamed;

/**
 * Maps each activity kind (stored 1-based) to a case index.
 */
public final class SwitchMap {

    /**
     * The table has one slot for each value of ActivityKind.
     */
    public static final int[] ordinalMap = new int[ActivityTypes.ActivityKind.values().length];

    static {
        try {
            // A kind with value k is stored at index k-1. For example, value 1 is stored at index
            // 0.
            ordinalMap[ActivityTypes.ActivityKind.DELTA - 1] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.EPSILON - 1] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.GAMMA - 1] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.ZETA - 1] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.ETA - 1] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.ALPHA - 1] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.BETA - 1] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }

}
