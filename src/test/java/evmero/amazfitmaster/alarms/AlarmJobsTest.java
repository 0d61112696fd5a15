/*
 * Follows alarms through the app's screens and receivers. The paths covered are the drawer list,
 * the type chooser, the editor, firing and ringing, cancelling, and turning all alarms off. Before
 * each test MainService is created, so MainService.dataCache and MainService.cacheHelper exist.
 * Alarms are put into AlarmDB through Alarms.store; then screens, receivers or service commands
 * are driven by hand. Results are read back from AlarmDB, from static fields such as
 * AlarmFragment.listView, RemindReceiver.alarmInfo and RemindRingtoneReceiver.player, and from
 * Robolectric's shadow alarm and notification managers. Scheduled PendingIntents are never fired
 * by Robolectric. Their saved intents are handed to the receivers directly.
 */
package evmero.amazfitmaster.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.alarm.AlarmEditActivity;
import evmero.amazfitmaster.alarm.AlarmSettingsActivity;
import evmero.amazfitmaster.alarm.ChooseAlarmActivity;
import evmero.amazfitmaster.alarm.RemindReceiver;
import evmero.amazfitmaster.alarm.RemindRingtoneReceiver;
import evmero.amazfitmaster.notification.NotificationTemplateActivity;
import unnamed.AlarmDB;
import unnamed.AlarmFragment;
import unnamed.AlarmInfo;
import unnamed.AlarmNotificationMessage;
import unnamed.NotificationElement;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    private Application app;

    @Before
    public void start() {
        // Service creation comes first, because later steps use the cache and message queue that
        // MainService holds in static fields.
        TestApp.startService();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void drawerListsAlarmsAddsEditsSwitchesAndReorders() {
        // Going by the checks below, the arguments are repeat mode, hour, minute and day mask.
        // Mode 2 at 7:30 with mask 31 is the first row, showing the mode-2 text and "07:30".
        AlarmInfo first = Alarms.store(2, 7, 30, 31);
        Alarms.store(0, 9, 5, 0);
        // visible() attaches the window so the list lays out real child rows; the drag below needs
        // getChildAt.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        activity.showScreen(R.id.action_alarm);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof AlarmFragment);

        ListView list = AlarmFragment.listView;
        assertEquals(2, list.getAdapter().getCount());
        // A fresh row is bound to position 0, the first alarm; clicks on it act on that alarm.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.alarm_repeat_mode2), ((TextView) row.findViewById(R.id.repeat_mode)).getText().toString());
        assertEquals("07:30", ((TextView) row.findViewById(R.id.repeat_time)).getText().toString());

        // Two alarms exist: the add button still opens the chooser (the pro check passes as written).
        activity.findViewById(R.id.add_button).performClick();
        assertEquals(ChooseAlarmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row.performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor finds the alarm by the "id" extra; -1 here would mean the extra was missing.
        assertEquals(first.id, edit.getIntExtra("id", -1));

        ((SwitchCompat) row.findViewById(R.id.enabled_switch)).setChecked(false);
        // Switching the row off writes enabled 0 at once. It also moves the next scheduled alarm
        // on to the remaining one, the 9:05 alarm.
        assertEquals(0, AlarmDB.findAlarm(first.id, "id").enabled);
        assertEquals(9, RemindReceiver.alarmInfo.hours);

        // Drag the first row below the second: the table is written again in the new order.
        shadowOf(Looper.getMainLooper()).idle();
        // The looper was idled first so layout and posted work have run and the list has children
        // to drag.
        View top = list.getChildAt(0);
        assertTrue(top.performLongClick()); // consumed: no tap follows on release
        long now = SystemClock.uptimeMillis();
        int y = top.getHeight() / 2;
        // y is the middle of the first row, so y + 1.5 rows lands at 2 row heights. For example,
        // with 100 px rows it moves to y = 200, the bottom of the second row, which places the
        // dragged row after it.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y + top.getHeight() * 3 / 2, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y + top.getHeight() * 3 / 2, 0));
        // The drop rewrites the table in the new order, so mode 0 now comes first and mode 2
        // second.
        ArrayList<AlarmInfo> stored = AlarmDB.getList();
        assertEquals(0, stored.get(0).repeatMode);
        assertEquals(2, stored.get(1).repeatMode);

        // An alarm of the old one-time kind (mode 10) has no switch; a tap deletes it.
        Alarms.store(10, 8, 0, 0);
        // updateListView reloads the static list from the database, so the third alarm appears at
        // position 2.
        AlarmFragment.updateListView();
        View once = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, once.findViewById(R.id.enabled_switch).getVisibility());
        once.performClick();
        // The tap removed the mode-10 alarm from both the table and the adapter, leaving the
        // original two.
        assertEquals(2, AlarmDB.getList().size());
        assertEquals(2, list.getAdapter().getCount());

        AlarmFragment screen = (AlarmFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // RoboMenuItem stands in for the toolbar item, so the fragment's handler can be called
        // without inflating a menu.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_settings));
        assertEquals(AlarmSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooserOpensEditorWithTheMode() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ChooseAlarmActivity chooser = Robolectric.buildActivity(ChooseAlarmActivity.class).setup().get();
        ListView modes = chooser.findViewById(R.id.list);
        // The chooser lists six modes. The click below at position 3 hands mode 3 to the editor,
        // so position and mode number match.
        assertEquals(6, modes.getAdapter().getCount());
        modes.performItemClick(modes.getAdapter().getView(3, null, modes), 3, 3);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("new_alarm_repeat_mode", -1));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void newAlarmIsStoredAndScheduledAtItsTime() {
        Intent intent = new Intent(app, AlarmEditActivity.class).putExtra("new_alarm_repeat_mode", 2);
        // A new-alarm editor stores its alarm during setup, which is why get(0) already finds it
        // with mode 2.
        ActivityController<AlarmEditActivity> controller = Robolectric.buildActivity(AlarmEditActivity.class, intent).setup();
        AlarmInfo created = AlarmDB.getList().get(0);
        assertEquals(2, created.repeatMode);

        // A recreated editor (a rotation) reopens its alarm instead of storing another one.
        controller.recreate();
        // The editor was recreated as on a rotation, and the table still holds one alarm.
        assertEquals(1, AlarmDB.getList().size());
        controller.pause().stop().destroy();
        // Scheduling is checked only after the editor has been paused, stopped and destroyed.
        ShadowAlarmManager.ScheduledAlarm next = Alarms.alarmManager().peekNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(RemindReceiver.class.getName(), Alarms.scheduledReceiver(next));
        // The editor's default time: five minutes from now, on the minute.
        Calendar at = Calendar.getInstance();
        // The expected trigger is rebuilt as today at the alarm's hour and minute, or tomorrow if
        // that has passed. For example, at 23:57 the default is 00:02, which is earlier today, so
        // a day is added.
        at.set(Calendar.HOUR_OF_DAY, created.hours);
        at.set(Calendar.MINUTE, created.minutes);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() < System.currentTimeMillis())
            at.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(at.getTimeInMillis(), next.getTriggerAtMs());
        // The default is five minutes from now cut to the whole minute. Created at 10:00:45, it is
        // 10:05:00, so 255000 ms ahead. The lower bound 230000 leaves slack for time spent in the
        // test.
        long ahead = at.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(ahead > 230000 && ahead <= 300000);
        assertEquals(created.id, RemindReceiver.alarmInfo.id);
    }

    @Test
    public void editorEditsPicksRingtoneAndTemplateThenDeletes() {
        // ringtoneMode 1 is stored before the editor opens, so the editor loads the alarm with it.
        AlarmInfo alarm = Alarms.store(2, 6, 0, 31);
        alarm.ringtoneMode = 1;
        AlarmDB.updateAlarm(alarm);
        Intent intent = new Intent(app, AlarmEditActivity.class).putExtra("id", alarm.id);
        ActivityController<AlarmEditActivity> controller = Robolectric.buildActivity(AlarmEditActivity.class, intent).setup();
        AlarmEditActivity editor = controller.get();

        // Writing the editor's shared preferences directly goes through its change handling; the
        // title follows the label at once.
        editor.getSettingsFragment().getPreferenceManager().getSharedPreferences().edit().putString("label", "Wake up").commit();
        assertEquals("Wake up", editor.getSupportActionBar().getTitle().toString());

        editor.getSettingsFragment().findPreference("set_ringtone").performClick();
        // The picker is started for a result. receiveResult feeds a chosen URI back as the picker
        // would, and the preference summary shows it.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(editor).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/ring/7")));
        assertEquals("content://media/ring/7", editor.getSettingsFragment().findPreference("set_ringtone").getSummary().toString());

        alarm.notificationType = 6;
        // The editor works on its own AlarmInfo object, so the type is set there as well as on the
        // test's copy.
        editor.alarmInfo.notificationType = 6;
        editor.setHomeEnabled(false);
        editor.getSettingsFragment().findPreference("set_template").performClick();
        Intent templateIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationTemplateActivity.class.getName(), templateIntent.getComponent().getClassName());
        // The template screen is built from the exact intent the editor started.
        ActivityController<NotificationTemplateActivity> templateScreen = Robolectric.buildActivity(NotificationTemplateActivity.class, templateIntent).setup();
        ArrayList<NotificationElement> stages = new ArrayList<>();
        // The stage is a single vibration of 300, turned into the template string the alarm will
        // store.
        stages.add(new NotificationElement(NotificationTemplateActivity.TYPE_VIBRATION, 0, 0, 300, 0, ""));
        String template = NotificationTemplateActivity.toTemplateString(stages);
        // The template is placed in the static field before the template screen is torn down; the
        // editor then saves it with the alarm.
        NotificationTemplateActivity.template = template;
        templateScreen.pause().stop().destroy();

        // Closing the editor saves the label, ringtone URI and template, and the reads below check
        // each one.
        controller.pause().stop().destroy();
        AlarmInfo saved = AlarmDB.findAlarm(alarm.id, "id");
        assertEquals("Wake up", saved.label);
        assertEquals("content://media/ring/7", saved.ringtoneUri);
        assertEquals(template, saved.template);

        AlarmEditActivity again = Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().get();
        // Delete removes the row and finishes this second editor.
        shadowOf(again).clickMenuItem(R.id.toolbar_action_delete);
        assertNull(AlarmDB.findAlarm(alarm.id, "id"));
        assertTrue(again.isFinishing());

        // The deleted alarm's id no longer opens an empty editor.
        assertTrue(Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void firingQueuesMessageRingsAndCancelStops() throws Exception {
        AlarmInfo alarm = Alarms.store(2, 6, 0, 0);
        alarm.label = "Get up";
        alarm.ringtoneMode = 1;
        alarm.ringtoneUri = "/sdcard/ring.mp3";
        AlarmDB.updateAlarm(alarm);
        // The alarm was changed directly in the table, so the cache is refreshed to reschedule it
        // before the scheduled alarm is read.
        MainService.dataCache.updateAlarms();
        ShadowAlarmManager.ScheduledAlarm scheduled = Alarms.alarmManager().peekNextScheduledAlarm();

        // The receiver is called by hand with the intent saved in the scheduled PendingIntent, as
        // the system would deliver it.
        new RemindReceiver().onReceive(app, shadowOf(scheduled.operation).getSavedIntent());
        // The message is queued off the test thread; await polls until the pending list has an
        // entry.
        Alarms.await(() -> !MainService.cacheHelper.pending.isEmpty());
        AlarmNotificationMessage queued = MainService.cacheHelper.pending.get(0);
        assertEquals(alarm.id, queued.id);
        assertEquals("Get up", queued.userTitle);
        assertEquals("Get up", queued.info.title);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(RemindReceiver.notificationId));
        // The ringtone alarm is the scheduled entry aimed at RemindRingtoneReceiver. It must fall
        // about a minute after firing, within 5 s.
        ShadowAlarmManager.ScheduledAlarm ring = null;
        for (ShadowAlarmManager.ScheduledAlarm a : Alarms.alarmManager().getScheduledAlarms())
            if (Alarms.scheduledReceiver(a).equals(RemindRingtoneReceiver.class.getName()))
                ring = a;
        assertNotNull(ring);
        assertTrue(Math.abs(ring.getTriggerAtMs() - System.currentTimeMillis() - 60000) < 5000);

        // ShadowMediaPlayer only plays a source it has been told about: here it is 60000 ms long
        // with no preparation delay, so playback starts at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ring.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        new RemindRingtoneReceiver().onReceive(app, shadowOf(ring.operation).getSavedIntent());
        assertTrue(RemindRingtoneReceiver.player.isPlaying());

        Intent cancel = new Intent(app, MainService.class).setAction(MainService.actionCancelAlarm);
        // The cancel action goes through onStartCommand. It drops the player, removes the reminder
        // notification and leaves no ringtone alarm scheduled.
        Robolectric.buildService(MainService.class, cancel).startCommand(0, 1);
        assertNull(RemindRingtoneReceiver.player);
        assertNull(shadowOf(notifications).getNotification(RemindReceiver.notificationId));
        for (ShadowAlarmManager.ScheduledAlarm a : Alarms.alarmManager().getScheduledAlarms())
            assertFalse(Alarms.scheduledReceiver(a).equals(RemindRingtoneReceiver.class.getName()));
    }

    @Test
    public void disableAllStopsWithoutTheBandAndKeepsAlarms() {
        // A mode-4 alarm needs the band, and none is connected in the test.
        AlarmInfo band = Alarms.store(4, 6, 0, 0);
        AlarmSettingsActivity settings = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
        settings.getSettingsFragment().findPreference("disable_all_alarms").performClick();
        // The toast is posted to the main looper, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.bluetooth_off), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.writing);
        // The failure aborts the write without touching the table: the alarm stays enabled.
        assertEquals(1, AlarmDB.findAlarm(band.id, "id").enabled);
    }
}
