/*
 * Edits the active function-button profile through a preference screen, or first creates a new one
 * when the intent carries "new_profile". onCreate loads or inserts the row into profile.
 * setHomeEnabled copies it into the preference widgets and wires the player chooser and the
 * limited-feature click listeners, and refreshPreferences2 writes the summaries and the player
 * icon. Each preference change reads every value back, saves the row, makes it the media
 * controller's current profile and calls FuncButtonManager.notifyChanged before reloading the
 * screen. The player package comes back through PlayerPackageChooseActivity's static fields and a
 * callback that runs when that chooser is destroyed, and deleting removes the profile's actions
 * and switches the setting to another profile.
 */
package evmero.amazfitmaster.func_button;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.CustomEditTextPreference;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import java.util.ArrayList;

import unnamed.CommandHelper;
import android.support.v4.content.ContextCompat;
import unnamed.FuncButtonActionDB;
import unnamed.FuncButtonActionInfo;
import unnamed.FuncButtonManager;
import unnamed.FuncButtonProfileDb;
import unnamed.FuncButtonProfileInfo;
import unnamed.IconUtils;
import unnamed.SettingsFragment;
import unnamed.AppUtils;
import unnamed.Settings;
import unnamed.SettingsDatabase;

public class FuncButtonProfileSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    /**
     * Application context set in onCreate and used to start the chooser, load icons and labels,
     * and show toasts, so those paths need onCreate to have run.
     */
    public Context appContext;

    /**
     * The profile being edited. It stays null if onCreate stops early, and the callbacks then log
     * an error and return.
     */
    public FuncButtonProfileInfo profile;

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        setCallbacks(this);

        setToolbarTitle(getString(R.string.func_button_profile_settings));

        setPreferenceKey("func_button_profile_preferences");

        setToolbarColor(MainActivity.toolbarColor);
    }

    /**
     * The toolbar shows the profile name; this runs from onCreate and again after each change, so
     * a renamed profile retitles the screen.
     */
    public void updateTitle()
    {
        setToolbarTitle(profile.name);
    }

    /**
     * Despite the name, this fills the preference widgets from profile. It runs again after each
     * change, so edited or forced values reappear in the fields.
     */
    @Override
    public void setHomeEnabled(boolean isHome)
    {
        if (profile == null)
        {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onCreatePreferences mFuncButtonProfileDBInfo == null");
            return;
        }

        final SettingsFragment prefFragment = getSettingsFragment();
        if (prefFragment == null)
        {
            return;
        }

        CustomEditTextPreference namePreference = (CustomEditTextPreference) prefFragment.findPreference("name");
        namePreference.setText(profile.name);

        // The package is not picked here: a callback is parked in the chooser's static field and
        // runs when the chooser is destroyed. Returning false leaves the preference's own click
        // handling in place.
        prefFragment.findPreference("player_package").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, PlayerPackageChooseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PlayerPackageChooseActivity.onPackageChosen = new Runnable() {
                    @Override
                    public void run()
                    {
                        String chosenPackage = PlayerPackageChooseActivity.chosenPackage;
                        // A null choice leaves the profile untouched.
                        if (chosenPackage == null)
                        {
                            return;
                        }

                        profile.playerPackage = chosenPackage;

                        // onPreferenceChanged never reads the player, so the row is saved directly
                        // here.
                        FuncButtonProfileDb.updateRow(profile);

                        // The music controller and the profile list reload the stored profile, so
                        // a tap on the list hands on the new player.
                        FuncButtonManager.notifyChanged();

                        refreshPreferences2();
                    }
                };
                appContext.startActivity(intent);
                return false;
            }
        });

        final CheckBoxPreference headsetConnectDevicePreference = (CheckBoxPreference) prefFragment.findPreference("headset_connect");
        // Flags are stored as ints, and only 1 counts as checked.
        headsetConnectDevicePreference.setChecked(profile.headsetConnect == 1 ? true : false);

        final CheckBoxPreference headsetDisconnectDevicePreference = (CheckBoxPreference) prefFragment.findPreference("headset_disconnect");
        headsetDisconnectDevicePreference.setChecked(profile.headsetDisconnect == 1 ? true : false);

        final CheckBoxPreference callConnectDevicePreference = (CheckBoxPreference) prefFragment.findPreference("call_connect");
        callConnectDevicePreference.setChecked(profile.callConnect == 1 ? true : false);

        final IntEditTextPreference timeIntervalPreference = (IntEditTextPreference) prefFragment.findPreference("time_interval");
        timeIntervalPreference.setText(String.valueOf(profile.timeInterval));

        final CheckBoxPreference lowLatencyAlwaysPreference = (CheckBoxPreference) prefFragment.findPreference("low_latency_always");
        lowLatencyAlwaysPreference.setChecked(profile.lowLatencyAlways == 1 ? true : false);

        final CheckBoxPreference longTapEndCallPreference = (CheckBoxPreference) prefFragment.findPreference("long_tap_end_call");
        longTapEndCallPreference.setChecked(profile.longTapEndCall == 1 ? true : false);
        // When refreshState reports false, this option gets a click listener from
        // createFuncLimitListener, and onPreferenceChanged also sets a change of this key back to
        // 0.
        if (CommandHelper.refreshState() == false)
        {
            longTapEndCallPreference.setOnPreferenceClickListener(CommandHelper.createFuncLimitListener(appContext));
        }

        final ListPreference showTrackNamePreference = (ListPreference) prefFragment.findPreference("show_track_name");
        // showTrackName is used directly as an index into the list's entries.
        showTrackNamePreference.setValueIndex(profile.showTrackName);
        if (CommandHelper.refreshState() == false)
        {
            showTrackNamePreference.setOnPreferenceClickListener(CommandHelper.createFuncLimitListener(appContext));
        }

        final CheckBoxPreference trackNameTranslitPreference = (CheckBoxPreference) prefFragment.findPreference("track_name_translit");
        trackNameTranslitPreference.setChecked(profile.trackNameTranslit == 1 ? true : false);
    }

    /**
     * Shows the chosen player's icon and label, and the interval followed by the ms unit, for
     * example "300 " and then the ms string.
     */
    @Override
    public void refreshPreferences2()
    {
        if (profile == null)
        {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onPostInitSummary mFuncButtonProfileDBInfo == null");
            return;
        }

        final SettingsFragment prefFragment = getSettingsFragment();
        if (prefFragment == null)
        {
            return;
        }

        final Preference playerPackagePref = prefFragment.findPreference("player_package");

        CharSequence playerPackageLabel;
        // Settings.defaultPlayerPackage is the "nothing chosen" package value. It is also the
        // new-profile default and the chooser's first entry.
        if (profile.playerPackage.equals(Settings.defaultPlayerPackage))
        {
            // When no player is chosen, a generic music icon is prepared and shown.
            Drawable icon = ContextCompat.getDrawable(appContext, R.drawable.ic_music_note_white_36dp);
            IconUtils.prepare(icon);
            playerPackagePref.setIcon(icon);

            playerPackageLabel = getString(R.string.no_choosen);
        }
        else
        {
            // If the app's icon cannot be loaded, the preference keeps whatever icon it had.
            Drawable icon = AppUtils.loadIcon(appContext, profile.playerPackage);
            if (icon != null)
            {
                playerPackagePref.setIcon(icon);
            }

            playerPackageLabel = AppUtils.loadLabel(appContext, profile.playerPackage);
        }
        playerPackagePref.setSummary(playerPackageLabel);

        final IntEditTextPreference timeIntervalPref = (IntEditTextPreference) prefFragment.findPreference("time_interval");

        String timeIntervalText = timeIntervalPref.getText() + " ";
        timeIntervalText += getString(R.string.ms);
        timeIntervalPref.setSummary(timeIntervalText);
    }

    /**
     * The two limited keys are checked first. When the limit applies, the change is undone by
     * storing 0 and reloading, and the other fields are not read.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (profile == null)
        {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onPreferenceSettingsChanged mFuncButtonProfileDBInfo == null");
            return;
        }

        if (key.equals("show_track_name"))
        {
            if (CommandHelper.refreshState() == false)
            {
                profile.showTrackName = 0;

                FuncButtonProfileDb.updateRow(profile);

                setHomeEnabled(false);
                refreshPreferences2();

                return;
            }
        }

        if (key.equals("long_tap_end_call"))
        {
            if (CommandHelper.refreshState() == false)
            {
                profile.longTapEndCall = 0;

                FuncButtonProfileDb.updateRow(profile);

                setHomeEnabled(false);
                refreshPreferences2();

                return;
            }
        }

        // From here every field is reread, whatever key changed, so one edit saves the whole row.
        profile.name = sharedPreferences.getString("name", Settings.defaultProfileName);

        profile.timeInterval = AppUtils.readInt(sharedPreferences, "time_interval", Settings.defaultTimeInterval);

        profile.headsetConnect = AppUtils.readFlag(sharedPreferences, "headset_connect", Settings.defaultHeadsetConnect);

        profile.headsetDisconnect = AppUtils.readFlag(sharedPreferences, "headset_disconnect", Settings.defaultHeadsetDisconnect);

        profile.callConnect = AppUtils.readFlag(sharedPreferences, "call_connect", Settings.defaultCallConnect);

        profile.lowLatencyAlways = AppUtils.readFlag(sharedPreferences, "low_latency_always", Settings.defaultLowLatencyAlways);

        profile.showTrackName = AppUtils.readInt(sharedPreferences, "show_track_name", Settings.defaultShowTrackName);

        profile.trackNameTranslit = AppUtils.readFlag(sharedPreferences, "track_name_translit", Settings.defaultTrackNameTranslit);

        profile.longTapEndCall = AppUtils.readFlag(sharedPreferences, "long_tap_end_call", Settings.defaultLongTapEndCall);

        FuncButtonProfileDb.updateRow(profile);

        // The media controller gets this same object, so it holds the values just saved.
        MainService.mediaController.currentProfile = profile;

        FuncButtonManager.notifyChanged();

        updateTitle();

        setHomeEnabled(false);

        refreshPreferences2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        // Without a device manager, no profile is loaded and the screen stays without one.
        if (MainService.deviceManager == null)
        {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        Intent intent = getIntent();
        if (intent == null)
        {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate intent == null");
            return;
        }

        // The savedInstanceState check keeps a recreated activity from inserting another profile;
        // it loads the active one instead, which the insert below made current.
        if (savedInstanceState == null && intent.getBooleanExtra("new_profile", false))
        {
            ArrayList<FuncButtonProfileInfo> list = FuncButtonProfileDb.getList();
            if (list == null)
            {
                AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate list == null");
                return;
            }

            // Once there are Settings.maxFuncButtonProfiles profiles, no new one is created: the screen
            // closes and a toast names the limit.
            if (list.size() == Settings.maxFuncButtonProfiles)
            {
                finish();

                FuncButtonManager.notifyChanged();

                AppUtils.showToast(appContext, String.format(getString(R.string.func_button_profile_max_count_reached), Settings.maxFuncButtonProfiles), Toast.LENGTH_SHORT);

                return;
            }

            String newProfileName = Settings.defaultProfileName;

            // First "Profile N" name that is not taken yet
            for (int i = 1; i < Settings.maxFuncButtonProfiles + 1; i++) {
                // Tries "Profile 1" up to "Profile <maxFuncButtonProfiles>"; if all are taken,
                // Settings.defaultProfileName is kept.
                String generatedName = "Profile " + i;

                if (FuncButtonProfileDb.isProfileNameExists(generatedName) == false)
                {
                    newProfileName = generatedName;
                    break;
                }
            }

            // The id passed here is replaced by the one insertRow returns.
            profile = new FuncButtonProfileInfo(-1,
                    newProfileName,
                    Settings.defaultPlayerPackage,
                    Settings.defaultTimeInterval,
                    Settings.defaultHeadsetConnect,
                    Settings.defaultHeadsetDisconnect,
                    Settings.defaultCallConnect,
                    Settings.defaultLowLatencyAlways,
                    Settings.defaultShowTrackName,
                    Settings.defaultTrackNameTranslit,
                    Settings.defaultLongTapEndCall);

            profile.id = FuncButtonProfileDb.insertRow(profile);

            // The new profile becomes the active one and the setting is persisted, so the else
            // branch finds it on recreation.
            MainService.settings.funcButtonProfileId = profile.id;

            SettingsDatabase.updateSettings();
            FuncButtonManager.notifyChanged();
            FuncButtonManager.dismissPopup();
        }
        else
        {
            // Otherwise, the active profile named in the settings is edited.
            FuncButtonProfileInfo funcButtonProfileDBInfo = FuncButtonProfileDb.getRow(MainService.settings.funcButtonProfileId);
            if (funcButtonProfileDBInfo == null)
            {
                AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate FuncButtonProfileDBInfo == null");
                return;
            }

            profile = funcButtonProfileDBInfo;
        }

        if (profile == null)
        {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onCreate funcButtonInfo == null");
            return;
        }

        updateTitle();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (profile == null)
        {
            AppUtils.logError("FuncButtonProfileSettingsActivity.onOptionsItemSelected mFuncButtonProfileDBInfo == null");
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId())
        {
            case R.id.toolbar_action_delete:

                ArrayList<FuncButtonProfileInfo> list = FuncButtonProfileDb.getList();

                int profileCount = list.size();

                // The last remaining profile cannot be deleted.
                if (profileCount == 1)
                {
                    AppUtils.showToast(appContext, getString(R.string.cannot_delete_last_profile), Toast.LENGTH_SHORT);

                    return true;
                }

                // Actions are looked up by the active profile id from the settings, which both
                // onCreate paths make this profile's id.
                ArrayList<FuncButtonActionInfo> actionsList = FuncButtonActionDB.getList(MainService.settings.funcButtonProfileId);
                if (actionsList == null)
                {
                    AppUtils.logError("FuncButtonProfileSettingsActivity.onOptionsItemSelected actionsList == null");
                    return true;
                }

                for (int i = 0; i < actionsList.size(); i++)
                {
                    FuncButtonActionDB.removeRow(actionsList.get(i).id);
                }

                // Switch to the first other profile
                int newProfileId = Settings.defaultFuncButtonProfileId;
                // With two or more profiles another id is found; Settings.defaultFuncButtonProfileId is kept only
                // when none is.
                for (int i = 0; i < profileCount; i++)
                {
                    int profileId = list.get(i).id;
                    if (profileId != profile.id)
                    {
                        newProfileId = profileId;
                        break;
                    }
                }

                // The actions are removed before the profile, and the setting is moved to the
                // replacement id and saved before notifyChanged is called.
                FuncButtonProfileDb.removeRow(profile.id);

                MainService.settings.funcButtonProfileId = newProfileId;
                SettingsDatabase.updateSettings();

                FuncButtonManager.notifyChanged();

                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_delete, menu);
        return true;
    }
}
