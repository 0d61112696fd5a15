/*
 * Maps AlarmInfo to and from the alarm table. toContentValues and parseRow pair each field with
 * one column, row reads go through parseRow, and update and delete find rows by id. All queries
 * and writes use the static db that createTable keeps; dropTable uses the handle passed to it.
 * Band alarms are rows with repeat_mode 4, found by native_alarm_id, and timers are rows with
 * repeat_mode 5, found by timer_id. A new field has to be added to the CREATE statement,
 * toContentValues and parseRow together.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static access to the alarm table. createTable must run first to set db; until then every method
 * logs an error and returns null, -1, false or nothing.
 */
public class AlarmDB {
    /**
     * Table name used in every query and in the CREATE and DROP statements.
     */
    public static String tableName = "alarm";
    /**
     * Shared handle set by createTable; each query and write below checks it for null first.
     */
    public static SQLiteDatabase db = null;

    /**
     * Returns true when the table did not exist before this call.
     */
    public static boolean createTable(SQLiteDatabase sdb) {
        // Stays false when the probe query succeeds, meaning the table was already there.
        boolean created = false;
        db = sdb;
        // A query on a missing table throws, so the catch marks the table as new before CREATE
        // makes it.
        try {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            cursor.close();
        } catch (Exception e) {
            created = true;
        }
        // IF NOT EXISTS leaves an existing table as it is, so columns added to this statement
        // later do not appear in a table created earlier.
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`repeat_mode` integer," +
                "`label` text," +
                "`timer_id` integer," +
                "`native_alarm_id` integer," +
                "`repeat_enabled` integer," +
                "`repeat_interval` integer," +
                "`interrupt_enabled` integer," +
                "`lazy` integer," +
                "`smart_native` integer," +
                "`smart_time` integer," +
                "`sound_type` integer," +
                "`enabled` integer," +
                "`repeat_interval_hours` integer," +
                "`repeat_interval_minutes` integer," +
                "`repeat_days` integer," +
                "`repeat_start_hours` integer," +
                "`repeat_start_minutes` integer," +
                "`repeat_end_hours` integer," +
                "`repeat_end_minutes` integer," +
                "`native_alarm_hours` integer," +
                "`ringtone` text," +
                "`ringtone_mode` integer," +
                "`timer_duration` integer," +
                "`timer_color` integer," +
                "`timer_background_color` integer," +
                "`timer_background_image` integer," +
                "`hours` integer," +
                "`minutes` integer," +
                "`notification_use_custom_icon` integer," +
                "`notification_icon` integer," +
                "`notification_icon2` integer," +
                "`notification_icon_swap_delay` integer," +
                "`vibration_time` integer," +
                "`vibration_delay` integer," +
                "`vibration_count` integer," +
                "`user_text` text," +
                "`custom_vibration` integer," +
                "`notification_template` text," +
                "`notification_type` integer," +
                "`notification_repeat_count` integer," +
                "`notification_repeat_delay` integer," +
                "`miband_version` integer," +
                "`write_status` integer," +
                "`next_time` integer);");
        return created;
    }

    /**
     * Works on the given handle and leaves db set, so the table is gone until createTable runs
     * again.
     */
    public static void dropTable(SQLiteDatabase sdb) {
        Log.d("MBM", "AlarmDB.DropTable");
        sdb.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    /**
     * Opens a cursor over the table, moves to the last row and closes it.
     */
    public static void fixList() {
        if (db == null) {
            AppUtils.logError("AlarmDB.FixList mDB == null");
            return;
        }
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        cursor.moveToLast();
        cursor.close();
    }

    /**
     * id is left out, so insert gets a new key and update never changes it.
     */
    public static ContentValues toContentValues(AlarmInfo alarm) {
        // The keys here must match the column names declared in createTable and read in parseRow.
        ContentValues values = new ContentValues();
        values.put("repeat_mode", alarm.repeatMode);
        values.put("label", alarm.label);
        values.put("timer_id", alarm.timerId);
        values.put("native_alarm_id", alarm.nativeAlarmId);
        values.put("repeat_enabled", alarm.repeatEnabled);
        values.put("repeat_interval", alarm.repeatInterval);
        values.put("interrupt_enabled", alarm.interruptEnabled);
        values.put("lazy", alarm.lazy);
        values.put("smart_native", alarm.smartNative);
        values.put("smart_time", alarm.smartTime);
        values.put("sound_type", alarm.soundType);
        values.put("enabled", alarm.enabled);
        values.put("repeat_interval_hours", alarm.repeatIntervalHours);
        values.put("repeat_interval_minutes", alarm.repeatIntervalMinutes);
        values.put("repeat_days", alarm.repeatDays);
        values.put("repeat_start_hours", alarm.repeatStartHours);
        values.put("repeat_start_minutes", alarm.repeatStartMinutes);
        values.put("repeat_end_hours", alarm.repeatEndHours);
        values.put("repeat_end_minutes", alarm.repeatEndMinutes);
        values.put("native_alarm_hours", alarm.nativeAlarmHours);
        // The ringtone URI string goes into the column named ringtone.
        values.put("ringtone", alarm.ringtoneUri);
        values.put("ringtone_mode", alarm.ringtoneMode);
        values.put("timer_duration", alarm.timerDuration);
        values.put("timer_color", alarm.timerColor);
        values.put("timer_background_color", alarm.timerBackgroundColor);
        values.put("timer_background_image", alarm.timerBackgroundImage);
        values.put("hours", alarm.hours);
        values.put("minutes", alarm.minutes);
        values.put("notification_use_custom_icon", alarm.useCustomIcon);
        values.put("notification_icon", alarm.icon);
        values.put("notification_icon2", alarm.icon2);
        values.put("notification_icon_swap_delay", alarm.iconSwapDelay);
        values.put("vibration_time", alarm.vibrationTime);
        values.put("vibration_delay", alarm.vibrationDelay);
        values.put("vibration_count", alarm.vibrationCount);
        values.put("user_text", alarm.userText);
        values.put("custom_vibration", alarm.customVibration);
        values.put("notification_template", alarm.template);
        values.put("notification_type", alarm.notificationType);
        values.put("notification_repeat_count", alarm.notificationRepeatCount);
        values.put("notification_repeat_delay", alarm.notificationRepeatDelay);
        values.put("miband_version", alarm.bandVersion);
        values.put("write_status", alarm.writeStatus);
        // nextTime is kept in seconds; AlarmActions multiplies it by 1000 for milliseconds.
        values.put("next_time", alarm.nextTime);
        return values;
    }

    public static AlarmInfo parseRow(Cursor cursor) {
        // The parse error flag is cleared before the reads and checked after them, so a failure on
        // any column turns the whole row into null.
        DatabaseHelper.clearParseError();
        AlarmInfo alarm = new AlarmInfo();
        // id is read here though toContentValues never writes it; updateAlarm and deleteAlarm find
        // rows by this value.
        alarm.id = DatabaseHelper.readInt(cursor, "id");
        alarm.repeatMode = DatabaseHelper.readInt(cursor, "repeat_mode");
        alarm.label = DatabaseHelper.readString(cursor, "label");
        alarm.timerId = DatabaseHelper.readInt(cursor, "timer_id");
        alarm.nativeAlarmId = DatabaseHelper.readInt(cursor, "native_alarm_id");
        alarm.repeatEnabled = DatabaseHelper.readInt(cursor, "repeat_enabled");
        alarm.repeatInterval = DatabaseHelper.readInt(cursor, "repeat_interval");
        alarm.interruptEnabled = DatabaseHelper.readInt(cursor, "interrupt_enabled");
        alarm.lazy = DatabaseHelper.readInt(cursor, "lazy");
        alarm.smartNative = DatabaseHelper.readInt(cursor, "smart_native");
        alarm.smartTime = DatabaseHelper.readInt(cursor, "smart_time");
        alarm.soundType = DatabaseHelper.readInt(cursor, "sound_type");
        alarm.enabled = DatabaseHelper.readInt(cursor, "enabled");
        alarm.repeatIntervalHours = DatabaseHelper.readInt(cursor, "repeat_interval_hours");
        alarm.repeatIntervalMinutes = DatabaseHelper.readInt(cursor, "repeat_interval_minutes");
        alarm.repeatDays = DatabaseHelper.readInt(cursor, "repeat_days");
        alarm.repeatStartHours = DatabaseHelper.readInt(cursor, "repeat_start_hours");
        alarm.repeatStartMinutes = DatabaseHelper.readInt(cursor, "repeat_start_minutes");
        alarm.repeatEndHours = DatabaseHelper.readInt(cursor, "repeat_end_hours");
        alarm.repeatEndMinutes = DatabaseHelper.readInt(cursor, "repeat_end_minutes");
        alarm.nativeAlarmHours = DatabaseHelper.readInt(cursor, "native_alarm_hours");
        alarm.ringtoneUri = DatabaseHelper.readString(cursor, "ringtone");
        alarm.ringtoneMode = DatabaseHelper.readInt(cursor, "ringtone_mode");
        alarm.timerDuration = DatabaseHelper.readInt(cursor, "timer_duration");
        alarm.timerColor = DatabaseHelper.readInt(cursor, "timer_color");
        alarm.timerBackgroundColor = DatabaseHelper.readInt(cursor, "timer_background_color");
        alarm.timerBackgroundImage = DatabaseHelper.readInt(cursor, "timer_background_image");
        alarm.hours = DatabaseHelper.readInt(cursor, "hours");
        alarm.minutes = DatabaseHelper.readInt(cursor, "minutes");
        alarm.useCustomIcon = DatabaseHelper.readInt(cursor, "notification_use_custom_icon");
        alarm.icon = DatabaseHelper.readInt(cursor, "notification_icon");
        alarm.icon2 = DatabaseHelper.readInt(cursor, "notification_icon2");
        alarm.iconSwapDelay = DatabaseHelper.readInt(cursor, "notification_icon_swap_delay");
        alarm.vibrationTime = DatabaseHelper.readInt(cursor, "vibration_time");
        alarm.vibrationDelay = DatabaseHelper.readInt(cursor, "vibration_delay");
        alarm.vibrationCount = DatabaseHelper.readInt(cursor, "vibration_count");
        alarm.userText = DatabaseHelper.readString(cursor, "user_text");
        alarm.customVibration = DatabaseHelper.readInt(cursor, "custom_vibration");
        alarm.template = DatabaseHelper.readString(cursor, "notification_template");
        alarm.notificationType = DatabaseHelper.readInt(cursor, "notification_type");
        alarm.notificationRepeatCount = DatabaseHelper.readInt(cursor, "notification_repeat_count");
        alarm.notificationRepeatDelay = DatabaseHelper.readInt(cursor, "notification_repeat_delay");
        alarm.bandVersion = DatabaseHelper.readInt(cursor, "miband_version");
        alarm.writeStatus = DatabaseHelper.readInt(cursor, "write_status");
        alarm.nextTime = DatabaseHelper.readInt(cursor, "next_time");
        if (DatabaseHelper.hasParseError()) {
            AppUtils.logError("AlarmDB.ParseRow error");
            return null;
        }
        return alarm;
    }

    /**
     * All alarms in table order. One unreadable row makes the whole list null.
     */
    public static ArrayList<AlarmInfo> getList() {
        // null is kept for an unset handle or a bad row, while an empty table gives an empty list.
        if (db == null) {
            AppUtils.logError("AlarmDB.GetList mDB == null");
            return null;
        }
        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        ArrayList<AlarmInfo> alarms = new ArrayList<>();
        // moveToFirst is false on an empty table, so the loop body never runs.
        if (cursor.moveToFirst()) {
            do {
                AlarmInfo alarm = parseRow(cursor);
                if (alarm == null) {
                    AppUtils.logError("AlarmDB.GetList rowInfo == null");
                    // The cursor is closed before this early return as well as at the normal end.
                    cursor.close();
                    return null;
                }
                alarms.add(alarm);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alarms;
    }

    /**
     * The first row whose column equals value, or null.
     */
    public static AlarmInfo findAlarm(int value, String column) {
        // Only the value is bound as an argument, as a string: a value of 3 gives the arguments
        // {"3"}. The column name becomes part of the selection text.
        return findFirst("`" + column + "`=?", new String[]{String.valueOf(value)});
    }

    /**
     * The alarm kept in band slot index, or null.
     */
    public static AlarmInfo getAlarm(int index) {
        // Only band alarms are matched, so another row with the same native_alarm_id but a
        // different repeat_mode is not found.
        return findFirst("`repeat_mode`=4 AND `native_alarm_id`=?", new String[]{String.valueOf(index)});
    }

    /**
     * True when some band alarm already holds slot index.
     */
    public static boolean isNativeAlarmIdUsed(int index) {
        return getAlarm(index) != null;
    }

    /**
     * The same check for timers: true when a repeat_mode 5 row already has this timer_id.
     */
    public static boolean isTimerIdUsed(int index) {
        return findFirst("`repeat_mode`=5 AND `timer_id`=?", new String[]{String.valueOf(index)}) != null;
    }

    /**
     * Parses only the first row the query returns. With no ORDER BY, which of several matching
     * rows comes first is left to SQLite. A row that fails to parse gives null, as if none
     * matched.
     */
    public static AlarmInfo findFirst(String selection, String[] args) {
        if (db == null) {
            AppUtils.logError("AlarmDB.GetRow mDB == null");
            return null;
        }
        AlarmInfo alarm = null;
        Cursor cursor = db.query(tableName, null, selection, args, null, null, null);
        // A null cursor is treated like no match.
        if (cursor != null) {
            if (cursor.moveToFirst())
                alarm = parseRow(cursor);
            cursor.close();
        }
        return alarm;
    }

    /**
     * Returns the new row id, or -1.
     */
    public static int insertAlarm(AlarmInfo alarm) {
        if (db == null) {
            AppUtils.logError("AlarmDB.InsertRow mDB == null");
            return -1;
        }
        // SQLiteDatabase.insert returns -1 on failure, which stays -1 after the cast. The new id
        // is not stored in alarm, so a later updateAlarm on this object needs alarm.id set from
        // this value.
        int id = (int) db.insert(tableName, null, toContentValues(alarm));
        Log.d("MBM", "AlarmDB.InsertRow row inserted, ID = " + id);
        return id;
    }

    public static void updateAlarm(AlarmInfo alarm) {
        // A null alarm is ignored without logging.
        if (alarm == null)
            return;
        if (db == null) {
            AppUtils.logError("AlarmDB.UpdateRow mDB == null");
            return;
        }
        // Matches on alarm.id and writes every other column. Anything but one changed row is
        // logged, such as 0 when no row has that id.
        int rows = db.update(tableName, toContentValues(alarm), "`id`=?", new String[]{String.valueOf(alarm.id)});
        if (rows != 1)
            AppUtils.logError("AlarmDB.UpdateRow error rows=" + rows);
    }

    public static void deleteAlarm(int id) {
        if (db == null) {
            AppUtils.logError("AlarmDB.RemoveRow mDB == null");
            return;
        }
        // An id with no row deletes nothing and raises no error.
        db.delete(tableName, "`id`=?", new String[]{String.valueOf(id)});
        Log.d("MBM", "AlarmDB.RemoveRow row deleted, ID = " + id);
    }
}
