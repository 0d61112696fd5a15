/*
 * Edits one per-app notification rule: either an existing row loaded by id, or a new row built
 * from defaults for a chosen package and inserted at once. onCreate loads notificationInfo.
 * setHomeEnabled copies its fields into the preference screen and picks which preferences are
 * visible for the alert type, and refreshPreferences2 writes summaries with units. Each change
 * reaches onPreferenceChanged, which reads every key back, clamps the numbers and runs both
 * methods again. The toolbar check action queues a test alert, the delete action removes the row,
 * and the list in AppNotificationFragment is refreshed afterwards.
 */
package evmero.amazfitmaster.app_notification;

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
import unnamed.AppNotificationDb;
import unnamed.AppNotificationFragment;
import unnamed.IconUtils;
import unnamed.AppNotificationConfig;
import unnamed.NotificationProcessor;
import unnamed.SettingsFragment;
import unnamed.AppUtils;
import unnamed.Settings;

/**
 * Edits one AppNotificationConfig row. Every preference change is copied into notificationInfo and
 * written straight to AppNotificationDb; there is no separate save step.
 */
public class AppNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    /**
     * Application context assigned in onCreate; it is used to load icons, start the template
     * editor and look up the app name.
     */
    public Context context;
    /**
     * The row being edited. It stays null when the device manager or the intent is missing, when a
     * stored id has no row, or when no extra names a package; each callback then logs and returns.
     */
    public AppNotificationConfig notificationInfo;

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        // Registers this activity for the PreferenceCallbacks methods below. The "--" title is a
        // placeholder, and onCreate sets the real title from the package name.
        setCallbacks(this);
        setToolbarTitle("--");
        setPreferenceKey("app_notification_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    @Override
    public void setHomeEnabled(boolean v)
    {
        // Without a device manager the screen is left unpopulated. The same happens when
        // notificationInfo is null.
        if (MainService.deviceManager == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }

        if (notificationInfo == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onCreatePreferences mNotificationInfo == null");
            return;
        }

        // Without the settings fragment there is no preference to fill, so the method stops here.
        SettingsFragment pF = getSettingsFragment();
        if (pF == null) return;

        // The type list is matched by comparing the stored int, as a string, with each entry
        // value; for example type 3 selects the entry "3". If nothing matches, no index is set and
        // the list keeps its previous value.
        ListPreference type = (ListPreference) pF.findPreference("notification_type");
        String[] typeValues = getResources().getStringArray(R.array.app_notification_type_values);
        type.setEntryValues(typeValues);
        type.setEntries(getResources().getStringArray(R.array.app_notification_type));

        for (int q = 0; q < typeValues.length; q++)
        {
            if (typeValues[q].equals(String.valueOf(notificationInfo.type)))
            {
                type.setValueIndex(q);
                break;
            }
        }

        CheckBoxPreference useCustomIcon = (CheckBoxPreference) pF.findPreference("notification_use_custom_icon");
        // Flags are stored as ints, and only the value 1 counts as checked.
        useCustomIcon.setChecked(notificationInfo.useCustomIcon == 1);

        IconPreference buttonIcon = (IconPreference) pF.findPreference("notification_icon");
        // Each icon preference gets both the styled drawable it shows and the numeric icon id.
        Drawable iconDrawable = IconUtils.loadIcon(context, notificationInfo.icon);
        IconUtils.applyIconStyle(iconDrawable);
        buttonIcon.setIcon(iconDrawable);
        buttonIcon.setIconId(notificationInfo.icon);

        IconPreference buttonIcon2 = (IconPreference) pF.findPreference("notification_icon2");
        Drawable iconDrawable2 = IconUtils.loadIcon(context, notificationInfo.icon2);
        IconUtils.applyIconStyle(iconDrawable2);
        buttonIcon2.setIcon(iconDrawable2);
        buttonIcon2.setIconId(notificationInfo.icon2);

        IntEditTextPreference iconSwapDelay = (IntEditTextPreference) pF.findPreference("notification_icon_swap_delay");
        // The int preferences are edited as text, so each number is set as its decimal string.
        iconSwapDelay.setText(String.valueOf(notificationInfo.iconSwapDelay));

        IntEditTextPreference vibrationCount = (IntEditTextPreference) pF.findPreference("vibration_count");
        vibrationCount.setText(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference vibrationTime = (IntEditTextPreference) pF.findPreference("vibration_time");
        vibrationTime.setText(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference vibrationDelay = (IntEditTextPreference) pF.findPreference("vibration_delay");
        vibrationDelay.setText(String.valueOf(notificationInfo.vibrationDelay));

        CustomEditTextPreference userText = (CustomEditTextPreference) pF.findPreference("user_text");
        userText.setText(notificationInfo.userText);

        CheckBoxPreference upperCase = (CheckBoxPreference) pF.findPreference("upper_case");
        upperCase.setChecked(notificationInfo.upperCase == 1);

        CheckBoxPreference showAppName = (CheckBoxPreference) pF.findPreference("show_app_name");
        showAppName.setChecked(notificationInfo.showAppName == 1);

        ListPreference titleCustomTypePreference = (ListPreference) pF.findPreference("title_custom_type");
        // setValueIndex treats the stored int as a position in the entry values, so titleSource,
        // contentSource, groupSummary, onlyAlertOnce and category must be valid positions in their
        // lists.
        titleCustomTypePreference.setValueIndex(notificationInfo.titleSource);

        ListPreference contentCustomTypePreference = (ListPreference) pF.findPreference("content_custom_type");
        contentCustomTypePreference.setValueIndex(notificationInfo.contentSource);

        ListPreference group = (ListPreference) pF.findPreference("group_summary");
        group.setValueIndex(notificationInfo.groupSummary);

        ListPreference alertOnce = (ListPreference) pF.findPreference("only_alert_once");
        alertOnce.setValueIndex(notificationInfo.onlyAlertOnce);

        CheckBoxPreference ignoreNonClearable = (CheckBoxPreference) pF.findPreference("ignore_non_clearable");
        ignoreNonClearable.setChecked(notificationInfo.ignoreNonClearable == 1);

        CheckBoxPreference textTranslit = (CheckBoxPreference) pF.findPreference("text_translit");
        textTranslit.setChecked(notificationInfo.textTranslit == 1);

        IntEditTextPreference delay = (IntEditTextPreference) pF.findPreference("notification_delay");
        delay.setText(String.valueOf(notificationInfo.delay));

        IntEditTextPreference repeatCount = (IntEditTextPreference) pF.findPreference("notification_repeat_count");
        repeatCount.setText(String.valueOf(notificationInfo.repeatCount));

        IntEditTextPreference repeatDelay = (IntEditTextPreference) pF.findPreference("notification_repeat_delay");
        repeatDelay.setText(String.valueOf(notificationInfo.repeatDelay));

        CustomEditTextPreference headerContainPreference = (CustomEditTextPreference) pF.findPreference("filter_header_include");
        headerContainPreference.setText(notificationInfo.filterHeaderInclude);
        CustomEditTextPreference contentContainPreference = (CustomEditTextPreference) pF.findPreference("filter_content_include");
        contentContainPreference.setText(notificationInfo.filterContentInclude);
        CustomEditTextPreference headerNotContainPreference = (CustomEditTextPreference) pF.findPreference("filter_header_exclude");
        headerNotContainPreference.setText(notificationInfo.filterHeaderExclude);
        CustomEditTextPreference contentNotContainPreference = (CustomEditTextPreference) pF.findPreference("filter_content_exclude");
        contentNotContainPreference.setText(notificationInfo.filterContentExclude);

        ListPreference categoryPreference = (ListPreference) pF.findPreference("category");
        categoryPreference.setValueIndex(notificationInfo.category);

        IntEditTextPreference ignoreTime = (IntEditTextPreference) pF.findPreference("notification_ignore_time");
        ignoreTime.setText(String.valueOf(notificationInfo.repeatIgnoreSeconds));

        CheckBoxPreference screenOn = (CheckBoxPreference) pF.findPreference("notification_screen_on");
        screenOn.setChecked(notificationInfo.screenOn == 1);

        CheckBoxPreference silentMode = (CheckBoxPreference) pF.findPreference("notification_silent_mode");
        silentMode.setChecked(notificationInfo.silentMode == 1);

        CheckBoxPreference vibrateMode = (CheckBoxPreference) pF.findPreference("notification_vibrate_mode");
        vibrateMode.setChecked(notificationInfo.vibrateMode == 1);

        CheckBoxPreference normalMode = (CheckBoxPreference) pF.findPreference("notification_normal_mode");
        normalMode.setChecked(notificationInfo.normalMode == 1);

        // The template editor is passed its inputs through static fields, and it returns the
        // result through template and destroyCallback.
        Preference openTemplateEditor = pF.findPreference("set_template");
        openTemplateEditor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference prefs)
            {
                Intent intent = new Intent(context, NotificationTemplateActivity.class);
                intent.putExtra("template", notificationInfo.template);
                intent.putExtra("type", NotificationTemplateActivity.MODE_APP);
                intent.putExtra("package_name", notificationInfo.packageName);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The editor reads translit and upper case from these static fields, not from the
                // intent, so they are assigned before startActivity.
                NotificationTemplateActivity.translit = notificationInfo.textTranslit;
                NotificationTemplateActivity.upperCase = notificationInfo.upperCase;

                // NotificationTemplateActivity runs this stored Runnable. It copies the static
                // template result into the notificationInfo captured here and saves that row.
                NotificationTemplateActivity.destroyCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notificationInfo.template = NotificationTemplateActivity.template;
                        AppNotificationDb.updateRow(notificationInfo);
                    }
                };
                context.startActivity(intent);
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });

        // The three groups are looked up so that a band version mismatch can disable each of them
        // as a whole.
        final PreferenceCategory mainCategory = (PreferenceCategory) pF.findPreference("main_category");
        final PreferenceCategory advCategory = (PreferenceCategory) pF.findPreference("adv_category");
        final PreferenceCategory filtersCategory = (PreferenceCategory) pF.findPreference("filters_category");

        // Settings made for another band version cannot be edited
        if (MainService.settings.mibandVersion != notificationInfo.mibandVersion)
        {
            // Only a toast explains the mismatch; the preferences stay filled but cannot be
            // changed.
            AppUtils.showToast(context, R.string.diff_miband_version, Toast.LENGTH_LONG);
            type.setEnabled(false);
            mainCategory.setEnabled(false);
            advCategory.setEnabled(false);
            filtersCategory.setEnabled(false);
        }

        // Every type-specific preference is hidden first, and each branch below then shows only
        // what its alert type uses. Because this method reruns after every change, switching the
        // type also hides the preferences of the old type.
        vibrationTime.setVisible(false);
        vibrationDelay.setVisible(false);
        vibrationCount.setVisible(false);
        userText.setVisible(false);
        textTranslit.setVisible(false);
        showAppName.setVisible(false);
        useCustomIcon.setVisible(false);
        buttonIcon.setVisible(false);
        buttonIcon2.setVisible(false);
        iconSwapDelay.setVisible(false);
        openTemplateEditor.setVisible(false);
        contentCustomTypePreference.setVisible(false);
        titleCustomTypePreference.setVisible(false);

        mainCategory.setVisible(true);
        repeatDelay.setVisible(true);

        // With a single repeat there is no gap between repeats, so the repeat delay is hidden.
        if (notificationInfo.repeatCount == 1) repeatDelay.setVisible(false);

        // For example, iconAlertDouble shows two icons and the swap delay, while customAlert shows
        // the vibration length and count, plus the pause between pulses only when vibrationCount
        // is above 1.
        if (notificationInfo.type == NotificationProcessor.iconAlert)
        {
            buttonIcon.setVisible(true);
        }
        else if (notificationInfo.type == NotificationProcessor.iconAlertDouble)
        {
            buttonIcon.setVisible(true);
            buttonIcon2.setVisible(true);
            iconSwapDelay.setVisible(true);
        }
        else if (notificationInfo.type == NotificationProcessor.customAlert)
        {
            vibrationTime.setVisible(true);

            if (notificationInfo.vibrationCount > 1)
                vibrationDelay.setVisible(true);

            vibrationCount.setVisible(true);
        }
        else if (notificationInfo.type == NotificationProcessor.textAlert)
        {
            useCustomIcon.setVisible(true);
            // For text alerts the icon picker follows the custom-icon checkbox: ticking it saves
            // 1, and the rerun from onPreferenceChanged makes the icon visible.
            buttonIcon.setVisible(notificationInfo.useCustomIcon == 1);
            userText.setVisible(true);
            textTranslit.setVisible(true);
            showAppName.setVisible(true);
        }
        else if (notificationInfo.type == NotificationProcessor.textAlertExt)
        {
            useCustomIcon.setVisible(true);
            buttonIcon.setVisible(notificationInfo.useCustomIcon == 1);
            textTranslit.setVisible(true);
            showAppName.setVisible(true);
            titleCustomTypePreference.setVisible(true);
            contentCustomTypePreference.setVisible(true);
            return;
        }
        else if (notificationInfo.type == NotificationProcessor.templateAlert)
        {
            openTemplateEditor.setVisible(true);
            showAppName.setVisible(true);
            textTranslit.setVisible(true);
        }
    }

    /**
     * Adds a unit to each number, for example "500 ms". Because onPreferenceChanged runs this
     * after setHomeEnabled has written the clamped values back, a typed swap delay of 45000 is
     * shown as "30000 ms".
     */
    @Override
    public void refreshPreferences2()
    {
        if (notificationInfo == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onPostInitSummary mNotificationInfo == null");
            return;
        }

        SettingsFragment pF = getSettingsFragment();
        if (pF == null) return;

        IntEditTextPreference iconSwapDelay = (IntEditTextPreference) pF.findPreference("notification_icon_swap_delay");
        iconSwapDelay.setSummary(iconSwapDelay.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationCount = (IntEditTextPreference) pF.findPreference("vibration_count");
        vibrationCount.setSummary(vibrationCount.getText() + " " + getString(R.string.count));

        IntEditTextPreference vibrationTime = (IntEditTextPreference) pF.findPreference("vibration_time");
        vibrationTime.setSummary(vibrationTime.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationDelay = (IntEditTextPreference) pF.findPreference("vibration_delay");
        vibrationDelay.setSummary(vibrationDelay.getText() + " " + getString(R.string.ms));

        IntEditTextPreference delay = (IntEditTextPreference) pF.findPreference("notification_delay");
        delay.setSummary(delay.getText() + " " + getString(R.string.sec));

        IntEditTextPreference repeatCount = (IntEditTextPreference) pF.findPreference("notification_repeat_count");
        repeatCount.setSummary(repeatCount.getText() + " " + getString(R.string.count));

        IntEditTextPreference repeatDelay = (IntEditTextPreference) pF.findPreference("notification_repeat_delay");
        repeatDelay.setSummary(repeatDelay.getText() + " " + getString(R.string.sec));

        CustomEditTextPreference headerInclude = (CustomEditTextPreference) pF.findPreference("filter_header_include");
        // A filter summary is replaced with the not-set text only when the saved filter is empty;
        // otherwise it is left unchanged. Each filter string must be non-null, or isEmpty throws.
        if (notificationInfo.filterHeaderInclude.isEmpty()) headerInclude.setSummary(getString(R.string.not_set));

        CustomEditTextPreference contentInclude = (CustomEditTextPreference) pF.findPreference("filter_content_include");
        if (notificationInfo.filterContentInclude.isEmpty()) contentInclude.setSummary(getString(R.string.not_set));

        CustomEditTextPreference headerExclude = (CustomEditTextPreference) pF.findPreference("filter_header_exclude");
        if (notificationInfo.filterHeaderExclude.isEmpty()) headerExclude.setSummary(getString(R.string.not_set));

        CustomEditTextPreference contentExclude = (CustomEditTextPreference) pF.findPreference("filter_content_exclude");
        if (notificationInfo.filterContentExclude.isEmpty()) contentExclude.setSummary(getString(R.string.not_set));

        IntEditTextPreference ignoreTime = (IntEditTextPreference) pF.findPreference("notification_ignore_time");
        ignoreTime.setSummary(ignoreTime.getText() + " " + getString(R.string.sec));
    }

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String s)
    {
        if (notificationInfo == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }

        // Every key is read on each change, whichever key s names, so the whole row is rebuilt
        // from the preference store each time.
        notificationInfo.useCustomIcon = AppUtils.readBoolean(prefs, "notification_use_custom_icon", Settings.defaultNotificationUseCustomIcon);
        notificationInfo.icon = AppUtils.readInt(prefs, "notification_icon", Settings.defaultNotificationIcon);
        notificationInfo.icon2 = AppUtils.readInt(prefs, "notification_icon2", Settings.defaultNotificationIcon2);
        notificationInfo.iconSwapDelay = AppUtils.readInt(prefs, "notification_icon_swap_delay", Settings.defaultNotificationIconSwapDelay);
        // The swap delay has only an upper bound, so 45000 becomes 30000.
        if (notificationInfo.iconSwapDelay > 30000) notificationInfo.iconSwapDelay = 30000;

        notificationInfo.vibrationTime = AppUtils.readInt(prefs, "vibration_time", Settings.defaultVibrationTime);
        // Values below the Settings.minVibrationTime minimum are raised to it, and a toast tells
        // the user. The cap is 10000, so 20000 becomes 10000.
        if (notificationInfo.vibrationTime < Settings.minVibrationTime)
        {
            notificationInfo.vibrationTime = Settings.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), Settings.minVibrationTime), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationTime > 10000) notificationInfo.vibrationTime = 10000;

        notificationInfo.vibrationDelay = AppUtils.readInt(prefs, "vibration_delay", Settings.defaultVibrationDelay);
        // The same clamping applies here: the minimum comes from Settings.minVibrationDelay, and the
        // maximum is 10000.
        if (notificationInfo.vibrationDelay < Settings.minVibrationDelay)
        {
            notificationInfo.vibrationDelay = Settings.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), Settings.minVibrationDelay), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationDelay > 10000) notificationInfo.vibrationDelay = 10000;

        notificationInfo.vibrationCount = AppUtils.readInt(prefs, "vibration_count", Settings.defaultVibrationCount);
        // The minimum comes from Settings.minVibrationCount, and the maximum is 50, so 80 becomes 50.
        if (notificationInfo.vibrationCount < Settings.minVibrationCount)
        {
            notificationInfo.vibrationCount = Settings.minVibrationCount;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), Settings.minVibrationCount), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationCount > 50) notificationInfo.vibrationCount = 50;

        // The user text is free text, so it is read as a plain string.
        notificationInfo.userText = prefs.getString("user_text", Settings.defaultUserText);
        notificationInfo.upperCase = AppUtils.readBoolean(prefs, "upper_case", Settings.defaultUpperCase);
        notificationInfo.showAppName = AppUtils.readBoolean(prefs, "show_app_name", Settings.defaultShowAppName);
        notificationInfo.titleSource = AppUtils.readInt(prefs, "title_custom_type", Settings.defaultTitleCustomType);
        notificationInfo.contentSource = AppUtils.readInt(prefs, "content_custom_type", Settings.defaultContentCustomType);
        notificationInfo.groupSummary = AppUtils.readInt(prefs, "group_summary", Settings.defaultGroupSummary);
        notificationInfo.onlyAlertOnce = AppUtils.readInt(prefs, "only_alert_once", Settings.defaultOnlyAlertOnce);
        notificationInfo.ignoreNonClearable = AppUtils.readBoolean(prefs, "ignore_non_clearable", Settings.defaultIgnoreNonClearable);
        notificationInfo.textTranslit = AppUtils.readBoolean(prefs, "text_translit", Settings.defaultTextTranslit);
        // The type read here decides which preferences setHomeEnabled shows when it reruns below.
        notificationInfo.type = AppUtils.readInt(prefs, "notification_type", Settings.defaultAppNotificationType);

        notificationInfo.delay = AppUtils.readInt(prefs, "notification_delay", Settings.defaultNotificationDelay);
        // The delay and the repeat delay are capped at 30000 and have no lower bound. The repeat
        // count is held between 1 and 20, so 0 becomes 1 and 25 becomes 20.
        if (notificationInfo.delay > 30000) notificationInfo.delay = 30000;

        notificationInfo.repeatCount = AppUtils.readInt(prefs, "notification_repeat_count", Settings.defaultNotificationRepeatCount);
        if (notificationInfo.repeatCount < 1) notificationInfo.repeatCount = 1;
        if (notificationInfo.repeatCount > 20) notificationInfo.repeatCount = 20;

        notificationInfo.repeatDelay = AppUtils.readInt(prefs, "notification_repeat_delay", Settings.defaultNotificationRepeatDelay);
        if (notificationInfo.repeatDelay > 30000) notificationInfo.repeatDelay = 30000;

        // Filters pass through AppUtils.normalizeFilter before they are stored. The exclude
        // filters use the same header and content defaults as the include filters.
        notificationInfo.filterHeaderInclude = AppUtils.normalizeFilter(prefs.getString("filter_header_include", Settings.defaultFilterHeader));
        notificationInfo.filterContentInclude = AppUtils.normalizeFilter(prefs.getString("filter_content_include", Settings.defaultFilterContent));
        notificationInfo.filterHeaderExclude = AppUtils.normalizeFilter(prefs.getString("filter_header_exclude", Settings.defaultFilterHeader));
        notificationInfo.filterContentExclude = AppUtils.normalizeFilter(prefs.getString("filter_content_exclude", Settings.defaultFilterContent));
        notificationInfo.category = AppUtils.readInt(prefs, "category", Settings.defaultCategory);

        notificationInfo.repeatIgnoreSeconds = AppUtils.readInt(prefs, "notification_ignore_time", Settings.defaultNotificationIgnoreTime);
        // The ignore time is capped at 600, so 900 becomes 600.
        if (notificationInfo.repeatIgnoreSeconds > 600) notificationInfo.repeatIgnoreSeconds = 600;

        notificationInfo.screenOn = AppUtils.readBoolean(prefs, "notification_screen_on", Settings.defaultNotificationScreenOn);
        notificationInfo.silentMode = AppUtils.readBoolean(prefs, "notification_silent_mode", Settings.defaultNotificationSilentMode);
        notificationInfo.vibrateMode = AppUtils.readBoolean(prefs, "notification_vibrate_mode", Settings.defaultNotificationVibrateMode);
        notificationInfo.normalMode = AppUtils.readBoolean(prefs, "notification_normal_mode", Settings.defaultNotificationNormalMode);

        // The row is saved before the screen is refilled, so the database holds the clamped
        // values.
        AppNotificationDb.updateRow(notificationInfo);

        // Refilling pushes the clamped values back into the preferences and reapplies visibility
        // for the current type. The summaries are then rebuilt from those texts.
        setHomeEnabled(false);
        refreshPreferences2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        // Without the device manager, notificationInfo stays null and every callback only logs.
        if (MainService.deviceManager == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        Intent intent = getIntent();
        if (intent == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onCreate intent == null");
            return;
        }

        int editRowId = intent.getIntExtra("id", -1);
        // After recreation, the intent for a new package still has no id, so the id saved in
        // onSaveInstanceState is used instead. This reloads the row already inserted rather than
        // inserting a second one.
        if (editRowId == -1 && savedInstanceState != null) editRowId = savedInstanceState.getInt("id", -1);
        if (editRowId != -1)
        {
            // If no row exists for the id, notificationInfo stays null.
            AppNotificationConfig notificationDBInfo = AppNotificationDb.getRow(editRowId);
            if (notificationDBInfo == null)
            {
                AppUtils.logError("AppNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }

            notificationInfo = notificationDBInfo;
        }
        else
        {
            String packageNameExtra = intent.getStringExtra("new_package");
            if (packageNameExtra != null)
            {
                String packageName = packageNameExtra;
                int icon = -1;

                // A few packages get a fixed icon id. Others are looked up, and -1 from the lookup
                // falls back to Settings.defaultNotificationIcon.
                if (packageName.equals("com.tencent.mm")) icon = 101;
                else if (packageName.equals("com.android.email") || packageName.equals("com.google.android.gm")) icon = 200;
                else
                {
                    icon = IconUtils.findIconResId(packageName);
                }

                if (icon == -1) icon = Settings.defaultNotificationIcon;

                // A new row has id -1 until insertRow returns its real id. Every setting comes
                // from the Settings defaults, and the row also stores the band version now in use,
                // which setHomeEnabled compares to decide whether editing is allowed.
                notificationInfo = new AppNotificationConfig(-1, packageName, Settings.defaultNotificationUseCustomIcon, icon, Settings.defaultNotificationIcon2, Settings.defaultNotificationIconSwapDelay,
                        Settings.defaultVibrationTime, Settings.defaultVibrationDelay, Settings
                        .defaultVibrationCount, Settings.defaultUserText, Settings.defaultTextType, Settings.defaultNotificationTemplate,
                        Settings.defaultAppNotificationType,
                        Settings.defaultNotificationDelay, Settings.defaultNotificationRepeatCount, Settings.defaultNotificationRepeatDelay,
                        Settings.defaultFilterHeader, Settings.defaultFilterContent, Settings.defaultFilterHeader, Settings.defaultFilterContent,
                        Settings.defaultCategory, MainService.settings.mibandVersion,
                        Settings.defaultNotificationIgnoreTime, Settings.defaultNotificationScreenOn, Settings.defaultNotificationSilentMode,
                        Settings.defaultNotificationVibrateMode, Settings.defaultNotificationNormalMode, Settings.defaultTextTranslit,
                        Settings.defaultShowAppName, Settings.defaultTitleCustomType, Settings.defaultContentCustomType, Settings.defaultGroupSummary,
                        Settings.defaultOnlyAlertOnce, Settings.defaultIgnoreNonClearable, Settings.defaultUpperCase, Settings.defaultNotificationEnabled);

                // For this package, the alert-once setting is replaced with
                // AppNotificationService.alertOnceOnly before the row is first saved.
                if (packageName.equals("com.whatsapp")) notificationInfo.onlyAlertOnce = AppNotificationService.alertOnceOnly;

                // The row is inserted straight away, so a chosen package has a stored rule even if
                // nothing is changed.
                notificationInfo.id = AppNotificationDb.insertRow(notificationInfo);
            }
        }

        if (notificationInfo != null)
        {
            // "all_apps" is the pseudo package from the chooser, so it gets its localized label
            // instead of an app name lookup.
            setToolbarTitle(notificationInfo.packageName.equals("all_apps") ? context.getString(R.string.all_apps) : AppUtils.getAppName(context, notificationInfo.packageName));
        }
        else AppUtils.logError("AppNotificationEditActivity.onCreate mNotificationInfo == null");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // The inflated menu supplies the check and delete actions handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving the id lets onCreate reload this row after recreation instead of creating a new
        // one.
        if (notificationInfo != null) outState.putInt("id", notificationInfo.id);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The rule list is refreshed only when the fragment has a context, so edits show up in the
        // list when this screen closes.
        if (AppNotificationFragment.context != null) AppNotificationFragment.updateListView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (MainService.deviceManager == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }

        if (notificationInfo == null)
        {
            AppUtils.logError("AppNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
            return super.onOptionsItemSelected(item);
        }

        int id = item.getItemId();
        if (id == R.id.toolbar_action_check)
        {
            // Sends a test notification with the current settings
            if (MainService.deviceManager.isConnected() && notificationInfo.mibandVersion == MainService.settings.mibandVersion)
            {
                // The test alert uses this row's icons, vibration, text and template with the
                // fixed texts "header" and "content". The package name is passed only when
                // textType is 0, and the screen-on and sound-mode flags come from the Settings
                // defaults, not from the row.
                AlarmNotificationMessage test = new AlarmNotificationMessage(
                        NotificationProcessor.removeNotificationId,
                        null, notificationInfo.useCustomIcon, notificationInfo.icon, notificationInfo.icon2,
                        notificationInfo.iconSwapDelay,
                        notificationInfo.vibrationTime, notificationInfo.vibrationDelay, notificationInfo.vibrationCount,
                        notificationInfo.userText,
                        notificationInfo.textType, notificationInfo.template, notificationInfo.type, notificationInfo
                        .delay,
                        1, 0, notificationInfo.textType == 0 ? notificationInfo.packageName : "",
                        "header", "content", Settings.defaultNotificationScreenOn, Settings.defaultNotificationSilentMode,
                        Settings.defaultNotificationVibrateMode, Settings.defaultNotificationNormalMode, notificationInfo.textTranslit,
                        notificationInfo.upperCase, ""
                );

                // The test message is queued, and the queue is processed at once.
                MainService.cacheHelper.add(test);
                MainService.cacheHelper.processQueue();
            }
            // The action counts as handled even when nothing was sent because the band is
            // disconnected or its version differs.
            return true;
        }
        else if (id == R.id.toolbar_action_delete)
        {
            // Delete removes the row and refreshes the list before finishing; onDestroy then
            // refreshes it again if the fragment has a context.
            AppNotificationDb.removeRow(notificationInfo.id);
            AppNotificationFragment.updateListView();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
