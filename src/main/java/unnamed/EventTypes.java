package unnamed;

import java.util.ArrayList;

import evmero.amazfitmaster.MainService;

/**
 * The phone and band events that the Events screen (NotificationDatabase rows) can notify about.
 * An event type is the row's index into events_array. Each enabled row fires once when its
 * condition becomes true (state 1) and is armed again (state 0) when the condition no longer
 * holds. paramN is the battery percentage; the "full" events take no parameter.
 */
public class EventTypes {

    public static final int TYPE_PHONE_BATTERY_LOW = 0;
    public static final int TYPE_PHONE_BATTERY_HIGH = 1;
    /** Phone battery full (100 %); no parameter. */
    public static final int TYPE_PHONE_BATTERY_FULL = 2;
    public static final int TYPE_BAND_BATTERY_LOW = 3;
    public static final int TYPE_BAND_BATTERY_HIGH = 4;
    /** Band battery full (100 %); no parameter. */
    public static final int TYPE_BAND_BATTERY_FULL = 5;

    /** Phone battery level in percent, from MainService's battery receiver. */
    public static void updateBatteryLevel(int level) {
        if (level < 0)
            return;
        check(TYPE_PHONE_BATTERY_LOW, level);
        check(TYPE_PHONE_BATTERY_HIGH, level);
        check(TYPE_PHONE_BATTERY_FULL, level);
    }

    /** Band battery level in percent, from the band's battery notification or read. */
    public static void updateBandBatteryLevel(int level) {
        check(TYPE_BAND_BATTERY_LOW, level);
        check(TYPE_BAND_BATTERY_HIGH, level);
        check(TYPE_BAND_BATTERY_FULL, level);
    }

    /**
     * Called when the band has authenticated: the band events are armed again, so a condition
     * that still holds is reported on the new connection.
     */
    public static void reset() {
        ArrayList<NotificationSettings> list = NotificationDatabase.getList();
        if (list == null)
            return;
        for (NotificationSettings info : list) {
            if (info.state != 0 && (info.eventType == TYPE_BAND_BATTERY_LOW || info.eventType == TYPE_BAND_BATTERY_HIGH
                    || info.eventType == TYPE_BAND_BATTERY_FULL)) {
                info.state = 0;
                NotificationDatabase.update(info);
            }
        }
    }

    public static boolean isTriggered(int eventType, int paramN, int level) {
        if (eventType == TYPE_PHONE_BATTERY_LOW || eventType == TYPE_BAND_BATTERY_LOW)
            return level <= paramN;
        if (eventType == TYPE_PHONE_BATTERY_HIGH || eventType == TYPE_BAND_BATTERY_HIGH)
            return level >= paramN;
        return level >= 100;
    }

    public static void check(int eventType, int level) {
        if (MainService.settings == null)
            return;
        ArrayList<NotificationSettings> list = NotificationDatabase.getList();
        if (list == null)
            return;
        for (NotificationSettings info : list) {
            if (info.eventType != eventType || info.enabled != 1)
                continue;
            boolean triggered = isTriggered(eventType, info.paramN, level);
            if (triggered && info.state == 0) {
                info.state = 1;
                NotificationDatabase.update(info);
                if (info.miBandVersion == MainService.settings.mibandVersion)
                    send(info);
            } else if (!triggered && info.state != 0) {
                info.state = 0;
                NotificationDatabase.update(info);
            }
        }
    }

    public static void send(NotificationSettings info) {
        if (MainService.cacheHelper == null)
            return;
        AlarmNotificationMessage message = new AlarmNotificationMessage(info.id, null, info.useCustomIcon, info.icon,
                info.icon2, info.iconSwapDelay, info.vibrationTime, info.vibrationDelay, info.vibrationCount, info.userText,
                info.extraText, info.template, info.notificationType, info.notificationDelay, info.repeatCount,
                info.repeatDelay, "sms", "", "", info.screenOn, info.silentMode, info.vibrateMode, info.normalMode,
                info.textTranslit, Settings.defaultUpperCase, "Event");
        if (!NotificationProcessor.getIgnoreReason(message).equals("false"))
            return;
        MainService.cacheHelper.add(message);
        MainService.cacheHelper.processQueue();
        if (MainService.database != null) {
            MainService.database.notificationCount++;
            StatsDatabase.updateSettings();
        }
    }
}
