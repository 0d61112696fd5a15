/*
 * Imports a database file found under a temporary name in the app's external storage folder. The
 * constructor opens it with SQLiteOpenHelper, which runs onUpgrade on an older schema version, and
 * checks that its settings table has a mac_address column. If the settings row cannot be parsed,
 * every table is reset. It then copies the file over the main database file in the same folder,
 * deletes the temporary file and sets imported.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ImportDbHelper extends SQLiteOpenHelper {

    /**
     * True only once the copy over the main database file has finished; every early return or
     * caught exception leaves it false.
     */
    public  boolean imported;
    public static String tempDbName = "import_temp_db.sqlite";




    public ImportDbHelper(Context context) {

        // The full path under external storage makes SQLiteOpenHelper open that file, not one in
        // the app's private database directory. The app's current version is passed so that older
        // files are upgraded on open.
        super(context, Environment.getExternalStorageDirectory() + "/" + DatabaseHelper.folderName + "/" + tempDbName, null, DatabaseHelper.databaseVersion);

        imported = false;
        Log.d("MBM", "DBHelperImporter init");

        try {

            boolean isValid = false;
            boolean isOtherApp = false;
            // Runs onCreate or onUpgrade as needed before it returns.
            SQLiteDatabase db =  getWritableDatabase();
            // If the file has no settings table, this query throws SQLiteException; the outer
            // catch logs it and imported stays false.
            Cursor c =  db.query(SettingsDatabase.tableName, null, null, null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    int indexMacAddress = c.getColumnIndex("mac_address");
                    if (indexMacAddress == -1) {
                        AppUtils.logError("DBHelperImporter getColumnIndex mac_address == -1");
                    } else {
                        isValid = true;
                    }

                    // a settings row that can't be parsed marks a database of another app
                    if (SettingsDatabase.parseRow(c) == null) {
                        isOtherApp = true;
                    }
                } else {
                    AppUtils.logError("DBHelperImporter !moveToFirst");
                }

                c.close();
            } else {
                AppUtils.logError("DBHelperImporter c == null");
            }

            AppUtils.logInfo("DBHelperImporter isValid=" + isValid);
            AppUtils.logInfo("DBHelperImporter isOtherApp=" + isOtherApp);


            // An empty settings table, or one without mac_address, ends the import here without
            // touching the main database.
            if(isValid == false) {
                return;
            }


            // The drops and recreation act on the temporary file, so the copy below carries empty
            // tables built with this app's schema.
            if(isOtherApp) {
                AppNotificationDb.dropTable(db);
                CallNotificationDB.dropTable(db);
                SmsNotificationDb.dropTable(db);

                NotificationDatabase.dropTable(db);
                SettingsDatabase.dropTable(db);
                AlarmDB.dropTable(db);
                ReminderDatabase.dropTable(db);
                FuncButtonActionDB.dropTable(db);
                FuncButtonProfileDb.dropTable(db);

                DatabaseHelper.createAllTables(db);
            }



            try {
                File sd = Environment.getExternalStorageDirectory();

                // When storage is not writable the copy is skipped without a log and imported
                // stays false.
                if (sd.canWrite()) {
                    File currentDB = new File(sd, "/" + DatabaseHelper.folderName + "/" + tempDbName);
                    File newDB = new File(sd, "/" + DatabaseHelper.folderName + "/" + DatabaseHelper.databaseName);
                    // FileOutputStream truncates the main file first and transferFrom writes the
                    // temporary file's full length from position 0; try-with-resources closes both
                    // channels.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(newDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }


                    if (currentDB.exists())
                        currentDB.delete();

                    imported = true;
                }
            } catch (Exception e) {
                AppUtils.logError(e.toString());
            }
        } catch(SQLiteException e) {
            AppUtils.logError("DBHelperImporter.SQLiteCantOpenDatabaseException " + e.getMessage());
        }
    }












    /**
     * Only logs. A new empty file gets no tables, so the settings query in the constructor then
     * fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("MBM", "DBHelperImporter.onCreate");
    }


    /**
     * Applies each schema step in turn; for example, oldVersion 3 and newVersion 5 run
     * applyUpgrade with 4 and then 5. A failing step is logged and the next step still runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.logInfo("DBHelperImporter.onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);

        for(int i = oldVersion; i < newVersion; i++) {
            try {
                DatabaseHelper.applyUpgrade(db, i + 1);
            } catch (SQLException e) {
                AppUtils.logError("DBHelperImporter.onUpgrade SQLException " + e.getMessage());
            }
        }
    }

    /**
     * Overriding with only a log replaces SQLiteOpenHelper's default, which throws on downgrade,
     * so a file with a newer version still opens.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.logInfo("DBHelperImporter.onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }


}
