/*
 * Checks that the program-update check opens an update dialog only for the server whose reported
 * lastVersion was raised to 77, using two local servers that differ only in that value. The first
 * check, against the unchanged server, must log its request URL. The log is then reset and the
 * check repeats against the raised server, which must leave exactly one shown dialog. Clicking
 * that dialog's positive button must start an activity intent flagged as a new task. Both servers
 * and the static server address are restored in finally, so later tests start clean.
 */
package evmero.amazfitmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.server.LocalServer;
import unnamed.DataUpdater;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void onlyANewerVersionOnTheServerOffersTheUpdate() throws Exception {
        LocalServer same = new LocalServer().start(0);
        LocalServer newer = new LocalServer().start(0);
        // The only setting this test changes between the two servers.
        newer.lastVersion = 77;
        try {
            TestApp.startService();
            // Switches the update check on in the shared service settings before the activity is
            // set up. The activity is then handed to checkProgramUpdate as the place to show the
            // dialog.
            MainService.settings.checkUpdateApp = 1;
            Robolectric.buildActivity(MainActivity.class).setup();

            DataUpdater.serverAddress = same.getBaseUrl();
            MainService.checkProgramUpdate(MainActivity.activity);
            // The URL log line shows that the unchanged server was asked; the count of one shown
            // dialog below confirms that this round opened none.
            assertTrue(Wait.until(() -> Wait.log("MainService.CheckProgramUpdate url=") != null));
            // Empties the captured log so nothing from the first round is read in the second.
            ShadowLog.reset();
            DataUpdater.serverAddress = newer.getBaseUrl();
            MainService.checkProgramUpdate(MainActivity.activity);
            assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals("New version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // One shown dialog in total means the first, unchanged-version check showed none.
            assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

            // The service opens the store page as a new task.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs what the click queued on the main looper before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        } finally {
            same.stop();
            newer.stop();
            // serverAddress is static, so it is cleared to keep later tests from reaching a
            // stopped server.
            DataUpdater.serverAddress = "";
        }
    }
}
