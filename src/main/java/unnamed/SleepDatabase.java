/*
 * Keeps sleep periods in a SQLite table named "sleep", reached through one static database handle.
 * setDatabase must run first; until then every method logs an error and returns null or nothing.
 * updateSleepData reads step records from StepsDB and runs SleepAnalysis on them. It then clears
 * stale automatic rows and inserts each detected period that does not overlap a stored one.
 * addSleep, updateRow and updateSleepData pass the affected periods to GoogleFitSync when
 * settings.gfSync is 1, but removals are not synced. Every query turns cursor rows into objects
 * through parseRow.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;

public class SleepDatabase
{
	public static String tableName = "sleep";
	/**
	 * Shared by every method and set only by setDatabase; while it is null, each method stops
	 * early.
	 */
	public static SQLiteDatabase mDB;

	/**
	 * Creates the table only if it is missing, so calling this again keeps existing rows. Inserts
	 * never set id, so SQLite assigns it as the integer primary key.
	 */
	public static void setDatabase(SQLiteDatabase sqLiteDatabase)
	{
		mDB = sqLiteDatabase;
		mDB.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` integer primary key,"
				+ "`start_time` integer,"
				+ "`end_time` integer,"
				+ "`awake` integer,"
				+ "`deep` integer,"
				+ "`light` integer,"
				+ "`stages` text,"
				+ "`deleted` integer,"
				+ "`manually` integer"
				+ ");");
	}

	/**
	 * Inserts one period with an id chosen by SQLite. When sync is enabled, that single period is
	 * then sent to GoogleFitSync.
	 */
	public static void addSleep(SleepPeriod sleepPeriod)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("start_time", sleepPeriod.startTime);
		contentValues.put("end_time", sleepPeriod.endTime);
		contentValues.put("awake", sleepPeriod.awakeMinutes);
		contentValues.put("deep", sleepPeriod.deepMinutes);
		contentValues.put("light", sleepPeriod.lightMinutes);
		contentValues.put("stages", sleepPeriod.stages);
		contentValues.put("deleted", sleepPeriod.deleted);
		contentValues.put("manually", sleepPeriod.manually);

		if(mDB == null)
		{
			AppUtils.logError("SleepDB.AddSleep mDB == null");
			return;
		}
		mDB.insert(tableName, null, contentValues);
		Log.d("MBM", "SleepDB.AddSleep row inserted, start_time=" + sleepPeriod.startTime + ", end_time=" + sleepPeriod.endTime + ", stages=" + sleepPeriod.stages);

		// sleep assist sync
		if(MainService.settings.gfSync == 1)
		{
			ArrayList<SleepPeriod> periods = new ArrayList<SleepPeriod>();
			periods.add(sleepPeriod);	// new sleep
			GoogleFitSync.syncSleeps(MainService.context, periods, false);
		}
	}

	/**
	 * Returns rows that lie fully inside the half-open range: start_time >= startTime and end_time
	 * < endTime. Deleted rows are included. If no row matches, the result is an empty list. If any
	 * row fails to parse, the result is null and rows already read are dropped.
	 */
	public static ArrayList<SleepPeriod> getData(int startTime, int endTime)
	{
		if(mDB == null)
		{
			AppUtils.logError("SleepDB.GetData mDB == null");
			return null;
		}
		Cursor c = mDB.query(tableName, null, "start_time >= ? AND end_time < ?", new String[] {String.valueOf(startTime), String.valueOf(endTime)}, null, null, null);
		ArrayList<SleepPeriod> output = new ArrayList<SleepPeriod>();
		if(c.moveToFirst())
			do
			{
				SleepDbInfo rowInfo = parseRow(c);
				if(rowInfo == null)
				{
					AppUtils.logError("SleepDB.GetData rowInfo == null");
					c.close();
					return null;
				}
				SleepPeriod sleepPeriod = new SleepPeriod(rowInfo.id, rowInfo.startTime, rowInfo.endTime, rowInfo.awake, rowInfo.deep, rowInfo.light, rowInfo.stages, rowInfo.deleted, rowInfo.manually);
				output.add(sleepPeriod);
			} while (c.moveToNext());
		c.close();
		return output;
	}

	/**
	 * The parse-error flag in DatabaseHelper is shared, so it is cleared first; otherwise an error
	 * from an earlier row would reject this one. A failed read on any single column makes the
	 * whole row null.
	 */
	public static SleepDbInfo parseRow(Cursor c)
	{
		DatabaseHelper.clearParseError();
		int id = DatabaseHelper.readInt(c, "id");
		int startTime = DatabaseHelper.readInt(c, "start_time");
		int endTime = DatabaseHelper.readInt(c, "end_time");
		int awake = DatabaseHelper.readInt(c, "awake");
		int deep = DatabaseHelper.readInt(c, "deep");
		int light = DatabaseHelper.readInt(c, "light");
		String stages = DatabaseHelper.readString(c, "stages");
		int deleted = DatabaseHelper.readInt(c, "deleted");
		int manually = DatabaseHelper.readInt(c, "manually");
		if(DatabaseHelper.hasParseError())
		{
			AppUtils.logError("SleepDB.ParseRow error");
			return null;
		}
		return new SleepDbInfo(id, startTime, endTime, awake, deep, light, stages, deleted, manually);
	}

	/**
	 * Returns null, with a logged error, both when no row has this id and when the row fails to
	 * parse.
	 */
	public static SleepDbInfo getRow(int sleepDataId)
	{
		if(mDB == null)
		{
			AppUtils.logError("SleepDB.GetRow mDB == null");
			return null;
		}
		SleepDbInfo sleepDBInfo = null;
		Cursor c = mDB.query(tableName, null, "id=" + sleepDataId, null, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst())
				sleepDBInfo = parseRow(c);
			c.close();
		}
		if(sleepDBInfo == null)
		{
			AppUtils.logError("SleepDB.GetRow sleepDBInfo == null");
			return null;
		}
		return sleepDBInfo;
	}

	/**
	 * Matches the row by id and overwrites every other column. Anything other than exactly one
	 * changed row is logged as an error, but the period is still synced when sync is on.
	 */
	public static void updateRow(SleepDbInfo sleepDBInfo)
	{
		ContentValues contentValues = toContentValues(sleepDBInfo);
		if(mDB == null)
		{
			AppUtils.logError("SleepDB.UpdateRow mDB == null");
			return;
		}
		Log.d("MBM", "SleepDB.UpdateRow mDB.update");
		AppUtils.logContentValues(contentValues, "SleepDB.UpdateRow");
		int rows = mDB.update(tableName, contentValues, "id = ?", new String[] {String.valueOf(sleepDBInfo.id)});
		if(rows == 1)
			Log.d("MBM", "SleepDB.UpdateRow updated");
		else
			AppUtils.logError("SleepDB.UpdateRow error rows=" + rows);

		// sleep assist sync
		if(MainService.settings.gfSync == 1)
		{
			ArrayList<SleepPeriod> periods = new ArrayList<SleepPeriod>();
			periods.add(new SleepPeriod(sleepDBInfo.id, sleepDBInfo.startTime, sleepDBInfo.endTime, sleepDBInfo.awake, sleepDBInfo.deep, sleepDBInfo.light, sleepDBInfo.stages, sleepDBInfo.deleted, sleepDBInfo.manually));	// updated sleep
			GoogleFitSync.syncSleeps(MainService.context, periods, false);
		}
	}

	/**
	 * Deletes the row outright, whatever its deleted flag says, and nothing is synced.
	 */
	public static void removeSleep(int id)
	{
		if(mDB == null)
		{
			AppUtils.logError("SleepDB.RemoveSleep mDB == null");
			return;
		}
		Log.d("MBM", "SleepDB.RemoveSleep mDB.delete");
		int rowsDeleted = mDB.delete(tableName, "id = " + id, null);
		Log.d("MBM", "SleepDB.RemoveSleep " + rowsDeleted + " rows deleted, id = " + id);
	}

	/**
	 * id is left out, so an update built from these values can never change a row's key.
	 */
	public static ContentValues toContentValues(SleepDbInfo sleepDBInfo)
	{
		ContentValues cv = new ContentValues();
		cv.put("start_time", sleepDBInfo.startTime);
		cv.put("end_time", sleepDBInfo.endTime);
		cv.put("awake", sleepDBInfo.awake);
		cv.put("deep", sleepDBInfo.deep);
		cv.put("light", sleepDBInfo.light);
		cv.put("stages", sleepDBInfo.stages);
		cv.put("deleted", sleepDBInfo.deleted);
		cv.put("manually", sleepDBInfo.manually);
		return cv;
	}

	/**
	 * Finds stored periods that overlap [start_time, end_time], skipping the row with excludeId;
	 * updateSleepData passes -1. Deleted rows are skipped unless includeDeleted is true. The
	 * result is null if the database is missing or a row fails to parse.
	 */
	public static ArrayList<SleepPeriod> findSleep(int start_time, int end_time, int excludeId, boolean includeDeleted)
	{
		if(mDB == null)
		{
			AppUtils.logError("SleepDB.FindSleep mDB == null");
			return null;
		}
		StringBuilder selection = new StringBuilder();
		selection.append("(id != ?) AND ");
		if(!includeDeleted)
			selection.append("(deleted = 0) AND ");
		// The four branches cover a stored period that lies inside the new one, covers it, starts
		// inside it, or ends inside it. All bounds are inclusive, so periods that only touch also
		// collide. For example, new 100-200 and stored 200-300 match the third branch: 200>=100,
		// 300>=200 and 200<=200.
		selection.append("((start_time >= ? AND end_time <= ?) OR (start_time <= ? AND end_time >= ?) OR (start_time >= ? AND end_time >= ? AND start_time <= ?) OR (start_time <= ? AND end_time <= ? AND end_time >= ?))");
		String selectionStr = selection.toString();
		// The eleven arguments must follow placeholder order: excludeId, then (s,e), (s,e),
		// (s,e,e) and (s,e,s) for the four branches.
		Cursor c = mDB.query(tableName, null, selectionStr, new String[] {String.valueOf(excludeId), String.valueOf(start_time), String.valueOf(end_time),
				String.valueOf(start_time), String.valueOf(end_time), String.valueOf(start_time), String.valueOf(end_time), String.valueOf(end_time),
				String.valueOf(start_time), String.valueOf(end_time), String.valueOf(start_time)}, null, null, null);
		ArrayList<SleepPeriod> output = new ArrayList<SleepPeriod>();
		if(c.moveToFirst())
			do
			{
				SleepDbInfo rowInfo = parseRow(c);
				if(rowInfo == null)
				{
					AppUtils.logError("SleepDB.FindSleep rowInfo == null");
					c.close();
					return null;
				}
				SleepPeriod sleepPeriod = new SleepPeriod(rowInfo.id, rowInfo.startTime, rowInfo.endTime, rowInfo.awake, rowInfo.deep, rowInfo.light, rowInfo.stages, rowInfo.deleted, rowInfo.manually);
				output.add(sleepPeriod);
			} while(c.moveToNext());
		c.close();
		return output;
	}

	/**
	 * Unlike the other queries, this returns raw SleepDbInfo rows, only those with deleted = 1.
	 */
	public static ArrayList<SleepDbInfo> getDeleted()
	{
		if(mDB == null)
		{
			AppUtils.logError("SleepDB.GetDeleted mDB == null");
			return null;
		}
		Cursor c = mDB.query(tableName, null, "(deleted = 1)", null, null, null, null);
		ArrayList<SleepDbInfo> output = new ArrayList<SleepDbInfo>();
		if(c.moveToFirst())
			do
			{
				SleepDbInfo rowInfo = parseRow(c);
				if(rowInfo == null)
				{
					AppUtils.logError("SleepDB.GetDeleted rowInfo == null");
					c.close();
					return null;
				}
				output.add(rowInfo);
			} while (c.moveToNext());
		c.close();
		return output;
	}

	/**
	 * With fullResync, activity is read from time 0 and every stored row is replaced. Otherwise
	 * reading starts 1800 seconds before the start of the last stored sleep, deleted rows
	 * included, and is clamped at 0. For example, a last start of 10000 gives 8200. If there is no
	 * activity, or no period is detected, nothing is removed.
	 */
	public static void updateSleepData(boolean fullResync)
	{
		// read activity data from 30 min before the last sleep start up to settings.activityEndTime
		SleepPeriod lastSleep = fullResync == false ? getLastSleep(false) : null;
		int startTime = 0;
		if (lastSleep != null)
			startTime = Math.max(lastSleep.startTime - 30 * 60, 0);

		ArrayList<ActivityRecord> activityData = StepsDB.getDataInTimeRange(startTime, MainService.settings.lastSyncTime);
		if(activityData == null || activityData.size() == 0)
		{
			AppUtils.logError("SleepDB.UpdateSleepData activityData == null || activityData.size() == 0");
			return;
		}

		// detect sleep periods from the activity data
		SleepAnalysis analysis = new SleepAnalysis(activityData, false);
		analysis.tokenize();
		analysis.detectSleepPeriods();
		analysis.detectSleepStages();
		analysis.mergeSleepPeriods();
		ArrayList<SleepPeriod> sleepPeriods = analysis.getSleepPeriods();
		if(sleepPeriods.size() == 0)
			return;

		// remove old sleep data from sleepDB
		if (fullResync)
			removeSleepDataFrom(0);
		else
			removeSleepDataFrom(sleepPeriods.get(0).startTime);

		// add sleep to sleepDB
		ArrayList<SleepPeriod> periods = new ArrayList<SleepPeriod>();
		for(int i = 0 ; i < sleepPeriods.size() ; i++)
		{
			SleepPeriod sleepPeriod = sleepPeriods.get(i);

			// skip sleeps that collide with stored ones
			ArrayList<SleepPeriod> sleeps = findSleep(sleepPeriod.startTime, sleepPeriod.endTime, -1, true);
			if(sleeps != null && sleeps.size() != 0)
			{
				AppUtils.logWarning("SleepDB.UpdateSleepData found collision for " + sleepPeriod.startTime + " " + sleepPeriod.endTime + " " + AppUtils.formatTime(sleepPeriod.startTime) + "->" + AppUtils.formatTime(sleepPeriod.endTime));
				continue;
			}

			// add new sleep
			ContentValues contentValues = new ContentValues();
			contentValues.put("start_time", sleepPeriod.startTime);
			contentValues.put("end_time", sleepPeriod.endTime);
			contentValues.put("awake", sleepPeriod.awakeMinutes);
			contentValues.put("deep", sleepPeriod.deepMinutes);
			contentValues.put("light", sleepPeriod.lightMinutes);
			contentValues.put("stages", sleepPeriod.stages);
			contentValues.put("deleted", sleepPeriod.deleted);
			contentValues.put("manually", sleepPeriod.manually);
			if(mDB == null)
			{
				AppUtils.logError("SleepDB.UpdateSleepData mDB == null");
				return;
			}
			periods.add(sleepPeriod);
			mDB.insert(tableName, null, contentValues);
			Log.d("MBM", "SleepDB.UpdateSleepData row inserted, start_time=" + sleepPeriod.startTime + ", end_time=" + sleepPeriod.endTime + " " + AppUtils.formatTime(sleepPeriod.startTime) + "->" + AppUtils.formatTime(sleepPeriod.endTime) + ", stages=" + sleepPeriod.stages);
		}

		// sleep assist sync
		if(MainService.settings.gfSync == 1)
			GoogleFitSync.syncSleeps(MainService.context, periods, false);
	}

	/**
	 * Rows are sorted by end_time ascending and the last one is taken. The result is the sleep
	 * that ends latest, which need not be the one that starts latest. An empty selection string
	 * applies no filter, so all rows are searched.
	 */
	public static SleepPeriod getLastSleep(boolean onlyNotDeleted)
	{
		if(mDB == null)
		{
			AppUtils.logError("SleepDB.GetLastSleep mDB == null");
			return null;
		}

		String selection = onlyNotDeleted ? "deleted = 0" : "";
		Cursor c = mDB.query(tableName, null, selection, null, null, null, "end_time ASC");
		if(!c.moveToLast())	// get last sleep
		{
			c.close();
			return null;
		}
		SleepDbInfo rowInfo = parseRow(c);
		if(rowInfo == null)
		{
			AppUtils.logError("SleepDB.GetLastSleep rowInfo == null");
			c.close();
			return null;
		}
		SleepPeriod sleepPeriod = new SleepPeriod(rowInfo.id, rowInfo.startTime, rowInfo.endTime, rowInfo.awake, rowInfo.deep, rowInfo.light, rowInfo.stages, rowInfo.deleted, rowInfo.manually);
		c.close();
		return sleepPeriod;
	}

	/**
	 * With a non-zero bound, rows starting before it survive, and so do manual or deleted rows
	 * starting at or after it.
	 */
	public static void removeSleepDataFrom(int min_start_time)
	{
		if(mDB == null)
		{
			AppUtils.logError("SleepDB.RemoveSleepDataFrom mDB == null");
			return;
		}
		Log.d("MBM", "SleepDB.RemoveSleepDataFrom mDB.delete");
		// 0 removes every row, otherwise only automatic, not deleted rows
		int rowsDeleted = mDB.delete(tableName, min_start_time == 0 ? "(start_time >= " + min_start_time + ")" : "(deleted = 0) AND (manually = 0) AND (start_time >= " + min_start_time + ")", null);
		Log.d("MBM", "SleepDB.RemoveSleepDataFrom " + rowsDeleted + " rows deleted, start_time = " + min_start_time);
	}
}
