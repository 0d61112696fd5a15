/*
 * Preference screen for the scale connection. setHomeEnabled wires the pair and unpair entries and
 * copies the stored reconnect delay and always-reconnect flag into their widgets.
 * refreshPreferences2 rewrites the summaries. onPreferenceChanged reads both values back into
 * MainService.settings, clamps the delay, saves, and reruns the other two so the screen matches
 * what was stored. Pairing opens SearchWeightSettingsActivity. Unpairing, after a confirmation
 * dialog, drops the bond, disconnects and resets the stored address to the default.
 */
package evmero.amazfitmaster.weight;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import android.support.v7.app.AlertDialog;
import android.widget.Toast;
import unnamed.AppUtils;
import unnamed.CommandHelper;
import unnamed.SettingsFragment;
import unnamed.Settings;
import unnamed.SettingsDatabase;

public class WeightConnectionSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {
	/**
	 * Application context set in onCreate and used for toasts and for starting the search screen.
	 */
	public Context appContext;

	@Override
	public void initContent(final Bundle savedInstanceState) {
		setCallbacks(this);
		setToolbarTitle(getString(R.string.weight_connection));
		setPreferenceKey("weight_connection_preferences");
		setToolbarColor(MainActivity.moduleWeight);
	}

	@Override
	public void setHomeEnabled(final boolean refreshFragment) {
		if (MainService.settings == null) {
			AppUtils.logError("WeightConnectionSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
			return;
		}
		SettingsFragment fragment = getSettingsFragment();
		if (fragment == null) return;
		fragment.findPreference("pair_weight").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// When CommandHelper.refreshState() fails, the user sees the func_limit notice and
				// the search screen is not opened.
				if (!CommandHelper.refreshState()) {
					CommandHelper.notifyUser(appContext, R.string.func_limit);
					return false;
				}
				Intent activityIntent = new Intent(appContext, SearchWeightSettingsActivity.class);
				// NEW_TASK is needed because the activity is started from the application context
				// rather than from this activity.
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(activityIntent);
				return false;
			}
		});

		fragment.findPreference("unpair_weight").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// Settings.defaultMacAddress in weightMacAddress means that no scale is paired.
				if (MainService.settings.weightMacAddress.equals(Settings.defaultMacAddress)) {
					AppUtils.showResToast(appContext, R.string.need_to_pair_weight, 0);
					return false;
				}
				// One listener serves both dialog buttons; only the positive button does anything,
				// so the negative button just closes the dialog.
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							if (MainService.settings == null) return;
							// The paired state is checked again at confirm time, because settings
							// may have changed while the dialog was open.
							if (MainService.settings.weightMacAddress.equals(Settings.defaultMacAddress)) {
								AppUtils.showResToast(appContext, R.string.need_to_pair_weight, 0);
							} else {
								if (MainService.connectionManager != null) {
									if (MainService.connectionManager.device != null) {
										// The bond is removed only when the manager has a current
										// device, while the disconnect is requested whenever a
										// manager exists.
										MainService.connectionManager.removeBond(MainService.connectionManager.device);
									}
									MainService.connectionManager.disconnect();
								}

								MainService.settings.weightIsPaired = 0;
								// Resetting to the default address marks the scale as unpaired, so
								// the unpair summary becomes empty and later unpair taps show
								// need_to_pair_weight.
								MainService.settings.weightMacAddress = Settings.defaultMacAddress;
								SettingsDatabase.updateSettings();

								AppUtils.showToast(appContext, getString(R.string.done), Toast.LENGTH_SHORT);
								// Reloads the widget values and summaries so the screen shows the
								// unpaired state at once.
								setHomeEnabled(false);
								refreshPreferences2();
							}
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(WeightConnectionSettingsActivity.this);
				builder.setTitle(getString(R.string.confirm));
				builder.setPositiveButton(getString(R.string.unpair_weight), onClickListener);
				builder.setNegativeButton(getString(R.string.close), onClickListener);
				builder.show();
				return false;
			}
		});

		((IntEditTextPreference) fragment.findPreference("weight_reconnect_delay")).
				setText(String.valueOf(MainService.settings.weightReconnectDelay));

		((CheckBoxPreference) fragment.findPreference("weight_reconnect_always")).
				setChecked(MainService.settings.weightReconnectAlways == 1);
	}

	@Override
	public void refreshPreferences2() {
		if (MainService.settings == null) {
			AppUtils.logError("WeightConnectionSettingsActivity.onPostInitSummary MainService.mSettingsInfo == null");
			return;
		}

		SettingsFragment fragment = getSettingsFragment();
		if (fragment == null) return;
		// The summary is empty when unpaired. When paired, it shows the connection manager's
		// address, if there is a connection manager, followed by the stored address in brackets.
		fragment.findPreference("unpair_weight").setSummary(!MainService.settings.weightMacAddress.equals(Settings.defaultMacAddress)
				? getString(R.string.paired) + " " + (MainService.connectionManager != null ? MainService.connectionManager.getDeviceAddress() : "") + " [" + MainService.settings.weightMacAddress + "]" : "");
		// The summary is built from the preference's own text, so a delay of 30 reads as "30"
		// followed by the sec string.
		IntEditTextPreference pref = (IntEditTextPreference) fragment.findPreference("weight_reconnect_delay");
		pref.setSummary(pref.getText() + " " + getString(R.string.sec));
	}

	@Override
	public void onPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		if (MainService.settings == null) {
			AppUtils.logError("WeightConnectionSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
			return;
		}
		MainService.settings.weightReconnectDelay = AppUtils.getIntPref(sharedPreferences, "weight_reconnect_delay", Settings.defaultWeightReconnectDelay);
		// Delays under 5 are raised to 5: an entry of 2 is stored as 5, and setHomeEnabled then
		// writes "5" back into the field, so the summary shows 5 seconds.
		if (MainService.settings.weightReconnectDelay < 5) MainService.settings.weightReconnectDelay = 5;
		MainService.settings.weightReconnectAlways = AppUtils.getFlagPref(sharedPreferences, "weight_reconnect_always", Settings.defaultWeightReconnectAlways);
		SettingsDatabase.updateSettings();
		// Turning always-reconnect on requests a connection immediately instead of waiting for the
		// next trigger.
		if (MainService.settings.weightReconnectAlways == 1) MainService.connectDeviceIfNeeded();
		setHomeEnabled(false);
		refreshPreferences2();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appContext = getApplicationContext();
	}

	@Override
	public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume means that, after returning from the search screen, the unpair
		// summary shows the newly chosen address.
		refreshPreferences2();
	}
}
