/*
 * Builds a static table that turns each activity kind into a case number from 1 to 7. The table is
 * filled once, when the class is first loaded. A slot that is never assigned keeps the default
 * value 0.
 */
package unnamed;

public final class ActivityTypeSwitchMap {
    // Indexed by kind value minus one; holds the switch case number of each kind.
    public static final int[] ordinalMap = new int[ActivityTypes.ActivityKind.values().length];

    static {
        // Each assignment has its own try block, so a NoSuchFieldError for one kind leaves only
        // that slot at 0 and the later kinds are still filled.
        try {
            ordinalMap[ActivityTypes.ActivityKind.NEW_MUTABLE_INSTANCE - 1] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.NEW_BUILDER - 1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.BUILD_MESSAGE_INFO - 1] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.GET_DEFAULT_INSTANCE - 1] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.GET_PARSER - 1] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.GET_MEMOIZED_IS_INITIALIZED - 1] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            ordinalMap[ActivityTypes.ActivityKind.SET_MEMOIZED_IS_INITIALIZED - 1] = 7;
        } catch (NoSuchFieldError unused7) {
        }
    }
}
