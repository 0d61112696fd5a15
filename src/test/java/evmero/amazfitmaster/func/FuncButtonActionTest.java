/*
 * Robolectric tests of adding, editing and deleting function-button actions through the UI. setUp
 * shows the function-button screen. The helpers open the first profile's popup, use its add row to
 * start the action editor, and build that editor. The tests then check the database rows, popup
 * rows, editor preferences and toasts that result.
 */
package evmero.amazfitmaster.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.preference.ListPreference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.func_button.FuncButtonActionEditActivity;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import unnamed.AlarmDB;
import unnamed.AlarmInfo;
import unnamed.FuncButtonActionDB;
import unnamed.FuncButtonManager;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class FuncButtonActionTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.startService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_func_button);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Taps the profile in the list and returns its popup's rows. */
    private ListView openPopup() {
        // Clicks the first profile row, idles so the popup is shown, then finds the list inside
        // its window.
        ListView profiles = activity.findViewById(R.id.list);
        profiles.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        return Func.findList(FuncButtonManager.popupInstance.getWindow().getDecorView());
    }

    private Intent addAction() {
        ListView popup = openPopup();
        // The second-to-last popup row starts the action editor, and the action row already
        // exists, since its id in the intent is read before any editor is built.
        popup.performItemClick(null, popup.getCount() - 2, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private FuncButtonActionEditActivity openEditor(Intent intent) {
        FuncButtonActionEditActivity editor = Robolectric.buildActivity(FuncButtonActionEditActivity.class, intent).setup().get();
        // Idles after setup so work posted by the editor is done before its preferences are read.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void actionIsCreatedEditedAndDeleted() {
        // With no actions, the popup holds just 2 rows.
        assertEquals(2, openPopup().getCount());
        Intent intent = addAction();
        assertEquals(FuncButtonActionEditActivity.class.getName(), intent.getComponent().getClassName());
        int id = intent.getIntExtra("id", -1);
        assertEquals(1, FuncButtonActionDB.getRow(id).tapCount);

        FuncButtonActionEditActivity editor = openEditor(intent);
        assertEquals("x1", editor.toolbar.getTitle().toString());
        ((ListPreference) editor.getSettingsFragment().findPreference("action")).setValue("2");
        ShadowLooper.idleMainLooper();
        assertEquals(2, FuncButtonActionDB.getRow(id).action);
        // Action 2 shows in the popup as Next track, after the tap-count title.
        assertEquals("x1 Next track", openPopup().getItemAtPosition(0));

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_delete));
        assertTrue(editor.isFinishing());
        assertNull(FuncButtonActionDB.getRow(id));
        // Deleting also closes the popup, and a fresh popup is back to 2 rows.
        assertNull(FuncButtonManager.popupInstance);
        assertEquals(2, openPopup().getCount());
    }

    @Test
    public void newActionTakesTheLowestFreeTapCount() {
        int first = addAction().getIntExtra("id", -1);
        int second = addAction().getIntExtra("id", -1);
        assertEquals(2, FuncButtonActionDB.getRow(second).tapCount);
        FuncButtonActionDB.removeRow(first);
        // Tap counts 1 and 2 are taken, and removing the first frees 1, so the next action gets 1
        // rather than 3.
        assertEquals(1, FuncButtonActionDB.getRow(addAction().getIntExtra("id", -1)).tapCount);
    }

    @Test
    public void editorRaisesVibrationMinimaAndOffersTimers() {
        Intent intent = addAction();
        int id = intent.getIntExtra("id", -1);
        FuncButtonActionEditActivity editor = openEditor(intent);
        SettingsFragment screen = editor.getSettingsFragment();
        assertFalse(screen.findPreference("timer_id").isVisible());
        assertFalse(screen.findPreference("vibration_delay").isVisible());

        ((IntEditTextPreference) screen.findPreference("vibration_count")).setText("2");
        ((IntEditTextPreference) screen.findPreference("vibration_time")).setText("10");
        // A vibration time of 10 is raised to the minimum of 25, stored, announced by toast and
        // shown in the summary; the delay option now shows as well.
        ShadowLooper.idleMainLooper();
        assertEquals(25, FuncButtonActionDB.getRow(id).vibrationTime);
        assertEquals("Vibration time min: 25", ShadowToast.getTextOfLatestToast());
        assertEquals("25 ms", screen.findPreference("vibration_time").getSummary().toString());
        assertTrue(screen.findPreference("vibration_delay").isVisible());

        ((ListPreference) screen.findPreference("action")).setValue("4");
        // Action 4 brings in the timer choice, which stays disabled while no timer exists.
        ShadowLooper.idleMainLooper();
        ListPreference timer = (ListPreference) screen.findPreference("timer_id");
        assertTrue(timer.isVisible());
        assertFalse(timer.isEnabled());
        assertEquals("Timer not created", timer.getSummary().toString());

        AlarmInfo tea = new AlarmInfo();
        tea.repeatMode = 5;
        tea.label = "Tea";
        // 180000 ms is 3 minutes, which the entry shows as 0:03:00 after the label.
        tea.timerDuration = 180000;
        tea.ringtoneUri = tea.userText = tea.template = "";
        int teaId = AlarmDB.insertAlarm(tea);
        // The editor is opened again so that the timer list is built with the new alarm.
        editor = openEditor(intent);
        timer = (ListPreference) editor.getSettingsFragment().findPreference("timer_id");
        assertEquals("Tea 0:03:00", timer.getEntries()[0].toString());
        assertEquals("Timer not set", timer.getSummary().toString());
        timer.setValue(String.valueOf(teaId));
        ShadowLooper.idleMainLooper();
        // Choosing the timer stores its alarm id in the action row.
        assertEquals(teaId, FuncButtonActionDB.getRow(id).timerId);
    }
}
