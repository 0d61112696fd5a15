package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.alarm.RemindReceiver;

/**
 * Schedules the alarms the phone fires (MainService.dataCache). Alarms on the band (repeatMode 4)
 * are fired by the band; here they are only written, cleared and marked off once they have rung.
 */
public class AlarmActions {

    /**
     * Marks an enabled one-time band alarm off once its time, kept in nextTime, has passed.
     */
    public static void refresh(AlarmInfo alarm) {
        if (alarm.repeatMode != 4 || alarm.enabled != 1 || alarm.repeatDays != 0 || alarm.nextTime <= 0)
            return;

        if (alarm.nextTime * 1000L <= System.currentTimeMillis()) {
            alarm.enabled = 0;
            AlarmDB.updateAlarm(alarm);
        }
    }

    /**
     * Brings the stored band alarms up to date, then schedules the next phone alarm.
     */
    public void updateAlarms() {
        ArrayList<AlarmInfo> alarms = AlarmDB.getList();
        if (alarms != null) {
            for (int i = 0; i < alarms.size(); i++)
                refresh(alarms.get(i));
        }
        scheduleAlarms();
    }

    /**
     * Sets RemindReceiver.alarmInfo to the enabled phone alarm that is due first and starts the
     * system alarm for it. Smart alarms are woken at the start of their window and then every
     * minute until the alarm time.
     */
    public void scheduleAlarms() {
        AppUtils.cancelAlarm(MainService.context, RemindReceiver.class);
        RemindReceiver.alarmInfo = null;

        ArrayList<AlarmInfo> alarms = AlarmDB.getList();
        if (alarms == null) {
            AppUtils.logError("AlarmActions.ScheduleAlarms list == null");
            return;
        }

        long now = System.currentTimeMillis();
        AlarmInfo nextAlarm = null;
        long nextTrigger = 0;

        for (int i = 0; i < alarms.size(); i++) {
            AlarmInfo alarm = alarms.get(i);
            if (alarm.enabled != 1 || alarm.repeatMode == 4)
                continue;

            long trigger;
            if (alarm.repeatMode == 3) {
                long alarmTime = alarm.nextTime * 1000L;
                if (alarmTime <= now)
                    alarmTime = getNextAlarmTime(alarm);
                if (alarmTime <= 0)
                    continue;
                trigger = alarmTime - alarm.smartTime * 60000L;
                if (trigger <= now)
                    trigger = Math.min(now + 60000L, alarmTime);
            } else {
                trigger = getNextAlarmTime(alarm);
                if (trigger <= 0)
                    continue;
                // A timer that ran out while nothing was scheduled fires at once.
                if (trigger < now)
                    trigger = now;
            }

            if (nextAlarm == null || trigger < nextTrigger) {
                nextAlarm = alarm;
                nextTrigger = trigger;
            }
        }

        if (nextAlarm == null)
            return;

        RemindReceiver.alarmInfo = nextAlarm;
        AppUtils.setAlarm(MainService.context, RemindReceiver.class, nextTrigger);
    }

    /**
     * The next time the alarm rings, in ms, or 0 when it has none. A timer ends at nextTime. A
     * smart alarm counts only times after its coming window, so the one that has just rung is
     * skipped.
     */
    public static long getNextAlarmTime(AlarmInfo alarm) {
        long now = System.currentTimeMillis();
        switch (alarm.repeatMode) {
            case 1:
                return nextIntervalTime(alarm, now);
            case 3:
                return nextTime(alarm.hours, alarm.minutes, alarm.repeatDays, now + alarm.smartTime * 60000L);
            case 5:
                return alarm.nextTime * 1000L;
            case 0:
            case 10:
                return nextTime(alarm.hours, alarm.minutes, 0, now);
            default:
                return nextTime(alarm.hours, alarm.minutes, alarm.repeatDays, now);
        }
    }

    /**
     * The first hours:minutes after the given time on a day in days (bit 0 Monday .. bit 6
     * Sunday; 0 means any day).
     */
    public static long nextTime(int hours, int minutes, int days, long after) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(after);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        for (int i = 0; i < 8; i++) {
            if (calendar.getTimeInMillis() > after && isDayOn(calendar, days))
                return calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0;
    }

    /**
     * The first step of repeatIntervalHours:Minutes from the start time up to the end time, on a
     * day in repeatDays, that comes after the given time. An end before the start lies on the next
     * day.
     */
    public static long nextIntervalTime(AlarmInfo alarm, long after) {
        long interval = (alarm.repeatIntervalHours * 60L + alarm.repeatIntervalMinutes) * 60000L;
        if (interval <= 0)
            return 0;

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(after);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);

        for (int i = 0; i < 9; i++) {
            if (isDayOn(day, alarm.repeatDays)) {
                Calendar start = (Calendar) day.clone();
                start.set(Calendar.HOUR_OF_DAY, alarm.repeatStartHours);
                start.set(Calendar.MINUTE, alarm.repeatStartMinutes);
                Calendar end = (Calendar) day.clone();
                end.set(Calendar.HOUR_OF_DAY, alarm.repeatEndHours);
                end.set(Calendar.MINUTE, alarm.repeatEndMinutes);
                if (!end.after(start))
                    end.add(Calendar.DAY_OF_MONTH, 1);

                for (long time = start.getTimeInMillis(); time <= end.getTimeInMillis(); time += interval) {
                    if (time > after)
                        return time;
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0;
    }

    public static boolean isDayOn(Calendar calendar, int days) {
        if (days == 0)
            return true;
        // Calendar counts Sunday as 1 and Monday as 2; the mask starts with Monday.
        int bit = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return (days & (1 << bit)) != 0;
    }

    /**
     * Clears band alarm slot index. Returns false when the band did not take it.
     */
    public boolean disableAlarm(byte index) {
        return MainService.deviceManager.amazfitUtil.writeAlarm(index, false, false, (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * Writes every stored band alarm again and returns true when all were taken.
     */
    public boolean rewriteAllAlarms() {
        ArrayList<AlarmInfo> alarms = AlarmDB.getList();
        if (alarms == null)
            return false;

        boolean result = true;
        for (int i = 0; i < alarms.size(); i++) {
            AlarmInfo alarm = alarms.get(i);
            if (alarm.repeatMode != 4)
                continue;
            if (!AlarmSync.writeNativeAlarm(alarm))
                result = false;
        }
        return result;
    }
}
