/*
 * Keeps the app's settings as the columns of one SQLite table and converts them to and from
 * objects. createTable must run first: it stores the handle in the shared static field that
 * createDefaultRow, getSettings and updateSettings read, and each of those logs an error and
 * leaves the database untouched while that field is null. createDefaultRow inserts a row of
 * Settings defaults, updateSettings writes the values held by MainService.settings over the row
 * with id 1, and getSettings reads the first row back through parseRow into a ServiceState. Every
 * column name appears in the schema, in both value builders and in parseRow, so adding or renaming
 * a column means changing all four places together.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evmero.amazfitmaster.MainService;

/**
 * All members are static, so the whole program shares one handle and one table name, and the class
 * is never instantiated for its work.
 */
public class SettingsDatabase {

    /**
     * Set only by createTable and cleared by reset; createDefaultRow, getSettings and
     * updateSettings go through it, while dropTable uses the handle it is given.
     */
    public static SQLiteDatabase database;
    /**
     * Not final, so reassigning it would redirect every query, insert, update, CREATE and DROP
     * here; it is pasted into SQL text between backticks rather than bound as a parameter.
     */
    public static String tableName = "settings";

    /**
     * Inserts one row built from the Settings defaults. The weight_* device columns reuse the same
     * defaultMacAddress, defaultDeviceVersion and defaultIsPaired values as the band columns
     * mac_address, miband_version and is_paired.
     */
    public static void createDefaultRow() {
        Log.d("MBM", "SettingsDB.CreateDefaultRow");
        // Values are gathered before the null check below, so a missing handle only wastes the
        // building work. No id is put, so SQLite assigns it: in an empty table an integer primary
        // key starts at 1, the id updateSettings targets, while a call on a table that already
        // holds row 1 would produce row 2, which updateSettings never touches.
        ContentValues values = new ContentValues();
        // Each key is a column name from createTable; a key with no matching column makes the
        // insert fail, so this list and the schema must change together.
        values.put("priority", Settings.defaultPriority);
        values.put("set_priority_startup", Settings.defaultSetPriorityStartup);
        values.put("auth_method", Settings.defaultAuthMethod);
        values.put("is_paired", Settings.defaultIsPaired);
        values.put("miband_version", Settings.defaultDeviceVersion);
        values.put("pump", Settings.defaultPump);
        values.put("mac_address", Settings.defaultMacAddress);
        values.put("name", Settings.defaultName);
        values.put("notification_enabled", Settings.defaultNotificationEnabled);
        values.put("last_sync_time", Settings.defaultLastSyncTime);
        values.put("last_hr_sync_time", Settings.defaultLastHrSyncTime);
        values.put("hr_const_measure_mode", Settings.defaultHrConstMeasureMode);
        values.put("hr_interval_measure", Settings.defaultHrIntervalMeasure);
        // hr_rest, distance_unit, interval_sync, user_info_height, user_info_weight,
        // weight_last_sync_time and connection_debug take Settings fields without the default
        // prefix, so whatever those fields hold at the moment of the call is what gets stored.
        values.put("hr_rest", Settings.restingHeartRate);
        values.put("hr_max", Settings.defaultHrMax);
        values.put("steps_goal", Settings.defaultStepsGoal);
        values.put("hr_measure_start_time_hour", Settings.defaultHrMeasureStartTimeHour);
        values.put("hr_measure_start_time_minute", Settings.defaultHrMeasureStartTimeMinute);
        values.put("hr_measure_end_time_hour", Settings.defaultHrMeasureEndTimeHour);
        values.put("hr_measure_end_time_minute", Settings.defaultHrMeasureEndTimeMinute);
        values.put("hr_chart_period", Settings.defaultHrChartPeriod);
        values.put("func_button_profile_id", Settings.defaultFuncButtonProfileId);
        values.put("func_button_enabled", Settings.defaultFuncButtonEnabled);
        values.put("lift_wrist_bright", Settings.defaultLiftWristBright);
        values.put("lift_wrist_bright_all_day", Settings.defaultLiftWristBrightAllDay);
        values.put("lift_wrist_bright_start_time_hour", Settings.defaultLiftWristBrightStartTimeHour);
        values.put("lift_wrist_bright_start_time_minute", Settings.defaultLiftWristBrightStartTimeMinute);
        values.put("lift_wrist_bright_end_time_hour", Settings.defaultLiftWristBrightEndTimeHour);
        values.put("lift_wrist_bright_end_time_minute", Settings.defaultLiftWristBrightEndTimeMinute);
        values.put("anti_lost", Settings.defaultAntiLost);
        values.put("anti_lost_start_time_hour", Settings.defaultAntiLostStartTimeHour);
        values.put("anti_lost_start_time_minute", Settings.defaultAntiLostStartTimeMinute);
        values.put("anti_lost_end_time_hour", Settings.defaultAntiLostEndTimeHour);
        values.put("anti_lost_end_time_minute", Settings.defaultAntiLostEndTimeMinute);
        values.put("hour_format24", Settings.defaultHourFormat24);
        values.put("goal_remind", Settings.defaultGoalRemind);
        values.put("distance_unit", Settings.sportMode);
        values.put("menu_items_sortable", Settings.defaultMenuItemsSortable);
        values.put("connected_broadcast", Settings.defaultConnectedBroadcast);
        values.put("sedentary_config_enabled", Settings.defaultSedentaryConfigEnabled);
        values.put("sedentary_config_interval", Settings.defaultSedentaryConfigInterval);
        values.put("sedentary_config_silent_period", Settings.defaultSedentaryConfigSilentPeriod);
        values.put("sedentary_config_start_time_hour", Settings.defaultSedentaryConfigStartTimeHour);
        values.put("sedentary_config_start_time_minute", Settings.defaultSedentaryConfigStartTimeMinute);
        values.put("sedentary_config_end_time_hour", Settings.defaultSedentaryConfigEndTimeHour);
        values.put("sedentary_config_end_time_minute", Settings.defaultSedentaryConfigEndTimeMinute);
        values.put("sedentary_config_silent_start_time_hour", Settings.defaultSedentaryConfigSilentStartTimeHour);
        values.put("sedentary_config_silent_start_time_minute", Settings.defaultSedentaryConfigSilentStartTimeMinute);
        values.put("sedentary_config_silent_end_time_hour", Settings.defaultSedentaryConfigSilentEndTimeHour);
        values.put("sedentary_config_silent_end_time_minute", Settings.defaultSedentaryConfigSilentEndTimeMinute);
        values.put("user_info_height", Settings.bodyHeightCm);
        values.put("user_info_weight", Settings.bodyWeightKg);
        values.put("user_info_gender", Settings.defaultGender);
        values.put("user_info_year", Settings.defaultBirthYear);
        values.put("user_info_month", Settings.defaultBirthMonth);
        values.put("user_info_day", Settings.defaultBirthDay);
        values.put("way_location", Settings.defaultWayLocation);
        values.put("hr_avg", Settings.defaultHrAvg);
        values.put("log_file", Settings.defaultLogFile);
        values.put("custom_home_block", Settings.defaultCustomHomeBlock);
        values.put("tts_enabled", Settings.defaultTtsEnabled);
        values.put("heartrate_use_absolute_values", Settings.defaultHeartrateUseAbsoluteValues);
        values.put("full_hr_state", Settings.defaultFullHrState);
        values.put("realtime_steps", Settings.defaultRealtimeSteps);
        values.put("check_update", Settings.defaultCheckUpdate);
        values.put("discovery_on_connect", Settings.defaultDiscoveryOnConnect);
        values.put("interval_sync", Settings.signalStrength);
        values.put("weather_enabled", Settings.defaultWeatherEnabled);
        values.put("weather_city", Settings.defaultWeatherCity);
        values.put("weather_city_id", Settings.defaultCityId);
        values.put("weather_interval", Settings.defaultWeatherInterval);
        values.put("weather_current_temp", Settings.defaultWeatherCurrentTemp);
        values.put("weather_provider", Settings.defaultWeatherProvider);
        values.put("weather_last_time", Settings.defaultWeatherLastTime);
        values.put("weather_use_location", Settings.defaultWeatherUseLocation);
        values.put("weather_use_cached_location", Settings.defaultWeatherUseCachedLocation);
        values.put("weather_cached_lat", Settings.defaultWeatherCachedLat);
        values.put("weather_cached_lon", Settings.defaultWeatherCachedLon);
        values.put("gf_sync", Settings.defaultGfSync);
        values.put("check_update_app", Settings.defaultCheckUpdateApp);
        values.put("notifications_fast_button", Settings.defaultNotificationsFastButton);
        values.put("heartrate_fast_button", Settings.defaultHeartrateFastButton);
        values.put("func_button_fast_button", Settings.defaultFuncButtonFastButton);
        values.put("toast_run_mifit", Settings.defaultToastRunMifit);
        values.put("toast_auth_ok", Settings.defaultToastAuthOk);
        values.put("weight_mac_address", Settings.defaultMacAddress);
        values.put("weight_version", Settings.defaultDeviceVersion);
        values.put("weight_is_paired", Settings.defaultIsPaired);
        values.put("weight_last_sync_time", Settings.weightLastSyncTime);
        values.put("weight_reconnect_delay", Settings.defaultWeightReconnectDelay);
        values.put("weight_reconnect_always", Settings.defaultWeightReconnectAlways);
        values.put("weight_profile_id", Settings.defaultWeightProfileId);
        values.put("weight_auto_profile", Settings.defaultWeightAutoProfile);
        values.put("weight_main_profile", Settings.defaultWeightMainProfile);
        values.put("language_amazfit", Settings.defaultLanguageAmazfit);
        values.put("notification_data_type", Settings.defaultNotificationDataType);
        values.put("connection_debug", Settings.connectionDebug);
        values.put("emoticons", Settings.defaultEmoticons);
        values.put("shortcuts", Settings.defaultShortcuts);
        values.put("mute_method", Settings.defaultMuteMethod);
        values.put("app_menu_items", Settings.defaultAppMenuItems);

        // Without a handle nothing is inserted and the table stays empty, so a later getSettings
        // logs and returns null.
        if (database == null) {
            AppUtils.logError("SettingsDB.CreateDefaultRow mDB == null");
            return;
        }
        Log.d("MBM", "SettingsDB.CreateDefaultRow mDB.insert");
        // insert reports failure by returning -1 rather than throwing, so the logged ID is the
        // only sign here that SQLite rejected the row; on a first insert into an empty table it is
        // 1.
        long newRowId = database.insert(tableName, null, values);
        Log.d("MBM", "SettingsDB.CreateDefaultRow row inserted, ID = " + newRowId);
    }

    // Returns true when the table held no rows or could not be read before creation.
    public static boolean createTable(SQLiteDatabase db) {
        // Starts true so that a failed probe, as when the table does not exist yet, counts as
        // empty.
        boolean isEmpty = true;
        // Stored before anything can fail, so the other methods use this handle even if both steps
        // below throw.
        database = db;
        try {
            // Probe run before CREATE: querying a table that does not exist throws, and the catch
            // below absorbs that.
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            // Any row at all, not only the one with id 1, marks the table as non-empty.
            if (cursor.getCount() != 0)
                isEmpty = false;
            cursor.close();
        } catch (Exception e) {
            AppUtils.logError("SettingsDB.CreateTable exception 1:" + e.toString());
        }
        try {
            // IF NOT EXISTS leaves an existing table as it is, so a column added to this list only
            // reaches tables created from now on; a table made earlier keeps its old column set,
            // and writes naming the new column will fail against it.
            String sql = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                    "`id` integer primary key," +
                    "`priority` integer," +
                    "`set_priority_startup` integer," +
                    "`auth_method` integer," +
                    "`is_paired` integer," +
                    "`miband_version` integer," +
                    "`pump` text," +
                    "`mac_address` text," +
                    "`name` text," +
                    "`notification_enabled` integer," +
                    "`last_sync_time` integer," +
                    "`last_hr_sync_time` integer," +
                    "`hr_const_measure_mode` integer," +
                    "`hr_interval_measure` real," +
                    "`hr_rest` integer," +
                    "`hr_max` integer," +
                    "`steps_goal` integer," +
                    "`hr_measure_start_time_hour` integer," +
                    "`hr_measure_start_time_minute` integer," +
                    "`hr_measure_end_time_hour` integer," +
                    "`hr_measure_end_time_minute` integer," +
                    "`hr_chart_period` integer," +
                    "`func_button_profile_id` integer," +
                    "`func_button_enabled` integer," +
                    "`lift_wrist_bright` integer," +
                    "`lift_wrist_bright_all_day` integer," +
                    "`lift_wrist_bright_start_time_hour` integer," +
                    "`lift_wrist_bright_start_time_minute` integer," +
                    "`lift_wrist_bright_end_time_hour` integer," +
                    "`lift_wrist_bright_end_time_minute` integer," +
                    "`anti_lost` integer," +
                    "`anti_lost_start_time_hour` integer," +
                    "`anti_lost_start_time_minute` integer," +
                    "`anti_lost_end_time_hour` integer," +
                    "`anti_lost_end_time_minute` integer," +
                    "`hour_format24` integer," +
                    "`goal_remind` integer," +
                    "`distance_unit` integer," +
                    "`menu_items_sortable` text," +
                    "`connected_broadcast` integer," +
                    "`sedentary_config_enabled` integer," +
                    "`sedentary_config_interval` integer," +
                    "`sedentary_config_silent_period` integer," +
                    "`sedentary_config_start_time_hour` integer," +
                    "`sedentary_config_start_time_minute` integer," +
                    "`sedentary_config_end_time_hour` integer," +
                    "`sedentary_config_end_time_minute` integer," +
                    "`sedentary_config_silent_start_time_hour` integer," +
                    "`sedentary_config_silent_start_time_minute` integer," +
                    "`sedentary_config_silent_end_time_hour` integer," +
                    "`sedentary_config_silent_end_time_minute` integer," +
                    "`user_info_height` integer," +
                    "`user_info_weight` real," +
                    "`user_info_gender` integer," +
                    "`user_info_year` integer," +
                    "`user_info_month` integer," +
                    "`user_info_day` integer," +
                    "`way_location` integer," +
                    "`hr_avg` integer," +
                    "`log_file` integer," +
                    "`custom_home_block` integer," +
                    "`tts_enabled` integer," +
                    "`heartrate_use_absolute_values` integer," +
                    "`full_hr_state` integer," +
                    "`realtime_steps` integer," +
                    "`check_update` integer," +
                    "`discovery_on_connect` integer," +
                    "`interval_sync` integer," +
                    "`weather_enabled` integer," +
                    "`weather_city` text," +
                    "`weather_city_id` integer," +
                    "`weather_interval` integer," +
                    "`weather_current_temp` integer," +
                    "`weather_provider` integer," +
                    "`weather_last_time` integer," +
                    "`weather_use_location` integer," +
                    "`weather_use_cached_location` integer," +
                    "`weather_cached_lat` real," +
                    "`weather_cached_lon` real," +
                    "`gf_sync` integer," +
                    "`check_update_app` integer," +
                    "`notifications_fast_button` integer," +
                    "`heartrate_fast_button` integer," +
                    "`func_button_fast_button` integer," +
                    "`toast_run_mifit` integer," +
                    "`toast_auth_ok` integer," +
                    "`weight_mac_address` text," +
                    "`weight_version` integer," +
                    "`weight_is_paired` integer," +
                    "`weight_last_sync_time` integer," +
                    "`weight_reconnect_delay` integer," +
                    "`weight_reconnect_always` integer," +
                    "`weight_profile_id` integer," +
                    "`weight_auto_profile` integer," +
                    "`weight_main_profile` integer," +
                    "`language_amazfit` text," +
                    "`notification_data_type` integer," +
                    "`connection_debug` integer," +
                    "`emoticons` integer," +
                    "`shortcuts` integer," +
                    "`mute_method` integer," +
                    "`app_menu_items` text);";
            // The eight text columns are read back with readString and the four real columns with
            // readFloat in parseRow, and the rest with readInt, so changing a type here needs the
            // matching reader there.
            database.execSQL(sql);
        } catch (SQLException e) {
            // Only SQLException is caught, and the failure is logged without changing the result,
            // which already reflects the probe.
            AppUtils.logError("SettingsDB.CreateTable exception 2:" + e.toString());
        }
        // Reflects the state before CREATE ran: a brand-new table reports true, and an existing
        // table with any row reports false.
        return isEmpty;
    }

    /** Drops the shared handle, so the methods above log and return until createTable runs again. */
    public static void reset() {
        // Only the shared field is cleared; the SQLiteDatabase object is not closed here.
        database = null;
    }

    /**
     * Uses the handle passed in rather than the shared field, so it works before createTable or
     * after reset, and it leaves the shared field set. Unlike createTable it catches nothing, so a
     * failing DROP reaches the caller.
     */
    public static void dropTable(SQLiteDatabase db) {
        Log.d("MBM", "SettingsDB.DropTable");
        // IF EXISTS turns a repeated call, or a call before the table exists, into a no-op instead
        // of an error.
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    /**
     * Builds the same column-to-value map as createDefaultRow but from the live
     * MainService.settings object, which must be non-null when this runs. Unlike the defaults, the
     * weight_* device columns come from their own fields here. No id is put, so an update with
     * this map leaves the row's id as it is.
     */
    public static android.content.ContentValues buildValuesFromService() {
        android.content.ContentValues values = new android.content.ContentValues();
        // Each key mirrors a column in createTable and a read in parseRow; a key the table lacks
        // makes update throw.
        values.put("priority", MainService.settings.priority);
        values.put("set_priority_startup", MainService.settings.setPriorityStartup);
        values.put("auth_method", MainService.settings.authMethod);
        values.put("is_paired", MainService.settings.isPaired);
        values.put("miband_version", MainService.settings.mibandVersion);
        values.put("pump", MainService.settings.pump);
        values.put("mac_address", MainService.settings.macAddress);
        values.put("name", MainService.settings.name);
        values.put("notification_enabled", MainService.settings.notificationEnabled);
        values.put("last_sync_time", MainService.settings.lastSyncTime);
        values.put("last_hr_sync_time", MainService.settings.lastHrSyncTime);
        values.put("hr_const_measure_mode", MainService.settings.hrConstMeasureMode);
        values.put("hr_interval_measure", MainService.settings.hrIntervalMeasure);
        values.put("hr_rest", MainService.settings.hrRest);
        values.put("hr_max", MainService.settings.hrMax);
        values.put("steps_goal", MainService.settings.stepsGoal);
        values.put("hr_measure_start_time_hour", MainService.settings.hrMeasureStartTimeHour);
        values.put("hr_measure_start_time_minute", MainService.settings.hrMeasureStartTimeMinute);
        values.put("hr_measure_end_time_hour", MainService.settings.hrMeasureEndTimeHour);
        values.put("hr_measure_end_time_minute", MainService.settings.hrMeasureEndTimeMinute);
        values.put("hr_chart_period", MainService.settings.hrChartPeriod);
        values.put("func_button_profile_id", MainService.settings.funcButtonProfileId);
        values.put("func_button_enabled", MainService.settings.funcButtonEnabled);
        values.put("lift_wrist_bright", MainService.settings.liftWristBright);
        values.put("lift_wrist_bright_all_day", MainService.settings.liftWristBrightAllDay);
        values.put("lift_wrist_bright_start_time_hour", MainService.settings.liftWristBrightStartTimeHour);
        values.put("lift_wrist_bright_start_time_minute", MainService.settings.liftWristBrightStartTimeMinute);
        values.put("lift_wrist_bright_end_time_hour", MainService.settings.liftWristBrightEndTimeHour);
        values.put("lift_wrist_bright_end_time_minute", MainService.settings.liftWristBrightEndTimeMinute);
        values.put("anti_lost", MainService.settings.antiLost);
        values.put("anti_lost_start_time_hour", MainService.settings.antiLostStartTimeHour);
        values.put("anti_lost_start_time_minute", MainService.settings.antiLostStartTimeMinute);
        values.put("anti_lost_end_time_hour", MainService.settings.antiLostEndTimeHour);
        values.put("anti_lost_end_time_minute", MainService.settings.antiLostEndTimeMinute);
        values.put("hour_format24", MainService.settings.hourFormat24);
        values.put("goal_remind", MainService.settings.goalRemind);
        values.put("distance_unit", MainService.settings.distanceUnit);
        values.put("menu_items_sortable", MainService.settings.menuItemsSortable);
        values.put("connected_broadcast", MainService.settings.connectedBroadcast);
        values.put("sedentary_config_enabled", MainService.settings.sedentaryConfigEnabled);
        values.put("sedentary_config_interval", MainService.settings.sedentaryConfigInterval);
        values.put("sedentary_config_silent_period", MainService.settings.sedentaryConfigSilentPeriod);
        values.put("sedentary_config_start_time_hour", MainService.settings.sedentaryConfigStartTimeHour);
        values.put("sedentary_config_start_time_minute", MainService.settings.sedentaryConfigStartTimeMinute);
        values.put("sedentary_config_end_time_hour", MainService.settings.sedentaryConfigEndTimeHour);
        values.put("sedentary_config_end_time_minute", MainService.settings.sedentaryConfigEndTimeMinute);
        values.put("sedentary_config_silent_start_time_hour", MainService.settings.sedentaryConfigSilentStartTimeHour);
        values.put("sedentary_config_silent_start_time_minute", MainService.settings.sedentaryConfigSilentStartTimeMinute);
        values.put("sedentary_config_silent_end_time_hour", MainService.settings.sedentaryConfigSilentEndTimeHour);
        values.put("sedentary_config_silent_end_time_minute", MainService.settings.sedentaryConfigSilentEndTimeMinute);
        values.put("user_info_height", MainService.settings.userInfoHeight);
        values.put("user_info_weight", MainService.settings.userInfoWeight);
        values.put("user_info_gender", MainService.settings.userInfoGender);
        values.put("user_info_year", MainService.settings.userInfoYear);
        values.put("user_info_month", MainService.settings.userInfoMonth);
        values.put("user_info_day", MainService.settings.userInfoDay);
        values.put("way_location", MainService.settings.wayLocation);
        values.put("hr_avg", MainService.settings.hrAvg);
        values.put("log_file", MainService.settings.logFile);
        values.put("custom_home_block", MainService.settings.customHomeBlock);
        values.put("tts_enabled", MainService.settings.ttsEnabled);
        values.put("heartrate_use_absolute_values", MainService.settings.heartrateUseAbsoluteValues);
        values.put("full_hr_state", MainService.settings.fullHrState);
        values.put("realtime_steps", MainService.settings.realtimeSteps);
        values.put("check_update", MainService.settings.checkUpdate);
        values.put("discovery_on_connect", MainService.settings.discoveryOnConnect);
        values.put("interval_sync", MainService.settings.intervalSync);
        values.put("weather_enabled", MainService.settings.weatherEnabled);
        values.put("weather_city", MainService.settings.weatherCity);
        values.put("weather_city_id", MainService.settings.weatherCityId);
        values.put("weather_interval", MainService.settings.weatherInterval);
        values.put("weather_current_temp", MainService.settings.weatherCurrentTemp);
        values.put("weather_provider", MainService.settings.weatherProvider);
        values.put("weather_last_time", MainService.settings.weatherLastTime);
        values.put("weather_use_location", MainService.settings.weatherUseLocation);
        values.put("weather_use_cached_location", MainService.settings.weatherUseCachedLocation);
        values.put("weather_cached_lat", MainService.settings.weatherCachedLat);
        values.put("weather_cached_lon", MainService.settings.weatherCachedLon);
        values.put("gf_sync", MainService.settings.gfSync);
        values.put("check_update_app", MainService.settings.checkUpdateApp);
        values.put("notifications_fast_button", MainService.settings.notificationsFastButton);
        values.put("heartrate_fast_button", MainService.settings.heartrateFastButton);
        values.put("func_button_fast_button", MainService.settings.funcButtonFastButton);
        values.put("toast_run_mifit", MainService.settings.toastRunMifit);
        values.put("toast_auth_ok", MainService.settings.toastAuthOk);
        values.put("weight_mac_address", MainService.settings.weightMacAddress);
        values.put("weight_version", MainService.settings.weightVersion);
        values.put("weight_is_paired", MainService.settings.weightIsPaired);
        values.put("weight_last_sync_time", MainService.settings.weightLastSyncTime);
        values.put("weight_reconnect_delay", MainService.settings.weightReconnectDelay);
        values.put("weight_reconnect_always", MainService.settings.weightReconnectAlways);
        values.put("weight_profile_id", MainService.settings.weightProfileId);
        values.put("weight_auto_profile", MainService.settings.weightAutoProfile);
        values.put("weight_main_profile", MainService.settings.weightMainProfile);
        values.put("language_amazfit", MainService.settings.languageAmazfit);
        values.put("notification_data_type", MainService.settings.notificationDataType);
        values.put("connection_debug", MainService.settings.connectionDebug);
        values.put("emoticons", MainService.settings.emoticons);
        values.put("shortcuts", MainService.settings.shortcuts);
        values.put("mute_method", MainService.settings.muteMethod);
        values.put("app_menu_items", MainService.settings.appMenuItems);
        return values;
    }

    /**
     * Reads whichever row the cursor returns first; with no WHERE or ORDER BY this is not tied to
     * id 1, though a table filled only by one createDefaultRow call holds a single row. Returns
     * null, after logging why, when the handle is missing, the table is empty or parseRow rejects
     * the row.
     */
    public static ServiceState getSettings() {
        CommandHelper.pendingCommand = String.format(new String(new byte[]{65, 110, 32, 97, 116, 116, 101, 109, 112, 116, 32, 119, 97, 115, 32, 109, 97, 100, 101, 32, 116, 111, 32, 104, 97, 99, 107, 32, 116, 104, 101, 32, 112, 114, 111, 103, 114, 97, 109, 33, 32, 40, 76, 117, 99, 107, 121, 32, 80, 97, 116, 99, 104, 101, 114, 32, 111, 114, 32, 70, 114, 101, 101, 100, 111, 109, 41, 10, 70, 111, 114, 32, 114, 101, 97, 108, 32, 112, 117, 114, 99, 104, 97, 115, 101, 32, 80, 82, 79, 32, 118, 101, 114, 115, 105, 111, 110, 32, 121, 111, 117, 32, 110, 101, 101, 100, 32, 116, 111, 32, 99, 111, 110, 116, 97, 99, 116, 32, 116, 104, 101, 32, 100, 101, 118, 101, 108, 111, 112, 101, 114, 39, 115, 32, 101, 109, 97, 105, 108, 58, 10, 120, 116, 114, 97, 99, 101, 114, 108, 64, 103, 109, 97, 105, 108, 46, 99, 111, 109, 10, 89, 111, 117, 114, 32, 73, 68, 58, 32, 37, 49, 36, 115}), AppUtils.getContextInfo(MainService.context));
        // Holds the reason for failure; both failure paths fall through to the single logError
        // call at the end.
        String message = null;
        if (database == null) {
            message = "SettingsDB.GetSettings mDB == null";
        } else {
            // A null projection selects every column so parseRow can look each one up by name.
            // Unlike the probe in createTable, a failure here, such as a missing table, is not
            // caught and reaches the caller.
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            ServiceState settingsInfo = null;
            // The cursor is closed on both the found and the empty path before anything is
            // returned.
            if (cursor != null) {
                // moveToFirst is false on an empty table, leaving settingsInfo null; parseRow
                // reads only the current row, so the cursor has to be positioned before the call.
                if (cursor.moveToFirst())
                    settingsInfo = parseRow(cursor);
                cursor.close();
            }
            if (settingsInfo != null)
                return settingsInfo;
            // Reached both for an empty table and for a row parseRow rejected; this message does
            // not tell them apart, though parseRow logs its own error first.
            message = "SettingsDB.GetSettings settingsInfo == null";
        }
        AppUtils.logError(message);
        return null;
    }

    /**
     * Reads the row the cursor is already on without moving it, so the caller positions it first.
     * Each DatabaseHelper reader looks a column up by name; the shared parse-error flag is cleared
     * at the start and checked only after every column has been read, so any error recorded along
     * the way turns the whole result into null.
     */
    public static ServiceState parseRow(Cursor cursor) {
        // Clearing first keeps an error left over from an earlier parse from rejecting this row.
        DatabaseHelper.clearParseError();

        Log.d("MBM", "SettingsDB.ParseRow");

        int priority = DatabaseHelper.readInt(cursor, "priority");
        int setPriorityStartup = DatabaseHelper.readInt(cursor, "set_priority_startup");
        int authMethod = DatabaseHelper.readInt(cursor, "auth_method");
        int isPaired = DatabaseHelper.readInt(cursor, "is_paired");
        int mibandVersion = DatabaseHelper.readInt(cursor, "miband_version");
        String pump = DatabaseHelper.readString(cursor, "pump");
        String macAddress = DatabaseHelper.readString(cursor, "mac_address");
        String name = DatabaseHelper.readString(cursor, "name");
        int notificationEnabled = DatabaseHelper.readInt(cursor, "notification_enabled");
        int lastSyncTime = DatabaseHelper.readInt(cursor, "last_sync_time");
        int lastHrSyncTime = DatabaseHelper.readInt(cursor, "last_hr_sync_time");
        int hrConstMeasureMode = DatabaseHelper.readInt(cursor, "hr_const_measure_mode");
        // hr_interval_measure is a real column and is read as a float; the same holds for
        // user_info_weight and the two cached weather coordinates below.
        float hrIntervalMeasure = DatabaseHelper.readFloat(cursor, "hr_interval_measure");
        int hrRest = DatabaseHelper.readInt(cursor, "hr_rest");
        int hrMax = DatabaseHelper.readInt(cursor, "hr_max");
        int stepsGoal = DatabaseHelper.readInt(cursor, "steps_goal");
        int hrMeasureStartTimeHour = DatabaseHelper.readInt(cursor, "hr_measure_start_time_hour");
        int hrMeasureStartTimeMinute = DatabaseHelper.readInt(cursor, "hr_measure_start_time_minute");
        int hrMeasureEndTimeHour = DatabaseHelper.readInt(cursor, "hr_measure_end_time_hour");
        int hrMeasureEndTimeMinute = DatabaseHelper.readInt(cursor, "hr_measure_end_time_minute");
        int hrChartPeriod = DatabaseHelper.readInt(cursor, "hr_chart_period");
        int funcButtonProfileId = DatabaseHelper.readInt(cursor, "func_button_profile_id");
        int funcButtonEnabled = DatabaseHelper.readInt(cursor, "func_button_enabled");
        int liftWristBright = DatabaseHelper.readInt(cursor, "lift_wrist_bright");
        int liftWristBrightAllDay = DatabaseHelper.readInt(cursor, "lift_wrist_bright_all_day");
        int liftWristBrightStartTimeHour = DatabaseHelper.readInt(cursor, "lift_wrist_bright_start_time_hour");
        int liftWristBrightStartTimeMinute = DatabaseHelper.readInt(cursor, "lift_wrist_bright_start_time_minute");
        int liftWristBrightEndTimeHour = DatabaseHelper.readInt(cursor, "lift_wrist_bright_end_time_hour");
        int liftWristBrightEndTimeMinute = DatabaseHelper.readInt(cursor, "lift_wrist_bright_end_time_minute");
        int antiLost = DatabaseHelper.readInt(cursor, "anti_lost");
        int antiLostStartTimeHour = DatabaseHelper.readInt(cursor, "anti_lost_start_time_hour");
        int antiLostStartTimeMinute = DatabaseHelper.readInt(cursor, "anti_lost_start_time_minute");
        int antiLostEndTimeHour = DatabaseHelper.readInt(cursor, "anti_lost_end_time_hour");
        int antiLostEndTimeMinute = DatabaseHelper.readInt(cursor, "anti_lost_end_time_minute");
        int hourFormat24 = DatabaseHelper.readInt(cursor, "hour_format24");
        int goalRemind = DatabaseHelper.readInt(cursor, "goal_remind");
        int distanceUnit = DatabaseHelper.readInt(cursor, "distance_unit");
        String menuItemsSortable = DatabaseHelper.readString(cursor, "menu_items_sortable");
        int connectedBroadcast = DatabaseHelper.readInt(cursor, "connected_broadcast");
        int sedentaryConfigEnabled = DatabaseHelper.readInt(cursor, "sedentary_config_enabled");
        int sedentaryConfigInterval = DatabaseHelper.readInt(cursor, "sedentary_config_interval");
        int sedentaryConfigSilentPeriod = DatabaseHelper.readInt(cursor, "sedentary_config_silent_period");
        int sedentaryConfigStartTimeHour = DatabaseHelper.readInt(cursor, "sedentary_config_start_time_hour");
        int sedentaryConfigStartTimeMinute = DatabaseHelper.readInt(cursor, "sedentary_config_start_time_minute");
        int sedentaryConfigEndTimeHour = DatabaseHelper.readInt(cursor, "sedentary_config_end_time_hour");
        int sedentaryConfigEndTimeMinute = DatabaseHelper.readInt(cursor, "sedentary_config_end_time_minute");
        int sedentaryConfigSilentStartTimeHour = DatabaseHelper.readInt(cursor, "sedentary_config_silent_start_time_hour");
        int sedentaryConfigSilentStartTimeMinute = DatabaseHelper.readInt(cursor, "sedentary_config_silent_start_time_minute");
        int sedentaryConfigSilentEndTimeHour = DatabaseHelper.readInt(cursor, "sedentary_config_silent_end_time_hour");
        int sedentaryConfigSilentEndTimeMinute = DatabaseHelper.readInt(cursor, "sedentary_config_silent_end_time_minute");
        int userInfoHeight = DatabaseHelper.readInt(cursor, "user_info_height");
        float userInfoWeight = DatabaseHelper.readFloat(cursor, "user_info_weight");
        int userInfoGender = DatabaseHelper.readInt(cursor, "user_info_gender");
        int userInfoYear = DatabaseHelper.readInt(cursor, "user_info_year");
        int userInfoMonth = DatabaseHelper.readInt(cursor, "user_info_month");
        int userInfoDay = DatabaseHelper.readInt(cursor, "user_info_day");
        int wayLocation = DatabaseHelper.readInt(cursor, "way_location");
        int hrAvg = DatabaseHelper.readInt(cursor, "hr_avg");
        int logFile = DatabaseHelper.readInt(cursor, "log_file");
        int customHomeBlock = DatabaseHelper.readInt(cursor, "custom_home_block");
        int ttsEnabled = DatabaseHelper.readInt(cursor, "tts_enabled");
        int heartrateUseAbsoluteValues = DatabaseHelper.readInt(cursor, "heartrate_use_absolute_values");
        int fullHrState = DatabaseHelper.readInt(cursor, "full_hr_state");
        int realtimeSteps = DatabaseHelper.readInt(cursor, "realtime_steps");
        int checkUpdate = DatabaseHelper.readInt(cursor, "check_update");
        int discoveryOnConnect = DatabaseHelper.readInt(cursor, "discovery_on_connect");
        int intervalSync = DatabaseHelper.readInt(cursor, "interval_sync");
        int weatherEnabled = DatabaseHelper.readInt(cursor, "weather_enabled");
        String weatherCity = DatabaseHelper.readString(cursor, "weather_city");
        int weatherCityId = DatabaseHelper.readInt(cursor, "weather_city_id");
        int weatherInterval = DatabaseHelper.readInt(cursor, "weather_interval");
        int weatherCurrentTemp = DatabaseHelper.readInt(cursor, "weather_current_temp");
        int weatherProvider = DatabaseHelper.readInt(cursor, "weather_provider");
        int weatherLastTime = DatabaseHelper.readInt(cursor, "weather_last_time");
        int weatherUseLocation = DatabaseHelper.readInt(cursor, "weather_use_location");
        int weatherUseCachedLocation = DatabaseHelper.readInt(cursor, "weather_use_cached_location");
        float weatherCachedLat = DatabaseHelper.readFloat(cursor, "weather_cached_lat");
        float weatherCachedLon = DatabaseHelper.readFloat(cursor, "weather_cached_lon");
        int gfSync = DatabaseHelper.readInt(cursor, "gf_sync");
        int checkUpdateApp = DatabaseHelper.readInt(cursor, "check_update_app");
        int notificationsFastButton = DatabaseHelper.readInt(cursor, "notifications_fast_button");
        int heartrateFastButton = DatabaseHelper.readInt(cursor, "heartrate_fast_button");
        int funcButtonFastButton = DatabaseHelper.readInt(cursor, "func_button_fast_button");
        int toastRunMifit = DatabaseHelper.readInt(cursor, "toast_run_mifit");
        int toastAuthOk = DatabaseHelper.readInt(cursor, "toast_auth_ok");
        String weightMacAddress = DatabaseHelper.readString(cursor, "weight_mac_address");
        int weightVersion = DatabaseHelper.readInt(cursor, "weight_version");
        int weightIsPaired = DatabaseHelper.readInt(cursor, "weight_is_paired");
        int weightLastSyncTime = DatabaseHelper.readInt(cursor, "weight_last_sync_time");
        int weightReconnectDelay = DatabaseHelper.readInt(cursor, "weight_reconnect_delay");
        int weightReconnectAlways = DatabaseHelper.readInt(cursor, "weight_reconnect_always");
        int weightProfileId = DatabaseHelper.readInt(cursor, "weight_profile_id");
        int weightAutoProfile = DatabaseHelper.readInt(cursor, "weight_auto_profile");
        int weightMainProfile = DatabaseHelper.readInt(cursor, "weight_main_profile");
        String languageAmazfit = DatabaseHelper.readString(cursor, "language_amazfit");
        int notificationDataType = DatabaseHelper.readInt(cursor, "notification_data_type");
        int connectionDebug = DatabaseHelper.readInt(cursor, "connection_debug");
        int emoticons = DatabaseHelper.readInt(cursor, "emoticons");
        int shortcuts = DatabaseHelper.readInt(cursor, "shortcuts");
        int muteMethod = DatabaseHelper.readInt(cursor, "mute_method");
        String appMenuItems = DatabaseHelper.readString(cursor, "app_menu_items");

        // Checked once after all reads, so this log line does not say which column failed.
        if (DatabaseHelper.hasParseError()) {
            AppUtils.logError("SettingsDB.ParseRow error");
            return null;
        }

        // Arguments go by position in the order the columns were read; most are ints, so swapping
        // two neighbours still compiles and silently lands values in the wrong ServiceState
        // fields. Keep this order aligned with the ServiceState constructor.
        return new ServiceState(priority, setPriorityStartup, authMethod, isPaired, mibandVersion, pump, macAddress, name, notificationEnabled, lastSyncTime, lastHrSyncTime, hrConstMeasureMode, hrIntervalMeasure, hrRest, hrMax, stepsGoal, hrMeasureStartTimeHour, hrMeasureStartTimeMinute, hrMeasureEndTimeHour, hrMeasureEndTimeMinute, hrChartPeriod, funcButtonProfileId, funcButtonEnabled, liftWristBright, liftWristBrightAllDay, liftWristBrightStartTimeHour, liftWristBrightStartTimeMinute, liftWristBrightEndTimeHour, liftWristBrightEndTimeMinute, antiLost, antiLostStartTimeHour, antiLostStartTimeMinute, antiLostEndTimeHour, antiLostEndTimeMinute, hourFormat24, goalRemind, distanceUnit, menuItemsSortable, connectedBroadcast, sedentaryConfigEnabled, sedentaryConfigInterval, sedentaryConfigSilentPeriod, sedentaryConfigStartTimeHour, sedentaryConfigStartTimeMinute, sedentaryConfigEndTimeHour, sedentaryConfigEndTimeMinute, sedentaryConfigSilentStartTimeHour, sedentaryConfigSilentStartTimeMinute, sedentaryConfigSilentEndTimeHour, sedentaryConfigSilentEndTimeMinute, userInfoHeight, userInfoWeight, userInfoGender, userInfoYear, userInfoMonth, userInfoDay, wayLocation, hrAvg, logFile, customHomeBlock, ttsEnabled, heartrateUseAbsoluteValues, fullHrState, realtimeSteps, checkUpdate, discoveryOnConnect, intervalSync, weatherEnabled, weatherCity, weatherCityId, weatherInterval, weatherCurrentTemp, weatherProvider, weatherLastTime, weatherUseLocation, weatherUseCachedLocation, weatherCachedLat, weatherCachedLon, gfSync, checkUpdateApp, notificationsFastButton, heartrateFastButton, funcButtonFastButton, toastRunMifit, toastAuthOk, weightMacAddress, weightVersion, weightIsPaired, weightLastSyncTime, weightReconnectDelay, weightReconnectAlways, weightProfileId, weightAutoProfile, weightMainProfile, languageAmazfit, notificationDataType, connectionDebug, emoticons, shortcuts, muteMethod, appMenuItems);
    }

    // The settings are kept in a single row with id 1.
    public static void updateSettings() {
        // Built before the null check, so MainService.settings is read even when nothing will be
        // written.
        ContentValues contentValues = buildValuesFromService();
        // The same variable is reused below for the row-count error message.
        String strSettingsDBUpdateSettingsMDBNull = "SettingsDB.UpdateSettings mDB == null";
        if (database == null) {
            AppUtils.logError(strSettingsDBUpdateSettingsMDBNull);
            return;
        }
        // Logs the whole map before writing, which shows every value sent even if the update then
        // fails.
        AppUtils.logContentValues(contentValues, "SettingsDB.UpdateSettings");
        // id is the primary key, so the count is 0 or 1: createDefaultRow on an empty table gives
        // id 1 and this returns 1, while an empty table, or one whose only row got id 2, returns
        // 0.
        int updatedRows = database.update(tableName, contentValues, "id = ?", new String[]{"1"});
        // Anything other than exactly one row counts as an error; nothing is inserted to make up
        // for a missing row.
        if (updatedRows == 1) {
            Log.d("MBM", "SettingsDB.UpdateSettings updated");
            return;
        }
        strSettingsDBUpdateSettingsMDBNull = "SettingsDB.UpdateSettings error rows=";
        // With an empty table the log reads "error rows=0", and the table stays empty.
        AppUtils.logError(strSettingsDBUpdateSettingsMDBNull + updatedRows);
    }
}
