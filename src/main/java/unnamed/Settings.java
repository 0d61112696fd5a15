package unnamed;

import evmero.amazfitmaster.app_notification.AppNotificationService;

/**
 * Every field is public, static and mutable, so these are process-wide values shared by all
 * callers with no synchronization. The initializers only set the starting state.
 */
public class Settings {

	/**
	 * The working upper bound (200) differs from the default one (300), so restoring the defaults
	 * widens the range.
	 */
	public static int minHeartRate = 100;
	public static int maxHeartRate = 200;
	public static int defaultMinHeartRate = 100;
	public static int defaultMaxHeartRate = 300;
	/**
	 * Running figures start at zero, so an average read before any sample is counted stays 0.
	 */
	public static int heartRateLow = 0;
	public static int heartRateHigh = 0;
	public static int heartRateAverage = 0;
	public static int heartRateCount = 0;
	/**
	 * With a 0.25 step, going from 1.0 to the starting scale of 5.0 takes 16 steps.
	 */
	public static float chartScaleX = 5.0f;
	public static float chartScaleStep = .25f;
	public static int sampleCount = 0;
	public static int sampleTotal = 0;
	public static int sampleIndex = 0;
	public static int pageSize = 2;
	public static int pageCount = 3;
	public static int firstPageIndex = 1;
	public static int lastPageIndex = 1;
	public static int sampleWindow = 1;
	public static int stepSize = 1;
	public static int stepCount = 1;
	public static int unitCount = 1;
	public static int chartWidthPx = 300;
	public static int chartHeightPx = 300;
	/**
	 * 750 seconds is 12.5 minutes.
	 */
	public static int timeRangeSeconds = 750;
	public static String defaultText = "text";
	public static String defaultVibrationPattern = "V(500)D(1000)G()";
	public static boolean isAlertEnabled = false;
	public static int zoomLevel = 2;
	public static boolean isSyncEnabled = false;
	public static int syncCounter = 0;
	public static boolean isVibrationEnabled = false;
	public static int vibrationRepeat = 1;
	public static boolean isNotificationEnabled = true;
	public static int notificationLimit = 5;
	public static int lastSampleValue = 0;
	public static String lastMessageText = "";
	public static int pendingFrames = 0;
	public static String deviceName = "";
	public static int retryCount = 3;
	public static int retryAttempt = 0;
	public static int connectionState = 0;
	public static int connectionRetryMax = 1;
	/**
	 * -1 lies outside every valid index, so it can never match a real entry.
	 */
	public static int selectedIndex = -1;
	public static int selectionStart = 0;
	public static String deviceAddress = "";
	public static int batchSize = 50;
	public static String defaultMacAddress = "FF:FF:FF:FF:FF:FF";
	public static int macCounter = 0;
	public static String lastError = "";
	public static int animationDuration = 200;
	public static int currentPosition = 0;
	/**
	 * Values are in milliseconds: 500 is half a second, and 8000 below is eight seconds.
	 */
	public static int pollIntervalMs = 500;
	public static int scrollOffset = 0;
	public static int timeoutMs = 500;
	public static int lastIndex = 0;
	public static String headerText = "text";
	public static int connectTimeoutMs = 8000;
	public static int readIntervalMs = 1000;
	/**
	 * This is 32000 bytes, not 32768.
	 */
	public static int maxBufferBytes = 32000;
	public static int protocolVersion = 1;
	public static int deviceModel = 1;
	public static int batteryLevel = 0;
	public static int signalStrength = 0;
	public static int stepsToday = 0;
	public static int caloriesToday = 0;
	public static int restingHeartRate = 60;
	public static int minRestingHeartRate = 40;
	/**
	 * These copy the other classes' int values when Settings is first initialized. Later
	 * assignments to those fields do not reach these copies.
	 */
	public static int themeColor = NotificationProcessor.textAlertExt;
	public static int accentColor = NotificationProcessor.textAlertExt;
	public static int primaryColor = NotificationProcessor.textAlertExt;
	public static int foregroundColor = NotificationProcessor.iconAlert;
	public static int highlightColor = NotificationProcessor.iconAlert;
	public static int smallIconResId = AppNotificationService.typeNone;
	public static int largeIconResId = AppNotificationService.typeNone;
	public static int notificationTitleResId = AppNotificationService.defaultType;
	public static int notificationTextResId = AppNotificationService.defaultGroup;
	public static int wearLevel = 1;
	public static int maxBatteryPercent = 100;
	public static int minBatteryPercent = 100;
	public static int cmdStartHeartRate = 202;
	public static int cmdStopHeartRate = 202;
	public static int cmdRequestSteps = 201;
	public static int cmdRequestSleep = 201;
	public static int nightModeStartHour = 21;
	public static int nightModeEndHour = 21;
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
	public static int maxVolume = 127;
	public static int weekStartDay = 7;
	public static int displayMode = 0;
	public static int dayCount = 7;
	public static int unitType = 0;
	public static int sleepHourEnd = 22;
	public static int hrAlertLevel = 0;
	public static int hrAlertCount = 0;
	public static String defaultRingtoneUri = "content://settings/system/ringtone";
	public static int reminderMode = 0;
	public static int reminderCount = 10;
	public static int chartBarWidth = 64;
	public static int chartMode = 0;
	public static int chartGridCount = 5;
	/**
	 * 300000 ms is five minutes.
	 */
	public static int syncIntervalMs = 300000;
	public static int autoSyncMode = 0;
	public static int autoConnectMode = 1;
	public static int unitSystem = 0;
	public static int brightnessLevel = 50;
	public static int dimTimeoutMs = 300;
	public static int vibrationDurationMs = 300;
	public static String defaultAlarmLabel = "Alarm";
	public static int alarmHour = 6;
	public static int screenHeightPx = 992;
	public static int statusFlags = 0;
	public static String defaultReminderText = "reminder text";
	public static int dataSource = 1;
	public static int activeProfile = 0;
	public static int thresholdPercent = 25;
	public static int maxSamples = 100;
	public static int sampleRate = 1;
	public static int rawPowerLevel = 0;
	public static int rawModeFlag = 0;
	public static int rawStatus = 0;
	public static int rawVersion = 1;
	public static int rawMaxValue = 100;
	public static int rawMinValue = 100;
	public static int rawStepUnit = 1;
	public static int rawDelay = 10;
	public static int rawChannel = 1;
	public static int rawScale = 1;
	public static int rawOffset = 1000;
	public static String defaultProfileName = "Profile 1";
	public static String notificationScope = "all_apps";
	public static int listItemLimit = 10;
	public static int listSortOrder = 0;
	public static int listFilterMode = 0;
	/**
	 * Many switches from here on are ints rather than booleans, so nothing limits them to 0 and 1.
	 */
	public static int listEnabled = 1;
	public static int listMode = 1;
	public static int headerVisible = 0;
	public static int footerVisible = 0;
	public static int showSeconds = 1;
	public static int showDate = 1;
	public static int use24HourMode = 0;
	public static int lastDayOfWeek = 7;
	public static int firstDayOfWeek = 0;
	public static int nightStartHour = 22;
	public static int quietStartMinute = 0;
	public static int quietEndMinute = 0;
	public static int quietEndHour = 7;
	public static int dayStartMinute = 0;
	public static int dayEndHour = 22;
	public static int dayEndMinute = 0;
	public static int weekdayMask = 1;
	public static int weekendMask = 1;
	public static int sportMode = 0;
	public static String lookupKey = "SAWLTGNCMp";
	public static int heightUnit = 0;
	public static int weightUnit = 0;
	public static int targetMinutes = 60;
	public static int goalEnabled = 1;
	public static int sleepGoalHours = 8;
	public static int stepGoalMode = 0;
	public static int wakeHour = 21;
	public static int wakeMinute = 0;
	public static int middayHour = 12;
	public static int middayMinute = 0;
	public static int afternoonHour = 14;
	public static int afternoonMinute = 0;
	public static int bodyHeightCm = 176;
	/**
	 * Weight is the only body value kept as a float; height stays in whole centimetres.
	 */
	public static float bodyWeightKg = 70.0f;
	/**
	 * Copied once at class initialization, like the colour fields above.
	 */
	public static int birthYearBase = AmazfitUtil.defaultFlag;
	public static int birthYear = 1991;
	public static int genderCode = 1;
	public static int units = 1;
	public static int clockMode = 1;
	public static int dateFormat = 0;
	public static int timeFormat = 1;
	public static int dstEnabled = 0;
	public static int gpsEnabled = 0;
	public static int mapMode = 0;
	public static int languageCode = 0;
	public static int regionCode = 1;
	public static String defaultTimeZoneName = "Moscow";
	public static int defaultCityId = 524901;
	public static int cacheTtlMinutes = 60;
	/**
	 * Copied once at class initialization; later changes to DataUpdater.defaultValue are not seen
	 * here.
	 */
	public static int defaultLocale = DataUpdater.defaultValue;
	public static int uiMode = 0;
	public static int soundEnabled = 1;
	public static int hapticEnabled = 1;
	public static int animationEnabled = 0;
	public static float offsetX = 0.0f;
	public static float offsetY = 0.0f;
	public static int rotation = 0;
	public static int zoomEnabled = 1;
	public static int panEnabled = 1;
	public static int gridEnabled = 1;
	public static int legendEnabled = 1;
	public static int labelsEnabled = 1;
	public static int valuesEnabled = 1;
	public static String themeName = "system";
	public static int maxRetries = 5;
	public static int debugMode = 0;
	public static int loggingEnabled = 1;
	public static int analyticsEnabled = 1;
	public static int crashReportingEnabled = 1;
	public static int betaMode = 0;
	public static int demoMode = 0;
	public static int defaultCategoryId = AmazfitUtil.modeSecond;
	public static int sortMode = 0;
	public static int columnCount = 2;
	public static String codeTable = "STHWLACMFEQGJR";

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
	public static int defaultReminderFlags = 0;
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
	public static int APPLICATION_DEFAULT_REPEAT_INTERVAL_HOURS = 0;
	public static int APPLICATION_DEFAULT_REPEAT_INTERVAL_MINUTES = 10;
	public static int APPLICATION_DEFAULT_REPEAT_DAYS = 127;
	public static int APPLICATION_DEFAULT_TIME_HOURS = 7;
	public static int APPLICATION_DEFAULT_TIME_MINUTES = 0;
	public static int APPLICATION_DEFAULT_REPEAT_START_TIME_HOURS = 7;
	public static int APPLICATION_DEFAULT_REPEAT_START_TIME_MINUTES = 0;
	public static int APPLICATION_DEFAULT_REPEAT_END_TIME_HOURS = 22;
	public static int APPLICATION_DEFAULT_REPEAT_END_TIME_MINUTES = 0;
	public static int APPLICATION_DEFAULT_NATIVE_ALARM_HOURS = 0;
	public static int APPLICATION_DEFAULT_RINGTONE_MODE = 0;
	public static int APPLICATION_DEFAULT_TIMER_DURATION_HOURS = 0;
	public static int APPLICATION_DEFAULT_TIMER_DURATION_MINUTES = 5;
	public static int APPLICATION_DEFAULT_TIMER_DURATION_SECONDS = 0;
	public static int APPLICATION_DEFAULT_TIMER_COLOR = 0;
	public static int APPLICATION_DEFAULT_TIMER_BACKGROUND_COLOR = 1;
	public static int APPLICATION_DEFAULT_TIMER_BACKGROUND_IMAGE = 0;
	public static int APPLICATION_DEFAULT_NOTIFICATION_ICON = 50;
	public static int APPLICATION_DEFAULT_NOTIFICATION_2ND_ICON = 50;
	public static int APPLICATION_DEFAULT_CUSTOM_VIBRATION = 0;
	public static int APPLICATION_DEFAULT_NOTIFICATION_TYPE = NotificationProcessor.templateAlert;
}
