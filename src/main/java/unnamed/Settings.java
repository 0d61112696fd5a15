/*
 * Holds default values, limits and a few shared values as public static fields, with no methods.
 * No field is final, so any class can reassign one at run time, and every reader sees the change
 * at once; nothing in this class saves or re-checks it. Many on/off defaults are ints of 0 or 1
 * rather than booleans, and times of day are split into separate hour and minute fields. Fields
 * set from NotificationProcessor, AppNotificationService, AmazfitUtil or DataUpdater read those
 * classes' fields while Settings initializes.
 */
package unnamed;

import evmero.amazfitmaster.app_notification.AppNotificationService;

public class Settings {

	/**
	 * Limits of hr_rest (up to maxRestingHeartRate) and of hr_max (minHrMax..maxHrMax), and the
	 * default hr_max.
	 */
	public static int maxRestingHeartRate = 100;
	/**
	 * The hr_max default 200 lies inside the 100 to 300 range of minHrMax and maxHrMax;
	 * reassigning one of the three does not re-check the others.
	 */
	public static int defaultHrMax = 200;
	public static int minHrMax = 100;
	public static int maxHrMax = 300;
	/**
	 * Default heart-rate measuring window (hr_measure_start/end_time_hour/minute): 0:00 to 0:00.
	 */
	public static int defaultHrMeasureStartTimeHour = 0;
	public static int defaultHrMeasureStartTimeMinute = 0;
	public static int defaultHrMeasureEndTimeHour = 0;
	public static int defaultHrMeasureEndTimeMinute = 0;
	/**
	 * hr_interval_measure defaults to 5.0 minutes; values below 0.25 are raised to 0.25.
	 */
	public static float defaultHrIntervalMeasure = 5.0f;
	/**
	 * Both interval values are floats, unlike the int hour and minute fields above, so fractions
	 * of a minute such as 0.25 can be held.
	 */
	public static float minHrIntervalMeasure = .25f;
	public static int defaultHrChartPeriod = 0;
	public static int defaultUpperCase = 0;
	public static int defaultNotificationUseCustomIcon = 0;
	public static int defaultCategory = 2;
	public static int defaultNotificationIgnoreTime = 3;
	public static int defaultNotificationScreenOn = 1;
	public static int defaultNotificationSilentMode = 1;
	public static int defaultNotificationVibrateMode = 1;
	public static int defaultNotificationNormalMode = 1;
	public static int stepCount = 1;
	public static int defaultNotificationEnabled = 1;
	public static int defaultVibrationTime = 300;
	public static int defaultVibrationDelay = 300;
	/**
	 * Default notification_icon_swap_delay: 750 ms (passed to AppUtils.sleep).
	 */
	public static int defaultNotificationIconSwapDelay = 750;
	/**
	 * Same text as defaultElementText below, but a separate field, so changing one leaves the
	 * other at "text".
	 */
	public static String defaultUserText = "text";
	public static String defaultNotificationTemplate = "V(500)D(1000)G()";
	public static boolean defaultLightTheme = false;
	public static int defaultVibrationCount = 2;
	public static boolean defaultLightNotification = false;
	public static int defaultNotificationDelay = 0;
	public static boolean defaultTransparentNotification = false;
	public static int defaultNotificationRepeatCount = 1;
	public static boolean defaultStatusbarChangeColor = true;
	public static int defaultNotificationRepeatDelay = 5;
	public static int defaultPriority = 0;
	public static String defaultFilterHeader = "";
	public static int defaultSetPriorityStartup = 0;
	public static String defaultFilterContent = "";
	public static int defaultAuthMethod = 3;
	public static int defaultTextType = 0;
	public static int defaultIsPaired = 0;
	public static int connectionRetryMax = 1;
	/**
	 * -1 is the default of both the miband_version and weight_version columns.
	 */
	public static int defaultDeviceVersion = -1;
	public static int defaultTextTranslit = 0;
	public static String defaultPump = "";
	public static int defaultParamN = 50;
	public static String defaultMacAddress = "FF:FF:FF:FF:FF:FF";
	public static int defaultEventNotificationState = 0;
	public static String defaultName = "";
	public static int animationDuration = 200;
	public static int defaultLastSyncTime = 0;
	/**
	 * Defaults of a new notification-template element (vibration 500, delay 500); 8000 below is
	 * the default steps_goal.
	 */
	public static int defaultElementVibration = 500;
	public static int defaultLastHrSyncTime = 0;
	public static int defaultElementDelay = 500;
	public static int defaultTemplateUseCustomIcon = 0;
	public static String defaultElementText = "text";
	public static int defaultStepsGoal = 8000;
	public static int readIntervalMs = 1000;
	public static int maxBufferBytes = 32000;
	public static int defaultRealtimeSteps = 1;
	public static int defaultCheckUpdate = 1;
	public static int defaultDiscoveryOnConnect = 0;
	public static int signalStrength = 0;
	public static int stepsToday = 0;
	public static int defaultHrConstMeasureMode = 0;
	/**
	 * The resting default 60 lies between minRestingHeartRate 40 on the next line and
	 * maxRestingHeartRate 100 at the top.
	 */
	public static int restingHeartRate = 60;
	public static int minRestingHeartRate = 40;
	/**
	 * If NotificationProcessor's own static initializer reads Settings while Settings is still
	 * initializing, Java initialization order hands it the zero defaults of fields not yet
	 * assigned.
	 */
	public static int defaultAppNotificationType = NotificationProcessor.textAlertExt;
	public static int defaultSmsNotificationType = NotificationProcessor.textAlertExt;
	public static int defaultCallNotificationType = NotificationProcessor.textAlertExt;
	public static int foregroundColor = NotificationProcessor.iconAlert;
	public static int defaultEventNotificationType = NotificationProcessor.iconAlert;
	public static int defaultTitleCustomType = AppNotificationService.typeNone;
	public static int defaultContentCustomType = AppNotificationService.typeNone;
	public static int defaultGroupSummary = AppNotificationService.defaultType;
	public static int defaultOnlyAlertOnce = AppNotificationService.defaultGroup;
	public static int defaultIgnoreNonClearable = 1;
	public static int defaultNotificationIcon = 100;
	public static int defaultNotificationIcon2 = 100;
	public static int cmdStartHeartRate = 202;
	public static int cmdStopHeartRate = 202;
	public static int callIcon = 201;
	public static int cmdRequestSleep = 201;
	public static int defaultEventNotificationIcon = 21;
	public static int defaultEventNotificationIcon2 = 21;
	public static int snoozeMinutes = 10;
	public static int reminderIntervalMinutes = 10;
	public static int silentMode = 0;
	public static String lastSyncLabel = "";
	public static int idleTimeoutSeconds = 30;
	public static int vibrationCount = 1;
	public static int alarmDurationSeconds = 10;
	public static int wakeUpMode = 0;
	public static int smartWakeMode = 0;
	public static int smartWakeEnabled = 1;
	public static int callMode = 0;
	public static int notifyMode = 1;
	public static int callSilence = 0;
	public static int vibrateCycles = 10;
	/**
	 * 127 is the largest signed Java byte, so it fits a byte without wrapping; 128 would become
	 * -128.
	 */
	public static int maxVolume = 127;
	public static int weekStartDay = 7;
	public static int displayMode = 0;
	public static int dayCount = 7;
	public static int unitType = 0;
	public static int sleepHourEnd = 22;
	public static int hrAlertLevel = 0;
	public static int hrAlertCount = 0;
	/**
	 * Same string as the platform's default ringtone URI in android.provider.Settings.System; this
	 * class shares the simple name Settings, so code that needs both must qualify one.
	 */
	public static String defaultRingtoneUri = "content://settings/system/ringtone";
	public static int reminderMode = 0;
	public static int maxReminders = 10;
	public static int alarmSlotCount = 64;
	public static int chartMode = 0;
	public static int chartGridCount = 5;
	/**
	 * Read as milliseconds, 300000 is 300 seconds, or 5 minutes.
	 */
	public static int syncIntervalMs = 300000;
	public static int autoSyncMode = 0;
	public static int autoConnectMode = 1;
	public static int unitSystem = 0;
	public static int brightnessLevel = 50;
	public static int dimTimeoutMs = 300;
	public static int vibrationDurationMs = 300;
	public static String defaultAlarmUserText = "Alarm";
	public static int alarmHour = 6;
	public static int screenHeightPx = 992;
	public static int statusFlags = 0;
	public static String defaultReminderTitle = "reminder text";
	public static int dataSource = 1;
	public static int activeProfile = 0;
	/**
	 * Floors for vibration time, delay and count. The defaults above (300, 300 and 2) clear them,
	 * while the action defaults below (100, 100 and 1) clear the time floor and sit exactly on the
	 * delay and count floors.
	 */
	public static int minVibrationTime = 25;
	public static int minVibrationDelay = 100;
	public static int minVibrationCount = 1;
	public static int defaultAction = 0;
	public static int defaultActionOnCall = 0;
	public static int defaultTimerId = 0;
	public static int defaultTimerStateOnScreen = 1;
	public static int defaultActionVibrationTime = 100;
	public static int defaultActionVibrationDelay = 100;
	public static int defaultActionVibrationCount = 1;
	public static int rawDelay = 10;
	/**
	 * The default profile id is 1 and the default name ends in 1; maxFuncButtonProfiles allows up
	 * to 10.
	 */
	public static int defaultFuncButtonProfileId = 1;
	public static int defaultFuncButtonEnabled = 1;
	public static int rawOffset = 1000;
	public static String defaultProfileName = "Profile 1";
	public static String defaultPlayerPackage = "all_apps";
	public static int maxFuncButtonProfiles = 10;
	public static int defaultTrackNameTranslit = 0;
	public static int defaultShowTrackName = 0;
	public static int defaultTimeInterval = 1;
	public static int defaultHeadsetConnect = 1;
	public static int defaultHeadsetDisconnect = 0;
	public static int defaultCallConnect = 0;
	public static int defaultLowLatencyAlways = 1;
	public static int defaultLiftWristBright = 1;
	public static int defaultLiftWristBrightAllDay = 0;
	/**
	 * Lift-wrist window 7:00 to 22:00, 15 hours; the anti-lost window and the alarm repeat window
	 * below use the same hours, each in its own fields.
	 */
	public static int defaultLiftWristBrightStartTimeHour = 7;
	public static int defaultLiftWristBrightStartTimeMinute = 0;
	public static int defaultLiftWristBrightEndTimeHour = 22;
	public static int defaultLiftWristBrightEndTimeMinute = 0;
	public static int defaultAntiLost = 0;
	public static int defaultAntiLostStartTimeHour = 7;
	public static int defaultAntiLostStartTimeMinute = 0;
	public static int defaultAntiLostEndTimeHour = 22;
	public static int defaultAntiLostEndTimeMinute = 0;
	public static int defaultHourFormat24 = 1;
	public static int defaultGoalRemind = 1;
	public static int sportMode = 0;
	public static String defaultMenuItemsSortable = "SAWLTGNCMp";
	public static int defaultConnectedBroadcast = 0;
	public static int defaultSedentaryConfigEnabled = 0;
	public static int defaultSedentaryConfigInterval = 60;
	public static int defaultSedentaryConfigSilentPeriod = 1;
	/**
	 * Sedentary window 8:00 to 21:00, 13 hours, with the 12:00 to 14:00 silent period lying inside
	 * it.
	 */
	public static int defaultSedentaryConfigStartTimeHour = 8;
	public static int defaultSedentaryConfigStartTimeMinute = 0;
	public static int defaultSedentaryConfigEndTimeHour = 21;
	public static int defaultSedentaryConfigEndTimeMinute = 0;
	public static int defaultSedentaryConfigSilentStartTimeHour = 12;
	public static int defaultSedentaryConfigSilentStartTimeMinute = 0;
	public static int defaultSedentaryConfigSilentEndTimeHour = 14;
	public static int defaultSedentaryConfigSilentEndTimeMinute = 0;
	public static int bodyHeightCm = 176;
	public static float bodyWeightKg = 70.0f;
	/**
	 * Copied once at class initialization, like the notification type fields above.
	 */
	public static int defaultGender = AmazfitUtil.defaultFlag;
	/**
	 * The same 1991, 1, 1 as the DatePreference fallbacks defaultYear, defaultMonth and defaultDay
	 * below.
	 */
	public static int defaultBirthYear = 1991;
	public static int defaultBirthMonth = 1;
	public static int defaultBirthDay = 1;
	public static int defaultWayLocation = 1;
	public static int defaultHrAvg = 0;
	public static int defaultLogFile = 1;
	public static int defaultCustomHomeBlock = 0;
	public static int defaultTtsEnabled = 0;
	public static int defaultFullHrState = 0;
	public static int defaultHeartrateUseAbsoluteValues = 0;
	public static int defaultWeatherEnabled = 1;
	/**
	 * City name and defaultCityId are independent fields; changing one default does not update the
	 * other, so they must be edited together.
	 */
	public static String defaultWeatherCity = "Moscow";
	public static int defaultCityId = 524901;
	public static int defaultWeatherInterval = 60;
	public static int defaultWeatherProvider = DataUpdater.defaultValue;
	public static int defaultWeatherLastTime = 0;
	public static int defaultWeatherCurrentTemp = 1;
	public static int defaultWeatherUseLocation = 1;
	public static int defaultWeatherUseCachedLocation = 0;
	public static float defaultWeatherCachedLat = 0.0f;
	public static float defaultWeatherCachedLon = 0.0f;
	public static int defaultGfSync = 0;
	public static int defaultCheckUpdateApp = 1;
	public static int defaultNotificationsFastButton = 1;
	public static int defaultHeartrateFastButton = 1;
	public static int defaultFuncButtonFastButton = 1;
	public static int defaultToastRunMifit = 1;
	public static int defaultToastAuthOk = 1;
	public static String defaultLanguageAmazfit = "system";
	public static int defaultWeightReconnectDelay = 5;
	public static int defaultWeightReconnectAlways = 0;
	public static int defaultWeightProfileId = 1;
	public static int defaultWeightAutoProfile = 1;
	public static int defaultWeightMainProfile = 1;
	public static int defaultNotificationDataType = 0;
	public static int defaultEmoticons = 0;
	public static int defaultShortcuts = AmazfitUtil.modeSecond;
	public static int defaultShowAppName = 0;
	public static int defaultMuteMethod = 2;
	public static String defaultAppMenuItems = "STHWLACMFEQGJR";

	/**
	 * Values below were named only at their callers. connectionDebug and weightLastSyncTime are the
	 * settings-row defaults of connection_debug and weight_last_sync_time.
	 */
	public static int connectionDebug = 0;
	public static int weightLastSyncTime = 0;
	public static int oneTimeAlarm = 0;
	public static int DEFAULT_BT_OFF = 1;
	public static int defaultLongTapEndCall = 1;
	/**
	 * Fallbacks of DatePreference's parsers; the month is the 1-12 value of the text.
	 */
	public static int defaultDay = 1;
	public static int defaultMonth = 1;
	public static int defaultYear = 1991;
	/**
	 * New reminder defaults; the month is 0-11, shown and parsed as month + 1. Repeat days 992 is
	 * Monday to Friday (bits 0x20 to 0x200).
	 */
	public static int defaultReminderRepeatMode = 0;
	public static int defaultReminderRepeatDays = 992;
	public static int defaultReminderErrorOfWrite = 0;
	public static int defaultReminderEnabled = 1;
	public static int defaultReminderHour = 12;
	public static int defaultReminderMinute = 0;
	public static int defaultReminderDay = 1;
	public static int defaultReminderMonth = 0;
	public static int defaultReminderYear = 2020;
	/**
	 * New alarm defaults. The band holds at most 10 native alarms and 10 timers; repeat days 127
	 * is every day of the week; the timer default is 0 h 5 min 0 s.
	 */
	public static int APPLICATION_MAX_NATIVE_ALARMS = 10;
	public static int APPLICATION_MAX_TIMER = 10;
	public static int APPLICATION_DEFAULT_NEW_ALARM_REPEAT_MODE = 0;
	public static String APPLICATION_DEFAULT_LABEL = "";
	public static int APPLICATION_DEFAULT_ALARM_REPEAT_ENABLED = 1;
	public static int APPLICATION_DEFAULT_ALARM_REPEAT_INTERVAL = 10;
	public static int APPLICATION_DEFAULT_ALARM_INTERRUPT_ENABLED = 0;
	public static int APPLICATION_DEFAULT_SMART_ALARM_LAZY_ENABLED = 0;
	public static int APPLICATION_DEFAULT_SMART_ALARM_NATIVE_ENABLED = 1;
	public static int APPLICATION_DEFAULT_SMART_TIME = 30;
	public static int APPLICATION_DEFAULT_SOUND_TYPE = 0;
	public static int APPLICATION_DEFAULT_ALARM_STATUS = 1;
	/**
	 * 0 h 10 min gives 0 * 60 + 10 = 10 minutes, the same number as
	 * APPLICATION_DEFAULT_ALARM_REPEAT_INTERVAL above.
	 */
	public static int APPLICATION_DEFAULT_REPEAT_INTERVAL_HOURS = 0;
	public static int APPLICATION_DEFAULT_REPEAT_INTERVAL_MINUTES = 10;
	/**
	 * 127 is 0x7F, bits 0x01 to 0x40, whereas the reminder mask 992 above sets bits 0x20 to 0x200,
	 * so the two day masks use different bit positions.
	 */
	public static int APPLICATION_DEFAULT_REPEAT_DAYS = 127;
	/**
	 * New alarms default to 7:00, matching the repeat window's start below, which ends at 22:00.
	 */
	public static int APPLICATION_DEFAULT_TIME_HOURS = 7;
	public static int APPLICATION_DEFAULT_TIME_MINUTES = 0;
	public static int APPLICATION_DEFAULT_REPEAT_START_TIME_HOURS = 7;
	public static int APPLICATION_DEFAULT_REPEAT_START_TIME_MINUTES = 0;
	public static int APPLICATION_DEFAULT_REPEAT_END_TIME_HOURS = 22;
	public static int APPLICATION_DEFAULT_REPEAT_END_TIME_MINUTES = 0;
	public static int APPLICATION_DEFAULT_NATIVE_ALARM_HOURS = 0;
	public static int APPLICATION_DEFAULT_RINGTONE_MODE = 0;
	/**
	 * In seconds the default timer is 0 * 3600 + 5 * 60 + 0 = 300.
	 */
	public static int APPLICATION_DEFAULT_TIMER_DURATION_HOURS = 0;
	public static int APPLICATION_DEFAULT_TIMER_DURATION_MINUTES = 5;
	public static int APPLICATION_DEFAULT_TIMER_DURATION_SECONDS = 0;
	public static int APPLICATION_DEFAULT_TIMER_COLOR = 0;
	public static int APPLICATION_DEFAULT_TIMER_BACKGROUND_COLOR = 1;
	public static int APPLICATION_DEFAULT_TIMER_BACKGROUND_IMAGE = 0;
	/**
	 * Alarm icons default to 50, unlike 100 for defaultNotificationIcon and 21 for
	 * defaultEventNotificationIcon.
	 */
	public static int APPLICATION_DEFAULT_NOTIFICATION_ICON = 50;
	public static int APPLICATION_DEFAULT_NOTIFICATION_2ND_ICON = 50;
	public static int APPLICATION_DEFAULT_CUSTOM_VIBRATION = 0;
	/**
	 * The other notification types here take textAlertExt or iconAlert; alarms take templateAlert.
	 */
	public static int APPLICATION_DEFAULT_NOTIFICATION_TYPE = NotificationProcessor.templateAlert;
}
