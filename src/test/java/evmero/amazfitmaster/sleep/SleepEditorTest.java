/*
 * Opens the sleep screen of MainActivity with one stored night, then reaches SleepEditor through
 * the add or edit button of a day list row. The tests type start and end times, save, and check
 * the toast the save shows. They also check that the database keeps its single row, unchanged.
 * clickInRow passes the started intent to a freshly built editor, so the editor sees the row's
 * extras.
 */
package evmero.amazfitmaster.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import unnamed.SleepDatabase;
import unnamed.SleepDayFragment;
import unnamed.SleepPeriod;

@RunWith(RobolectricTestRunner.class)
public class SleepEditorTest {
    MainActivity activity;

    @Before
    public void openSleepScreen() {
        TestApp.startService();
        // The stored night runs from 23:00 yesterday to 07:00 today.
        SleepDatabase.addSleep(new SleepPeriod(0, SleepAnalysisTest.at(1, 23, 0), SleepAnalysisTest.at(0, 7, 0), 20, 150, 310, "480", 0, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_sleep);
        // Fragment transactions and looper tasks are run so the day list adapter is filled before
        // tests read it.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    SleepEditor clickInRow(int position, int buttonId) {
        ListAdapter adapter = SleepDayFragment.sleepListView.getAdapter();
        // The row view is built with a throwaway FrameLayout parent; clicking its button only
        // starts an activity, which is then caught from the application shadow.
        adapter.getView(position, null, new FrameLayout(activity)).findViewById(buttonId).performClick();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(SleepEditor.class, intent).setup().get();
    }

    static String save(SleepEditor editor) {
        editor.findViewById(R.id.save_sleep).performClick();
        // The save posts its toast, so the looper is idled before reading the latest one.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addStopsAtTheHiddenLimits() {
        // Add from row 1 pre-fills the start with the stored night's start, and hides delete for a
        // new sleep.
        SleepEditor editor = clickInRow(1, R.id.add_sleep);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
        assertEquals(format.format(new Date(SleepAnalysisTest.at(1, 23, 0) * 1000L)),
                ((TextView) editor.findViewById(R.id.start_sleep_time)).getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.delete_sleep).getVisibility());

        ((EditText) editor.findViewById(R.id.start_sleep_time)).setText("01.03.26 23:00");
        ((EditText) editor.findViewById(R.id.end_sleep_time)).setText("02.03.26 07:00");
        // with the hidden PurchaseManager.tier* unset the start is multiplied by 30
        assertEquals(editor.getString(R.string.sleep_max), save(editor));
        // A refused save keeps the editor open and adds no row.
        assertFalse(editor.isFinishing());
        assertEquals(1, SleepDatabase.getData(0, Integer.MAX_VALUE).size());

        ((EditText) editor.findViewById(R.id.end_sleep_time)).setText("2.3.26");
        assertEquals(editor.getString(R.string.wrong_end_time_format), save(editor));
    }

    @Test
    public void aSaveThatFindsNoDataKeepsTheEditedSleep() throws Exception {
        SleepEditor editor = clickInRow(0, R.id.edit_sleep);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
        // with the hidden values unset the start is multiplied by 30 in an int and the end moved
        // by 244 s: look for a start that passes the editor's time checks
        int end = (int) (format.parse("02.03.26 07:00").getTime() / 1000L) + 244;
        long start = end;
        // Steps start back one minute at a time until start * 30 (computed in int) is no later
        // than end, and end minus it lies between 112 * 244 and 108 * 244 * 244 seconds.
        while ((int) start * 30 > end || end - (int) start * 30 < 112 * 244 || end - (int) start * 30 > 108 * 244 * 244)
            start -= 60;
        ((EditText) editor.findViewById(R.id.start_sleep_time)).setText(format.format(new Date(start * 1000L)));
        ((EditText) editor.findViewById(R.id.end_sleep_time)).setText("02.03.26 07:00");
        // The save finds no data for that period and reports it; the edited sleep is still the
        // only row.
        assertEquals(editor.getString(R.string.no_data_for_period), save(editor));
        assertEquals(1, SleepDatabase.getData(0, Integer.MAX_VALUE).size());
    }

    @Test
    public void editAndDeleteStopAtTheHiddenLimits() {
        SleepEditor editor = clickInRow(0, R.id.edit_sleep);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
        // Edit pre-fills the end with the stored night's end.
        assertEquals(format.format(new Date(SleepAnalysisTest.at(0, 7, 0) * 1000L)),
                ((TextView) editor.findViewById(R.id.end_sleep_time)).getText().toString());

        ((EditText) editor.findViewById(R.id.start_sleep_time)).setText("01.03.26 23:00");
        ((EditText) editor.findViewById(R.id.end_sleep_time)).setText("02.03.26 07:00");
        assertEquals(editor.getString(R.string.sleep_max), save(editor));
        // The stored row is read so its id can be checked after the delete.
        SleepPeriod stored = SleepDatabase.getData(0, Integer.MAX_VALUE).get(0);

        // delete looks the sleep up under an id shifted by the hidden values: nothing is found
        editor.findViewById(R.id.delete_sleep).performClick();
        ShadowLooper.idleMainLooper();
        // The editor stays open, and the row under the real id is still not deleted.
        assertFalse(editor.isFinishing());
        assertEquals(0, SleepDatabase.getRow(stored.id).deleted);
    }
}
