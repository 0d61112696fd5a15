/*
 * Keeps weight profiles in one SQLite table through static methods that share the handle stored by
 * createTable. createTable must therefore run before any other call; until then each method logs
 * and returns null, -1, false or nothing. Rows map to ProfileItem through toContentValues and
 * parseRow. Reads return null rather than a partial result when any column cannot be parsed.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static access to the weight profile table. Every method uses database, which is set by
 * createTable. The first profile gets id 1, the default of the weight_profile_id setting.
 */
public class ProfileRepository {
    public static SQLiteDatabase database;
    public static String tableName = "weight_profile";

    /**
     * @return true if the table did not exist before
     */
    public static boolean createTable(SQLiteDatabase db) {
        boolean tableCreated;
        database = db;
        // A probe query decides whether the table existed: it throws when the table is missing,
        // and that marks the table as newly created.
        try {
            Cursor c = database.query(tableName, null, null, null, null, null, null);
            c.close();
            tableCreated = false;
        } catch (Exception e) {
            tableCreated = true;
        }

        // IF NOT EXISTS makes this a no-op for an existing table, so calling createTable again
        // keeps the data.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`name` text," +
                "`gender` integer," +
                "`height` integer," +
                "`day` integer," +
                "`month` integer," +
                "`year` integer" +
                ");");

        return tableCreated;
    }

    public static void createDefaultRow() {
        Log.d("MBM", "ProfileRepository.CreateDefaultRow insert default row");
        // The -1 id is ignored, since toContentValues leaves id out and SQLite assigns the key.
        addProfile(new ProfileItem(-1, Settings.defaultProfileName, Settings.defaultGender, Settings.bodyHeightCm,
                Settings.defaultBirthDay, Settings.defaultBirthMonth, Settings.defaultBirthYear));
    }

    /**
     * id is not written, so the same values serve both insert and update; updates find their row
     * through the where clause instead.
     */
    public static ContentValues toContentValues(ProfileItem profile) {
        ContentValues values = new ContentValues();
        values.put("name", profile.name);
        values.put("gender", profile.gender);
        values.put("height", profile.height);
        values.put("day", profile.day);
        values.put("month", profile.month);
        values.put("year", profile.year);
        return values;
    }

    /**
     * The cursor must be on a row. Returns null if any column read failed.
     */
    public static ProfileItem parseRow(Cursor cursor) {
        // The DatabaseHelper readers share one parse-error flag, so it is cleared first and
        // checked once after all seven columns are read.
        DatabaseHelper.clearParseError();
        int id = DatabaseHelper.readInt(cursor, "id");
        String name = DatabaseHelper.readString(cursor, "name");
        int gender = DatabaseHelper.readInt(cursor, "gender");
        int height = DatabaseHelper.readInt(cursor, "height");
        int day = DatabaseHelper.readInt(cursor, "day");
        int month = DatabaseHelper.readInt(cursor, "month");
        int year = DatabaseHelper.readInt(cursor, "year");
        if (DatabaseHelper.hasParseError()) {
            AppUtils.logError("ProfileRepository.ParseRow error");
            return null;
        }
        return new ProfileItem(id, name, gender, height, day, month, year);
    }

    /**
     * All profiles in id order; null when database is missing or a row fails to parse.
     */
    public static ArrayList<ProfileItem> getProfiles() {
        if (database == null) {
            AppUtils.logError("ProfileRepository.GetList mDB == null");
            return null;
        }
        Cursor cursor = database.query(tableName, null, null, null, null, null, "id ASC");
        ArrayList<ProfileItem> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ProfileItem profile = parseRow(cursor);
                // One bad row discards the whole list; the cursor is closed before returning.
                if (profile == null) {
                    cursor.close();
                    AppUtils.logError("ProfileRepository.GetList rowInfo == null");
                    return null;
                }
                list.add(profile);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * @return the profile with this id, or null if there is none
     */
    public static ProfileItem getProfile(int id) {
        if (database == null) {
            AppUtils.logError("ProfileRepository.GetRow mDB == null");
            return null;
        }
        Cursor cursor = database.query(tableName, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        ProfileItem profile = null;
        // With no matching row null is returned, and a row that fails parsing also gives null, so
        // callers cannot tell these two cases apart.
        if (cursor.moveToFirst())
            profile = parseRow(cursor);
        cursor.close();
        return profile;
    }

    /**
     * @return the id of the new row, or -1
     */
    public static int addProfile(ProfileItem profile) {
        if (database == null) {
            AppUtils.logError("ProfileRepository.InsertRow mDB == null");
            return -1;
        }
        // SQLiteDatabase.insert returns -1 on failure, and that value passes through the int cast
        // unchanged.
        int id = (int) database.insert(tableName, null, toContentValues(profile));
        Log.d("MBM", "ProfileRepository.InsertRow row inserted, ID = " + id);
        return id;
    }

    public static void updateProfile(ProfileItem profile) {
        if (database == null) {
            AppUtils.logError("ProfileRepository.UpdateRow mDB == null");
            return;
        }
        // Matches on profile.id, so the item must carry a stored id. A count other than 1 is only
        // logged.
        int count = database.update(tableName, toContentValues(profile), "id = ?", new String[]{String.valueOf(profile.id)});
        if (count != 1)
            AppUtils.logError("ProfileRepository.UpdateRow error rows=" + count);
    }

    public static void deleteProfile(int id) {
        if (database == null) {
            AppUtils.logError("ProfileRepository.RemoveRow mDB == null");
            return;
        }
        // Deleting an unknown id removes nothing and reports nothing.
        database.delete(tableName, "id = ?", new String[]{String.valueOf(id)});
    }

    public static boolean hasProfileName(String name) {
        // false also comes back when database is missing, which looks the same as a free name.
        if (database == null) {
            AppUtils.logError("ProfileRepository.IsProfileNameExists mDB == null");
            return false;
        }
        // The comparison is exact under SQLite's default binary collation, so names that differ
        // only in case count as different.
        Cursor cursor = database.query(tableName, null, "name = ?", new String[]{name}, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }
}
