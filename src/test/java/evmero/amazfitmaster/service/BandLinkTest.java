/*
 * Exercises the band link held in MainService.deviceManager without real hardware. Robolectric
 * shadows switch the Bluetooth adapter on or off, and the tests call the GATT callbacks by hand,
 * then wait on the manager's executors and the main looper before asserting. The tests cover
 * connection setup and its debug log, retrying a dropped link, the order of manual sync checks,
 * battery notifications, and how alert text payloads are cut.
 */
package evmero.amazfitmaster.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import evmero.amazfitmaster.ConnectionDebugPopup;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import unnamed.AlertUtil;
import unnamed.BatteryDb;
import unnamed.BatteryNotifyListener;
import unnamed.MiBandApi;
import unnamed.Settings;

@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {
    @Test
    public void connectionRunsUntilTheHiddenProfileStopsIt() throws Exception {
        TestApp.startService();
        MiBandApi band = MainService.deviceManager;
        shadowOf(band.bluetoothAdapter).setEnabled(true);
        // Building the debug popup gives ConnectionDebugPopup.debugLog a view for the asserts
        // below to read.
        Robolectric.buildActivity(ConnectionDebugPopup.class).setup();

        // With the default address, reconnect creates no GATT client and logs a pairing error.
        MainService.settings.macAddress = Settings.defaultMacAddress;
        band.reconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(band.bluetoothGatt);
        assertTrue(ConnectionDebugPopup.debugLog.getText().toString().endsWith("[ERROR] Need to pair device!\n"));

        MainService.settings.macAddress = "C8:0F:10:00:00:01";
        MainService.settings.authMethod = 1;
        band.reconnect();
        assertEquals(band.stateConnecting, band.connectionState);
        BluetoothGatt gatt = band.bluetoothGatt;
        assertEquals("C8:0F:10:00:00:01", gatt.getDevice().getAddress());
        band.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        band.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        // An empty task is submitted and awaited, so the work these callbacks queued on
        // callbackExecutor has a chance to run before the looper is drained and the log is read.
        band.callbackExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(band.stateConnected, band.connectionState);
        // The link reaches the connected state, but authentication does not complete, and the log
        // ends with the profile setup error.
        assertFalse(band.isAuthenticated());
        String log = ConnectionDebugPopup.debugLog.getText().toString();
        assertTrue(log, log.contains("Connecting to device [C8:0F:10:00:00:01]..."));
        assertTrue(log, log.contains("Services discovered ok"));
        assertTrue(log, log.endsWith("[ERROR] Base profile util initializing failed! (unknown device)\n"));
    }

    @Test
    public void lostConnectionIsRetriedUnlessDroppedOnPurpose() throws Exception {
        TestApp.startService();
        MiBandApi band = MainService.deviceManager;
        shadowOf(band.bluetoothAdapter).setEnabled(true);
        MainService.settings.macAddress = "C8:0F:10:00:00:01";
        MainService.settings.authMethod = 1;
        band.reconnect();
        BluetoothGatt first = band.bluetoothGatt;
        // A disconnect with a non-success status that was not asked for makes the manager open a
        // new GATT client and go back to connecting. Awaiting an empty ioExecutor task waits for
        // that step.
        band.onConnectionStateChange(first, 133, BluetoothProfile.STATE_DISCONNECTED);
        band.ioExecutor.submit(() -> { }).get();
        BluetoothGatt second = band.bluetoothGatt;
        assertNotSame(first, second);
        assertEquals(band.stateConnecting, band.connectionState);

        // After disconnect() the same callback does not retry: the client is dropped and the state
        // ends as disconnected.
        band.disconnect();
        band.onConnectionStateChange(second, 133, BluetoothProfile.STATE_DISCONNECTED);
        band.ioExecutor.submit(() -> { }).get();
        assertNull(band.bluetoothGatt);
        assertEquals(band.stateDisconnected, band.connectionState);
    }

    @Test
    public void manualSyncSaysWhyTheBandCannotBeReached() {
        TestApp.startService();
        MiBandApi band = MainService.deviceManager;
        // Each step removes the cause of the previous toast, so the next check's message appears
        // in turn: Bluetooth off, then no pairing with authMethod 3, then not connected, then not
        // authenticated.
        shadowOf(band.bluetoothAdapter).setEnabled(false);
        assertSyncToast(R.string.bluetooth_off);
        shadowOf(band.bluetoothAdapter).setEnabled(true);
        MainService.settings.authMethod = 3;
        assertSyncToast(R.string.no_pair);
        MainService.settings.authMethod = 1;
        assertSyncToast(R.string.no_connect);
        band.connectionState = band.stateConnected;
        assertSyncToast(R.string.no_auth);
    }

    /**
     * The toast goes through the main looper, so the looper is idled before the latest toast is
     * read.
     */
    private static void assertSyncToast(int res) {
        MainService.deviceManager.syncManually(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.context.getString(res), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryNotificationIsKeptAndShown() {
        TestApp.startService();
        MiBandApi band = MainService.deviceManager;
        // The util's api is pointed at this manager and the state is set to connected, so the
        // status text includes the battery level.
        band.amazfitUtil.api = band;
        band.setConnectionState(band.stateConnected);
        MainService.settings.notificationDataType = 0;

        // The three-byte payload is expected to set 57 percent and charging, and to store 57 in
        // the battery database.
        new BatteryNotifyListener(band.amazfitUtil).onBytes(new byte[]{1, 57, 2});
        assertEquals(57, band.batteryPercent);
        assertTrue(band.charging);
        assertEquals(57, BatteryDb.getLastValue());
        assertEquals(MainService.context.getString(R.string.connected) + " – 57%", band.getStatusText());
    }

    @Test
    public void textPayloadIsCutToTheBandsBudget() {
        // Short fields pass unchanged, each ended by a zero byte. A 500-character message is cut
        // to its first 392 characters plus "...", while the title and the app name stay whole.
        assertArrayEquals("T\0M\0app\0".getBytes(), AlertUtil.buildTextPayload("T", "M", "app"));
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 500; i++)
            longText.append('x');
        byte[] payload = AlertUtil.buildTextPayload("Title", longText.toString(), "app");
        String text = new String(payload);
        assertEquals("Title\0" + longText.substring(0, 392) + "...\0app\0", text);
    }
}
