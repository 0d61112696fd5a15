/*
 * Shows the app-notification settings screen and lets the user check notification-listener access
 * from it. initContent sets the toolbar title, colour and preference key on the
 * MaterialPreferenceActivity base, and registers this class as its callbacks. setHomeEnabled
 * attaches a click handler to the "check_notification_service" preference. The handler either
 * sends the user to the system listener settings or restarts the notification service and reports
 * its status. onCreate stores the application context that the handler reads, and every preference
 * change re-runs setHomeEnabled and then refreshPreferences2.
 */
package evmero.amazfitmaster.app_notification;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.SettingsFragment;
import unnamed.AppUtils;

public class AppNotificationSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {
    /**
     * Set in onCreate and read by the click handler, so it is filled in before any preference can
     * be clicked.
     */
    public Context appContext;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setCallbacks(this);
        setToolbarTitle(getString(R.string.app_notification_settings));
        setPreferenceKey("app_notification_settings_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    @Override
    public void setHomeEnabled(boolean enabled) {
        SettingsFragment preferenceScreen = getSettingsFragment();

        // Before the settings fragment exists there is nothing to attach to, so the handler is
        // only wired once a later call finds the fragment.
        if (preferenceScreen == null)
            return;

        // Access to notifications is checked when the preference is clicked
        preferenceScreen.findPreference("check_notification_service").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Without listener access the user is sent to the system settings screen and told
                // why with a long toast.
                if (!AppUtils.isNotificationListenerEnabled(appContext)) {
                    try {
                        // The first action string is tried first; if no activity handles it, the
                        // ActivityNotFoundException leads to the second action string.
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent("android.settings.NOTIFICATION_LISTENER_SETTINGS"));
                    }

                    AppUtils.showToast(appContext, R.string.notification_no_access, Toast.LENGTH_LONG);

                } else {
                    // With access granted, the service is restarted if needed and the status
                    // notification is reported as active.
                    MainService.restartNotificationServiceIfNeeded();
                    AppNotificationService.notifyServiceStatus(true);
                }

                // Returning false marks the click as not consumed, so the preference's default
                // click handling still runs.
                return false;
            }
        });
    }

    @Override
    public void refreshPreferences2() {
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Re-attaches the access-check handler after any stored preference changes.
        setHomeEnabled(false);
        refreshPreferences2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        // A missing device manager is only logged; the screen still opens.
        if (MainService.deviceManager == null) {
            AppUtils.logError("AppNotificationSettingsActivity.onCreate MainService.mMiBandApi == null");
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}
