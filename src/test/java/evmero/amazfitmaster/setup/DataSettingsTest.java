/*
 * Tests the data screen: exporting the database and importing it back, and the log file option.
 * Export is checked through the share intent wrapped in the started intent. Import is checked
 * through an activity result that carries a file URI. The log is checked through the text the app
 * writes under external storage when a setting that needs the band is refused.
 */
package evmero.amazfitmaster.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.settings.DataSettingsActivity;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class DataSettingsTest {
    static DataSettingsActivity open() {
        return Robolectric.buildActivity(DataSettingsActivity.class).setup().get();
    }

    @Test
    public void exportThenImportBringsTheDatabaseBack() throws Exception {
        Band.start();
        // Ann is stored before the export so the backup holds it; Bob is stored afterwards, so
        // only a working import can bring Ann back.
        MainService.settings.name = "Ann";
        SettingsDatabase.updateSettings();
        DataSettingsActivity screen = open();
        SettingsFragment prefs = screen.getSettingsFragment();

        prefs.findPreference("export").performClick();
        // The started intent wraps the share as EXTRA_INTENT, as a chooser does; the share must be
        // ACTION_SEND with the file in EXTRA_STREAM.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File exported = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        File backup = new File(Environment.getExternalStorageDirectory(), "backup.sqlite");
        // The export is copied under external storage to a fixed name, which gives the import a
        // file URI to pick.
        Files.copy(exported.toPath(), backup.toPath());

        MainService.settings.name = "Bob";
        SettingsDatabase.updateSettings();
        prefs.findPreference("import").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The import is expected to throw, so the throwable is kept and the settings can be
        // checked after it.
        Throwable end = null;
        try {
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        } catch (Throwable t) {
            end = t;
        }
        // the import reloads the settings, then MainService.initUtils() stops at the hidden config
        assertTrue(end instanceof IndexOutOfBoundsException);
        // Both the in-memory settings and the database row must hold the imported name.
        assertEquals("Ann", MainService.settings.name);
        assertEquals("Ann", SettingsDatabase.getSettings().name);
    }

    @Test
    public void logFileIsStoredAndWrittenWhileTheUnitNeedsTheBand() throws Exception {
        Band.start();
        MainService.settings.logFile = 0;
        SettingsDatabase.updateSettings();
        DataSettingsActivity screen = open();
        SettingsFragment prefs = screen.getSettingsFragment();
        // One click turns logging on and stores 1.
        prefs.findPreference("log_file").performClick();
        assertEquals(1, SettingsDatabase.getSettings().logFile);

        ListPreference unit = (ListPreference) prefs.findPreference("distance_unit");
        // Unit 1 needs the band; with no band paired, the value returns to "0", the stored unit
        // stays 0, and a no_pair toast appears.
        unit.setValue("1");
        ShadowLooper.idleMainLooper();
        assertEquals("0", unit.getValue());
        assertEquals(0, SettingsDatabase.getSettings().distanceUnit);
        assertEquals(screen.getString(R.string.no_pair), ShadowToast.getTextOfLatestToast());
        // With logging on, the refused check is written to log.txt, including the auth method
        // value it found, 3.
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "amazfitmaster/log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("MiBandApi.CheckConnection MainService.mSettingsInfo.auth_method == 3"));
    }
}
