/*
 * Edits one per-contact SMS notification rule stored in SmsNotificationDb. onCreate resolves the
 * rule into notificationInfo: it loads it by id from the intent or saved state, or builds it from
 * defaults for a "new_contact" extra and inserts it. setHomeEnabled copies the item's fields into
 * the preference widgets and shows only the widgets that match the item's type.
 * onPreferenceChanged reads every preference back into the item, clamps the values, saves the row,
 * and then calls setHomeEnabled and refreshPreferences2 again so the screen follows the new
 * values. The toolbar check action sends a sample alert to a connected device, and the delete
 * action removes the row and closes the screen.
 */
package evmero.amazfitmaster.sms_notification;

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
import android.view.MenuInflater;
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
import unnamed.IconUtils;
import unnamed.SmsNotificationItem;
import unnamed.NotificationProcessor;
import unnamed.SettingsFragment;
import unnamed.Settings;
import unnamed.SmsNotificationDb;
import unnamed.SmsNotificationFragment;

/**
 * Serves as its own preference callback receiver, so the populate, summary and change handlers
 * below all work on the single notificationInfo field.
 */
public class SmsNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {


    /**
     * Application context taken in onCreate. It is used to load icons, show toasts and start the
     * template editor, and it stays valid after this activity is destroyed.
     */
    public Context context;

    /**
     * The rule being edited. It stays null until onCreate resolves it, and every handler below
     * returns early while it is null, so the screen stays blank rather than failing.
     */
    public SmsNotificationItem notificationInfo;


    // ============================================================


    @Override
    public void initContent(Bundle savedInstanceState) {

        // Registers this activity as the MaterialMainActivity.PreferenceCallbacks receiver that
        // the preference screen reports to.
        setCallbacks(this);


        // ------------------------------------


        setToolbarTitle("--");


        // Selects the preference set for this screen. Each key looked up later must exist in it,
        // because every findPreference result is cast and used with no null check.
        setPreferenceKey("sms_notification_preferences");

        // Matches the toolbar colour to the main screen's shared static colour.
        setToolbarColor(MainActivity.toolbarColor);


    }

    /**
     * Fills every widget from notificationInfo and then sets visibility by type. The state
     * argument plays no part in the result. onPreferenceChanged calls this again after each save,
     * so every step must be safe to repeat.
     */
    @Override
    public void setHomeEnabled(boolean state) {

        // Without the device manager the screen is left unfilled.
        if (MainService.deviceManager == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }

        SettingsFragment screen = getSettingsFragment();

        // The fragment may not exist yet, and the item is null when onCreate could not resolve a
        // rule. Both cases leave the widgets untouched.
        if (screen == null || notificationInfo == null) {
            return;
        }


        // ------------------------------------
        // ------------------------------------


        ListPreference pListNotificationType = (ListPreference) screen.findPreference("notification_type");

        // Entries and values are set in code from two parallel arrays, so index i of one must
        // describe index i of the other.
        String[] arrayTypeValues = getResources().getStringArray(R.array.sms_notification_type_values);
        pListNotificationType.setEntryValues(arrayTypeValues);
        pListNotificationType.setEntries(getResources().getStringArray(R.array.sms_notification_type));

        // Selects the entry whose value string equals the item's int type. For example, if type is
        // 2 and "2" sits at index 1, setValueIndex(1) runs. If no value matches, the list keeps
        // its previous selection.
        for (int i = 0; i < arrayTypeValues.length; i++) {
            if (arrayTypeValues[i].equals(String.valueOf(notificationInfo.type))) {
                pListNotificationType.setValueIndex(i);
                break;
            }
        }


        // ------------------------------------


        CheckBoxPreference pCheckUseCustomIcon = (CheckBoxPreference) screen.findPreference("notification_use_custom_icon");
        // Flags are stored as ints, and only a value of exactly 1 counts as checked.
        pCheckUseCustomIcon.setChecked(notificationInfo.useCustomIcon == 1);

        IconPreference pimage = (IconPreference) screen.findPreference("notification_icon");
        // Loads the drawable for the stored icon id and records the id on the preference, so the
        // picker shows and knows the current choice.
        Drawable drawable = IconUtils.getIconDrawable(context, notificationInfo.icon);
        IconUtils.prepareDrawable(drawable);
        pimage.setIcon(drawable);
        pimage.setIconId(notificationInfo.icon);

        // The second icon is used only by the double-icon type, where the two icons alternate
        // every iconSwapDelay.
        IconPreference pimage2 = (IconPreference) screen.findPreference("notification_icon2");
        drawable = IconUtils.getIconDrawable(context, notificationInfo.icon2);
        IconUtils.prepareDrawable(drawable);
        pimage2.setIcon(drawable);
        pimage2.setIconId(notificationInfo.icon2);

        IntEditTextPreference pTextSwapDelay = (IntEditTextPreference) screen.findPreference("notification_icon_swap_delay");
        // Numeric fields are held as text in IntEditTextPreference, so each int is converted with
        // String.valueOf.
        pTextSwapDelay.setText(String.valueOf(notificationInfo.iconSwapDelay));

        IntEditTextPreference pTextVibrateCount = (IntEditTextPreference) screen.findPreference("vibration_count");
        pTextVibrateCount.setText(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference pTextVibrateTime = (IntEditTextPreference) screen.findPreference("vibration_time");
        pTextVibrateTime.setText(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference pTextPauseTime = (IntEditTextPreference) screen.findPreference("vibration_delay");
        pTextPauseTime.setText(String.valueOf(notificationInfo.vibrationDelay));

        // userText is passed as is. onPreferenceChanged falls back to Settings.defaultUserText
        // when the preference has no value.
        CustomEditTextPreference pTextUserText = (CustomEditTextPreference) screen.findPreference("user_text");
        pTextUserText.setText(notificationInfo.userText);

        CheckBoxPreference pCheckUpperCase = (CheckBoxPreference) screen.findPreference("upper_case");
        pCheckUpperCase.setChecked(notificationInfo.upperCase == 1);

        CheckBoxPreference pCheckTranslit = (CheckBoxPreference) screen.findPreference("text_translit");
        pCheckTranslit.setChecked(notificationInfo.translit == 1);

        IntEditTextPreference pTextDelay = (IntEditTextPreference) screen.findPreference("notification_delay");
        pTextDelay.setText(String.valueOf(notificationInfo.delay));

        IntEditTextPreference pTextRepeatCount = (IntEditTextPreference) screen.findPreference("notification_repeat_count");
        pTextRepeatCount.setText(String.valueOf(notificationInfo.repeatCount));

        IntEditTextPreference pTextRepeatDelay = (IntEditTextPreference) screen.findPreference("notification_repeat_delay");
        pTextRepeatDelay.setText(String.valueOf(notificationInfo.repeatDelay));

        // Filters are shown in the normalized form that onPreferenceChanged stored.
        CustomEditTextPreference pTextFilterContentInclude =
                (CustomEditTextPreference) screen.findPreference("filter_content_include");
        pTextFilterContentInclude.setText(notificationInfo.filterContentInclude);
        CustomEditTextPreference pTextFilterContentExclude =
                (CustomEditTextPreference) screen.findPreference("filter_content_exclude");
        pTextFilterContentExclude.setText(notificationInfo.filterContentExclude);

        CheckBoxPreference pCheckNotificationScreenOn =
                (CheckBoxPreference) screen.findPreference("notification_screen_on");
        pCheckNotificationScreenOn.setChecked(notificationInfo.screenOn == 1);
        CheckBoxPreference pCheckNotificationSilentMode =
                (CheckBoxPreference) screen.findPreference("notification_silent_mode");
        pCheckNotificationSilentMode.setChecked(notificationInfo.silentMode == 1);
        CheckBoxPreference pCheckNotificationVibrateMode =
                (CheckBoxPreference) screen.findPreference("notification_vibrate_mode");
        pCheckNotificationVibrateMode.setChecked(notificationInfo.vibrateMode == 1);
        CheckBoxPreference pCheckNotificationNormalMode =
                (CheckBoxPreference)   screen.findPreference("notification_normal_mode");
        pCheckNotificationNormalMode.setChecked(notificationInfo.normalMode == 1);
        CheckBoxPreference pCheckNotificationBtOff =
                (CheckBoxPreference) screen.findPreference("notification_bt_off");
        pCheckNotificationBtOff.setChecked(notificationInfo.notificationBtOff == 1);


        // ------------------------------------


        Preference pSetTemplate = screen.findPreference("set_template");
        // Opens the template editor for templateAlert rules. This button is visible only for that
        // type.
        pSetTemplate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The application context is not an Activity, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(context, NotificationTemplateActivity.class);
                intent.putExtra("template", notificationInfo.template);
                intent.putExtra("type", NotificationTemplateActivity.MODE_SMS);
                intent.putExtra("package_name", "sms");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Translit and upper-case flags travel through static fields on the target class
                // rather than as extras, so they reflect the item at the moment of the click.
                NotificationTemplateActivity.translit = notificationInfo.translit;
                NotificationTemplateActivity.upperCase = notificationInfo.upperCase;

                // The runnable copies NotificationTemplateActivity.template back into the item and
                // saves the row. It relies on that static field holding the edited template by the
                // time the runnable runs.
                NotificationTemplateActivity.destroyCallback = new Runnable() {
                    @Override
                    public void run() {

                        notificationInfo.template = NotificationTemplateActivity.template;

                        SmsNotificationDb.updateRow(notificationInfo);
                    }
                };


                context.startActivity(intent);

                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs after the editor is started.
                return false;
            }
        });


        // ------------------------------------
        // ------------------------------------


        PreferenceCategory pCategoryMain = (PreferenceCategory) screen.findPreference("main_category");
        PreferenceCategory pCategoryAdv = (PreferenceCategory) screen.findPreference("adv_category");
        // This is the repeat-delay field itself, not a category, so showing or hiding it affects
        // only that one field.
        Preference pCategoryRepeat = pTextRepeatDelay;
        PreferenceCategory pFiltersCategory = (PreferenceCategory) screen.findPreference("filters_category");


        // Версия mi band в настройках отлична от версии в бд
        if (MainService.settings.mibandVersion != notificationInfo.mibandVersion) {

            AppUtils.showToast(context, R.string.diff_miband_version, Toast.LENGTH_LONG);

            pListNotificationType.setEnabled(false);

            pCategoryMain.setEnabled(false);
            pCategoryAdv.setEnabled(false);
            pFiltersCategory.setEnabled(false);
        }


        // Сброс видимости параметров
        pTextVibrateTime.setVisible(false);
        pTextPauseTime.setVisible(false);
        pTextVibrateCount.setVisible(false);
        pTextUserText.setVisible(false);
        pCheckTranslit.setVisible(false);
        pCheckUseCustomIcon.setVisible(false);
        pimage.setVisible(false);
        pimage2.setVisible(false);
        pTextSwapDelay.setVisible(false);
        pSetTemplate.setVisible(false);
        pCategoryMain.setVisible(true);
        pCategoryRepeat.setVisible(true);

        // repeatCount is clamped to at least 1 when saved, so 1 means a single alert, and the
        // delay between repeats does not apply.
        if (notificationInfo.repeatCount == 1) pCategoryRepeat.setVisible(false);

        // Установка нужных видимости параметров уведомления
        if (notificationInfo.type == NotificationProcessor.iconAlert) {

            pimage.setVisible(true);

        } else if (notificationInfo.type == NotificationProcessor.iconAlertDouble) {

            pimage.setVisible(true);
            pimage2.setVisible(true);
            pTextSwapDelay.setVisible(true);

        } else if (notificationInfo.type == NotificationProcessor.customAlert) {

            pTextVibrateTime.setVisible(true);
            // The pause between vibrations matters only when there are several. For example, a
            // count of 1 hides the pause and a count of 3 shows it.
            if (notificationInfo.vibrationCount > 1) pTextPauseTime.setVisible(true);
            pTextVibrateCount.setVisible(true);

        } else if (notificationInfo.type == NotificationProcessor.textAlert) {

            pCheckUseCustomIcon.setVisible(true);
            // The icon picker follows the custom-icon flag. Because this method runs again after
            // each change, ticking the box makes the picker appear straight away.
            pimage.setVisible(notificationInfo.useCustomIcon == 1);
            pTextUserText.setVisible(true);
            pCheckTranslit.setVisible(true);

        } else if (notificationInfo.type == NotificationProcessor.textAlertExt) {

            pCheckUseCustomIcon.setVisible(true);
            pimage.setVisible(notificationInfo.useCustomIcon == 1);
            pCheckTranslit.setVisible(true);

        } else if (notificationInfo.type == NotificationProcessor.templateAlert) {

            pSetTemplate.setVisible(true);
            pCheckTranslit.setVisible(true);

        } else if (notificationInfo.type == NotificationProcessor.highlightAlert
                || notificationInfo.type == NotificationProcessor.callAlert) {

            // Highlight and call alerts hide the whole main category.
            pCategoryMain.setVisible(false);
        }


    }

    /**
     * Writes each numeric field's summary as its text, a space and a unit string. For example, a
     * vibration time of "500" becomes "500" followed by the ms string.
     */
    @Override
    public void refreshPreferences2() {


        // Summaries are built from the widgets, but the filters are read from the item, so the
        // item must exist.
        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onPostInitSummary mNotificationInfo == null");
            return;
        }

        SettingsFragment screen = getSettingsFragment();
        if (screen == null) {
            return;
        }


        // ------------------------------------
        // ------------------------------------


        IntEditTextPreference pTextSwapDelay = (IntEditTextPreference) screen.findPreference("notification_icon_swap_delay");
        pTextSwapDelay.setSummary(pTextSwapDelay.getText() + " " + getString(R.string.ms));

        IntEditTextPreference pTextVibrateCount = (IntEditTextPreference) screen.findPreference("vibration_count");
        pTextVibrateCount.setSummary(pTextVibrateCount.getText() + " " + getString(R.string.count));

        IntEditTextPreference pTextVibrateTime = (IntEditTextPreference) screen.findPreference("vibration_time");
        pTextVibrateTime.setSummary(pTextVibrateTime.getText() + " " + getString(R.string.ms));

        IntEditTextPreference pTextPauseTime = (IntEditTextPreference) screen.findPreference("vibration_delay");
        pTextPauseTime.setSummary(pTextPauseTime.getText() + " " + getString(R.string.ms));

        IntEditTextPreference pTextDelay = (IntEditTextPreference) screen.findPreference("notification_delay");
        pTextDelay.setSummary(pTextDelay.getText() + " " + getString(R.string.sec));

        IntEditTextPreference pTextRepeatCount = (IntEditTextPreference) screen.findPreference("notification_repeat_count");
        pTextRepeatCount.setSummary(pTextRepeatCount.getText() + " " + getString(R.string.count));

        IntEditTextPreference pTextRepeatDelay = (IntEditTextPreference) screen.findPreference("notification_repeat_delay");
        pTextRepeatDelay.setSummary(pTextRepeatDelay.getText() + " " + getString(R.string.sec));


        // ------------------------------------


        CustomEditTextPreference pTextFilterContentInclude =
                (CustomEditTextPreference) screen.findPreference("filter_content_include");
        // Resets the text to the item's normalized filter, so the field shows what was actually
        // stored. An empty filter gets the not-set summary instead of a blank one. The field must
        // not be null here, since isEmpty is called on it.
        pTextFilterContentInclude.setText(notificationInfo.filterContentInclude);
        if (notificationInfo.filterContentInclude.isEmpty())
            pTextFilterContentInclude.setSummary(getString(R.string.not_set));

        CustomEditTextPreference pTextFilterContentExclude =
                (CustomEditTextPreference) screen.findPreference("filter_content_exclude");
        pTextFilterContentExclude.setText(notificationInfo.filterContentExclude);
        if (notificationInfo.filterContentExclude.isEmpty())
            pTextFilterContentExclude.setSummary(getString(R.string.not_set));

    }

    /**
     * The key argument is not used. Every field is read back on each change, so a single edit
     * rewrites the whole row.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }


        // ------------------------------------
        // ------------------------------------


        notificationInfo.useCustomIcon = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_use_custom_icon", Settings.defaultNotificationUseCustomIcon);

        notificationInfo.icon = AppUtils.getIntPref(
                sharedPreferences, "notification_icon", Settings.defaultNotificationIcon);

        notificationInfo.icon2 = AppUtils.getIntPref(
                sharedPreferences, "notification_icon2", Settings.defaultNotificationIcon2);

        notificationInfo.iconSwapDelay = AppUtils.getIntPref(
                sharedPreferences, "notification_icon_swap_delay", Settings.defaultNotificationIconSwapDelay);

        // Only an upper bound applies to the swap delay. For example, 45000 becomes 30000, and
        // small or negative values pass through unchanged.
        if (notificationInfo.iconSwapDelay > 30000) notificationInfo.iconSwapDelay = 30000;

        notificationInfo.vibrationTime = AppUtils.getIntPref(
                sharedPreferences, "vibration_time", Settings.defaultVibrationTime);

        // Values below the minimum are raised to it, and a toast built from a format string tells
        // the user the minimum. The toast uses MainService.context rather than this activity.
        if (notificationInfo.vibrationTime < Settings.minVibrationTime) {
            notificationInfo.vibrationTime = Settings.minVibrationTime;
            AppUtils.showToastText(MainService.context, String.format(
                    getString(R.string.vibration_time_min), Settings.minVibrationTime), 0);
        }

        // After the lower check, the vibration time is capped at 10000. For example, 20000 is
        // saved as 10000 without a toast.
        if (notificationInfo.vibrationTime > 10000) notificationInfo.vibrationTime = 10000;


        // ------------------------------------


        notificationInfo.vibrationDelay = AppUtils.getIntPref(
                sharedPreferences, "vibration_delay", Settings.defaultVibrationDelay);

        // Same minimum-plus-toast rule as the vibration time, then a cap of 10000.
        if (notificationInfo.vibrationDelay < Settings.minVibrationDelay) {
            notificationInfo.vibrationDelay = Settings.minVibrationDelay;
            AppUtils.showToastText(MainService.context, String.format(
                    getString(R.string.vibration_delay_min), Settings.minVibrationDelay), 0);
        }

        if (notificationInfo.vibrationDelay > 10000) notificationInfo.vibrationDelay = 10000;


        // ------------------------------------


        notificationInfo.vibrationCount = AppUtils.getIntPref(
                sharedPreferences, "vibration_count", Settings.defaultVibrationCount);

        // The count has a minimum with a toast, then a cap of 50. For example, 80 is saved as 50.
        // The count also decides whether the pause field is shown.
        if (notificationInfo.vibrationCount < Settings.minVibrationCount) {
            notificationInfo.vibrationCount = Settings.minVibrationCount;
            AppUtils.showToastText(MainService.context, String.format(
                    getString(R.string.vibration_count_min), Settings.minVibrationCount), 0);
        }

        if (notificationInfo.vibrationCount > 50) notificationInfo.vibrationCount = 50;


        // ------------------------------------


        notificationInfo.userText = sharedPreferences.getString("user_text", Settings.defaultUserText);

        // These two flags also feed the template editor through its static fields when it is
        // opened.
        notificationInfo.upperCase = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "upper_case", Settings.defaultUpperCase);
        notificationInfo.translit = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "text_translit", Settings.defaultTextTranslit);


        // ------------------------------------


        notificationInfo.type = AppUtils.getIntPref(
                sharedPreferences, "notification_type", Settings.defaultSmsNotificationType);


        // ------------------------------------


        notificationInfo.delay = AppUtils.getIntPref(
                sharedPreferences, "notification_delay", Settings.defaultNotificationDelay);

        // The delay is capped at 30000 with no lower bound.
        if (notificationInfo.delay > 30000) notificationInfo.delay = 30000;


        // ------------------------------------


        notificationInfo.repeatCount = AppUtils.getIntPref(
                sharedPreferences, "notification_repeat_count", Settings.defaultNotificationRepeatCount);

        // Keeps the repeat count between 1 and 20. For example, 0 becomes 1 and 25 becomes 20. The
        // lower bound is what lets setHomeEnabled treat 1 as "no repeats".
        if (notificationInfo.repeatCount < 1) notificationInfo.repeatCount = 1;
        if (notificationInfo.repeatCount > 20) notificationInfo.repeatCount = 20;


        notificationInfo.repeatDelay = AppUtils.getIntPref(
                sharedPreferences, "notification_repeat_delay", Settings.defaultNotificationRepeatDelay);

        // The repeat delay has the same 30000 cap as the other delays.
        if (notificationInfo.repeatDelay > 30000) notificationInfo.repeatDelay = 30000;


        // ------------------------------------


        notificationInfo.filterContentInclude = AppUtils.normalizeFilter(
                sharedPreferences.getString("filter_content_include", Settings.defaultFilterContent));

        notificationInfo.filterContentExclude = AppUtils.normalizeFilter(
                sharedPreferences.getString("filter_content_exclude", Settings.defaultFilterContent));


        // Per-mode flags, along with a Bluetooth-off flag that uses a differently named Settings
        // default.
        notificationInfo.screenOn = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_screen_on", Settings.defaultNotificationScreenOn);
        notificationInfo.silentMode = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_silent_mode", Settings.defaultNotificationSilentMode);
        notificationInfo.vibrateMode = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_vibrate_mode", Settings.defaultNotificationVibrateMode);
        notificationInfo.normalMode = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_normal_mode", Settings.defaultNotificationNormalMode);
        notificationInfo.notificationBtOff = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_bt_off", Settings.DEFAULT_BT_OFF);


        // ------------------------------------


        SmsNotificationDb.updateRow(notificationInfo);

        // Repopulates the widgets with the clamped values and reapplies type-based visibility,
        // then refreshes the summaries in that order, so summaries read the refreshed texts.
        setHomeEnabled(false);

        refreshPreferences2();

    }


    // ============================================================


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the item is resolved, so any content setup it triggers sees a
        // null notificationInfo and stops at the null checks.
        super.onCreate(savedInstanceState);

        // Stored in the field used by the click listener and the icon loading.
        context = this.getApplicationContext();


        if (MainService.deviceManager == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }


        // ------------------------------------


        // Получаем данные уведомления из интента
        Intent intent = getIntent();
        if (intent == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreate intent == null");
            return;
        }


        // ------------------------------------


        // Получаем id уведомления, если пришли из списка
        SmsNotificationItem notificationDBInfo = null;
        int id = intent.getIntExtra("id", -1);
        // After the activity is recreated, the id saved by onSaveInstanceState is used. This stops
        // a "new_contact" intent from inserting a second row. An id in the intent takes priority.
        if (id == -1 && savedInstanceState != null) id = savedInstanceState.getInt("id", -1);


        // An existing rule is loaded from the database. A missing row leaves notificationInfo
        // null.
        if (id != -1) {

            // Получаем данные из БД
            notificationDBInfo = SmsNotificationDb.getRow(id);

            if (notificationDBInfo == null) {
                AppUtils.log("SmsNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }

            // запишем данные в текущее уведомление
            notificationInfo = notificationDBInfo;

        } else {

            // Нет id, значит пришли создавать новое уведомление

            // Получаем контакт для нового уведомления
            String neNotification = intent.getStringExtra("new_contact");

            // A new rule is built from Settings defaults with id -1 and stamped with the current
            // band version, so the version-mismatch lock does not apply to it. insertRow's return
            // value becomes its id, which onSaveInstanceState later saves.
            if (neNotification != null) {

                // Создаем новое уведомление с переданным контактом
                notificationInfo = new SmsNotificationItem(
                        -1, // id, -1 == новое
                        neNotification,
                        Settings.defaultNotificationUseCustomIcon,
                        Settings.defaultNotificationIcon,
                        Settings.defaultNotificationIcon2,
                        Settings.defaultNotificationIconSwapDelay,
                        Settings.defaultVibrationTime,
                        Settings.defaultVibrationDelay,
                        Settings.defaultVibrationCount,
                        Settings.defaultUserText,
                        Settings.defaultTextType,
                        Settings.defaultNotificationTemplate,
                        Settings.defaultSmsNotificationType, // type
                        Settings.defaultNotificationDelay, // delay
                        Settings.defaultNotificationRepeatCount, // repeat count
                        Settings.defaultNotificationRepeatDelay, // repeat delay
                        Settings.defaultFilterContent, // filter include
                        Settings.defaultFilterContent, // filter exclude
                        MainService.settings.mibandVersion, // версия
                        Settings.defaultNotificationScreenOn,
                        Settings.defaultNotificationSilentMode,
                        Settings.defaultNotificationVibrateMode,
                        Settings.defaultNotificationNormalMode,
                        Settings.DEFAULT_BT_OFF,
                        Settings.defaultTextTranslit,
                        Settings.defaultUpperCase,
                        Settings.defaultNotificationEnabled
                );

                // сохраняем созданное уведомление в БД
                notificationInfo.id = SmsNotificationDb.insertRow(notificationInfo);


            }

        }


        // Reached when the intent had neither an id nor a contact, or when the row lookup failed.
        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreate mNotificationInfo == null");
            return;
        }


        // The toolbar shows the contact's display name, or "-" when getContactName returns null.
        String title = AppUtils.getContactName(MainService.context, notificationInfo.fromContact);
        setToolbarTitle(title == null ? "-" : title);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        // Adds the check (test) and delete actions that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.toolbar_menu_check_delete, menu);

        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Defers entirely to the parent class.
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the id, so a recreated screen reloads the stored row instead of rebuilding
        // the item.
        if (notificationInfo != null) outState.putInt("id", notificationInfo.id);
    }

    @Override
    public void onDestroy() {
        // Refreshes the rule list when its fragment's static context is set, so edits and
        // deletions show up after returning.
        super.onDestroy();


        // ------------------------------------


        // Обновим список уведомлений
        if (SmsNotificationFragment.context != null) SmsNotificationFragment.updateListView();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both guards pass the item to the parent handler, so the home and back actions still work
        // when nothing is loaded.
        if (MainService.deviceManager == null) {
            AppUtils.log("SmsNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }

        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
            return super.onOptionsItemSelected(item);
        }


        switch (item.getItemId()) {

            case R.id.toolbar_action_check:


                // A test is sent only when the device is connected and the rule's band version
                // matches the settings. Otherwise the tap is consumed silently.
                if (MainService.deviceManager.isConnected()
                        && notificationInfo.mibandVersion == MainService.settings.mibandVersion)
                {

                    // Queues a sample alert built from the current rule, with a fixed sample
                    // sender and text, the literal 1 and 0 in place of the rule's repeat count and
                    // repeat delay, and the default mode flags instead of the rule's own.
                    MainService.cacheHelper.add(new AlarmNotificationMessage(
                                    NotificationProcessor.removeNotificationId, null,
                                    notificationInfo.useCustomIcon,
                                    notificationInfo.icon,
                                    notificationInfo.icon2,
                                    notificationInfo.iconSwapDelay,
                                    notificationInfo.vibrationTime,
                                    notificationInfo.vibrationDelay,
                                    notificationInfo.vibrationCount,
                                    notificationInfo.userText,
                                    notificationInfo.textType,
                                    notificationInfo.template,
                                    notificationInfo.type,
                                    notificationInfo.delay, 1, 0,
                                    "sms",
                                    "Alex Sample", "Hello!", Settings.defaultNotificationScreenOn,
                                    Settings.defaultNotificationSilentMode, Settings.defaultNotificationVibrateMode, Settings.defaultNotificationNormalMode,
                                    notificationInfo.translit, notificationInfo.upperCase, "Sms"
                            )
                    );


                    // The queue is processed immediately, so the test goes out right after the
                    // tap.
                    MainService.cacheHelper.processQueue();


                }


                return true;

            case R.id.toolbar_action_delete:

                // Removes the row, refreshes the list directly and then closes. onDestroy
                // refreshes the list a second time when the fragment context is set.
                SmsNotificationDb.removeRow(notificationInfo.id);

                SmsNotificationFragment.updateListView();

                finish();

                return true;

            default:
                // Other items, such as home, go to the parent handler.
                return super.onOptionsItemSelected(item);
        }
    }

}
