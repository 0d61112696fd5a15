/*
 * Shows the reminder settings screen, whose one active action is "disable_all_reminders". Clicking
 * it starts a background thread that calls sendReminder for every slot index up to the device's
 * reminder limit. After each successful send it shows a progress toast and marks the matching
 * database row as disabled. The loop stops at the first failed send and reports either an error or
 * done. It then posts back to the main thread to refresh alarms and clear isDeletingAll.
 */
package evmero.amazfitmaster.reminder;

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

import unnamed.ReminderDatabase;
import unnamed.ReminderInfo;
import unnamed.ReminderScheduler;
import unnamed.SettingsFragment;
import unnamed.AppUtils;

public class ReminderSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {
    /**
     * Set when a run starts and cleared by the post to the main looper. Both happen on the main
     * thread, where the click listener reads it, so a second tap during a run does nothing.
     */
    public boolean isDeletingAll;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setCallbacks(this);

        setToolbarTitle(getString(R.string.reminder_settings));
        setPreferenceKey("reminder_fragment_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }


    @Override
    public void setHomeEnabled(boolean isUpdatePreference) {
        SettingsFragment fragment = getSettingsFragment();

        if (fragment == null)
            return;

        Preference remDeleteAllPref = fragment.findPreference("disable_all_reminders");
        remDeleteAllPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (isDeletingAll)
                    return false;

                // Requires a connected device, because each slot is written to the watch.
                if (MainService.deviceManager == null || !MainService.deviceManager.isConnected())
                    return false;

                isDeletingAll = true;


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int reminderLimit = MainService.deviceManager.getReminderLimit();
                        boolean hasErrors = false;

                        for (int i = 0; i < reminderLimit; i++) {
                            // Slot indices run from 0 to limit-1 and are cast to byte for the
                            // device call.
                            boolean sent = MainService.reminderManager.sendReminder((byte) i);

                            if (!sent) {
                                // Stops at the first failed write. Slots before it stay disabled
                                // in the database, and later slots are left as they were.
                                hasErrors = true;
                                break;
                            }

                            // Progress toast such as "3/5" after each successful slot.
                            AppUtils.showToast(MainService.context, (i + 1) + "/" + reminderLimit, Toast.LENGTH_SHORT);

                            // Slots without a database row are skipped; only existing rows are
                            // marked disabled.
                            ReminderInfo reminderInfo = ReminderDatabase.getRowByIndex(i);
                            if (reminderInfo != null) {
                                reminderInfo.enabled = 0;
                                ReminderDatabase.updateRow(reminderInfo);
                            }
                        }

                        int toastMsgId = hasErrors ? R.string.reminder_error_of_write : R.string.done;
                        AppUtils.showToast(MainService.context, toastMsgId, Toast.LENGTH_SHORT);

                        // The alarm refresh and the flag reset run on the main thread, not on this
                        // worker.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReminderScheduler.refreshAlarms();
                                isDeletingAll = false;
                            }
                        });
                    }
                }).start();
                // Returns false in every case, so the click is not reported as handled.
                return false;

            }
        });
    }

    @Override
    public void refreshPreferences2() {

    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setHomeEnabled(false);
        refreshPreferences2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getApplicationContext();
        // Only logs the problem. The click listener checks deviceManager again before each run.
        if (MainService.deviceManager == null) AppUtils.logError("ReminderSettingsActivity.onCreate MainService.mMiBandApi == null");
    }

    @Override
    public View onCreateView(String parent, Context context, AttributeSet attributeSet) {
        return super.onCreateView(parent, context, attributeSet);
    }
}
