/*
 * Hosts the alarm settings preference screen and adds a button that turns off every alarm on the
 * connected device. initContent sets title, preference key and toolbar color; setHomeEnabled,
 * re-run on every preference change, binds the click handler. The handler runs a worker thread
 * that disables device slots one by one, clears the enabled flag of matching stored alarms and
 * toasts progress, then refreshes the alarm list on the main thread. The writing flag keeps a
 * second click from starting another pass while one runs.
 */
package evmero.amazfitmaster.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AlarmDB;
import unnamed.AlarmFragment;
import unnamed.AlarmInfo;
import unnamed.AppUtils;
import unnamed.SettingsFragment;

public class AlarmSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {
    /**
     * True from a started click until the worker's final main-thread post; it is checked and set
     * on the main thread.
     */
    public boolean writing;

    @Override
    public void initContent(Bundle savedInstanceState) {
        this.setCallbacks(this);

        String alarmSettings = getString(R.string.alarm_settings);
        this.setToolbarTitle(alarmSettings);

        String smartAlarmPreferences = "alarm_fragment_preferences";
        this.setPreferenceKey(smartAlarmPreferences);

        this.setToolbarColor(MainActivity.toolbarColor);
    }

    @Override
    public void setHomeEnabled(boolean isBackScreen) {
        // The fragment may not exist yet, in which case no listener is attached; a later
        // preference change calls this again.
        SettingsFragment prefScreen = getSettingsFragment();
        if(prefScreen == null)
            return;

        // The screen must contain disable_all_alarms; findPreference gives null otherwise and the
        // next line cannot attach the listener.
        Preference writeAllButton = prefScreen.findPreference("disable_all_alarms");
        writeAllButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Ignores clicks while a pass is running or when the connection check fails;
                // returning false leaves default preference click handling in place.
                if(writing)
                    return false;

                if(!(MainService.deviceManager.checkConnection())) {
                    return false;
                }

                writing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = true;
                        // Slot indices run from 0 to the count minus 1; with 5 slots the toasts
                        // read 1/5 through 5/5. The loop stops at the first slot the device
                        // refuses, leaving later slots and their stored rows as they were.
                        int maxCount = MainService.deviceManager.getAlarmCount();
                        for(int i = 0; i < maxCount; i++){
                            if(!MainService.dataCache.disableAlarm((byte) i)) {
                                result = false;
                                break;
                            }

                            AppUtils.showToast(MainService.context, (i+1) + "/" + maxCount, Toast.LENGTH_SHORT);

                            // Stored alarm rows are looked up by the same index as the device
                            // slot; an index with no row is skipped.
                            AlarmInfo item = AlarmDB.getAlarm(i);
                            if(item != null) {
                                item.enabled = 0;
                                AlarmDB.updateAlarm(item);
                            }
                        }

                        // One closing toast: the error text if any slot failed, otherwise done.
                        AppUtils.showToastRes(MainService.context, (!result) ? R.string.alarm_error_of_write : R.string.done, Toast.LENGTH_SHORT);

                        Handler refresh = new Handler(Looper.getMainLooper());
                        refresh.post(new Runnable() {
                            @Override
                            public void run() {
                                // List refresh and flag reset run on the main thread because they
                                // touch the UI and the flag read by the click handler.
                                AlarmFragment.updateListView();
                                writing = false;
                            }
                        });
                    }
                }).start();
                // false is returned whether or not a pass was started.
                return false;
            }
        });
    }

    @Override
    public void refreshPreferences2() {
    }

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        // Rebinds the click listener after each change, which covers a fragment that was not ready
        // at an earlier call.
        setHomeEnabled(false);
        refreshPreferences2();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getApplicationContext();

        // A missing device manager is only logged; the screen still opens.
        if(MainService.deviceManager == null)
            AppUtils.logError("AlarmSettingsActivity.onCreate MainService.mMiBandApi == null");
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}
