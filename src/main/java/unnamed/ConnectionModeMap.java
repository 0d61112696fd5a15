/*
 * Fills, once at class load, a table mapping the Operation constants to codes 1 through 7.
 */
package unnamed;

public final class ConnectionModeMap
{
    public static final int[] ordinalMap;
    
    static {
        // The table length is the number of Operation values. Each slot is indexed by a constant's
        // value minus one, so a constant equal to 3 writes slot 2.
        ordinalMap = new int[ProtoMessage.Operation.values().length];
        // Each assignment is guarded on its own. A NoSuchFieldError for one constant leaves that
        // slot at 0 and does not stop the others.
        try {
            ConnectionModeMap.ordinalMap[ProtoMessage.Operation.ONE - 1] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            ConnectionModeMap.ordinalMap[ProtoMessage.Operation.TWO - 1] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            ConnectionModeMap.ordinalMap[ProtoMessage.Operation.THREE - 1] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            ConnectionModeMap.ordinalMap[ProtoMessage.Operation.FOUR - 1] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            ConnectionModeMap.ordinalMap[ProtoMessage.Operation.FIVE - 1] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            ConnectionModeMap.ordinalMap[ProtoMessage.Operation.SIX - 1] = 6;
        } catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            ConnectionModeMap.ordinalMap[ProtoMessage.Operation.SEVEN - 1] = 7;
        } catch (NoSuchFieldError noSuchFieldError7) {}
    }
}
