/*
 * Edits one stored function-button action, the row whose id arrives in the "id" intent extra,
 * through a preference screen. onCreate loads that row into actionInfo. setHomeEnabled copies its
 * fields into the preference widgets and shows or hides the ones that depend on the vibration
 * count and the chosen action, and refreshPreferences2 then writes the summaries. Each preference
 * change reads every value back from SharedPreferences, raises a too-small vibration time or delay
 * to its minimum, saves the row and runs those two methods again. The toolbar either plays the
 * vibration pattern on a connected device or deletes the action.
 */
package evmero.amazfitmaster.func_button;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import java.util.ArrayList;

import unnamed.AlarmDB;
import unnamed.AppUtils;
import unnamed.DurationFormat;
import unnamed.MediaHandler;
import unnamed.FuncButtonActionDB;
import unnamed.FuncButtonActionInfo;
import unnamed.FuncButtonManager;
import unnamed.AlarmInfo;
import unnamed.SettingsFragment;
import unnamed.Settings;

public class FuncButtonActionEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    /**
     * Position of the stored timer among the entries last built by setHomeEnabled, or one of the
     * negative codes set there. It changes only while the action is the timer action, and
     * refreshPreferences2 reads it to choose the timer summary.
     */
    public int timerIndex;

    /**
     * The row being edited. It stays null when the intent has no id or the row cannot be loaded,
     * and the callbacks that read it check for null first.
     */
    public FuncButtonActionInfo actionInfo;

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        setCallbacks(this);

        setToolbarTitle("--");

        setPreferenceKey("func_button_action_preferences");

        setToolbarColor(MainActivity.toolbarColor);
    }

    /**
     * Despite its name, this loads actionInfo into the preference widgets and sets their
     * visibility; it does nothing until both the fragment and the row exist. The stored action and
     * on-call action are used directly as list indexes, so they must stay within those lists'
     * entry counts. It runs again after each change, so values raised in onPreferenceChanged
     * reappear in the fields.
     */
    @Override
    public void setHomeEnabled(boolean isHome)
    {
        final SettingsFragment prefFragment = getSettingsFragment();
        if (prefFragment == null || actionInfo == null)
        {
            return;
        }

        ((ListPreference) prefFragment.findPreference("action")).setValueIndex(actionInfo.action);

        ((ListPreference) prefFragment.findPreference("action_on_call")).setValueIndex(actionInfo.actionOnCall);

        final ListPreference timerIDPref = (ListPreference) prefFragment.findPreference("timer_id");

        final CheckBoxPreference timerStateOnScreenPref = (CheckBoxPreference) prefFragment.findPreference("timer_state_on_screen");
        // The flag is stored as an int, and only 1 counts as checked.
        timerStateOnScreenPref.setChecked(actionInfo.timerStateOnScreen == 1 ? true : false);

        final IntEditTextPreference countPref = (IntEditTextPreference) prefFragment.findPreference("vibration_count");
        countPref.setText(String.valueOf(actionInfo.vibrationCount));

        final IntEditTextPreference timePref = (IntEditTextPreference) prefFragment.findPreference("vibration_time");
        timePref.setText(String.valueOf(actionInfo.vibrationTime));

        final IntEditTextPreference delayPref = (IntEditTextPreference) prefFragment.findPreference("vibration_delay");
        delayPref.setText(String.valueOf(actionInfo.vibrationDelay));

        // A delay only separates pulses, so it is hidden for counts 0 and 1, while the time is
        // hidden only at 0; for example, a count of 1 shows the time but not the delay.
        if (actionInfo.vibrationCount < 2)
        {
            delayPref.setVisible(false);
        }
        else
        {
            delayPref.setVisible(true);
        }

        if (actionInfo.vibrationCount == 0)
        {
            timePref.setVisible(false);
        }
        else
        {
            timePref.setVisible(true);
        }

        // The timer action works with a timer, so the existing timers are offered for selection
        if (actionInfo.action == MediaHandler.ACTION_TIMER)
        {
            timerIDPref.setVisible(true);
            timerStateOnScreenPref.setVisible(true);

            ArrayList<CharSequence> timerEntries = new ArrayList<>();
            ArrayList<CharSequence> timerEntryValues = new ArrayList<>();

            boolean containsTimers = false;

            // A null list returns before timerIndex is touched, so it keeps whatever value it had.
            ArrayList<AlarmInfo> list = AlarmDB.getList();
            if (list == null)
            {
                return;
            }

            for (int i = 0; i < list.size(); i++)
            {
                AlarmInfo item = list.get(i);

                // Only alarms with repeat mode 5 are offered as timers here.
                if (item.repeatMode == 5)
                {
                    String timerLabel = item.label;
                    if (timerLabel.isEmpty())
                    {
                        timerLabel = getString(R.string.alarm_no_label);
                    }

                    // For example, a timer with an empty label is listed as the no-label string
                    // followed by its formatted duration.
                    timerLabel += " " + DurationFormat.format(item.timerDuration);

                    timerEntries.add(timerLabel);
                    // The entry value is the alarm id as text, which onPreferenceChanged later
                    // reads back as the timer id.
                    timerEntryValues.add(String.valueOf(item.id));
                    containsTimers = true;
                }
            }

            // -2: no timers exist, -1: the stored timer is not among them
            if (containsTimers == false)
            {
                timerIndex = -2;
            }
            else
            {
                CharSequence[] entries = new CharSequence[timerEntries.size()];
                CharSequence[] entryValues = new CharSequence[timerEntryValues.size()];

                for (int i = 0; i < timerEntries.size(); i++)
                {
                    entries[i] = timerEntries.get(i);
                    entryValues[i] = timerEntryValues.get(i);
                }

                timerIDPref.setEntries(entries);
                timerIDPref.setEntryValues(entryValues);

                timerIndex = -1;

                // Ids are compared as strings, and the loop does not break, so if two entries
                // matched, the last one would win.
                for (int i = 0; i < timerEntryValues.size(); i++)
                {
                    if (timerEntryValues.get(i).equals(String.valueOf(actionInfo.timerId)))
                    {
                        timerIndex = i;
                    }
                }

                if (timerIndex != -1)
                {
                    // Only a found timer is selected; otherwise the list keeps its previous value
                    // and the summary reports the timer as not set.
                    timerIDPref.setValueIndex(timerIndex);
                }
            }
        }
        else
        {
            timerIDPref.setVisible(false);
            timerStateOnScreenPref.setVisible(false);
        }
    }

    /**
     * Summaries come from the widgets' current texts rather than from actionInfo, so this must run
     * after setHomeEnabled has filled them. For example, a count of 3 shows as "3 " followed by
     * the count string.
     */
    @Override
    public void refreshPreferences2()
    {
        final SettingsFragment prefFragment = getSettingsFragment();
        if (prefFragment == null)
        {
            return;
        }

        final ListPreference listPref = (ListPreference) prefFragment.findPreference("timer_id");

        // The two negative states get their own summary; otherwise the chosen entry is shown.
        // For -2 the preference is also given false.
        listPref.setEnabled(true);
        if (timerIndex == -1)
        {
            listPref.setSummary(getString(R.string.timer_not_set));
        }
        else if (timerIndex == -2)
        {
            listPref.setSummary(getString(R.string.timer_not_created));
            listPref.setEnabled(false);
        }
        else
        {
            listPref.setSummary(listPref.getEntry());
        }

        final IntEditTextPreference countPref = (IntEditTextPreference) prefFragment.findPreference("vibration_count");
        String countText = countPref.getText() + " ";
        countText += getString(R.string.count);
        countPref.setSummary(countText);

        final IntEditTextPreference timePref = (IntEditTextPreference) prefFragment.findPreference("vibration_time");
        String timeText = timePref.getText() + " ";
        timeText += getString(R.string.ms);
        timePref.setSummary(timeText);

        final IntEditTextPreference delayPref = (IntEditTextPreference) prefFragment.findPreference("vibration_delay");
        String delayText = delayPref.getText() + " ";
        delayText += getString(R.string.ms);
        delayPref.setSummary(delayText);
    }

    /**
     * Ignores which key changed and rereads every field, so one edit rewrites the whole row.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (actionInfo == null)
        {
            return;
        }

        actionInfo.action = AppUtils.readInt(sharedPreferences, "action", Settings.defaultAction);
        actionInfo.actionOnCall = AppUtils.readInt(sharedPreferences, "action_on_call", Settings.defaultActionOnCall);

        actionInfo.timerId = AppUtils.readInt(sharedPreferences, "timer_id", Settings.defaultTimerId);
        actionInfo.timerStateOnScreen = AppUtils.readFlag(sharedPreferences, "timer_state_on_screen", Settings.defaultTimerStateOnScreen);

        actionInfo.vibrationTime = AppUtils.readInt(sharedPreferences, "vibration_time", Settings.defaultActionVibrationTime);
        // A time below the minimum is raised to it and a toast names the minimum; the raised value
        // is what gets saved, and setHomeEnabled below puts it back into the field.
        if (actionInfo.vibrationTime < Settings.minVibrationTime)
        {
            actionInfo.vibrationTime = Settings.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), Settings.minVibrationTime), Toast.LENGTH_SHORT);
        }

        actionInfo.vibrationDelay = AppUtils.readInt(sharedPreferences, "vibration_delay", Settings.defaultActionVibrationDelay);
        if (actionInfo.vibrationDelay < Settings.minVibrationDelay)
        {
            actionInfo.vibrationDelay = Settings.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), Settings.minVibrationDelay), Toast.LENGTH_SHORT);
        }

        // The count is saved as read, with no lower bound applied here.
        actionInfo.vibrationCount = AppUtils.readInt(sharedPreferences, "vibration_count", Settings.defaultActionVibrationCount);

        FuncButtonActionDB.updateRow(actionInfo);

        // Reloading after the save shows or hides the time, delay and timer preferences to match
        // the new count and action.
        setHomeEnabled(false);

        refreshPreferences2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getApplicationContext();

        Intent intent = getIntent();
        if (intent == null)
        {
            AppUtils.logError("FuncButtonActionEditActivity.onCreate intent == null");
            return;
        }

        // -1 marks a missing extra; the activity then stays open with actionInfo null.
        int id = intent.getIntExtra("id", -1);
        if (id == -1)
        {
            return;
        }
        FuncButtonActionInfo funcButtonActionDBInfo = FuncButtonActionDB.getRow(id);
        if (funcButtonActionDBInfo == null)
        {
            AppUtils.logError("FuncButtonActionEditActivity.onCreate funcButtonActionDBInfo == null");
            return;
        }

        actionInfo = funcButtonActionDBInfo;

        if (actionInfo == null)
        {
            AppUtils.logError("FuncButtonActionEditActivity.onCreate mFuncButtonDBInfo == null");
            return;
        }

        // The title is the tap count prefixed with "x".
        setToolbarTitle("x" + actionInfo.tapCount);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Closes the function-button popup, if one is showing, when this screen goes away.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (FuncButtonManager.popupInstance != null)
        {
            FuncButtonManager.dismissPopup();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.toolbar_action_check:

                if (MainService.deviceManager.isConnected() == false || actionInfo == null)
                {
                    return true;
                }

                // The alert is sent off the main thread using the values already saved in
                // actionInfo; a count of 0 sends nothing.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (actionInfo.vibrationCount > 0)
                        {
                            MainService.deviceManager.alertUtil.sendCustomAlert(actionInfo.vibrationTime, actionInfo.vibrationDelay, actionInfo.vibrationCount);
                        }
                    }
                });
                thread.start();

                return true;

            case R.id.toolbar_action_delete:

                if (actionInfo != null)
                {
                    // The popup is dismissed and the screen closed even when there was no row to
                    // remove.
                    FuncButtonActionDB.removeRow(actionInfo.id);
                }

                FuncButtonManager.dismissPopup();

                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }
}
