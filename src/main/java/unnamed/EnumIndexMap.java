/*
 * Builds a lookup table, sized by the number of ActivityKind values, that maps each named
 * ActivityKind constant to a small code from 1 to 7. Slot constant minus one gets the code; for
 * example ordinalMap[FIRST - 1] is 6 and ordinalMap[FOURTH - 1] is 1. Slots never assigned stay 0.
 * Each assignment sits in its own NoSuchFieldError catch, so the table still builds at runtime
 * when a named constant is absent; only that slot is left at 0.
 */
package unnamed;

public final class EnumIndexMap {
    public static final int[] ordinalMap;
    
    static {
        ordinalMap = new int[ActivityTypes.ActivityKind.values().length];
        try {
            EnumIndexMap.ordinalMap[ActivityTypes.ActivityKind.FOURTH - 1] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumIndexMap.ordinalMap[ActivityTypes.ActivityKind.FIFTH - 1] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            EnumIndexMap.ordinalMap[ActivityTypes.ActivityKind.THIRD - 1] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            EnumIndexMap.ordinalMap[ActivityTypes.ActivityKind.SIXTH - 1] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            EnumIndexMap.ordinalMap[ActivityTypes.ActivityKind.SEVENTH - 1] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            EnumIndexMap.ordinalMap[ActivityTypes.ActivityKind.FIRST - 1] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            EnumIndexMap.ordinalMap[ActivityTypes.ActivityKind.SECOND - 1] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
    }
}
