/*
 * Preference screen for pairing, unpairing, choosing the authentication method and two connection
 * flags. setHomeEnabled wires click handlers on the pair, unpair and auth-method entries and
 * copies the two flags from MainService.settings into their checkboxes. refreshPreferences2 writes
 * summaries that show the paired device and the chosen method. A device counts as paired when
 * settings.macAddress differs from Settings.defaultMacAddress, and the unpair and auth-method
 * entries only show need_to_pair otherwise. onPreferenceChanged stores a changed flag in the
 * settings and the database and then runs both refresh methods.
 */
package evmero.amazfitmaster.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.ConnectionDebugPopup;
import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.SettingsFragment;
import unnamed.Settings;
import unnamed.SettingsDatabase;

public class ConnectionSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
	public Context appContext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = this.getApplicationContext();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void initContent(Bundle savedInstanceState)
	{
		this.setCallbacks(this);
		this.setToolbarTitle(getString(R.string.connection));
		this.setPreferenceKey("connection_preferences");
		this.setToolbarColor(MainActivity.toolbarColor);
	}

	@Override
	public void setHomeEnabled(boolean enabled)
	{
		if(MainService.settings == null)
		{
			AppUtils.logWarning("ConnectionSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
			return;
		}

		final SettingsFragment ps = this.getSettingsFragment();
		if(ps == null)
			return;

		// The listeners are set again on every call; each set replaces the previous listener, so
		// repeated calls do not stack handlers.
		ps.findPreference("pair_amazfit").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				final Intent intent = new Intent(appContext, SearchSettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				return false;
			}
		});

		ps.findPreference("unpair_amazfit").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Paired state is tested here and again in the dialog when it is confirmed.
				if(MainService.settings.macAddress.equals(Settings.defaultMacAddress))
				{
					AppUtils.showToastRes(appContext, R.string.need_to_pair, Toast.LENGTH_SHORT);
					return false;
				}

				DialogInterface.OnClickListener dialog_unpair = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The negative button and missing settings both leave everything as it is.
						if(which != DialogInterface.BUTTON_POSITIVE || MainService.settings == null)
							return;

						if(MainService.settings.macAddress.equals(Settings.defaultMacAddress))
						{
							AppUtils.showToastRes(appContext, R.string.need_to_pair, Toast.LENGTH_SHORT);
							return;
						}

						// The bond is removed only when a device object exists, while disconnect
						// runs whenever the manager exists.
						if(MainService.deviceManager != null)
						{
							if(MainService.deviceManager.device != null)
								MainService.deviceManager.removeBond(MainService.deviceManager.device);
							MainService.deviceManager.disconnect();
						}

						// Unpairing resets the paired flag to 0, authMethod to 3, which is neither
						// list choice, and the MAC to the default, then saves them.
						MainService.settings.isPaired = 0;
						MainService.settings.authMethod = 3;
						MainService.settings.macAddress = Settings.defaultMacAddress;
						SettingsDatabase.updateSettings();
						AppUtils.showToast(appContext, getString(R.string.done), Toast.LENGTH_SHORT);

						// Reloads the checkboxes and clears both summaries, since the MAC is now
						// the default.
						setHomeEnabled(false);
						refreshPreferences2();
					}
				};

				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConnectionSettingsActivity.this);
				alertDialog.setTitle(getString(R.string.confirm));
				alertDialog.setPositiveButton(getString(R.string.unpair_amazfit), dialog_unpair);
				alertDialog.setNegativeButton(getString(R.string.close), dialog_unpair);
				alertDialog.show();

				return false;
			}
		});

		ps.findPreference("auth_method").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Unlike the unpair handler, this one also returns when macAddress is null.
				if(MainService.settings == null || MainService.settings.macAddress == null)
					return false;

				if(MainService.settings.macAddress.equals(Settings.defaultMacAddress))
				{
					AppUtils.showToastRes(appContext, R.string.need_to_pair, Toast.LENGTH_SHORT);
					return false;
				}

				final Intent intent = new Intent(appContext, AuthSettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The extra makes the auth screen show a close button and not return to the search
				// screen.
				intent.putExtra("run_from_settings", true);
				appContext.startActivity(intent);

				return false;
			}
		});

		((CheckBoxPreference)ps.findPreference("discovery_on_connect")).setChecked((MainService.settings.discoveryOnConnect == 1));
		((CheckBoxPreference)ps.findPreference("connection_debug")).setChecked((MainService.settings.connectionDebug == 1));
	}

	@Override
	public void onResume()
	{
		// Summaries are rebuilt on every resume, so pairing or method changes made on other
		// screens show up.
		super.onResume();
		refreshPreferences2();
	}

	@Override
	public void refreshPreferences2()
	{
		if(MainService.settings == null)
		{
			AppUtils.logWarning("ConnectionSettingsActivity.onPostInitSummary MainService.mSettingsInfo == null");
			return;
		}

		final SettingsFragment ps = this.getSettingsFragment();
		if(ps == null)
			return;

		final Preference ps_unpair = ps.findPreference("unpair_amazfit");
		if(!MainService.settings.macAddress.equals(Settings.defaultMacAddress))
		{
			// The summary joins the paired text, the device name and the MAC in brackets.
			ps_unpair.setSummary(getString(R.string.paired) + " " + MainService.deviceManager.getDeviceName() + " [" + MainService.settings.macAddress + "]");
		}
		else
			ps_unpair.setSummary("");

		final Preference ps_auth_method = ps.findPreference("auth_method");
		// authMethod 1 and 2 show their names; any other value, such as 3, shows not_set.
		if(!MainService.settings.macAddress.equals(Settings.defaultMacAddress))
			ps_auth_method.setSummary(getString((MainService.settings.authMethod == 1) ? R.string.auth_method1 : ((MainService.settings.authMethod == 2) ? R.string.auth_method2 : R.string.not_set)));
		else
			ps_auth_method.setSummary("");
	}

	@Override
	public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if(MainService.settings == null)
		{
			AppUtils.logWarning("ConnectionSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
			return;
		}

		// Only these two keys are stored; any key still leads to the two refreshes at the end.
		if(key.equals("discovery_on_connect"))
		{
			MainService.settings.discoveryOnConnect = AppUtils.getBooleanAsInt(sharedPreferences, "discovery_on_connect", Settings.defaultDiscoveryOnConnect);
			SettingsDatabase.updateSettings();
		}
		else if(key.equals("connection_debug"))
		{
			MainService.settings.connectionDebug = AppUtils.getBooleanAsInt(sharedPreferences, "connection_debug", Settings.signalStrength);
			SettingsDatabase.updateSettings();
			// Switching it on opens the connection log.
			if(MainService.settings.connectionDebug == 1)
			{
				final Intent intent = new Intent(appContext, ConnectionDebugPopup.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
		}

		// Reloads the checkboxes and summaries from MainService.settings after every change.
		setHomeEnabled(false);
		refreshPreferences2();
	}
}
