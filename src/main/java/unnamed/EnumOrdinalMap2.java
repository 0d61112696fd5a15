/*
 * Fills, at class load, the same case numbers 1 to 7 for the same ActivityKind constants in the
 * same order as ActivityTypeOrdinalMap; constants not listed map to 0.
 */
package unnamed;

// Maps each 1-based ActivityKind constant to its switch case number
public final class EnumOrdinalMap2 {
    public static final int[] ordinalMap;

    static {
        int[] map = new int[ActivityTypes.ActivityKind.a().length];
        // map and ordinalMap name the same array, so the first write through map and the later
        // writes through ordinalMap land in one table.
        ordinalMap = map;
        // Only NoSuchFieldError is caught per entry: a constant field absent at runtime keeps its
        // slot at 0 without stopping the writes after it.
        try {
            map[ActivityTypes.ActivityKind.d - 1] = 1;
        } catch (NoSuchFieldError ignored) {
            /* do nothing */
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.e - 1] = 2;
        } catch (NoSuchFieldError ignored) {
            /* do nothing */
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.c - 1] = 3;
        } catch (NoSuchFieldError ignored) {
            /* do nothing */
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.f - 1] = 4;
        } catch (NoSuchFieldError ignored) {
            /* do nothing */
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.g - 1] = 5;
        } catch (NoSuchFieldError ignored) {
            /* do nothing */
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.a - 1] = 6;
        } catch (NoSuchFieldError ignored) {
            /* do nothing */
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.b - 1] = 7;
        } catch (NoSuchFieldError ignored) {
            /* do nothing */
        }
    }
}
