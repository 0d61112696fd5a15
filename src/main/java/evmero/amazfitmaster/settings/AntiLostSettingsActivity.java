/*
 * Mirrors the band's anti-lost alarm settings on a preference screen and writes the user's edits
 * back to the device. setHomeEnabled copies MainService.settings into the checkbox and the two
 * time pickers. onPreferenceChanged reads the edited preferences and sends them to the device on a
 * worker thread, and stores them in MainService.settings and the settings database only when the
 * write succeeds. After every attempt the screen is reloaded from MainService.settings, so a
 * failed write puts the old values back on screen.
 */
package evmero.amazfitmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.amazfitmaster.view.material_preference.TimePreference;

import unnamed.AppUtils;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

public class AntiLostSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
	/**
	 * Set from the moment a device write starts until the screen has been reloaded on the main
	 * thread; onPreferenceChanged ignores every change that arrives in between.
	 */
	public boolean updating;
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
		this.setToolbarTitle(getString(R.string.anti_lost));
		this.setPreferenceKey("anti_lost_settings_preferences");
		this.setToolbarColor(MainActivity.toolbarColor);
	}

	@Override
	public void setHomeEnabled(boolean enabled)
	{
		// Returns quietly while the fragment or the shared settings are not ready; the enabled
		// argument is not read, the values always come from MainService.settings.
		final SettingsFragment ps = this.getSettingsFragment();
		if(ps == null || MainService.settings == null)
			return;

		((CheckBoxPreference)ps.findPreference("anti_lost")).setChecked((MainService.settings.antiLost == 1));

		// Start and end are stored as separate hour and minute fields and joined here into one
		// picker each.
		final TimePreference ps_al_start = (TimePreference)ps.findPreference("anti_lost_start_time");
		ps_al_start.setTime(MainService.settings.antiLostStartTimeHour, MainService.settings.antiLostStartTimeMinute);
		final TimePreference ps_al_end = (TimePreference)ps.findPreference("anti_lost_end_time");
		ps_al_end.setTime(MainService.settings.antiLostEndTimeHour, MainService.settings.antiLostEndTimeMinute);

		// Both pickers are enabled first and then disabled when antiLost is 0, so turning the
		// checkbox back on makes them editable again.
		ps_al_start.setEnabled(true);
		ps_al_end.setEnabled(true);

		if(MainService.settings.antiLost == 0)
		{
			ps_al_start.setEnabled(false);
			ps_al_end.setEnabled(false);
		}
	}

	@Override
	public void refreshPreferences2()
	{

	}

	@Override
	public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if(updating)
			return;

		// Without the service state or a live connection nothing is sent, and the screen is
		// reloaded from the stored settings, which undoes the user's edit on screen.
		if(MainService.settings == null || MainService.deviceManager == null || MainService.deviceManager.amazfitUtil == null)
		{
			AppUtils.logWarning("LiftWristBrightSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mAmazfitUtil == null");
			setHomeEnabled(false);
			return;
		}
		if(!MainService.deviceManager.checkConnection())
		{
			setHomeEnabled(false);
			return;
		}

		// The checkbox is read as an int and compared with 1 below; Settings supplies the default
		// when the key is absent.
		final int antilost_mode = AppUtils.getBooleanAsInt(sharedPreferences, "anti_lost", Settings.defaultAntiLost);

		// Times are kept as "hour:minute" strings, and the default is built the same way, e.g.
		// hour 22 and minute 0 give "22:0", which parseHour and parseMinute split again.
		final String antilost_start = sharedPreferences.getString("anti_lost_start_time", Settings.defaultAntiLostStartTimeHour + ":" + Settings.defaultAntiLostStartTimeMinute);
		final int al_start_hour = AppUtils.parseHour(antilost_start);
		final int al_start_minute = AppUtils.parseMinute(antilost_start);

		final String antilost_end = sharedPreferences.getString("anti_lost_end_time", Settings.defaultAntiLostEndTimeHour + ":" + Settings.defaultAntiLostEndTimeMinute);
		final int al_end_hour = AppUtils.parseHour(antilost_end);
		final int al_end_minute = AppUtils.parseMinute(antilost_end);

		// Set before the thread starts, so a second change made while the write runs starts no
		// second write.
		updating = true;
		// the device is written off the UI thread, the screen is refreshed on the main looper afterwards
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Hours and minutes are narrowed to bytes for the device call; values in 0–23 and
				// 0–59 pass through unchanged.
				final boolean result = MainService.deviceManager.amazfitUtil.setAlarmState(antilost_mode == 1, (byte)al_start_hour, (byte)al_start_minute, (byte)al_end_hour, (byte)al_end_minute);
				if(!result)
					AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
				else
				{
					// Memory and database are updated only after the device has accepted the
					// values, so they keep matching the band.
					MainService.settings.antiLost = antilost_mode;
					MainService.settings.antiLostStartTimeHour = al_start_hour;
					MainService.settings.antiLostStartTimeMinute = al_start_minute;
					MainService.settings.antiLostEndTimeHour = al_end_hour;
					MainService.settings.antiLostEndTimeMinute = al_end_minute;
					SettingsDatabase.updateSettings();
				}

				// Preference views must be touched on the main thread, hence the post; the reload
				// runs before updating is cleared, so changes it causes are still ignored.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						setHomeEnabled(false);
						updating = false;
					}
				});
			}
		}).start();
	}
}
