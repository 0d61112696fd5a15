/*
 * Static access layer for a SQLite table of heart-rate samples keyed by a timestamp in seconds.
 * open must run first: it stores the database in a shared static field and creates the table.
 * Every other method reads that field and, when it is unset, logs an error and returns null, 0 or
 * -1. Inserts also update HeartrateUtil's last value and, when settings.gfSync is 1, forward the
 * samples to GoogleFitSync. Queries turn rows into IntPair(time, hr) through parseRow.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;

public class HeartrateDb {

    public static String tableName = "heartrate";
    /**
     * Newest timestamp accepted by insertHeartrateRow. It is shared by all callers and this class
     * never lowers it.
     */
    public static int lastInsertedTime = 0;
    public static SQLiteDatabase database;



    /**
     * Relies on DatabaseHelper's shared error flag: clearing it first means a failure in either
     * column read makes the whole row null.
     */
    public static IntPair parseRow(Cursor cur) {
        IntPair rowInfo = null;
        int timestamp;
        int hr;
        DatabaseHelper.clearParseError();
        timestamp = DatabaseHelper.readInt(cur, "time");
        hr = DatabaseHelper.readInt(cur, "hr");
        if(DatabaseHelper.hasParseError()) {
            AppUtils.logError("HeartrateDB.ParseRow error");
            return null;
        }
        rowInfo = new IntPair(timestamp, hr);
        return rowInfo;
    }

    /**
     * Returns every sample at or after timeThreshold in the order the query yields them, or an
     * empty list when none match. If any row fails to parse, the rows already read are discarded
     * and null is returned.
     */
    public static ArrayList<IntPair> getData(long timeThreshold) {
        if(database != null) {
            Cursor cur = database.query( tableName, null, "time >= ?", new String[] { String.valueOf(timeThreshold) }, null, null, null);
            ArrayList<IntPair> validDatas = new ArrayList<>();
            if (cur.moveToFirst()) {
                do {
                    IntPair rowInfo = parseRow(cur);
                    if(rowInfo == null) {
                        AppUtils.logError("HeartrateDB.GetData rowInfo == null");
                        cur.close();
                        return null;
                    }
                    validDatas.add(rowInfo);
                } while (cur.moveToNext());
            }
            cur.close();
            return validDatas;
        }
        else {
            AppUtils.logError("HeartrateDB.GetData mDB == null");
            return null;
        }
    }

    public static ArrayList<IntPair> getDataInTimeRange(int timeThresholdBegin, int timeThresholdEnd, boolean getLatest) {
        if(database != null) {
            // The range is half-open: with begin 100 and end 200, time 100 is included but 200 is
            // not.
            Cursor cur = database.query( tableName, null, "time >= ? AND time < ?", new String[] { String.valueOf(timeThresholdBegin), String.valueOf(timeThresholdEnd) }, null, null,
                    (getLatest == true ? "time DESC" : null) );
            ArrayList<IntPair> validDatas = new ArrayList<>();
            if (cur.moveToFirst()) {
                do {
                    IntPair rowInfo = parseRow(cur);
                    if(rowInfo == null) {
                        AppUtils.logError("HeartrateDB.GetDataInTimeRange rowInfo == null");
                        cur.close();
                        return null;
                    }
                    validDatas.add(rowInfo);
                } while (cur.moveToNext());
            }
            cur.close();
            return validDatas;
        }
        else {
            AppUtils.logError("HeartrateDB.GetDataInTimeRange mDB == null");
            return null;
        }
    }

    /**
     * Returns hr from the last row of an unordered cursor. It returns 0 when the table is empty,
     * the row fails to parse or open has not run, so a stored reading of 0 cannot be told apart
     * from no data.
     */
    public static int getLastValue() {
        IntPair rowInfo = null;
        if(database != null) {
            Cursor cur = database.query( tableName, null, null, null, null, null, null);
            if (cur.moveToLast()) {
                rowInfo = parseRow(cur);
                if (rowInfo == null) {
                    AppUtils.logError("HeartrateDB.GetLastValue rowInfo == null");
                    cur.close();
                    return 0;
                }
            }
            cur.close();
            if (rowInfo == null) {
                return 0;
            }
            return rowInfo.second;
        }
        else {
            AppUtils.logError("HeartrateDB.GetLastValue mDB == null");
            return 0;
        }
    }

    /**
     * Writes the batch in one transaction. Because time is the primary key, REPLACE overwrites an
     * existing sample with the same timestamp instead of failing.
     */
    public static void insertData(ArrayList<IntPair> data) {
        if( data.size() > 0 ) {
            Log.d("","HeartrateDB.InsertData " + data.size());
            database.beginTransaction();
            String insertQuery = "REPLACE INTO " + tableName + " (time, hr)" + " values (?, ?);";
            SQLiteStatement stmt = database.compileStatement(insertQuery);
            try {
            // Drops readings below 20 from the caller's own list, walking backwards so removals do
            // not shift indices not yet visited. For example, [(100,15),(160,72)] becomes
            // [(160,72)].
            for(int i = data.size() - 1; i >= 0; --i) {
                if (data.get(i).second < 20) {
                    data.remove(i);
                }
            }
            int size = data.size();
            for(int i = 0; i < size; ++i) {
                IntPair rowInfo = data.get(i);
                stmt.bindLong(1, rowInfo.first);
                stmt.bindLong(2, rowInfo.second);
                Log.d("","HeartrateDB.InsertData time=" + AppUtils.formatTime(rowInfo.first) + "" + rowInfo.second);
                stmt.executeInsert();
                stmt.clearBindings();
            }
            // Success is marked only after every row is written. If an insert throws,
            // endTransaction in the finally block rolls the batch back and the statement is still
            // closed.
            database.setTransactionSuccessful();
            } finally {
                stmt.close();
                database.endTransaction();
            }
            // This check is needed because filtering may have emptied the list. The last remaining
            // entry becomes the last heartrate, which is 72 in the example above.
            if (data.size() > 0) {
                HeartrateUtil.setLastHeartrate(data.get(data.size() - 1).second);
                if (MainService.settings.gfSync == 1) {
                    GoogleFitSync.sendHeartrates(MainService.context, data, false);
                }
            }
        }
    }
    /**
     * Single-sample insert that ignores any timestamp not newer than the previously accepted one:
     * after 500 is stored, 500 or 499 is dropped and 501 is stored.
     */
    public static void insertHeartrateRow(int timestamp, int heartrate) {
        if(timestamp <= lastInsertedTime) {
            return;
        }
        // Updated before the database check, so a sample arriving while the database is unset
        // still advances this value.
        lastInsertedTime = timestamp;
        ContentValues info = new ContentValues();
        info.put("time", timestamp);
        info.put("hr", heartrate);
        if(database != null) {
            long rowId = database.insert(tableName, null, info);
            Log.d("","HeartrateDB.InsertHeartrateRow row inserted, time=" + rowId + "" + heartrate);
            HeartrateUtil.setLastHeartrate(heartrate);
            if (MainService.settings.gfSync == 1) {
                GoogleFitSync.sendHeartrate(MainService.context, new IntPair(timestamp, heartrate), false);
            }
        }
        else {
            AppUtils.logError("HeartrateDB.InsertHeartrateRow mDB == null");
        }
    }

    public static void removeRow(int timeThreshold) {
        if(database != null) {
            Log.d("","HeartrateDB.RemoveRow mDB.delete");
            // Deletes only rows whose time exactly equals the argument.
            database.delete(tableName, "time = " + timeThreshold, null);
            Log.d("","HeartrateDB.RemoveRow row deleted, time = " + timeThreshold);
        }
        else {
            AppUtils.logError("HeartrateDB.RemoveRow mDB == null");
        }
    }
    /**
     * Returns -1 if the count query yields no row, but 0 when the database is unset.
     */
    public static int getCount() {
        int count = -1;
        if(database != null) {
            Cursor cur = database.rawQuery("SELECT COUNT(time) FROM " + tableName, null);
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
            cur.close();
            return count;
        }
        else {
            AppUtils.logError("HeartrateDB.GetCount mDB == null");
            return 0;
        }
    }

    /**
     * Must be called before any other method. IF NOT EXISTS keeps repeated calls from failing or
     * clearing stored rows.
     */
    public static void open(SQLiteDatabase db) {
        database = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (`time` integer primary key," +
                "`hr` integer" +
                ");");
    }

    /**
     * Aggregates over the same half-open range [begin, end) as getDataInTimeRange, and returns -1
     * when the database is unset or the query gives no row.
     */
    public static int getMaxHeartrate(int timeThresholdBegin, int timeThresholdEnd) {
        int max = -1;
        if(database != null) {
            Cursor cur = database.rawQuery("SELECT MAX(hr) FROM " + tableName + " WHERE time >=" + timeThresholdBegin + " AND time <" + timeThresholdEnd, null);
            if (cur.moveToFirst()) {
                max = cur.getInt(0);
            }
            cur.close();
            return max;
        }
        else {
            AppUtils.logError("HeartrateDB.GetMinHeartrateInTimeRange mDB == null");
            return -1;
        }
    }
    /**
     * Uses the same range and -1 conventions as getMaxHeartrate, but takes the lowest hr.
     */
    public static int getMinHeartrate(int timeThresholdBegin, int timeThresholdEnd) {
        int min = -1;
        if(database != null) {
            Cursor cur = database.rawQuery("SELECT MIN(hr) FROM " + tableName + " WHERE time >=" + timeThresholdBegin + " AND time <" + timeThresholdEnd, null);
            if (cur.moveToFirst()) {
                min = cur.getInt(0);
            }
            cur.close();
            return min;
        }
        else {
            AppUtils.logError("HeartrateDB.GetMinHeartrateInTimeRange mDB == null");
            return -1;
        }
    }
    /**
     * SQLite computes AVG and the result is read through getInt, so the caller receives an int
     * rather than the fractional mean.
     */
    public static int getAverageHeartrate(int timeThresholdBegin, int timeThresholdEnd) {
        int avg = -1;
        if(database != null) {
            Cursor cur = database.rawQuery("SELECT AVG(hr) FROM " + tableName + " WHERE time >=" + timeThresholdBegin + " AND time <" + timeThresholdEnd, null);
            if (cur.moveToFirst()) {
                avg = cur.getInt(0);
            }
            cur.close();
            return avg;
        }
        else {
            AppUtils.logError("HeartrateDB.GetHeartrateInTimeRange mDB == null");
            return -1;
        }
    }
}
