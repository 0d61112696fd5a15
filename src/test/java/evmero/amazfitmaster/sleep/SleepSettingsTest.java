/*
 * Exercises two actions of SleepSettingsActivity. Recalculation replaces stored sleep with a fresh
 * analysis of stored minutes in the background, toasts done and, with gfSync on, hands the result
 * to Google Fit sync. Restore lists deleted periods and, through a dialog per row, restores one or
 * removes it for good.
 */
package evmero.amazfitmaster.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;
import unnamed.AppUtils;
import unnamed.SleepDatabase;
import unnamed.SleepPeriod;
import unnamed.StepsDB;

@RunWith(RobolectricTestRunner.class)
public class SleepSettingsTest {
    static SleepSettingsActivity open() {
        return Robolectric.buildActivity(SleepSettingsActivity.class).setup().get();
    }

    @Test
    public void recalculationReplacesStoredSleep() throws Exception {
        TestApp.startService();
        Minutes.setThresholds();
        int start = SleepAnalysisTest.T0;
        // The minutes match phasesOfANight, so recalculation should find the same night: start at
        // minute 29, 121 deep minutes.
        MainService.settings.lastSyncTime = StepsDB.insertData(Minutes.data("30a" + SleepAnalysisTest.NIGHT + "30a"), start - 60) + 60;
        // An older period, from a day to 60000 s before the night, that recalculation must
        // replace.
        SleepDatabase.addSleep(new SleepPeriod(0, start - 86400, start - 60000, 0, 100, 200, "", 0, 1));

        // gfSync 1 makes recalculation hand its periods to the Google Fit sync, which the log
        // check at the end confirms.
        MainService.settings.gfSync = 1;
        SleepSettingsActivity settings = open();
        settings.getSettingsFragment().findPreference("recalc_sleep").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming runs the recalculation off the main thread, so this polls up to 100 times at
        // 50 ms until one sleep remains with manually 0.
        ShadowLooper.idleMainLooper();
        ArrayList<SleepPeriod> sleeps = SleepDatabase.getData(0, Integer.MAX_VALUE);
        for (int i = 0; i < 100 && (sleeps.size() != 1 || sleeps.get(0).manually != 0); i++) {
            Thread.sleep(50);
            sleeps = SleepDatabase.getData(0, Integer.MAX_VALUE);
        }
        assertEquals(1, sleeps.size());
        assertEquals(start + 29 * 60, sleeps.get(0).startTime);
        assertEquals(121, sleeps.get(0).deepMinutes);
        // The done toast is posted after the work ends, so the test waits and idles before reading
        // it.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(evmero.amazfitmaster.R.string.done), ShadowToast.getTextOfLatestToast());
        // handed to the Google Fit sync, which has no account here
        boolean handedOn = false;
        // Any log line under AppUtils.TAG ending with the sync's message counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppUtils.TAG))
            handedOn |= item.msg.endsWith("not sent: 1 sleep periods");
        assertTrue(handedOn);
    }

    @Test
    public void restoreAndDeleteDeletedSleeps() {
        TestApp.startService();
        // Two deleted periods; each row title is start -> end as formatted by AppUtils.formatTime.
        SleepDatabase.addSleep(new SleepPeriod(0, 1772406000, 1772434800, 0, 100, 200, "", 1, 0));
        SleepDatabase.addSleep(new SleepPeriod(0, 1772492400, 1772521200, 0, 100, 200, "", 1, 0));

        open().getSettingsFragment().findPreference("restore_deleted_sleep").performClick();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        RestoreDeletedSleepActivity restore = Robolectric.buildActivity(RestoreDeletedSleepActivity.class, intent).setup().get();
        ListView list = restore.sleepListView;
        assertEquals(2, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(evmero.amazfitmaster.R.id.title);
        assertEquals(AppUtils.formatTime(1772406000) + " -> " + AppUtils.formatTime(1772434800), title.getText().toString());

        // Action 0 restores: the row leaves the list, and the first sleep (the only one up to
        // 1772450000) is no longer deleted.
        choose(list, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, SleepDatabase.getData(0, 1772450000).get(0).deleted);
        // Action 1 removes the other sleep from the database, leaving one row overall and a done
        // toast.
        choose(list, 0, 1);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1, SleepDatabase.getData(0, Integer.MAX_VALUE).size());
        assertEquals(restore.getString(evmero.amazfitmaster.R.string.done), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicking a row opens a dialog; the item at index action is clicked directly on the dialog's
     * ListView with no view, then the looper is idled.
     */
    static void choose(ListView list, int position, int action) {
        Shadows.shadowOf(list).performItemClick(position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        ShadowLooper.idleMainLooper();
    }
}
