/*
 * Robolectric tests that drive the app's broadcast receivers by sending intents to the
 * application, idling the main looper, and then checking what changed. They look at MainService's
 * static fields, the settings database, files under external storage and toasts. Every test except
 * the boot test first starts the service through TestApp.startService(), so MainService.settings,
 * deviceManager and cacheHelper exist before the broadcast arrives. The broadcasts covered are
 * boot completion, key delivery, Bluetooth state, phone state and the time tick.
 */
package evmero.amazfitmaster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.app_notification.AppNotificationService;
import unnamed.AlarmNotificationMessage;
import unnamed.MiBandApi;
import unnamed.NotificationProcessor;
import unnamed.PhoneCallListener;
import unnamed.SettingsDatabase;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Test
    public void bootStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered through the main looper, so idling it runs the receiver before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Boot completion must start MainService; getNextStartedService returns the intent that
        // the receiver passed to startService.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void miFitKeyIsStored() throws Exception {
        TestApp.startService();
        Application app = RuntimeEnvironment.getApplication();
        // A 32-digit hex key, which the loop below splits into 16 space-separated pairs after a
        // "key: " prefix.
        String key = "00112233445566778899aabbccddeeff";
        StringBuilder spaced = new StringBuilder("key: ");
        for (int i = 0; i < 32; i += 2)
            spaced.append(i == 0 ? "" : " ").append(key, i, i + 2);

        // Worked length: 5 prefix characters plus 32 digits plus 15 spaces gives 52, so
        // substring(0, 51) cuts the last pair down to one digit; that malformed message must not
        // be stored as the key.
        send(app, spaced.substring(0, 51));
        assertNotEquals(key, SettingsDatabase.getSettings().pump);

        // isPaired is set to 1 so the test can see that storing a key resets it to 0.
        MainService.settings.isPaired = 1;
        send(app, spaced.toString());
        assertEquals(key, SettingsDatabase.getSettings().pump);
        assertEquals(0, SettingsDatabase.getSettings().isPaired);
        // Besides the database, the key is written as plain text to a file under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "amazfitmaster/key_extra_auth.txt");
        assertEquals(key, new String(Files.readAllBytes(file.toPath())));
        assertEquals(app.getString(R.string.got_key), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothStateConnectsAndDropsTheBand() {
        TestApp.startService();
        Application app = RuntimeEnvironment.getApplication();
        // The band manager is read from the static MainService field that the started service set.
        MiBandApi band = MainService.deviceManager;
        MainService.settings.macAddress = "C8:0F:10:00:00:01";
        // The shadow adapter is marked enabled to match the STATE_ON broadcast sent next.
        shadowOf(band.bluetoothAdapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // STATE_ON makes the manager start a GATT connection to the stored MAC address and leaves
        // it in the connecting state.
        assertEquals(band.stateConnecting, band.connectionState);
        assertEquals("C8:0F:10:00:00:01", band.bluetoothGatt.getDevice().getAddress());

        // STATE_OFF must drop the band back to the disconnected state.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(band.stateDisconnected, band.connectionState);
    }

    @Test
    public void phoneStateHooksTheCallListeners() {
        TestApp.startService();
        Application app = RuntimeEnvironment.getApplication();
        // Both listeners are cleared, so the assertion below can only pass if the receiver
        // registers them again.
        MainService.phoneStateListener = null;
        MainService.callStateListener = null;
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager keeps the last registered listener, and it must be the exact
        // callStateListener object.
        assertSame(MainService.callStateListener, shadowOf(phone).getListener());

        // A call-alert message is queued in the cache so that the idle transition below has a
        // pending call alert to clear.
        MainService.cacheHelper.add(new AlarmNotificationMessage(NotificationProcessor.stopNotificationId, null, 0, 0, 0, 0,
                0, 0, 0, "", 1, "", NotificationProcessor.callAlert, 0, 1, 0, "call", "Caller", "", 1, 1, 1, 1, 0, 0, "Call"));
        PhoneCallListener.active = true;
        // Moving to CALL_STATE_IDLE during an active call must reset the active flag and empty the
        // pending queue.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(PhoneCallListener.active);
        assertTrue(MainService.cacheHelper.pending.isEmpty());
    }

    @Test
    public void timeTickRestartsTheNotificationListener() {
        TestApp.startService();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName listener = new ComponentName(app, AppNotificationService.class);
        // The secure setting lists the app's listener as enabled, which is the condition under
        // which the tick is expected to enable the component.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // After the tick, the listener component must be explicitly enabled and the check time
        // must be recorded as positive.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listener));
        assertTrue(MainService.getNotificationServiceCheckTime() > 0);
    }

    /**
     * Sends the key-delivery broadcast with its text in the to_mbm extra, then idles the main
     * looper so the receiver has run when this returns.
     */
    private static void send(Application app, String toMbm) {
        app.sendBroadcast(new Intent("com.huami.watch.hmwatchmanager.upgrade_mifit").putExtra("to_mbm", toMbm));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
