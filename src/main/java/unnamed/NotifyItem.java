/*
 * Models one entry of the app menu: a type (an ItemType ordinal), a position and an enabled flag.
 * It also converts between a list of entries and the text kept in
 * MainService.settings.appMenuItems. buildText turns each entry into its type's code, upper-cased
 * when the entry is enabled. parseText reads text back into entries, and appendPadding adds
 * missing codes to the stored text and persists it.
 */
package unnamed;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;

public class NotifyItem {

    /**
     * Ids are ordinals, so reordering or inserting constants changes the stored type numbers and
     * breaks the matches in buildText and parseText.
     */
    public enum ItemType {
        SLEEP,
        STEPS,
        HEARTRATE,
        WEIGHT,
        ALARM,
        APP,
        CALL,
        SMS,
        FUNC_BUTTON,
        EVENTS,
        REMINDERS,
        STATS,
        FIND,
        MORE ;

        public int getId(){
            return ordinal();
        }
    }

    /**
     * Holds an ItemType id, that is, an ordinal, rather than the enum itself.
     */
    public int type;
    /**
     * parseText sets this to the entry's one-based position in the text. buildText does not read
     * it.
     */
    public int index;
    public boolean enable;

    public int getType() {
        return type;
    }

    public NotifyItem(int type, int index, boolean enable) {
        this.type = type;
        this.index = index;
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "{type=" + type + ", index=" + index + ", enable=" + enable + "}";
    }

    /**
     * Walks items in list order and appends one code per item. It returns null as soon as an
     * item's type matches no ItemType id, such as a negative type or one at or above the number of
     * constants, and discards what was built so far. An empty list yields a result with no codes.
     */
    public static String buildText(ArrayList<NotifyItem> items){
        String ret = "";
        for(int i = 0; i < items.size(); i++){
            NotifyItem item = items.get(i);
            String code;
            // The branches mirror the ItemType order. A new constant needs its own branch here, or
            // buildText returns null for it.
            if(item.getType() == ItemType.SLEEP.getId()){
                code = "";
            } else if(item.getType() == ItemType.STEPS.getId()){
                code = "";
            } else if(item.getType() == ItemType.HEARTRATE.getId()){
                code = "";
            } else if(item.getType() == ItemType.WEIGHT.getId()){
                code = "";
            } else if(item.getType() == ItemType.ALARM.getId()){
                code = "";
            } else if(item.getType() == ItemType.APP.getId()){
                code = "";
            } else if(item.getType() == ItemType.CALL.getId()){
                code = "";
            } else if(item.getType() == ItemType.SMS.getId()){
                code = "";
            } else if(item.getType() == ItemType.FUNC_BUTTON.getId()){
                code = "";
            } else if(item.getType() == ItemType.EVENTS.getId()){
                code = "";
            } else if(item.getType() == ItemType.REMINDERS.getId()){
                code = "";
            } else if(item.getType() == ItemType.STATS.getId()){
                code = "";
            } else if(item.getType() == ItemType.FIND.getId()){
                code = "";
            } else if(item.getType() == ItemType.MORE.getId()){
                code = "";
            } else return null;
            // The case of the code carries the enabled flag. parseText reads it back by matching
            // the two forms in separate branches.
            if(item.isEnable()){
                ret += code.toUpperCase();
            } else {
                ret += code;
            }
        }
        return ret;
    }

    // One character per item; the first code of each pair marks the item as enabled.
    public static boolean parseText(ArrayList<NotifyItem> items, String data){
        for(int i = 0; i < data.length(); i++){
            int code = 0;
            boolean enable = false;
            // Takes exactly one character, at position i.
            String indx = data.substring(i, i + 1);
            if(indx.equals("")){
                code = ItemType.SLEEP.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.SLEEP.getId();
            } else if(indx.equals("")){
                code = ItemType.STEPS.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.STEPS.getId();
            } else if(indx.equals("")){
                code = ItemType.HEARTRATE.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.HEARTRATE.getId();
            } else if(indx.equals("")){
                code = ItemType.WEIGHT.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.WEIGHT.getId();
            } else if(indx.equals("")){
                code = ItemType.ALARM.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.ALARM.getId();
            } else if(indx.equals("")){
                code = ItemType.APP.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.APP.getId();
            } else if(indx.equals("")){
                code = ItemType.CALL.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.CALL.getId();
            } else if(indx.equals("")){
                code = ItemType.SMS.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.SMS.getId();
            } else if(indx.equals("")){
                code = ItemType.FUNC_BUTTON.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.FUNC_BUTTON.getId();
            } else if(indx.equals("")){
                code = ItemType.EVENTS.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.EVENTS.getId();
            } else if(indx.equals("")){
                code = ItemType.REMINDERS.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.REMINDERS.getId();
            } else if(indx.equals("")){
                code = ItemType.STATS.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.STATS.getId();
            } else if(indx.equals("")){
                code = ItemType.FIND.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.FIND.getId();
            } else if(indx.equals("")){
                code = ItemType.MORE.getId();
                enable = true;
            } else if(indx.equals("")){
                code = ItemType.MORE.getId();
            } else return false;
            // The index is the one-based position in data. For example, the character at i = 2
            // gives index 3.
            items.add(new NotifyItem(code, i + 1, enable));
        }
        return true;
    }

    // Appends the codes of items missing from the stored text and saves it if anything was added.
    public static void appendPadding(){
        String tmp = MainService.settings.appMenuItems.toLowerCase();
        int len = tmp.length();
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        if(!tmp.contains("")){
            MainService.settings.appMenuItems = MainService.settings.appMenuItems + "";
        }
        // The comparison is against the length captured before the checks, so only growth of the
        // text triggers a save.
        if(MainService.settings.appMenuItems.length() != len){
            SettingsDatabase.updateSettings();
        }
    }
}
