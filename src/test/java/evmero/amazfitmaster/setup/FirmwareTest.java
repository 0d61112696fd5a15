/*
 * Tests the firmware and watchface update screens up to the point where the band must be
 * connected. Files are written to external storage with a chosen ASCII header, opened through
 * VIEW, SEND or a picker result, and confirmed through a dialog. The toasts then show the detected
 * file type and, from a worker thread, the missing connection. toasted() polls for those worker
 * toasts, and confirm() presses the positive button of the latest dialog.
 */
package evmero.amazfitmaster.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.settings.ChooseWatchfaceActivity;
import evmero.amazfitmaster.settings.UpdateFwActivity;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the header followed by 16 fixed ASCII characters, so only the header differs between
     * files; in the tests below "HMDIAL" is classed as a watchface, while "HELLO" and "HMRES" are
     * classed as invalid.
     */
    static Uri file(String name, String head) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), (head + "0123456789abcdef").getBytes("US-ASCII"));
        return Uri.fromFile(f);
    }

    /** Waits for a worker thread's toast to reach the main looper. */
    static boolean toasted(String text) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about 5 seconds in all, sleeping and then idling the
        // main looper so that a toast posted from another thread gets shown.
        for (int i = 0; i < 250 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Returns false if the toast never appeared within those rounds.
        return ShadowToast.showedToast(text);
    }

    static void confirm() {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Presses the dialog's positive button, then idles so that any work it posts to the main
        // looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openedFileIsReadAndHandedToTheUpdateUntilTheBandCheck() throws Exception {
        Band.start();
        Band.paired();
        Uri fw = file("dial.bin", "HMDIAL");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(fw, "application/octet-stream");
        // The manifest must route VIEW of an octet-stream file to UpdateFwActivity.
        assertEquals(UpdateFwActivity.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        UpdateFwActivity screen = Robolectric.buildActivity(UpdateFwActivity.class, view).setup().get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The confirmation dialog names the file path.
        assertTrue(message.getText().toString().contains(fw.getPath()));
        confirm();
        // The type toast appears at once, while the no_connect toast comes from a worker and needs
        // polling; afterwards no update is left marked as in progress.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.fw_type_watchface)));
        assertTrue(toasted(screen.getString(R.string.no_connect)));
        assertFalse(MainService.deviceManager.updateInProgress);
    }

    @Test
    public void sharedFileRestartsTheServiceFirstAndUnknownFilesStop() throws Exception {
        Band.start();
        Uri other = file("other.bin", "HELLO");
        ShadowLooper.idleMainLooper();
        // Clearing the static context makes the screen treat the service as stopped.
        MainService.context = null;
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, other);
        UpdateFwActivity first = Robolectric.buildActivity(UpdateFwActivity.class, send).setup().get();
        // The screen therefore finishes, starts MainService and restarts itself with the shared
        // stream as its data URI.
        assertTrue(first.isFinishing());
        assertEquals(MainService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(other, again.getData());

        // The service is started again before the replayed intent is opened.
        Band.start();
        UpdateFwActivity screen = Robolectric.buildActivity(UpdateFwActivity.class, again).setup().get();
        confirm();
        // A file headed "HELLO" is reported as invalid after confirmation.
        assertEquals(screen.getString(R.string.fw_type_invalid), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.load_fw_from_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The load-from-file button asks a picker for a result with request code 120.
        assertEquals(120, pick.requestCode);
    }

    @Test
    public void watchfacesNeedTheBandAndFilesMustBeDials() throws Exception {
        Band.start();
        Band.paired();
        ChooseWatchfaceActivity screen = Robolectric.buildActivity(ChooseWatchfaceActivity.class).setup().get();
        screen.findViewById(R.id.watchface3).performClick();
        // Picking a built-in watchface with no connection only shows the no_connect toast and
        // starts no activity.
        assertTrue(toasted(screen.getString(R.string.no_connect)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        screen.findViewById(R.id.choose_watchface_from_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // A picked file with the "HMRES" header is confirmed and then rejected as invalid.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file("res.bin", "HMRES")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toasted(screen.getString(R.string.fw_type_invalid)));
    }
}
