/*
 * Holds one settings row in memory as plain public fields, built through a single constructor that
 * copies each parameter into the field of the same name. Nothing here reads or writes the
 * database. Callers read and change the fields directly. Adding, removing or moving a column
 * therefore means editing three lists that must stay in the same order: the fields, the
 * constructor's parameters and its assignments.
 */
package unnamed;

/**
 * The settings row of SettingsDatabase: one public field per column (camelCase of the column name),
 * set in parseRow's order. MainService.settings holds the live copy.
 */
public class ServiceState {

    /**
     * Flags and modes are ints rather than booleans, as SQLite has no boolean column type. Nothing
     * here limits them to 0 and 1, so a stored 2 passes a reader's != 0 test but fails an == 1
     * test.
     */
    public int priority;
    public int setPriorityStartup;
    public int authMethod;
    public int isPaired;
    public int mibandVersion;
    /**
     * Strings are stored by reference exactly as passed, with no null check or trimming, so a null
     * argument stays null here and each reader must allow for it.
     */
    public String pump;
    public String macAddress;
    public String name;
    public int notificationEnabled;
    /**
     * Sync times are plain ints, so they hold at most 2147483647. Whatever unit the writers use
     * must keep values within that range.
     */
    public int lastSyncTime;
    public int lastHrSyncTime;
    public int hrConstMeasureMode;
    /**
     * This is a float among ints. Widening lets an int argument land here silently, but a shifted
     * float or String argument fails to compile, which makes these few parameters the only
     * ordering checks the compiler gives.
     */
    public float hrIntervalMeasure;
    public int hrRest;
    public int hrMax;
    public int stepsGoal;
    /**
     * Each time window is kept as four separate ints: start hour, start minute, end hour, end
     * minute. No range or order check is made, so a window such as 22:00 to 07:00, whose end is
     * earlier than its start, is stored as given and its meaning is left to the readers.
     */
    public int hrMeasureStartTimeHour;
    public int hrMeasureStartTimeMinute;
    public int hrMeasureEndTimeHour;
    public int hrMeasureEndTimeMinute;
    public int hrChartPeriod;
    public int funcButtonProfileId;
    public int funcButtonEnabled;
    /**
     * The lift-wrist group follows the same shape: two switches, then a start and an end time,
     * each as an hour and a minute.
     */
    public int liftWristBright;
    public int liftWristBrightAllDay;
    public int liftWristBrightStartTimeHour;
    public int liftWristBrightStartTimeMinute;
    public int liftWristBrightEndTimeHour;
    public int liftWristBrightEndTimeMinute;
    /**
     * The antiLost window uses the same four-int layout, so the same hour and minute reading
     * applies.
     */
    public int antiLost;
    public int antiLostStartTimeHour;
    public int antiLostStartTimeMinute;
    public int antiLostEndTimeHour;
    public int antiLostEndTimeMinute;
    public int hourFormat24;
    public int goalRemind;
    public int distanceUnit;
    /**
     * Both this string and appMenuItems are kept as opaque text. This class does not split, parse
     * or validate them.
     */
    public String menuItemsSortable;
    public int connectedBroadcast;
    /**
     * The sedentary group holds two four-int windows, the second one for its silent period,
     * alongside the enable flag, the interval and the silent-period switch.
     */
    public int sedentaryConfigEnabled;
    public int sedentaryConfigInterval;
    public int sedentaryConfigSilentPeriod;
    public int sedentaryConfigStartTimeHour;
    public int sedentaryConfigStartTimeMinute;
    public int sedentaryConfigEndTimeHour;
    public int sedentaryConfigEndTimeMinute;
    public int sedentaryConfigSilentStartTimeHour;
    public int sedentaryConfigSilentStartTimeMinute;
    public int sedentaryConfigSilentEndTimeHour;
    public int sedentaryConfigSilentEndTimeMinute;
    /**
     * Height is an int and weight a float, so a weight such as 72.5 keeps its fraction while
     * height is whole numbers only.
     */
    public int userInfoHeight;
    public float userInfoWeight;
    public int userInfoGender;
    /**
     * Birth date parts are three ints with no calendar check, so an impossible date such as month
     * 13 is held as given.
     */
    public int userInfoYear;
    public int userInfoMonth;
    public int userInfoDay;
    public int wayLocation;
    public int hrAvg;
    public int logFile;
    public int customHomeBlock;
    public int ttsEnabled;
    public int heartrateUseAbsoluteValues;
    public int fullHrState;
    public int realtimeSteps;
    public int checkUpdate;
    public int discoveryOnConnect;
    public int intervalSync;
    /**
     * weatherCity and weatherCityId are independent fields. Nothing here keeps them consistent, so
     * changing one leaves the other as it was.
     */
    public int weatherEnabled;
    public String weatherCity;
    public int weatherCityId;
    public int weatherInterval;
    public int weatherCurrentTemp;
    public int weatherProvider;
    public int weatherLastTime;
    public int weatherUseLocation;
    public int weatherUseCachedLocation;
    /**
     * Coordinates are floats, which keep about seven significant digits. Near 55 degrees a float
     * moves in steps of about 0.000004 degrees, under half a metre, so a finer latitude is rounded
     * to the nearest step.
     */
    public float weatherCachedLat;
    public float weatherCachedLon;
    public int gfSync;
    public int checkUpdateApp;
    public int notificationsFastButton;
    public int heartrateFastButton;
    public int funcButtonFastButton;
    public int toastRunMifit;
    public int toastAuthOk;
    /**
     * The weight-prefixed fields repeat the band's connection fields (address, version, paired
     * flag, last sync) for a second device. The two links keep separate state, so one can be
     * paired while the other is not.
     */
    public String weightMacAddress;
    public int weightVersion;
    public int weightIsPaired;
    public int weightLastSyncTime;
    public int weightReconnectDelay;
    public int weightReconnectAlways;
    public int weightProfileId;
    public int weightAutoProfile;
    public int weightMainProfile;
    public String languageAmazfit;
    public int notificationDataType;
    public int connectionDebug;
    public int emoticons;
    public int shortcuts;
    public int muteMethod;
    /**
     * This is the last column. A new field appended after it must also be appended as the last
     * constructor parameter and assignment.
     */
    public String appMenuItems;

    /**
     * Every column is taken positionally, in declaration order. Many neighbouring parameters share
     * the int type, so swapping two of them, say hrRest and hrMax, still compiles and silently
     * stores each value in the other's field. Callers must match this order exactly.
     */
    public ServiceState(int priority, int setPriorityStartup, int authMethod, int isPaired, int mibandVersion,
            String pump, String macAddress, String name, int notificationEnabled, int lastSyncTime, int lastHrSyncTime,
            int hrConstMeasureMode, float hrIntervalMeasure, int hrRest, int hrMax, int stepsGoal,
            int hrMeasureStartTimeHour, int hrMeasureStartTimeMinute, int hrMeasureEndTimeHour,
            int hrMeasureEndTimeMinute, int hrChartPeriod, int funcButtonProfileId, int funcButtonEnabled,
            int liftWristBright, int liftWristBrightAllDay, int liftWristBrightStartTimeHour,
            int liftWristBrightStartTimeMinute, int liftWristBrightEndTimeHour, int liftWristBrightEndTimeMinute,
            int antiLost, int antiLostStartTimeHour, int antiLostStartTimeMinute, int antiLostEndTimeHour,
            int antiLostEndTimeMinute, int hourFormat24, int goalRemind, int distanceUnit, String menuItemsSortable,
            int connectedBroadcast, int sedentaryConfigEnabled, int sedentaryConfigInterval,
            int sedentaryConfigSilentPeriod, int sedentaryConfigStartTimeHour, int sedentaryConfigStartTimeMinute,
            int sedentaryConfigEndTimeHour, int sedentaryConfigEndTimeMinute, int sedentaryConfigSilentStartTimeHour,
            int sedentaryConfigSilentStartTimeMinute, int sedentaryConfigSilentEndTimeHour,
            int sedentaryConfigSilentEndTimeMinute, int userInfoHeight, float userInfoWeight, int userInfoGender,
            int userInfoYear, int userInfoMonth, int userInfoDay, int wayLocation, int hrAvg, int logFile,
            int customHomeBlock, int ttsEnabled, int heartrateUseAbsoluteValues, int fullHrState, int realtimeSteps,
            int checkUpdate, int discoveryOnConnect, int intervalSync, int weatherEnabled, String weatherCity,
            int weatherCityId, int weatherInterval, int weatherCurrentTemp, int weatherProvider, int weatherLastTime,
            int weatherUseLocation, int weatherUseCachedLocation, float weatherCachedLat, float weatherCachedLon,
            int gfSync, int checkUpdateApp, int notificationsFastButton, int heartrateFastButton,
            int funcButtonFastButton, int toastRunMifit, int toastAuthOk, String weightMacAddress, int weightVersion,
            int weightIsPaired, int weightLastSyncTime, int weightReconnectDelay, int weightReconnectAlways,
            int weightProfileId, int weightAutoProfile, int weightMainProfile, String languageAmazfit,
            int notificationDataType, int connectionDebug, int emoticons, int shortcuts, int muteMethod,
            String appMenuItems) {
        // Each parameter is copied into its same-named field with no conversion, defaulting or
        // validation, so a 0 or null argument is stored as is.
        this.priority = priority;
        this.setPriorityStartup = setPriorityStartup;
        this.authMethod = authMethod;
        this.isPaired = isPaired;
        this.mibandVersion = mibandVersion;
        this.pump = pump;
        this.macAddress = macAddress;
        this.name = name;
        this.notificationEnabled = notificationEnabled;
        this.lastSyncTime = lastSyncTime;
        this.lastHrSyncTime = lastHrSyncTime;
        this.hrConstMeasureMode = hrConstMeasureMode;
        this.hrIntervalMeasure = hrIntervalMeasure;
        this.hrRest = hrRest;
        this.hrMax = hrMax;
        this.stepsGoal = stepsGoal;
        this.hrMeasureStartTimeHour = hrMeasureStartTimeHour;
        this.hrMeasureStartTimeMinute = hrMeasureStartTimeMinute;
        this.hrMeasureEndTimeHour = hrMeasureEndTimeHour;
        this.hrMeasureEndTimeMinute = hrMeasureEndTimeMinute;
        this.hrChartPeriod = hrChartPeriod;
        this.funcButtonProfileId = funcButtonProfileId;
        this.funcButtonEnabled = funcButtonEnabled;
        this.liftWristBright = liftWristBright;
        this.liftWristBrightAllDay = liftWristBrightAllDay;
        this.liftWristBrightStartTimeHour = liftWristBrightStartTimeHour;
        this.liftWristBrightStartTimeMinute = liftWristBrightStartTimeMinute;
        this.liftWristBrightEndTimeHour = liftWristBrightEndTimeHour;
        this.liftWristBrightEndTimeMinute = liftWristBrightEndTimeMinute;
        this.antiLost = antiLost;
        this.antiLostStartTimeHour = antiLostStartTimeHour;
        this.antiLostStartTimeMinute = antiLostStartTimeMinute;
        this.antiLostEndTimeHour = antiLostEndTimeHour;
        this.antiLostEndTimeMinute = antiLostEndTimeMinute;
        this.hourFormat24 = hourFormat24;
        this.goalRemind = goalRemind;
        this.distanceUnit = distanceUnit;
        this.menuItemsSortable = menuItemsSortable;
        this.connectedBroadcast = connectedBroadcast;
        this.sedentaryConfigEnabled = sedentaryConfigEnabled;
        this.sedentaryConfigInterval = sedentaryConfigInterval;
        this.sedentaryConfigSilentPeriod = sedentaryConfigSilentPeriod;
        this.sedentaryConfigStartTimeHour = sedentaryConfigStartTimeHour;
        this.sedentaryConfigStartTimeMinute = sedentaryConfigStartTimeMinute;
        this.sedentaryConfigEndTimeHour = sedentaryConfigEndTimeHour;
        this.sedentaryConfigEndTimeMinute = sedentaryConfigEndTimeMinute;
        this.sedentaryConfigSilentStartTimeHour = sedentaryConfigSilentStartTimeHour;
        this.sedentaryConfigSilentStartTimeMinute = sedentaryConfigSilentStartTimeMinute;
        this.sedentaryConfigSilentEndTimeHour = sedentaryConfigSilentEndTimeHour;
        this.sedentaryConfigSilentEndTimeMinute = sedentaryConfigSilentEndTimeMinute;
        this.userInfoHeight = userInfoHeight;
        this.userInfoWeight = userInfoWeight;
        this.userInfoGender = userInfoGender;
        this.userInfoYear = userInfoYear;
        this.userInfoMonth = userInfoMonth;
        this.userInfoDay = userInfoDay;
        this.wayLocation = wayLocation;
        this.hrAvg = hrAvg;
        this.logFile = logFile;
        this.customHomeBlock = customHomeBlock;
        this.ttsEnabled = ttsEnabled;
        this.heartrateUseAbsoluteValues = heartrateUseAbsoluteValues;
        this.fullHrState = fullHrState;
        this.realtimeSteps = realtimeSteps;
        this.checkUpdate = checkUpdate;
        this.discoveryOnConnect = discoveryOnConnect;
        this.intervalSync = intervalSync;
        this.weatherEnabled = weatherEnabled;
        this.weatherCity = weatherCity;
        this.weatherCityId = weatherCityId;
        this.weatherInterval = weatherInterval;
        this.weatherCurrentTemp = weatherCurrentTemp;
        this.weatherProvider = weatherProvider;
        this.weatherLastTime = weatherLastTime;
        this.weatherUseLocation = weatherUseLocation;
        this.weatherUseCachedLocation = weatherUseCachedLocation;
        this.weatherCachedLat = weatherCachedLat;
        this.weatherCachedLon = weatherCachedLon;
        this.gfSync = gfSync;
        this.checkUpdateApp = checkUpdateApp;
        this.notificationsFastButton = notificationsFastButton;
        this.heartrateFastButton = heartrateFastButton;
        this.funcButtonFastButton = funcButtonFastButton;
        this.toastRunMifit = toastRunMifit;
        this.toastAuthOk = toastAuthOk;
        this.weightMacAddress = weightMacAddress;
        this.weightVersion = weightVersion;
        this.weightIsPaired = weightIsPaired;
        this.weightLastSyncTime = weightLastSyncTime;
        this.weightReconnectDelay = weightReconnectDelay;
        this.weightReconnectAlways = weightReconnectAlways;
        this.weightProfileId = weightProfileId;
        this.weightAutoProfile = weightAutoProfile;
        this.weightMainProfile = weightMainProfile;
        this.languageAmazfit = languageAmazfit;
        this.notificationDataType = notificationDataType;
        this.connectionDebug = connectionDebug;
        this.emoticons = emoticons;
        this.shortcuts = shortcuts;
        this.muteMethod = muteMethod;
        // The instance is fully set once this returns. Nothing is derived or cached from these
        // values, so later changes to a field need no other update inside this class.
        this.appMenuItems = appMenuItems;
    }
}
