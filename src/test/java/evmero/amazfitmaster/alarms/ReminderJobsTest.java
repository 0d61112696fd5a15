/*
 * Robolectric tests of the reminder screens: the drawer list, the chooser of repeat modes, the
 * editor that creates, renames and deletes a reminder, and the settings screen's disable-all
 * action. Each test starts the app's service through TestApp, then drives activities and fragments
 * built by Robolectric. It checks the results in ReminderDatabase and in the intents recorded on
 * the application's shadow. No band is connected, so steps that must write to the band either
 * leave the stored rows as they were or mark the write as failed.
 */
package evmero.amazfitmaster.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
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

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.reminder.ChooseReminderActivity;
import evmero.amazfitmaster.reminder.ReminderEditActivity;
import evmero.amazfitmaster.reminder.ReminderSettingsActivity;
import unnamed.ReminderDatabase;
import unnamed.ReminderInfo;
import unnamed.ReminderScheduler;

@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    /**
     * The application whose shadow records each started activity; set in start() once the service
     * is running.
     */
    private Application app;

    /**
     * Runs before each test, so the service is already started when any screen is built.
     */
    @Before
    public void start() {
        TestApp.startService();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void drawerListsRemindersAndOpensChooserAndEditor() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_reminders);
        // showScreen only schedules the fragment swap; executing the pending transactions commits
        // it at once, so findFragmentById can return the reminders fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        ReminderScheduler screen = (ReminderScheduler) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Nothing is stored yet, so the empty-state text is shown.
        assertEquals(View.VISIBLE, screen.emptyText.getVisibility());

        ReminderInfo pills = new ReminderInfo(-1, 0, 1, 0, 1, "Pills", 1, 3, 4, 2030, 8, 15);
        // The row goes straight into the database, and refreshAlarms reloads the screen's list, so
        // the adapter has it at position 0.
        pills.id = ReminderDatabase.insertRow(pills);
        ReminderScheduler.refreshAlarms();
        ListView list = screen.listView;
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pills", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // rows follow the screen's (dark) theme
        assertEquals(Color.WHITE, ((TextView) row.findViewById(android.R.id.text1)).getCurrentTextColor());
        // The second line joins the formatted date and time, the every_day text and the
        // write-error text with ", ".
        assertEquals("03.04.2030 08:15, " + app.getString(R.string.every_day) + ", " + app.getString(R.string.reminder_error_of_write),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // getNextStartedActivity hands out started intents in order, so each check consumes
        // exactly one.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_add));
        assertEquals(ChooseReminderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Clicking the row opens the editor with the stored row's id as the "id" extra.
        list.performItemClick(row, 0, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(pills.id, edit.getIntExtra("id", -1));

        ChooseReminderActivity chooser = Robolectric.buildActivity(ChooseReminderActivity.class).setup().get();
        ListView modes = chooser.findViewById(R.id.list);
        // Clicking the mode at position 4 passes 4 as new_reminder_repeat_mode to the next screen.
        modes.performItemClick(modes.getAdapter().getView(4, null, modes), 4, 4);
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("new_reminder_repeat_mode", -1));
    }

    @Test
    public void reminderIsCreatedEditedAndDeleted() throws Exception {
        // An editor opened with new_reminder_repeat_mode and no id inserts a fresh row at once,
        // which the test reads back as the first list entry.
        Intent intent = new Intent(app, ReminderEditActivity.class).putExtra("new_reminder_repeat_mode", 1);
        ActivityController<ReminderEditActivity> controller = Robolectric.buildActivity(ReminderEditActivity.class, intent).setup();
        ReminderEditActivity editor = controller.get();
        ReminderInfo created = ReminderDatabase.getList().get(0);
        assertEquals(1, created.repeatMode);
        assertEquals(0, created.reminderId);

        // Committing the title preference updates the action bar title straight away.
        editor.getSettingsFragment().getPreferenceManager().getSharedPreferences().edit().putString("title", "Call mum").commit();
        assertEquals("Call mum", editor.getSupportActionBar().getTitle().toString());
        // Taking the editor down to destroy is what leads to the save that is polled for next.
        controller.pause().stop().destroy();
        // Saved on a worker thread; the band is not connected, so the write is marked failed.
        Alarms.await(() -> ReminderDatabase.getRow(created.id, "id").errorOfWrite == 1);
        ReminderInfo saved = ReminderDatabase.getRow(created.id, "id");
        assertEquals("Call mum", saved.title);
        assertEquals(1, saved.errorOfWrite);

        // An editor started with no extras creates another fresh row; deleting that unsaved row
        // works offline, so the row is gone and the activity finishes.
        ReminderEditActivity again = Robolectric.buildActivity(ReminderEditActivity.class,
                new Intent(app, ReminderEditActivity.class)).setup().get();
        int id = again.reminderInfo.id;
        shadowOf(again).clickMenuItem(R.id.toolbar_action_delete);
        assertNull(ReminderDatabase.getRow(id, "id"));
        assertTrue(again.isFinishing());

        // Deleting a saved reminder and disabling all need the band: without it nothing changes.
        ReminderEditActivity old = Robolectric.buildActivity(ReminderEditActivity.class,
                new Intent(app, ReminderEditActivity.class).putExtra("id", created.id)).setup().get();
        shadowOf(old).clickMenuItem(R.id.toolbar_action_delete);
        assertFalse(old.isFinishing());
        ReminderSettingsActivity settings = Robolectric.buildActivity(ReminderSettingsActivity.class).setup().get();
        settings.getSettingsFragment().findPreference("disable_all_reminders").performClick();
        assertFalse(settings.isDeletingAll);
        // The created row still has enabled = 1 after the disable-all click.
        assertEquals(1, ReminderDatabase.getRow(created.id, "id").enabled);
    }
}
