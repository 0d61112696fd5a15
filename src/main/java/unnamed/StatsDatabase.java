package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evmero.amazfitmaster.MainService;

/**
 * The usage counters, kept like the settings in a single row (id 1). An instance is that row;
 * MainService.database holds the live copy, which the senders count up and write back with
 * updateSettings.
 */
public class StatsDatabase {

    public static SQLiteDatabase database;
    public static String tableName = "stats";

    /** Notifications queued for the band (apps, alarms, events). */
    public int notificationCount;
    /** SMS notifications sent to the band. */
    public int sentSmsCount;

    public StatsDatabase(int notificationCount, int sentSmsCount) {
        this.notificationCount = notificationCount;
        this.sentSmsCount = sentSmsCount;
    }

    // Returns true when the table held no rows or could not be read before creation.
    public static boolean createTable(SQLiteDatabase db) {
        boolean isEmpty = true;
        database = db;
        try {
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            if (cursor.getCount() != 0)
                isEmpty = false;
            cursor.close();
        } catch (Exception e) {
            AppUtils.logError("StatsDB.CreateTable exception 1:" + e.toString());
        }
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                    "`id` integer primary key," +
                    "`notification_count` integer," +
                    "`sent_sms_count` integer);");
        } catch (SQLException e) {
            AppUtils.logError("StatsDB.CreateTable exception 2:" + e.toString());
        }
        return isEmpty;
    }

    public static void createDefaultRow() {
        if (database == null) {
            AppUtils.logError("StatsDB.CreateDefaultRow mDB == null");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("notification_count", 0);
        values.put("sent_sms_count", 0);
        long newRowId = database.insert(tableName, null, values);
        Log.d("MBM", "StatsDB.CreateDefaultRow row inserted, ID = " + newRowId);
    }

    /**
     * Returns the row with id 1, or null (after logging) when the handle is unset, the row is
     * missing or a column cannot be read.
     */
    public static StatsDatabase getData() {
        if (database == null) {
            AppUtils.logError("StatsDB.GetData mDB == null");
            return null;
        }
        StatsDatabase stats = null;
        Cursor cursor = database.query(tableName, null, "id = ?", new String[]{"1"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                DatabaseHelper.clearParseError();
                int notificationCount = DatabaseHelper.readInt(cursor, "notification_count");
                int sentSmsCount = DatabaseHelper.readInt(cursor, "sent_sms_count");
                if (!DatabaseHelper.hasParseError())
                    stats = new StatsDatabase(notificationCount, sentSmsCount);
            }
            cursor.close();
        }
        if (stats == null)
            AppUtils.logError("StatsDB.GetData stats == null");
        return stats;
    }

    /** Writes MainService.database back to row 1. */
    public static void updateSettings() {
        StatsDatabase stats = MainService.database;
        if (database == null || stats == null) {
            AppUtils.logError("StatsDB.UpdateSettings mDB == null || MainService.database == null");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("notification_count", stats.notificationCount);
        values.put("sent_sms_count", stats.sentSmsCount);
        int updatedRows = database.update(tableName, values, "id = ?", new String[]{"1"});
        if (updatedRows != 1)
            AppUtils.logError("StatsDB.UpdateSettings error rows=" + updatedRows);
    }
}
