/*
 * A static data-access layer for the func_button_action SQLite table, which holds per-profile
 * button actions: tap count, action, timer and vibration settings. createTable must run first,
 * because it stores the database in the shared mDB that the query and write methods read. Each of
 * those methods logs an error and returns null, -1, false or nothing when mDB is null. getList
 * caches its result in rows and clears dirty, and insert, update and remove set dirty again.
 * ParseRow turns a cursor row into an info object through DatabaseHelper, and toContentValues maps
 * the other way for writes.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class FuncButtonActionDB {
	/**
	 * Starts true, so nothing counts as cached until getList succeeds. Every insert, update or
	 * remove sets it back to true.
	 */
	public static boolean dirty = true;
	public static String table_name = "func_button_action";
	public static SQLiteDatabase mDB;
	
	/**
	 * Holds only the rows of the profile passed to the last successful getList.
	 */
	public static ArrayList<FuncButtonActionInfo> rows;

	public FuncButtonActionDB (){ }
	
	// Returns true when the table could not be queried before it was created.
	public static boolean createTable(SQLiteDatabase db) {
		mDB = db;
		boolean is_exists = true;
		try {
			Cursor cursor = mDB.query(table_name, null, null, null, null, null, null);
			cursor.close();
			is_exists = false;
		} catch(Exception e1) {
			is_exists = true;
		}
		
		// IF NOT EXISTS makes this a no-op for an existing table, so rows survive repeated calls.
		// id is assigned by autoincrement.
		mDB.execSQL("CREATE TABLE IF NOT EXISTS `"+table_name+"`" +
				 " (`id` integer primary key autoincrement," +
				   "`profile_id` integer," +
				   "`tap_count` integer," +
				   "`action` integer," +
				   "`action_on_call` integer," +
				   "`timer_id` integer," +
				   "`timer_state_on_screen` integer," +
				   "`vibration_time` integer," +
				   "`vibration_delay` integer," +
				   "`vibration_count` integer" +
				 ");");

		return is_exists;
	}
	
	
	public static void dropTable(SQLiteDatabase db) {
		Log.d("MBM", "FuncButtonActionDB.DropTable");
		db.execSQL("DROP TABLE IF EXISTS `"+table_name+"`");
	}
	
	public static void FixList() {
		if (mDB == null) {
			AppUtils.logError("FuncButtonActionDB.FixList mDB == null");
			return;
		}
		
		Cursor cursor = mDB.query(table_name, null, null, null, null, null, null);
		cursor.moveToLast();
		
		cursor.close();
	}

	/**
	 * id is left out, so insert lets SQLite assign it, and update matches rowInfo.id in its where
	 * clause instead.
	 */
	public static ContentValues toContentValues(FuncButtonActionInfo filterInfo) {
		ContentValues values = new ContentValues();
		values.put("profile_id", filterInfo.profileId);
		values.put("tap_count", filterInfo.tapCount);
		values.put("action", filterInfo.action);
		values.put("action_on_call", filterInfo.actionOnCall);
		values.put("timer_id", filterInfo.timerId);
		values.put("timer_state_on_screen", filterInfo.timerStateOnScreen);
		values.put("vibration_time", filterInfo.vibrationTime);
		values.put("vibration_delay", filterInfo.vibrationDelay);
		values.put("vibration_count", filterInfo.vibrationCount);
		return values;
	}
	
	//**************************************************
	//				FuncButtonActionInfo
	//**************************************************
	public static ArrayList<FuncButtonActionInfo> getList(int profileID) {
		if (mDB != null) {
			// Filters by profile. A profile with no rows gives an empty list that is still cached,
			// not null.
			Cursor cursor = mDB.query(table_name, null, "profile_id="+profileID, null, null, null, null);
			ArrayList<FuncButtonActionInfo> list = new ArrayList<FuncButtonActionInfo>();
			if (cursor.moveToFirst())
				do {
					FuncButtonActionInfo rowInfo = ParseRow(cursor);
					if (rowInfo != null) list.add(rowInfo);
					else {
						AppUtils.logError("FuncButtonActionDB.GetList rowInfo == null");
						cursor.close();
						return null;
					}
				} while (cursor.moveToNext());
			
			cursor.close();
			// The cache is refreshed only after every row parsed.
			rows = list;
			dirty = false;
			return list;
		} else {
			AppUtils.logError("FuncButtonActionDB.GetList mDB == null");
			return null;
		}
	}
	
	public static FuncButtonActionInfo getRow(int id) {
		if (mDB == null) {
			AppUtils.logError("FuncButtonActionDB.GetRow mDB == null");
			return null;
		}
		
		FuncButtonActionInfo rowInfo = null;
		
		// id is the primary key, so at most one row matches and only the first is read.
		Cursor cursor = mDB.query(table_name, null, "id="+id, null, null, null, null);
		if (cursor!=null)
		{
			if (cursor.moveToFirst())
				rowInfo = ParseRow(cursor);
		   
			cursor.close();
		}
		
		// A missing id and a parse error both end here as null with the same log message.
		if (rowInfo != null) return rowInfo;
		else {
			AppUtils.logError("FuncButtonActionDB.GetRow notificationDBInfo == null");
			return null;
		}
	}
	
	public static FuncButtonActionInfo ParseRow(Cursor cursor) {
		// Resets DatabaseHelper's shared error flag so an earlier failure can't reject this row.
		// The flag is checked only after all ten columns are read, so any one bad column returns
		// null for the whole row.
		DatabaseHelper.clearParseError();
		
		int id = DatabaseHelper.readInt(cursor, "id");
		int id_profile = DatabaseHelper.readInt(cursor, "profile_id");
		int tap_count = DatabaseHelper.readInt(cursor, "tap_count");
		int action = DatabaseHelper.readInt(cursor, "action");
		int action_on_call = DatabaseHelper.readInt(cursor, "action_on_call");
		int timer_id = DatabaseHelper.readInt(cursor, "timer_id");
		int timer_state_on_screen = DatabaseHelper.readInt(cursor, "timer_state_on_screen");
		int vibration_time = DatabaseHelper.readInt(cursor, "vibration_time");
		int vibration_delay = DatabaseHelper.readInt(cursor, "vibration_delay");
		int vibration_count = DatabaseHelper.readInt(cursor, "vibration_count");
		
		if (DatabaseHelper.hasParseError())
		{
			AppUtils.logError("FuncButtonActionDB.ParseRow error");
			return null;
		}
		
		return new FuncButtonActionInfo(id, id_profile, tap_count, action, action_on_call, timer_id, timer_state_on_screen, vibration_time, vibration_delay, vibration_count);
	}
	
	public static int InsertRow(FuncButtonActionInfo rowInfo) {
		if (mDB == null) {
			AppUtils.logError("FuncButtonActionDB.InsertRow mDB == null");
			return -1;
		}
		
		int id = -1;
		
		Log.d("MBM", "FuncButtonActionDB.InsertRow mDB.insert");
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and the long is narrowed
		// to int here.
		id = (int)mDB.insert(table_name, null, toContentValues(rowInfo));
		
		Log.d("MBM", "FuncButtonActionDB.InsertRow row inserted, ID = " + id);
		// dirty is set even when the insert returned -1.
		dirty = true;
		
		return id;
	}
	
	public static void updateRow(FuncButtonActionInfo rowInfo) {
		ContentValues cv = toContentValues(rowInfo);
		
		if (mDB == null) {
			AppUtils.logError("FuncButtonActionDB.UpdateRow mDB == null");
			return;
		}
		
		Log.d("MBM", "FuncButtonActionDB.UpdateRow mDB.update");
		AppUtils.logContentValues(cv, "FuncButtonActionDB.UpdateRow");
		// Matching on the primary key gives 1 for a hit and 0 for an unknown id. A 0 is only
		// logged, and dirty is still set.
		int updCount = mDB.update(table_name, cv, "id = ?", new String[] {String.valueOf(rowInfo.id)});
		if (updCount == 1)
			Log.d("MBM", "FuncButtonActionDB.UpdateRow updated");
		else AppUtils.logError("FuncButtonActionDB.UpdateRow error rows=" + updCount);
		dirty = true;
	}
	
	public static void removeRow(int id) {
		if (mDB == null) {
			AppUtils.logError("FuncButtonActionDB.RemoveRow mDB == null");
			return;
		}
		
		Log.d("MBM", "FuncButtonActionDB.RemoveRow mDB.delete");
		// Deleting an id that doesn't exist affects no rows and is not reported.
		mDB.delete(table_name, "id = " + id, null);
		Log.d("MBM", "FuncButtonActionDB.RemoveRow row deleted, ID = " + id);
		dirty = true;
	}
	
	public static boolean IsTapCountExists(int tap_count, int profile_id) {
		if (mDB == null) {
			AppUtils.logError("FuncButtonActionDB.IsTapCountExists mDB == null");
			return false;
		}
		
		Cursor cursor = mDB.query(table_name,
				null,
				"tap_count="+tap_count + " AND profile_id="+profile_id, null, null, null, null);
		if (cursor!=null)
		{
			// Any row with this tap count in this profile makes the answer true.
			if (cursor.moveToFirst())
			{
				cursor.close();
			    return true;
			}
			cursor.close();
		}
		
		return false;
	}
}
