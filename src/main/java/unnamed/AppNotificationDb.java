/*
 * Stores per-app notification settings in one SQLite table and maps its rows to
 * AppNotificationConfig objects and back. createTableIfMissing has to run first because it saves
 * the database handle that every other static method reads; until then each of them logs an error
 * and returns null, -1 or nothing. insertRow, updateRow and removeRow set needsReload, while a
 * fully successful getAll refills cachedRows and clears it, so callers can tell when the cached
 * list is stale. toContentValues and ParseRow are the two directions of one column mapping and
 * have to stay in step with the CREATE TABLE column list.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class AppNotificationDb
{
	/**
	 * Read by every query here, so changing it points all methods at a different table.
	 */
	public static String tableName = "app_notification";    
    
    // list of cached data
    public static ArrayList<AppNotificationConfig> cachedRows;
    
    /**
     * Starts true so the first reader knows cachedRows has not been filled yet; each write sets it
     * again, and only getAll clears it.
     */
    public static boolean needsReload = true;
    
    /**
     * Shared handle, assigned only in createTableIfMissing; every other method except dropTable
     * checks it for null before touching the table.
     */
    public static SQLiteDatabase database;
    
    
    /**
     * Returns true only when the probe query threw before the CREATE ran; any exception counts,
     * not just a missing table, and the caller uses the result to tell a new table from an
     * existing one.
     */
    public static boolean createTableIfMissing(SQLiteDatabase db)
    {
    	// init database
    	database = db;
    	
    	// check if table exist
    	boolean justCreated = false;
        try
    	{
    		// The cursor is closed at once because only whether the query throws matters here.
    		db.query(tableName, null, null, null, null, null, null).close();
    	}
        catch (Exception ex)
        {
        	justCreated = true;
        }
    	
    	// create if not exist
        db.execSQL("CREATE TABLE IF NOT EXISTS `"+tableName+"` (" +
	    		"`id` integer primary key autoincrement," +
	    		"`package_name` text," +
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
	    		"`filter_header_include` text," +
	    		"`filter_content_include` text," +
	    		"`filter_header_exclude` text," +
	    		"`filter_content_exclude` text," +
	    		"`category` integer," +
	    		"`miband_version` integer," +
	    		"`notification_ignore_time` integer," +
				"`notification_screen_on` integer," +
				"`notification_silent_mode` integer," +
				"`notification_vibrate_mode` integer," +
				"`notification_normal_mode` integer," +
				"`text_translit` integer," +
				"`show_app_name` integer," +
				"`title_custom_type` integer," +
				"`content_custom_type` integer," +
				"`group_summary` integer," +
				"`only_alert_once` integer," +
				"`ignore_non_clearable` integer," +
				"`upper_case` integer," +
				"`enabled` integer" +
	    		");");

        // The table exists either way by now; since the CREATE uses IF NOT EXISTS, an existing
        // table keeps its own columns and none from this statement are added to it.
        return justCreated;
    }

    /**
     * Works on the passed handle and resets neither database, cachedRows nor needsReload, so the
     * cached list can still hold rows from the dropped table.
     */
    public static void dropTable(SQLiteDatabase db)
    {
    	Log.d("", "AppNotificationDB.DropTable");
    	db.execSQL("DROP TABLE IF EXISTS " + "`" + tableName + "`");
    }
    
    /**
     * Runs a full-table query, moves to the last row and closes the cursor; nothing is returned,
     * so the visible effects are the null-handle log and any exception the query raises.
     */
    public static void verifyTable()
    {
        if ( database == null )
		{
			AppUtils.logError("AppNotificationDB.FixList mDB == null");
			return;
		}
		
		Cursor c = database.query(
				tableName, 
				null,
				null,
				null,
				null,
				null,
				null);

		c.moveToLast();
		c.close();
    }    
    
    
    // convert row to ContentValues
    public static ContentValues toContentValues(AppNotificationConfig ci)
    {
        // id is not put, so insert lets SQLite assign it through autoincrement and update leaves
        // the row's id as it is; every other column of the table is filled.
        ContentValues cv = new ContentValues();
        
        cv.put("package_name", ci.packageName);
        cv.put("notification_use_custom_icon", ci.useCustomIcon);
        cv.put("notification_icon", ci.icon);
        cv.put("notification_icon2", ci.icon2);
        cv.put("notification_icon_swap_delay", ci.iconSwapDelay);
        cv.put("vibration_time", ci.vibrationTime);
        cv.put("vibration_delay", ci.vibrationDelay);
        cv.put("vibration_count", ci.vibrationCount);
        cv.put("user_text", ci.userText);
        cv.put("text_type", ci.textType);
        cv.put("notification_template", ci.template);
        cv.put("notification_type", ci.type);
        cv.put("notification_delay", ci.delay);
        cv.put("notification_repeat_count", ci.repeatCount);
        cv.put("notification_repeat_delay", ci.repeatDelay);
        cv.put("filter_header_include", ci.filterHeaderInclude);
        cv.put("filter_content_include", ci.filterContentInclude);
        cv.put("filter_header_exclude", ci.filterHeaderExclude);
        cv.put("filter_content_exclude", ci.filterContentExclude);
        cv.put("category", ci.category);
        cv.put("miband_version", ci.mibandVersion);
        // Column and field names differ here: notification_ignore_time holds repeatIgnoreSeconds.
        cv.put("notification_ignore_time", ci.repeatIgnoreSeconds);
		cv.put("notification_screen_on", ci.screenOn);
		cv.put("notification_silent_mode", ci.silentMode);
		cv.put("notification_vibrate_mode", ci.vibrateMode);
		cv.put("notification_normal_mode", ci.normalMode);
		cv.put("text_translit", ci.textTranslit);
		cv.put("show_app_name", ci.showAppName);
		// title_custom_type and content_custom_type hold titleSource and contentSource; ParseRow
		// hands them back by constructor position, not by name.
		cv.put("title_custom_type", ci.titleSource);
		cv.put("content_custom_type", ci.contentSource);
		cv.put("group_summary", ci.groupSummary);
		cv.put("only_alert_once", ci.onlyAlertOnce);
		cv.put("ignore_non_clearable", ci.ignoreNonClearable);
		cv.put("upper_case", ci.upperCase);
		cv.put("enabled", ci.enabled);
        
        return cv;
    }
    
    
    // get list of application rows
    public static ArrayList<AppNotificationConfig> getAll()
    {
        // Null means no handle or a row that failed to parse, and in both cases cachedRows and
        // needsReload are left untouched; an empty table gives an empty list and still clears
        // needsReload.
        if ( database == null )
		{
			AppUtils.logError("AppNotificationDB.GetList mDB == null");
			return null;
		}
        
        
        // No selection and no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor cursor = database.query(
        		tableName,
                null,
                null,
                null,
                null,
                null,
                null);

        ArrayList<AppNotificationConfig> items = new ArrayList<>();
		AppNotificationConfig rowInfo;
        
        if ( cursor.moveToFirst() )
        {
            do 
            { 
                rowInfo = ParseRow(cursor);
                // One unreadable row throws away the whole list; the cursor is closed before
                // returning so it is not leaked.
                if ( rowInfo == null )
        		{
        			AppUtils.logError("AppNotificationDB.GetList rowInfo == null");
        			cursor.close();
        			return null;
        		}
                
				items.add(rowInfo);
            } 
            while ( cursor.moveToNext() );
        }
        cursor.close();
        
        
        // The cache is replaced only after every row parsed, so callers never see a partly filled
        // list.
        cachedRows = items;
        needsReload = false;
        return items;
    }
    
    
    // get app info by row ID from DataBase
    public static AppNotificationConfig getRow(int rowId)
    {
        if ( database == null )
		{
			AppUtils.logError("AppNotificationDB.GetRow mDB == null");
			return null;
		}
        
        // The id goes in as a bound argument, so at most one row matches because id is the primary
        // key.
        Cursor cursor = database.query(
        		tableName,
                null,
                "id = ?",
                new String[] { String.valueOf(rowId) },
                null,
                null,
                null);

        
        AppNotificationConfig appNotificationDBInfo = null;
        
        if ( cursor != null)
        {
        	if( cursor.moveToFirst() ) {
                appNotificationDBInfo = ParseRow(cursor);
            }
            cursor.close();
        }
        
        // Null covers both an id with no row and a row that failed to parse; both are logged the
        // same way.
        if ( appNotificationDBInfo == null )
        {
        	AppUtils.logError("AppNotificationDB.GetRow appNotificationDBInfo == null");
        	return null;
        }
        
        
        return appNotificationDBInfo;
    }
    
    
    // insert row to DataBase
    public static int insertRow(AppNotificationConfig ci)
    {
    	// -1 is also what SQLiteDatabase.insert returns when the insert fails, so callers get -1
    	// for both cases.
    	if ( database == null )
    	{
    		AppUtils.logError("AppNotificationDB.InsertRow mDB == null");
    		return -1;
    	}
    	
    	Log.d("", "AppNotificationDB.InsertRow mDB.insert");
    	// insert returns a long row id, which is narrowed to the int ids used by getRow, removeRow
    	// and AppNotificationConfig.
    	int rowId = (int)database.insert(
    			tableName,
                null, 
    			toContentValues(ci) 
    			);
    	
        Log.d("", "AppNotificationDB.InsertRow row inserted, ID = " + rowId);
        
        // Set even when insert returned -1.
        needsReload = true;
        return rowId;
    }
    
    
    // remove row from DataBase
    public static void removeRow(int rowId)
    {
    	// check mDB handle
    	if ( database == null )
    	{
    		AppUtils.logError("AppNotificationDB.RemoveRow mDB == null");
    		return;
    	}
    	
    	Log.d("", "AppNotificationDB.RemoveRow mDB.delete");
    	// An id with no row deletes nothing, and no error is reported.
    	database.delete(
    			tableName,
    			"id = ?",
    			new String[] { String.valueOf(rowId) }
    			);

        Log.d("", "AppNotificationDB.RemoveRow row deleted, ID = " + rowId);
        
        needsReload = true;
    }
    
    
    // update row info
    public static void updateRow(AppNotificationConfig ci)
    {
    	ContentValues cv = toContentValues(ci);
    	
        if ( database == null )
		{
			AppUtils.logError("AppNotificationDB.UpdateRow mDB == null");
			return;
		}
		
		Log.d("", "AppNotificationDB.UpdateRow mDB.update");
        AppUtils.logContentValues(cv, "AppNotificationDB.UpdateRow");
		// The WHERE uses ci.id, so ci has to carry an id read by ParseRow or returned by
		// insertRow; an unknown id matches no row and gives result 0.
		int result =
		database.update(
				tableName, // имя таблицы
				cv, // объект ContentValues или список параметров для обновления/добавления
				"id = ?", // условие WHERE
				new String[] { String.valueOf(ci.id) });
         
		// Anything but 1 is logged as an error; since id is the primary key, 0 means no row had
		// that id.
		if ( result == 1 )
        {
            Log.d("", "AppNotificationDB.UpdateRow updated");
        }
		else
        {
        	AppUtils.logError("AppNotificationDB.UpdateRow error rows="+ result);
        }
		
        // Set whatever the update result was, so the next getAll rereads the table.
        needsReload = true;
    }
    
    
    // read a row
    public static AppNotificationConfig ParseRow(Cursor cursor)
    {
    	// Reset before the reads so that hasParseError below reflects only this row.
    	DatabaseHelper.clearParseError();
        
        // Common
        int ID = DatabaseHelper.readInt(cursor, "id");
        String Package_name = DatabaseHelper.readString(cursor, "package_name");
        
        // common alert params
        int Notification_use_custom_icon = DatabaseHelper.readInt(cursor, "notification_use_custom_icon");
        int Notification_icon = DatabaseHelper.readInt(cursor, "notification_icon");
        int Notification_icon2 = DatabaseHelper.readInt(cursor, "notification_icon2");
        int Notification_icon_swap_delay = DatabaseHelper.readInt(cursor, "notification_icon_swap_delay");
        int Vibration_time = DatabaseHelper.readInt(cursor, "vibration_time");
        int Vibration_delay = DatabaseHelper.readInt(cursor, "vibration_delay");
        int Vibration_count = DatabaseHelper.readInt(cursor, "vibration_count");
        String User_text = DatabaseHelper.readString(cursor, "user_text");
        int Text_type = DatabaseHelper.readInt(cursor, "text_type");
        String Notification_template = DatabaseHelper.readString(cursor, "notification_template");
        
        // internal params
        int Notification_type = DatabaseHelper.readInt(cursor, "notification_type");
        int Notification_delay = DatabaseHelper.readInt(cursor, "notification_delay");
        int Notification_repeat_count = DatabaseHelper.readInt(cursor, "notification_repeat_count");
        int Notification_repeat_delay = DatabaseHelper.readInt(cursor, "notification_repeat_delay");
        
        // filters
        String filter_header_include = DatabaseHelper.readString(cursor, "filter_header_include");
        String filter_content_include = DatabaseHelper.readString(cursor, "filter_content_include");
        String filter_header_exclude = DatabaseHelper.readString(cursor, "filter_header_exclude");
        String filter_content_exclude = DatabaseHelper.readString(cursor, "filter_content_exclude");
        
        // Post phases params
        int Category = DatabaseHelper.readInt(cursor, "category");
        int Miband_version = DatabaseHelper.readInt(cursor, "miband_version");
        int Notification_ignore_time = DatabaseHelper.readInt(cursor, "notification_ignore_time");
		int Notification_screen_on = DatabaseHelper.readInt(cursor, "notification_screen_on");
		int Notification_silent_mode = DatabaseHelper.readInt(cursor, "notification_silent_mode");
		int Notification_vibrate_mode = DatabaseHelper.readInt(cursor, "notification_vibrate_mode");
		int Notification_normal_mode = DatabaseHelper.readInt(cursor, "notification_normal_mode");
		int Text_translit = DatabaseHelper.readInt(cursor, "text_translit");
		int Show_app_name = DatabaseHelper.readInt(cursor, "show_app_name");
		int Title_custom_type = DatabaseHelper.readInt(cursor, "title_custom_type");
		int Content_custom_type = DatabaseHelper.readInt(cursor, "content_custom_type");
		int Group_summary = DatabaseHelper.readInt(cursor, "group_summary");
		int Only_alert_once = DatabaseHelper.readInt(cursor, "only_alert_once");
		int Ignore_non_clearable = DatabaseHelper.readInt(cursor, "ignore_non_clearable");
		int Upper_case = DatabaseHelper.readInt(cursor, "upper_case");
		int Enabled = DatabaseHelper.readInt(cursor, "enabled");
		
        // One bad column discards the whole row, and getAll then discards its whole list.
        if (DatabaseHelper.hasParseError())
        {
        	AppUtils.logError("AppNotificationDB.ParseRow error");
        	return null;
        }
        
        
        // create AppNotificationConfig object
        AppNotificationConfig ci = new AppNotificationConfig(
        		ID,
				Package_name,
				Notification_use_custom_icon,
				Notification_icon,
				Notification_icon2,
				Notification_icon_swap_delay,
				Vibration_time,
				Vibration_delay,
				Vibration_count,
				User_text,
				Text_type,
				Notification_template,
				Notification_type,
				Notification_delay,
				Notification_repeat_count,
				Notification_repeat_delay,
				filter_header_include,
				filter_content_include,
				filter_header_exclude,
				filter_content_exclude,
				Category,
				Miband_version,
				Notification_ignore_time,
				Notification_screen_on,
				Notification_silent_mode,
				Notification_vibrate_mode,
				Notification_normal_mode,
				Text_translit,
				Show_app_name,
				Title_custom_type,
				Content_custom_type,
				Group_summary,
				Only_alert_once,
				Ignore_non_clearable,
				Upper_case,
				Enabled
        		);

        // The config is built by argument position, so adding a column means adding it to the
        // CREATE TABLE text, toContentValues, the reads above and this argument list at the
        // matching position.
        return ci;
    }
}
