/*
 * Static data access for the sms_notification table. createTable stores the SQLiteDatabase in a
 * shared field used by getList, getRow, insertRow, removeRow, updateRow and refreshCursor; until
 * it has run, they log an error and return null, -1 or nothing. Rows go out through
 * toContentValues and come back through parseRow, which map the same column names. getList caches
 * the full list and clears needsReload, and each insert, remove or update sets it again, so
 * callers can tell the cached list is stale.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class SmsNotificationDb {
    public static String TABLE_NAME = "sms_notification";

    /**
     * Last list built by getList; it is replaced only after a fully successful read.
     */
    public static ArrayList<SmsNotificationItem> notifications;
    public static SQLiteDatabase database;
    /**
     * Starts true. It is cleared only by a successful getList and set again by each insert, remove
     * or update once a database is set.
     */
    public static boolean needsReload = true;

    /**
     * Returns true when the probe query failed, which is taken as the table not existing yet, and
     * false when it already existed. CREATE TABLE IF NOT EXISTS runs either way, so a later call
     * on the same database normally returns false.
     */
    public static boolean createTable(SQLiteDatabase sdb) {
        boolean needsDrop = true;
        // Assigned before anything else, so the shared handle is set even if the probe fails.
        database = sdb;
        try {
            // Any exception from this query is swallowed and leaves needsDrop true.
            Cursor query = database.query(TABLE_NAME, null, null, null, null, null, null);
            query.close();
            needsDrop = false;
        } catch (Exception e) {
        }
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` (" +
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
                "`filter_content_include` text," +
                "`filter_content_exclude` text," +
                "`miband_version` integer," +
                "`notification_screen_on` integer," +
                "`notification_silent_mode` integer," +
                "`notification_vibrate_mode` integer," +
                "`notification_normal_mode` integer," +
                "`notification_bt_off` integer," +
                "`text_translit` integer," +
                "`upper_case` integer," +
                "`enabled` integer);");
        return needsDrop;
    }

    /**
     * Works on the passed database only; it neither touches the shared handle nor marks the cached
     * list for reload.
     */
    public static void dropTable(SQLiteDatabase database) {
        Log.d("MBM", "SmsNotificationDB.DropTable");
        database.execSQL("DROP TABLE IF EXISTS `" + TABLE_NAME + "`");

    }

    /**
     * Queries every row, moves to the last one and closes the cursor; nothing is read or returned.
     */
    public static void refreshCursor() {
        if (database == null) {
            AppUtils.logError("SmsNotificationDB.FixList mDB == null");
            return;
        }
        Cursor query = database.query(TABLE_NAME, null, null, null, null, null, null);
        query.moveToLast();
        query.close();
    }

    /**
     * The id column is left out, so inserts get an autoincrement id and updates never change a
     * row's id. Each key must match a column declared in createTable.
     */
    public static ContentValues toContentValues(SmsNotificationItem notification) {
        ContentValues values = new ContentValues();

        values.put("contact_id", notification.fromContact);
        values.put("notification_use_custom_icon", notification.useCustomIcon);
        values.put("notification_icon", notification.icon);
        values.put("notification_icon2", notification.icon2);
        values.put("notification_icon_swap_delay", notification.iconSwapDelay);
        values.put("vibration_time", notification.vibrationTime);
        values.put("vibration_delay", notification.vibrationDelay);
        values.put("vibration_count", notification.vibrationCount);
        values.put("user_text", notification.userText);
        values.put("text_type", notification.textType);
        values.put("notification_template", notification.template);
        values.put("notification_type", notification.type);
        values.put("notification_delay", notification.delay);
        values.put("notification_repeat_count", notification.repeatCount);
        values.put("notification_repeat_delay", notification.repeatDelay);
        values.put("filter_content_include", notification.filterContentInclude);
        values.put("filter_content_exclude", notification.filterContentExclude);
        values.put("miband_version", notification.mibandVersion);
        values.put("notification_screen_on", notification.screenOn);
        values.put("notification_silent_mode", notification.silentMode);
        values.put("notification_vibrate_mode", notification.vibrateMode);
        values.put("notification_normal_mode", notification.normalMode);
        values.put("notification_bt_off", notification.notificationBtOff);
        values.put("text_translit", notification.translit);
        values.put("upper_case", notification.upperCase);
        values.put("enabled", notification.enabled);

        return values;
    }

    /**
     * Reads rows in whatever order the query returns, since no ordering is requested. An empty
     * table yields an empty list that is still cached. If any row fails to parse, it returns null
     * and leaves the cache and needsReload as they were.
     */
    public static ArrayList<SmsNotificationItem> getList() {
        if (database == null) {
            AppUtils.logError("SmsNotificationDB.GetList mDB == null");
            return null;
        }
        Cursor query = database.query(TABLE_NAME, null, null, null, null, null, null);
        // This local shadows the static field, which is why the cache is assigned through the
        // class name below.
        ArrayList<SmsNotificationItem> notifications = new ArrayList<>();
        if (query.moveToFirst()) {
            do {
                SmsNotificationItem rowInfo = parseRow(query);
                if (rowInfo == null) {
                    AppUtils.logError("SmsNotificationDB.GetList rowInfo == null");
                    query.close();
                    return null;
                }
                notifications.add(rowInfo);
            } while (query.moveToNext());
        }
        query.close();
        SmsNotificationDb.notifications = notifications;
        needsReload = false;
        return notifications;
    }

    /**
     * The id is an int, so the concatenated selection holds only digits. Returns null when there
     * is no database, no matching row, or the row fails to parse.
     */
    public static SmsNotificationItem getRow(int id) {
        if (database == null) {
            AppUtils.logError("SmsNotificationDB.GetRow mDB == null");
            return null;
        }
        Cursor query = database.query(TABLE_NAME, null, "id=" + id, null, null, null, null);
        SmsNotificationItem notificationDBInfo = null;
        if (query != null) {
            if (query.moveToFirst())
                notificationDBInfo = parseRow(query);
            query.close();
        }
        if (notificationDBInfo == null) {
            AppUtils.logError("SmsNotificationDB.GetRow notificationDBInfo == null");
            return null;
        }
        return notificationDBInfo;
    }

    /**
     * Builds the values before checking the database. Returns -1 without a database. Otherwise it
     * returns the result of SQLiteDatabase.insert, which is -1 on failure, narrowed from long to
     * int, and sets needsReload whether the insert succeeded or not.
     */
    public static int insertRow(SmsNotificationItem notification) {
        int id;
        ContentValues values = toContentValues(notification);
        if (database == null) {
            AppUtils.logError("SmsNotificationDB.InsertRow mDB == null");
            id = -1;
        } else {
            Log.d("MBM", "SmsNotificationDB.InsertRow mDB.insert");
            id = (int) database.insert(TABLE_NAME, null, values);
            Log.d("MBM", "SmsNotificationDB.InsertRow row inserted, ID = " + id);
            needsReload = true;
        }
        return id;
    }

    /**
     * clearParseError and hasParseError bracket all the column reads. A flag left over from an
     * earlier row cannot leak in, and the row is rejected as a whole if the flag is set by the
     * end.
     */
    public static SmsNotificationItem parseRow(Cursor cursor) {
        DatabaseHelper.clearParseError();
        int mId = DatabaseHelper.readInt(cursor, "id");
        String mContactId = DatabaseHelper.readString(cursor, "contact_id");
        int mNotificationUseCustomIcon = DatabaseHelper.readInt(cursor, "notification_use_custom_icon");
        int mNotificationIcon = DatabaseHelper.readInt(cursor, "notification_icon");
        int mNotificationIcon2 = DatabaseHelper.readInt(cursor, "notification_icon2");
        int mNotificationIconSwapDelay = DatabaseHelper.readInt(cursor, "notification_icon_swap_delay");
        int mVibrationTime = DatabaseHelper.readInt(cursor, "vibration_time");
        int mVibrationDelay = DatabaseHelper.readInt(cursor, "vibration_delay");
        int mVibrationCount = DatabaseHelper.readInt(cursor, "vibration_count");
        String mUserText = DatabaseHelper.readString(cursor, "user_text");
        int mTextType = DatabaseHelper.readInt(cursor, "text_type");
        String mNotificationTemplate = DatabaseHelper.readString(cursor, "notification_template");
        int mNotificationType = DatabaseHelper.readInt(cursor, "notification_type");
        int mNotificationDelay = DatabaseHelper.readInt(cursor, "notification_delay");
        int mNotificationRepeatCount = DatabaseHelper.readInt(cursor, "notification_repeat_count");
        int mNotificationRepeatDelay = DatabaseHelper.readInt(cursor, "notification_repeat_delay");
        String mFilterContentInclude = DatabaseHelper.readString(cursor, "filter_content_include");
        String mFilterContentExclude = DatabaseHelper.readString(cursor, "filter_content_exclude");
        int mMibandVersion = DatabaseHelper.readInt(cursor, "miband_version");
        int mNotificationScreenOn = DatabaseHelper.readInt(cursor, "notification_screen_on");
        int mNotificationSilentMode = DatabaseHelper.readInt(cursor, "notification_silent_mode");
        int mNotificationVibrateMode = DatabaseHelper.readInt(cursor, "notification_vibrate_mode");
        int mNotificationNormalMode = DatabaseHelper.readInt(cursor, "notification_normal_mode");
        int mNotificationBTOff = DatabaseHelper.readInt(cursor, "notification_bt_off");
        int mTextTranslit = DatabaseHelper.readInt(cursor, "text_translit");
        int mTextUpperCase = DatabaseHelper.readInt(cursor, "upper_case");
        int mEnabled = DatabaseHelper.readInt(cursor, "enabled");
        if (DatabaseHelper.hasParseError()) {
            AppUtils.logError("SmsNotificationDB.ParseRow error");
            return null;
        }

        // Argument order must match the SmsNotificationItem constructor. Swapping two int columns
        // would still compile and go unnoticed.
        SmsNotificationItem notificationDBInfo = new SmsNotificationItem(mId, mContactId, mNotificationUseCustomIcon, mNotificationIcon, mNotificationIcon2, mNotificationIconSwapDelay, mVibrationTime, mVibrationDelay, mVibrationCount, mUserText, mTextType, mNotificationTemplate, mNotificationType, mNotificationDelay, mNotificationRepeatCount, mNotificationRepeatDelay, mFilterContentInclude, mFilterContentExclude, mMibandVersion, mNotificationScreenOn, mNotificationSilentMode, mNotificationVibrateMode, mNotificationNormalMode, mNotificationBTOff, mTextTranslit, mTextUpperCase, mEnabled);


        return notificationDBInfo;
    }

    /**
     * Deletes by id with no check of how many rows matched; needsReload is set even when none did.
     */
    public static void removeRow(int id) {
        if (database == null) {
            AppUtils.logError("SmsNotificationDB.RemoveRow mDB == null");
            return;
        }
        Log.d("MBM", "SmsNotificationDB.RemoveRow mDB.delete");
        database.delete(TABLE_NAME, "id = " + id, null);
        Log.d("MBM", "SmsNotificationDB.RemoveRow row deleted, ID = " + id);
        needsReload = true;
    }

    /**
     * Matches by notification.id through a bound argument and expects exactly one updated row. Any
     * other count, such as 0 when no row has that id, is logged as an error, and needsReload is
     * set in every case once a database is present.
     */
    public static void updateRow(SmsNotificationItem notification) {
        ContentValues values = toContentValues(notification);
        if (database == null) {
            AppUtils.logError("SmsNotificationDB.UpdateRow mDB == null");
            return;
        }
        Log.d("MBM", "SmsNotificationDB.UpdateRow mDB.update");
        AppUtils.logValues(values, "SmsNotificationDB.UpdateRow");
        int vamount = database.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(notification.id)});
        if (vamount == 1) {
            Log.d("MBM", "SmsNotificationDB.UpdateRow updated");
        } else {
            AppUtils.logError("SmsNotificationDB.UpdateRow error rows=" + vamount);
        }
        needsReload = true;
    }
}
