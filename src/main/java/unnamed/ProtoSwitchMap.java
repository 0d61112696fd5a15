/*
 * Lookup table from an ActivityKind constant, minus one, to the case numbers 1 to 7 used by a
 * dynamicMethod switch. Each entry is set in its own try block, so a missing constant leaves only
 * its own slot at 0 instead of failing the whole class.
 */
package unnamed;

public final class ProtoSwitchMap {
    /**
     * Sized by the number of kinds, so every kind minus one is a valid index.
     */
    public static final int[] switchMap = new int[ActivityTypes.ActivityKind.values().length];

    static {
        try {
            switchMap[ActivityTypes.ActivityKind.NEW_INSTANCE - 1] = 1;
        } catch (NoSuchFieldError error) {
        }

        try {
            switchMap[ActivityTypes.ActivityKind.NEW_BUILDER - 1] = 2;
        } catch (NoSuchFieldError error) {
        }

        try {
            switchMap[ActivityTypes.ActivityKind.BUILD_INFO - 1] = 3;
        } catch (NoSuchFieldError error) {
        }

        try {
            switchMap[ActivityTypes.ActivityKind.DEFAULT_INSTANCE - 1] = 4;
        } catch (NoSuchFieldError error) {
        }

        try {
            switchMap[ActivityTypes.ActivityKind.PARSER - 1] = 5;
        } catch (NoSuchFieldError error) {
        }

        try {
            switchMap[ActivityTypes.ActivityKind.GET_INITIALIZED - 1] = 6;
        } catch (NoSuchFieldError error) {
        }

        try {
            switchMap[ActivityTypes.ActivityKind.SET_INITIALIZED - 1] = 7;
        } catch (NoSuchFieldError error) {
        }
    }
}
