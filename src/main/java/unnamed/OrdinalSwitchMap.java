/*
 * Builds a lookup table sized to ActivityTypes.ActivityKind.values(), storing 1 to 7 at each
 * listed constant minus one, in the order FOURTH, FIFTH, THIRD, SIXTH, SEVENTH, FIRST, SECOND.
 * Each store sits in its own try, so a constant missing at run time (NoSuchFieldError) leaves its
 * slot 0 while the rest still fill; unlisted slots also stay 0.
 */
package unnamed;

public final class OrdinalSwitchMap {
    public static final int[] ordinalMap =
            new int[ActivityTypes.ActivityKind.values().length];

    static {
        try {
            ordinalMap[ActivityTypes.ActivityKind.FOURTH - 1] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.FIFTH - 1] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.THIRD - 1] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.SIXTH - 1] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.SEVENTH - 1] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.FIRST - 1] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinalMap[ActivityTypes.ActivityKind.SECOND - 1] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
