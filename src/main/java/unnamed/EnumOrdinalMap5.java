/*
 * A lookup table built once when the class loads, so a switch can turn seven ActivityKind
 * constants into case numbers 1 through 7.
 */
package unnamed;

// Maps the 1-based ActivityKind values to switch case indexes.
public final class EnumOrdinalMap5
{
    public static final int[] ordinalMap;
    
    static {
        // The table has one slot per ActivityKind value, and every slot starts at 0. A constant
        // that no assignment below reaches keeps 0, which matches no numbered case.
        ordinalMap = new int[ActivityTypes.ActivityKind.values().length];
        // Each assignment is wrapped in its own NoSuchFieldError catch. A constant missing at
        // runtime then leaves only its own slot at 0 and does not stop class initialisation. For
        // example, slot FOURTH - 1 holds case 1.
        try {
            EnumOrdinalMap5.ordinalMap[ActivityTypes.ActivityKind.FOURTH - 1] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumOrdinalMap5.ordinalMap[ActivityTypes.ActivityKind.FIFTH - 1] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            EnumOrdinalMap5.ordinalMap[ActivityTypes.ActivityKind.THIRD - 1] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            EnumOrdinalMap5.ordinalMap[ActivityTypes.ActivityKind.SIXTH - 1] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            EnumOrdinalMap5.ordinalMap[ActivityTypes.ActivityKind.SEVENTH - 1] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            EnumOrdinalMap5.ordinalMap[ActivityTypes.ActivityKind.FIRST - 1] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            EnumOrdinalMap5.ordinalMap[ActivityTypes.ActivityKind.SECOND - 1] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
    }
}
