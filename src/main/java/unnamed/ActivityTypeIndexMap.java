/*
 * Builds a lookup table once, when the class loads, from activity kind to a small ordinal. The
 * slot at a kind's value minus one holds 1 to 7 for the seven kinds listed below, and 0 for every
 * other kind. For example, GAMMA's slot holds 3.
 */
package unnamed;

public final class ActivityTypeIndexMap {
   public static final int[] indexes = new int[ActivityTypes.ActivityKind.values().length];

   static {
      // Each assignment is guarded on its own, so a kind constant missing at run time
      // (NoSuchFieldError) leaves only its own slot at 0 while the other slots still load.
      try {
         indexes[ActivityTypes.ActivityKind.DELTA - 1] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         indexes[ActivityTypes.ActivityKind.EPSILON - 1] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         indexes[ActivityTypes.ActivityKind.GAMMA - 1] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         indexes[ActivityTypes.ActivityKind.ZETA - 1] = 4;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         indexes[ActivityTypes.ActivityKind.ETA - 1] = 5;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         indexes[ActivityTypes.ActivityKind.ALPHA - 1] = 6;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         indexes[ActivityTypes.ActivityKind.BETA - 1] = 7;
      } catch (NoSuchFieldError ignored) {
         ;
      }

   }
}
