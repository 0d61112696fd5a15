/*
 * Fills a table, indexed by KeyPrefixType ordinal, with case numbers 1 to 4 for LEGACY, CRUNCHY,
 * TINK and RAW. Slots for any other constant stay 0.
 */
package unnamed;

// Ordinal lookup table for switch statements over KeyPrefixType.
public final class SwitchMapHolder {
   public static final int[] $SwitchMap$unnamed$KeyPrefixType = new int[KeyPrefixType.values().length];

   static {
      // Each entry has its own try, so a missing enum constant (NoSuchFieldError) drops only its
      // own entry.
      try {
         $SwitchMap$unnamed$KeyPrefixType[KeyPrefixType.LEGACY.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$unnamed$KeyPrefixType[KeyPrefixType.CRUNCHY.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$unnamed$KeyPrefixType[KeyPrefixType.TINK.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$unnamed$KeyPrefixType[KeyPrefixType.RAW.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
   }
}
