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
import unnamed.NotificationInfo3;
import unnamed.NotificationProcessor;
import unnamed.PreferenceScreenHolder;
import unnamed.Settings;
import unnamed.SmsNotificationDb;
import unnamed.SmsNotificationFragment;

public class SmsNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks {


    public Context context;

    public NotificationInfo3 notificationInfo;


    // ============================================================


    @Override
    public void initContent(Bundle savedInstanceState) {

        // Registers this activity as the PreferenceCallbacks target, so preference changes reach
        // onPreferenceChanged.
        setCallbacks(this);


        // ------------------------------------


        setToolbarTitle("--");


        setPreferencesXml("sms_notification_preferences");

        setToolbarColor(MainActivity.toolbarColor);


    }

    /**
     * Fills every preference from notificationInfo, then applies the per-type E0 rules. It checks
     * deviceManager but not notificationInfo, so it depends on onCreate having set the row.
     */
    @Override
    public void setHomeEnabled(boolean state) {

        if (MainService.deviceManager == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }

        PreferenceScreenHolder screen = getSettingsFragment();

        if (screen == null) {
            return;
        }


        // ------------------------------------
        // ------------------------------------


        ListPreference pListNotificationType = (ListPreference) screen.findPreference("notification_type");

        String[] arrayTypeValues = getResources().getStringArray(R.array.sms_notification_type_values);
        pListNotificationType.b1(arrayTypeValues);
        pListNotificationType.a1(getResources().getStringArray(R.array.sms_notification_type));

        // Selects the entry whose value string equals the stored type. If no value matches, d1 is
        // never called.
        for (int i = 0; i < arrayTypeValues.length; i++) {
            if (arrayTypeValues[i].equals(String.valueOf(notificationInfo.type))) {
                pListNotificationType.d1(i);
                break;
            }
        }


        // ------------------------------------


        CheckBoxPreference pCheckUseCustomIcon = (CheckBoxPreference) screen.findPreference("notification_use_custom_icon");
        pCheckUseCustomIcon.L0(notificationInfo.useCustomIcon == 1);

        IconPreference pimage = (IconPreference) screen.findPreference("notification_icon");
        Drawable drawable = IconUtils.getIconDrawable(context, notificationInfo.icon);
        IconUtils.prepareDrawable(drawable);
        pimage.v0(drawable);
        pimage.V0(notificationInfo.icon);

        IconPreference pimage2 = (IconPreference) screen.findPreference("notification_icon2");
        drawable = IconUtils.getIconDrawable(context, notificationInfo.icon2);
        IconUtils.prepareDrawable(drawable);
        pimage2.v0(drawable);
        pimage2.V0(notificationInfo.icon2);

        IntEditTextPreference pTextSwapDelay = (IntEditTextPreference) screen.findPreference("notification_icon_swap_delay");
        pTextSwapDelay.V0(String.valueOf(notificationInfo.iconSwapDelay));

        IntEditTextPreference pTextVibrateCount = (IntEditTextPreference) screen.findPreference("vibration_count");
        pTextVibrateCount.V0(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference pTextVibrateTime = (IntEditTextPreference) screen.findPreference("vibration_time");
        pTextVibrateTime.V0(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference pTextPauseTime = (IntEditTextPreference) screen.findPreference("vibration_delay");
        pTextPauseTime.V0(String.valueOf(notificationInfo.vibrationDelay));

        CustomEditTextPreference pTextUserText = (CustomEditTextPreference) screen.findPreference("user_text");
        pTextUserText.V0(notificationInfo.userText);

        CheckBoxPreference pCheckUpperCase = (CheckBoxPreference) screen.findPreference("upper_case");
        pCheckUpperCase.L0(notificationInfo.upperCase == 1);

        CheckBoxPreference pCheckTranslit = (CheckBoxPreference) screen.findPreference("text_translit");
        pCheckTranslit.L0(notificationInfo.translit == 1);

        IntEditTextPreference pTextDelay = (IntEditTextPreference) screen.findPreference("notification_delay");
        pTextDelay.V0(String.valueOf(notificationInfo.delay));

        IntEditTextPreference pTextRepeatCount = (IntEditTextPreference) screen.findPreference("notification_repeat_count");
        pTextRepeatCount.V0(String.valueOf(notificationInfo.repeatCount));

        IntEditTextPreference pTextRepeatDelay = (IntEditTextPreference) screen.findPreference("notification_repeat_delay");
        pTextRepeatDelay.V0(String.valueOf(notificationInfo.repeatDelay));

        CustomEditTextPreference pTextFilterContentInclude =
                (CustomEditTextPreference) screen.findPreference("filter_content_include");
        pTextFilterContentInclude.V0(notificationInfo.filterInclude);
        CustomEditTextPreference pTextFilterContentExclude =
                (CustomEditTextPreference) screen.findPreference("filter_content_exclude");
        pTextFilterContentExclude.V0(notificationInfo.filterExclude);

        CheckBoxPreference pCheckNotificationScreenOn =
                (CheckBoxPreference) screen.findPreference("notification_screen_on");
        pCheckNotificationScreenOn.L0(notificationInfo.screenOn == 1);
        CheckBoxPreference pCheckNotificationSilentMode =
                (CheckBoxPreference) screen.findPreference("notification_silent_mode");
        pCheckNotificationSilentMode.L0(notificationInfo.silentMode == 1);
        CheckBoxPreference pCheckNotificationVibrateMode =
                (CheckBoxPreference) screen.findPreference("notification_vibrate_mode");
        pCheckNotificationVibrateMode.L0(notificationInfo.vibrateMode == 1);
        CheckBoxPreference pCheckNotificationNormalMode =
                (CheckBoxPreference)   screen.findPreference("notification_normal_mode");
        pCheckNotificationNormalMode.L0(notificationInfo.normalMode == 1);
        CheckBoxPreference pCheckNotificationBtOff =
                (CheckBoxPreference) screen.findPreference("notification_bt_off");
        pCheckNotificationBtOff.L0(notificationInfo.btOff == 1);


        // ------------------------------------


        Preference pSetTemplate = screen.findPreference("set_template");
        // Template data goes out through static fields of NotificationTemplateActivity. The last
        // clicked screen's callback is the one kept.
        pSetTemplate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(context, NotificationTemplateActivity.class);
                intent.putExtra("template", notificationInfo.template);
                intent.putExtra("type", NotificationTemplateActivity.TYPE_SMS);
                intent.putExtra("package_name", "sms");
                // context is the application context, and starting an activity from a non-activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                NotificationTemplateActivity.translit = notificationInfo.translit;
                NotificationTemplateActivity.upperCase = notificationInfo.upperCase;

                NotificationTemplateActivity.onTemplateSaved = new Runnable() {
                    @Override
                    public void run() {

                        // The new template comes from the static
                        // NotificationTemplateActivity.template and is written straight to the
                        // database, without going through onPreferenceChanged.
                        notificationInfo.template = NotificationTemplateActivity.template;

                        SmsNotificationDb.updateRow(notificationInfo);
                    }
                };


                context.startActivity(intent);

                // Returns false so the click is not reported as consumed.
                return false;
            }
        });


        // ------------------------------------
        // ------------------------------------


        PreferenceCategory pCategoryMain = (PreferenceCategory) screen.findPreference("main_category");
        PreferenceCategory pCategoryAdv = (PreferenceCategory) screen.findPreference("adv_category");
        // Despite its name, this is the repeat-delay edit preference, not a category. Its E0 call
        // depends on repeatCount.
        Preference pCategoryRepeat = pTextRepeatDelay;
        PreferenceCategory pFiltersCategory = (PreferenceCategory) screen.findPreference("filters_category");


        // Версия mi band в настройках отлична от версии в бд
        if (MainService.settings.bandVersion != notificationInfo.bandVersion) {

            AppUtils.showToast(context, R.string.diff_miband_version, 1);

            pListNotificationType.s0(false);

            pCategoryMain.s0(false);
            pCategoryAdv.s0(false);
            pFiltersCategory.s0(false);
        }


        // Сброс видимости параметров
        pTextVibrateTime.E0(false);
        pTextPauseTime.E0(false);
        pTextVibrateCount.E0(false);
        pTextUserText.E0(false);
        pCheckTranslit.E0(false);
        pCheckUseCustomIcon.E0(false);
        pimage.E0(false);
        pimage2.E0(false);
        pTextSwapDelay.E0(false);
        pSetTemplate.E0(false);
        pCategoryMain.E0(true);
        pCategoryRepeat.E0(true);

        // Comes after the reset so that a repeat count of exactly 1 leaves the repeat-delay entry
        // with E0(false). Any other count keeps the E0(true) set just above.
        if (notificationInfo.repeatCount == 1) pCategoryRepeat.E0(false);

        // Установка нужных видимости параметров уведомления
        if (notificationInfo.type == NotificationProcessor.TYPE_ICON) {

            pimage.E0(true);

        } else if (notificationInfo.type == NotificationProcessor.TYPE_TWO_ICONS) {

            pimage.E0(true);
            pimage2.E0(true);
            pTextSwapDelay.E0(true);

        } else if (notificationInfo.type == NotificationProcessor.TYPE_VIBRATION) {

            pTextVibrateTime.E0(true);
            // The pause entry gets E0(true) only when more than one vibration is configured. With
            // a count of 1 it stays as reset.
            if (notificationInfo.vibrationCount > 1) pTextPauseTime.E0(true);
            pTextVibrateCount.E0(true);

        } else if (notificationInfo.type == NotificationProcessor.TYPE_USER_TEXT) {

            pCheckUseCustomIcon.E0(true);
            // The primary icon entry follows the stored useCustomIcon flag, not a fixed value.
            pimage.E0(notificationInfo.useCustomIcon == 1);
            pTextUserText.E0(true);
            pCheckTranslit.E0(true);

        } else if (notificationInfo.type == NotificationProcessor.TYPE_TEXT) {

            pCheckUseCustomIcon.E0(true);
            pimage.E0(notificationInfo.useCustomIcon == 1);
            pCheckTranslit.E0(true);

        } else if (notificationInfo.type == NotificationProcessor.TYPE_TEMPLATE) {

            pSetTemplate.E0(true);
            pCheckTranslit.E0(true);

        } else if (notificationInfo.type == NotificationProcessor.TYPE_DEFAULT
                || notificationInfo.type == NotificationProcessor.TYPE_NONE) {

            // For default and none types, only the main category is switched off. Every field
            // entry keeps its reset value.
            pCategoryMain.E0(false);
        }


    }

    /**
     * Builds the summary text for numeric fields as value plus unit. For example, a vibration time
     * of 500 gives "500 " followed by the R.string.ms text. Delays use seconds and counts use the
     * count string.
     */
    @Override
    public void refreshPreferences2() {


        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onPostInitSummary mNotificationInfo == null");
            return;
        }

        PreferenceScreenHolder screen = getSettingsFragment();
        if (screen == null) {
            return;
        }


        // ------------------------------------
        // ------------------------------------


        IntEditTextPreference pTextSwapDelay = (IntEditTextPreference) screen.findPreference("notification_icon_swap_delay");
        pTextSwapDelay.B0(pTextSwapDelay.U0() + " " + getString(R.string.ms));

        IntEditTextPreference pTextVibrateCount = (IntEditTextPreference) screen.findPreference("vibration_count");
        pTextVibrateCount.B0(pTextVibrateCount.U0() + " " + getString(R.string.count));

        IntEditTextPreference pTextVibrateTime = (IntEditTextPreference) screen.findPreference("vibration_time");
        pTextVibrateTime.B0(pTextVibrateTime.U0() + " " + getString(R.string.ms));

        IntEditTextPreference pTextPauseTime = (IntEditTextPreference) screen.findPreference("vibration_delay");
        pTextPauseTime.B0(pTextPauseTime.U0() + " " + getString(R.string.ms));

        IntEditTextPreference pTextDelay = (IntEditTextPreference) screen.findPreference("notification_delay");
        pTextDelay.B0(pTextDelay.U0() + " " + getString(R.string.sec));

        IntEditTextPreference pTextRepeatCount = (IntEditTextPreference) screen.findPreference("notification_repeat_count");
        pTextRepeatCount.B0(pTextRepeatCount.U0() + " " + getString(R.string.count));

        IntEditTextPreference pTextRepeatDelay = (IntEditTextPreference) screen.findPreference("notification_repeat_delay");
        pTextRepeatDelay.B0(pTextRepeatDelay.U0() + " " + getString(R.string.sec));


        // ------------------------------------


        CustomEditTextPreference pTextFilterContentInclude =
                (CustomEditTextPreference) screen.findPreference("filter_content_include");
        pTextFilterContentInclude.V0(notificationInfo.filterInclude);
        // An empty filter gets the not_set string instead of a blank summary.
        if (notificationInfo.filterInclude.isEmpty())
            pTextFilterContentInclude.B0(getString(R.string.not_set));

        CustomEditTextPreference pTextFilterContentExclude =
                (CustomEditTextPreference) screen.findPreference("filter_content_exclude");
        pTextFilterContentExclude.V0(notificationInfo.filterExclude);
        if (notificationInfo.filterExclude.isEmpty())
            pTextFilterContentExclude.B0(getString(R.string.not_set));

    }

    /**
     * Every key is re-read on each change, not only the one named by key, so the whole row is
     * rebuilt and rewritten to the database each time. Clamping happens here and nowhere else in
     * this class.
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
                sharedPreferences, "notification_use_custom_icon", Settings.DEFAULT_USE_CUSTOM_ICON);

        notificationInfo.icon = AppUtils.getIntPref(
                sharedPreferences, "notification_icon", Settings.DEFAULT_ICON);

        notificationInfo.icon2 = AppUtils.getIntPref(
                sharedPreferences, "notification_icon2", Settings.DEFAULT_ICON2);

        notificationInfo.iconSwapDelay = AppUtils.getIntPref(
                sharedPreferences, "notification_icon_swap_delay", Settings.DEFAULT_ICON_SWAP_DELAY);

        if (notificationInfo.iconSwapDelay > 30000) notificationInfo.iconSwapDelay = 30000;

        notificationInfo.vibrationTime = AppUtils.getIntPref(
                sharedPreferences, "vibration_time", Settings.DEFAULT_VIBRATION_TIME);

        // Vibration time is kept in MIN_VIBRATION_TIME..10000. Only the lower clamp tells the
        // user, through a toast on MainService.context; the upper clamp is silent.
        if (notificationInfo.vibrationTime < Settings.MIN_VIBRATION_TIME) {
            notificationInfo.vibrationTime = Settings.MIN_VIBRATION_TIME;
            AppUtils.showToastText(MainService.context, String.format(
                    getString(R.string.vibration_time_min), Settings.MIN_VIBRATION_TIME), 0);
        }

        if (notificationInfo.vibrationTime > 10000) notificationInfo.vibrationTime = 10000;


        // ------------------------------------


        notificationInfo.vibrationDelay = AppUtils.getIntPref(
                sharedPreferences, "vibration_delay", Settings.DEFAULT_VIBRATION_DELAY);

        if (notificationInfo.vibrationDelay < Settings.MIN_VIBRATION_DELAY) {
            notificationInfo.vibrationDelay = Settings.MIN_VIBRATION_DELAY;
            AppUtils.showToastText(MainService.context, String.format(
                    getString(R.string.vibration_delay_min), Settings.MIN_VIBRATION_DELAY), 0);
        }

        if (notificationInfo.vibrationDelay > 10000) notificationInfo.vibrationDelay = 10000;


        // ------------------------------------


        notificationInfo.vibrationCount = AppUtils.getIntPref(
                sharedPreferences, "vibration_count", Settings.DEFAULT_VIBRATION_COUNT);

        // Vibration count is kept in MIN_VIBRATION_COUNT..50, with a toast only when raised to the
        // minimum.
        if (notificationInfo.vibrationCount < Settings.MIN_VIBRATION_COUNT) {
            notificationInfo.vibrationCount = Settings.MIN_VIBRATION_COUNT;
            AppUtils.showToastText(MainService.context, String.format(
                    getString(R.string.vibration_count_min), Settings.MIN_VIBRATION_COUNT), 0);
        }

        if (notificationInfo.vibrationCount > 50) notificationInfo.vibrationCount = 50;


        // ------------------------------------


        notificationInfo.userText = sharedPreferences.getString("user_text", Settings.DEFAULT_USER_TEXT);

        notificationInfo.upperCase = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "upper_case", Settings.DEFAULT_UPPER_CASE);
        notificationInfo.translit = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "text_translit", Settings.DEFAULT_TRANSLIT);


        // ------------------------------------


        notificationInfo.type = AppUtils.getIntPref(
                sharedPreferences, "notification_type", Settings.DEFAULT_NOTIFICATION_TYPE);


        // ------------------------------------


        notificationInfo.delay = AppUtils.getIntPref(
                sharedPreferences, "notification_delay", Settings.DEFAULT_NOTIFICATION_DELAY);

        // Delay has only an upper bound of 30000; no lower bound is applied here, unlike the
        // vibration fields.
        if (notificationInfo.delay > 30000) notificationInfo.delay = 30000;


        // ------------------------------------


        notificationInfo.repeatCount = AppUtils.getIntPref(
                sharedPreferences, "notification_repeat_count", Settings.DEFAULT_REPEAT_COUNT);

        // Repeat count is kept in 1..20; 0 or a negative entry becomes 1, which setHomeEnabled
        // treats as "no repeat".
        if (notificationInfo.repeatCount < 1) notificationInfo.repeatCount = 1;
        if (notificationInfo.repeatCount > 20) notificationInfo.repeatCount = 20;


        notificationInfo.repeatDelay = AppUtils.getIntPref(
                sharedPreferences, "notification_repeat_delay", Settings.DEFAULT_REPEAT_DELAY);

        if (notificationInfo.repeatDelay > 30000) notificationInfo.repeatDelay = 30000;


        // ------------------------------------


        notificationInfo.filterInclude = AppUtils.normalizeFilter(
                sharedPreferences.getString("filter_content_include", Settings.DEFAULT_CONTENT_FILTER));

        // Both filters go through AppUtils.normalizeFilter before being stored, so the row holds
        // the normalized form, not the raw text.
        notificationInfo.filterExclude = AppUtils.normalizeFilter(
                sharedPreferences.getString("filter_content_exclude", Settings.DEFAULT_CONTENT_FILTER));


        notificationInfo.screenOn = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_screen_on", Settings.DEFAULT_SCREEN_ON);
        notificationInfo.silentMode = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_silent_mode", Settings.DEFAULT_SILENT_MODE);
        notificationInfo.vibrateMode = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_vibrate_mode", Settings.DEFAULT_VIBRATE_MODE);
        notificationInfo.normalMode = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_normal_mode", Settings.DEFAULT_NORMAL_MODE);
        notificationInfo.btOff = AppUtils.getBooleanPrefAsInt(
                sharedPreferences, "notification_bt_off", Settings.DEFAULT_BT_OFF);


        // ------------------------------------


        SmsNotificationDb.updateRow(notificationInfo);

        // Runs after updateRow so the widgets are refilled from the clamped values in
        // notificationInfo, not from what was typed. For example, a swap delay entered as 60000 is
        // stored and shown as 30000. The boolean argument is not read by setHomeEnabled.
        setHomeEnabled(false);

        refreshPreferences2();

    }


    // ============================================================


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives this activity. It is used for startActivity and icon
        // loading.
        context = this.getApplicationContext();


        // Each early return in onCreate leaves notificationInfo null. The other callbacks check
        // for that before touching it.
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
        NotificationInfo3 notificationDBInfo = null;
        int id = intent.getIntExtra("id", -1);


        // -1 is the "no id" sentinel. A row whose id was -1 could not be opened and would fall
        // through to the create path.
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

            // With neither an id nor a new_contact extra, notificationInfo stays null. The check
            // after this block then logs and returns.
            if (neNotification != null) {

                // Создаем новое уведомление с переданным контактом
                notificationInfo = new NotificationInfo3(
                        -1, // id, -1 == новое
                        neNotification,
                        Settings.DEFAULT_USE_CUSTOM_ICON,
                        Settings.DEFAULT_ICON,
                        Settings.DEFAULT_ICON2,
                        Settings.DEFAULT_ICON_SWAP_DELAY,
                        Settings.DEFAULT_VIBRATION_TIME,
                        Settings.DEFAULT_VIBRATION_DELAY,
                        Settings.DEFAULT_VIBRATION_COUNT,
                        Settings.DEFAULT_USER_TEXT,
                        Settings.DEFAULT_TEXT_OPTION,
                        Settings.DEFAULT_TEMPLATE,
                        Settings.DEFAULT_NOTIFICATION_TYPE, // type
                        Settings.DEFAULT_NOTIFICATION_DELAY, // delay
                        Settings.DEFAULT_REPEAT_COUNT, // repeat count
                        Settings.DEFAULT_REPEAT_DELAY, // repeat delay
                        Settings.DEFAULT_CONTENT_FILTER, // filter include
                        Settings.DEFAULT_CONTENT_FILTER, // filter exclude
                        MainService.settings.bandVersion, // версия
                        Settings.DEFAULT_SCREEN_ON,
                        Settings.DEFAULT_SILENT_MODE,
                        Settings.DEFAULT_VIBRATE_MODE,
                        Settings.DEFAULT_NORMAL_MODE,
                        Settings.DEFAULT_BT_OFF,
                        Settings.DEFAULT_TRANSLIT,
                        Settings.DEFAULT_UPPER_CASE,
                        Settings.DEFAULT_ENABLED
                );

                // сохраняем созданное уведомление в БД
                notificationInfo.id = SmsNotificationDb.insertRow(notificationInfo);


            }

        }


        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreate mNotificationInfo == null");
            return;
        }


        // Falls back to "-" when the contact number has no name.
        String title = AppUtils.getContactName(MainService.context, notificationInfo.contact);
        setToolbarTitle(title == null ? "-" : title);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.toolbar_menu_check_delete, menu);

        // Returning true is what makes Android display the inflated check and delete menu.
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // ------------------------------------


        // Обновим список уведомлений
        if (SmsNotificationFragment.context != null) SmsNotificationFragment.updateListView();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Without a device manager or a loaded row, menu handling falls back to the default.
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


                // The test message is queued and sent only when the band is connected and the
                // row's band version matches the current one. Otherwise nothing is sent, but the
                // click still counts as handled.
                if (MainService.deviceManager.isConnected()
                        && notificationInfo.bandVersion == MainService.settings.bandVersion)
                {

                    // The test uses a fixed sample sender and text, with Settings defaults for the
                    // screen and mode flags instead of the row's own flags. btOff is not passed.
                    MainService.cacheHelper.add(new AlarmNotificationMessage(
                                    NotificationProcessor.SOURCE_TEST, null,
                                    notificationInfo.useCustomIcon,
                                    notificationInfo.icon,
                                    notificationInfo.icon2,
                                    notificationInfo.iconSwapDelay,
                                    notificationInfo.vibrationTime,
                                    notificationInfo.vibrationDelay,
                                    notificationInfo.vibrationCount,
                                    notificationInfo.userText,
                                    notificationInfo.textOption,
                                    notificationInfo.template,
                                    notificationInfo.type,
                                    notificationInfo.delay, 1, 0,
                                    "sms",
                                    "Alex Sample", "Hello!", Settings.DEFAULT_SCREEN_ON,
                                    Settings.DEFAULT_SILENT_MODE, Settings.DEFAULT_VIBRATE_MODE, Settings.DEFAULT_NORMAL_MODE,
                                    notificationInfo.translit, notificationInfo.upperCase, "Sms"
                            )
                    );


                    MainService.cacheHelper.send();


                }


                return true;

            case R.id.toolbar_action_delete:

                // Deletes by the row's id and refreshes the list before finish. onDestroy
                // refreshes again only when the fragment context is set.
                SmsNotificationDb.removeRow(notificationInfo.id);

                SmsNotificationFragment.updateListView();

                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
