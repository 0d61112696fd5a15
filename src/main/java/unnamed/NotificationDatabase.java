/*
 * Stores event notification settings in one SQLite table, one NotificationSettings per row.
 * createTable keeps the database handle in a static field and creates the table. The other methods
 * read and write through that handle. toContentValues and parseRow map object fields to column
 * names in both directions. These two and the CREATE statement must name the same columns. Readers
 * return null when a row does not parse, so callers must check the result for null.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static access to the event_notification table (the Events screen). createTable must run first to
 * set database; until then every method logs an error and returns null, -1 or nothing.
 */
public class NotificationDatabase {
    public static String tableName = "event_notification";
    public static SQLiteDatabase database;

    /**
     * Keeps db and creates the table if it is missing. Returns true when the table did not exist.
     */
    public static boolean createTable(SQLiteDatabase db) {
        // Assumes the table is new; a probe query throws when the table is missing, and only a
        // successful probe sets this to false.
        boolean created = true;
        database = db;
        try {
            Cursor query = database.query(tableName, null, null, null, null, null, null);
            query.close();
            created = false;
        } catch (Exception e) {
            // table does not exist yet
        }
        // Runs every time; IF NOT EXISTS makes it a no-op when the probe found the table. Any new
        // column must also be added to toContentValues and parseRow.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`event_type` integer," +
                "`param_n` integer," +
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
                "`enabled` integer," +
                "`state` integer);");
        return created;
    }

    /**
     * Uses the db passed in, not the stored field; database keeps pointing to the same handle
     * afterwards.
     */
    public static void dropTable(SQLiteDatabase db) {
        Log.d("MBM", "NotificationDatabase.DropTable");
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    /** id is left out: insert gets an autoincremented key and update never changes it. */
    public static ContentValues toContentValues(NotificationSettings info) {
        // Keys are column names, not field names; for example, extraText goes into text_type and
        // template into notification_template.
        ContentValues values = new ContentValues();
        values.put("event_type", info.eventType);
        values.put("param_n", info.paramN);
        values.put("notification_use_custom_icon", info.useCustomIcon);
        values.put("notification_icon", info.icon);
        values.put("notification_icon2", info.icon2);
        values.put("notification_icon_swap_delay", info.iconSwapDelay);
        values.put("vibration_time", info.vibrationTime);
        values.put("vibration_delay", info.vibrationDelay);
        values.put("vibration_count", info.vibrationCount);
        values.put("user_text", info.userText);
        values.put("text_type", info.extraText);
        values.put("notification_template", info.template);
        values.put("notification_type", info.notificationType);
        values.put("notification_delay", info.notificationDelay);
        values.put("notification_repeat_count", info.repeatCount);
        values.put("notification_repeat_delay", info.repeatDelay);
        values.put("miband_version", info.miBandVersion);
        values.put("notification_screen_on", info.screenOn);
        values.put("notification_silent_mode", info.silentMode);
        values.put("notification_vibrate_mode", info.vibrateMode);
        values.put("notification_normal_mode", info.normalMode);
        values.put("text_translit", info.textTranslit);
        values.put("enabled", info.enabled);
        values.put("state", info.state);
        return values;
    }

    /**
     * Reads the cursor's current row without moving it. The parse error flag is cleared first and
     * checked after all reads, so one bad column turns the whole row into null.
     */
    public static NotificationSettings parseRow(Cursor c) {
        DatabaseHelper.clearParseError();
        int id = DatabaseHelper.readInt(c, "id");
        int eventType = DatabaseHelper.readInt(c, "event_type");
        int paramN = DatabaseHelper.readInt(c, "param_n");
        int useCustomIcon = DatabaseHelper.readInt(c, "notification_use_custom_icon");
        int icon = DatabaseHelper.readInt(c, "notification_icon");
        int icon2 = DatabaseHelper.readInt(c, "notification_icon2");
        int iconSwapDelay = DatabaseHelper.readInt(c, "notification_icon_swap_delay");
        int vibrationTime = DatabaseHelper.readInt(c, "vibration_time");
        int vibrationDelay = DatabaseHelper.readInt(c, "vibration_delay");
        int vibrationCount = DatabaseHelper.readInt(c, "vibration_count");
        String userText = DatabaseHelper.readString(c, "user_text");
        int textType = DatabaseHelper.readInt(c, "text_type");
        String template = DatabaseHelper.readString(c, "notification_template");
        int notificationType = DatabaseHelper.readInt(c, "notification_type");
        int notificationDelay = DatabaseHelper.readInt(c, "notification_delay");
        int repeatCount = DatabaseHelper.readInt(c, "notification_repeat_count");
        int repeatDelay = DatabaseHelper.readInt(c, "notification_repeat_delay");
        int miBandVersion = DatabaseHelper.readInt(c, "miband_version");
        int screenOn = DatabaseHelper.readInt(c, "notification_screen_on");
        int silentMode = DatabaseHelper.readInt(c, "notification_silent_mode");
        int vibrateMode = DatabaseHelper.readInt(c, "notification_vibrate_mode");
        int normalMode = DatabaseHelper.readInt(c, "notification_normal_mode");
        int textTranslit = DatabaseHelper.readInt(c, "text_translit");
        int enabled = DatabaseHelper.readInt(c, "enabled");
        int state = DatabaseHelper.readInt(c, "state");
        if (DatabaseHelper.hasParseError()) {
            AppUtils.logError("NotificationDatabase.ParseRow error");
            return null;
        }
        return new NotificationSettings(id, eventType, paramN, useCustomIcon, icon, icon2, iconSwapDelay, vibrationTime,
                vibrationDelay, vibrationCount, userText, textType, template, notificationType, notificationDelay,
                repeatCount, repeatDelay, miBandVersion, screenOn, silentMode, vibrateMode, normalMode, textTranslit,
                enabled, state);
    }

    /** All rows; null if the table can't be read or a row fails to parse. */
    public static ArrayList<NotificationSettings> getList() {
        if (database == null) {
            AppUtils.logError("NotificationDatabase.GetList mDB == null");
            return null;
        }
        // No filter and no ORDER BY; rows come back in whatever order SQLite returns them.
        Cursor c = database.query(tableName, null, null, null, null, null, null);
        ArrayList<NotificationSettings> list = new ArrayList<>();
        // An empty table gives an empty list, not null.
        if (c.moveToFirst()) {
            do {
                NotificationSettings info = parseRow(c);
                if (info == null) {
                    // The cursor is closed before the early return, as on the normal path.
                    c.close();
                    AppUtils.logError("NotificationDatabase.GetList rowInfo == null");
                    return null;
                }
                list.add(info);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /** The row with this id, or null. */
    public static NotificationSettings getById(int id) {
        if (database == null) {
            AppUtils.logError("NotificationDatabase.GetById mDB == null");
            return null;
        }
        NotificationSettings info = null;
        // The id is bound as a selection argument. No match, or a row that fails to parse, leaves
        // info null and logs the same error.
        Cursor c = database.query(tableName, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (c.moveToFirst())
            info = parseRow(c);
        c.close();
        if (info == null)
            AppUtils.logError("NotificationDatabase.GetById notificationDBInfo == null");
        return info;
    }

    /** Returns the new row's id, or -1. */
    public static int insert(NotificationSettings info) {
        if (database == null) {
            AppUtils.logError("NotificationDatabase.Insert mDB == null");
            return -1;
        }
        // SQLiteDatabase.insert returns -1 on failure, so the -1 also reaches the caller after a
        // failed insert.
        int id = (int) database.insert(tableName, null, toContentValues(info));
        Log.d("MBM", "NotificationDatabase.Insert row inserted, ID = " + id);
        return id;
    }

    public static void update(NotificationSettings info) {
        if (database == null) {
            AppUtils.logError("NotificationDatabase.Update mDB == null");
            return;
        }
        // Matches on info.id; an id not in the table updates 0 rows and only logs.
        int rows = database.update(tableName, toContentValues(info), "id = ?", new String[]{String.valueOf(info.id)});
        if (rows != 1)
            AppUtils.logError("NotificationDatabase.Update error rows=" + rows);
    }

    public static void deleteById(int id) {
        if (database == null) {
            AppUtils.logError("NotificationDatabase.DeleteById mDB == null");
            return;
        }
        // Deleting an id that is not there changes nothing and is logged the same way.
        database.delete(tableName, "id = ?", new String[]{String.valueOf(id)});
        Log.d("MBM", "NotificationDatabase.DeleteById row deleted, ID = " + id);
    }
}
