/*
 * Checks the rules behind alarm times, slot allocation, editor settings and list rows. Next-time
 * calculations in AlarmActions run against fixed local dates in January 2030, so weekday cases do
 * not depend on the day the tests run. Scheduling through AlarmSync and MainService.dataCache is
 * read back from the shadow AlarmManager. Repeat modes used are 0 one-off, 1 interval, 3 smart, 4
 * band and 5 timer. The last three tests build editors and list rows per mode and check
 * visibility, formatting and clamping of entered values.
 */
package evmero.amazfitmaster.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.alarm.AlarmEditActivity;
import evmero.amazfitmaster.alarm.RemindReceiver;
import evmero.amazfitmaster.reminder.ReminderEditActivity;
import unnamed.AlarmActions;
import unnamed.AlarmDB;
import unnamed.AlarmFragment;
import unnamed.AlarmInfo;
import unnamed.AlarmListAdapter;
import unnamed.AlarmSync;
import unnamed.ReminderDatabase;
import unnamed.ReminderInfo;
import unnamed.Settings;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    private Application app;

    @Before
    public void start() {
        TestApp.startService();
        app = RuntimeEnvironment.getApplication();
        // AlarmFragment.context is static, and Robolectric does not reset app statics between
        // tests, so it is cleared here.
        AlarmFragment.context = null;
    }

    /** 2030-01-02 is a Wednesday. */
    private static long at(int day, int hours, int minutes) {
        // clear() zeroes every field, so the result lies exactly on the minute in local time. For
        // example, at(2, 8, 0) is Wednesday 2 January 2030 at 08:00.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2030, Calendar.JANUARY, day, hours, minutes);
        return c.getTimeInMillis();
    }

    @Test
    public void repeatingAlarmRingsOnTheNextChosenDay() {
        // Day masks use one bit per weekday counted from Monday: Monday 1, Wednesday 4 (bit 2),
        // Sunday 64 (bit 6).
        int monday = 1, wednesday = 4, sunday = 64;
        // From Wednesday 08:00, the next Monday-only 07:00 is Monday the 7th.
        assertEquals(at(7, 7, 0), AlarmActions.nextTime(7, 0, monday, at(2, 8, 0)));
        // Mask 0 means any day: 07:00 today has passed, so it rings tomorrow, the 3rd.
        assertEquals(at(3, 7, 0), AlarmActions.nextTime(7, 0, 0, at(2, 8, 0)));
        assertEquals(at(2, 7, 0), AlarmActions.nextTime(7, 0, wednesday, at(2, 6, 0)));
        // Asking at exactly 07:00 counts as passed, so a Wednesday-only alarm moves a week on, to
        // the 9th.
        assertEquals(at(9, 7, 0), AlarmActions.nextTime(7, 0, wednesday, at(2, 7, 0)));
        assertEquals(at(6, 7, 0), AlarmActions.nextTime(7, 0, sunday, at(5, 9, 0)));

        // A one-off alarm keeps the editor's day mask but rings at its next time whatever the day.
        Calendar in2h = Calendar.getInstance();
        in2h.add(Calendar.HOUR_OF_DAY, 2);
        // The mask comes from (DAY_OF_WEEK + 6) % 7. For example, Wednesday is 4, giving bit 3 and
        // mask 8. Whatever day that bit marks, the check below only needs the next time to lie
        // within two hours.
        AlarmInfo once = Alarms.store(0, in2h.get(Calendar.HOUR_OF_DAY), in2h.get(Calendar.MINUTE), 1 << ((in2h.get(Calendar.DAY_OF_WEEK) + 6) % 7));
        long next = AlarmActions.getNextAlarmTime(once);
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 2 * 3600000L);
    }

    @Test
    public void intervalAlarmStepsThroughItsWindow() {
        AlarmInfo every45 = Alarms.store(1, 0, 0, 0);
        every45.repeatIntervalMinutes = 45;
        every45.repeatStartHours = 8;
        every45.repeatEndHours = 10;
        // Steps of 45 minutes from 08:00 go 08:00, 08:45, 09:30, so from 08:10 the next is 08:45.
        assertEquals(at(2, 8, 45), AlarmActions.nextIntervalTime(every45, at(2, 8, 10)));
        // From 09:40 the next step, 10:15, falls past the 10:00 end, so the window reopens the
        // next day at 08:00.
        assertEquals(at(3, 8, 0), AlarmActions.nextIntervalTime(every45, at(2, 9, 40)));

        // 22:00 to 01:00 on Wednesdays only: the window runs past midnight.
        AlarmInfo night = Alarms.store(1, 0, 0, 4);
        night.repeatIntervalHours = 1;
        night.repeatStartHours = 22;
        night.repeatEndHours = 1;
        // Thursday 00:30 is still inside Wednesday's window, and the hourly steps 22, 23, 0 and 1
        // give 01:00.
        assertEquals(at(3, 1, 0), AlarmActions.nextIntervalTime(night, at(3, 0, 30)));
        // After 01:00 the window is over, so the next start is the following Wednesday, the 9th,
        // at 22:00.
        assertEquals(at(9, 22, 0), AlarmActions.nextIntervalTime(night, at(3, 1, 30)));

        night.repeatIntervalHours = 0;
        // With the interval hours set to 0 no step can be made, and the result is 0 instead of a
        // time.
        assertEquals(0, AlarmActions.nextIntervalTime(night, at(3, 0, 30)));
    }

    @Test
    public void timerRunsFromSwitchOnAndStopsWhenFiredOrSwitchedOff() {
        // A mode-5 timer lasting 90000 ms, stored switched off.
        AlarmInfo timer = Alarms.store(5, 0, 0, 0);
        timer.enabled = 0;
        timer.timerDuration = 90000;
        long before = System.currentTimeMillis();
        AlarmSync.setEnabled(timer, true);
        long end = AlarmDB.findAlarm(timer.id, "id").nextTime * 1000L;
        // nextTime is kept in whole seconds, so truncation can lose up to 999 ms; that is why the
        // lower bound is before + 89000.
        assertTrue(end >= before + 89000 && end <= System.currentTimeMillis() + 90000);
        assertEquals(end, Alarms.alarmManager().peekNextScheduledAlarm().getTriggerAtMs());

        // Fired: a timer (like a one-off alarm) is switched off and nothing else is scheduled.
        new RemindReceiver().onReceive(app, new Intent(app, RemindReceiver.class));
        // A plain intent with no extras still fires the pending timer. It is then switched off and
        // nothing follows, so alarmInfo is null.
        assertEquals(0, AlarmDB.findAlarm(timer.id, "id").enabled);
        assertNull(RemindReceiver.alarmInfo);

        // Switching on and then off clears the stored end to 0 and leaves nothing scheduled.
        AlarmSync.setEnabled(timer, true);
        AlarmSync.setEnabled(timer, false);
        assertEquals(0, AlarmDB.findAlarm(timer.id, "id").nextTime);
        assertNull(Alarms.alarmManager().peekNextScheduledAlarm());

        // A timer whose end passed while nothing was scheduled fires at once.
        timer.enabled = 1;
        // The stored end is 60 s in the past. Rescheduling must set it for about now, within 5 s,
        // rather than drop it.
        timer.nextTime = (int) (System.currentTimeMillis() / 1000) - 60;
        AlarmDB.updateAlarm(timer);
        MainService.dataCache.scheduleAlarms();
        assertTrue(Math.abs(Alarms.alarmManager().peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void smartAlarmWakesAtItsWindowThenEveryMinute() {
        Calendar in2h = Calendar.getInstance();
        in2h.add(Calendar.HOUR_OF_DAY, 2);
        in2h.set(Calendar.SECOND, 0);
        in2h.set(Calendar.MILLISECOND, 0);
        // A smart alarm two hours ahead on the minute, with mask 0.
        AlarmInfo smart = Alarms.store(3, in2h.get(Calendar.HOUR_OF_DAY), in2h.get(Calendar.MINUTE), 0);
        smart.smartTime = 30;
        // saveAlarm stores the alarm and reschedules it. The first wake-up is smartTime minutes
        // before the alarm: with 30, that is 90 minutes from now.
        AlarmSync.saveAlarm(smart, false);
        assertEquals(in2h.getTimeInMillis() - 30 * 60000L, Alarms.alarmManager().peekNextScheduledAlarm().getTriggerAtMs());

        // With 150 minutes the window opened 30 minutes ago, so the alarm is already inside it and
        // wakes about a minute from now.
        smart.smartTime = 150;
        AlarmSync.saveAlarm(smart, false);
        long trigger = Alarms.alarmManager().peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(Math.abs(trigger - System.currentTimeMillis() - 60000) < 5000);

        // Woken inside its window, the smart alarm checks the band: without it, nothing rings yet and
        // the check comes again in a minute.
        new RemindReceiver().onReceive(app, new Intent(app, RemindReceiver.class));
        // Nothing was queued for the band to ring, and the next check is scheduled a minute later.
        assertTrue(MainService.cacheHelper.pending.isEmpty());
        trigger = Alarms.alarmManager().peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(Math.abs(trigger - System.currentTimeMillis() - 60000) < 5000);
    }

    @Test
    public void bandAlarmsTakeFreeSlotsAndAreLeftToTheBand() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(app, AlarmEditActivity.class).putExtra("new_alarm_repeat_mode", 4);
        // This alarm holds native slot 0, so the new editor below must take slot 1.
        Alarms.store(4, 6, 0, 0);
        ActivityController<AlarmEditActivity> controller = Robolectric.buildActivity(AlarmEditActivity.class, intent).setup();
        assertEquals(1, controller.get().alarmInfo.nativeAlarmId);
        controller.pause().stop().destroy();
        // Written on a worker thread; the band never answers, so the row shows the retry button.
        Alarms.await(() -> AlarmDB.getAlarm(1).writeStatus == 1);
        assertEquals(app.getString(R.string.alarm_error_of_write), ShadowToast.getTextOfLatestToast());
        assertNull(Alarms.alarmManager().peekNextScheduledAlarm());
        // The adapter reads the stored list directly, and row 1 is the alarm whose write failed.
        View row = new AlarmListAdapter(app, AlarmDB.getList()).getView(1, null, new ListView(app));
        assertEquals(View.VISIBLE, row.findViewById(R.id.retry_write).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.enabled_switch).getVisibility());
        AlarmEditActivity band = Robolectric.buildActivity(AlarmEditActivity.class,
                new Intent(app, AlarmEditActivity.class).putExtra("id", AlarmDB.getAlarm(1).id)).setup().get();
        // Without a band, the check action ends with the alarm_check_native_alarm toast.
        shadowOf(band).clickMenuItem(R.id.toolbar_action_check);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.alarm_check_native_alarm), ShadowToast.getTextOfLatestToast());

        // Slots 0 and 1 are already held, so filling 2 up to the maximum minus one leaves no free
        // slot.
        for (int i = 2; i < Settings.APPLICATION_MAX_NATIVE_ALARMS; i++) {
            AlarmInfo taken = Alarms.store(4, 6, 0, 0);
            taken.nativeAlarmId = i;
            AlarmDB.updateAlarm(taken);
        }
        AlarmEditActivity full = Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().get();
        // The editor finishes at once, with the maximum in the toast. The table size shows it
        // stored nothing.
        assertTrue(full.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format(app.getString(R.string.native_alarm_max_count_reached), Settings.APPLICATION_MAX_NATIVE_ALARMS),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.APPLICATION_MAX_NATIVE_ALARMS, AlarmDB.getList().size());

        // A one-time band alarm whose time has passed is shown switched off.
        AlarmInfo passed = AlarmDB.getAlarm(0);
        passed.nextTime = (int) (System.currentTimeMillis() / 1000) - 60;
        AlarmDB.updateAlarm(passed);
        MainService.dataCache.updateAlarms();
        assertEquals(0, AlarmDB.getAlarm(0).enabled);
    }

    @Test
    public void timersAndRemindersTakeTheFirstFreeSlot() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Alarms.store(5, 0, 0, 0);
        // One timer already holds id 0, so the new timer editor takes timer id 1.
        AlarmInfo second = Robolectric.buildActivity(AlarmEditActivity.class,
                new Intent(app, AlarmEditActivity.class).putExtra("new_alarm_repeat_mode", 5)).setup().get().alarmInfo;
        assertEquals(1, second.timerId);

        // Every reminder slot except 3 is filled.
        for (int i = 0; i < Settings.maxReminders; i++)
            if (i != 3)
                ReminderDatabase.insertRow(new ReminderInfo(-1, i, 0, 0, 0, "r" + i, 1, 1, 1, 2030, 8, 0));
        // The editor takes the one free id, 3. Its setup stores it, so the next editor finds no
        // slot, finishes and has no reminderInfo.
        ReminderInfo free = Robolectric.buildActivity(ReminderEditActivity.class, new Intent(app, ReminderEditActivity.class))
                .setup().get().reminderInfo;
        assertEquals(3, free.reminderId);
        ReminderEditActivity full = Robolectric.buildActivity(ReminderEditActivity.class, new Intent(app, ReminderEditActivity.class)).setup().get();
        assertTrue(full.isFinishing());
        assertNull(full.reminderInfo);
    }

    @Test
    public void editorShowsTheSettingsOfEachType() {
        // Each call builds a fresh new-alarm editor for one repeat mode and returns its settings
        // fragment.
        SettingsFragment once = editor(0), interval = editor(1), smart = editor(3), band = editor(4), timer = editor(5);
        assertTrue(once.findPreference("time").isVisible() && once.findPreference("ringtone_mode").isVisible());
        assertFalse(once.findPreference("repeat_days").isVisible());
        assertTrue(interval.findPreference("repeat_interval").isVisible() && interval.findPreference("repeat_end_time").isVisible());
        assertFalse(interval.findPreference("time").isVisible());
        assertTrue(smart.findPreference("smart_time").isVisible() && smart.findPreference("repeat_days").isVisible());
        assertTrue(band.findPreference("lazy").isVisible());
        // Band alarms hide both the notification type and the ringtone settings.
        assertFalse(band.findPreference("notification_type").isVisible() || band.findPreference("ringtone_mode").isVisible());
        assertTrue(timer.findPreference("timer_duration").isVisible());
        assertFalse(timer.findPreference("time").isVisible());
    }

    private SettingsFragment editor(int mode) {
        return Robolectric.buildActivity(AlarmEditActivity.class, new Intent(app, AlarmEditActivity.class)
                .putExtra("new_alarm_repeat_mode", mode)).setup().get().getSettingsFragment();
    }

    @Test
    public void listRowsShowTheTimesOfEachType() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Fields changed after store are not written back. The adapter below gets these same
        // objects, so it still shows them.
        AlarmInfo interval = Alarms.store(1, 0, 0, 31);
        interval.repeatIntervalHours = 1;
        interval.repeatIntervalMinutes = 20;
        interval.repeatStartHours = 8;
        interval.repeatEndHours = 10;
        AlarmInfo smart = Alarms.store(3, 7, 0, 31);
        smart.smartTime = 30;
        AlarmInfo timer = Alarms.store(5, 0, 0, 0);
        timer.timerDuration = 90000;
        AlarmInfo once = Alarms.store(0, 9, 5, 0);
        AlarmListAdapter adapter = new AlarmListAdapter(app, new ArrayList<>(Arrays.asList(interval, smart, timer, once)));
        ListView parent = new ListView(app);

        View row = adapter.getView(0, null, parent);
        // 1 h 20 min is 80 minutes, shown as 80 / 60 = 1.33 hours to two decimals. The 08:00 to
        // 10:00 window is appended to the days text.
        assertEquals("Every 1.33 h", ((TextView) row.findViewById(R.id.repeat_time)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.repeat_days)).getText().toString().endsWith(" (08:00 -> 10:00)"));
        // A 30-minute smart window before 07:00 is shown as its start and end.
        assertEquals("06:30 -> 07:00", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.repeat_time)).getText().toString());
        // 90000 ms is shown as hours, minutes and seconds.
        assertEquals("0:01:30", ((TextView) adapter.getView(2, null, parent).findViewById(R.id.repeat_days)).getText().toString());
        row = adapter.getView(3, null, parent);
        // A one-off row puts its time in the days field, hides the time field, and shows
        // alarm_no_label when there is no label.
        assertEquals("09:05", ((TextView) row.findViewById(R.id.repeat_days)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.repeat_time).getVisibility());
        assertEquals(app.getString(R.string.alarm_no_label), ((TextView) row.findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void editorKeepsValuesInRange() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmInfo alarm = Alarms.store(3, 6, 0, 31);
        AlarmEditActivity editor = Robolectric.buildActivity(AlarmEditActivity.class,
                new Intent(app, AlarmEditActivity.class).putExtra("id", alarm.id)).setup().get();
        editor.getSettingsFragment().getPreferenceManager().getSharedPreferences().edit()
                .putString("repeat_interval", "0:00").putString("repeat_days", "0").putString("smart_time", "90")
                .putString("vibration_count", "80").commit();
        // Out-of-range values are pulled back into range as they are written. A 0:00 interval
        // becomes the default, mask 0 becomes 1, smart time 90 becomes 60 and vibration count 80
        // becomes 50.
        assertEquals(Settings.APPLICATION_DEFAULT_REPEAT_INTERVAL_MINUTES, editor.alarmInfo.repeatIntervalMinutes);
        assertEquals(1, editor.alarmInfo.repeatDays);
        assertEquals(60, editor.alarmInfo.smartTime);
        assertEquals(50, editor.alarmInfo.vibrationCount);
        // The title shows the smart window: 06:00 less the clamped 60 minutes gives 05:00.
        assertEquals("05:00 -> 06:00", editor.getSupportActionBar().getTitle().toString());
    }
}
