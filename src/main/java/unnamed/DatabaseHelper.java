/*
 * Opens the app's single SQLite file on external storage, creates every feature table, and
 * migrates older files one version step at a time. The constructor asks SQLiteOpenHelper for a
 * writable database. That call runs onCreate for a new file or onUpgrade for an older one, and
 * createAllTables then runs on the opened handle. If the file cannot be opened, the constructor
 * sets initError, shows a toast and exits the process. onUpgrade walks the stored version up to
 * databaseVersion and hands each step to applyUpgrade, which issues that step's ALTER or UPDATE
 * statements. The static read helpers fetch columns by name and record missing columns in a shared
 * parseError flag, and importDatabase copies a chosen file next to the live database before
 * ImportDbHelper takes over.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Directory under the external storage root that holds the database; importDatabase also
     * writes its temporary copy here, so both paths move together if this changes.
     */
    public static String folderName = "amazfitmaster";
    public static String databaseName = "db.sqlite";
    /**
     * Target schema version passed to SQLiteOpenHelper. To add a migration, raise this by one and
     * add a branch for the new value in applyUpgrade, since onUpgrade feeds every intermediate
     * number through it. The current value 70 has no branch and falls to the no-change return.
     */
    public static int databaseVersion = 70;

    /**
     * Sticky flag shared by all readers: readFloat, readInt and readString set it whenever a
     * column is absent, and only clearParseError resets it.
     */
    public static boolean parseError = false;
    /** Set when the database file could not be opened; MainService.initUtils stops on it. */
    public static int initError = 0;

    public DatabaseHelper(Context context) {
        // The name is an absolute path, so the file lives in folderName under the external storage
        // root rather than in the app's private database directory.
        super(context, Environment.getExternalStorageDirectory() + "/" + folderName + "/" + databaseName, null, databaseVersion);
        Log.d("MBM", "DBHelper.openDatabase");
        try {
            // getWritableDatabase opens the file and, before returning, runs onCreate for a new
            // file or onUpgrade when the stored version is lower. createAllTables then runs again
            // on the result, so on a fresh install it executes twice: once from onCreate and once
            // here.
            createAllTables(getWritableDatabase());
        } catch (SQLiteCantOpenDatabaseException e) {
            AppUtils.logError("SQLiteCantOpenDatabaseException " + e.getMessage());
            // The constructor still returns normally after this, leaving a helper without an open
            // database, so callers must check initError instead of catching an exception.
            initError = 1;
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    // Posting to the main looper lets the toast be shown whichever thread built
                    // the helper.
                    Toast.makeText(MainService.context, R.string.db_open_error, Toast.LENGTH_LONG).show();
                }
            });
            // The app cannot work without its database: exit after the toast has been shown
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 3000 ms after the toast was queued and ends the whole process with
                    // status 0.
                    System.exit(0);
                }
            }, 3000);
        }
    }

    /**
     * Ensures each feature table exists on db, in a fixed order. Several table classes return a
     * boolean from createTable, and their createDefaultRow is called only when that call returned
     * true. This method runs from onCreate as well as after upgrades, and a new install never
     * passes through applyUpgrade, so each createTable must already produce every column that the
     * upgrade steps add.
     */
    public static void createAllTables(SQLiteDatabase db) {
        Log.d("MBM", "DBHelper.CreateAllTables");
        AppNotificationDb.createTableIfMissing(db);
        CallNotificationDB.ensureTable(db);
        SmsNotificationDb.createTable(db);
        NotificationDatabase.createTable(db);
        if(SettingsDatabase.createTable(db)) {
            SettingsDatabase.createDefaultRow();
        }
        StepsDB.createTable(db);
        // SleepDatabase, HeartrateDb and BatteryDb receive the database through setDatabase, open
        // and initialize rather than createTable; what each does with it is decided in those
        // classes.
        SleepDatabase.setDatabase(db);
        HeartrateDb.open(db);
        BatteryDb.initialize(db);
        AlarmDB.createTable(db);
        ReminderDatabase.createTable(db);
        FuncButtonActionDB.createTable(db);
        if(FuncButtonProfileDb.createTable(db)) {
            FuncButtonProfileDb.createDefaultRow();
        }
        WeightDB.createTable(db);
        if(ProfileRepository.createTable(db)) {
            ProfileRepository.createDefaultRow();
        }
        if(StatsDatabase.createTable(db)) {
            StatsDatabase.createDefaultRow();
        }
    }

    /**
     * Applies the schema change for one step, where version is the number being reached (the old
     * version plus one, so at least 2). Steps with several statements run all but the last through
     * execSQL directly and leave the last in sql for the shared execSQL at the end. Steps without
     * a change return early, so every path reaching that call has set sql. Any SQLException
     * propagates to onUpgrade, and statements after the failing one in the same step are not run.
     */
    public static void applyUpgrade(SQLiteDatabase db, int version) {
        AppUtils.logInfo("DBHelper.DoUpdate version=" + version);
        String sql = "";
        if(version == 2) {
            // ADD COLUMN with a DEFAULT gives every existing row that value, so alarm rows written
            // before this step read 0 here rather than NULL.
            sql = "ALTER TABLE " + AlarmDB.tableName + " ADD COLUMN `smart_native` integer DEFAULT 0;";
        } else if(version == 3) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `sleep_assist` integer DEFAULT 0;";
        } else if(version == 4) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `last_hr_sync_time` integer DEFAULT 0;";
        } else if(version == 5) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_chart_period` integer DEFAULT 0;";
        } else if(version == 6) {
            // The same column with the same default 3 is added to four notification and alarm
            // tables; the first three statements run here and the fourth goes through the shared
            // execSQL.
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;");
            db.execSQL("ALTER TABLE " + AlarmDB.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;");
            db.execSQL("ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `miband_version` integer DEFAULT 3;");
            sql = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;";
        } else if(version == 7) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `way_location` integer DEFAULT 1;";
        } else if(version == 9) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `notification_enabled` integer DEFAULT 1;";
        } else if(version == 10) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `func_button_enabled` integer DEFAULT 1;";
        } else if(version == 11) {
            db.execSQL("ALTER TABLE " + FuncButtonProfileDb.TABLE_NAME + " ADD COLUMN `headset_connect` integer DEFAULT 0;");
            sql = "ALTER TABLE " + FuncButtonProfileDb.TABLE_NAME + " ADD COLUMN `headset_disconnect` integer DEFAULT 0;";
        } else if(version == 12) {
            sql = "ALTER TABLE " + FuncButtonProfileDb.TABLE_NAME + " ADD COLUMN `call_connect` integer DEFAULT 1;";
        } else if(version == 15) {
            sql = "ALTER TABLE " + FuncButtonProfileDb.TABLE_NAME + " ADD COLUMN `low_latency_always` integer DEFAULT 1;";
        } else if(version == 16) {
            // Adds five columns to AppNotificationDb, including notification_ignore_time, plus the
            // four screen-on, silent, vibrate and normal flags to both the SMS and call tables.
            // That is thirteen statements in all, with the last deferred to sql.
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_ignore_time` integer DEFAULT 3;");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_screen_on` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_silent_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_vibrate_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_normal_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `notification_screen_on` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `notification_silent_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `notification_vibrate_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `notification_normal_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `notification_screen_on` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `notification_silent_mode` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `notification_vibrate_mode` integer DEFAULT 1;");
            sql = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `notification_normal_mode` integer DEFAULT 1;";
        } else if(version == 17) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `enabled` integer DEFAULT 1;");
            db.execSQL("ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `enabled` integer DEFAULT 1;");
            sql = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `enabled` integer DEFAULT 1;";
        } else if(version == 18) {
            db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `text_translit` integer DEFAULT 0;");
            db.execSQL("ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `text_translit` integer DEFAULT 0;");
            sql = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `text_translit` integer DEFAULT 0;";
        } else if(version == 19) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `priority` integer DEFAULT 0;";
        } else if(version == 20) {
            // Steps 20, 28 and 52 change nothing. Version numbers without a branch, such as 8, 13
            // and 14, reach the inner else further down and also return.
            return;
        } else if(version == 21) {
            sql = "ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `category` integer DEFAULT 2;";
        } else if(version == 22) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `name` text DEFAULT '';";
        } else if(version == 23) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_chart_interval` integer DEFAULT 0;";
        } else if(version == 24) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hr_avg` integer DEFAULT 0;";
        } else if(version == 25) {
            sql = "ALTER TABLE " + SleepDatabase.tableName + " ADD COLUMN `deleted` integer DEFAULT 0;";
        } else if(version == 26) {
            sql = "ALTER TABLE " + SleepDatabase.tableName + " ADD COLUMN `manually` integer DEFAULT 0;";
        } else if(version == 27) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `log_file` integer DEFAULT 1;";
        } else if(version == 28) {
            return;
        } else if(version == 29) {
            // Step 29 creates the whole NotificationDatabase table instead of altering one; step
            // 44 later adds a column to that table, which works because the loop always reaches 29
            // before 44.
            NotificationDatabase.createTable(db);
            return;
        } else if(version == 30) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `tts_enabled` integer DEFAULT 0;";
        } else if(version == 31) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `heartrate_use_absolute_values` integer DEFAULT 0;";
        } else if(version == 32) {
            db.execSQL("ALTER TABLE " + FuncButtonProfileDb.TABLE_NAME + " ADD COLUMN `show_track_name` integer DEFAULT 0;");
            sql = "ALTER TABLE " + FuncButtonProfileDb.TABLE_NAME + " ADD COLUMN `track_name_translit` integer DEFAULT 0;";
        } else if(version == 33) {
            sql = "ALTER TABLE " + AlarmDB.tableName + " ADD COLUMN `timer_duration` integer DEFAULT 300000;";
        } else if(version == 34) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `full_hr_state` integer DEFAULT 0;";
        } else if(version == 35) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `realtime_steps` integer DEFAULT 1;";
        } else if(version == 36) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `check_update` integer DEFAULT 1;";
        } else if(version == 37) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `discovery_on_connect` integer DEFAULT 0;";
        } else if(version == 38) {
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `interval_sync` integer DEFAULT 0;";
        } else if(version == 39) {
            sql = "ALTER TABLE " + FuncButtonProfileDb.TABLE_NAME + " ADD COLUMN `long_tap_end_call` integer DEFAULT 1;";
        } else if(version == 40) {
            // This is a data fix rather than a schema change. Any manually value in the sleep
            // table (a column added in step 26) other than 0 or 1 is reset to 0; for example, 2 or
            // -1 become 0, while 0 and 1 stay.
            sql = "UPDATE " + SleepDatabase.tableName + " SET manually=0 WHERE manually != 0 and manually != 1;";
        } else if(version == 41) {
            // From here on, defaults are read from Settings fields when the step runs and
            // concatenated into the statement, so existing rows get whatever value those fields
            // hold at upgrade time.
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_all_day` integer DEFAULT " + Settings.defaultLiftWristBrightAllDay + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_start_time_hour` integer DEFAULT " + Settings.defaultLiftWristBrightStartTimeHour + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_start_time_minute` integer DEFAULT " + Settings.defaultLiftWristBrightStartTimeMinute + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_end_time_hour` integer DEFAULT " + Settings.defaultLiftWristBrightEndTimeHour + ";");
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `lift_wrist_bright_end_time_minute` integer DEFAULT " + Settings.defaultLiftWristBrightEndTimeMinute + ";";
        } else if(version == 42) {
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `anti_lost_start_time_hour` integer DEFAULT " + Settings.defaultAntiLostStartTimeHour + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `anti_lost_start_time_minute` integer DEFAULT " + Settings.defaultAntiLostStartTimeMinute + ";");
            db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `anti_lost_end_time_hour` integer DEFAULT " + Settings.defaultAntiLostEndTimeHour + ";");
            sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `anti_lost_end_time_minute` integer DEFAULT " + Settings.defaultAntiLostEndTimeMinute + ";";
        } else if(version == 43) {
            sql = "ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + Settings.defaultNotificationUseCustomIcon + ";";
        } else if(version != 44) {
            if(version == 45) {
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_enabled` integer DEFAULT " + Settings.defaultWeatherEnabled + ";");
                // Text defaults are wrapped in single quotes around the Settings value, while
                // numeric ones are written bare.
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_city` text DEFAULT '" + Settings.defaultWeatherCity + "';");
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_interval` integer DEFAULT " + Settings.defaultWeatherInterval + ";";
            } else if(version == 46) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_city_id` integer DEFAULT " + Settings.defaultCityId + ";";
            } else if(version == 47) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_provider` integer DEFAULT " + Settings.defaultWeatherProvider + ";";
            } else if(version == 48) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_last_time` integer DEFAULT " + Settings.defaultWeatherLastTime + ";";
            } else if(version == 49) {
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `gf_sync` integer DEFAULT " + Settings.defaultGfSync + ";");
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `check_update_app` integer DEFAULT " + Settings.defaultCheckUpdateApp + ";";
            } else if(version == 50) {
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `toast_run_mifit` integer DEFAULT " + Settings.defaultToastRunMifit + ";");
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `toast_auth_ok` integer DEFAULT " + Settings.defaultToastAuthOk + ";";
            } else if(version == 51) {
                // Step 51 adds ten settings columns (the weight_* group plus language_amazfit,
                // notification_data_type, connection_debug and emoticons), then one
                // AppNotificationDb column through sql.
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_mac_address` text DEFAULT '" + Settings.defaultMacAddress + "';");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_version` integer DEFAULT " + Settings.defaultDeviceVersion + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_is_paired` integer DEFAULT " + Settings.defaultIsPaired + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_last_sync_time` integer DEFAULT " + Settings.weightLastSyncTime + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_reconnect_delay` integer DEFAULT " + Settings.defaultWeightReconnectDelay + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_reconnect_always` integer DEFAULT " + Settings.defaultWeightReconnectAlways + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `language_amazfit` text DEFAULT '" + Settings.defaultLanguageAmazfit + "';");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `notification_data_type` integer DEFAULT " + Settings.defaultNotificationDataType + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `connection_debug` integer DEFAULT " + Settings.connectionDebug + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `emoticons` integer DEFAULT " + Settings.defaultEmoticons + ";");
                sql = "ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `show_app_name` integer DEFAULT " + Settings.defaultShowAppName + ";";
            } else if(version == 52) {
                return;
            } else if(version == 53) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `hour_format24` integer DEFAULT " + Settings.defaultHourFormat24 + ";";
            } else if(version == 54) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `shortcuts` integer DEFAULT " + Settings.defaultShortcuts + ";";
            } else if(version == 55) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_use_location` integer DEFAULT " + Settings.defaultWeatherUseLocation + ";";
            } else if(version == 56) {
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_use_cached_location` integer DEFAULT " + Settings.defaultWeatherUseCachedLocation + ";");
                // Latitude and longitude are declared real so they can hold fractional values; the
                // other column in this step is integer.
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_cached_lat` real DEFAULT " + Settings.defaultWeatherCachedLat + ";");
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_cached_lon` real DEFAULT " + Settings.defaultWeatherCachedLon + ";";
            } else if(version == 57) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `mute_method` integer DEFAULT " + Settings.defaultMuteMethod + ";";
            } else if(version == 58) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `menu_items_sortable` text DEFAULT '" + Settings.defaultMenuItemsSortable + "';";
            } else if(version == 59) {
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_profile_id` integer DEFAULT " + Settings.defaultWeightProfileId + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_auto_profile` integer DEFAULT " + Settings.defaultWeightAutoProfile + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weight_main_profile` integer DEFAULT " + Settings.defaultWeightMainProfile + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `custom_home_block` integer DEFAULT " + Settings.defaultCustomHomeBlock + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `app_menu_items` text DEFAULT '" + Settings.defaultAppMenuItems + "';");
                db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `title_custom_type` integer DEFAULT " + Settings.defaultTitleCustomType + ";");
                db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `content_custom_type` integer DEFAULT " + Settings.defaultContentCustomType + ";");
                db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `group_summary` integer DEFAULT " + Settings.defaultGroupSummary + ";");
                sql = "ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `only_alert_once` integer DEFAULT " + Settings.defaultOnlyAlertOnce + ";";
            } else if(version == 60) {
                // The profile column shares its default with weight_profile_id, added to settings
                // in step 59. The remaining columns default to -1, which is also the value the
                // read helpers return for a missing column, so a read of -1 alone cannot tell the
                // two apart; check hasParseError.
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `profile` integer DEFAULT " + Settings.defaultWeightProfileId + ";");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `moisture_p0` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `moisture_p1` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `muscle_p0` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `muscle_p1` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `fat_rate_p0` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `fat_rate_p1` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `fat_rate_p2` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `fat_rate_p3` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `bone_mass_p0` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `bone_mass_p1` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `visceral_fat_p0` integer DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `visceral_fat_p1` integer DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `bmr_p0` integer DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `bmi_p0` real DEFAULT -1;");
                db.execSQL("ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `bmi_p1` real DEFAULT -1;");
                sql = "ALTER TABLE " + WeightDB.tableName + " ADD COLUMN `bmi_p2` real DEFAULT -1;";
            } else if(version == 61) {
                sql = "ALTER TABLE " + AlarmDB.tableName + " ADD COLUMN `one_time_alarm` integer DEFAULT " + Settings.oneTimeAlarm + ";";
            } else if(version == 62) {
                db.execSQL("ALTER TABLE " + AlarmDB.tableName + " ADD COLUMN `ringtone` text DEFAULT '" + Settings.defaultRingtoneUri + "';");
                sql = "ALTER TABLE " + AlarmDB.tableName + " ADD COLUMN `ringtone_mode` integer DEFAULT " + Settings.APPLICATION_DEFAULT_RINGTONE_MODE + ";";
            } else if(version == 63) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `set_priority_startup` integer DEFAULT " + Settings.defaultSetPriorityStartup + ";";
            } else if(version == 64) {
                sql = "ALTER TABLE " + AlarmDB.tableName + " ADD COLUMN `lazy` integer DEFAULT " + Settings.APPLICATION_DEFAULT_SMART_ALARM_LAZY_ENABLED + ";";
            } else if(version == 65) {
                sql = "ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `notification_bt_off` integer DEFAULT " + Settings.DEFAULT_BT_OFF + ";";
            } else if(version == 66) {
                db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `ignore_non_clearable` integer DEFAULT " + Settings.defaultIgnoreNonClearable + ";");
                db.execSQL("ALTER TABLE " + AppNotificationDb.tableName + " ADD COLUMN `upper_case` integer DEFAULT " + Settings.defaultUpperCase + ";");
                db.execSQL("ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `upper_case` integer DEFAULT " + Settings.defaultUpperCase + ";");
                sql = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `upper_case` integer DEFAULT " + Settings.defaultUpperCase + ";";
            } else if(version == 67) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `pump` text DEFAULT '" + Settings.defaultPump + "';";
            } else if(version == 68) {
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `weather_current_temp` integer DEFAULT " + Settings.defaultWeatherCurrentTemp + ";";
            } else if(version == 69) {
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `notifications_fast_button` integer DEFAULT " + Settings.defaultNotificationsFastButton + ";");
                db.execSQL("ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `heartrate_fast_button` integer DEFAULT " + Settings.defaultHeartrateFastButton + ";");
                sql = "ALTER TABLE " + SettingsDatabase.tableName + " ADD COLUMN `func_button_fast_button` integer DEFAULT " + Settings.defaultFuncButtonFastButton + ";";
            } else {
                // No schema change for this version
                return;
            }
        } else {
            // Version 44: the custom-icon column, with the same default as in step 43, goes to the
            // alarm, SMS, call and NotificationDatabase tables; the last of these depends on the
            // table made in step 29.
            db.execSQL("ALTER TABLE " + AlarmDB.tableName + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + Settings.defaultNotificationUseCustomIcon + ";");
            db.execSQL("ALTER TABLE " + SmsNotificationDb.TABLE_NAME + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + Settings.defaultNotificationUseCustomIcon + ";");
            db.execSQL("ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + Settings.defaultNotificationUseCustomIcon + ";");
            sql = "ALTER TABLE " + NotificationDatabase.tableName + " ADD COLUMN `notification_use_custom_icon` integer DEFAULT " + Settings.defaultNotificationUseCustomIcon + ";";
        }
        // Single execution point for the last or only statement of each step; the earlier
        // statements of multi-statement steps have already run by now.
        db.execSQL(sql);
    }

    /**
     * Reads a float column by name. getColumnIndex returns -1 when the cursor has no such column.
     * In that case the error is logged, parseError is set, and -1f comes back instead of a cursor
     * read, so no exception reaches the caller.
     */
    public static float readFloat(Cursor cursor, String text) {
        int columnIndex = cursor.getColumnIndex(text);
        if(columnIndex == -1) {
            AppUtils.logError("DBHelper.ParseInt " + text + " == -1");
            parseError = true;
            return -1f;
        } else {
            return cursor.getFloat(columnIndex);
        }
    }

    /**
     * Integer counterpart of readFloat, with -1 as the missing-column result. The value comes from
     * the cursor's current row, so the cursor must already be positioned on a row.
     */
    public static int readInt(Cursor cursor, String text) {
        int columnIndex = cursor.getColumnIndex(text);
        if(columnIndex == -1) {
            AppUtils.logError("DBHelper.ParseInt " + text + " == -1");
            parseError = true;
            return -1;
        } else {
            return cursor.getInt(columnIndex);
        }
    }

    /**
     * String counterpart: a missing column yields an empty string and sets parseError, while a
     * present column is returned as the cursor gives it.
     */
    public static String readString(Cursor cursor, String text) {
        int columnIndex = cursor.getColumnIndex(text);
        if(columnIndex == -1) {
            AppUtils.logError("DBHelper.ParseString " + text + " == -1");
            parseError = true;
            return "";
        } else {
            return cursor.getString(columnIndex);
        }
    }

    /**
     * Reports whether any read since the last clearParseError found a missing column. Because the
     * flag is static and shared, a caller checking one batch of reads should clear it first, then
     * read, then check; reads from other code in between also count.
     */
    public static boolean hasParseError() {
        return parseError;
    }

    public static void clearParseError() {
        parseError = false;
    }

    /**
     * Copies the file at the given path to import_temp_db.sqlite in folderName, then builds an
     * ImportDbHelper with MainService.context and returns its imported field. It returns false
     * without building that helper when the storage root is not writable or the copy throws; the
     * exception is logged and not rethrown.
     */
    public boolean importDatabase(File file) {
        String path = file.getPath();
        boolean result = false;
        AppUtils.logInfo("DBHelpert.ImportDB path=" + path);
        boolean success;
        try {
            File externalDir = Environment.getExternalStorageDirectory();

            // canWrite is checked on the storage root; when it is false, nothing is copied and the
            // result stays false.
            if (externalDir.canWrite()) {
                // try-with-resources closes both channels even when the transfer throws, and
                // FileOutputStream truncates any temporary file left by an earlier import before
                // writing.
                try (FileChannel src = (new FileInputStream(path)).getChannel();
                     FileChannel dst = new FileOutputStream(new File(externalDir,
                        "/" + folderName + "/import_temp_db.sqlite")).getChannel()) {
                    // Asks for src.size() bytes, the whole source as measured when the copy
                    // starts, written into dst from offset 0.
                    dst.transferFrom(src, 0, src.size());
                }

                success = true;
            } else {
                success = false;
            }
        } catch (Exception e) {
            AppUtils.logError(e.toString());
            success = false;
        }
        if(success) {
            // Reached only after the copy succeeded; the import outcome comes entirely from
            // ImportDbHelper, which is built with the service context rather than one passed in.
            result = (new ImportDbHelper(MainService.context)).imported;
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("MBM", "DBHelper.onCreate");
        createAllTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.logInfo("DBHelper.onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.logInfo("DBHelper.onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Runs each intermediate step in order. For example, a file at version 40 opened with 70
        // calls applyUpgrade with 41, 42 and so on up to 70; 44 adds the custom-icon columns,
        // while 52 and 70 return without changes.
        while (oldVersion < newVersion) {
            oldVersion++;
            try {
                // A failing step is logged and skipped rather than aborting the upgrade. Later
                // steps still run, and the stored version still ends at newVersion even when some
                // column of the failed step was not added.
                applyUpgrade(db, oldVersion);
            } catch (SQLException e) {
                AppUtils.logError("DBHelper.onUpgrade SQLException " + e.getMessage());
            }
        }
    }
}
