/*
 * Stores battery readings as (time, value) integer rows in one SQLite table, through a static
 * database handle that initialize must set before any other call. insertRow writes a row,
 * queryRecords and getRecords read every row at or after a time bound, and getLastValue reads the
 * final row; each read goes through parseRow. A missing handle or a parse error is logged and
 * becomes a null list or a 0 value rather than an exception.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class BatteryDb
{
    public static String tableName = "battery";
    /**
     * Shared by every static method and null until initialize runs; until then each method logs
     * and returns early.
     */
    public static SQLiteDatabase database;

    public static void initialize( SQLiteDatabase db )
    {
        database = db;
        // time is the INTEGER PRIMARY KEY, so it is the SQLite row id and each time can be stored
        // only once; IF NOT EXISTS lets initialize run again on an existing database.
        db.execSQL( "CREATE TABLE IF NOT EXISTS `" + tableName + "` (`time` integer primary key,`value` integer);" );
    }

    /**
     * The argument is used as the lower time bound, not as a row count: getRecords(500) returns
     * every row whose time is 500 or more.
     */
    public static ArrayList<BatteryRecord> getRecords (int numberLastRecords)
    {
        return queryRecords( numberLastRecords, database );
    }

    public static ArrayList<BatteryRecord> queryRecords (long limitTime, SQLiteDatabase db )
    {
        if ( db != null )
        {
            // No orderBy is given, so rows come back in whatever order SQLite scans them.
            Cursor cursor = db.query( tableName, null, "time >= ?", new String[]{String.valueOf( limitTime )}, null, null, null );
            ArrayList records = new ArrayList<>();

            if ( cursor.moveToFirst() )
            {
                do
                {
                    BatteryRecord row = parseRow( cursor );

                    if ( row == null )
                    {
                        AppUtils.logError( "BatteryDB.GetData rowInfo == null" );
                        cursor.close();
                        // One bad row discards the whole result, so the caller gets null rather
                        // than a partial list.
                        return null;
                    }

                    records.add( row );
                }
                while ( cursor.moveToNext() );
            }

            cursor.close();
            // An empty list when no row matches, which is distinct from the null returned on
            // errors.
            return records;
        }
        else
        {
            AppUtils.logError( "BatteryDB.GetData db == null" );
            return null;
        }
    }

    public static int getLastValue() {
        if ( database == null )
        {
            AppUtils.logError( "BatteryDB.GetLastValue mDB == null" );
            return 0;
        }
        else
        {
            // moveToLast on this unordered full-table query picks the final row in scan order. An
            // empty table, a null handle and a parse error all yield 0, the same value as a stored
            // level of 0.
            Cursor cursor = database.query( tableName, null, null, null, null, null, null );
            BatteryRecord row = null;

            if ( cursor.moveToLast() )
            {
                row = parseRow( cursor );

                if ( row == null )
                {
                    AppUtils.logError( "BatteryDB.GetLastValue rowInfo == null" );
                    cursor.close();
                    return 0;
                }
            }

            cursor.close();
            return row == null ? 0 : row.level;
        }
    }

    public static void insertRow( int time, int value ) {
        ContentValues values = new ContentValues();
        values.put( "time", time);
        values.put( "value", value);

        if ( database == null )
        {
            AppUtils.logError( "BatteryDB.InsertBatteryRow mDB == null" );
        }
        else
        {
            // insert returns -1 on failure, such as a duplicate time. Otherwise rowId equals time,
            // because time is the row id: insertRow(1700, 80) logs time=1700.
            long rowId = database.insert( tableName, null, values );
            Log.d( "", "BatteryDB.InsertBatteryRow row inserted, time=" + rowId + ", value=" + value );
        }
    }

    public static BatteryRecord parseRow(Cursor cursor) {
        // The parse error flag is cleared first so that a failure left from an earlier row doesn't
        // reject this one; both reads then share the single check below.
        DatabaseHelper.clearParseError();
        int time = DatabaseHelper.readInt( cursor, "time" );
        int value = DatabaseHelper.readInt( cursor, "value" );

        if ( DatabaseHelper.hasParseError() )
        {
            AppUtils.logError( "BatteryDB.ParseRow error" );
            return null;
        }
        else
        {
            return new BatteryRecord( time, value );
        }
    }
}
