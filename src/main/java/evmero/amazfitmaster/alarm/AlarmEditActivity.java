/*
 * Edits one alarm record through a preference screen. onCreate either loads the record from
 * AlarmDB by the id in the intent or builds a new one from Settings defaults and inserts it at
 * once. setHomeEnabled copies the record into the preference widgets and picks which of them are
 * visible for the alarm's repeat mode and notification type. onPreferenceChanged reads every value
 * back, clamps it, and reruns the title, widget and summary refreshers. The isModified flag is
 * shared by these paths: creation, edits, the template callback and the ringtone result set it,
 * deletion clears it, and onDestroy saves the record through AlarmSync only while it is set.
 */
package evmero.amazfitmaster.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.notification.NotificationTemplateActivity;
import evmero.amazfitmaster.view.material_preference.CustomEditTextPreference;
import evmero.amazfitmaster.view.material_preference.DaysOfWeekPreference;
import evmero.amazfitmaster.view.material_preference.IconPreference;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.amazfitmaster.view.material_preference.TimeDurationPickerPreference;
import evmero.amazfitmaster.view.material_preference.TimePreference;

import java.util.Calendar;

import unnamed.AlarmDB;
import unnamed.AlarmFragment;
import unnamed.AlarmInfo;
import unnamed.AlarmNotificationMessage;
import unnamed.AlarmSync;
import unnamed.AppUtils;
import unnamed.CommandHelper;
import unnamed.DurationFormat;
import unnamed.IconUtils;
import unnamed.NotificationProcessor;
import unnamed.Settings;
import unnamed.SettingsFragment;

/**
 * Registers itself with setCallbacks in initContent, so the base preference activity reports
 * changes and refresh requests back to this class through onPreferenceChanged and
 * refreshPreferences2.
 */
public class AlarmEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    /**
     * True only when onCreate built and inserted the record itself; deleting a native alarm then
     * skips sending it to the band, since it was never saved there.
     */
    public boolean         isNewAlarm;
    /**
     * Application context used for toasts, icon lookup and starting the template editor; because
     * that start does not come from an activity context, the intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    public Context         appContext;
    /**
     * The record being edited. It stays null when the intent is missing, which is why most methods
     * below check it first.
     */
    public AlarmInfo       alarmInfo;
    /**
     * Set by creation, any preference change, the template callback and the ringtone result;
     * cleared by both delete paths so onDestroy does not save a row that was just deleted.
     */
    public boolean         isModified;

    /**
     * Sets up the base screen: the toolbar shows "--" until updateTitle replaces it once the
     * record is loaded, and the preference key and toolbar colour are handed to the base activity.
     */
    @Override
    public void initContent(Bundle instance)
    {
        setCallbacks(this);
        setToolbarTitle("--");
        setPreferenceKey("alarm_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // Both flags start false on every creation, including a recreated screen; only the
        // new-record branch below turns them on.
        isModified = false;
        isNewAlarm = false;

        Intent intent = getIntent();

        if (intent != null)
        {
            // An id of -1 means no existing alarm was asked for, so a new record is built; any
            // other value must match a row in AlarmDB.
            int _id = intent.getIntExtra("id", -1);

            // A recreated screen reopens the alarm it already had instead of making another one.
            if (savedInstanceState != null)
                _id = savedInstanceState.getInt("id", _id);

            if (_id != -1)
            {
                // Looks the row up by its "id" column. A missing row is logged and the screen
                // closes, so the code after this branch never sees a null record from this path.
                AlarmInfo mAlarmDBInfo = AlarmDB.findAlarm(_id, "id");

                if (mAlarmDBInfo != null)
                    alarmInfo = mAlarmDBInfo;
                else
                {
                    AppUtils.logError("AlarmEditActivity.onCreate alarmDBInfo == null");
                    finish();
                    return;
                }
            }
            else
            {
                // The repeat mode of the new record comes from the caller's extra or the default.
                // isModified is set here so that even a new alarm the user never touches is saved
                // again by onDestroy.
                int newAlarmType = intent.getIntExtra("new_alarm_repeat_mode", Settings.APPLICATION_DEFAULT_NEW_ALARM_REPEAT_MODE);
                isModified = true;
                isNewAlarm = true;
                // The default alarm time is five minutes from now; Calendar rolls over hours and
                // days, so a record created at 23:58 gets 00:03, and only hour and minute are
                // kept.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 5); // +5 min

                // Checked before the slot searches and the insert below, which all query AlarmDB.
                if (AlarmDB.db == null)
                {
                    AppUtils.logError("AlarmEditActivity.onCreate AlarmDB.mDB == null");
                    finish();
                    return;
                }

                // Both slot ids stay 0 for repeat modes other than native alarm and timer.
                int nativeAlarmId   = 0;
                int stopWatchAlarmId = 0;

                // Native alarm: take the first free slot
                if (newAlarmType == 4)
                {
                    // Takes the lowest free slot. With a maximum of 3 and slots 0 and 1 in use,
                    // the loop stops at i = 2. When every slot is taken, the last pass falls into
                    // the else branch, which closes the screen before any record is inserted.
                    for (int i = 0; i < Settings.APPLICATION_MAX_NATIVE_ALARMS; i++)
                    {
                        if (!AlarmDB.isNativeAlarmIdUsed(i))
                        {
                            nativeAlarmId = i;
                            break;
                        }
                        else if (i == Settings.APPLICATION_MAX_NATIVE_ALARMS - 1)
                        {
                            // finish runs before the toast, and the return skips the record
                            // construction and insert, so a full slot table leaves no new row
                            // behind.
                            finish();
                            AppUtils.showToast(appContext, String.format(getString(R.string.native_alarm_max_count_reached), Settings.APPLICATION_MAX_NATIVE_ALARMS), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }
                // Timer: take the first free slot
                else if (newAlarmType == 5)
                {
                    for (int i = 0; i < Settings.APPLICATION_MAX_TIMER; i++)
                    {
                        if (!AlarmDB.isTimerIdUsed(i))
                        {
                            stopWatchAlarmId = i;
                            break;
                        }
                        else if (i == Settings.APPLICATION_MAX_TIMER - 1)
                        {
                            finish();
                            AppUtils.showToast(appContext, String.format(getString(R.string.timer_max_count_reached), Settings.APPLICATION_MAX_TIMER), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }

                // The new record starts with the default notification type and the default
                // template text; both can be changed later through the notification type list and
                // the template editor.
                int notificationType = Settings.APPLICATION_DEFAULT_NOTIFICATION_TYPE;
                String template = Settings.defaultNotificationTemplate;

                // bandVersion comes from the current settings. setHomeEnabled and the check action
                // later compare it with MainService.settings.mibandVersion.
                alarmInfo = new AlarmInfo(-1, newAlarmType, Settings.APPLICATION_DEFAULT_LABEL,
                        stopWatchAlarmId, nativeAlarmId, Settings.APPLICATION_DEFAULT_ALARM_REPEAT_ENABLED, Settings.APPLICATION_DEFAULT_ALARM_REPEAT_INTERVAL,
                        Settings.APPLICATION_DEFAULT_ALARM_INTERRUPT_ENABLED, Settings.APPLICATION_DEFAULT_SMART_ALARM_LAZY_ENABLED, Settings.APPLICATION_DEFAULT_SMART_ALARM_NATIVE_ENABLED,
                        Settings.APPLICATION_DEFAULT_SMART_TIME, Settings.APPLICATION_DEFAULT_SOUND_TYPE, Settings.APPLICATION_DEFAULT_ALARM_STATUS,
                        Settings.APPLICATION_DEFAULT_REPEAT_INTERVAL_HOURS, Settings.APPLICATION_DEFAULT_REPEAT_INTERVAL_MINUTES,
                        Settings.APPLICATION_DEFAULT_REPEAT_DAYS, Settings.APPLICATION_DEFAULT_REPEAT_START_TIME_HOURS, Settings.APPLICATION_DEFAULT_REPEAT_START_TIME_MINUTES, Settings.APPLICATION_DEFAULT_REPEAT_END_TIME_HOURS,
                        Settings.APPLICATION_DEFAULT_REPEAT_END_TIME_MINUTES, Settings.APPLICATION_DEFAULT_NATIVE_ALARM_HOURS, Settings.defaultRingtoneUri, Settings.APPLICATION_DEFAULT_RINGTONE_MODE,
                        Settings.APPLICATION_DEFAULT_TIMER_DURATION_HOURS, Settings.APPLICATION_DEFAULT_TIMER_DURATION_MINUTES, Settings.APPLICATION_DEFAULT_TIMER_DURATION_SECONDS, Settings.APPLICATION_DEFAULT_TIMER_COLOR,
                        Settings.APPLICATION_DEFAULT_TIMER_BACKGROUND_COLOR, Settings.APPLICATION_DEFAULT_TIMER_BACKGROUND_IMAGE, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        Settings.defaultNotificationUseCustomIcon, Settings.APPLICATION_DEFAULT_NOTIFICATION_ICON, Settings.APPLICATION_DEFAULT_NOTIFICATION_2ND_ICON, Settings.defaultNotificationIconSwapDelay,
                        Settings.defaultVibrationTime, Settings.defaultVibrationDelay, Settings.defaultVibrationCount, Settings.defaultAlarmUserText, Settings.APPLICATION_DEFAULT_CUSTOM_VIBRATION,
                        template, notificationType, Settings.defaultNotificationRepeatCount, Settings.defaultNotificationRepeatDelay, MainService.settings.mibandVersion);

                // The record is built with id -1 and gets its real row id from insertAlarm. Later
                // save, delete and onSaveInstanceState all rely on that id.
                alarmInfo.id = AlarmDB.insertAlarm(alarmInfo);
            }

            if (alarmInfo == null)
            {
                AppUtils.logError("AlarmEditActivity.onCreate mAlarmInfo == null");
                return;
            }

            // Runs only once a record exists, replacing the "--" placeholder set in initContent.
            updateTitle();
        }
        else
            AppUtils.logError("AlarmEditActivity.onCreate intent == null");
    }

    /**
     * A non-empty label always wins. Otherwise mode 1 shows its start and end times joined by " ->
     * ", the timer shows its formatted duration, and any other mode without its own case shows the
     * alarm time.
     */
    public void updateTitle()
    {
        String title;

        if (alarmInfo.label.isEmpty())
        {
            if (alarmInfo.repeatMode == 1)
                title = AppUtils.formatTime(alarmInfo.repeatStartHours, alarmInfo.repeatStartMinutes) + " -> " +
                        AppUtils.formatTime(alarmInfo.repeatEndHours, alarmInfo.repeatEndMinutes);
            // Smart alarm: start of the smart window -> alarm time
            else if (alarmInfo.repeatMode == 3)
                title = AppUtils.formatTimeBefore(alarmInfo.hours, alarmInfo.minutes, alarmInfo.smartTime) + " -> " +
                        AppUtils.formatTime(alarmInfo.hours, alarmInfo.minutes);
            // Timer
            else if (alarmInfo.repeatMode == 5)
                title = DurationFormat.format(alarmInfo.timerDuration);
            else
                title = AppUtils.formatTime(alarmInfo.hours, alarmInfo.minutes);
        }
        else
            title = alarmInfo.label;

        setToolbarTitle(title);
    }

    /**
     * Pushes every field of alarmInfo into its widget, wires the click listeners, then rebuilds
     * visibility. onPreferenceChanged and onActivityResult call it after each change so the screen
     * matches the record, for example showing the second icon fields as soon as the double-icon
     * type is chosen.
     */
    @Override
    public void setHomeEnabled(boolean isEnabled)
    {
        if (alarmInfo == null)
        {
            AppUtils.logError("AlarmEditActivity.onCreatePreferences mAlarmInfo == null");
            return;
        }

        // Returns without touching any widget while the base activity has no settings fragment.
        SettingsFragment settingsFragment = getSettingsFragment();

        if (settingsFragment == null)
            return;

        ((CustomEditTextPreference) settingsFragment.findPreference("label")).setText(alarmInfo.label);
        ((CheckBoxPreference) settingsFragment.findPreference("alarm_repeat_enabled")).setChecked(alarmInfo.repeatEnabled == 1);

        // When CommandHelper.refreshState is false, the repeat toggle gets a limiting click
        // listener; onPreferenceChanged then also forces repeatEnabled, repeatInterval and
        // smartTime back to defaults, so both sides keep these values fixed.
        if (!CommandHelper.refreshState())
            ((CheckBoxPreference) settingsFragment.findPreference("alarm_repeat_enabled")).setOnPreferenceClickListener(CommandHelper.createFuncLimitListener(appContext));

        ((IntEditTextPreference) settingsFragment.findPreference("alarm_repeat_interval")).setText(String.valueOf(alarmInfo.repeatInterval));
        ((IntEditTextPreference) settingsFragment.findPreference("smart_time")).setText(String.valueOf(alarmInfo.smartTime));

        if (!CommandHelper.refreshState())
            ((IntEditTextPreference) settingsFragment.findPreference("smart_time")).setOnPreferenceClickListener(CommandHelper.createFuncLimitListener(appContext));

        ((CheckBoxPreference) settingsFragment.findPreference("smart_native")).setChecked(alarmInfo.smartNative == 1);
        ((CheckBoxPreference) settingsFragment.findPreference("lazy")).setChecked(alarmInfo.lazy == 1);
        ((TimePreference) settingsFragment.findPreference("repeat_interval")).setTime(alarmInfo.repeatIntervalHours, alarmInfo.repeatIntervalMinutes);
        ((DaysOfWeekPreference) settingsFragment.findPreference("repeat_days")).setDays((byte) alarmInfo.repeatDays);
        ((TimePreference) settingsFragment.findPreference("repeat_start_time")).setTime(alarmInfo.repeatStartHours, alarmInfo.repeatStartMinutes);
        ((TimePreference) settingsFragment.findPreference("repeat_end_time")).setTime(alarmInfo.repeatEndHours, alarmInfo.repeatEndMinutes);
        ((TimePreference) settingsFragment.findPreference("time")).setTime(alarmInfo.hours, alarmInfo.minutes);
        ((TimeDurationPickerPreference) settingsFragment.findPreference("timer_duration")).setDuration(alarmInfo.timerDuration);
        ((TimeDurationPickerPreference) settingsFragment.findPreference("timer_duration")).updateSummary();
        // Entries and values are loaded from parallel resource arrays, so an index in one matches
        // the same index in the other.
        ListPreference notificationType = (ListPreference) settingsFragment.findPreference("notification_type");

        String[] typeValues = getResources().getStringArray(R.array.alarm_notification_type_values);

        notificationType.setEntryValues(typeValues);
        notificationType.setEntries(getResources().getStringArray(R.array.alarm_notification_type));

        // Selects the entry whose value string equals the stored type, e.g. type 3 matches the
        // value "3". With no match, the list keeps whatever value it already had.
        for (int i = 0; i < typeValues.length; i++)
        {
            if (typeValues[i].equals(String.valueOf(alarmInfo.notificationType)))
            {
                notificationType.setValueIndex(i);
                break;
            }
        }

        ((CheckBoxPreference) settingsFragment.findPreference("notification_use_custom_icon")).setChecked(alarmInfo.useCustomIcon == 1);

        // Each icon is fetched by its numeric id and tinted before being shown, and the id is also
        // stored on the preference beside the drawable.
        Drawable iconDrawable = IconUtils.getIcon(appContext, alarmInfo.icon);
        IconUtils.tintIcon(iconDrawable);
        ((IconPreference) settingsFragment.findPreference("notification_icon")).setIcon(iconDrawable);
        ((IconPreference) settingsFragment.findPreference("notification_icon")).setIconId(alarmInfo.icon);

        Drawable icon2Drawable = IconUtils.getIcon(appContext, alarmInfo.icon2);
        IconUtils.tintIcon(icon2Drawable);
        ((IconPreference) settingsFragment.findPreference("notification_icon2")).setIcon(icon2Drawable);
        ((IconPreference) settingsFragment.findPreference("notification_icon2")).setIconId(alarmInfo.icon2);

        ((IntEditTextPreference) settingsFragment.findPreference("notification_icon_swap_delay")).setText(String.valueOf(alarmInfo.iconSwapDelay));
        ((IntEditTextPreference) settingsFragment.findPreference("vibration_count")).setText(String.valueOf(alarmInfo.vibrationCount));
        ((IntEditTextPreference) settingsFragment.findPreference("vibration_time")).setText(String.valueOf(alarmInfo.vibrationTime));
        ((IntEditTextPreference) settingsFragment.findPreference("vibration_delay")).setText(String.valueOf(alarmInfo.vibrationDelay));
        ((CustomEditTextPreference) settingsFragment.findPreference("user_text")).setText(alarmInfo.userText);
        ((IntEditTextPreference) settingsFragment.findPreference("notification_repeat_count")).setText(String.valueOf(alarmInfo.notificationRepeatCount));
        ((IntEditTextPreference) settingsFragment.findPreference("notification_repeat_delay")).setText(String.valueOf(alarmInfo.notificationRepeatDelay));

        // The template entry opens the template editor with the record's current template text.
        Preference templatePref = settingsFragment.findPreference("set_template");

        templatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, NotificationTemplateActivity.class);
                intent.putExtra("template", alarmInfo.template);
                intent.putExtra("type", NotificationTemplateActivity.TYPE_UNSET);
                intent.putExtra("package_name", "sms");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The editor's translit and upper-case flags come from global Settings, not from
                // this alarm.
                NotificationTemplateActivity.translit = Settings.defaultTextTranslit;
                NotificationTemplateActivity.upperCase = Settings.defaultUpperCase;

                // The template editor reports back through static fields, so this runnable and
                // translit and upperCase are set before the activity starts. The next
                // assignment to destroyCallback replaces this one.
                NotificationTemplateActivity.destroyCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs when the editor goes away. It copies the edited text into the
                        // record and marks it modified so that onDestroy saves it.
                        alarmInfo.template = NotificationTemplateActivity.template;
                        isModified = true;
                    }
                };

                appContext.startActivity(intent);
                // Returning false leaves the click unhandled, so the preference's default click
                // handling still runs after the editor is started.
                return false;
            }
        });

        // The ringtone mode list is selected the same way as the notification type: by comparing
        // each value string with the stored number.
        ListPreference ringtoneMode = (ListPreference) settingsFragment.findPreference("ringtone_mode");
        String[] values = getResources().getStringArray(R.array.ringtone_mode_values);

        for (int i = 0; i < values.length; i++)
        {
            if (values[i].equals("" + alarmInfo.ringtoneMode))
            {
                ringtoneMode.setValueIndex(i);
                break;
            }
        }

        // Opens the system ringtone picker with the current URI preselected. Request code 0 is the
        // code that onActivityResult checks for.
        Preference setRingtone = settingsFragment.findPreference("set_ringtone");

        setRingtone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(alarmInfo.ringtoneUri));
                startActivityForResult(intent, 0);
                return false;
            }
        });

        // These categories are disabled below when the band versions differ, and the two
        // notification categories are also hidden or shown by the alarm type further down.
        Preference mainCategory = (PreferenceCategory) settingsFragment.findPreference("main_category");
        Preference notificationCategory = (PreferenceCategory) settingsFragment.findPreference("notification_category");
        Preference notificationRepeatCategory = (PreferenceCategory) settingsFragment.findPreference("notification_repeat_category");

        // Alarms made for another band version can't be edited
        if (MainService.settings.mibandVersion != alarmInfo.bandVersion)
        {
            AppUtils.showToastResource(appContext, R.string.diff_miband_version, Toast.LENGTH_LONG);
            mainCategory.setEnabled(false);
            notificationCategory.setEnabled(false);
            notificationRepeatCategory.setEnabled(false);
        }

        // Each widget that can be shown or hidden is looked up once here, then used by the
        // hide-all pass and the per-type rules below.
        Preference setNotificationIcon = settingsFragment.findPreference("notification_use_custom_icon");
        Preference notificationIcon = settingsFragment.findPreference("notification_icon");
        Preference notificationIcon2 = settingsFragment.findPreference("notification_icon2");
        Preference swapDelay = settingsFragment.findPreference("notification_icon_swap_delay");

        Preference vibrationCount = settingsFragment.findPreference("vibration_count");
        Preference vibrationTime = settingsFragment.findPreference("vibration_time");
        Preference vibrationDelay = settingsFragment.findPreference("vibration_delay");
        Preference userText = settingsFragment.findPreference("user_text");
        Preference repeatDelay = settingsFragment.findPreference("notification_repeat_delay");
        Preference repeatCount = settingsFragment.findPreference("notification_repeat_count");

        Preference lazySettings = settingsFragment.findPreference("lazy");
        Preference smartNativeSettings = settingsFragment.findPreference("smart_native");
        Preference smartSettings = settingsFragment.findPreference("smart_time");

        Preference repeatEnabled = settingsFragment.findPreference("alarm_repeat_enabled");
        Preference repeatInterval = settingsFragment.findPreference("alarm_repeat_interval");
        Preference dayPicker = settingsFragment.findPreference("repeat_days");

        Preference repeatIntervalTime = settingsFragment.findPreference("repeat_interval");
        Preference intervalStartTime = settingsFragment.findPreference("repeat_start_time");
        Preference intervalEndTime = settingsFragment.findPreference("repeat_end_time");

        Preference alarmTime = settingsFragment.findPreference("time");
        Preference timerDuration = settingsFragment.findPreference("timer_duration");

        // Hide everything, then show only what applies to this alarm type
        setNotificationIcon.setVisible(false);
        notificationIcon.setVisible(false);
        notificationIcon2.setVisible(false);

        swapDelay.setVisible(false);
        vibrationCount.setVisible(false);
        vibrationTime.setVisible(false);
        vibrationDelay.setVisible(false);
        userText.setVisible(false);
        templatePref.setVisible(false);

        notificationCategory.setVisible(false);
        notificationRepeatCategory.setVisible(false);
        notificationType.setVisible(false);
        repeatCount.setVisible(false);
        repeatDelay.setVisible(false);
        setRingtone.setVisible(false);
        ringtoneMode.setVisible(false);

        repeatEnabled.setVisible(false);
        lazySettings.setVisible(false);
        smartNativeSettings.setVisible(false);
        smartSettings.setVisible(false);
        repeatInterval.setVisible(false);

        dayPicker.setVisible(false);

        repeatIntervalTime.setVisible(false);
        intervalStartTime.setVisible(false);
        intervalEndTime.setVisible(false);

        timerDuration.setVisible(false);
        // The single alarm time is the default; the timer and mode 1 turn it off again below.
        alarmTime.setVisible(true);

        // Timer
        if (alarmInfo.repeatMode == 5)
        {
            timerDuration.setVisible(true);
            alarmTime.setVisible(false);
        }

        // The day picker shows for every mode except 0 and the timer, so native alarms get it too.
        if (alarmInfo.repeatMode != 0 && alarmInfo.repeatMode != 5)
            dayPicker.setVisible(true);

        // Native alarm
        if (alarmInfo.repeatMode == 4)
            lazySettings.setVisible(true);
        else
        {
            // Every non-native type, the timer included, gets the notification categories, the
            // notification type, the repeat count and the ringtone mode.
            notificationCategory.setVisible(true);
            notificationRepeatCategory.setVisible(true);
            notificationType.setVisible(true);
            repeatCount.setVisible(true);

            ringtoneMode.setVisible(true);
            // The ringtone picker shows only for a ringtone mode above 0.
            if (alarmInfo.ringtoneMode > 0)
                setRingtone.setVisible(true);

            // With a single notification there is no gap between repeats, so the delay shows only
            // for a count of 2 or more.
            if (alarmInfo.notificationRepeatCount > 1)
                repeatDelay.setVisible(true);

            // Smart alarm
            if (alarmInfo.repeatMode == 3)
                smartSettings.setVisible(true);

            // Mode 1 replaces the single time with a repeat interval and a start and end time.
            if (alarmInfo.repeatMode == 1)
            {
                alarmTime.setVisible(false);
                repeatIntervalTime.setVisible(true);
                intervalStartTime.setVisible(true);
                intervalEndTime.setVisible(true);
            }

            // Modes 2 and 3 show the repeat toggle and interval; the interval stays visible but is
            // greyed out while repeatEnabled is 0.
            if (alarmInfo.repeatMode == 2 || alarmInfo.repeatMode == 3)
            {
                repeatEnabled.setVisible(true);
                repeatInterval.setVisible(true);
                if (alarmInfo.repeatEnabled == 0)
                    repeatInterval.setEnabled(false);
                else
                    repeatInterval.setEnabled(true);
            }

            // The notification type picks its own fields: one icon, two icons with a swap delay,
            // vibration settings, the custom-icon toggle with user text, the toggle alone, or the
            // template. Each icon field shows only while useCustomIcon is 1 for the text types.
            if (alarmInfo.notificationType == NotificationProcessor.iconAlert)
                notificationIcon.setVisible(true);
            else if (alarmInfo.notificationType == NotificationProcessor.iconAlertDouble)
            {
                notificationIcon.setVisible(true);
                notificationIcon2.setVisible(true);

                swapDelay.setVisible(true);
            }
            else if (alarmInfo.notificationType == NotificationProcessor.customAlert)
            {
                vibrationTime.setVisible(true);

                // As with the notification repeat delay, the vibration delay only matters between
                // two or more vibrations.
                if (alarmInfo.vibrationCount > 1)
                    vibrationDelay.setVisible(true);

                vibrationCount.setVisible(true);
            }
            else if (alarmInfo.notificationType == NotificationProcessor.textAlert)
            {
                setNotificationIcon.setVisible(true);
                notificationIcon.setVisible(alarmInfo.useCustomIcon == 1);
                userText.setVisible(true);
            }
            else if (alarmInfo.notificationType == NotificationProcessor.textAlertExt)
            {
                setNotificationIcon.setVisible(true);
                notificationIcon.setVisible(alarmInfo.useCustomIcon == 1);
            }
            else if (alarmInfo.notificationType == NotificationProcessor.templateAlert)
                templatePref.setVisible(true);
        }
    }

    /**
     * Adds the toolbar's check and delete actions on top of the base menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    /**
     * Both actions need the device manager and a loaded record; without them the item is handed to
     * the base class unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (MainService.deviceManager == null)
        {
            AppUtils.logError("AlarmEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }

        if (alarmInfo == null)
        {
            AppUtils.logError("AlarmEditActivity.onOptionsItemSelected mAlarmInfo == null");
            return super.onOptionsItemSelected(item);
        }

        int id = item.getItemId();

        if (id == R.id.toolbar_action_delete)
        {
            // Saved native alarms must be removed from the band first
            if (!isNewAlarm && alarmInfo.repeatMode == 4)
            {
                // When the band is not connected, nothing is deleted and the screen stays open,
                // but the action still counts as handled.
                if (MainService.deviceManager.isConnected())
                {
                    // enabled is set to 0 in the same object that is sent, so the band receives
                    // the alarm switched off.
                    alarmInfo.enabled = 0;

                    // A saved native alarm goes to the band with enabled 0 first. The database row
                    // is deleted and the screen closed only in the completion callback, so the
                    // local record stays until that callback runs.
                    AlarmSync.sendNativeAlarm(alarmInfo, true, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AlarmDB.deleteAlarm(alarmInfo.id);

                            isModified = false;
                            finish();
                        }
                    });
                }
            }
            else
            {
                // Alarms that are new or not native are removed from the database at once, with no
                // round trip to the band.
                alarmInfo.enabled = 0;
                AlarmDB.deleteAlarm(alarmInfo.id);

                // Cleared before finish so onDestroy, which saves whenever isModified is set, does
                // not write the deleted record back.
                isModified = false;
                AlarmFragment.updateListView();

                // The data cache is refreshed for non-native alarms only; a new native alarm
                // deleted here skips it.
                if (alarmInfo.repeatMode != 4)
                    MainService.dataCache.updateAlarms();

                finish();
            }

            return true;
        }
        else if (id == R.id.toolbar_action_check)
        {
            // Native alarms cannot be test-fired; the check action only shows an explanatory
            // toast.
            if (alarmInfo.repeatMode == 4)
            {
                AppUtils.showToastResource(MainService.context, R.string.alarm_check_native_alarm, Toast.LENGTH_SHORT);
                return true;
            }

            // The test notification is queued only while connected and only for an alarm of the
            // current band version; otherwise the action does nothing but still returns true.
            if (MainService.deviceManager.isConnected() && alarmInfo.bandVersion == MainService.settings.mibandVersion)
            {
                // Builds a one-off notification from the alarm's current settings and the global
                // display options. An empty label falls back to "Alarm", the same rule updateTitle
                // uses before falling back to a time.
                AlarmNotificationMessage cacheItem =
                        new AlarmNotificationMessage(NotificationProcessor.removeNotificationId,
                                null, alarmInfo.useCustomIcon, alarmInfo.icon, alarmInfo.icon2,
                                alarmInfo.iconSwapDelay, alarmInfo.vibrationTime, alarmInfo.vibrationDelay,
                                alarmInfo.vibrationCount, alarmInfo.userText, alarmInfo.customVibration,
                                alarmInfo.template, alarmInfo.notificationType, 0, 1, 0,
                                "sms",
                                "", "",
                                Settings.defaultNotificationScreenOn,
                                Settings.defaultNotificationSilentMode,
                                Settings.defaultNotificationVibrateMode,
                                Settings.defaultNotificationNormalMode,
                                Settings.defaultTextTranslit,
                                Settings.defaultUpperCase,
                                alarmInfo.label.isEmpty() ? "Alarm" : alarmInfo.label);

                // The message is queued first, then the queue is processed so it goes out right
                // away.
                MainService.cacheHelper.add(cacheItem);
                MainService.cacheHelper.processQueue();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the record only if something set isModified, then refreshes the alarm list when the
     * list fragment has a context. The delete paths clear the flag so a deleted alarm is not saved
     * again.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (isModified && alarmInfo != null)
            AlarmSync.saveAlarm(alarmInfo, true);

        if (AlarmFragment.context != null)
            AlarmFragment.updateListView();
    }

    /**
     * Rewrites the summaries from the widgets' current texts plus a unit string; e.g. a smart time
     * text of "15" becomes "15" + " " + the minutes string. The ringtone summary shows the raw
     * stored URI, or "-" after a null pick.
     */
    @Override
    public void refreshPreferences2()
    {
        if (alarmInfo == null)
            return;

        SettingsFragment settingsFragment = getSettingsFragment();

        if (settingsFragment == null)
            return;

        CustomEditTextPreference labelPref = (CustomEditTextPreference) settingsFragment.findPreference("label");

        // A label with text keeps its summary; only an empty or null label gets the "no label"
        // text.
        if (labelPref.getText() == null || labelPref.getText().isEmpty())
            labelPref.setSummary(getResources().getString(R.string.alarm_no_label));

        IntEditTextPreference smartTime = (IntEditTextPreference) settingsFragment.findPreference("smart_time");

        smartTime.setSummary(smartTime.getText() + " "
                + getResources().getString(R.string.minutes));

        IntEditTextPreference repeatInterval = (IntEditTextPreference) settingsFragment.findPreference("alarm_repeat_interval");

        repeatInterval.setSummary(repeatInterval.getText() + " "
                + getResources().getString(R.string.minutes));

        ((TimeDurationPickerPreference) settingsFragment.findPreference("timer_duration")).updateSummary();

        IntEditTextPreference swapDelay = (IntEditTextPreference) settingsFragment.findPreference("notification_icon_swap_delay");

        swapDelay.setSummary(swapDelay.getText() + " "
                + getResources().getString(R.string.ms));

        IntEditTextPreference vibrationCount = (IntEditTextPreference) settingsFragment.findPreference("vibration_count");

        vibrationCount.setSummary(vibrationCount.getText() + " "
                + getResources().getString(R.string.count));

        IntEditTextPreference vibrationTime = (IntEditTextPreference) settingsFragment.findPreference("vibration_time");

        vibrationTime.setSummary(vibrationTime.getText() + " "
                + getResources().getString(R.string.ms));

        IntEditTextPreference vibrationDelay = (IntEditTextPreference) settingsFragment.findPreference("vibration_delay");

        vibrationDelay.setSummary(vibrationDelay.getText() + " "
                + getResources().getString(R.string.ms));

        IntEditTextPreference repeatCount = (IntEditTextPreference) settingsFragment.findPreference("notification_repeat_count");

        repeatCount.setSummary(repeatCount.getText() + " "
                + getResources().getString(R.string.count));

        IntEditTextPreference repeatDelay = (IntEditTextPreference) settingsFragment.findPreference("notification_repeat_delay");

        repeatDelay.setSummary(repeatDelay.getText() + " "
                + getResources().getString(R.string.sec));

        settingsFragment.findPreference("set_ringtone").setSummary(alarmInfo.ringtoneUri);
    }

    /**
     * Whatever key changed, every field is read back from SharedPreferences, so each change
     * rewrites the whole record. The clamps below keep values in range before the screen is
     * refreshed.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreference, String key)
    {
        if (alarmInfo == null)
        {
            AppUtils.logError("AlarmEditActivity.onPreferenceSettingsChanged mAlarmInfo == null");
            return;
        }

        isModified = true;

        // Times are stored as "H:M" strings; the fallback is built from the matching default hours
        // and minutes.
        String t = sharedPreference.getString("repeat_interval", Settings.APPLICATION_DEFAULT_REPEAT_INTERVAL_HOURS + ":" + Settings.APPLICATION_DEFAULT_REPEAT_INTERVAL_MINUTES);
        alarmInfo.repeatIntervalHours = AppUtils.parseHours(t);
        alarmInfo.repeatIntervalMinutes = AppUtils.parseMinutes(t);

        // A zero repeat interval, e.g. "0:0", is replaced by the default interval with a toast, so
        // the interval is never zero.
        if (alarmInfo.repeatIntervalHours == 0 && alarmInfo.repeatIntervalMinutes == 0)
        {
            alarmInfo.repeatIntervalHours = Settings.APPLICATION_DEFAULT_REPEAT_INTERVAL_HOURS;
            alarmInfo.repeatIntervalMinutes = Settings.APPLICATION_DEFAULT_REPEAT_INTERVAL_MINUTES;
            AppUtils.showToast(MainService.context, getString(R.string.alarm_repeat_interval_min), Toast.LENGTH_SHORT);
        }

        t = sharedPreference.getString("time", Settings.APPLICATION_DEFAULT_TIME_HOURS + ":" + Settings.APPLICATION_DEFAULT_TIME_MINUTES);
        alarmInfo.hours = AppUtils.parseHours(t);
        alarmInfo.minutes = AppUtils.parseMinutes(t);

        t = sharedPreference.getString("repeat_start_time", Settings.APPLICATION_DEFAULT_REPEAT_START_TIME_HOURS + ":" + Settings.APPLICATION_DEFAULT_REPEAT_START_TIME_MINUTES);
        alarmInfo.repeatStartHours = AppUtils.parseHours(t);
        alarmInfo.repeatStartMinutes = AppUtils.parseMinutes(t);

        t = sharedPreference.getString("repeat_end_time", Settings.APPLICATION_DEFAULT_REPEAT_END_TIME_HOURS + ":" + Settings.APPLICATION_DEFAULT_REPEAT_END_TIME_MINUTES);
        alarmInfo.repeatEndHours = AppUtils.parseHours(t);
        alarmInfo.repeatEndMinutes = AppUtils.parseMinutes(t);

        // The timer duration is stored as a long preference and narrowed to int for the record.
        alarmInfo.timerDuration = (int) AppUtils.getLongPreference(sharedPreference, "timer_duration", Settings.APPLICATION_DEFAULT_TIMER_DURATION_SECONDS);

        alarmInfo.label = sharedPreference.getString("label", Settings.APPLICATION_DEFAULT_LABEL);
        alarmInfo.repeatEnabled = AppUtils.getBoolAsInt(sharedPreference, "alarm_repeat_enabled", Settings.APPLICATION_DEFAULT_ALARM_REPEAT_ENABLED);
        alarmInfo.repeatInterval = AppUtils.getIntPreference(sharedPreference, "alarm_repeat_interval", Settings.APPLICATION_DEFAULT_ALARM_REPEAT_INTERVAL);

        // Capped at 60 with no lower bound, e.g. 90 becomes 60.
        if (alarmInfo.repeatInterval > 60)
            alarmInfo.repeatInterval = 60;

        alarmInfo.smartTime = AppUtils.getIntPreference(sharedPreference, "smart_time", Settings.APPLICATION_DEFAULT_SMART_TIME);

        // Runs after the three values are read, so while refreshState is false any user input for
        // them is replaced by the defaults.
        if (!CommandHelper.refreshState())
        {
            alarmInfo.repeatEnabled = Settings.APPLICATION_DEFAULT_ALARM_REPEAT_ENABLED;
            alarmInfo.repeatInterval = Settings.APPLICATION_DEFAULT_ALARM_REPEAT_INTERVAL;
            alarmInfo.smartTime = Settings.APPLICATION_DEFAULT_SMART_TIME;
        }

        // The smart window is capped at 60 after the override, so it holds whichever value came
        // first.
        if (alarmInfo.smartTime > 60)
            alarmInfo.smartTime = 60;

        alarmInfo.lazy = AppUtils.getBoolAsInt(sharedPreference, "lazy", Settings.APPLICATION_DEFAULT_SMART_ALARM_LAZY_ENABLED);
        alarmInfo.smartNative = AppUtils.getBoolAsInt(sharedPreference, "smart_native", Settings.APPLICATION_DEFAULT_SMART_ALARM_NATIVE_ENABLED);
        // The sound type is never read from the screen; it is always reset to the default.
        alarmInfo.soundType = Settings.APPLICATION_DEFAULT_SOUND_TYPE;
        alarmInfo.repeatDays = AppUtils.getIntPreference(sharedPreference, "repeat_days", Settings.APPLICATION_DEFAULT_REPEAT_DAYS);

        // Every non-native alarm needs at least one day, so an empty day set becomes 1 with a
        // toast; native alarms may keep 0.
        if (alarmInfo.repeatDays == 0 && alarmInfo.repeatMode != 4)
        {
            alarmInfo.repeatDays = 1;
            AppUtils.showToast(MainService.context, getString(R.string.alarm_repeat_days_no), Toast.LENGTH_SHORT);
        }

        alarmInfo.useCustomIcon = AppUtils.getBoolAsInt(sharedPreference, "notification_use_custom_icon", Settings.defaultNotificationUseCustomIcon);
        alarmInfo.icon = AppUtils.getIntPreference(sharedPreference, "notification_icon", Settings.APPLICATION_DEFAULT_NOTIFICATION_ICON);
        alarmInfo.icon2 = AppUtils.getIntPreference(sharedPreference, "notification_icon2", Settings.APPLICATION_DEFAULT_NOTIFICATION_2ND_ICON);
        alarmInfo.iconSwapDelay = AppUtils.getIntPreference(sharedPreference, "notification_icon_swap_delay", Settings.defaultNotificationIconSwapDelay);

        // Upper limits are 30000 for the icon swap delay and notification repeat delay, 10000 for
        // vibration time and delay, and 50 for the vibration count.
        if (alarmInfo.iconSwapDelay > 30000)
            alarmInfo.iconSwapDelay = 30000;

        alarmInfo.vibrationTime = AppUtils.getIntPreference(sharedPreference, "vibration_time", Settings.defaultVibrationTime);

        // The minimum check comes before the cap, so a value below the minimum is raised with a
        // toast and one above 10000 is cut silently, e.g. 20000 becomes 10000.
        if (alarmInfo.vibrationTime < Settings.minVibrationTime)
        {
            alarmInfo.vibrationTime = Settings.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), Settings.minVibrationTime), Toast.LENGTH_SHORT);
        }

        if (alarmInfo.vibrationTime > 10000)
            alarmInfo.vibrationTime = 10000;

        alarmInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreference, "vibration_delay", Settings.defaultVibrationDelay);

        if (alarmInfo.vibrationDelay < Settings.minVibrationDelay)
        {
            alarmInfo.vibrationDelay = Settings.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), Settings.minVibrationDelay), Toast.LENGTH_SHORT);
        }

        if (alarmInfo.vibrationDelay > 10000)
            alarmInfo.vibrationDelay = 10000;

        alarmInfo.vibrationCount = AppUtils.getIntPreference(sharedPreference, "vibration_count", Settings.defaultVibrationCount);

        if (alarmInfo.vibrationCount < Settings.minVibrationCount)
        {
            alarmInfo.vibrationCount = Settings.minVibrationCount;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), Settings.minVibrationCount), Toast.LENGTH_SHORT);
        }

        if (alarmInfo.vibrationCount > 50)
            alarmInfo.vibrationCount = 50;

        alarmInfo.userText = sharedPreference.getString("user_text", Settings.defaultAlarmUserText);
        alarmInfo.notificationType = AppUtils.getIntPreference(sharedPreference, "notification_type", Settings.APPLICATION_DEFAULT_NOTIFICATION_TYPE);
        alarmInfo.notificationRepeatCount = AppUtils.getIntPreference(sharedPreference, "notification_repeat_count", Settings.defaultNotificationRepeatCount);

        // The repeat count is kept within 1 to 20, e.g. 0 becomes 1 and 25 becomes 20.
        if (alarmInfo.notificationRepeatCount < 1)
            alarmInfo.notificationRepeatCount = 1;

        if (alarmInfo.notificationRepeatCount > 20)
            alarmInfo.notificationRepeatCount = 20;

        alarmInfo.notificationRepeatDelay = AppUtils.getIntPreference(sharedPreference, "notification_repeat_delay", Settings.defaultNotificationRepeatDelay);

        if (alarmInfo.notificationRepeatDelay > 30000)
            alarmInfo.notificationRepeatDelay = 30000;

        alarmInfo.ringtoneMode = AppUtils.getIntPreference(sharedPreference, "ringtone_mode", Settings.APPLICATION_DEFAULT_RINGTONE_MODE);

        // Refreshes in this order: the title from the new label or times, then the widgets and
        // their visibility from the record, then the summaries from the widgets.
        updateTitle();
        setHomeEnabled(false);
        refreshPreferences2();
    }

    /**
     * Handles only request code 0, the ringtone picker started from the set_ringtone listener. A
     * cancelled pick or missing data leaves the record unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK && requestCode == 0)
        {
            if (data != null)
            {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                // A null picked URI is stored as "-", which the summary then shows and Uri.parse
                // receives on the next pick.
                if (uri != null)
                    alarmInfo.ringtoneUri = uri.toString();
                else
                    alarmInfo.ringtoneUri = "-";

                // Marks the record for saving in onDestroy and refreshes the widgets and summaries
                // so the new URI is shown.
                isModified = true;
                setHomeEnabled(false);
                refreshPreferences2();
            }
        }
    }

    /**
     * Stores the record's id, which for a new alarm is the one insertAlarm returned, so onCreate's
     * saved-state lookup reopens that row.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (alarmInfo != null)
            outState.putInt("id", alarmInfo.id);
    }

    /**
     * Delegates unchanged to the base class.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
}
