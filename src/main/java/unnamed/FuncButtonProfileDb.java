package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * class for interacting with the func button profile SQLite database.
 */
public class FuncButtonProfileDb
{
    public static SQLiteDatabase database;
    public static String TABLE_NAME = "func_button_profile";

    public static void createDefaultRow()
    {
        // insert a row built from the default settings
        Log.d("", "FuncButtonProfileDB.CreateDefaultRow insert default row");
        insertRow(new FuncButtonProfileInfo(-1, Settings.defaultProfileName, Settings.defaultPlayerPackage,
                Settings.defaultTimeInterval, Settings.defaultHeadsetConnect, Settings.defaultHeadsetDisconnect,
                Settings.defaultCallConnect, Settings.defaultLowLatencyAlways, Settings.defaultShowTrackName,
                Settings.defaultTrackNameTranslit, Settings.defaultLongTapEndCall));
    }

    /**
     * create the func button profile list table
     * @param database db object
     * @return true if the table did not exist before
     */
    public static boolean createTable(SQLiteDatabase database)
    {
        boolean tableCreated;
        FuncButtonProfileDb.database = database;
        try
        {
            Cursor c = database.query(TABLE_NAME, null,
                    null, null, null, null, null);
            c.close();

            // if no exception, then the table already exists
            tableCreated = false;
        }
        catch (Exception e)
        {
            tableCreated = true;
        }

        database.execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` ("
                + "`id` integer primary key autoincrement,"
                + "`name` text,"
                + "`player_package` text,"
                + "`time_interval` integer,"
                + "`headset_connect` integer,"
                + "`headset_disconnect` integer,"
                + "`call_connect` integer,"
                + "`low_latency_always` integer,"
                + "`show_track_name` integer,"
                + "`track_name_translit` integer,"
                + "`long_tap_end_call` integer"
                + ");");

        return tableCreated;
    }

    /**
     * remove table
     * @param db database to access
     */
    public static void dropTable(SQLiteDatabase db)
    {
        Log.d("", "FuncButtonProfileDB.DropTable");
        db.execSQL("DROP TABLE IF EXISTS `" + TABLE_NAME + "`");
    }

    /**
     * populate a ContentValues object with data from profileInfo.
     * make sure all fields are present in this function
     *
     * @param profileInfo the object containing the data to copy
     * @return the new ContentValues object
     */
    public static ContentValues toContentValues(FuncButtonProfileInfo profileInfo)
    {
        ContentValues profileValues = new ContentValues();
        profileValues.put("name", profileInfo.name);
        profileValues.put("player_package", profileInfo.playerPackage);
        profileValues.put("time_interval", profileInfo.timeInterval);
        profileValues.put("headset_connect", profileInfo.headsetConnect);
        profileValues.put("headset_disconnect", profileInfo.headsetDisconnect);
        profileValues.put("call_connect", profileInfo.callConnect);
        profileValues.put("low_latency_always", profileInfo.lowLatencyAlways);
        profileValues.put("show_track_name", profileInfo.showTrackName);
        profileValues.put("track_name_translit", profileInfo.trackNameTranslit);
        profileValues.put("long_tap_end_call", profileInfo.longTapEndCall);
        return profileValues;
    }

    /**
     * parse a row out of func_button_profile into an main model object func button profile.
     * the cursor specified must already be set to the row being parsed.
     * Make sure all fields returned here are present in toContentValues.
     *
     * @param cursor the cursor to read from
     * @return the new object, or null if error encountered
     */
    public static FuncButtonProfileInfo parseRow(Cursor cursor)
    {
        // read cursor column values
        DatabaseHelper.clearParseError();
        int id = DatabaseHelper.readInt(cursor, "id");
        String name = DatabaseHelper.readString(cursor, "name");
        String playerPackage = DatabaseHelper.readString(cursor, "player_package");
        int timeInterval = DatabaseHelper.readInt(cursor, "time_interval");
        int headsetConnect = DatabaseHelper.readInt(cursor, "headset_connect");
        int headsetDisconnect = DatabaseHelper.readInt(cursor, "headset_disconnect");
        int callConnect = DatabaseHelper.readInt(cursor, "call_connect");
        int lowLatency = DatabaseHelper.readInt(cursor, "low_latency_always");
        int showTrackName = DatabaseHelper.readInt(cursor, "show_track_name");
        int trackNameTranslit = DatabaseHelper.readInt(cursor, "track_name_translit");
        int longTapEndCall = DatabaseHelper.readInt(cursor, "long_tap_end_call");
        if (DatabaseHelper.hasParseError())
        {
            AppUtils.logError("FuncButtonProfileDB.ParseRow error");
            return null;
        }

        // init the item info
        return new FuncButtonProfileInfo(id, name, playerPackage, timeInterval,
                headsetConnect, headsetDisconnect, callConnect, lowLatency, showTrackName, trackNameTranslit, longTapEndCall);
    }

    /**
     * read from the database and fill in listProfileInfo
     * @return list of profile info objects, or null if there was error
     */
    public static ArrayList<FuncButtonProfileInfo> getList()
    {
        if (database == null)
        {
            AppUtils.logError("FuncButtonProfileDB.GetList mDB == null");
            return null;
        }
        Cursor cursor = database.query(TABLE_NAME, null,
                null, null, null, null, null);
        ArrayList<FuncButtonProfileInfo> listProfileInfo = new ArrayList<>();
        if (cursor.moveToFirst())
        {
            // add a profile info object for every row
            do
            {
                FuncButtonProfileInfo rowInfo = parseRow(cursor);
                if (rowInfo == null)
                {
                    AppUtils.logError("FuncButtonProfileDB.GetList rowInfo == null");
                    cursor.close();
                    return null;
                }
                listProfileInfo.add(rowInfo);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return listProfileInfo;
    }

    /**
     * get the profile info from the DB for the specified ID
     * @param profileID the DB row ID number, not the position in the list.
     * @return the profile info object read from the DB, or null if the ID could not be found
     */
    public static FuncButtonProfileInfo getRow(int profileID)
    {
        if (database == null)
        {
            AppUtils.logError("FuncButtonProfileDB.GetRow mDB == null");
            return null;
        }
        // query the row with the given ID
        Cursor cursor = database.query(TABLE_NAME, null, "id=" + profileID,
                null, null, null, null);
        FuncButtonProfileInfo profileInfo = null;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                profileInfo = parseRow(cursor);
            cursor.close();
        }

        if (profileInfo == null)
        {
            AppUtils.logError("FuncButtonProfileDB.GetRow notificationDBInfo == null");
            return null;
        }
        return profileInfo;
    }

    /**
     * create a new row in the database with the given values
     * @param profileInfo the values for the new profile
     * @return ID of row added to
     */
    public static int insertRow(FuncButtonProfileInfo profileInfo)
    {
        if (FuncButtonProfileDb.database == null)
        {
            AppUtils.logError("FuncButtonProfileDB.InsertRow mDB == null");
            return -1;
        }
        Log.d("", "FuncButtonProfileDB.InsertRow mDB.insert");
        ContentValues pairs = FuncButtonProfileDb.toContentValues(profileInfo);
        int rowID = (int) FuncButtonProfileDb.database.insert(TABLE_NAME, null, pairs);
        Log.d("", "FuncButtonProfileDB.InsertRow row inserted, ID = " + rowID);
        return rowID;
    }

    /**
     * search the profile database to check if there is already a profile with the given name
     * @param name the name to check against the database
     * @return true if exists
     */
    public static boolean isProfileNameExists(String name)
    {
        if (database == null)
        {
            AppUtils.logError("FuncButtonProfileDB.IsProfileNameExists mDB == null");
            return false;
        }
        Cursor cursor = database.query(TABLE_NAME, null,
                "name=?", new String[]{name}, null, null, null);
        if (cursor != null && cursor.moveToFirst())
        {
            // found row
            cursor.close();
            return true;
        }
        if (cursor != null)
            cursor.close();
        return false;
    }

    /**
     * remove a func button profile from the database.
     * @param rowID the database ID of the row to remove
     */
    public static void removeRow(int rowID)
    {
        if (database == null)
        {
            AppUtils.logError("FuncButtonProfileDB.RemoveRow mDB == null");
            return;
        }
        Log.d("", "FuncButtonProfileDB.RemoveRow mDB.delete");
        database.delete(TABLE_NAME, "id=" + rowID, null);
        Log.d("", "FuncButtonProfileDB.RemoveRow row deleted, ID = " + rowID);
    }

    /**
     * update the row in the database that has the same id as listItemInfo's id
     * @param listItemInfo the profile info to copy into the database
     */
    public static void updateRow(FuncButtonProfileInfo listItemInfo)
    {
        ContentValues pairs = toContentValues(listItemInfo);
        if (database == null)
        {
            AppUtils.logError("FuncButtonProfileDB.UpdateRow mDB == null");
            return;
        }
        Log.d("", "FuncButtonProfileDB.UpdateRow mDB.update");
        AppUtils.logValues(pairs, "FuncButtonProfileDB.UpdateRow");
        int rows = database.update(TABLE_NAME, pairs, "id=?",
                new String[]{String.valueOf(listItemInfo.id)});
        if (rows == 1)
            Log.d("", "FuncButtonProfileDB.UpdateRow updated");
        else
            AppUtils.logError("FuncButtonProfileDB.UpdateRow error rows=" + rows);
    }
}
