package evmero.amazfitmaster.call_notification;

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
import unnamed.CallNotificationController;
import unnamed.CallNotificationDB;
import unnamed.CallNotificationItem;
import unnamed.IconUtils;
import unnamed.NotificationProcessor;
import unnamed.PreferenceScreenHolder;
import unnamed.Settings;

/**
 * Edit screen for one call notification row. The row is loaded by "id" or created from
 * "new_contact", then saved back to CallNotificationDB on every preference change.
 */
public class CallNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
	public Context context;
	public CallNotificationItem notificationInfo;

	@Override
	public void initContent(Bundle savedInstanceState)
	{
		setCallbacks(this);
		// Placeholder title. onCreate sets the contact name once the item is loaded.
		setToolbarTitle("--");
		setPreferencesResource("call_notification_preferences");
		setToolbarColor(MainActivity.toolbarColor);
	}

	/**
	 * Fills every preference from notificationInfo and then applies per-type visibility. Unlike
	 * onPreferenceChanged, it has no null check on notificationInfo.
	 */
	@Override
	public void setHomeEnabled (boolean force)
	{
		// Without a device manager nothing is filled, and the screen keeps whatever the preference
		// resource supplies.
		if(MainService.deviceManager == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
			return;
		}

		final PreferenceScreenHolder root = getSettingsFragment();
		if(root == null)
			return;

		//--------------------------------------------------------------------------------------------------------------
		// Тип уведомления
		
		ListPreference notificationType = (ListPreference) root.findPreference("notification_type");
		final String[] notification_type_values = getResources().getStringArray(R.array.call_notification_type_values);
		notificationType.b1(notification_type_values);
		notificationType.a1(getResources().getStringArray(R.array.call_notification_type));
	
		// установить выбранный тип уведомления
		for(int i = 0; i < notification_type_values.length; i ++)
			if(notification_type_values[i].equals(String.valueOf(notificationInfo.notificationType)))
			{
				notificationType.d1(i);
				break;
			}
		
		//--------------------------------------------------------------------------------------------------------------
		// Использовать пользовательские иконки		
		CheckBoxPreference useCustomIcon = (CheckBoxPreference) root.findPreference("notification_use_custom_icon");
		useCustomIcon.L0(notificationInfo.useCustomIcon == 1);

		//--------------------------------------------------------------------------------------------------------------
		// Иконка 1
		
		// установить текущую иконку
		IconPreference pnotification_icon = (IconPreference) root.findPreference("notification_icon");
		
		Drawable drawable = IconUtils.getIconDrawable(context, notificationInfo.icon);
		IconUtils.prepareDrawable(drawable);
		
		pnotification_icon.v0(drawable);
		pnotification_icon.V0(notificationInfo.icon);
		
		//--------------------------------------------------------------------------------------------------------------
		// Иконка 2
		
		// установить текущую иконку
		IconPreference pnotification_icon2 = (IconPreference) root.findPreference("notification_icon2");
		
		Drawable drawable2 = IconUtils.getIconDrawable(context, notificationInfo.icon2);
		IconUtils.prepareDrawable(drawable2);
		
		pnotification_icon2.v0(drawable2);
		pnotification_icon2.V0(notificationInfo.icon2);
	
		//--------------------------------------------------------------------------------------------------------------
		// Задержка смены иконок

		IntEditTextPreference pnotification_icon_swap_delay = (IntEditTextPreference) root.findPreference("notification_icon_swap_delay");
		pnotification_icon_swap_delay.V0(String.valueOf(notificationInfo.iconSwapDelay));
		
		//--------------------------------------------------------------------------------------------------------------
		// Количество вибраций
		
		IntEditTextPreference pvibration_count = (IntEditTextPreference) root.findPreference("vibration_count");
		pvibration_count.V0(String.valueOf(notificationInfo.vibrationCount));
		
		//--------------------------------------------------------------------------------------------------------------
		// Длительность вибрации
		
		IntEditTextPreference pvibration_time = (IntEditTextPreference) root.findPreference("vibration_time");
		pvibration_time.V0(String.valueOf(notificationInfo.vibrationTime));

		//--------------------------------------------------------------------------------------------------------------
		// Длительность пауз между вибрациями
		
		IntEditTextPreference pvibration_delay = (IntEditTextPreference) root.findPreference("vibration_delay");
		pvibration_delay.V0(String.valueOf(notificationInfo.vibrationDelay));

		//--------------------------------------------------------------------------------------------------------------
		// Текст уведомления
		
		CustomEditTextPreference puser_text = (CustomEditTextPreference) root.findPreference("user_text");
		puser_text.V0(notificationInfo.userText);
		
		//--------------------------------------------------------------------------------------------------------------
		// Верхний регистр текста

		CheckBoxPreference pupper_case = (CheckBoxPreference) root.findPreference("upper_case");
		pupper_case.L0(notificationInfo.upperCase == 1);
		
		//--------------------------------------------------------------------------------------------------------------
		// Транслитерация текста

		CheckBoxPreference ptext_translit = (CheckBoxPreference) root.findPreference("text_translit");
		ptext_translit.L0(notificationInfo.textTranslit == 1);
		
		//--------------------------------------------------------------------------------------------------------------
		// Задержка перед выводом уведомления
		
		IntEditTextPreference pnotification_delay = (IntEditTextPreference) root.findPreference("notification_delay");
		pnotification_delay.V0(String.valueOf(notificationInfo.notificationDelay));

		//--------------------------------------------------------------------------------------------------------------
		// Количество повторений уведомления
		
		IntEditTextPreference pnotification_repeat_count = (IntEditTextPreference) root.findPreference("notification_repeat_count");
		pnotification_repeat_count.V0(String.valueOf(notificationInfo.repeatCount));
		
		//--------------------------------------------------------------------------------------------------------------
		// Длительность паузы между повторениями уведомлениями
	
		IntEditTextPreference pnotification_repeat_delay = (IntEditTextPreference) root.findPreference("notification_repeat_delay");
		pnotification_repeat_delay.V0(String.valueOf(notificationInfo.repeatDelay));
		
		//--------------------------------------------------------------------------------------------------------------
		// Включить экран для пропуска уведомления
		
		CheckBoxPreference pnotification_screen_on = (CheckBoxPreference) root.findPreference("notification_screen_on");
		pnotification_screen_on.L0(notificationInfo.screenOn == 1);

		//--------------------------------------------------------------------------------------------------------------
		// Пропускать уведомления, когда включен режим - без звука

		CheckBoxPreference pnotification_silent_mode = (CheckBoxPreference) root.findPreference("notification_silent_mode");
		pnotification_silent_mode.L0(notificationInfo.silentMode == 1);

		//--------------------------------------------------------------------------------------------------------------
		// Пропускать уведомления, когда включен режим - вибро

		CheckBoxPreference pnotification_vibrate_mode = (CheckBoxPreference) root.findPreference("notification_vibrate_mode");
		pnotification_vibrate_mode.L0(notificationInfo.vibrateMode == 1);
		//--------------------------------------------------------------------------------------------------------------
		// Пропускать уведомления, когда включен режим - нормальный режим

		CheckBoxPreference pnotification_normal_mode = (CheckBoxPreference) root.findPreference("notification_normal_mode");
		pnotification_normal_mode.L0(notificationInfo.normalMode == 1);

		//--------------------------------------------------------------------------------------------------------------
		// Выбор шаблона
		
		Preference set_template = root.findPreference("set_template");
		set_template.z0(new Preference.e(){ 
			@Override
			public boolean a(Preference pref)
			{
				Intent notificationTemplate = new Intent(context, NotificationTemplateActivity.class);
				notificationTemplate.putExtra("template", notificationInfo.template);
				notificationTemplate.putExtra("type", NotificationTemplateActivity.typeCall);
				notificationTemplate.putExtra("package_name", "call");
				// The context is the application context, not this activity, and Android requires
				// NEW_TASK to start an activity from a non-activity context.
				notificationTemplate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// These static fields carry the item's text options into the template screen. They
				// must be set before startActivity, and they stay set for any later caller.
				NotificationTemplateActivity.textTranslit = notificationInfo.textTranslit;
				NotificationTemplateActivity.upperCase = notificationInfo.upperCase;
				
				// The callback runs from the template screen, writing its resultTemplate into this
				// item and saving the row immediately, independent of onPreferenceChanged.
				NotificationTemplateActivity.onSaveTemplate = new Runnable(){
					public void run()
					{
						notificationInfo.template = NotificationTemplateActivity.resultTemplate;
						CallNotificationDB.updateRow(notificationInfo);
					}
				};
				context.startActivity(notificationTemplate);
				// Returns false from the click handler after starting the template screen.
				return false;
			}
		});
		
		//--------------------------------------------------------------------------------------------------------------
		// отключить настройки если версия mi band не совпадает с сохраненной
		
		PreferenceCategory main_category = (PreferenceCategory) root.findPreference("main_category");
		PreferenceCategory adv_category = (PreferenceCategory) root.findPreference("adv_category");
		PreferenceCategory filters_category = (PreferenceCategory) root.findPreference("filters_category");
		
		// Items saved for a different device version get a long toast and s0(false) on the type
		// list and all three categories. The check runs on every fill, not only on open.
		if(MainService.settings.lastSampleValue != notificationInfo.deviceVersion)
		{
			AppUtils.showToastRes(context, R.string.diff_miband_version, Toast. LENGTH_LONG);
			notificationType.s0(false);
			main_category.s0(false);
			adv_category.s0(false);
			filters_category.s0(false);
		}
		
		//--------------------------------------------------------------------------------------------------------------
		// установить видимость элементов на основании выбранного типа уведомления

		pvibration_time.E0(false);
		pvibration_delay.E0(false);
		pvibration_count.E0(false);
		
		puser_text.E0(false);
		ptext_translit.E0(false);
		
		useCustomIcon.E0(false);
		pnotification_icon.E0(false);
		pnotification_icon2.E0(false);
		pnotification_icon_swap_delay.E0(false);
		
		set_template.E0(false);
		
		main_category.E0(true);
		pnotification_repeat_delay.E0(true);
		
		// With a single showing there is no pause between repeats, so the repeat delay gets false.
		if(notificationInfo.repeatCount == 1)
			pnotification_repeat_delay.E0(false);

		if(notificationInfo.notificationType == NotificationProcessor.iconAlert)
		{
			pnotification_icon.E0(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.iconAlertDouble)
		{
			pnotification_icon.E0(true);
			pnotification_icon2.E0(true);
			pnotification_icon_swap_delay.E0(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.customAlert)
		{
			pvibration_time.E0(true);
			
			// The pause between vibrations only matters with two or more vibrations.
			if(notificationInfo.vibrationCount > 1)
				pvibration_delay.E0(true);
				
			pvibration_count.E0(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.textAlert)
		{
			useCustomIcon.E0(true);
			// In the text types, the first icon follows the custom-icon checkbox, and the second
			// icon is never used.
			pnotification_icon.E0(notificationInfo.useCustomIcon == 1);
			puser_text.E0(true);
			ptext_translit.E0(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.textAlertExt)
		{
			useCustomIcon.E0(true);
			pnotification_icon.E0(notificationInfo.useCustomIcon == 1);
			ptext_translit.E0(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.highlightAlert)
		{
			main_category.E0(false);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.callAlert)
		{
			main_category.E0(false);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.templateAlert)
		{
			set_template.E0(true);
			ptext_translit.E0(true);
		}
	}
	
	@Override
	public void refreshPreferences2()
	{
		// Summaries are rebuilt from each preference's U0 with a unit suffix, e.g. "1500 ms" or "3
		// sec". The two delays and the repeat pause use sec, while the icon swap and the vibration
		// time and pause use ms.
		PreferenceScreenHolder p = getSettingsFragment();
		
		if(p == null)
			return;

		//--------------------------------------------------------------------------------------------------------------
		// Задержка смены иконок

		IntEditTextPreference pnotification_icon_swap_delay = (IntEditTextPreference) p.findPreference("notification_icon_swap_delay");
		pnotification_icon_swap_delay.B0(pnotification_icon_swap_delay.U0() + " " + getString(R.string.ms));
		
		//--------------------------------------------------------------------------------------------------------------
		// Количество вибраций
		
		IntEditTextPreference pvibration_count = (IntEditTextPreference) p.findPreference("vibration_count");
		pvibration_count.B0(pvibration_count.U0() + " " + getString(R.string.count));

		//--------------------------------------------------------------------------------------------------------------
		// Длительность вибрации
		
		IntEditTextPreference pvibration_time = (IntEditTextPreference) p.findPreference("vibration_time");
		pvibration_time.B0(pvibration_time.U0() + " " + getString(R.string.ms));

		//--------------------------------------------------------------------------------------------------------------
		// Длительность паузы между вибрациями
		
		IntEditTextPreference pvibration_delay = (IntEditTextPreference) p.findPreference("vibration_delay");
		pvibration_delay.B0(pvibration_delay.U0() + " " + getString(R.string.ms));
		
		//--------------------------------------------------------------------------------------------------------------
		// Задержка перед выводом уведомления
		
		IntEditTextPreference pnotification_delay = (IntEditTextPreference) p.findPreference("notification_delay");
		pnotification_delay.B0(pnotification_delay.U0() + " " + getString(R.string.sec));
		
		//--------------------------------------------------------------------------------------------------------------
		// Количество повторений уведомления
		
		IntEditTextPreference pnotification_repeat_count = (IntEditTextPreference) p.findPreference("notification_repeat_count");
		pnotification_repeat_count.B0(pnotification_repeat_count.U0() + " " + getString(R.string.count));
		
		//--------------------------------------------------------------------------------------------------------------
		// Длительность паузы между повторениями уведомлениями
		
		IntEditTextPreference pnotification_repeat_delay = (IntEditTextPreference) p.findPreference("notification_repeat_delay");
		pnotification_repeat_delay.B0(pnotification_repeat_delay.U0() + " " + getString(R.string.sec));
	}

	@Override
	public void onPreferenceChanged(final SharedPreferences sharedPreferences, String key)
	{
		if(notificationInfo == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
			return;
		}
		
		// Rebuilds the whole item from every key on any change, not just the changed key, then
		// saves it in one updateRow. Each key falls back to its Settings default when it is
		// absent.
		notificationInfo.useCustomIcon = AppUtils.getBooleanAsInt(sharedPreferences, "notification_use_custom_icon", Settings.defaultUseCustomIcon);
		notificationInfo.icon = AppUtils.getInt(sharedPreferences, "notification_icon", Settings.defaultIcon);
		notificationInfo.icon2 = AppUtils.getInt(sharedPreferences, "notification_icon2", Settings.defaultIcon2);
		notificationInfo.iconSwapDelay = AppUtils.getInt(sharedPreferences, "notification_icon_swap_delay", Settings.defaultIconSwapDelay);
		
		// Clamps keep stored values in range: 45000 becomes 30000 here. Below-minimum values are
		// raised to a Settings constant and a toast names the minimum. Above-maximum values are
		// lowered silently.
		if(notificationInfo.iconSwapDelay > 30000)
			notificationInfo.iconSwapDelay = 30000;
		
		notificationInfo.vibrationTime = AppUtils.getInt(sharedPreferences, "vibration_time", Settings.defaultVibrationTime);
		
		if(notificationInfo.vibrationTime < Settings.thresholdPercent)
		{
			notificationInfo.vibrationTime = Settings.thresholdPercent;
			AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), Settings.thresholdPercent), Toast.LENGTH_SHORT);
		}
		
		if(notificationInfo.vibrationTime > 10000)
			notificationInfo.vibrationTime = 10000;
			
		notificationInfo.vibrationDelay = AppUtils.getInt(sharedPreferences, "vibration_delay", Settings.defaultVibrationDelay);
		
		if(notificationInfo.vibrationDelay < Settings.maxSamples)
		{
			notificationInfo.vibrationDelay = Settings.maxSamples;
			AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), Settings.maxSamples), Toast.LENGTH_SHORT);
		}
		
		if(notificationInfo.vibrationDelay > 10000)
			notificationInfo.vibrationDelay = 10000;

		notificationInfo.vibrationCount = AppUtils.getInt(sharedPreferences, "vibration_count", Settings.defaultVibrationCount);
	
		if(notificationInfo.vibrationCount < Settings.sampleRate)
		{
			notificationInfo.vibrationCount = Settings.sampleRate;
			AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), Settings.sampleRate), Toast.LENGTH_SHORT);
		}
		
		if(notificationInfo.vibrationCount > 50)
			notificationInfo.vibrationCount = 50;
		
		notificationInfo.userText = sharedPreferences.getString("user_text", Settings.defaultUserText);
		notificationInfo.upperCase = AppUtils.getBooleanAsInt(sharedPreferences, "upper_case", Settings.defaultUpperCase);
		notificationInfo.textTranslit = AppUtils.getBooleanAsInt(sharedPreferences, "text_translit", Settings.defaultTextTranslit);
		
		notificationInfo.notificationType = AppUtils.getInt(sharedPreferences, "notification_type", Settings.primaryColor);
		notificationInfo.notificationDelay = AppUtils.getInt(sharedPreferences, "notification_delay", Settings.defaultNotificationDelay);
	
		if(notificationInfo.notificationDelay > 30000)
			notificationInfo.notificationDelay = 30000;
		
		notificationInfo.repeatCount = AppUtils.getInt(sharedPreferences, "notification_repeat_count", Settings.defaultRepeatCount);
		
		// Repeat count is kept within 1..20, so 0 becomes 1 and 25 becomes 20. The fill step
		// relies on 1 meaning a single showing when it decides whether the repeat pause applies.
		if(notificationInfo.repeatCount < 1)
			notificationInfo.repeatCount = 1;
		
		if(notificationInfo.repeatCount > 20)
			notificationInfo.repeatCount = 20;
		
		notificationInfo.repeatDelay = AppUtils.getInt(sharedPreferences, "notification_repeat_delay", Settings.defaultRepeatDelay);
		
		if(notificationInfo.repeatDelay > 30000)
			notificationInfo.repeatDelay = 30000;

		notificationInfo.screenOn = AppUtils.getBooleanAsInt(sharedPreferences, "notification_screen_on", Settings.defaultScreenOn);
		notificationInfo.silentMode = AppUtils.getBooleanAsInt(sharedPreferences, "notification_silent_mode", Settings.defaultSilentMode);
		notificationInfo.vibrateMode = AppUtils.getBooleanAsInt(sharedPreferences, "notification_vibrate_mode", Settings.defaultVibrateMode);
		notificationInfo.normalMode = AppUtils.getBooleanAsInt(sharedPreferences, "notification_normal_mode", Settings.defaultNormalMode);
		
		CallNotificationDB.updateRow(notificationInfo);
		
		// Re-runs the fill step from the clamped fields, so the preferences receive the stored
		// values rather than what was typed, and visibility follows the newly chosen type. Because
		// it repeats the version check, the mismatch toast appears again after every change.
		setHomeEnabled(false);
		refreshPreferences2();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		
		if(MainService.deviceManager == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onCreate MainService.mMiBandApi == null");
			return;
		}

		Intent intent = getIntent();
		
		if(intent == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onCreate intent == null");
			return;
		}

		int id = intent.getIntExtra("id", -1);
		
		// -1 is the "no id extra" marker. Any other value must name an existing row, otherwise the
		// activity stays open with notificationInfo null.
		if(id != -1)
		{
			CallNotificationItem notificationDBInfo = CallNotificationDB.getRow(id);
			
			if(notificationDBInfo == null)
			{
				AppUtils.logError("CallNotificationEditActivity.onCreate notificationDBInfo == null");
				return;
			}
			
			notificationInfo = notificationDBInfo;
		}
		else
		{
			// The row is created and inserted as soon as the screen opens with "new_contact",
			// before the user changes anything.
			String packageName = intent.getStringExtra("new_contact");
			
			if(packageName != null)
			{
				int color = Settings.primaryColor;
				String vibrationPattern = Settings.defaultVibrationPattern;
				
				// New rows start from Settings defaults and record the current device version, so
				// they pass the version check right away. The -1 id is replaced by the id
				// insertRow returns.
				CallNotificationItem notificationDBInfo = new CallNotificationItem
				(
					-1, packageName, Settings.defaultUseCustomIcon, Settings.defaultIcon, Settings.defaultIcon2, Settings.defaultIconSwapDelay, 
					Settings.defaultVibrationTime, Settings.defaultVibrationDelay, Settings.defaultVibrationCount, Settings.defaultUserText, Settings.defaultTextFormat, vibrationPattern,
					color, Settings.defaultNotificationDelay, Settings.defaultRepeatCount, Settings.defaultRepeatDelay, MainService.settings.lastSampleValue, Settings.defaultScreenOn, Settings.defaultSilentMode, Settings.defaultVibrateMode, Settings.defaultNormalMode,
					Settings.defaultTextTranslit, Settings.defaultUpperCase, Settings.defaultFilter
				);
				
				notificationInfo = notificationDBInfo;
				notificationInfo.id = CallNotificationDB.insertRow(notificationDBInfo);
			}
		}
		
		// Reached when neither "id" nor "new_contact" was given. The later handlers check for null
		// and do nothing.
		if(notificationInfo == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onCreate mNotificationInfo == null");
			return;
		}

		// Falls back to "-" when no contact name is found for the stored number.
		String app_name = AppUtils.getContactName(MainService.context, notificationInfo.contact);
		
		if(app_name == null)
			app_name = "-";

		setToolbarTitle(app_name);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
		return true;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The refresh runs on every close so the list reflects edits saved while this screen was
		// open. It is skipped when no controller instance exists.
		if(CallNotificationController.instance != null)
			CallNotificationController.refresh();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(MainService.deviceManager == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
			return super.onOptionsItemSelected(item);
		}
		
		if(notificationInfo == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
			return super.onOptionsItemSelected(item);
		}
			
		// Unknown menu items go to the superclass, as do all items when the device manager or the
		// item is missing.
		int id = item.getItemId();

		switch(id)
		{
			case R.id.toolbar_action_check:
			{
				// The test message is only queued when connected and the item's device version
				// matches. Otherwise the button does nothing, yet it still reports the item as
				// handled.
				if(MainService.deviceManager.isConnected())
				{
					if(notificationInfo.deviceVersion == MainService.settings.lastSampleValue)
					{
						// Test message built from this item's display fields with a repeat count
						// of 1. The four mode flags come from Settings defaults, not from the
						// item, so the item's mode flags do not affect the test.
						AlarmNotificationMessage msg = new AlarmNotificationMessage(NotificationProcessor.removeNotificationId, null, notificationInfo.useCustomIcon, notificationInfo.icon, notificationInfo.icon2, notificationInfo.iconSwapDelay, notificationInfo.vibrationTime, notificationInfo.vibrationDelay, notificationInfo.vibrationCount, notificationInfo.userText, notificationInfo.textFormat, notificationInfo.template, notificationInfo.notificationType, notificationInfo.notificationDelay, 1, 0, "call", "Alex Sample", "", Settings.defaultScreenOn, Settings.defaultSilentMode, Settings.defaultVibrateMode, Settings.defaultNormalMode, notificationInfo.textTranslit, notificationInfo.upperCase, "Call");
						MainService.cacheHelper.add(msg);
						MainService.cacheHelper.processQueue();
					}
				}
					break;
			}
			case R.id.toolbar_action_delete:
			{
				// The row is removed and the controller list refreshed before finishing, so the
				// list no longer shows the item when this screen closes.
				CallNotificationDB.removeRow(notificationInfo.id);
				CallNotificationController.refresh();;
				finish();
				break;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}
}
