/*
 * Edits one stored event notification record through a preference screen and writes each change
 * straight back to NotificationDatabase. onCreate either loads an existing record by id, taken
 * from the intent or the saved state, or builds one from Settings defaults and inserts it, keeping
 * the returned id. setHomeEnabled copies the record into the preference widgets and shows only the
 * fields that apply to the selected notification type. onPreferenceChanged reads the widgets back,
 * clamps the numbers and saves, then reruns setHomeEnabled and refreshPreferences2 so visibility
 * and unit summaries follow the new values. The toolbar menu sends a test alert to the band or
 * deletes the record.
 */
package evmero.amazfitmaster.event_notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import evmero.amazfitmaster.view.material_preference.IconPreference;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AlarmNotificationMessage;
import unnamed.AppUtils;
import unnamed.EventTypes;
import unnamed.IconUtils;
import unnamed.NotificationController;
import unnamed.NotificationDatabase;
import unnamed.NotificationProcessor;
import unnamed.NotificationSettings;
import unnamed.SettingsFragment;
import unnamed.Settings;

public class EventNotificationEditActivity extends MaterialPreferenceActivity implements  MaterialMainActivity.PreferenceCallbacks {

    /**
     * Application context taken in onCreate; used for icon loading, toasts and for starting the
     * template editor with FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context;
    /**
     * The record being edited; it stays null when onCreate returns early, and the callbacks that
     * read it check for null first.
     */
    public NotificationSettings notificationInfo;

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Registers this activity as the receiver of the preference screen's callbacks.
        setCallbacks(this);
        // Placeholder; onCreate sets the event name as the title once the record is resolved.
        setToolbarTitle("--");
        setPreferenceKey("event_notification_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    /**
     * Pushes the record's stored values into the preference widgets and decides which widgets are
     * visible. It returns without changes when the device manager, the settings fragment or the
     * record is missing.
     */
    @Override
    public void setHomeEnabled(boolean enable) {
        if(MainService.deviceManager == null){
            AppUtils.logError("EventNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }
        SettingsFragment prefScreen = getSettingsFragment();
        if(prefScreen == null || notificationInfo == null) return;

        ListPreference notificationType = (ListPreference) prefScreen.findPreference("notification_type");
        String[] entryValues = getResources().getStringArray(R.array.alarm_notification_type_values);
        notificationType.setEntryValues(entryValues);
        notificationType.setEntries(getResources().getStringArray(R.array.alarm_notification_type));
        // Selects the list entry whose value string equals the stored type number written as text.
        // If no entry matches, the list keeps whatever value it already had.
        for(int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(String.valueOf(notificationInfo.notificationType))) {
                notificationType.setValueIndex(i);
                break;
            }
        }
        CheckBoxPreference useImage = (CheckBoxPreference) prefScreen.findPreference("notification_use_custom_icon");
        // Flags in the record are ints, so 1 means checked and any other value unchecked; the same
        // mapping applies to the other check boxes below.
        useImage.setChecked(notificationInfo.useCustomIcon == 1);

        IconPreference icon = (IconPreference) prefScreen.findPreference("notification_icon");
        // Both icon previews are built from the stored icon ids and passed through
        // IconUtils.prepareIcon before display, and each preference also keeps the raw id.
        Drawable d = IconUtils.getIconDrawable(context, notificationInfo.icon);
        IconUtils.prepareIcon(d);
        icon.setIcon(d);
        icon.setIconId(notificationInfo.icon);
        IconPreference icon2 = (IconPreference) prefScreen.findPreference("notification_icon2");
        d = IconUtils.getIconDrawable(context, notificationInfo.icon2);
        IconUtils.prepareIcon(d);
        icon2.setIcon(d);
        icon2.setIconId(notificationInfo.icon2);

        IntEditTextPreference paramN = (IntEditTextPreference) prefScreen.findPreference("param_n");
        // Numbers are set as text because these are edit-text preferences; onPreferenceChanged
        // reads them back with AppUtils.getIntPref.
        paramN.setText(String.valueOf(notificationInfo.paramN));

        IntEditTextPreference iconSwapDelay = (IntEditTextPreference) prefScreen.findPreference("notification_icon_swap_delay");
        iconSwapDelay.setText(String.valueOf(notificationInfo.iconSwapDelay));

        IntEditTextPreference vibrationCount = (IntEditTextPreference) prefScreen.findPreference("vibration_count");
        vibrationCount.setText(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference vibrationTime = (IntEditTextPreference) prefScreen.findPreference("vibration_time");
        vibrationTime.setText(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference vibrationDelay = (IntEditTextPreference) prefScreen.findPreference("vibration_delay");
        vibrationDelay.setText(String.valueOf(notificationInfo.vibrationDelay));

        CustomEditTextPreference userText = (CustomEditTextPreference) prefScreen.findPreference("user_text");
        userText.setText(notificationInfo.userText);

        CheckBoxPreference textTranslit = (CheckBoxPreference) prefScreen.findPreference("text_translit");
        textTranslit.setChecked(notificationInfo.textTranslit == 1);

        IntEditTextPreference notificationDelay = (IntEditTextPreference) prefScreen.findPreference("notification_delay");
        notificationDelay.setText(String.valueOf(notificationInfo.notificationDelay));

        IntEditTextPreference repeatCount = (IntEditTextPreference) prefScreen.findPreference("notification_repeat_count");
        repeatCount.setText(String.valueOf(notificationInfo.repeatCount));

        IntEditTextPreference repeatDelay = (IntEditTextPreference) prefScreen.findPreference("notification_repeat_delay");
        repeatDelay.setText(String.valueOf(notificationInfo.repeatDelay));

        CheckBoxPreference screenOn = (CheckBoxPreference) prefScreen.findPreference("notification_screen_on");
        screenOn.setChecked(notificationInfo.screenOn == 1);

        CheckBoxPreference silentMode = (CheckBoxPreference) prefScreen.findPreference("notification_silent_mode");
        silentMode.setChecked(notificationInfo.silentMode == 1);

        CheckBoxPreference vibrateMode = (CheckBoxPreference) prefScreen.findPreference("notification_vibrate_mode");
        vibrateMode.setChecked(notificationInfo.vibrateMode == 1);

        CheckBoxPreference normalMode = (CheckBoxPreference) prefScreen.findPreference("notification_normal_mode");
        normalMode.setChecked(notificationInfo.normalMode == 1);

        Preference setTemplate = prefScreen.findPreference("set_template");

        // Opens the template editor seeded with this record's template, its translit flag and the
        // default upper-case setting, passed partly as extras and partly through static fields of
        // NotificationTemplateActivity. When that activity runs the callback, it copies the static
        // template back into this record and saves it. This is needed because the template is not
        // a preference here and so never passes through onPreferenceChanged.
        setTemplate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent startIntent  = new Intent(context, NotificationTemplateActivity.class);
                startIntent.putExtra("template", notificationInfo.template);
                startIntent.putExtra("type", NotificationTemplateActivity.TYPE_UNSET);
                startIntent.putExtra("package_name", "sms");
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationTemplateActivity.translit = notificationInfo .textTranslit;
                NotificationTemplateActivity.upperCase = Settings.defaultUpperCase;
                NotificationTemplateActivity.destroyCallback = new Runnable() {
                    @Override
                    public void run() {
                        notificationInfo.template = NotificationTemplateActivity.template;
                        NotificationDatabase.update(notificationInfo);
                    }
                };
                context.startActivity(startIntent);
                return false;
            }
        });
        PreferenceCategory mainCategory = (PreferenceCategory) prefScreen.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory) prefScreen.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory) prefScreen.findPreference("filters_category");

        // A record created for a different band version is shown read-only: the type list and all
        // three categories are disabled and a long toast explains why, while the fields still show
        // their values.
        if(MainService.settings.mibandVersion != notificationInfo.miBandVersion) {
            AppUtils.showToastResource(context, R.string.diff_miband_version, Toast.LENGTH_LONG);
            notificationType.setEnabled(false);
            mainCategory.setEnabled(false);
            advCategory.setEnabled(false);
            filtersCategory.setEnabled(false);
        }
        // Every type-specific field is hidden first, and the branch below turns back on only what
        // the current type uses, so switching type never leaves fields of the old type visible.
        vibrationTime.setVisible(false);
        vibrationDelay.setVisible(false);
        vibrationCount.setVisible(false);
        userText.setVisible(false);
        textTranslit.setVisible(false);
        useImage.setVisible(false);
        icon.setVisible(false);
        icon2.setVisible(false);
        iconSwapDelay.setVisible(false);
        setTemplate.setVisible(false);
        mainCategory.setVisible(true);
        repeatDelay.setVisible(true);
        // With a repeat count of exactly 1 there is no gap between repeats to configure, so the
        // repeat delay field is hidden.
        if(notificationInfo.repeatCount == 1) repeatDelay.setVisible(false);

        long type = notificationInfo.notificationType;

        // Per type: icon alerts show one icon; double icon alerts show two icons and the swap
        // delay; custom alerts show the vibration fields, with the delay only when more than one
        // vibration is set. Text alerts show the custom-icon toggle, the icon only when that
        // toggle is on, the user text and translit; extended text alerts show the same without the
        // user text. Template alerts show the template button and translit, and highlight and call
        // alerts hide the whole main category.
        if(type == NotificationProcessor.iconAlert){
            icon.setVisible(true);
        }
        else if(type == NotificationProcessor.iconAlertDouble){
            icon.setVisible(true);
            icon2.setVisible(true);
            iconSwapDelay.setVisible(true);
        }
        else if(type == NotificationProcessor.customAlert){
            vibrationTime.setVisible(true);
            if(notificationInfo .vibrationCount > 1) vibrationDelay.setVisible(true);
            vibrationCount.setVisible(true);
        }
        else if(type == NotificationProcessor.textAlert) {
            useImage .setVisible(true);
            icon.setVisible(notificationInfo .useCustomIcon == 1);
            userText.setVisible(true);
            textTranslit.setVisible(true);
        }
        else if(type == NotificationProcessor.textAlertExt) {
            useImage .setVisible(true);
            icon.setVisible(notificationInfo .useCustomIcon == 1);
            textTranslit.setVisible(true);
        }
        else if(type == NotificationProcessor.templateAlert) {
            setTemplate.setVisible(true);
            textTranslit.setVisible(true);
        }
        else if(type == NotificationProcessor.highlightAlert || type == NotificationProcessor.callAlert) {
            mainCategory.setVisible(false);
        }

        // The N parameter is hidden for the two battery-full events.
        if(notificationInfo.eventType == EventTypes.TYPE_PHONE_BATTERY_FULL || notificationInfo.eventType == EventTypes.TYPE_BAND_BATTERY_FULL){
            paramN.setVisible(false);
        }
    }

    /**
     * Rewrites each numeric field's summary as its current text followed by a unit string
     * resource: the ms string for the icon swap delay and the vibration time and delay, the sec
     * string for the notification and repeat delays, and the count string for the vibration and
     * repeat counts.
     */
    @Override
    public void refreshPreferences2() {
        SettingsFragment prefScreen = getSettingsFragment();
        if(prefScreen == null) return;
        IntEditTextPreference iconSwapDelay = (IntEditTextPreference) prefScreen.findPreference("notification_icon_swap_delay");
        iconSwapDelay.setSummary(iconSwapDelay.getText() + " " + getString(R.string.ms));
        IntEditTextPreference vibrationCount = (IntEditTextPreference) prefScreen.findPreference("vibration_count");
        vibrationCount.setSummary(vibrationCount.getText() + " " + getString(R.string.count));
        IntEditTextPreference vibrationTime = (IntEditTextPreference) prefScreen.findPreference("vibration_time");
        vibrationTime.setSummary(vibrationTime.getText() + " " + getString(R.string.ms));
        IntEditTextPreference vibrationDelay = (IntEditTextPreference) prefScreen.findPreference("vibration_delay");
        vibrationDelay.setSummary(vibrationDelay.getText() + " " + getString(R.string.ms));
        IntEditTextPreference notificationDelay = (IntEditTextPreference) prefScreen.findPreference("notification_delay");
        notificationDelay.setSummary(notificationDelay.getText() + " " + getString(R.string.sec));
        IntEditTextPreference repeatCount = (IntEditTextPreference) prefScreen.findPreference("notification_repeat_count");
        repeatCount.setSummary(repeatCount.getText() + " " + getString(R.string.count));
        IntEditTextPreference repeatDelay = (IntEditTextPreference) prefScreen.findPreference("notification_repeat_delay");
        repeatDelay.setSummary(repeatDelay.getText() + " " + getString(R.string.sec));
    }

    /**
     * Runs on any preference change, whatever the key. The whole record is rebuilt from the shared
     * preferences, with the Settings defaults passed to the AppUtils readers, and is then clamped,
     * saved and redisplayed.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(notificationInfo == null){
            AppUtils.logError("EventNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }

        notificationInfo.paramN = AppUtils.getIntPref(sharedPreferences, "param_n", Settings.defaultParamN);
        notificationInfo.useCustomIcon = AppUtils.getBoolPref(sharedPreferences, "notification_use_custom_icon", Settings.defaultNotificationUseCustomIcon);
        notificationInfo.icon = AppUtils.getIntPref(sharedPreferences, "notification_icon", Settings.defaultEventNotificationIcon);
        notificationInfo.icon2 = AppUtils.getIntPref(sharedPreferences, "notification_icon2", Settings.defaultEventNotificationIcon2);
        notificationInfo.iconSwapDelay = AppUtils.getIntPref(sharedPreferences, "notification_icon_swap_delay", Settings.defaultNotificationIconSwapDelay);
        // Upper bounds are applied silently, while the vibration lower bounds also show a toast.
        // For example, a vibration time of 20000 becomes 10000 with no message, while one below
        // Settings.minVibrationTime is raised to that minimum and the user is told.
        if(notificationInfo.iconSwapDelay > 30000) notificationInfo.iconSwapDelay = 30000;
        notificationInfo.vibrationTime = AppUtils.getIntPref(sharedPreferences, "vibration_time", Settings.defaultVibrationTime);
        if(notificationInfo.vibrationTime < Settings.minVibrationTime) {
            notificationInfo.vibrationTime = Settings.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), Settings.minVibrationTime),	Toast.LENGTH_SHORT);
        }
        if(notificationInfo.vibrationTime > 10000) notificationInfo.vibrationTime = 10000;
        notificationInfo.vibrationDelay = AppUtils.getIntPref(sharedPreferences, "vibration_delay", Settings.defaultVibrationDelay);
        if(notificationInfo.vibrationDelay < Settings.minVibrationDelay) {
            notificationInfo.vibrationDelay = Settings.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), Settings.minVibrationDelay),	Toast.LENGTH_SHORT);
        }
        if(notificationInfo.vibrationDelay > 10000) notificationInfo.vibrationDelay = 10000;

        notificationInfo.vibrationCount = AppUtils.getIntPref(sharedPreferences, "vibration_count", Settings.defaultVibrationCount);
        if(notificationInfo.vibrationCount < Settings.minVibrationCount) {
            notificationInfo.vibrationCount = Settings.minVibrationCount;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), Settings.minVibrationCount),	Toast.LENGTH_SHORT);
        }
        if(notificationInfo.vibrationCount > 50) notificationInfo.vibrationCount = 50;
        notificationInfo.userText = sharedPreferences.getString("user_text", Settings.defaultUserText);
        notificationInfo.textTranslit = AppUtils.getBoolPref(sharedPreferences, "text_translit", Settings.defaultTextTranslit);
        notificationInfo.notificationType = AppUtils.getIntPref(sharedPreferences, "notification_type", Settings.defaultEventNotificationType);
        notificationInfo.notificationDelay = AppUtils.getIntPref(sharedPreferences, "notification_delay", Settings.defaultNotificationDelay);
        if(notificationInfo.notificationDelay > 30000) notificationInfo.notificationDelay = 30000;
        notificationInfo.repeatCount = AppUtils.getIntPref(sharedPreferences, "notification_repeat_count", Settings.defaultNotificationRepeatCount);
        // Repeat count is forced into 1 to 20, so 0 becomes 1 and 25 becomes 20.
        if(notificationInfo.repeatCount < 1) notificationInfo.repeatCount = 1;
        if(notificationInfo.repeatCount > 20) notificationInfo.repeatCount = 20;
        notificationInfo.repeatDelay = AppUtils.getIntPref(sharedPreferences, "notification_repeat_delay", Settings.defaultNotificationRepeatDelay);
        if(notificationInfo.repeatDelay > 30000) notificationInfo.repeatDelay = 30000;
        notificationInfo.screenOn = AppUtils.getBoolPref(sharedPreferences, "notification_screen_on", Settings.defaultNotificationScreenOn);
        notificationInfo.silentMode = AppUtils.getBoolPref(sharedPreferences, "notification_silent_mode", Settings.defaultNotificationSilentMode);
        notificationInfo.vibrateMode = AppUtils.getBoolPref(sharedPreferences, "notification_vibrate_mode", Settings.defaultNotificationVibrateMode);
        notificationInfo.normalMode = AppUtils.getBoolPref(sharedPreferences, "notification_normal_mode", Settings.defaultNotificationNormalMode);


        // Any edit resets the record's state to 0 before the database update.
        notificationInfo.state = 0;
        NotificationDatabase.update(notificationInfo);
        // Rerunning the display step puts the clamped values back into the widgets and applies the
        // visibility rules at once, so a new type or a repeat count of 1 takes effect on screen
        // immediately.
        setHomeEnabled(false);
        refreshPreferences2();
    }

    /**
     * Both actions need the device manager and a loaded record; without either, the item is handed
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(MainService.deviceManager == null){
            AppUtils.logError("EventNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }
        if(notificationInfo == null){
            AppUtils.logError("EventNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.toolbar_action_check:
                // Send a test notification to the band
                if(MainService.deviceManager.isConnected() && notificationInfo.miBandVersion == MainService.settings.mibandVersion) {

                    // Built from the record's current values, but with the Settings defaults for
                    // screen-on, the three mode flags and upper case instead of the record's own.
                    // It is then added to the cache helper and the queue is processed immediately.
                    AlarmNotificationMessage message = new AlarmNotificationMessage(NotificationProcessor.removeNotificationId, null, notificationInfo .useCustomIcon, notificationInfo .icon, notificationInfo .icon2, notificationInfo .iconSwapDelay, notificationInfo .vibrationTime, notificationInfo .vibrationDelay, notificationInfo .vibrationCount, notificationInfo .userText, notificationInfo .extraText, notificationInfo .template, notificationInfo .notificationType, notificationInfo .notificationDelay, 1, 0, "sms", "", "", Settings.defaultNotificationScreenOn, Settings.defaultNotificationSilentMode , Settings.defaultNotificationVibrateMode, Settings.defaultNotificationNormalMode, notificationInfo .textTranslit, Settings.defaultUpperCase, "Event");
                    MainService.cacheHelper.add(message);
                    MainService.cacheHelper.processQueue();
                }
            return true;

            case R.id.toolbar_action_delete:
                // Removes the row, releases the notification controller and closes the editor.
                NotificationDatabase.deleteById(notificationInfo.id);
                NotificationController.release();
                finish();
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // If the device manager, the intent or a resolvable record is missing, onCreate logs and
        // returns, leaving notificationInfo null so the later callbacks do nothing.
        if(MainService.deviceManager == null){
            AppUtils.logError("EventNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }
        Intent intent = getIntent();
        if(intent == null){
            AppUtils.logError("EventNotificationEditActivity.onCreate intent == null");
            return;
        }
        int type = -1;
        int id = intent.getIntExtra("id", -1);
        // After recreation the intent still carries only "new_event". The id saved in
        // onSaveInstanceState is what makes the editor reload the record it already inserted
        // instead of inserting a second one.
        if(id == -1 && savedInstanceState != null) id = savedInstanceState.getInt("id", -1);
        if(id != -1){
            NotificationSettings info = NotificationDatabase.getById(id);
            if(info == null) {
                AppUtils.logError("EventNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }
            notificationInfo = info;
            type = notificationInfo.eventType;
        }
        else{
            // A new record takes its event type from the picker's "new_event" extra and every
            // other field from Settings defaults. Its band version is set to the current one, so
            // it is editable here, and the placeholder id -1 is replaced by the id that insert
            // returns.
            type = intent.getIntExtra("new_event", -1);

            if (type != -1) {
                int notificationType = Settings.defaultEventNotificationType;
                String template = Settings.defaultNotificationTemplate;
                NotificationSettings info2 = new NotificationSettings(-1, type, Settings.defaultParamN, Settings.defaultNotificationUseCustomIcon, Settings.defaultEventNotificationIcon, Settings.defaultEventNotificationIcon2, Settings.defaultNotificationIconSwapDelay, Settings.defaultVibrationTime, Settings.defaultVibrationDelay, Settings.defaultVibrationCount, Settings.defaultUserText, Settings.defaultTextType, template, notificationType, Settings.defaultNotificationDelay, Settings.defaultNotificationRepeatCount, Settings.defaultNotificationRepeatDelay, MainService.settings.mibandVersion, Settings.defaultNotificationScreenOn, Settings.defaultNotificationSilentMode, Settings.defaultNotificationVibrateMode, Settings.defaultNotificationNormalMode, Settings.defaultTextTranslit, Settings.defaultNotificationEnabled, Settings.defaultEventNotificationState);
                notificationInfo = info2;
                notificationInfo.id = NotificationDatabase.insert(info2);
            }
        }
        if(notificationInfo == null){
            AppUtils.logError("EventNotificationEditActivity.onCreate mNotificationInfo == null");
            return;
        }
        // The event type doubles as the index into events_array, the same array the picker built
        // its list from.
        String title = getResources().getStringArray(R.array.events_array)[type];
        setToolbarTitle(title != null ? title : "-");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the record id so that a recreated activity reloads this record.
        if(notificationInfo != null) outState.putInt("id", notificationInfo.id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared notification controller when the editor is destroyed, if one exists.
        if(NotificationController.instance != null) NotificationController.release();
    }

    /**
     * Adds the check and delete actions that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);

        return true;
    }
}
