/*
 * Models watch menu entries as a type, a position and an enabled flag, and converts between a
 * compact one-character-per-entry string and lists of DisplayItem. parseItems and parseLegacyItems
 * read such a string into a list using the ItemType or LegacyItemType table. toPayload writes a
 * list back, choosing the table from the device family reported by MainService.deviceManager. Type
 * values are enum ordinals, so a list must be parsed and serialized with the same table: legacy
 * SPORT is 2, while ItemType SPORT is 3.
 */
package unnamed;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;

public class DisplayItem {
    public boolean isEnabled() {
        return enabled;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Holds an enum ordinal, interpreted through ItemType or LegacyItemType depending on which
     * parser created the item.
     */
    public int type;
    /**
     * One-based position of the entry's character in the parsed string.
     */
    public int index;
    public boolean enabled;
    /**
     * Table for older devices. getCode returns the ordinal, so inserting or reordering constants
     * changes the code of every constant after that point.
     */
    public enum LegacyItemType {
        DIAL,
        STATUS,
        SPORT,
        WEATHER,
        ALARM,
        TIMER,
        COMPASS,
        SETTING,
        ALIPAY;
        public int getCode() { return ordinal(); }
    }
    /**
     * Newer table that adds NOTIFICATION and MUSIC and drops COMPASS. Its codes are also ordinals,
     * so the same name can have a different code here than in the legacy table.
     */
    public enum ItemType {
        DIAL,
        STATUS,
        NOTIFICATION,
        SPORT,
        WEATHER,
        ALARM,
        TIMER,
        SETTING,
        ALIPAY,
        MUSIC;
        public int getCode() { return ordinal(); }
    }
    public DisplayItem(int type, int index, boolean enabled) {
        this.type = type;
        this.index = index;
        this.enabled = enabled;
    }


    /**
     * Appends to dst rather than replacing its contents and always returns true; an empty string
     * adds nothing.
     */
    public static boolean parseItems(ArrayList<DisplayItem> dst, String v) {
        for (int i = 0; i < v.length(); ++i) {
            // Takes exactly the one character at position i as the token to match.
            String str = v.substring(i, i + 1);
            int t;
            boolean ok = true;

            // Each type appears twice in this chain: the first match yields an enabled item and
            // the second yields the same type disabled.
            if (str.equals("")) { t = ItemType.STATUS.getCode(); }
            else if (str.equals("")) { t = ItemType.STATUS.getCode(); ok = false; }
            else if (str.equals("")) { t = ItemType.TIMER.getCode(); }
            else if (str.equals("")) { t = ItemType.TIMER.getCode(); ok = false; }
            else if (str.equals("")) { t = ItemType.WEATHER.getCode(); }
            else if (str.equals("")) { t = ItemType.WEATHER.getCode(); ok = false; }
            else if (str.equals("")) { t = ItemType.SPORT.getCode(); }
            else if (str.equals("")) { t = ItemType.SPORT.getCode(); ok = false; }
            else if (str.equals("")) { t = ItemType.NOTIFICATION.getCode(); }
            else if (str.equals("")) { t = ItemType.NOTIFICATION.getCode(); ok = false; }
            else if (str.equals("")) { t = ItemType.SETTING.getCode(); }
            else if (str.equals("")) { t = ItemType.SETTING.getCode(); ok = false; }
            else if (str.equals("")) { t = ItemType.ALIPAY.getCode(); }
            else if (str.equals("")) { t = ItemType.ALIPAY.getCode(); ok = false; }
            else if (str.equals("")) { t = ItemType.ALARM.getCode(); }
            else if (str.equals("")) { t = ItemType.ALARM.getCode(); ok = false; }
            else if (str.equals("")) { t = ItemType.MUSIC.getCode(); }
            else if (str.equals("")) { t = ItemType.MUSIC.getCode(); ok = false; }
            // characters that match no item are skipped
            else { continue; }
            // i + 1 gives one-based positions that also count skipped characters, so the third
            // character yields index 3 even if the first was skipped.
            DisplayItem it = new DisplayItem(t, i + 1, ok);
            dst.add(it);
        }
        return true;
    }

    /**
     * Same scheme as parseItems, but tokens resolve to LegacyItemType ordinals, with COMPASS where
     * the newer table has NOTIFICATION and no MUSIC entry.
     */
    public static boolean parseLegacyItems(ArrayList<DisplayItem> dst, String v) {
        for (int i = 0; i < v.length(); ++i) {
            String str = v.substring(i, i + 1);
            int t;
            boolean ok = true;

            if (str.equals("")) { t = LegacyItemType.STATUS.getCode(); }
            else if (str.equals("")) { t = LegacyItemType.STATUS.getCode(); ok = false; }
            else if (str.equals("")) { t = LegacyItemType.TIMER.getCode(); }
            else if (str.equals("")) { t = LegacyItemType.TIMER.getCode(); ok = false; }
            else if (str.equals("")) { t = LegacyItemType.WEATHER.getCode(); }
            else if (str.equals("")) { t = LegacyItemType.WEATHER.getCode(); ok = false; }
            else if (str.equals("")) { t = LegacyItemType.SPORT.getCode(); }
            else if (str.equals("")) { t = LegacyItemType.SPORT.getCode(); ok = false; }
            else if (str.equals("")) { t = LegacyItemType.COMPASS.getCode(); }
            else if (str.equals("")) { t = LegacyItemType.COMPASS.getCode(); ok = false; }
            else if (str.equals("")) { t = LegacyItemType.SETTING.getCode(); }
            else if (str.equals("")) { t = LegacyItemType.SETTING.getCode(); ok = false; }
            else if (str.equals("")) { t = LegacyItemType.ALIPAY.getCode(); }
            else if (str.equals("")) { t = LegacyItemType.ALIPAY.getCode(); ok = false; }
            else if (str.equals("")) { t = LegacyItemType.ALARM.getCode(); }
            else if (str.equals("")) { t = LegacyItemType.ALARM.getCode(); ok = false; }
            // characters that match no item are skipped
            else { continue; }
            DisplayItem it = new DisplayItem(t, i + 1, ok);
            dst.add(it);
        }
        return true;
    }

    /**
     * Builds the payload by concatenating each item's code, with all enabled items first and then
     * all disabled ones, keeping list order within each group.
     */
    public static String toPayload(ArrayList<DisplayItem> allItems) {
        String enableItems = "";
        String disableItems = "";
        for (int i = 0; i < allItems.size(); ++i) {
            DisplayItem it = allItems.get(i);
            int t = it.getType();

            String codeStr = "";

            // Bip-family and Cor devices use the legacy table, while Cor2, GTR and GTS use the
            // newer one; for any other device no code is picked for any item.
            if (MainService.deviceManager.isBipFamily() || MainService.deviceManager.isCor()) {
                if (t == LegacyItemType.STATUS.getCode()) {
                    codeStr = "";
                } else if (t == LegacyItemType.TIMER.getCode()) {
                    codeStr = "";
                } else if (t == LegacyItemType.WEATHER.getCode()) {
                    codeStr = "";
                } else if (t == LegacyItemType.SPORT.getCode()) {
                    codeStr = "";
                } else if (t == LegacyItemType.COMPASS.getCode()) {
                    codeStr = "";
                } else if (t == LegacyItemType.SETTING.getCode()) {
                    codeStr = "";
                } else if (t == LegacyItemType.ALIPAY.getCode()) {
                    codeStr = "";
                } else if (t == LegacyItemType.ALARM.getCode()) {
                    codeStr = "";
                }
            } else if (MainService.deviceManager.isCor2() || MainService.deviceManager.isGtr() || MainService.deviceManager.isGts()) {
                if (t == ItemType.STATUS.getCode()) {
                    codeStr = "";
                } else if (t == ItemType.TIMER.getCode()) {
                    codeStr = "";
                } else if (t == ItemType.WEATHER.getCode()) {
                    codeStr = "";
                } else if (t == ItemType.SPORT.getCode()) {
                    codeStr = "";
                } else if (t == ItemType.NOTIFICATION.getCode()) {
                    codeStr = "";
                } else if (t == ItemType.SETTING.getCode()) {
                    codeStr = "";
                } else if (t == ItemType.ALIPAY.getCode()) {
                    codeStr = "";
                } else if (t == ItemType.ALARM.getCode()) {
                    codeStr = "";
                } else if (t == ItemType.MUSIC.getCode()) {
                    codeStr = "";
                }
            }

            // Enabled codes pass through toUpperCase and disabled codes stay unchanged. With A
            // enabled, B disabled and C enabled, the result is A's code, then C's, then B's.
            if (it.isEnabled()) {
                enableItems += codeStr.toUpperCase();
            } else {
                disableItems += codeStr;
            }
        }
        return enableItems + disableItems;
    }

    @Override
    public String toString() {
        return "{" +
                "type=" + type +
                ", index=" + index +
                ", enable=" + enabled +
                '}';
    }
}
