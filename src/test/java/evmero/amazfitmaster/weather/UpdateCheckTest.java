package evmero.amazfitmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        newer.lastVersion = 77;
        try {
            TestApp.startService();
            MainService.settings.checkUpdateApp = 1;
            Robolectric.buildActivity(MainActivity.class).setup();

            DataUpdater.serverAddress = same.getBaseUrl();
            MainService.checkProgramUpdate(MainActivity.activity);
            assertTrue(Wait.until(() -> Wait.log("MainService.CheckProgramUpdate url=") != null));
            ShadowLog.reset();
            DataUpdater.serverAddress = newer.getBaseUrl();
            MainService.checkProgramUpdate(MainActivity.activity);
            assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals("New version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        } finally {
            same.stop();
            newer.stop();
            DataUpdater.serverAddress = "";
        }
    }
}
