/*
 * Each save or delete changes WeightDB, asks WeightFragment to reload, and then calls
 * validateProfile, which finishes the activity when the guest profile has no rows left and
 * otherwise calls setupContent again. setupContent re-reads the newest guest row, rebinds both
 * buttons to it, and shows its time and weight. Saving sets the selected profile's id on the row
 * and, only when the impedance is valid, recomputes body composition for that profile before
 * updating the row. The static context is set in onCreate before setupContent first reads it.
 */
package evmero.amazfitmaster.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ProfileAdapter;
import unnamed.ProfileItem;
import unnamed.ProfileRepository;
import unnamed.ScaleReading;
import unnamed.MeasurementHelper;
import unnamed.WeightDB;
import unnamed.Measurement;

/**
 * Shows the latest measurement of MeasurementHelper.guestProfileId and lets the user move it to another
 * profile or delete it. This repeats until that profile has no measurements left, and then the
 * screen closes.
 */
public class WeightChooseProfile extends AppCompatActivity {
    /**
     * Set in onCreate and read by setupContent for unit strings, so setupContent cannot run before
     * onCreate.
     */
    public static Context context;
    public static Activity activity;

    /**
     * Static list shared with the profile adapter; filled from ProfileRepository each time
     * setupContent runs.
     */
    public static ArrayList<ProfileItem> profiles;
    public static ListView profileList;
    public TextView deleteButton;
    public TextView saveButton;

    public ProfileAdapter profileAdapter;
    public ProfileItem selectedProfile;

    /**
     * Only decides whether to close or continue; setupContent reads the same last row again
     * itself.
     */
    public void validateProfile() {
        Measurement lastRow = WeightDB.getLastRowByProfile(MeasurementHelper.guestProfileId);
        if (lastRow == null) finish();
        else setupContent();
    }

    public void setupContent() {
    	// Final so that both click handlers act on this exact row; because setupContent runs again
    	// after every save or delete, the handlers are re-registered for the next row each time.
    	final Measurement weightDBInfo = WeightDB.getLastRowByProfile(MeasurementHelper.guestProfileId);
		if (weightDBInfo == null) finish();
		else {

			deleteButton = this.findViewById(R.id.delete_button);
			if (deleteButton != null) {
				deleteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						// Rows are addressed by their time value, so the delete removes the row
						// shown on screen.
						WeightDB.removeRow(weightDBInfo.time);
						WeightFragment.loadMeasurements();
						validateProfile();
					}
				});
			}

			saveButton = this.findViewById(R.id.save_button);
			if (saveButton != null) {
				saveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						// selectedProfile is the first profile unless the user tapped another one,
						// since updateProfileList preselects position 0 when it builds the
						// adapter.
						weightDBInfo.profile = selectedProfile.id;
						// Without a valid impedance only the owner changes, and the stored
						// composition values are left as they are.
						if (ScaleReading.isValidValue(weightDBInfo.impedance)) {
							MeasurementHelper.fillBodyComposition(selectedProfile, weightDBInfo);
						}
						WeightDB.updateRow(weightDBInfo);
						WeightFragment.loadMeasurements();
						validateProfile();
					}
				});
			}

			TextView infoLabel = this.findViewById(R.id.info);
			String weightLabel = context.getString(R.string.kg);
			if (MainService.settings.distanceUnit == 1) weightLabel = context.getString(R.string.lbs);

			float weight = weightDBInfo.weight;
			// Weights are stored in kilograms and converted only for display when distanceUnit is
			// 1.
			if (MainService.settings.distanceUnit == 1) {
				weight = AppUtils.kgToLbs(weight);
			}

			// The weight is truncated, not rounded, to two decimals: 70.456 kg gives floor(7045.6)
			// / 100 = 70.45.
			String weightText = AppUtils.formatTime(weightDBInfo.time) + " — " + (Math.floor(100.0f * weight) / 100.0) + " " + weightLabel;
			infoLabel.setText(weightText);

			profileList = this.findViewById(R.id.list);
			profiles = ProfileRepository.getProfiles();
			updateProfileList();
		}
    }

    /**
     * The first call creates the adapter, installs the click handler and preselects the first
     * profile. Later calls return after notifying the adapter, so a profile the user picked stays
     * selected across repeated setupContent runs.
     */
    public void updateProfileList() {
        if (profileList == null) return;
        if (profiles == null) profiles = new ArrayList<>();
        if (profileAdapter != null) {
            profileAdapter.notifyDataSetChanged();
            return;
        }
        profileAdapter = new ProfileAdapter(this, profiles);
        profileList.setAdapter(profileAdapter);
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (MainService.settings == null) return;
                profileAdapter.setSelectedPosition(position);
                updateProfileList();
                ProfileItem item = (ProfileItem)parent.getItemAtPosition(position);
                if (item == null) return;
                selectedProfile = item;
            }
        });
        profileAdapter.setSelectedPosition(0);
        selectedProfile = profiles.get(0);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated afterwards use it.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.weight_choose_profile_activity);
        context = getApplicationContext();
        activity = this;
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(context.getString(R.string.choose_profile));
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    onBackPressed();
                }
            });
        }
        DrawerLayout drawerLayout = this.findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        setupContent();
    }
}
