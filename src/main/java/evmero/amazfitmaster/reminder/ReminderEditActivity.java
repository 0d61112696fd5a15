/*
 * Edits one reminder on a preference screen and keeps the reminder in step with ReminderDatabase
 * and the watch. When there is no "id", onCreate creates a new reminder in the first free slot
 * index and inserts it at once. When there is an id, it loads the saved row. onPreferenceChanged
 * copies every preference into reminderInfo, marks it as changed, and writes the normalised values
 * back through setHomeEnabled. onDestroy sends a changed reminder to the device through
 * ReminderSyncer and refreshes the scheduled alarms. The delete action removes a new reminder
 * locally. An existing reminder is removed from the device first, and from the database in the
 * removal callback.
 */
package evmero.amazfitmaster.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.CustomEditTextPreference;
import evmero.amazfitmaster.view.material_preference.DatePreference;
import evmero.amazfitmaster.view.material_preference.DaysOfWeekRemindersPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.amazfitmaster.view.material_preference.TimePreference;

import java.util.Calendar;

import unnamed.ReminderDatabase;
import unnamed.ReminderInfo;
import unnamed.ReminderScheduler;
import unnamed.Settings;
import unnamed.SettingsFragment;
import unnamed.ReminderSyncer;
import unnamed.AppUtils;

public class ReminderEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {
    public Context appContext;
    /**
     * Chooses the delete path. A new reminder was never sent to the device, so it is only removed
     * from the database.
     */
    public boolean isNewReminder;
    /**
     * Stays null when loading or creating fails. Every callback checks for null before using it.
     */
    public ReminderInfo reminderInfo;

    /**
     * onDestroy reads this flag to decide whether to sync. It starts true for new reminders, so a
     * freshly inserted row reaches the device even when the user changes nothing.
     */
    public boolean hasUnsavedChanges = false;


    @Override
    public void initContent(Bundle savedInstanceState) {
        setCallbacks(this);

        // Placeholder title. updateTitle replaces it once reminderInfo is known.
        setToolbarTitle("--");
        setPreferenceKey("reminder_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    public void updateTitle()
    {
        // The caller must make sure reminderInfo is non-null, as onCreate and onPreferenceChanged
        // do.
        setToolbarTitle(reminderInfo.title);
    }


    @Override
    public void setHomeEnabled(boolean isUpdatePreference) {
        if (reminderInfo == null) {
            AppUtils.logError("ReminderEditActivity.onCreatePreferences mReminderInfo == null");
            return;
        }

        SettingsFragment fragment = getSettingsFragment();
        if (fragment == null)
            return;

        CustomEditTextPreference title = (CustomEditTextPreference) fragment.findPreference("title");
        title.setText(reminderInfo.title);
        ((CheckBoxPreference) fragment.findPreference("enabled")).setChecked(reminderInfo.enabled == 1);

        DatePreference start_date = (DatePreference) fragment.findPreference("start_date");
        // The date preference receives the one-based month stored by onCreate, not a Calendar
        // month.
        start_date.setDate(reminderInfo.day, reminderInfo.month, reminderInfo.year);

        TimePreference mReminderHourPref = (TimePreference) fragment.findPreference("start_time");
        mReminderHourPref.setTime(reminderInfo.hour, reminderInfo.minute);

        DaysOfWeekRemindersPreference mReminderDaysPref = (DaysOfWeekRemindersPreference) fragment.findPreference("repeat_days");
        mReminderDaysPref.setDays(reminderInfo.repeatDays);

        ListPreference ReminderModePref = (ListPreference) fragment.findPreference("repeat_mode");
        // repeatMode is used directly as the entry index, so it must stay within the list's
        // entries, 0 to 4.
        ReminderModePref.setValueIndex(reminderInfo.repeatMode);

        // the day selection only applies to the custom-days repeat mode
        mReminderDaysPref.setEnabled(reminderInfo.repeatMode == 4);
    }

    @Override
    public void refreshPreferences2() {
        if (reminderInfo == null)
            return;

        getSettingsFragment();
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (reminderInfo == null) {
            AppUtils.logError("ReminderEditActivity.onPreferenceSettingsChanged mReminderInfo == null");
            return;
        }

        hasUnsavedChanges = true;
        reminderInfo.repeatMode = AppUtils.getIntPreference(sharedPreferences, "repeat_mode", Settings.defaultReminderRepeatMode);
        reminderInfo.title = sharedPreferences.getString("title", Settings.defaultReminderTitle);
        reminderInfo.enabled = AppUtils.getBooleanPreference(sharedPreferences, "enabled", Settings.defaultReminderEnabled);
        reminderInfo.repeatDays = AppUtils.getIntPreference(sharedPreferences, "repeat_days", Settings.defaultReminderRepeatDays);

        // The default is "hour:minute", the same format that parseHour and parseMinute split.
        String startTimeString = sharedPreferences.getString("start_time", Settings.defaultReminderHour + ":" + Settings.defaultReminderMinute);
        reminderInfo.hour = AppUtils.parseHour(startTimeString);
        reminderInfo.minute = AppUtils.parseMinute(startTimeString);

        // The default month gets +1 because Settings keeps the month zero-based while the stored
        // date string is one-based.
        String startDateString = sharedPreferences.getString("start_date", Settings.defaultReminderDay + "." + (Settings.defaultReminderMonth + 1) + "." + Settings.defaultReminderYear);
        if (startDateString != null) {
            reminderInfo.year = DatePreference.parseYear(startDateString);
            reminderInfo.month = DatePreference.parseMonth(startDateString);
            reminderInfo.day = DatePreference.parseDay(startDateString);
        }

        updateTitle();

        // Writes the parsed values back into the widgets, so the screen shows exactly what was
        // stored in reminderInfo.
        setHomeEnabled(false);
        refreshPreferences2();
    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        hasUnsavedChanges = false;
        isNewReminder = false;

        Intent intent = getIntent();
        if (intent != null)
        {
            // An id of -1 means no existing reminder was named, so a new one is created.
            int reminderId = intent.getIntExtra("id", -1);
            // After a recreation the saved id wins. A reminder that was already inserted is then
            // reloaded instead of being inserted a second time. In that case isNewReminder and
            // hasUnsavedChanges stay false.
            if (savedInstanceState != null) reminderId = savedInstanceState.getInt("id", reminderId);

            if (reminderId == -1) // new
            {
                // Comes from ChooseReminderActivity. The default applies when the extra is
                // missing.
                int reminderModeInt = intent.getIntExtra(
                        "new_reminder_repeat_mode",
                        Settings.defaultReminderRepeatMode);

                hasUnsavedChanges = true;
                isNewReminder = true;

                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, 5);

                // Without the database or the device manager no slot can be chosen, so the screen
                // closes right away.
                if (ReminderDatabase.database == null) { AppUtils.logError("ReminderEditActivity.onCreate ReminderDB.mDB == null"); finish(); return; }
                if (MainService.deviceManager == null) { AppUtils.logError("ReminderEditActivity.onCreate MainService.mMiBandApi == null"); finish(); return; }

                int reminderMaxCount = MainService.deviceManager.getReminderLimit();

                int reminderIndex = 0;

                // Finds the lowest slot index not yet in the database. With a limit of 3 and slots
                // 0 and 1 in use, the index moves to 1, then to 2, and breaks at the free slot 2.
                // If all 3 are in use, the check at i == 2 shows the limit toast and closes the
                // screen. With a limit of 0 the loop never runs and the index stays 0.
                for (int i = 0; i < reminderMaxCount; i++) {
                    boolean isExistReminderId = ReminderDatabase.isReminderIdExists(reminderIndex);
                    if (!isExistReminderId)
                        break;
                    if (i == (reminderMaxCount - 1)) {
                        finish();
                        AppUtils.showToast(appContext,
                                String.format(getString(R.string.native_reminder_max_count_reached), reminderMaxCount),
                                Toast.LENGTH_SHORT);
                        return;
                    }

                    reminderIndex++;
                }

                // A new reminder starts two minutes from now, with fields taken after the minutes
                // are added, so it can roll over into the next hour or day.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 2);

                int reminderYear = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based. The reminder stores a one-based month.
                int reminderMonth = calendar.get(Calendar.MONTH) + 1;
                int reminderDay = calendar.get(Calendar.DAY_OF_MONTH);

                int reminderHour = calendar.get(Calendar.HOUR_OF_DAY);
                int reminderMinute = calendar.get(Calendar.MINUTE);

                reminderInfo = new ReminderInfo(
                        -1,
                        reminderIndex,
                        reminderModeInt, Settings.defaultReminderRepeatDays, Settings.defaultReminderErrorOfWrite,
                        Settings.defaultReminderTitle, Settings.defaultReminderEnabled,
                        reminderDay, reminderMonth, reminderYear,
                        reminderHour, reminderMinute);

                // The row is inserted right away, and the id returned replaces the -1 placeholder.
                // onSaveInstanceState then holds a real id.
                reminderInfo.id = ReminderDatabase.insertRow(reminderInfo);

            } else {

                ReminderInfo reminderDBInfo = ReminderDatabase.getRow(reminderId, "id");
                if (reminderDBInfo == null) {
                    AppUtils.logError("ReminderEditActivity.onCreate reminderDBInfo == null");
                    // Returns with reminderInfo still null. Every later callback then only logs an
                    // error.
                    return;
                }
                reminderInfo = reminderDBInfo;
            }

            if (reminderInfo == null) {
                AppUtils.logError("ReminderEditActivity.onCreate mReminderInfo == null");
                return;
            }
            updateTitle();
        }
        else {
            AppUtils.logError("ReminderEditActivity.onCreate intent == null");
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu_delete, menu);
        return true;
    }

    @Override
    public View onCreateView(String parent, Context context, AttributeSet attributeSet) {
        return super.onCreateView(parent, context, attributeSet);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the row id, so a recreated activity reloads this row (see the saved-state lookup
        // in onCreate).
        if (reminderInfo != null) outState.putInt("id", reminderInfo.id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sends the edited reminder to the device only when something changed or the reminder was
        // just created.
        if (hasUnsavedChanges && reminderInfo != null)
            ReminderSyncer.syncReminder(reminderInfo, true);

        // Alarms are rebuilt only when the scheduler instance exists, because edits can change
        // times and enabled flags.
        if (ReminderScheduler.instance != null)
            ReminderScheduler.refreshAlarms();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (MainService.deviceManager == null) {AppUtils.logError("ReminderEditActivity.onOptionsItemSelected MainService.mMiBandApi == null"); return super.onOptionsItemSelected(item);}
        if (reminderInfo == null) {AppUtils.logError("ReminderEditActivity.onOptionsItemSelected mReminderInfo == null"); return super.onOptionsItemSelected(item);}

        // Both guards above must pass before deletion; otherwise the item goes to the superclass.
        if (item.getItemId() == R.id.toolbar_action_delete) {

            if (isNewReminder) {
                // Clearing the flags keeps onDestroy from syncing a row that has just been
                // deleted.
                reminderInfo.enabled = 0;
                ReminderDatabase.removeRow(reminderInfo.id);
                hasUnsavedChanges = false;

                ReminderScheduler.refreshAlarms();

                finish();

            } else {
                // An existing reminder is deleted only while the watch is connected. Otherwise the
                // tap is consumed and nothing changes. The database row is removed only in the
                // callback, after the device removal.
                if (MainService.deviceManager.isConnected()) {
                    reminderInfo.enabled = 0;
                    ReminderSyncer.removeReminder(reminderInfo, true, new Runnable() {
                        @Override
                        public void run() {
                            ReminderDatabase.removeRow(reminderInfo.id);
                            hasUnsavedChanges = false;
                            finish();
                        }
                    });
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
