/*
 * Tests the connection screen and the UI settings screen, and how they reach the band manager, the
 * status notification and the main activity. The connection tests cover checkboxes stored at once,
 * the debug popup log written during a reconnect, and unpairing, which needs a stored band and a
 * confirmation. The UI tests reach the priority setting through the main activity's More list and
 * check the light theme flag kept in shared preferences.
 */
package evmero.amazfitmaster.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evmero.amazfitmaster.ConnectionDebugPopup;
import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.settings.ConnectionSettingsActivity;
import evmero.amazfitmaster.settings.UiSettingsActivity;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionUiSettingsTest {
    /**
     * Takes the next activity intent the application was asked to start, or null if none is
     * queued, so each call sees a different intent.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void connectionChecksAreStoredAndReadOnConnect() {
        BluetoothAdapter adapter = Band.start();
        Band.paired();
        ConnectionSettingsActivity screen = Robolectric.buildActivity(ConnectionSettingsActivity.class).setup().get();
        SettingsFragment prefs = screen.getSettingsFragment();
        // Auth method 2, stored by Band.paired(), is shown as the auth_method2 string.
        assertEquals(screen.getString(R.string.auth_method2), prefs.findPreference("auth_method").getSummary().toString());

        // Each checkbox click is written to the database at once, so the stored value reads 1
        // straight afterwards.
        prefs.findPreference("discovery_on_connect").performClick();
        assertEquals(1, SettingsDatabase.getSettings().discoveryOnConnect);
        prefs.findPreference("connection_debug").performClick();
        assertEquals(1, SettingsDatabase.getSettings().connectionDebug);
        // Turning on connection debug also opens the debug popup, which is built here before
        // debugLog is read below.
        Intent popup = nextStarted();
        assertEquals(ConnectionDebugPopup.class.getName(), popup.getComponent().getClassName());
        Robolectric.buildActivity(ConnectionDebugPopup.class, popup).setup();

        // With discovery_on_connect set, reconnect() starts a discovery first, and the popup log
        // shows three numbered steps ending with the stored address.
        MainService.deviceManager.reconnect();
        ShadowLooper.idleMainLooper();
        assertTrue(adapter.isDiscovering());
        assertEquals("1. Connect\n2. Start discovery ok\n3. Connecting to device [" + Band.ADDRESS + "]...\n",
                ConnectionDebugPopup.debugLog.getText().toString());
    }

    @Test
    public void unpairResetsTheBandAndNeedsOneFirst() {
        Band.start();
        ConnectionSettingsActivity screen = Robolectric.buildActivity(ConnectionSettingsActivity.class).setup().get();
        SettingsFragment prefs = screen.getSettingsFragment();
        prefs.findPreference("unpair_amazfit").performClick();
        ShadowLooper.idleMainLooper();
        // With no band stored, unpairing only shows the need_to_pair toast, and the auth method
        // row starts nothing.
        assertEquals(screen.getString(R.string.need_to_pair), ShadowToast.getTextOfLatestToast());
        prefs.findPreference("auth_method").performClick();
        assertEquals(null, nextStarted());

        Band.paired();
        prefs.findPreference("auth_method").performClick();
        // Once a band is stored, the auth method row opens a screen flagged run_from_settings.
        assertTrue(nextStarted().getBooleanExtra("run_from_settings", false));
        prefs.findPreference("unpair_amazfit").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation's positive button is pressed, idling runs the reset: default MAC,
        // auth method 3, an empty summary and a done toast.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.defaultMacAddress, SettingsDatabase.getSettings().macAddress);
        assertEquals(3, SettingsDatabase.getSettings().authMethod);
        assertEquals("", prefs.findPreference("unpair_amazfit").getSummary().toString());
        assertEquals(screen.getString(R.string.done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uiPriorityIsStoredAndGoesIntoTheNotification() {
        Band.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_more);
        // Commits the fragment transaction from showScreen now, so the More list view is in the
        // layout.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Item 2 of the More list opens the UI settings screen, and its intent is replayed into a
        // built activity.
        shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        UiSettingsActivity screen = Robolectric.buildActivity(UiSettingsActivity.class, intent).setup().get();
        SettingsFragment prefs = screen.getSettingsFragment();

        ((ListPreference) prefs.findPreference("priority")).setValue("1");
        // Priority "1" is stored as int 1 and copied to the service notification, and exactly one
        // notification is posted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, SettingsDatabase.getSettings().priority);
        assertEquals(1, MainService.notification.priority);
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(screen.getString(R.string.notification_priority_change), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lightThemeIsKeptInPreferencesAndRestartsTheMainScreen() {
        Band.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The static flag is reset so that the click below must switch it to true.
        MainActivity.lightTheme = false;
        UiSettingsActivity screen = Robolectric.buildActivity(UiSettingsActivity.class).setup().get();
        screen.getSettingsFragment().findPreference("light_theme").performClick();
        assertTrue(MainActivity.lightTheme);
        assertTrue(MainActivity.preferences.getBoolean("light_theme", false));
        // Changing the theme starts MainActivity again while the settings screen stays open.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }
}
