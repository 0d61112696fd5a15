/*
 * Edits one weight profile on a preference screen. onCreate either creates a new profile under the
 * first free "Profile N" name and makes it the current weightProfileId, or loads the profile whose
 * id comes in the intent. setHomeEnabled copies profileInfo into the preferences and wires the
 * set-main-profile entry. onPreferenceChanged reads every field back, clamps the height, saves the
 * profile and refreshes WeightFragment. The delete menu removes the profile's measurements and
 * then the profile, picks a new main profile when needed, and onDestroy refreshes the profile list
 * screen.
 */
package evmero.amazfitmaster.weight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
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
import evmero.amazfitmaster.view.material_preference.DatePreference;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import java.util.ArrayList;

import unnamed.SettingsFragment;
import unnamed.ProfileItem;
import unnamed.ProfileRepository;
import unnamed.Settings;
import unnamed.MeasurementHelper;
import unnamed.AppUtils;
import unnamed.SettingsDatabase;
import unnamed.WeightDB;

public class WeightProfileEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    /**
     * The profile being edited; every callback below reads or writes it, so onCreate must set it
     * before the preferences are filled.
     */
    public ProfileItem profileInfo;
    public Context appContext;

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        setCallbacks(this);
        // A placeholder title, replaced by updateTitle once onCreate has loaded or created the
        // profile.
        setToolbarTitle("--");
        setPreferenceKey("weight_profile_preferences");
        setToolbarColor(MainActivity.colorPrimary);
    }

    public void updateTitle()
    {
        setToolbarTitle(profileInfo.name);
    }

    /**
     * Serves here as the hook that fills the screen: each preference takes its value from
     * profileInfo, not from stored preferences. Returns early while the settings fragment does not
     * exist.
     */
    @Override
    public void setHomeEnabled(boolean homeEnabled)
    {
        final SettingsFragment context = getSettingsFragment();
        if (context == null)
            return;

        final EditTextPreference nameEditPreference = (EditTextPreference) context.findPreference("name");
        nameEditPreference.setText(profileInfo.name);

        final IntEditTextPreference heightEditTextPreference = (IntEditTextPreference) context.findPreference("height");
        heightEditTextPreference.setText(String.valueOf(profileInfo.height));

        final DatePreference birthdayDatePreference = (DatePreference) context.findPreference("birthday");
        birthdayDatePreference.setDate(profileInfo.day, profileInfo.month, profileInfo.year);

        final ListPreference genderListPreference = (ListPreference) context.findPreference("gender");
        // The stored gender int is used directly as the list index, so it must be a valid index
        // into the gender entry values.
        genderListPreference.setValueIndex(profileInfo.gender);

        final Preference set_main_profile = context.findPreference("set_main_profile");
        set_main_profile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                MainService.settings.weightMainProfile = profileInfo.id;
                                SettingsDatabase.updateSettings();
                                WeightFragment.updateProfileSpinner();
                                MeasurementHelper.onMeasurementsChanged(null);
                                setHomeEnabled(false);
                                refreshPreferences2();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(WeightProfileEditActivity.this);
                builder.setMessage(getString(R.string.set_main_profile_hint))
                        .setPositiveButton(getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
                // Returning false leaves the click unconsumed, so the preference's own click
                // handling still runs after the dialog is shown.
                return false;
            }
        });

        // The button is shown only when this profile is not already the main one.
        if (profileInfo.id == MainService.settings.weightMainProfile)
            set_main_profile.setVisible(false);
        else
            set_main_profile.setVisible(true);
    }

    @Override
    public void refreshPreferences2()
    {
        final SettingsFragment context = getSettingsFragment();
        if (context == null)
            return;

        final IntEditTextPreference heightEditTextPreference = (IntEditTextPreference) context.findPreference("height");
        // The summary is rebuilt from the preference text, so a height of 175 shows as 175, a
        // space, then the R.string.sm text.
        heightEditTextPreference.setSummary(heightEditTextPreference.getText() + " " + getString(R.string.sm));
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Any key change rewrites every field of profileInfo from the stored preferences, with the
        // Settings defaults used for missing keys.
        profileInfo.name = sharedPreferences.getString("name", Settings.defaultProfileName);
        profileInfo.gender = AppUtils.getIntPreference(sharedPreferences, "gender", Settings.defaultGender);

        // The fallback text has the form day.month.year, with defaultBirthMonth raised by one; the
        // three DatePreference parsers split the text back into its parts.
        String birthday = sharedPreferences.getString("birthday", Settings.defaultBirthDay + "." + (Settings.defaultBirthMonth + 1) + "." + Settings.defaultBirthYear);
        profileInfo.year = DatePreference.parseYear(birthday);
        profileInfo.month = DatePreference.parseMonth(birthday);
        profileInfo.day = DatePreference.parseDay(birthday);

        int height = AppUtils.getIntPreference(sharedPreferences, "height", Settings.bodyHeightCm);

        // Height is clamped to 50..300 before saving: an entry of 20 is stored as 50 and one of
        // 350 as 300. setHomeEnabled below then writes the clamped value back into the field.
        if (height < 50)
            height = 50;
        if (height > 300)
            height= 300;

        profileInfo.height = height;

        // The profile is saved first, then the title, the WeightFragment spinner and the
        // measurements are refreshed from it.
        ProfileRepository.updateProfile(profileInfo);

        updateTitle();
        WeightFragment.updateProfileSpinner();
        WeightFragment.loadMeasurements();
        setHomeEnabled(false);
        refreshPreferences2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        Intent intent = getIntent();
        if (intent != null)
        {
            // When new_profile is true a profile is created; otherwise the int extra "id" selects
            // an existing one.
            boolean isNew = intent.getBooleanExtra("new_profile", false);
            if (isNew)
            {
                // A null list aborts creation, which leaves profileInfo unset and the title at its
                // placeholder.
                ArrayList<ProfileItem> list = ProfileRepository.getProfiles();
                if (list != null)
                {
                    String name = Settings.defaultProfileName;
                    int i = 1;
                    // Pick the first free "Profile N" name
                    do
                    {
                        // The loop starts at 1 and stops at the first free name: with Profile 1
                        // and Profile 2 taken, it ends at Profile 3.
                        name = "Profile " + i;
                        i++;
                    }
                    while(ProfileRepository.hasProfileName(name));

                    // The id -1 here is replaced by the id that addProfile returns.
                    profileInfo = new ProfileItem(-1,
                            name,
                            Settings.defaultGender,
                            Settings.bodyHeightCm,
                            Settings.defaultBirthDay,
                            Settings.defaultBirthMonth,
                            Settings.defaultBirthYear);

                    profileInfo.id = ProfileRepository.addProfile(profileInfo);
                    // The new profile becomes the current weight profile, and settings are
                    // persisted before WeightFragment reloads, so the spinner and the measurements
                    // show it.
                    MainService.settings.weightProfileId = profileInfo.id;
                    SettingsDatabase.updateSettings();

                    WeightFragment.updateProfileSpinner();
                    WeightFragment.loadMeasurements();
                }
                else
                {
                    AppUtils.logError("WeightProfileEditActivity.onCreate list == null");
                    return;
                }
            }
            else
            {
                // Settings.defaultWeightProfileId is used when no id extra is sent. An id with no
                // stored profile is logged, and the method returns without setting a title.
                int id = intent.getIntExtra("id", Settings.defaultWeightProfileId);
                profileInfo = ProfileRepository.getProfile(id);
                if (profileInfo == null)
                {
                    AppUtils.logError("WeightProfileEditActivity.onCreate weightProfileDBInfo == null");
                    return;
                }
            }

            if (profileInfo != null)
                updateTitle();
            else
                AppUtils.logError("WeightProfileEditActivity.onCreate mWeightProfileDBInfo == null");
        }
        else
            AppUtils.logError("WeightProfileEditActivity.onCreate intent == null");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_delete, menu);
        // Returning true lets the inflated delete action show in the toolbar.
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // refreshList runs only when the profile list screen has set its static context, so
        // closing this editor updates that list.
        if (WeightProfilesSettingsActivity.appContext != null)
            WeightProfilesSettingsActivity.refreshList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.toolbar_action_delete)
        {
            // A null list consumes the click and does nothing. With a single profile a toast
            // refuses, so at least one profile always remains.
            ArrayList<ProfileItem> list = ProfileRepository.getProfiles();
            if (list == null)
                return true;

            if (list.size() == 1)
            {
                AppUtils.showToast(appContext, getString(R.string.cannot_delete_last_profile), Toast.LENGTH_SHORT);
                return true;
            }

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked

                            WeightDB.removeByProfileId(profileInfo.id);

                            ProfileRepository.deleteProfile(profileInfo.id);

                            // If the deleted profile was the main one, the first profile left in
                            // the returned list takes its place. For example, deleting main id 3
                            // when the list then starts with id 1 makes 1 the main profile.
                            if (profileInfo.id == MainService.settings.weightMainProfile)
                            {
                                ArrayList<ProfileItem> list = ProfileRepository.getProfiles();
                                if (list != null && list.size() > 0)
                                {
                                    MainService.settings.weightMainProfile = list.get(0).id;
                                    SettingsDatabase.updateSettings();
                                }
                            }

                            // The list screen, the spinner and the measurements are refreshed
                            // before finish closes the editor; onDestroy then refreshes the list
                            // once more.
                            WeightProfilesSettingsActivity.refreshList();

                            WeightFragment.updateProfileSpinner();
                            WeightFragment.loadMeasurements();
                            finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.confirm))
                    .setPositiveButton(getString(R.string.delete), dialogClickListener)
                    .setNegativeButton(getString(R.string.close), dialogClickListener).show();
            // The item is consumed whether or not the deletion is confirmed.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
