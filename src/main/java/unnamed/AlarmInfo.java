/*
 * Holds one alarm as public fields that AlarmSync reads and changes in place. The full constructor
 * copies each argument into the field of the same name, except the timer, which arrives as hours,
 * minutes and seconds and is folded into timerDuration. writeStatus and nextTime are left at 0 by
 * both constructors and are set later. AlarmSync.updateNextTime fills nextTime according to
 * repeatMode, and writeNativeAlarm sets writeStatus from the band's answer before
 * AlarmDB.updateAlarm stores the record.
 */
package unnamed;

/**
 * One row of the alarm table. repeatMode: 0 one-off, 1 interval, 2 repeating, 3 smart, 4 on the
 * band (native slot nativeAlarmId), 5 timer (slot timerId), 10 one-time alarm deleted after it
 * fires. Times are hours and minutes, timerDuration is in ms and nextTime in seconds.
 */
public class AlarmInfo {
    public int id;
    /**
     * AlarmSync branches on 4 (write to the band slot and skip phone scheduling), 5 (timer end
     * time) and 3 (smart alarm next time); any other value goes through
     * AlarmActions.getNextAlarmTime.
     */
    public int repeatMode;
    public String label;
    public int timerId;
    /**
     * Cast to a byte when written to the band, so only its low 8 bits are sent.
     */
    public int nativeAlarmId;
    public int repeatEnabled;
    public int repeatInterval;
    public int interruptEnabled;
    /**
     * Sent to the band as a flag that is true only when the value is 1.
     */
    public int lazy;
    public int smartNative;
    public int smartTime;
    public int soundType;
    /**
     * AlarmSync.setEnabled stores 1 or 0; the band write and the timer branch of updateNextTime
     * treat only 1 as on.
     */
    public int enabled;
    public int repeatIntervalHours;
    public int repeatIntervalMinutes;
    /**
     * Cast to a byte for the band, and passed to AlarmActions.nextTime when computing a smart
     * alarm's next time.
     */
    public int repeatDays;
    public int repeatStartHours;
    public int repeatStartMinutes;
    public int repeatEndHours;
    public int repeatEndMinutes;
    public int nativeAlarmHours;
    public String ringtoneUri;
    public int ringtoneMode;
    /**
     * Added to the current time in ms when a timer starts; e.g. 5000 ms started at 100000 ms gives
     * nextTime 105.
     */
    public int timerDuration;
    public int timerColor;
    public int timerBackgroundColor;
    public int timerBackgroundImage;
    /**
     * With minutes, the alarm time; both are cast to bytes for the band and passed to the
     * next-time calculation.
     */
    public int hours;
    public int minutes;
    public int useCustomIcon;
    public int icon;
    public int icon2;
    public int iconSwapDelay;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;
    public String userText;
    public int customVibration;
    public String template;
    public int notificationType;
    public int notificationRepeatCount;
    public int notificationRepeatDelay;
    public int bandVersion;
    /** 1 while the last write of a native alarm to the band failed. */
    public int writeStatus;
    /**
     * For a timer it is set to 0 on switch-off, and updateNextTime moves it only once it has
     * passed, so a running timer keeps its end.
     */
    public int nextTime;

    /**
     * The timer duration is given as hours, minutes and seconds and kept as one value in ms.
     */
    public AlarmInfo(int id, int repeatMode, String label, int timerId, int nativeAlarmId, int repeatEnabled,
                     int repeatInterval, int interruptEnabled, int lazy, int smartNative, int smartTime, int soundType,
                     int enabled, int repeatIntervalHours, int repeatIntervalMinutes, int repeatDays,
                     int repeatStartHours, int repeatStartMinutes, int repeatEndHours, int repeatEndMinutes,
                     int nativeAlarmHours, String ringtoneUri, int ringtoneMode, int timerHours, int timerMinutes,
                     int timerSeconds, int timerColor, int timerBackgroundColor, int timerBackgroundImage, int hours,
                     int minutes, int useCustomIcon, int icon, int icon2, int iconSwapDelay, int vibrationTime,
                     int vibrationDelay, int vibrationCount, String userText, int customVibration, String template,
                     int notificationType, int notificationRepeatCount, int notificationRepeatDelay, int bandVersion) {
        this.id = id;
        this.repeatMode = repeatMode;
        this.label = label;
        this.timerId = timerId;
        this.nativeAlarmId = nativeAlarmId;
        this.repeatEnabled = repeatEnabled;
        this.repeatInterval = repeatInterval;
        this.interruptEnabled = interruptEnabled;
        this.lazy = lazy;
        this.smartNative = smartNative;
        this.smartTime = smartTime;
        this.soundType = soundType;
        this.enabled = enabled;
        this.repeatIntervalHours = repeatIntervalHours;
        this.repeatIntervalMinutes = repeatIntervalMinutes;
        this.repeatDays = repeatDays;
        this.repeatStartHours = repeatStartHours;
        this.repeatStartMinutes = repeatStartMinutes;
        this.repeatEndHours = repeatEndHours;
        this.repeatEndMinutes = repeatEndMinutes;
        this.nativeAlarmHours = nativeAlarmHours;
        this.ringtoneUri = ringtoneUri;
        this.ringtoneMode = ringtoneMode;
        // Int arithmetic, so durations up to about 596 hours fit; e.g. 1 h 30 min 15 s gives ((60
        // + 30) * 60 + 15) * 1000 = 5415000 ms.
        this.timerDuration = ((timerHours * 60 + timerMinutes) * 60 + timerSeconds) * 1000;
        this.timerColor = timerColor;
        this.timerBackgroundColor = timerBackgroundColor;
        this.timerBackgroundImage = timerBackgroundImage;
        this.hours = hours;
        this.minutes = minutes;
        this.useCustomIcon = useCustomIcon;
        this.icon = icon;
        this.icon2 = icon2;
        this.iconSwapDelay = iconSwapDelay;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
        this.userText = userText;
        this.customVibration = customVibration;
        this.template = template;
        this.notificationType = notificationType;
        this.notificationRepeatCount = notificationRepeatCount;
        this.notificationRepeatDelay = notificationRepeatDelay;
        this.bandVersion = bandVersion;
    }

    /** An empty record that parseRow fills column by column. */
    public AlarmInfo() {
    }
}
