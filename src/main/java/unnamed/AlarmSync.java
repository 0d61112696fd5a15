package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

/**
 * Saves alarms after an edit or a switch, writes band alarms (repeatMode 4) to their slot and
 * reschedules the phone alarms.
 */
public class AlarmSync {

    /**
     * Writes the alarm to its band slot and stores the outcome in writeStatus (1 = failed, retried
     * by sync). Blocks until the band answers, so it runs off the main thread.
     */
    public static boolean writeNativeAlarm(AlarmInfo alarm) {
        boolean written = MainService.deviceManager != null && MainService.deviceManager.isConnected()
                && MainService.deviceManager.amazfitUtil.writeAlarm((byte) alarm.nativeAlarmId, alarm.enabled == 1,
                alarm.lazy == 1, (byte) alarm.hours, (byte) alarm.minutes, (byte) alarm.repeatDays);
        alarm.writeStatus = written ? 0 : 1;
        updateNextTime(alarm);
        AlarmDB.updateAlarm(alarm);
        return written;
    }

    /**
     * Writes a band alarm on a worker thread. onDone runs on the main thread, and only when the
     * band took the alarm; the list is refreshed either way.
     */
    public static void sendNativeAlarm(final AlarmInfo alarm, final boolean showResult, final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean written = writeNativeAlarm(alarm);
                if (showResult)
                    AppUtils.showToast(MainService.context, MainService.context.getString(written ? R.string.done : R.string.alarm_error_of_write), Toast.LENGTH_SHORT);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (written && onDone != null)
                            onDone.run();
                        AlarmFragment.updateListView();
                    }
                });
            }
        }).start();
    }

    /**
     * Stores an alarm after it was created or edited. Band alarms are written to the band as well.
     */
    public static void saveAlarm(AlarmInfo alarm, boolean showResult) {
        if (alarm.repeatMode == 4) {
            sendNativeAlarm(alarm, showResult, null);
            return;
        }
        updateNextTime(alarm);
        AlarmDB.updateAlarm(alarm);
        if (MainService.dataCache != null)
            MainService.dataCache.updateAlarms();
    }

    /**
     * The list switch. Switching a timer on starts it; switching it off stops it.
     */
    public static void setEnabled(AlarmInfo alarm, boolean state) {
        alarm.enabled = state ? 1 : 0;
        if (alarm.repeatMode == 4) {
            sendNativeAlarm(alarm, true, null);
            return;
        }
        if (!state && alarm.repeatMode == 5)
            alarm.nextTime = 0;
        updateNextTime(alarm);
        AlarmDB.updateAlarm(alarm);
        if (MainService.dataCache != null)
            MainService.dataCache.updateAlarms();
    }

    /**
     * After the band connects: writes again the band alarms whose last write failed.
     */
    public static void sync() {
        ArrayList<AlarmInfo> alarms = AlarmDB.getList();
        if (alarms == null)
            return;

        boolean written = false;
        for (int i = 0; i < alarms.size(); i++) {
            AlarmInfo alarm = alarms.get(i);
            if (alarm.repeatMode == 4 && alarm.writeStatus == 1) {
                writeNativeAlarm(alarm);
                written = true;
            }
        }

        if (written) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AlarmFragment.updateListView();
                }
            });
        }
    }

    /**
     * nextTime (seconds): the end of a running timer, the coming alarm time of a smart alarm, the
     * next ring of any other alarm.
     */
    public static void updateNextTime(AlarmInfo alarm) {
        long now = System.currentTimeMillis();
        if (alarm.repeatMode == 5) {
            if (alarm.enabled == 1 && alarm.nextTime * 1000L <= now)
                alarm.nextTime = (int) ((now + alarm.timerDuration) / 1000);
        } else if (alarm.repeatMode == 3) {
            alarm.nextTime = (int) (AlarmActions.nextTime(alarm.hours, alarm.minutes, alarm.repeatDays, now) / 1000);
        } else {
            alarm.nextTime = (int) (AlarmActions.getNextAlarmTime(alarm) / 1000);
        }
    }
}
