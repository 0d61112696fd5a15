/*
 * Shows and edits one stored per-contact call notification item on a preference screen. onCreate
 * loads the item by id from CallNotificationDB, or inserts a new item built from defaults for a
 * "new_contact" extra, and keeps it in notificationInfo. setHomeEnabled copies that item into the
 * preference widgets and shows only the widgets that fit its notification type, while
 * refreshPreferences2 writes unit summaries. Each preference change runs onPreferenceChanged,
 * which reads every key back, clamps the values, saves the row and reruns both of those methods.
 * The toolbar actions either send a sample message to the device or delete the row.
 */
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
import unnamed.SettingsFragment;
import unnamed.Settings;

/**
 * Acts as its own PreferenceCallbacks, registered through setCallbacks in initContent.
 */
public class CallNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
	/**
	 * The application context, set in onCreate and used for icon loading, toasts and starting the
	 * template screen.
	 */
	public Context context;
	/**
	 * The item being edited, shared by every method and saved with CallNotificationDB.updateRow;
	 * it stays null if onCreate could not load or create it, and the methods that use it then
	 * return early.
	 */
	public CallNotificationItem notificationInfo;

	/**
	 * Registers the callbacks and sets a placeholder title and the shared toolbar color; onCreate
	 * later calls setToolbarTitle with the contact name.
	 */
	@Override
	public void initContent(Bundle savedInstanceState)
	{
		setCallbacks(this);
		setToolbarTitle("--");
		setPreferenceKey("call_notification_preferences");
		setToolbarColor(MainActivity.toolbarColor);
	}

	/**
	 * Copies notificationInfo into the preference widgets, wires the template picker, disables
	 * editing on a band version mismatch and decides which widgets are visible for the stored
	 * type. onPreferenceChanged calls it again after each change, so visibility follows the edits.
	 */
	@Override
	public void setHomeEnabled (boolean force)
	{
		// Without the device manager the screen is left unfilled.
		if(MainService.deviceManager == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
			return;
		}

		final SettingsFragment root = getSettingsFragment();
		// Both the fragment and the loaded item are required; if either is missing nothing is
		// filled.
		if(root == null || notificationInfo == null)
			return;

		//--------------------------------------------------------------------------------------------------------------
		// Тип уведомления
		
		ListPreference notificationType = (ListPreference) root.findPreference("notification_type");
		// Entry values are strings, so the stored int type is matched through String.valueOf; e.g.
		// type 3 selects the entry whose value is "3". If no value matches, the list value is left
		// as it was.
		final String[] notification_type_values = getResources().getStringArray(R.array.call_notification_type_values);
		notificationType.setEntryValues(notification_type_values);
		notificationType.setEntries(getResources().getStringArray(R.array.call_notification_type));
	
		// установить выбранный тип уведомления
		for(int i = 0; i < notification_type_values.length; i ++)
			if(notification_type_values[i].equals(String.valueOf(notificationInfo.notificationType)))
			{
				notificationType.setValueIndex(i);
				break;
			}
		
		//--------------------------------------------------------------------------------------------------------------
		// Использовать пользовательские иконки		
		CheckBoxPreference useCustomIcon = (CheckBoxPreference) root.findPreference("notification_use_custom_icon");
		// The item's flags are ints with 1 meaning on, so any other value leaves the box
		// unchecked.
		useCustomIcon.setChecked(notificationInfo.useCustomIcon == 1);

		//--------------------------------------------------------------------------------------------------------------
		// Иконка 1
		
		// установить текущую иконку
		IconPreference pnotification_icon = (IconPreference) root.findPreference("notification_icon");
		
		// Resolves the stored icon id to a drawable and prepares it before display; setIconId
		// keeps the numeric id alongside the picture.
		Drawable drawable = IconUtils.getIconDrawable(context, notificationInfo.icon);
		IconUtils.prepareDrawable(drawable);
		
		pnotification_icon.setIcon(drawable);
		pnotification_icon.setIconId(notificationInfo.icon);
		
		//--------------------------------------------------------------------------------------------------------------
		// Иконка 2
		
		// установить текущую иконку
		IconPreference pnotification_icon2 = (IconPreference) root.findPreference("notification_icon2");
		
		Drawable drawable2 = IconUtils.getIconDrawable(context, notificationInfo.icon2);
		IconUtils.prepareDrawable(drawable2);
		
		pnotification_icon2.setIcon(drawable2);
		pnotification_icon2.setIconId(notificationInfo.icon2);
	
		//--------------------------------------------------------------------------------------------------------------
		// Задержка смены иконок

		IntEditTextPreference pnotification_icon_swap_delay = (IntEditTextPreference) root.findPreference("notification_icon_swap_delay");
		// Number fields hold text, so each int is converted with String.valueOf;
		// refreshPreferences2 later builds the summaries from this text.
		pnotification_icon_swap_delay.setText(String.valueOf(notificationInfo.iconSwapDelay));
		
		//--------------------------------------------------------------------------------------------------------------
		// Количество вибраций
		
		IntEditTextPreference pvibration_count = (IntEditTextPreference) root.findPreference("vibration_count");
		pvibration_count.setText(String.valueOf(notificationInfo.vibrationCount));
		
		//--------------------------------------------------------------------------------------------------------------
		// Длительность вибрации
		
		IntEditTextPreference pvibration_time = (IntEditTextPreference) root.findPreference("vibration_time");
		pvibration_time.setText(String.valueOf(notificationInfo.vibrationTime));

		//--------------------------------------------------------------------------------------------------------------
		// Длительность пауз между вибрациями
		
		IntEditTextPreference pvibration_delay = (IntEditTextPreference) root.findPreference("vibration_delay");
		pvibration_delay.setText(String.valueOf(notificationInfo.vibrationDelay));

		//--------------------------------------------------------------------------------------------------------------
		// Текст уведомления
		
		CustomEditTextPreference puser_text = (CustomEditTextPreference) root.findPreference("user_text");
		puser_text.setText(notificationInfo.userText);
		
		//--------------------------------------------------------------------------------------------------------------
		// Верхний регистр текста

		CheckBoxPreference pupper_case = (CheckBoxPreference) root.findPreference("upper_case");
		pupper_case.setChecked(notificationInfo.upperCase == 1);
		
		//--------------------------------------------------------------------------------------------------------------
		// Транслитерация текста

		CheckBoxPreference ptext_translit = (CheckBoxPreference) root.findPreference("text_translit");
		ptext_translit.setChecked(notificationInfo.textTranslit == 1);
		
		//--------------------------------------------------------------------------------------------------------------
		// Задержка перед выводом уведомления
		
		IntEditTextPreference pnotification_delay = (IntEditTextPreference) root.findPreference("notification_delay");
		pnotification_delay.setText(String.valueOf(notificationInfo.notificationDelay));

		//--------------------------------------------------------------------------------------------------------------
		// Количество повторений уведомления
		
		IntEditTextPreference pnotification_repeat_count = (IntEditTextPreference) root.findPreference("notification_repeat_count");
		pnotification_repeat_count.setText(String.valueOf(notificationInfo.repeatCount));
		
		//--------------------------------------------------------------------------------------------------------------
		// Длительность паузы между повторениями уведомлениями
	
		IntEditTextPreference pnotification_repeat_delay = (IntEditTextPreference) root.findPreference("notification_repeat_delay");
		pnotification_repeat_delay.setText(String.valueOf(notificationInfo.repeatDelay));
		
		//--------------------------------------------------------------------------------------------------------------
		// Включить экран для пропуска уведомления
		
		CheckBoxPreference pnotification_screen_on = (CheckBoxPreference) root.findPreference("notification_screen_on");
		pnotification_screen_on.setChecked(notificationInfo.screenOn == 1);

		//--------------------------------------------------------------------------------------------------------------
		// Пропускать уведомления, когда включен режим - без звука

		CheckBoxPreference pnotification_silent_mode = (CheckBoxPreference) root.findPreference("notification_silent_mode");
		pnotification_silent_mode.setChecked(notificationInfo.silentMode == 1);

		//--------------------------------------------------------------------------------------------------------------
		// Пропускать уведомления, когда включен режим - вибро

		CheckBoxPreference pnotification_vibrate_mode = (CheckBoxPreference) root.findPreference("notification_vibrate_mode");
		pnotification_vibrate_mode.setChecked(notificationInfo.vibrateMode == 1);
		//--------------------------------------------------------------------------------------------------------------
		// Пропускать уведомления, когда включен режим - нормальный режим

		CheckBoxPreference pnotification_normal_mode = (CheckBoxPreference) root.findPreference("notification_normal_mode");
		pnotification_normal_mode.setChecked(notificationInfo.normalMode == 1);

		//--------------------------------------------------------------------------------------------------------------
		// Выбор шаблона
		
		Preference set_template = root.findPreference("set_template");
		// Clicking opens the template editor with the item's current template and the MODE_CALL
		// type.
		set_template.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference pref)
			{
				Intent notificationTemplate = new Intent(context, NotificationTemplateActivity.class);
				notificationTemplate.putExtra("template", notificationInfo.notificationTemplate);
				notificationTemplate.putExtra("type", NotificationTemplateActivity.MODE_CALL);
				notificationTemplate.putExtra("package_name", "call");
				// context is the application context, and starting an activity from a non-activity
				// context requires FLAG_ACTIVITY_NEW_TASK.
				notificationTemplate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// Translit and upper case go to the template screen through its static fields
				// rather than extras, so they must be set before startActivity.
				NotificationTemplateActivity.translit = notificationInfo.textTranslit;
				NotificationTemplateActivity.upperCase = notificationInfo.upperCase;
				
				// When the template screen is destroyed, this callback copies its static template
				// back into the item and saves the row, so the chosen template persists even
				// though onPreferenceChanged does not run for it.
				NotificationTemplateActivity.destroyCallback = new Runnable(){
					public void run()
					{
						notificationInfo.notificationTemplate = NotificationTemplateActivity.template;
						CallNotificationDB.updateRow(notificationInfo);
					}
				};
				context.startActivity(notificationTemplate);
				// Returning false reports the click as not handled by this listener.
				return false;
			}
		});
		
		//--------------------------------------------------------------------------------------------------------------
		// отключить настройки если версия mi band не совпадает с сохраненной
		
		PreferenceCategory main_category = (PreferenceCategory) root.findPreference("main_category");
		PreferenceCategory adv_category = (PreferenceCategory) root.findPreference("adv_category");
		PreferenceCategory filters_category = (PreferenceCategory) root.findPreference("filters_category");
		
		// An item saved under another band version is shown read-only: a toast appears and the
		// type list and all three categories are disabled, while their values stay visible.
		if(MainService.settings.mibandVersion != notificationInfo.mibandVersion)
		{
			AppUtils.showToastRes(context, R.string.diff_miband_version, Toast. LENGTH_LONG);
			notificationType.setEnabled(false);
			main_category.setEnabled(false);
			adv_category.setEnabled(false);
			filters_category.setEnabled(false);
		}
		
		//--------------------------------------------------------------------------------------------------------------
		// установить видимость элементов на основании выбранного типа уведомления

		pvibration_time.setVisible(false);
		pvibration_delay.setVisible(false);
		pvibration_count.setVisible(false);
		
		puser_text.setVisible(false);
		ptext_translit.setVisible(false);
		
		useCustomIcon.setVisible(false);
		pnotification_icon.setVisible(false);
		pnotification_icon2.setVisible(false);
		pnotification_icon_swap_delay.setVisible(false);
		
		set_template.setVisible(false);
		
		main_category.setVisible(true);
		pnotification_repeat_delay.setVisible(true);
		
		// A single repeat has no pause between repeats, so the repeat delay field is hidden when
		// repeatCount is 1.
		if(notificationInfo.repeatCount == 1)
			pnotification_repeat_delay.setVisible(false);

		// Icon types show one icon, or two icons with the swap delay; the custom type shows
		// vibration timing; text types show text options; the highlight and call types hide the
		// whole main category.
		if(notificationInfo.notificationType == NotificationProcessor.iconAlert)
		{
			pnotification_icon.setVisible(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.iconAlertDouble)
		{
			pnotification_icon.setVisible(true);
			pnotification_icon2.setVisible(true);
			pnotification_icon_swap_delay.setVisible(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.customAlert)
		{
			pvibration_time.setVisible(true);
			
			// The pause between vibrations matters only with two or more; e.g. vibrationCount 1
			// hides it and 3 shows it.
			if(notificationInfo.vibrationCount > 1)
				pvibration_delay.setVisible(true);
				
			pvibration_count.setVisible(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.textAlert)
		{
			useCustomIcon.setVisible(true);
			// The icon picker appears only while the custom icon box is on; textAlertExt repeats
			// this but shows no user text field.
			pnotification_icon.setVisible(notificationInfo.useCustomIcon == 1);
			puser_text.setVisible(true);
			ptext_translit.setVisible(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.textAlertExt)
		{
			useCustomIcon.setVisible(true);
			pnotification_icon.setVisible(notificationInfo.useCustomIcon == 1);
			ptext_translit.setVisible(true);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.highlightAlert)
		{
			main_category.setVisible(false);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.callAlert)
		{
			main_category.setVisible(false);
		}
		else if(notificationInfo.notificationType == NotificationProcessor.templateAlert)
		{
			// The template type shows the template picker together with the translit option.
			set_template.setVisible(true);
			ptext_translit.setVisible(true);
		}
	}
	
	/**
	 * Writes each numeric field's current text plus a unit string into its summary, e.g. text
	 * "500" becomes "500 " followed by the R.string.ms text. onPreferenceChanged runs it after
	 * every change; nothing happens without a fragment.
	 */
	@Override
	public void refreshPreferences2()
	{
		SettingsFragment p = getSettingsFragment();
		
		if(p == null)
			return;

		//--------------------------------------------------------------------------------------------------------------
		// Задержка смены иконок

		IntEditTextPreference pnotification_icon_swap_delay = (IntEditTextPreference) p.findPreference("notification_icon_swap_delay");
		pnotification_icon_swap_delay.setSummary(pnotification_icon_swap_delay.getText() + " " + getString(R.string.ms));
		
		//--------------------------------------------------------------------------------------------------------------
		// Количество вибраций
		
		IntEditTextPreference pvibration_count = (IntEditTextPreference) p.findPreference("vibration_count");
		pvibration_count.setSummary(pvibration_count.getText() + " " + getString(R.string.count));

		//--------------------------------------------------------------------------------------------------------------
		// Длительность вибрации
		
		IntEditTextPreference pvibration_time = (IntEditTextPreference) p.findPreference("vibration_time");
		pvibration_time.setSummary(pvibration_time.getText() + " " + getString(R.string.ms));

		//--------------------------------------------------------------------------------------------------------------
		// Длительность паузы между вибрациями
		
		IntEditTextPreference pvibration_delay = (IntEditTextPreference) p.findPreference("vibration_delay");
		pvibration_delay.setSummary(pvibration_delay.getText() + " " + getString(R.string.ms));
		
		//--------------------------------------------------------------------------------------------------------------
		// Задержка перед выводом уведомления
		
		IntEditTextPreference pnotification_delay = (IntEditTextPreference) p.findPreference("notification_delay");
		// Notification and repeat delays are labelled with the seconds string, while icon and
		// vibration timings use milliseconds.
		pnotification_delay.setSummary(pnotification_delay.getText() + " " + getString(R.string.sec));
		
		//--------------------------------------------------------------------------------------------------------------
		// Количество повторений уведомления
		
		IntEditTextPreference pnotification_repeat_count = (IntEditTextPreference) p.findPreference("notification_repeat_count");
		pnotification_repeat_count.setSummary(pnotification_repeat_count.getText() + " " + getString(R.string.count));
		
		//--------------------------------------------------------------------------------------------------------------
		// Длительность паузы между повторениями уведомлениями
		
		IntEditTextPreference pnotification_repeat_delay = (IntEditTextPreference) p.findPreference("notification_repeat_delay");
		pnotification_repeat_delay.setSummary(pnotification_repeat_delay.getText() + " " + getString(R.string.sec));
	}

	/**
	 * Rebuilds the whole item from SharedPreferences on any key change, not only the changed key,
	 * using Settings defaults for missing keys. Values are clamped, saved, and then the screen is
	 * refilled from the saved item.
	 */
	@Override
	public void onPreferenceChanged(final SharedPreferences sharedPreferences, String key)
	{
		if(notificationInfo == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
			return;
		}
		
		notificationInfo.useCustomIcon = AppUtils.getBooleanAsInt(sharedPreferences, "notification_use_custom_icon", Settings.defaultNotificationUseCustomIcon);
		notificationInfo.icon = AppUtils.getInt(sharedPreferences, "notification_icon", Settings.defaultNotificationIcon);
		notificationInfo.icon2 = AppUtils.getInt(sharedPreferences, "notification_icon2", Settings.defaultNotificationIcon2);
		notificationInfo.iconSwapDelay = AppUtils.getInt(sharedPreferences, "notification_icon_swap_delay", Settings.defaultNotificationIconSwapDelay);
		
		// Only an upper cap applies; e.g. 45000 is stored as 30000.
		if(notificationInfo.iconSwapDelay > 30000)
			notificationInfo.iconSwapDelay = 30000;
		
		notificationInfo.vibrationTime = AppUtils.getInt(sharedPreferences, "vibration_time", Settings.defaultVibrationTime);
		
		// Below the minimum the value is raised and a toast reports the minimum formatted into the
		// string resource; above 10000 it is cut silently, so the kept range is minVibrationTime
		// to 10000.
		if(notificationInfo.vibrationTime < Settings.minVibrationTime)
		{
			notificationInfo.vibrationTime = Settings.minVibrationTime;
			AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), Settings.minVibrationTime), Toast.LENGTH_SHORT);
		}
		
		if(notificationInfo.vibrationTime > 10000)
			notificationInfo.vibrationTime = 10000;
			
		notificationInfo.vibrationDelay = AppUtils.getInt(sharedPreferences, "vibration_delay", Settings.defaultVibrationDelay);
		
		// Same pattern as vibration time: raised to minVibrationDelay with a toast, capped at
		// 10000 without one.
		if(notificationInfo.vibrationDelay < Settings.minVibrationDelay)
		{
			notificationInfo.vibrationDelay = Settings.minVibrationDelay;
			AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), Settings.minVibrationDelay), Toast.LENGTH_SHORT);
		}
		
		if(notificationInfo.vibrationDelay > 10000)
			notificationInfo.vibrationDelay = 10000;

		notificationInfo.vibrationCount = AppUtils.getInt(sharedPreferences, "vibration_count", Settings.defaultVibrationCount);
	
		// Raised to minVibrationCount with a toast and capped at 50; a count above 1 also makes
		// the vibration delay field visible.
		if(notificationInfo.vibrationCount < Settings.minVibrationCount)
		{
			notificationInfo.vibrationCount = Settings.minVibrationCount;
			AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), Settings.minVibrationCount), Toast.LENGTH_SHORT);
		}
		
		if(notificationInfo.vibrationCount > 50)
			notificationInfo.vibrationCount = 50;
		
		notificationInfo.userText = sharedPreferences.getString("user_text", Settings.defaultUserText);
		notificationInfo.upperCase = AppUtils.getBooleanAsInt(sharedPreferences, "upper_case", Settings.defaultUpperCase);
		notificationInfo.textTranslit = AppUtils.getBooleanAsInt(sharedPreferences, "text_translit", Settings.defaultTextTranslit);
		
		// The type read here is the one setHomeEnabled uses to choose the visible widgets.
		notificationInfo.notificationType = AppUtils.getInt(sharedPreferences, "notification_type", Settings.defaultCallNotificationType);
		notificationInfo.notificationDelay = AppUtils.getInt(sharedPreferences, "notification_delay", Settings.defaultNotificationDelay);
	
		if(notificationInfo.notificationDelay > 30000)
			notificationInfo.notificationDelay = 30000;
		
		notificationInfo.repeatCount = AppUtils.getInt(sharedPreferences, "notification_repeat_count", Settings.defaultNotificationRepeatCount);
		
		// Repeat count is kept within 1 to 20: 0 becomes 1 and 25 becomes 20.
		if(notificationInfo.repeatCount < 1)
			notificationInfo.repeatCount = 1;
		
		if(notificationInfo.repeatCount > 20)
			notificationInfo.repeatCount = 20;
		
		notificationInfo.repeatDelay = AppUtils.getInt(sharedPreferences, "notification_repeat_delay", Settings.defaultNotificationRepeatDelay);
		
		if(notificationInfo.repeatDelay > 30000)
			notificationInfo.repeatDelay = 30000;

		notificationInfo.screenOn = AppUtils.getBooleanAsInt(sharedPreferences, "notification_screen_on", Settings.defaultNotificationScreenOn);
		notificationInfo.silentMode = AppUtils.getBooleanAsInt(sharedPreferences, "notification_silent_mode", Settings.defaultNotificationSilentMode);
		notificationInfo.vibrateMode = AppUtils.getBooleanAsInt(sharedPreferences, "notification_vibrate_mode", Settings.defaultNotificationVibrateMode);
		notificationInfo.normalMode = AppUtils.getBooleanAsInt(sharedPreferences, "notification_normal_mode", Settings.defaultNotificationNormalMode);
		
		// The clamped item is saved before the screen is refreshed.
		CallNotificationDB.updateRow(notificationInfo);
		
		// setHomeEnabled rewrites the field texts from the item, so a clamped value such as 30000
		// replaces the typed 45000 on screen, and visibility is reapplied for a possibly new type.
		setHomeEnabled(false);
		refreshPreferences2();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept in the field for the template intent, icon loading and toasts in the other methods.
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

		// An id of -1 means none; when the intent carries no id, the id saved by
		// onSaveInstanceState is used, so a recreated screen for a newly created item reloads that
		// row instead of inserting another.
		int id = intent.getIntExtra("id", -1);
		if(id == -1 && savedInstanceState != null) id = savedInstanceState.getInt("id", -1);
		
		if(id != -1)
		{
			CallNotificationItem notificationDBInfo = CallNotificationDB.getRow(id);
			
			// A missing row leaves notificationInfo null and the screen unfilled.
			if(notificationDBInfo == null)
			{
				AppUtils.logError("CallNotificationEditActivity.onCreate notificationDBInfo == null");
				return;
			}
			
			notificationInfo = notificationDBInfo;
		}
		else
		{
			// With no id, a "new_contact" extra creates a new item filled with Settings defaults
			// and the current band version, so it passes the version check in setHomeEnabled and
			// is editable.
			String packageName = intent.getStringExtra("new_contact");
			
			if(packageName != null)
			{
				int color = Settings.defaultCallNotificationType;
				String vibrationPattern = Settings.defaultNotificationTemplate;
				
				CallNotificationItem notificationDBInfo = new CallNotificationItem
				(
					-1, packageName, Settings.defaultNotificationUseCustomIcon, Settings.defaultNotificationIcon, Settings.defaultNotificationIcon2, Settings.defaultNotificationIconSwapDelay, 
					Settings.defaultVibrationTime, Settings.defaultVibrationDelay, Settings.defaultVibrationCount, Settings.defaultUserText, Settings.defaultTextType, vibrationPattern,
					color, Settings.defaultNotificationDelay, Settings.defaultNotificationRepeatCount, Settings.defaultNotificationRepeatDelay, MainService.settings.mibandVersion, Settings.defaultNotificationScreenOn, Settings.defaultNotificationSilentMode, Settings.defaultNotificationVibrateMode, Settings.defaultNotificationNormalMode,
					Settings.defaultTextTranslit, Settings.defaultUpperCase, Settings.defaultNotificationEnabled
				);
				
				notificationInfo = notificationDBInfo;
				// The item is built with id -1, which is replaced by the id that insertRow
				// returns.
				notificationInfo.id = CallNotificationDB.insertRow(notificationDBInfo);
			}
		}
		
		// Reached with null when there was no id and no "new_contact" extra, or when the row
		// lookup failed.
		if(notificationInfo == null)
		{
			AppUtils.logError("CallNotificationEditActivity.onCreate mNotificationInfo == null");
			return;
		}

		// The title is the contact name looked up for the item's contactId, or "-" when the lookup
		// gives null.
		String app_name = AppUtils.getContactName(MainService.context, notificationInfo.contactId);
		
		if(app_name == null)
			app_name = "-";

		setToolbarTitle(app_name);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Adds the check and delete actions that onOptionsItemSelected handles.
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
		// Saves the id so onCreate can reload the same row after the activity is recreated.
		if(notificationInfo != null) outState.putInt("id", notificationInfo.id);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Refreshes the controller only when an instance exists, so its list reflects edits made
		// here.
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
			
		int id = item.getItemId();

		switch(id)
		{
			case R.id.toolbar_action_check:
			{
				// The sample is sent only while connected and when the item's band version matches
				// the current one; otherwise the check action does nothing yet still returns true.
				if(MainService.deviceManager.isConnected())
				{
					if(notificationInfo.mibandVersion == MainService.settings.mibandVersion)
					{
						// The sample message takes the item's icon, vibration, text, template and
						// type settings but uses default screen and mode flags, the literals 1 and
						// 0 after the delay, and fixed sample strings; it is queued in cacheHelper
						// and the queue is processed at once.
						AlarmNotificationMessage msg = new AlarmNotificationMessage(NotificationProcessor.removeNotificationId, null, notificationInfo.useCustomIcon, notificationInfo.icon, notificationInfo.icon2, notificationInfo.iconSwapDelay, notificationInfo.vibrationTime, notificationInfo.vibrationDelay, notificationInfo.vibrationCount, notificationInfo.userText, notificationInfo.textType, notificationInfo.notificationTemplate, notificationInfo.notificationType, notificationInfo.notificationDelay, 1, 0, "call", "Alex Sample", "", Settings.defaultNotificationScreenOn, Settings.defaultNotificationSilentMode, Settings.defaultNotificationVibrateMode, Settings.defaultNotificationNormalMode, notificationInfo.textTranslit, notificationInfo.upperCase, "Call");
						MainService.cacheHelper.add(msg);
						MainService.cacheHelper.processQueue();
					}
				}
					break;
			}
			case R.id.toolbar_action_delete:
			{
				// Removes the row, refreshes the controller list and closes the screen.
				CallNotificationDB.removeRow(notificationInfo.id);
				CallNotificationController.refresh();;
				finish();
				break;
			}
			default:
			{
				// Other items, such as home navigation, go to the base class.
				return super.onOptionsItemSelected(item);
			}
		}

		// Both handled actions report the item as consumed.
		return true;
	}
}
