/*
 * Covers service start-up and the notification buttons. The first test clears static service
 * fields, starts the service through TestApp and expects start-up to end in an
 * IndexOutOfBoundsException from CommandHelper.loadConfig. By then the database file, settings,
 * managers and broadcast receivers must already exist. The second test builds the ongoing
 * notification and inflates its layout. It taps each button, feeds the service intent the tap
 * sends back into MainService, and checks the saved settings. It ends with the cancel button of
 * the reminder notification.
 */
package evmero.amazfitmaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.alarm.RemindReceiver;
import evmero.amazfitmaster.alarm.RemindRingtoneReceiver;
import evmero.amazfitmaster.miband_api.heartrate.HeartrateIntervalMeasure;
import unnamed.HeartrateUtil;
import unnamed.PurchaseManager;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    @Test
    public void startBuildsTheServiceAndEndsInTheHiddenConfig() {
        // Nulling these statics and the purchase flag lets the asserts below show that this start
        // created them, not an earlier test.
        MainService.deviceManager = null;
        MainService.cacheHelper = null;
        PurchaseManager.initialized = false;
        Throwable end = TestApp.startService();
        shadowOf(Looper.getMainLooper()).idle();

        // startService returns the throwable that ended start-up rather than throwing it, so the
        // test can check where it came from.
        assertTrue(end instanceof IndexOutOfBoundsException);
        assertTrue(thrownIn(end, "loadConfig"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "amazfitmaster/db.sqlite").isFile());
        assertNotNull(MainService.settings);
        assertNotNull(MainService.database);
        assertTrue(PurchaseManager.initialized);
        assertSame(MainService.context, MainService.deviceManager.context);
        assertNotNull(MainService.cacheHelper);
        assertNotNull(MainService.connectionManager);
        assertNotNull(MainService.reminderManager);
        assertNotNull(MainService.dataCache);
        // Actions from every registered receiver go into one set, so the check does not depend on
        // which receiver holds which action.
        Set<String> actions = new HashSet<>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            for (int i = 0; i < w.intentFilter.countActions(); i++)
                actions.add(w.intentFilter.getAction(i));
        assertTrue(actions.containsAll(Arrays.asList(BluetoothAdapter.ACTION_STATE_CHANGED,
                TelephonyManager.ACTION_PHONE_STATE_CHANGED, Intent.ACTION_HEADSET_PLUG, Intent.ACTION_BATTERY_CHANGED,
                Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
                "com.huami.watch.hmwatchmanager.upgrade_mifit")));
    }

    /**
     * Looks only at the throwable's own stack, not at its causes, and needs both the class name
     * and the method name to match.
     */
    private static boolean thrownIn(Throwable t, String method) {
        for (StackTraceElement e : t.getStackTrace())
            if (e.getClassName().equals("unnamed.CommandHelper") && e.getMethodName().equals(method))
                return true;
        return false;
    }

    @Test
    public void notificationButtonsChangeTheirSettings() {
        TestApp.startService();
        // The three toggled settings get known starting values, so each tap below can be checked
        // as a flip: notifications 1 to 0, function button 0 to 1, heart rate mode none to
        // interval.
        MainService.settings.heartrateFastButton = 1;
        MainService.settings.notificationsFastButton = 1;
        MainService.settings.funcButtonFastButton = 1;
        MainService.settings.notificationEnabled = 1;
        MainService.settings.hrConstMeasureMode = HeartrateUtil.MODE_NONE;
        MainService.settings.funcButtonEnabled = 0;
        MainService.rebuildNotification();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) MainService.context.getSystemService(Context.NOTIFICATION_SERVICE);
        View bar = apply(shadowOf(manager).getNotification(MainService.notificationId));
        assertEquals(MainService.context.getString(R.string.disconnected), ((TextView) bar.findViewById(R.id.app_title)).getText().toString());

        click(bar, R.id.button2);
        // Values are read back from SettingsDatabase, so each tap is shown to have been saved.
        assertEquals(0, SettingsDatabase.getSettings().notificationEnabled);
        click(bar, R.id.button3);
        assertEquals(1, SettingsDatabase.getSettings().funcButtonEnabled);
        click(bar, R.id.button1);
        assertEquals(HeartrateUtil.MODE_INTERVAL, SettingsDatabase.getSettings().hrConstMeasureMode);
        // Switching to interval mode schedules an alarm whose pending intent targets
        // HeartrateIntervalMeasure.
        AlarmManager alarms = (AlarmManager) MainService.context.getSystemService(Context.ALARM_SERVICE);
        Intent measure = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(HeartrateIntervalMeasure.class.getName(), measure.getComponent().getClassName());

        RemindRingtoneReceiver.ringtonePath = "ring";
        RemindReceiver.buildCancelNotification();
        click(apply(RemindReceiver.notification), R.id.cancel_alarm);
        assertNull(RemindRingtoneReceiver.ringtonePath);
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway FrameLayout, so its buttons become
     * real views that can be found and clicked.
     */
    private static View apply(Notification notification) {
        Context context = MainService.context;
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    /** Taps a notification button and hands the service intent it sends to MainService, as Android would. */
    private static void click(View bar, int id) {
        Application app = RuntimeEnvironment.getApplication();
        bar.findViewById(id).performClick();
        // getNextStartedService takes the intent the tap sent. It is delivered through
        // onStartCommand of a built service, and the looper is idled so posted work finishes.
        Intent sent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MainService.class, sent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
