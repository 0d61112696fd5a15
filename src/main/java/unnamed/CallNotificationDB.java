/*
 * Stores per-contact call notification settings in one SQLite table, using static methods that
 * share one database handle. ensureTable must run first, because it saves the handle and creates
 * the table. Until then each row method logs an error and does nothing, or returns null or -1.
 * ToContentValues turns an item into a row and parseRow turns a row back into an item, both keyed
 * by the column names in the CREATE statement. Each insert, update or delete sets dirty, and a
 * getList that reads every row stores its result in cachedList and clears dirty.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class CallNotificationDB {
    /**
     * Set only by ensureTable; every row method checks it for null before using it.
     */
    public static SQLiteDatabase database;
    public static String tableName = "call_notification";
    /**
     * Holds the last list that getList read in full. Writes do not refresh it; they only set
     * dirty.
     */
    public static ArrayList<CallNotificationItem> cachedList;
    /**
     * Marks cachedList as stale. It starts true because nothing has been cached yet.
     */
    public static boolean dirty = true;

    /**
     * Returns true when the probe query failed, meaning the table was absent before this call, and
     * false when it already existed; either way the table exists afterwards. For example, on a
     * fresh database the query throws, error stays true, CREATE builds the table and true is
     * returned; a second call then returns false.
     */
    public static boolean ensureTable(SQLiteDatabase db) {

        database = db;

        boolean error = true;

        try {
            Cursor c =  database.query(tableName, null, null, null, null, null, null);
            c.close();
            error = false;
        } catch(Exception e) {
            // table does not exist yet
        }
        // IF NOT EXISTS makes repeated calls leave existing rows untouched. The autoincrement id
        // is the only key, so several rows may carry the same contact_id.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`contact_id` text," +
                "`notification_use_custom_icon` integer," +
                "`notification_icon` integer," +
                "`notification_icon2` integer," +
                "`notification_icon_swap_delay` integer," +
                "`vibration_time` integer," +
                "`vibration_delay` integer," +
                "`vibration_count` integer," +

                "`user_text` text," +
                "`text_type` integer," +
                "`notification_template` text," +
                "`notification_type` integer," +

                "`notification_delay` integer," +
                "`notification_repeat_count` integer," +
                "`notification_repeat_delay` integer," +
                "`miband_version` integer," +

                "`notification_screen_on` integer," +
                "`notification_silent_mode` integer," +
                "`notification_vibrate_mode` integer," +
                "`notification_normal_mode` integer," +


                "`text_translit` integer," +
                "`upper_case` integer," +

                "`enabled` integer" +
                ");");
        return error;
    }

    /**
     * Works on the handle passed in, not the stored one, and leaves dirty and cachedList as they
     * are.
     */
    public static void dropTable(SQLiteDatabase db) {
        Log.d("MBM", "CallNotificationDB.DropTable");
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }


    public static void fixList() {
        if(database == null) {
            AppUtils.logError("CallNotificationDB.FixList mDB == null");
            return;
        }
        Cursor c = database.query(tableName, null, null, null, null, null, null);

        c.moveToLast();
        c.close();



    }



    /**
     * Deletes by id. A missing id deletes nothing and is not reported, yet dirty is still set.
     */
    public static void removeRow(int id) {

        if(database == null) {
            AppUtils.logError("CallNotificationDB.RemoveRow mDB == null");
            return;
        }

        Log.d("MBM", "CallNotificationDB.RemoveRow mDB.delete");
        database.delete(tableName, "id" + " = " + id, null);
        Log.d("MBM", "CallNotificationDB.RemoveRow row deleted, ID = " + id);

        dirty = true;
    }

    /**
     * Returns the id that the autoincrement column assigned. It returns -1 when there is no
     * handle, and also when SQLiteDatabase.insert fails, since insert reports failure with -1.
     */
    public static int insertRow(CallNotificationItem item) {

        if(database == null) {
            AppUtils.logError("CallNotificationDB.InsertRow mDB == null");
            return -1;
        }

        Log.d("MBM", "CallNotificationDB.InsertRow mDB.insert");
        // ToContentValues leaves out id, so the item's own id is ignored here and the database
        // picks the new one; the long row id is narrowed to int.
        int id = (int) database.insert(tableName, null, ToContentValues(item));

        Log.d("MBM", "CallNotificationDB.InsertRow row inserted, ID = " + id);

        dirty = true;

        return id;
    }

    /**
     * Overwrites every column of the row whose id equals item.id. The id itself is not among the
     * values, so the key never changes.
     */
    public static void updateRow(CallNotificationItem item) {

        ContentValues values = ToContentValues(item);

        if(database == null) {
            AppUtils.logError("CallNotificationDB.UpdateRow mDB == null");
            return;
        }

        Log.d("MBM", "CallNotificationDB.UpdateRow mDB.update");
        AppUtils.validateValues(values, "CallNotificationDB.UpdateRow");
        // id is the primary key, so a successful update touches exactly one row; a result of 0
        // means no row has that id.
        int res = database.update(tableName, values, "id = ?", new String[]{String.valueOf(item.id)});

        if(res == 1) {
            Log.d("MBM", "CallNotificationDB.UpdateRow updated");
        } else {
            AppUtils.logError("CallNotificationDB.UpdateRow error rows=" + res);
        }

        // Set even when no row changed.
        dirty = true;
    }

    /**
     * Reads every row in table order. An empty table gives an empty list, but any row that fails
     * to parse makes the whole call return null, and then cachedList and dirty keep their old
     * values. For example, with three rows where the second fails, the loop stops after one item
     * and null is returned.
     */
    public static ArrayList<CallNotificationItem> getList() {
        if(database == null) {
            AppUtils.logError("CallNotificationDB.GetList mDB == null");
            return null;
        }
        Cursor c = database.query(tableName, null, null, null, null, null, null);
        boolean hasItems = true;

        ArrayList<CallNotificationItem> items = new ArrayList<CallNotificationItem>();

        // moveToFirst is false on an empty table, so the loop body never runs.
        if(c.moveToFirst()) {
            do {
                CallNotificationItem temp = parseRow(c);

                if(temp == null) {
                    AppUtils.logError("CallNotificationDB.GetList rowInfo == null");
                    hasItems = false;
                    break;
                }

                items.add(temp);
            } while(c.moveToNext());
        }

        c.close();

        if(hasItems == false) {
            return null;
        }

        // Reached only when every row parsed, so the cache is never a partial list.
        cachedList = items;
        dirty = false;
        return items;
    }



    /**
     * Returns null in three cases, each logged: no handle, no row with that id, or a row that
     * fails to parse.
     */
    public static CallNotificationItem getRow(int id) {

        if(database == null) {
            AppUtils.logError("CallNotificationDB.GetRow mDB == null");
            return null;
        }
        CallNotificationItem notificationDBInfo = null;

        Cursor c =  database.query(tableName, null, "id" + "=" + id, null, null, null, null);

        if(c != null) {

            if(c.moveToFirst()) {
                notificationDBInfo = parseRow(c);
            }

            c.close();
        }

        if(notificationDBInfo == null) {
            AppUtils.logError("CallNotificationDB.GetRow notificationDBInfo == null");
            return null;
        }
        return notificationDBInfo;
    }

    /**
     * Maps each item field to its column. id is left out so insert takes the autoincrement value
     * and update cannot change the key. A column added to the table must also be added here and in
     * parseRow.
     */
    public static ContentValues ToContentValues(CallNotificationItem item) {
        ContentValues values = new ContentValues();
        values.put("contact_id", item.contactId);
        values.put("notification_use_custom_icon", item.useCustomIcon);
        values.put("notification_icon", item.icon);
        values.put("notification_icon2", item.icon2);
        values.put("notification_icon_swap_delay", item.iconSwapDelay);
        values.put("vibration_time", item.vibrationTime);
        values.put("vibration_delay", item.vibrationDelay);
        values.put("vibration_count", item.vibrationCount);

        values.put("user_text", item.userText);
        values.put("text_type", item.textType);
        values.put("notification_template", item.notificationTemplate);
        values.put("notification_type", item.notificationType);

        values.put("notification_delay", item.notificationDelay);
        values.put("notification_repeat_count", item.repeatCount);
        values.put("notification_repeat_delay", item.repeatDelay);
        values.put("miband_version", item.mibandVersion);

        values.put("notification_screen_on", item.screenOn);
        values.put("notification_silent_mode", item.silentMode);
        values.put("notification_vibrate_mode", item.vibrateMode);
        values.put("notification_normal_mode", item.normalMode);


        values.put("text_translit", item.textTranslit);
        values.put("upper_case", item.upperCase);

        values.put("enabled", item.enabled);
        return values;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must position the cursor
     * first. It clears the shared parse-error state first so a failure on an earlier row does not
     * make this one return null. It checks that state once after all reads, so any failed column
     * gives null rather than a partly filled item.
     */
    public static CallNotificationItem parseRow(Cursor c) {

        DatabaseHelper.clearParseError();

        int id = DatabaseHelper.readInt(c, "id");
        String contactId = DatabaseHelper.readString(c, "contact_id");
        int useCustomIcon = DatabaseHelper.readInt(c, "notification_use_custom_icon");
        int icon = DatabaseHelper.readInt(c, "notification_icon");
        int icon2 = DatabaseHelper.readInt(c, "notification_icon2");
        int iconSwapDelay = DatabaseHelper.readInt(c, "notification_icon_swap_delay");
        int vibrationTime = DatabaseHelper.readInt(c, "vibration_time");
        int vibrationDelay = DatabaseHelper.readInt(c, "vibration_delay");
        int vibrationCount = DatabaseHelper.readInt(c, "vibration_count");

        String userText = DatabaseHelper.readString(c, "user_text");
        int textType = DatabaseHelper.readInt(c, "text_type");
        String notificationTemplate = DatabaseHelper.readString(c, "notification_template");
        int notificationType = DatabaseHelper.readInt(c, "notification_type");
        int notificationDelay = DatabaseHelper.readInt(c, "notification_delay");
        int notificationRepeatCount = DatabaseHelper.readInt(c, "notification_repeat_count");
        int notificationRepeatDelay = DatabaseHelper.readInt(c, "notification_repeat_delay");

        int mibandVersion = DatabaseHelper.readInt(c, "miband_version");

        int screenOn = DatabaseHelper.readInt(c, "notification_screen_on");
        int silentMode = DatabaseHelper.readInt(c, "notification_silent_mode");
        int vibrateMode = DatabaseHelper.readInt(c, "notification_vibrate_mode");
        int normalMode = DatabaseHelper.readInt(c, "notification_normal_mode");

        int textTranslit = DatabaseHelper.readInt(c, "text_translit");
        int upperCase = DatabaseHelper.readInt(c, "upper_case");

        int enabled = DatabaseHelper.readInt(c, "enabled");

        if(DatabaseHelper.hasParseError()) {
            AppUtils.logError("CallNotificationDB.ParseRow error");
            return null;
        }

        // Arguments go in the same order as the reads above, and that order must match the
        // CallNotificationItem constructor.
        return new CallNotificationItem(id,
                contactId,
                useCustomIcon,
                icon,
                icon2,
                iconSwapDelay,
                vibrationTime, vibrationDelay, vibrationCount, userText, textType, notificationTemplate,
                notificationType, notificationDelay, notificationRepeatCount, notificationRepeatDelay,
                mibandVersion, screenOn, silentMode, vibrateMode, normalMode, textTranslit, upperCase, enabled);
    }
}
