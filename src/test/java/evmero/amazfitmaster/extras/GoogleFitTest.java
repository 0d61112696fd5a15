/*
 * Robolectric tests of the Google Fit sync screen when the app has no Google Fit access. setUp
 * turns sync off, opens the screen from the More list and keeps it. The tests read its status and
 * buttons, and check that switching sync on stores the setting while heart-rate data is only
 * logged as not sent.
 */
package evmero.amazfitmaster.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.settings.GoogleFitSyncActivity;
import unnamed.HeartrateDb;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {
    private GoogleFitSyncActivity screen;

    @Before
    public void setUp() {
        TestApp.startService();
        MainService.settings.gfSync = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showScreen(R.id.action_more);
        // Pending fragment transactions run at once so the More list exists before it is searched.
        main.getSupportFragmentManager().executePendingTransactions();
        ListView list = main.findViewById(R.id.list);
        Shadows.shadowOf(list).performItemClick(13);
        // The intent started by the row at index 13 is passed to the screen, so the screen
        // receives whatever extras that row sends.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(GoogleFitSyncActivity.class, next).setup().get();
    }

    /**
     * Scans every log entry collected so far and returns true at the first message starting with
     * the prefix, or false if none does.
     */
    private static boolean loggedStart(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.startsWith(prefix))
                return true;
        return false;
    }

    @Test
    public void googleFitReportsNoAccess() {
        assertEquals(screen.getString(R.string.no), ((TextView) screen.findViewById(R.id.access_gf_status)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connect_gf).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sync_steps).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.disconnect_gf).getVisibility());
    }

    @Test
    public void switchedOnSyncIsStoredButSendsNothing() {
        ((CheckBox) screen.findViewById(R.id.enabled)).setChecked(true);
        assertEquals(1, SettingsDatabase.getSettings().gfSync);
        // The row is stamped with the current time in seconds since the epoch; the log line naming
        // heart rate 72 shows it was seen but not sent.
        HeartrateDb.insertHeartrateRow((int) (System.currentTimeMillis() / 1000), 72);
        assertTrue(loggedStart("GoogleFitSync: no Google Fit account or access, not sent: heart rate 72"));
        assertEquals(screen.getString(R.string.no), ((TextView) screen.findViewById(R.id.access_gf_status)).getText().toString());
    }
}
