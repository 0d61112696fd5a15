/*
 * Stores per-minute activity samples in a SQLite table keyed by time in seconds, using static
 * methods that share one database handle. createTable must run first, because it saves the handle
 * that the read methods check; without it they return null or -1. insertData gives each incoming
 * sample a time one minute after the previous one and writes those later than the last sync in one
 * transaction. It then passes the written records to GoogleFitSync when that setting is 1, and the
 * accepted heart-rate readings to HeartrateDb. parseRow converts a cursor row back into an
 * ActivityRecord.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;

public class StepsDB
{
	static public String tableName = "steps";
	/**
	 * The handle stays null until createTable runs, and every method uses it.
	 */
	static public SQLiteDatabase mDB = null;

	static public void createTable(SQLiteDatabase db)
	{
		mDB = db;		

		// Because time is the primary key, a second row with the same time fails with a constraint
		// error.
		String sql = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (`time` integer primary key,`intensity` integer,`steps` integer,`category` integer);";
		
		db.execSQL(sql);
	}	
	
	static public ArrayList<ActivityRecord> getDataInTimeRange(int sinceTime, int untilTime)
	{
		// Without a database this returns null, not an empty list, so callers must tell the two
		// cases apart.
		if(mDB == null)
		{
			AppUtils.logError("StepsDB.GetData mDB == null");
			return null;
		}

		// The range is half-open. For example, since 0 and until 120 matches times 0 and 60, but
		// not 120.
		String selection = "time >= ? AND time < ?";
		String[] selectionArgs = new String[]{String.valueOf(sinceTime), String.valueOf(untilTime)};

		Cursor c = mDB.query(tableName, null, selection, selectionArgs, null, null, null);

		ArrayList<ActivityRecord> rows = new ArrayList<>();

		// An empty result gives an empty list.
		if(c.moveToFirst())
		do
		{
			ActivityRecord rowInfo = parseRow(c);
			// One unreadable row discards the whole result as null.
			if(rowInfo == null)
			{
				AppUtils.logError("StepsDB.GetData rowInfo == null");
				c.close();
				return null;
			}
			rows.add(rowInfo);

		}
		while(c.moveToNext());

		c.close();

		return rows;		
	}
	
	static public ActivityRecord getLastRecord()
	{
		if(mDB == null)
		{
			AppUtils.logError("StepsDB.GetLastValue mDB == null");
			return null;
		}

		// No ORDER BY is given, so the row taken is whichever the query returns last.
		Cursor c = mDB.query(tableName, null, null, null, null, null, null);

		ActivityRecord rowInfo = null;
		// An empty table leaves rowInfo null, so null is returned.
		if(c.moveToLast())
		{
			rowInfo = parseRow(c);
			
			if(rowInfo == null)
			{
				AppUtils.logError("StepsDB.GetLastValue rowInfo == null");
				c.close();
				return null;
			}
		}

		c.close();

		if(rowInfo == null)
			return null;
		else
			return rowInfo;		
	}	
	
	static public int getStepsInTimeRange(int sinceTime, int untilTime)
	{
		if(mDB == null)
		{
			AppUtils.logError("StepsDB.GetStepsInTimeRange mDB == null");
			return -1;
		}

		// The bounds are ints concatenated into the SQL and use the same half-open range as
		// getDataInTimeRange.
		String sqlQuery = "SELECT SUM(steps) FROM " + tableName + " WHERE time >=" + sinceTime + " AND time <" + untilTime;
				
		Cursor c = mDB.rawQuery(sqlQuery, null);

		// The total stays -1 only when the database is missing or the query returns no row.
		int total = -1;
		
		if(c.moveToFirst())
		{
			total = c.getInt(0);
		}

		c.close();

		return total;			
	}
	
	static public int insertData(ArrayList<ActivityData> data, int lastTime)
	{
		Log.d("MBM", "StepsDB.InsertData " + data.size());
		ArrayList<IntPair> heartRateValues = new ArrayList<>();
		ArrayList<ActivityRecord> activity = new ArrayList<>();		
		
		mDB.beginTransaction();
		String sql = "INSERT INTO " + tableName + " (time, intensity, steps, category) values (?, ?, ?, ?);";
		SQLiteStatement stmt = mDB.compileStatement(sql);
		try
		{
		
		for(int i = 0; i < data.size(); i++)
		{
			// Time advances before the checks, even for skipped samples, so sample i gets the
			// input time plus 60*(i+1). For example, an input of 1000 with three samples gives
			// 1060, 1120 and 1180, and 1180 is returned.
			lastTime += 60; //increase time by 1 min
 
			// Samples at or before the last sync time are not written, but they still advance the
			// time.
			if(lastTime > MainService.settings.lastSyncTime)
			{
				ActivityData d = data.get(i);			
				
				//skip invalid data
				if(d.steps < 0 || d.intensity < 0 || d.category < 0)
					continue;

				stmt.bindLong(1, lastTime);
				stmt.bindLong(2, d.intensity);
				stmt.bindLong(3, d.steps);
				stmt.bindLong(4, d.category);
				activity.add(new ActivityRecord(lastTime, d.intensity, d.steps, d.category));
				// Heart rates below 20 and the values 254 and 255 are left out of the heart-rate
				// list.
				if(d.heartRate >= 20 && d.heartRate != 254 && d.heartRate != 255)
					heartRateValues.add(new IntPair(lastTime, d.heartRate));
				Log.d("MBM", "StepsDB.InsertData time=" + AppUtils.timeToString(lastTime) +
						",category=" + d.category +
						",intensity=" + d.intensity +
						",steps=" + d.steps +
						",hr=" + d.heartRate);

				// A constraint failure, such as a duplicate time, is logged and the loop goes on.
				// The record was already added to the lists, so it still reaches Google Fit and
				// heart-rate storage.
				try
				{
					stmt.executeInsert();
				}
				catch (android.database.sqlite.SQLiteConstraintException e)
				{
					AppUtils.logError("StepsDB.InsertData exception=" + e.toString());
				}
				
				// Bindings are cleared so that each row starts from an empty statement.
				stmt.clearBindings();
			}
		}		
		
		// This is reached only if the loop does not throw. Otherwise endTransaction rolls back
		// every row of this call.
		mDB.setTransactionSuccessful();
		}
		finally
		{
			// The statement is closed and the transaction ended even when an exception escapes the
			// loop.
			stmt.close();
			mDB.endTransaction();
		}

		// Syncing happens after the transaction ends, so a slow sync does not hold it open.
		if(MainService.settings.gfSync == 1)
			GoogleFitSync.addActivityData(MainService.context, activity, false);
		Log.d("MBM", "StepsDB.InsertData sleep assist heartrate data insert...");
		// The heart-rate list is passed along even when it is empty.
		HeartrateDb.insertData(heartRateValues);

		return lastTime;
	}

	static public ActivityRecord parseRow(Cursor c)
	{
		// column reads set a shared error flag that is checked afterwards
		DatabaseHelper.clearParseError();
		int time = DatabaseHelper.readInt(c, "time");
		int intensity = DatabaseHelper.readInt(c, "intensity");
		int steps = DatabaseHelper.readInt(c, "steps");
		int category = DatabaseHelper.readInt(c, "category");
		
		// If any column read failed, the row yields null, not partial values.
		if(DatabaseHelper.hasParseError())
		{
			AppUtils.logError("StepsDB.ParseRow error");
			return null;
		}

		return new ActivityRecord(time, intensity, steps, category);
	}
}
