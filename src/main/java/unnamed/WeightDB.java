/*
 * Stores body-scale measurements in a SQLite table keyed by time: one row per measurement with
 * weight, impedance and derived body-composition figures. createTable must run first, because it
 * stores the database handle in a static field that the query, update and remove methods check.
 * Those methods log an error and return null or do nothing when the handle is unset. Scale
 * readings come in through insertAdvData or insertAdvDataList, which filter and merge them into
 * Measurement objects. These are batch-written by insertRecords, then shared settings are updated
 * and MeasurementHelper is notified. parseRow turns cursor rows back into Measurement objects for
 * every read path.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;

public class WeightDB {
    /**
     * Shared by all methods and assigned only in createTable.
     */
    public static SQLiteDatabase db;
    public static String tableName = "weight";

    public static void createTable(SQLiteDatabase dBInfo) {
        db = dBInfo;
        // Time is the primary key, so two measurements with the same time cannot coexist;
        // insertRecords relies on this to overwrite rows. IF NOT EXISTS makes repeat calls
        // harmless, but an existing table keeps its old columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`time` integer primary key," +
                "`profile` integer," +
                "`weight` real," +
                "`impedance` integer," +
                "`moisture` real," +
                "`moisture_p0` real," +
                "`moisture_p1` real," +
                "`muscle` real," +
                "`muscle_p0` real," +
                "`muscle_p1` real," +
                "`fat_rate` real," +
                "`fat_rate_p0` real," +
                "`fat_rate_p1` real," +
                "`fat_rate_p2` real," +
                "`fat_rate_p3` real," +
                "`bone_mass` real," +
                "`bone_mass_p0` real," +
                "`bone_mass_p1` real," +
                "`visceral_fat` integer," +
                "`visceral_fat_p0` integer," +
                "`visceral_fat_p1` integer," +
                "`bmr` integer," +
                "`bmr_p0` integer," +
                "`bmi` real," +
                "`bmi_p0` real," +
                "`bmi_p1` real," +
                "`bmi_p2` real" +
                ");");
    }

    /**
     * Keys match the column names, and time is included, so updateRow rewrites every column of the
     * row it matches.
     */
    public static ContentValues toContentValues(Measurement measurement) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("time", Integer.valueOf(measurement.time));
        contentValues.put("profile", Integer.valueOf(measurement.profile));
        contentValues.put("weight", Float.valueOf(measurement.weight));
        contentValues.put("impedance", Integer.valueOf(measurement.impedance));
        contentValues.put("moisture", Float.valueOf(measurement.moisture));
        contentValues.put("moisture_p0", Float.valueOf(measurement.moistureP0));
        contentValues.put("moisture_p1", Float.valueOf(measurement.moistureP1));
        contentValues.put("muscle", Float.valueOf(measurement.muscle));
        contentValues.put("muscle_p0", Float.valueOf(measurement.muscleP0));
        contentValues.put("muscle_p1", Float.valueOf(measurement.muscleP1));
        contentValues.put("fat_rate", Float.valueOf(measurement.fatRate));
        contentValues.put("fat_rate_p0", Float.valueOf(measurement.fatRateP0));
        contentValues.put("fat_rate_p1", Float.valueOf(measurement.fatRateP1));
        contentValues.put("fat_rate_p2", Float.valueOf(measurement.fatRateP2));
        contentValues.put("fat_rate_p3", Float.valueOf(measurement.fatRateP3));
        contentValues.put("bone_mass", Float.valueOf(measurement.boneMass));
        contentValues.put("bone_mass_p0", Float.valueOf(measurement.boneMassP0));
        contentValues.put("bone_mass_p1", Float.valueOf(measurement.boneMassP1));
        contentValues.put("visceral_fat", Integer.valueOf(measurement.visceralFat));
        contentValues.put("visceral_fat_p0", Integer.valueOf(measurement.visceralFatP0));
        contentValues.put("visceral_fat_p1", Integer.valueOf(measurement.visceralFatP1));
        contentValues.put("bmr", Integer.valueOf(measurement.bmr));
        contentValues.put("bmr_p0", Integer.valueOf(measurement.bmrP0));
        contentValues.put("bmi", Float.valueOf(measurement.bmi));
        contentValues.put("bmi_p0", Float.valueOf(measurement.bmiP0));
        contentValues.put("bmi_p1", Float.valueOf(measurement.bmiP1));
        contentValues.put("bmi_p2", Float.valueOf(measurement.bmiP2));

        return contentValues;
    }

    /**
     * Returns every row for one profile with time at or after lowerTime, in no guaranteed order
     * because no orderBy is given. It returns an empty list when nothing matches. It returns null
     * when the handle is unset or any row fails to parse, and the rows read so far are discarded.
     */
    public static ArrayList<Measurement> getRecords(long lowerTime, int profileId) {
        String message;

        if (db == null) {
            message = "WeightDB.GetData mDB == null";
            AppUtils.logError(message);
            return null;
        }

        Cursor query = db.query(tableName, null, "time >= ? AND profile = ?", new String[]{String.valueOf(lowerTime), String.valueOf(profileId)}, null, null, null);
        ArrayList<Measurement> result = new ArrayList<>();

        boolean moveToFirst = query.moveToFirst();

        if (moveToFirst) {
            do {
                Measurement measurement = parseRow(query);

                if (measurement == null) {
                    message = "WeightDB.GetData rowInfo == null";
                    AppUtils.logError(message);
                    // The cursor is closed before the early return so it is not leaked.
                    query.close();
                    return null;
                }

                result.add(measurement);

                moveToFirst = query.moveToNext();
            }
            while (moveToFirst);
        }

        query.close();

        return result;
    }

    /**
     * Sorting ascending and moving to the last row gives the newest measurement across all
     * profiles. It returns null when the table is empty or the row fails to parse.
     */
    public static Measurement getLastRow() {
        Measurement row = null;

        if (db == null) {
            AppUtils.logError("WeightDB.GetLastRow mDB == null");
            return null;
        }

        Cursor query = db.query(tableName, null, null, null, null, null, "time ASC");

        if (query.moveToLast()) {
            row = parseRow(query);
        }

        query.close();

        if (row == null) {
            return null;
        }

        return row;
    }

    public static Measurement getLastRowByProfile(int profileId) {
        Measurement row = null;

        if (db == null) {
            AppUtils.logError("WeightDB.GetLastRow mDB == null");
            return null;
        }

        // The profile id is an int concatenated into the where clause, and the same newest-row
        // logic applies within that profile.
        Cursor query = db.query(tableName, null, "profile=" + profileId, null, null, null, "time ASC");

        if(query.moveToLast()){
            row = parseRow(query);
        }

        query.close();

        if (row == null) {
            return null;
        }

        return row;
    }

    /**
     * Uses the profile stored in settings as the current weight profile, and returns -1 when that
     * profile has no rows.
     */
    public static float getLastWeight() {
        float weight;
        Measurement lastRowByProfile = getLastRowByProfile(MainService.settings.weightProfileId);
        weight = (float) -1;
        if (lastRowByProfile != null) {
            weight = lastRowByProfile.weight;
        }
        return weight;
    }

    public static float getLastWeightOrDefault() {
        float lastWeightF = WeightDB.getLastWeight();
        // Any stored weight equal to -1 also triggers the settings fallback, because -1 is the "no
        // row" marker.
        if(lastWeightF == (float)-1)
            lastWeightF = MainService.settings.userInfoWeight;
        return lastWeightF;
    }

    /**
     * Exact lookup by time. A missing handle and a missing or unparsable row both log an error and
     * return null.
     */
    public static Measurement getRow(long time) {
        String message;
        if (db == null) {
            message = "WeightDB.GetRow mDB == null";
        } else {
            Cursor query = db.query(tableName, null, "time = ?", new String[]{String.valueOf(time)}, null, null, null);

            Measurement row = null;
            if (query != null) {
                if (query.moveToFirst()) {
                    row = parseRow(query);
                }

                query.close();
            }

            if (row != null) {
                return row;
            }

            message = "WeightDB.GetRow weightDBInfo == null";
        }

        AppUtils.logError(message);
        return null;
    }

    /**
     * REPLACE INTO overwrites any row with the same time. All rows run in one transaction: an
     * exception skips setTransactionSuccessful, so endTransaction rolls the whole batch back. An
     * empty list does nothing.
     */
    public static void insertRecords(ArrayList<Measurement> infoList) {
        if (infoList.size() > 0) {
            Log.d("MBM", "WeightDB.InsertData " + infoList.size());
            SQLiteStatement sQLiteStatement = db.compileStatement("REPLACE INTO " + tableName + " (time, profile, weight, impedance, moisture, moisture_p0, moisture_p1, muscle, muscle_p0, muscle_p1, fat_rate, fat_rate_p0, fat_rate_p1, fat_rate_p2, fat_rate_p3, bone_mass, bone_mass_p0, bone_mass_p1, visceral_fat, visceral_fat_p0, visceral_fat_p1, bmr, bmr_p0, bmi, bmi_p0, bmi_p1, bmi_p2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            db.beginTransaction();
            try {
            for (int i = 0; i < infoList.size(); i++) {
                Measurement measurement = infoList.get(i);
                Log.d("MBM", "WeightDB.InsertData " + "time=" + measurement.time + ", profile=" + measurement.profile + ", weight=" + measurement.weight + ", impedance=" + measurement.impedance + ", moisture=" + measurement.moisture);

                // Bind indexes follow the column list order, 1 for time through 27 for bmi_p2;
                // float fields are bound as doubles.
                sQLiteStatement.bindLong(1, measurement.time);
                sQLiteStatement.bindLong(2, measurement.profile);
                sQLiteStatement.bindDouble(3, measurement.weight);
                sQLiteStatement.bindLong(4, measurement.impedance);
                sQLiteStatement.bindDouble(5, measurement.moisture);
                sQLiteStatement.bindDouble(6, measurement.moistureP0);
                sQLiteStatement.bindDouble(7, measurement.moistureP1);
                sQLiteStatement.bindDouble(8, measurement.muscle);
                sQLiteStatement.bindDouble(9, measurement.muscleP0);
                sQLiteStatement.bindDouble(10, measurement.muscleP1);
                sQLiteStatement.bindDouble(11, measurement.fatRate);
                sQLiteStatement.bindDouble(12, measurement.fatRateP0);
                sQLiteStatement.bindDouble(13, measurement.fatRateP1);
                sQLiteStatement.bindDouble(14, measurement.fatRateP2);
                sQLiteStatement.bindDouble(15, measurement.fatRateP3);
                sQLiteStatement.bindDouble(16, measurement.boneMass);
                sQLiteStatement.bindDouble(17, measurement.boneMassP0);
                sQLiteStatement.bindDouble(18, measurement.boneMassP1);
                sQLiteStatement.bindLong(19, measurement.visceralFat);
                sQLiteStatement.bindLong(20, measurement.visceralFatP0);
                sQLiteStatement.bindLong(21, measurement.visceralFatP1);
                sQLiteStatement.bindLong(22, measurement.bmr);
                sQLiteStatement.bindLong(23, measurement.bmrP0);
                sQLiteStatement.bindDouble(24, measurement.bmi);
                sQLiteStatement.bindDouble(25, measurement.bmiP0);
                sQLiteStatement.bindDouble(26, measurement.bmiP1);
                sQLiteStatement.bindDouble(27, measurement.bmiP2);
                sQLiteStatement.executeInsert();
                // Clearing the bindings means each row starts from a clean statement.
                sQLiteStatement.clearBindings();
            }

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // The statement is closed in finally, so it is released even when an insert
                // throws.
                sQLiteStatement.close();
            }
        }
    }

    public static void insertAdvData(ScaleReading advData, int profile) {
        ArrayList<ScaleReading> advDataList = new ArrayList<>();
        advDataList.add(advData);
        WeightDB.insertAdvDataList(advDataList, profile);
    }

    /**
     * Turns raw scale readings into stored measurements for one profile, then updates the sync
     * settings and notifies listeners. A null or empty list returns at once.
     */
    public static void insertAdvDataList(ArrayList<ScaleReading> advDataList, int profile) {
        ArrayList<Measurement> infoList = new ArrayList<Measurement>();

        // Holds the time of the last accepted reading, which becomes weightLastSyncTime.
        int date = 0;

        if (advDataList == null || advDataList.size() <= 0) {
            return;
        }

        for (int i = 0; i < advDataList.size(); i++) {
            ScaleReading advData = advDataList.get(i);
            // A reading with none of the three flags is skipped. A reading with only the valid or
            // finish flag also adds nothing, because the block below needs hasWeight.
            if ((!advData.hasWeight()) && (!advData.isValid()) && (!advData.isFinish())) {
                continue;
            }

            // check advData
            if (advData.hasWeight()) {
                boolean advDataValid;
                // A reading is accepted only if it is stable, weighs more than 0 kg and has a
                // positive time.
                if (advData.isStable()) {
                    advDataValid = advData.getValueKg() > 0.0f && advData.time > 0;
                } else {
                    advDataValid = false;
                }

                if (advDataValid) {
                    //merge if duplicate
                    Measurement last = WeightDB.getLastRow();
                    if (last != null) {
                        // An impedance that is 0, an overflow value or an error value counts as
                        // missing, so impedance need not match in that case.
                        boolean lastImpedanceMissing = !(last.impedance != 0 && !ScaleReading.isOverflowValue(last.impedance) && !ScaleReading.isErrorValue(last.impedance));
                        // A reading older than the last row gives a negative diff and is not
                        // merged.
                        int timeDiff = advData.time - last.time;
                        boolean weightEqual = (advData.valueKg == last.weight);
                        boolean impedanceEqual = (advData.impedance == last.impedance);

                        // Example: the last row has time 1000, weight 70.2 and impedance 0, and
                        // the reading has time 1020 and weight 70.2. The difference is 20, under
                        // 30, the weights are equal and the impedance is missing, so the reading
                        // takes time 1000 and REPLACE overwrites that row. Weights are compared as
                        // exact floats.
                        if (weightEqual && timeDiff >= 0 && timeDiff < 30 && (lastImpedanceMissing || impedanceEqual)) {
                            Log.d("MBM", "WeightDB.InsertDataWeightAdvData merge [" + AppUtils.formatTime(last.time) + ", " + last.impedance + "] with [" + AppUtils.formatTime(advData.time) + ", " + advData.impedance + "]");
                            advData.time = last.time;
                        }
                    }

                    // All body-composition fields start at -1. They stay -1 unless the
                    // profile-based calculation below fills them.
                    Measurement measurement = new Measurement(advData.time, profile, advData.valueKg, advData.impedance, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, (float) -1, -1, -1, -1, -1, -1, (float) -1, (float) -1, (float) -1, (float) -1);

                    // Guest readings and readings without a valid impedance keep their -1
                    // composition values.
                    if (profile != MeasurementHelper.guestProfileId && advData.isValid()) {
                        Log.d("MBM", "WeightDB.InsertDataWeightAdvData impedance = " + advData.getImpedance());
                        ProfileItem profileDBInfo = ProfileRepository.getProfile(profile);

                        if (profileDBInfo == null) {
                            AppUtils.logError("WeightDB.InsertDataWeightAdvData weightProfileDBInfo == null");
                            // A missing profile aborts the whole call, so readings accepted before
                            // it are not inserted either.
                            return;
                        }

                        MeasurementHelper.fillBodyComposition(profileDBInfo, measurement);
                    }

                    infoList.add(measurement);
                    date = advData.time;
                }
            }
        }

        if (infoList.size() > 0) {
            WeightDB.insertRecords(infoList);

            // Only a non-guest profile becomes the current weight profile; the sync time is
            // updated in both cases.
            if (profile != MeasurementHelper.guestProfileId) {
                MainService.settings.weightProfileId = profile;
            }

            MainService.settings.weightLastSyncTime = date;
            // Settings are saved before listeners are notified of the new measurements.
            SettingsDatabase.updateSettings();
            MeasurementHelper.onMeasurementsChanged(infoList);
        }
    }

    /**
     * Clearing the shared error flag first means hasParseError reflects only this row's reads. Any
     * failed column read makes the whole row null.
     */
    public static Measurement parseRow(Cursor cursor) {
        DatabaseHelper.clearParseError();

        int time = DatabaseHelper.readInt(cursor, "time");
        int profile = DatabaseHelper.readInt(cursor, "profile");
        float weight = DatabaseHelper.readFloat(cursor, "weight");
        int impedance = DatabaseHelper.readInt(cursor, "impedance");
        float moisture = DatabaseHelper.readFloat(cursor, "moisture");
        float moisture_p0 = DatabaseHelper.readFloat(cursor, "moisture_p0");
        float moisture_p1 = DatabaseHelper.readFloat(cursor, "moisture_p1");
        float muscle = DatabaseHelper.readFloat(cursor, "muscle");
        float muscle_p0 = DatabaseHelper.readFloat(cursor, "muscle_p0");
        float muscle_p1 = DatabaseHelper.readFloat(cursor, "muscle_p1");
        float fat_rate = DatabaseHelper.readFloat(cursor, "fat_rate");
        float fat_rate_p0 = DatabaseHelper.readFloat(cursor, "fat_rate_p0");
        float fat_rate_p1 = DatabaseHelper.readFloat(cursor, "fat_rate_p1");
        float fat_rate_p2 = DatabaseHelper.readFloat(cursor, "fat_rate_p2");
        float fat_rate_p3 = DatabaseHelper.readFloat(cursor, "fat_rate_p3");
        float bone_mass = DatabaseHelper.readFloat(cursor, "bone_mass");
        float bone_mass_p0 = DatabaseHelper.readFloat(cursor, "bone_mass_p0");
        float bone_mass_p1 = DatabaseHelper.readFloat(cursor, "bone_mass_p1");
        int visceral_fat = DatabaseHelper.readInt(cursor, "visceral_fat");
        int visceral_fat_p0 = DatabaseHelper.readInt(cursor, "visceral_fat_p0");
        int visceral_fat_p1 = DatabaseHelper.readInt(cursor, "visceral_fat_p1");
        int bmr = DatabaseHelper.readInt(cursor, "bmr");
        int bmr_p0 = DatabaseHelper.readInt(cursor, "bmr_p0");
        float bmi = DatabaseHelper.readFloat(cursor, "bmi");
        float bmi_p0 = DatabaseHelper.readFloat(cursor, "bmi_p0");
        float bmi_p1 = DatabaseHelper.readFloat(cursor, "bmi_p1");
        float bmi_p2 = DatabaseHelper.readFloat(cursor, "bmi_p2");

        if (DatabaseHelper.hasParseError()) {
            AppUtils.logError("WeightDB.ParseRow error");
            return null;
        }

        return new Measurement(time, profile, weight, impedance, moisture, moisture_p0, moisture_p1, muscle, muscle_p0, muscle_p1, fat_rate, fat_rate_p0, fat_rate_p1, fat_rate_p2, fat_rate_p3, bone_mass, bone_mass_p0, bone_mass_p1, visceral_fat, visceral_fat_p0, visceral_fat_p1, bmr, bmr_p0, bmi, bmi_p0, bmi_p1, bmi_p2);
    }

    public static void removeByProfileId(int profile) {
        String message;
        if (db == null) {
            message = "WeightDB.RemoveByProfileId mDB == null";
        } else {
            // Deletes every row for the profile.
            db.delete(tableName, "profile = " + profile, null);
            return;
        }

        AppUtils.logError(message);
    }

    public static void removeRow(int time) {
        String message;
        if (db == null) {
            message = "WeightDB.RemoveRow mDB == null";
        } else {
            Log.d("MBM", "WeightDB.RemoveRow mDB.delete");
            // Deletes the single row whose primary-key time matches.
            db.delete(tableName, "time = " + time, null);
            Log.d("MBM", "WeightDB.RemoveRow row deleted, time = " + time);
            return;
        }

        AppUtils.logError(message);
    }

    /**
     * Matches the row by time and rewrites all of its columns. An update count other than 1 is
     * logged, but listeners are notified either way. Nothing is notified when the handle is unset.
     */
    public static void updateRow(Measurement measurement) {
        ContentValues updateInfo = WeightDB.toContentValues(measurement);
        String message;
        if (db == null) {
            message = "WeightDB.UpdateRow mDB == null";
            AppUtils.logError(message);
        } else {
            Log.d("MBM", "WeightDB.UpdateRow mDB.update");
            int updateCount = db.update(tableName, updateInfo, "time = ?", new String[]{String.valueOf(measurement.time)});
            if (updateCount == 1) {
                Log.d("MBM", "WeightDB.UpdateRow updated");

            } else {
                message = "WeightDB.UpdateRow error rows=" + updateCount;
                AppUtils.logError(message);
            }
            ArrayList<Measurement> infoList = new ArrayList<>();
            infoList.add(measurement);
            MeasurementHelper.onMeasurementsChanged(infoList);
        }
    }
}
