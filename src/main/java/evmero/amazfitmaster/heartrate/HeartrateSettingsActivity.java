/*
 * Mirrors the heart-rate fields of the shared MainService.settings into a preference screen and
 * writes user edits back. setHomeEnabled copies stored values into the widgets,
 * refreshPreferences2 then builds summaries from those widget texts, and onPreferenceChanged
 * validates an edit, applies it through the device's heartrate utility, saves it, and usually ends
 * by calling both again. Changes are ignored unless a device is connected; otherwise the final
 * refresh puts the stored values back. The full_hr_state write runs on a worker thread and uses
 * the updating flag to suppress re-entrant change events until its main-thread refresh has
 * finished.
 */
package evmero.amazfitmaster.heartrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.FloatEditTextPreference;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.amazfitmaster.view.material_preference.TimePreference;

import unnamed.AppUtils;
import unnamed.CommandHelper;
import unnamed.HeartrateFragment;
import unnamed.HeartrateUtil;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;
import unnamed.ServiceState;
import unnamed.Settings;

public class HeartrateSettingsActivity extends MaterialPreferenceActivity
    implements MaterialMainActivity.PreferenceCallbacks {
  
  /**
   * Application context captured in onCreate; refreshMeasureModePreferences does nothing while it
   * is null, and the worker thread uses it for the error toast.
   */
  public static Context appContext;
  /**
   * Set by setHomeEnabled so the static refreshMeasureModePreferences can reach the widgets; it
   * stays null until that has run once with a fragment.
   */
  public static SettingsFragment preferenceScreen;
  /**
   * True while a full_hr_state write is in progress; every change event arriving meanwhile,
   * including those caused by the refresh itself, is dropped.
   */
  public boolean updating;
  
  /**
   * Syncs the mode list with the stored mode index, and enables the interval, start-time and
   * end-time fields only in MODE_INTERVAL. Every other mode greys them out.
   */
  public static void refreshMeasureModePreferences() {
    if (appContext == null || preferenceScreen == null
        || MainService.settings == null) return;
    ListPreference listPreference = (ListPreference) preferenceScreen.findPreference("hr_const_measure_mode");
    if (listPreference != null) listPreference.setValueIndex(MainService.settings.hrConstMeasureMode);
    boolean enabled = MainService.settings.hrConstMeasureMode == HeartrateUtil.MODE_INTERVAL;
    FloatEditTextPreference hrInterval = (FloatEditTextPreference) preferenceScreen.findPreference("hr_interval_measure");
    if (hrInterval != null) hrInterval.setEnabled(enabled);
    TimePreference hrStartTime = (TimePreference) preferenceScreen.findPreference("hr_start_time_measure");
    if (hrStartTime != null) hrStartTime.setEnabled(enabled);
    TimePreference hrEndTime = (TimePreference) preferenceScreen.findPreference("hr_end_time_measure");
    if (hrEndTime != null) hrEndTime.setEnabled(enabled);
  }
  
  @Override
  public void initContent(Bundle savedInstanceState) {
    // Registers this activity for the preference callbacks; "heartrate_preferences" is the key
    // that selects which preference set the base activity loads.
    setCallbacks(this);
    setToolbarTitle(getString(R.string.heartrate_settings));
    setPreferenceKey("heartrate_preferences");
    setToolbarColor(MainActivity.moduleHeartrate);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stored statically so that static helpers and the background thread can reach a context that
    // outlives this activity instance.
    appContext = getApplicationContext();
  }
  
  @Override
  public View onCreateView(String name, Context context, AttributeSet attrs) {
    return super.onCreateView(name, context, attrs);
  }
  
  /**
   * The argument is not read. This callback loads every heart-rate preference from
   * MainService.settings, overwriting whatever the widgets hold, and is reused after each change
   * to redraw the screen.
   */
  @Override
  public void setHomeEnabled(boolean enabled) {
    if (MainService.settings == null) {
      AppUtils.logError("HeartrateSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
      return;
    }
    
    SettingsFragment preferenceScreen = getSettingsFragment();
    if (preferenceScreen == null) return;
    HeartrateSettingsActivity.preferenceScreen = preferenceScreen;
    refreshMeasureModePreferences();
    
    FloatEditTextPreference hrInterval = (FloatEditTextPreference) preferenceScreen.findPreference("hr_interval_measure");
    // Whole numbers are shown without a fraction. For example, 10.0 becomes "10" while 2.5 stays
    // "2.5", because the value is compared with its own long cast.
    hrInterval.setText((MainService.settings.hrIntervalMeasure == (long) MainService.settings.hrIntervalMeasure) ?
        String.format("%d", (long) MainService.settings.hrIntervalMeasure) :
        String.format("%s", MainService.settings.hrIntervalMeasure));
    
    TimePreference hrStartTime = (TimePreference) preferenceScreen.findPreference("hr_start_time_measure");
    hrStartTime.setTime(MainService.settings.hrMeasureStartTimeHour, MainService.settings.hrMeasureStartTimeMinute);
    TimePreference hrEndTime = (TimePreference) preferenceScreen.findPreference("hr_end_time_measure");
    hrEndTime.setTime(MainService.settings.hrMeasureEndTimeHour, MainService.settings.hrMeasureEndTimeMinute);
    
    IntEditTextPreference hrRest = (IntEditTextPreference) preferenceScreen.findPreference("hr_rest");
    hrRest.setText(String.valueOf(MainService.settings.hrRest));
    IntEditTextPreference hrMax = (IntEditTextPreference) preferenceScreen.findPreference("hr_max");
    hrMax.setText(String.valueOf(MainService.settings.hrMax));
    
    ListPreference fullHrState = (ListPreference) preferenceScreen.findPreference("full_hr_state");
    // The stored state is matched as text against the values array. If no entry equals it, the
    // list keeps its previous selection.
    String[] stateValues = getResources().getStringArray(R.array.full_hr_state_values);
    for (int i=0; i<stateValues.length; i++)
      if (stateValues[i].equals(String.valueOf(MainService.settings.fullHrState))) {
        fullHrState.setValueIndex(i);
        break;
      }
  
    CheckBoxPreference ttsEnabled = (CheckBoxPreference) preferenceScreen.findPreference("tts_enabled");
    ttsEnabled.setChecked(MainService.settings.ttsEnabled == 1);
    // When refreshState returns false, clicks on the TTS box go to the limit listener, and the
    // change handler only stores the flag when refreshState is true.
    if (!CommandHelper.refreshState())
      ttsEnabled.setOnPreferenceClickListener(CommandHelper.createFuncLimitListener(appContext));
    
    CheckBoxPreference useAbsoluteVals = (CheckBoxPreference) preferenceScreen.findPreference("heartrate_use_absolute_values");
    useAbsoluteVals.setChecked(MainService.settings.heartrateUseAbsoluteValues == 1);
  }
  
  /**
   * Summaries are built from the widgets' current texts, so this must run after setHomeEnabled has
   * filled them. For example, a rest text of "60" is shown as "60" followed by a space and the bpm
   * string.
   */
  @Override
  public void refreshPreferences2() {
    SettingsFragment preferenceScreen = getSettingsFragment();
    if (preferenceScreen == null) return;
    
    FloatEditTextPreference hrInterval = (FloatEditTextPreference) preferenceScreen.findPreference("hr_interval_measure");
    String minutes = String.format(getString(R.string.every_minutes), hrInterval.getText());
    hrInterval.setSummary(minutes);
    
    IntEditTextPreference hrRest = (IntEditTextPreference) preferenceScreen.findPreference("hr_rest");
    hrRest.setSummary(hrRest.getText() + " " + getString(R.string.bpm));
    IntEditTextPreference hrMax = (IntEditTextPreference) preferenceScreen.findPreference("hr_max");
    hrMax.setSummary(hrMax.getText() + " " + getString(R.string.bpm));
  }
  
  @Override
  public void onPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
    // Guard against events fired while the background full_hr_state write is pending.
    if (updating) return;
    if (MainService.settings == null)
      AppUtils.logError("HeartrateSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null");
    else if (MainService.deviceManager.isConnected()) {
        // A mode change only starts or stops measurements and then falls through to the final
        // refresh. That refresh redraws the mode list from
        // MainService.settings.hrConstMeasureMode.
        if (key.equals("hr_const_measure_mode")) {
          int modeValue = AppUtils.getIntPref(sharedPreferences, "hr_const_measure_mode", Settings.defaultHrConstMeasureMode);
          if (modeValue == HeartrateUtil.MODE_MANUAL)
            MainService.deviceManager.heartrateUtil.startManualMeasure();
          else if (modeValue == HeartrateUtil.MODE_NONE) {
            if (MainService.deviceManager.heartrateUtil.intervalMeasureRunning)
              MainService.deviceManager.heartrateUtil.stopIntervalMeasure();
            if (MainService.deviceManager.heartrateUtil.continuousMeasureRunning)
              MainService.deviceManager.heartrateUtil.stopContinuousMeasure();
            // For MODE_NONE, any running interval or continuous measurement is stopped first, then
            // the measurement is reset.
            MainService.deviceManager.heartrateUtil.resetMeasure();
          } else if (modeValue == HeartrateUtil.MODE_INTERVAL) {
            // Continuous measurement is stopped before interval measurement starts, so the two are
            // never started together from here.
            if (MainService.deviceManager.heartrateUtil.continuousMeasureRunning)
              MainService.deviceManager.heartrateUtil.stopContinuousMeasure();
            MainService.deviceManager.heartrateUtil.startIntervalMeasure();
          }
        } else {
          // Any other key re-reads and re-validates all the rest, max, time and interval values,
          // not only the one that changed, so one edit also corrects out-of-range values held
          // elsewhere.
          ServiceState settingsInfo = MainService.settings;
    
          settingsInfo.hrRest = AppUtils.getIntPref(sharedPreferences, "hr_rest", Settings.restingHeartRate);
          // Resting rate is clamped to minRestingHeartRate..maxRestingHeartRate, with a toast naming the
          // bound that was hit.
          if (settingsInfo.hrRest < Settings.minRestingHeartRate) {
            settingsInfo.hrRest = Settings.minRestingHeartRate;
            String message = String.format(getString(R.string.hr_rest_min),
                Settings.minRestingHeartRate);
            AppUtils.showToast(MainService.context, message, Toast.LENGTH_SHORT);
          } else if (settingsInfo.hrRest > Settings.maxRestingHeartRate) {
            settingsInfo.hrRest = Settings.maxRestingHeartRate;
            String message = String.format(getString(R.string.hr_rest_max), Settings.maxRestingHeartRate);
            AppUtils.showToast(MainService.context, message, Toast.LENGTH_SHORT);
          }
          
          settingsInfo.hrMax = AppUtils.getIntPref(sharedPreferences, "hr_max", Settings.defaultHrMax);
          // Maximum rate is clamped to minHrMax..maxHrMax.
          if (settingsInfo.hrMax < Settings.minHrMax) {
            settingsInfo.hrMax = Settings.minHrMax;
            String message = String.format(getString(R.string.hr_max_min),
                Settings.minHrMax);
            AppUtils.showToast(MainService.context, message, Toast.LENGTH_SHORT);
          } else if (settingsInfo.hrMax > Settings.maxHrMax) {
            settingsInfo.hrMax = Settings.maxHrMax;
            String message = String.format(getString(R.string.hr_max_max),
                Settings.maxHrMax);
            AppUtils.showToast(MainService.context, message, Toast.LENGTH_SHORT);
          }
          // Zones and period tabs are recomputed after hrRest and hrMax are clamped, so they use
          // the corrected limits.
          HeartrateFragment.calcHeartrateZones();
          HeartrateFragment.refreshPeriodTabs();
          
          // The fallback string is built without zero padding, so hour 8 and minute 0 give "8:0"
          // for parseHour and parseMinute.
          String startTimeStr = sharedPreferences.getString("hr_start_time_measure",
              Settings.defaultHrMeasureStartTimeHour + ":" + Settings.defaultHrMeasureStartTimeMinute);
          settingsInfo.hrMeasureStartTimeHour = AppUtils.parseHour(startTimeStr);
          settingsInfo.hrMeasureStartTimeMinute = AppUtils.parseMinute(startTimeStr);
          
          String endTimeStr = sharedPreferences.getString("hr_end_time_measure",
              Settings.defaultHrMeasureEndTimeHour + ":" + Settings.defaultHrMeasureEndTimeMinute);
          settingsInfo.hrMeasureEndTimeHour = AppUtils.parseHour(endTimeStr);
          settingsInfo.hrMeasureEndTimeMinute = AppUtils.parseMinute(endTimeStr);
          
          // Interval example: 2.0 with refreshState false is raised first to the minimum with a
          // toast if it is below it, then to 5 with a notice. 2000 is capped at 1440 (24 × 60)
          // without any message.
          settingsInfo.hrIntervalMeasure = AppUtils.getFloatPref(sharedPreferences, "hr_interval_measure",
              Settings.defaultHrIntervalMeasure);
          if (settingsInfo.hrIntervalMeasure < Settings.minHrIntervalMeasure) {
            settingsInfo.hrIntervalMeasure = Settings.minHrIntervalMeasure;
            String message = String.format(getString(R.string.hr_measure_interval_min),
                Settings.minHrIntervalMeasure);
            AppUtils.showToast(MainService.context, message, Toast.LENGTH_SHORT);
          }
          // Without pro the interval cannot be shorter than 5 minutes
          if (!CommandHelper.refreshState()) {
            if (settingsInfo.hrIntervalMeasure < 5f) {
              settingsInfo.hrIntervalMeasure = 5f;
              CommandHelper.notifyUser(appContext, R.string.pro_hr_interval_limit);
            }
          }
          if (settingsInfo.hrIntervalMeasure > 1440f)
            settingsInfo.hrIntervalMeasure = 1440f;
          
          // The TTS flag is stored only when refreshState is true. Otherwise execution reaches the
          // final refresh, which unticks the box again from the stored flag.
          if (key.equals("tts_enabled")) {
            if (CommandHelper.refreshState()) {
              settingsInfo.ttsEnabled = AppUtils.getFlagPref(sharedPreferences, "tts_enabled", Settings.defaultTtsEnabled);
              SettingsDatabase.updateSettings();
              TextToSpeech tts;
              if (settingsInfo.ttsEnabled == 1) {
                // An existing engine is kept, so repeated enabling never creates a second
                // TextToSpeech.
                if (MainService.deviceManager.heartrateUtil.textToSpeech != null) return;
                // heartrateUtil is passed as the engine's initialization listener.
                tts = new TextToSpeech(MainService.context, MainService.deviceManager.heartrateUtil);
              } else {
                tts = MainService.deviceManager.heartrateUtil.textToSpeech;
                // When disabling, a missing engine means there is nothing to release. Otherwise
                // speech is stopped, the engine is shut down, and the field is cleared below.
                if (tts == null) return;
                tts.stop();
                MainService.deviceManager.heartrateUtil.textToSpeech.shutdown();
                tts = null;
              }
              MainService.deviceManager.heartrateUtil.textToSpeech = tts;
              // Returning skips the final refresh; the checkbox already shows the new state.
              return;
            }
          } else {
            if (key.equals("full_hr_state")) {
              final int state = AppUtils.getIntPref(sharedPreferences, "full_hr_state", Settings.defaultFullHrState);
              // Set before the thread starts, so change events raised during the write are
              // ignored.
              updating = true;
              new Thread(new Runnable() {
                @Override
                public void run() {
                  // The device write runs off the main thread. The setting is updated and saved
                  // only if setFullHrState reports success; otherwise an error toast appears and
                  // the refresh restores the previous list value.
                  if (MainService.deviceManager.heartrateUtil.setFullHrState(state)) {
                    MainService.settings.fullHrState = state;
                    SettingsDatabase.updateSettings();
                  } else AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                  // Preference widgets are updated on the main looper. updating is cleared last,
                  // so changes made by this refresh do not trigger another write.
                  new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                      setHomeEnabled(false);
                      refreshPreferences2();
                      updating = false;
                    }
                  });
                }
              }).start();
            } else if (key.equals("heartrate_use_absolute_values")) {
              // Only the flag is stored; unlike the generic branch, nothing is sent to the device
              // and no refresh follows.
              settingsInfo.heartrateUseAbsoluteValues = AppUtils.getFlagPref(sharedPreferences, "heartrate_use_absolute_values", Settings.sportMode);
              SettingsDatabase.updateSettings();
            } else {
              // For the remaining keys, the values validated above are pushed to the device,
              // saved, and redrawn, so clamped numbers show up in the widgets.
              MainService.deviceManager.heartrateUtil.applySettings();
              SettingsDatabase.updateSettings();
              setHomeEnabled(false);
              refreshPreferences2();
            }
            // Each non-TTS branch returns here, so the final refresh below runs only for the mode
            // key, the disconnected or missing-settings cases, and a TTS change when refreshState
            // is false.
            return;
          }
        }
      }
    // Redraws everything from the stored settings, discarding any widget value that was not
    // accepted above.
    setHomeEnabled(false);
    refreshPreferences2();
  }
}
