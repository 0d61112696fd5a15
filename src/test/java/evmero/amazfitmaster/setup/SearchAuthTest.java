/*
 * Drives the band setup screens under Robolectric over a shadowed Bluetooth adapter. The search
 * screen lists bonded and scanned bands and, on Next, stores the picked address, stops scanning
 * and opens the auth screen. The auth screen stores the pairing method picked from its list and
 * shows a failure once a connect attempt times out. The tests share state through SettingsDatabase
 * and MainService statics. Band.start must run before any activity is built.
 */
package evmero.amazfitmaster.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.HashSet;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.settings.AuthSettingsActivity;
import evmero.amazfitmaster.settings.SearchSettingsActivity;
import unnamed.ServiceState;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class SearchAuthTest {
    /**
     * The scan is registered off the test thread, so this polls up to 200 times at 20 ms (about 4
     * s). If no callback appears it returns quietly and leaves the later assertions to fail.
     */
    static void waitForScan(BluetoothAdapter adapter) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++)
            Thread.sleep(20);
    }

    @Test
    public void scanListsBandsAndPickingOneStoresItsAddress() throws Exception {
        // The bonded set holds one band and one headset; only the band is expected to reach the
        // list.
        BluetoothAdapter adapter = Band.start();
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                Band.device(Band.ADDRESS, "Amazfit Bip"), Band.device("11:22:33:44:55:66", "Headset"))));
        SearchSettingsActivity search = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        waitForScan(adapter);
        // getSingleLeScanCallback requires exactly one registered callback. The test reports one
        // band and one scale, each with RSSI -60 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(Band.device("C8:0F:10:00:00:02", "Amazfit Cor"), -60, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(Band.device("C8:0F:10:00:00:03", "Scale"), -60, new byte[0]);
        // the list changes on the main thread, where its view is told
        assertEquals(1, search.listView.getAdapter().getCount());
        // Idling runs the posted update: the count goes from 1 (the bonded band) to 2, because the
        // scale is not added.
        ShadowLooper.idleMainLooper();

        ListView list = search.listView;
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the scanned band, so bonded bands come before scanned ones.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Amazfit Cor", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("C8:0F:10:00:00:02", ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        // Next stays disabled until a row is picked; picking row 0, the bonded band, enables it.
        assertFalse(search.nextButton.isEnabled());
        shadowOf(list).performItemClick(0);
        assertTrue(search.nextButton.isEnabled());
        search.nextButton.performClick();

        // The settings are read back from the database, not from MainService.settings, so the Next
        // click must have persisted them.
        ServiceState stored = SettingsDatabase.getSettings();
        assertEquals(Band.ADDRESS, stored.macAddress);
        assertEquals(3, stored.authMethod);
        // Leaving the search screen unregisters the scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthSettingsActivity.class.getName(), auth.getComponent().getClassName());
    }

    @Test
    public void withBluetoothOffItAsksToTurnItOnBeforeScanning() throws Exception {
        BluetoothAdapter adapter = Band.start();
        shadowOf(adapter).setEnabled(false);
        SearchSettingsActivity search = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
        // With Bluetooth off, building the activity starts an ACTION_REQUEST_ENABLE request for a
        // result and does not scan yet.
        ShadowActivity.IntentForResult ask = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // The adapter is enabled before the OK result arrives, so the scan started on that result
        // finds Bluetooth on.
        shadowOf(adapter).setEnabled(true);
        shadowOf(search).receiveResult(ask.intent, Activity.RESULT_OK, null);
        waitForScan(adapter);
        // Exactly one callback, so the OK result starts a single scan.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void newPairingIsStoredAndTimesOutWithoutTheBand() {
        Band.start();
        Band.paired();
        AuthSettingsActivity auth = Robolectric.buildActivity(AuthSettingsActivity.class).setup().get();
        // The auth screen registers itself in MainService.currentActivity.
        assertEquals(auth, MainService.currentActivity);
        ListView list = auth.findViewById(R.id.list);
        // Row 1 starts a new pairing: it stores authMethod 2 with isPaired 0, shows a "connecting"
        // snackbar and sets authInProgress.
        shadowOf(list).performItemClick(1);
        ServiceState stored = SettingsDatabase.getSettings();
        assertEquals(2, stored.authMethod);
        assertEquals(0, stored.isPaired);
        TextView message = AuthSettingsActivity.snackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals(auth.getString(R.string.connecting), message.getText().toString());
        assertTrue(MainService.deviceManager.authInProgress);

        // No band answers, so advancing the main looper clock by 25 s runs the timeout. The same
        // snackbar text view then switches to connect_failed.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        assertEquals(auth.getString(R.string.connect_failed), message.getText().toString());

        // Row 0 stores authMethod 1 and closes the screen.
        shadowOf(list).performItemClick(0);
        assertEquals(1, SettingsDatabase.getSettings().authMethod);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void prevReturnsToSearchUnlessOpenedFromSettings() {
        Band.start();
        // The run_from_settings extra turns the back button into Close, which only finishes the
        // screen and starts nothing.
        Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), AuthSettingsActivity.class).putExtra("run_from_settings", true);
        AuthSettingsActivity auth = Robolectric.buildActivity(AuthSettingsActivity.class, fromSettings).setup().get();
        assertEquals(auth.getString(R.string.close), auth.prevButton.getText().toString());
        auth.prevButton.performClick();
        assertTrue(auth.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Without the extra the button reads Prev and opens the search screen again.
        auth = Robolectric.buildActivity(AuthSettingsActivity.class).setup().get();
        assertEquals(auth.getString(R.string.prev), auth.prevButton.getText().toString());
        auth.prevButton.performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchSettingsActivity.class.getName(), search.getComponent().getClassName());
    }
}
