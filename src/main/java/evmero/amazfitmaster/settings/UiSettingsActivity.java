/*
 * Shows and saves the app's display and notification options. setHomeEnabled fills every widget
 * from MainService.settings or from MainActivity's static theme flags. onPreferenceChanged saves
 * the one changed key and then makes its effect visible. Most keys go to MainService.settings and
 * SettingsDatabase. The theme and notification look flags go to MainActivity.preferences, and some
 * changes rebuild the notification or restart MainActivity. Every handled change ends by reloading
 * the widgets through setHomeEnabled.
 */
package evmero.amazfitmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.AppMenuItemsPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.CommandHelper;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

public class UiSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setCallbacks(this);
        setToolbarTitle(getString(R.string.ui_settings));
        setPreferenceKey("ui_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Reloads every widget from the stored values. It runs on every change, so a rejected change
     * such as the light theme snaps back to its stored state. The parameter is not read.
     */
    @Override
    public void setHomeEnabled(boolean b) {
        if (MainService.settings == null) {
            AppUtils.log("UiSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }

        SettingsFragment preferenceScreen = getSettingsFragment();
        if (preferenceScreen == null) return;

        ListPreference hrChartPeriod = (ListPreference) preferenceScreen.findPreference("hr_chart_period");
        // hrChartPeriod and customHomeBlock are stored as list indexes and applied directly.
        // priority and notificationDataType below are stored as values and looked up in their
        // arrays.
        hrChartPeriod.setValueIndex(MainService.settings.hrChartPeriod);

        ListPreference customHomeBlock = (ListPreference) preferenceScreen.findPreference("custom_home_block");
        customHomeBlock.setValueIndex(MainService.settings.customHomeBlock);

        AppMenuItemsPreference appMenuItems = (AppMenuItemsPreference) preferenceScreen.findPreference("app_menu_items");

        appMenuItems.setValue(MainService.settings.appMenuItems);

        CheckBoxPreference lightTheme = (CheckBoxPreference) preferenceScreen.findPreference("light_theme");
        lightTheme.setChecked(MainActivity.lightTheme);

        // When refreshState returns false, a click runs after the box has already toggled. The
        // handler then tells the user the limit applies and unchecks the box, and
        // onPreferenceChanged repeats the same check.
        if (!CommandHelper.refreshState()) {
            lightTheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference args0) {
                    CommandHelper.notifyUser(UiSettingsActivity.this.context, R.string.light_theme_limit);
                    ((CheckBoxPreference) args0).setChecked(false);
                    return false;
                }
            });
        } else {
            lightTheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference args0) {
                    // Returning false lets normal click handling go on unchanged.
                    return false;
                }
            });
        }

        CheckBoxPreference lightNotification = (CheckBoxPreference) preferenceScreen.findPreference("light_notification");
        lightNotification.setChecked(MainActivity.lightNotification);

        CheckBoxPreference transparentNotification = (CheckBoxPreference) preferenceScreen.findPreference("transparent_notification");
        transparentNotification.setChecked(MainActivity.transparentNotification);

        ListPreference priority = (ListPreference) preferenceScreen.findPreference("priority");
        String[] priorityKeys = getResources().getStringArray(R.array.priority_values);
        // The stored priority is matched as text against R.array.priority_values. If no entry
        // matches, the list keeps its current value.
        for (int i = 0; i < priorityKeys.length; i++) {
            if (priorityKeys[i].equals(String.valueOf(MainService.settings.priority))) {
                priority.setValueIndex(i);
                break;
            }
        }

        CheckBoxPreference priorityStartup = (CheckBoxPreference) preferenceScreen.findPreference("set_priority_startup");
        priorityStartup.setChecked(MainService.settings.setPriorityStartup == 1 ? true : false);

        ListPreference notificationDataType = (ListPreference) preferenceScreen.findPreference("notification_data_type");
        String[] notificationDataTypeKeys = getResources().getStringArray(R.array.notification_data_type_values);
        for (int i = 0; i < notificationDataTypeKeys.length; i++) {
            if (notificationDataTypeKeys[i].equals(String.valueOf(MainService.settings.notificationDataType))) {
                notificationDataType.setValueIndex(i);
                break;
            }
        }

        CheckBoxPreference changeStatusbarColor = (CheckBoxPreference) preferenceScreen.findPreference("statusbar_change_color");
        changeStatusbarColor.setChecked(MainActivity.statusbarChangeColor);

        CheckBoxPreference priorityButtonFast = (CheckBoxPreference) preferenceScreen.findPreference("heartrate_fast_button");
        priorityButtonFast.setChecked(MainService.settings.heartrateFastButton == 1 ? true : false);

        CheckBoxPreference notificationsFastButton = (CheckBoxPreference) preferenceScreen.findPreference("notifications_fast_button");
        notificationsFastButton.setChecked(MainService.settings.notificationsFastButton == 1 ? true : false);

        CheckBoxPreference funcButtonFastButton = (CheckBoxPreference) preferenceScreen.findPreference("func_button_fast_button");
        funcButtonFastButton.setChecked(MainService.settings.funcButtonFastButton == 1 ? true : false);

        CheckBoxPreference toastRunMiFit = (CheckBoxPreference) preferenceScreen.findPreference("toast_run_mifit");
        toastRunMiFit.setChecked(MainService.settings.toastRunMifit == 1 ? true : false);

        CheckBoxPreference toastAuthOk = (CheckBoxPreference) preferenceScreen.findPreference("toast_auth_ok");
        toastAuthOk.setChecked(MainService.settings.toastAuthOk == 1 ? true : false);
    }

    @Override
    public void refreshPreferences2() {
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // With no settings object, nothing is saved and the widgets are not reloaded.
        if (MainService.settings == null) {
            AppUtils.log("UiSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
            return;
        }

        // Each branch copies one key into its field, persists it, and then applies it. A key that
        // matches no branch only triggers the reload at the end.
        if (key.equals("hr_chart_period")) {
            MainService.settings.hrChartPeriod = AppUtils.getIntPreference(sharedPreferences, "hr_chart_period", Settings.defaultHrChartPeriod);
            SettingsDatabase.updateSettings();
        } else if (key.equals("custom_home_block")) {
            MainService.settings.customHomeBlock = AppUtils.getIntPreference(sharedPreferences, "custom_home_block", Settings.defaultCustomHomeBlock);
            SettingsDatabase.updateSettings();
        } else if (key.equals("app_menu_items")) {
            MainService.settings.appMenuItems = sharedPreferences.getString("app_menu_items", Settings.defaultAppMenuItems);
            SettingsDatabase.updateSettings();
            // The navigation menu is rebuilt from the saved item list.
            MainActivity.updateNavigationMenu();
        } else if (key.equals("priority")) {
            MainService.settings.priority = AppUtils.getIntPreference(sharedPreferences, "priority", Settings.defaultPriority);
            SettingsDatabase.updateSettings();
            // The notification is rebuilt before it is posted, so the posted copy already carries
            // the new priority.
            MainService.buildNotification();
            MainService.postNotification();
            AppUtils.showToastResource(this.context, R.string.notification_priority_change, Toast.LENGTH_LONG);
        } else if (key.equals("set_priority_startup")) {
            // Only saved, with the same toast. No notification is rebuilt here.
            MainService.settings.setPriorityStartup = AppUtils.getBooleanAsInt(sharedPreferences, "set_priority_startup", Settings.defaultSetPriorityStartup);
            SettingsDatabase.updateSettings();
            AppUtils.showToastResource(this.context, R.string.notification_priority_change, Toast.LENGTH_LONG);
        } else if (key.equals("notification_data_type")) {
            MainService.settings.notificationDataType = AppUtils.getIntPreference(sharedPreferences, "notification_data_type", Settings.defaultNotificationDataType);
            SettingsDatabase.updateSettings();
            // The device manager is told so the service state is shown again with the new data
            // type.
            MainService.deviceManager.notifyServiceState();
        } else if (key.equals("light_theme")) {
            // Same check as the click handler. On refusal the reload resets the box, and the theme
            // is not changed.
            if (!CommandHelper.refreshState()) {
                setHomeEnabled(false);
                refreshPreferences2();
                return;
            }

            // The theme and status-bar flags live in MainActivity.preferences, not in the settings
            // database. A new MainActivity is then started through TaskStackBuilder.
            MainActivity.lightTheme = AppUtils.getBooleanAsInt(sharedPreferences, "light_theme", Settings.defaultLightTheme ? 1 : 0) == 1 ? true : false;
            SharedPreferences.Editor editor = MainActivity.preferences.edit();
            editor.putBoolean("light_theme", MainActivity.lightTheme);
            editor.apply();

            // Starts a new MainActivity through the application's MainActivity.context so the new
            // theme is applied.
            TaskStackBuilder i = TaskStackBuilder.create(MainActivity.context);
            i.addNextIntent(new Intent(MainActivity.context, MainActivity.class));
            i.startActivities();
        } else if (key.equals("light_notification")) {
            MainActivity.lightNotification = AppUtils.getBooleanAsInt(sharedPreferences, "light_notification", Settings.defaultLightNotification ? 1 : 0) == 1 ? true : false;
            SharedPreferences.Editor editor = MainActivity.preferences.edit();
            editor.putBoolean("light_notification", MainActivity.lightNotification);
            editor.apply();

            // A change to the notification's look only needs the notification rebuilt, with no
            // activity restart.
            MainService.rebuildNotification();
        } else if (key.equals("transparent_notification")) {
            MainActivity.transparentNotification = AppUtils.getBooleanAsInt(sharedPreferences, "transparent_notification", Settings.defaultTransparentNotification ? 1 : 0) == 1 ? true : false;
            SharedPreferences.Editor editor = MainActivity.preferences.edit();
            editor.putBoolean("transparent_notification", MainActivity.transparentNotification);
            editor.apply();

            MainService.rebuildNotification();
        } else if (key.equals("statusbar_change_color")) {
            MainActivity.statusbarChangeColor = AppUtils.getBooleanAsInt(sharedPreferences, "statusbar_change_color", Settings.defaultStatusbarChangeColor ? 1 : 0) == 1 ? true : false;
            SharedPreferences.Editor editor = MainActivity.preferences.edit();
            editor.putBoolean("statusbar_change_color", MainActivity.statusbarChangeColor);
            editor.apply();

            // The status-bar color flag also needs a fresh MainActivity, the same way as the theme
            // change.
            TaskStackBuilder i = TaskStackBuilder.create(MainActivity.context);
            i.addNextIntent(new Intent(MainActivity.context, MainActivity.class));
            i.startActivities();
        } else if (key.equals("notifications_fast_button")) {
            MainService.settings.notificationsFastButton = AppUtils.getBooleanAsInt(sharedPreferences, "notifications_fast_button", Settings.defaultNotificationsFastButton);
            SettingsDatabase.updateSettings();
            // The notification buttons are rebuilt from the new flags before the notification is
            // posted again. The heart-rate and function-button branches do the same.
            MainService.updateNotificationButtons();
            MainService.postNotification();
        } else if (key.equals("heartrate_fast_button")) {
            MainService.settings.heartrateFastButton = AppUtils.getBooleanAsInt(sharedPreferences, "heartrate_fast_button", Settings.defaultHeartrateFastButton);
            SettingsDatabase.updateSettings();
            MainService.updateNotificationButtons();
            MainService.postNotification();
        } else if (key.equals("func_button_fast_button")) {
            MainService.settings.funcButtonFastButton = AppUtils.getBooleanAsInt(sharedPreferences, "func_button_fast_button", Settings.defaultFuncButtonFastButton);
            SettingsDatabase.updateSettings();
            MainService.updateNotificationButtons();
            MainService.postNotification();
        } else if (key.equals("toast_run_mifit")) {
            // The two toast flags are only persisted. They take effect wherever other code reads
            // them.
            MainService.settings.toastRunMifit = AppUtils.getBooleanAsInt(sharedPreferences, "toast_run_mifit", Settings.defaultToastRunMifit);
            SettingsDatabase.updateSettings();
        } else if (key.equals("toast_auth_ok")) {
            MainService.settings.toastAuthOk = AppUtils.getBooleanAsInt(sharedPreferences, "toast_auth_ok", Settings.defaultToastAuthOk);
            SettingsDatabase.updateSettings();
        }

        // Widgets are reloaded after every handled key so they show what was actually stored.
        setHomeEnabled(false);
        refreshPreferences2();
    }

}
