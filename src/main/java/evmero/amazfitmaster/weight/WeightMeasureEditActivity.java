/*
 * Edits one Measurement row through a preference screen. onCreate either creates a row for the
 * "profile" extra and inserts it at once, or loads the row whose key is the "time" extra.
 * setHomeEnabled copies the weight, in the display unit, and the profile list into the
 * preferences. onPreferenceChanged reads both back, clamps the weight, stores it in kilograms,
 * recomputes body composition when the impedance is valid, updates the row and reloads
 * WeightFragment. The delete menu item removes the row after confirmation and closes the screen.
 */
package evmero.amazfitmaster.weight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.FloatEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.Measurement;
import unnamed.MeasurementHelper;
import unnamed.SettingsFragment;
import unnamed.ProfileItem;
import unnamed.ProfileRepository;
import unnamed.ScaleReading;
import unnamed.Settings;
import unnamed.WeightDB;

public class WeightMeasureEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {
    /**
     * The row being edited; its time value is the key used for updateRow and removeRow.
     */
    public Measurement measure;

	@Override
	public void initContent(final Bundle savedInstanceState) {
		setCallbacks(this);
        setToolbarTitle("--");
		setPreferenceKey("weight_measure_preferences");
        setToolbarColor(MainActivity.toolbarColor);
	}

    @Override
    public void setHomeEnabled(final boolean refreshFragment) {
        SettingsFragment fragment = getSettingsFragment();
		if (fragment == null) return;

        FloatEditTextPreference userWeight = (FloatEditTextPreference) fragment.findPreference("weight");
        float r = measure.weight;
        // Stored weight is in kilograms; with distanceUnit 1 it is shown in pounds, then truncated
        // to two decimals, so 70.459 kg shown in kg reads 70.45.
        if (MainService.settings.distanceUnit == 1) {
            r = AppUtils.kgToLbs(r);
        }
        userWeight.setText(String.valueOf(Math.floor(100.0f * r) / 100.0));

        ListPreference weightProfile = (ListPreference) fragment.findPreference("profile");
        ArrayList<ProfileItem> profiles = ProfileRepository.getProfiles();
        if (profiles != null && profiles.size() > 0) {
            // Entries are profile names for display, and entry values are profile ids as strings,
            // so the chosen value is read back as an id in onPreferenceChanged.
            String[] summaries = new String[profiles.size()];
            final String[] entries = new String[profiles.size()];

            for(int i = 0; i < profiles.size(); i++) {
                ProfileItem profile = profiles.get(i);
                summaries[i] = profile.name;
                entries[i] = String.valueOf(profile.id);
            }

            weightProfile.setEntries(summaries);
            weightProfile.setEntryValues(entries);
            // -2 marks that no id matched; in that case no list value is set.
            int pos = -2;
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(String.valueOf(measure.profile))) {
                    pos = i;
                }
            }
            if (pos != -2) weightProfile.setValueIndex(pos);
        }
    }

    @Override
	public void refreshPreferences2() {
		SettingsFragment fragment = getSettingsFragment();
		if (fragment == null) return;

        FloatEditTextPreference weight = (FloatEditTextPreference) fragment.findPreference("weight");
        // Unit label follows distanceUnit: 0 shows kg, and any other value shows lbs.
        weight.setSummary(weight.getText() + " " + (MainService.settings.distanceUnit == 0 ? getString(R.string.kg) : getString(R.string.lbs)));
	}

    @Override
	public void onPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // When the preference is absent, the default body weight is used in whichever unit the
        // field shows.
        measure.weight = AppUtils.getFloatPref(sharedPreferences, "weight", MainService.settings.distanceUnit == 0 ? Settings.bodyWeightKg : AppUtils.kgToLbs(Settings.bodyWeightKg));

        // Limits are 20 to 450 in kg, or 45 to 1000 in lbs before conversion. For example, 30 lbs
        // is raised to 45 lbs, and lbsToKg(45) is what gets stored.
        if (MainService.settings.distanceUnit == 0) {
            if (measure.weight < 20) measure.weight = 20;
            if (measure.weight > 450) measure.weight = 450;
        } else {
            if (measure.weight < 45) measure.weight = 45;
            if (measure.weight > 1000) measure.weight = 1000;
            measure.weight = AppUtils.lbsToKg(measure.weight);
        }

        measure.profile = AppUtils.getIntPref(sharedPreferences, "profile", Settings.defaultWeightProfileId);
        ProfileItem weightProfileDBInfo = ProfileRepository.getProfile(measure.profile);
        // An unknown profile id returns before updateRow, so neither the weight nor the profile
        // change is saved.
        if (weightProfileDBInfo == null) {
            AppUtils.logError("WeightMeasureEditActivity.onPreferenceSettingsChanged weightProfileDBInfo == null");
            return;
        }
        if (ScaleReading.isValidValue(measure.impedance)) {
            MeasurementHelper.fillBodyComposition(weightProfileDBInfo, measure);
        }

        // After saving, setHomeEnabled writes the clamped value back into the field, and
        // refreshPreferences2 refreshes its summary.
        WeightDB.updateRow(measure);
        WeightFragment.loadMeasurements();
        setHomeEnabled(false);
		refreshPreferences2();
	}

	@Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		getApplicationContext();
        Intent i = this.getIntent();
        if (i != null) {
			int profileId = i.getIntExtra("profile", -1);
			if (profileId != -1) {
                setToolbarTitle(getString(R.string.weight_measure_add));
                // Seconds since the epoch; this becomes the new row's key.
                int time = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
                measure = new Measurement(time, profileId, Settings.bodyWeightKg, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0.0f, 0.0f, 0.0f, 0.0f);
                ArrayList<Measurement> infos = new ArrayList<>();
                infos.add(measure);
                // The new row is inserted right away, so later edits go through updateRow, and the
                // row stays even if the user leaves without editing.
                WeightDB.insertRecords(infos);
                WeightFragment.loadMeasurements();
            } else {
                setToolbarTitle(getString(R.string.weight_measure_edit));
                int time = i.getIntExtra("time", -1);
                if (time != -1) {
                    Measurement weightDBInfo = WeightDB.getRow(time);
                    if (weightDBInfo == null) {
                        AppUtils.logError("WeightMeasureEditActivity.onCreate weightDBInfo == null");
                        return;
                    }
                    measure = weightDBInfo;
                }
            }
            // Reached with measure still null when the "time" extra is missing or -1.
            if (measure == null) {
                AppUtils.logError("WeightMeasureEditActivity.onCreate mWeightDBInfo == null");
                return;
            }
        } else {
            AppUtils.logError("WeightMeasureEditActivity.onCreate intent == null");
            return;
        }
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the delete action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.toolbar_menu_delete, menu);
        return true;
    }

	@Override
	public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.toolbar_action_delete) {
            DialogInterface.OnClickListener d = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                        WeightDB.removeRow(measure.time);
                        // The list reload is posted to the main looper, and the activity finishes
                        // without waiting for it.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                WeightFragment.loadMeasurements();
                            }
                        });
                        finish();
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.confirm))
                    .setPositiveButton(getString(R.string.delete), d)
                    .setNegativeButton(getString(R.string.close), d)
                    .show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
