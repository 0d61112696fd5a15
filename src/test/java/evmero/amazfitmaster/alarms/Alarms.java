package evmero.amazfitmaster.alarms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

import evmero.amazfitmaster.MainService;
import unnamed.AlarmDB;
import unnamed.AlarmInfo;

/** Helpers of the alarm and reminder tests. */
public class Alarms {
    /** A stored phone alarm as the editor makes it (labels and texts empty, not ringing). */
    public static AlarmInfo store(int repeatMode, int hours, int minutes, int days) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.repeatMode = repeatMode;
        alarm.label = "";
        alarm.ringtoneUri = "-";
        alarm.userText = "";
        alarm.template = "";
        alarm.enabled = 1;
        alarm.hours = hours;
        alarm.minutes = minutes;
        alarm.repeatDays = days;
        alarm.bandVersion = MainService.settings.mibandVersion;
        alarm.id = AlarmDB.insertAlarm(alarm);
        return alarm;
    }

    public static ShadowAlarmManager alarmManager() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The receiver class the scheduled alarm would wake, or null. */
    public static String scheduledReceiver(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    /** Waits (for the app's worker threads) until the condition holds, running the main looper. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
