/*
 * Static access layer for one SQLite table of reminders. createTable must run first: it stores the
 * database handle in a static field that every other method checks, logging and returning null,
 * -1, false or nothing while it is unset. ReminderInfo objects become rows through toContentValues
 * and come back through parseRow; lookups select either by the primary key id or by the
 * reminder_id column.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ReminderDatabase
{
    /**
     * Public and mutable; every statement concatenates it into the SQL, so changing it redirects
     * all later calls to another table.
     */
    public static String tableName = "reminder";
    /**
     * Assigned only in createTable; null until then.
     */
    public static SQLiteDatabase database = null;
    public static void dropTable(SQLiteDatabase db)
    {
        Log.d("", "ReminderDB.DropTable");
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    /**
     * Returns true when the probing query threw, meaning the table could not be read before this
     * call, and false when it already existed. The CREATE uses IF NOT EXISTS, so calling this
     * again on an existing table leaves its data alone.
     */
    public static boolean createTable(SQLiteDatabase db)
    {
        boolean bl = false;
        database = db;

        try {
            // Any query failure counts as a missing table, whatever its cause.
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            cursor.close();
        } catch (Exception e) {
            bl = true;
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`reminder_id` integer," +
                "`repeat_mode` integer," +
                "`repeat_days` integer," +
                "`error_of_write` integer," +
                "`title` text," +
                "`enabled` integer," +
                "`day` integer," +
                "`month` integer," +
                "`year` integer," +
                "`hour` integer," +
                "`minute` integer);");

        return bl;
    }

    /**
     * The primary key id is left out, so insert lets autoincrement assign it and update never
     * rewrites it.
     */
    public static ContentValues toContentValues(ReminderInfo info)
    {
        ContentValues values = new ContentValues();
        values.put("reminder_id", info.reminderId);
        values.put("repeat_mode", info.repeatMode);
        values.put("repeat_days", info.repeatDays);
        values.put("error_of_write", info.errorOfWrite);
        values.put("title", info.title);
        values.put("enabled", info.enabled);
        values.put("day", info.day);
        values.put("month", info.month);
        values.put("year", info.year);
        values.put("hour", info.hour);
        values.put("minute", info.minute);
        return values;
    }

    public static ReminderInfo parseRow(Cursor cursor)
    {
        // The shared error flag is reset first so hasParseError below reflects only this row's
        // reads; one bad column yields null rather than a partly filled row.
        DatabaseHelper.clearParseError();

        int id = DatabaseHelper.readInt(cursor, "id");
        int reminder_id = DatabaseHelper.readInt(cursor, "reminder_id");
        int repeat_mode = DatabaseHelper.readInt(cursor, "repeat_mode");
        int repeat_days = DatabaseHelper.readInt(cursor, "repeat_days");
        int error_of_write = DatabaseHelper.readInt(cursor, "error_of_write");
        String title = DatabaseHelper.readString(cursor, "title");
        int enabled = DatabaseHelper.readInt(cursor, "enabled");
        int day = DatabaseHelper.readInt(cursor, "day");
        int month = DatabaseHelper.readInt(cursor, "month");
        int year = DatabaseHelper.readInt(cursor, "year");
        int hour = DatabaseHelper.readInt(cursor, "hour");
        int minute = DatabaseHelper.readInt(cursor, "minute");

        if (DatabaseHelper.hasParseError()) {
            AppUtils.logError("ReminderDB.ParseRow error");
            return null;
        }

        return new ReminderInfo(id, reminder_id, repeat_mode, repeat_days,
                error_of_write, title, enabled, day, month, year, hour, minute);
    }

    /**
     * All-or-nothing: returns null if the handle is unset or any single row fails to parse, and an
     * empty list when the table has no rows.
     */
    public static ArrayList<ReminderInfo> getList()
    {
        if (database == null) {
            AppUtils.logError("ReminderDB.GetList mDB == null");
            return null;
        }

        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        ArrayList<ReminderInfo> reminders = new ArrayList<ReminderInfo>();

        if (cursor.moveToFirst())
        {
            // The cursor advances only after a good row; the loop ends when moveToNext reports no
            // more rows.
            while(true) {
                ReminderInfo rowInfo = ReminderDatabase.parseRow(cursor);
                if (rowInfo != null) {
                    reminders.add(rowInfo);
                    if (!cursor.moveToNext())
                        break; // end of loop
                } else {
                    //errors have already been displayed in parseRow
                    AppUtils.logError("ReminderDB.GetList rowInfo == null");
                    cursor.close();
                    return null;
                }
            }
        }
        cursor.close();
        return reminders;
    }

    /**
     * The selection is built by text: getRow(5, "id") queries with "id=5". Only the first matching
     * row is parsed; no match, or a failed parse, logs an error and returns null.
     */
    public static ReminderInfo getRow(int row_id, String type)
    {
        if (database == null) {
            AppUtils.logError("ReminderDB.GetRow mDB == null");
            return null;
        }

        ReminderInfo reminderDBInfo = null;
        Cursor cursor = database.query(tableName, null, type + "=" + row_id, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                reminderDBInfo = ReminderDatabase.parseRow(cursor);
            cursor.close();
        }

        if (reminderDBInfo == null) {
            AppUtils.logError("ReminderDB.GetRow reminderDBInfo == null");
            return null;
        }
        return reminderDBInfo;
    }

    /**
     * Selects by the reminder_id column, not by the primary key, and returns the first match. A
     * miss is logged at debug level rather than as an error.
     */
    public static ReminderInfo getRowByIndex(int reminder_id)
    {
        if (database == null) {
            AppUtils.logError("ReminderDB.GetRowByIndex mDB == null");
            return null;
        }

        ReminderInfo reminderDBInfo = null;
        Cursor cursor = database.query(tableName, null, "reminder_id=" + reminder_id, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                reminderDBInfo = ReminderDatabase.parseRow(cursor);
            cursor.close();
        }

        if (reminderDBInfo == null) {
            Log.d("", "ReminderDB.GetRowByIndex reminderDBInfo == null");
            return null;
        }
        return reminderDBInfo;
    }

    /**
     * A null reminder is ignored without logging.
     */
    public static void updateRow(ReminderInfo reminder)
    {
        if (reminder == null) {
            return;
        }

        ContentValues values = toContentValues(reminder);
        if (database == null) {
            AppUtils.logError("ReminderDB.UpdateRow mDB == null");
            return;
        }
        Log.d("", "ReminderDB.UpdateRow mDB.update");
        AppUtils.logValues(values, "ReminderDB.UpdateRow");

        // Matches on the primary key; any count other than 1, such as 0 when the row is gone, is
        // logged as an error.
        int rows = database.update(tableName, values, "id=?", new String[]{String.valueOf(reminder.id)});
        if (rows == 1) {
            Log.d("", "ReminderDB.UpdateRow updated");
        } else {
            AppUtils.logError("ReminderDB.UpdateRow error rows=" + rows);
        }
    }

    /**
     * Returns the new primary key, or -1 when the handle is unset; SQLiteDatabase.insert also
     * reports a failed insert as -1, so both cases look the same to the caller. The long key is
     * cast to int.
     */
    public static int insertRow(ReminderInfo reminder)
    {
        ContentValues values = toContentValues(reminder);
        if (database == null) {
            AppUtils.logError("ReminderDB.InsertRow mDB == null");
            return -1;
        }
        Log.d("", "ReminderDB.InsertRow mDB.insert");
        int id = (int) database.insert(tableName, null, values);
        Log.d("", "ReminderDB.InsertRow row inserted, ID = " + id);
        return id;
    }

    public static void removeRow(int row_id)
    {
        if (database == null) {
            AppUtils.logError("ReminderDB.RemoveRow mDB == null");
            return;
        }

        Log.d("", "ReminderDB.RemoveRow mDB.delete");
        // Deletes by primary key; the count returned by delete is not read, so the log line
        // follows even when no row matched.
        database.delete(tableName, "id=?", new String[]{String.valueOf(row_id)});
        Log.d("", "ReminderDB.RemoveRow row deleted, ID = " + row_id);
    }

    /**
     * Opens a cursor over the whole table, moves to its last row and closes it, without reading or
     * changing any data.
     */
    public static void fixList()
    {
        if (database == null) {
            AppUtils.logError("ReminderDB.FixList mDB == null");
            return;
        }

        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        cursor.moveToLast();
        cursor.close();
    }

    /**
     * True when at least one row has this reminder_id; false when none does or the handle is
     * unset.
     */
    public static boolean isReminderIdExists(int reminder_id) {
        if (database == null) {
            AppUtils.logError("ReminderDB.IsReminderIdExists mDB == null");
            return false;
        }

        boolean exists = false;
        Cursor cursor = database.query(tableName, null, "reminder_id=" + reminder_id, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }
}
