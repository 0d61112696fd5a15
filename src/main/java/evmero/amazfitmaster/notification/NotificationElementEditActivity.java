/*
 * Preference screen for editing one notification template element taken from
 * NotificationTemplateActivity.elements. onCreate resolves the element from the type and position
 * extras. On each preference change, onPreferenceChanged copies the stored values into the element
 * and refreshes the template screen; setHomeEnabled then pushes the element back into the
 * preference widgets and shows only those that fit its type, and refreshPreferences2 updates their
 * summaries. The toolbar menu deletes the element, or sends it to the band as a test on a
 * background thread.
 */
package evmero.amazfitmaster.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.CustomEditTextPreference;
import evmero.amazfitmaster.view.material_preference.IconPreference;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AlertUtil;
import unnamed.AppUtils;
import unnamed.IconUtils;
import unnamed.NotificationElement;
import unnamed.SettingsFragment;
import unnamed.Settings;

/**
 * Edits one element of NotificationTemplateActivity.elements, chosen by the "position"
 * extra. Edits are written into the shared element object itself.
 */
public class NotificationElementEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    /**
     * Application context, set in onCreate and used to load icons in setHomeEnabled.
     */
    public Context context;
    /**
     * Stays null when onCreate finds no intent, a missing extra or a bad position; the preference
     * callbacks then log and return.
     */
    public NotificationElement notificationElement;

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        // Registers this activity for the preference callbacks and sets the preference key. The
        // "--" title is replaced in onCreate when the extras are valid.
        setCallbacks(this);
        setToolbarTitle("--");
        setPreferenceKey("notification_element");
        setToolbarColor(MainActivity.toolbarColor);
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (notificationElement == null)
        {
            AppUtils.logError("NotificationElementEditActivity.onPreferenceSettingsChanged mNotificationElement == null");
            return;
        }
        notificationElement.useCustomIcon = AppUtils.readBoolean(sharedPreferences, "use_custom_icon", Settings.animationDuration);
        notificationElement.iconId = AppUtils.readInt(sharedPreferences, "icon", Settings.animationDuration);
        notificationElement.vibration = AppUtils.readInt(sharedPreferences, "vibration", Settings.defaultElementVibration);
        notificationElement.delay = AppUtils.readInt(sharedPreferences, "delay", Settings.defaultElementDelay);
        notificationElement.text = sharedPreferences.getString("text", Settings.defaultElementText);
        NotificationTemplateActivity.refreshTemplate(); NotificationTemplateActivity.updateListView();

        // After storing, the widgets are reset from the element and their summaries refreshed,
        // keeping the screen in step with the element.
        setHomeEnabled(false);
        refreshPreferences2();
    }

    @Override
    public void setHomeEnabled(boolean isPreview)
    {
        if (notificationElement == null)
        {
            AppUtils.logError("NotificationElementEditActivity.onCreatePreferences mNotificationElement == null");
            return;
        }
        SettingsFragment psh = getSettingsFragment();
        if (psh == null)
            return;
        CheckBoxPreference useCustomIconPref = (CheckBoxPreference) psh.findPreference("use_custom_icon");
        useCustomIconPref.setChecked(notificationElement.useCustomIcon == 1);
        IconPreference iconPref = (IconPreference) psh.findPreference("icon");
        Drawable icDrawable = IconUtils.loadIcon(context, notificationElement.iconId);
        IconUtils.prepareIcon(icDrawable);
        iconPref.setIcon(icDrawable);
        iconPref.setIconId(notificationElement.iconId);
        IntEditTextPreference vibrationPref = (IntEditTextPreference) psh.findPreference("vibration");
        vibrationPref.setText(String.valueOf(notificationElement.vibration));
        IntEditTextPreference delayPref = (IntEditTextPreference) psh.findPreference("delay");
        delayPref.setText(String.valueOf(notificationElement.delay));
        CustomEditTextPreference textPref = (CustomEditTextPreference) psh.findPreference("text");
        textPref.setText(notificationElement.text);
        // Only the preferences relevant to the element type are shown
        useCustomIconPref.setVisible(false);
        iconPref.setVisible(false);
        vibrationPref.setVisible(false);
        delayPref.setVisible(false);
        textPref.setVisible(false);
        // For example, a TYPE_VIBRATION element shows only the vibration field. TYPE_HIGHLIGHT and
        // TYPE_CALL match no branch, so all five widgets stay hidden.
        if (notificationElement.type == NotificationTemplateActivity.TYPE_ICON)
            iconPref.setVisible(true);
        else if (notificationElement.type == NotificationTemplateActivity.TYPE_VIBRATION)
            vibrationPref.setVisible(true);
        else if (notificationElement.type == NotificationTemplateActivity.TYPE_DELAY)
            delayPref.setVisible(true);
        else if (notificationElement.type == NotificationTemplateActivity.TYPE_TEXT)
            textPref.setVisible(true);
        else if (notificationElement.type == NotificationTemplateActivity.TYPE_HEADER_CONTENT)
        {
            useCustomIconPref.setVisible(true);
            // For header-content elements the icon picker appears only while the custom-icon box
            // is checked (useCustomIcon == 1).
            iconPref.setVisible(notificationElement.useCustomIcon == 1);
        }
    }

    @Override
    public void refreshPreferences2()
    {
        SettingsFragment psh = getSettingsFragment();
        if (psh == null)
            return;
        IntEditTextPreference vibrationPref = (IntEditTextPreference) psh.findPreference("vibration");
        vibrationPref.setSummary(vibrationPref.getText() + " " + getString(R.string.ms));
        IntEditTextPreference delayPref = (IntEditTextPreference) psh.findPreference("delay");
        delayPref.setSummary(delayPref.getText() + " " + getString(R.string.ms));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        Intent intent = getIntent();
        if (intent == null)
            return;
        // Both extras default to -1, which is treated as missing. type only picks the toolbar
        // title, while position selects the element to edit.
        int type = intent.getIntExtra("type", -1);
        if (type == -1)
        {
            AppUtils.logError("NotificationElementEditActivity.onCreate type == -1");
            return;
        }
        int position = intent.getIntExtra("position", -1);
        if (position == -1)
        {
            AppUtils.logError("NotificationElementEditActivity.onCreate position == -1");
            return;
        }
        // An out-of-range position is caught and logged, leaving notificationElement null.
        try
        {
            notificationElement = NotificationTemplateActivity.elements.get(position);
        } catch (IndexOutOfBoundsException ex)
        {
            AppUtils.logError("NotificationElementEditActivity.onCreate IndexOutOfBoundsException " + ex.toString());
            return;
        }
        // Highlight and call elements have no editable fields, which matches setHomeEnabled hiding
        // everything for them, so the title says so.
        setToolbarTitle(getString(type == NotificationTemplateActivity.TYPE_HIGHLIGHT || type == NotificationTemplateActivity.TYPE_CALL ? R.string.no_params : R.string.params));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Refreshes the template screen only while its static context is set, so nothing is
        // refreshed once that screen has been destroyed.
        if (NotificationTemplateActivity.appContext != null)
        {
            NotificationTemplateActivity.refreshTemplate(); NotificationTemplateActivity.updateListView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // This menu supplies the check and delete actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.toolbar_action_delete:
                // List.remove(Object) drops the first element equal to the edited one. The
                // template is then rebuilt and this screen closes.
                NotificationTemplateActivity.elements.remove(notificationElement);
                NotificationTemplateActivity.refreshTemplate(); NotificationTemplateActivity.updateListView();
                finish();
                break;
            case R.id.toolbar_action_check:
                // With no connection the tap is consumed and nothing is sent.
                if (!MainService.deviceManager.checkConnection())
                    return true;
                // Sends the element to the band as a test
                Thread t = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each branch sends the element through the device manager's alert helper
                        // on this worker thread, away from the UI thread. Text alerts go out with
                        // the "User text" header, the template's package name, transliteration and
                        // upper-case flags, and -1 as the icon. TYPE_DELAY matches no branch, so
                        // testing a delay sends nothing.
                        if (notificationElement.type == NotificationTemplateActivity.TYPE_ICON)
                            MainService.deviceManager.alertUtil.processIconAlert(notificationElement.iconId);
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_VIBRATION)
                            MainService.deviceManager.alertUtil.sendCustomAlert(notificationElement.vibration, 0, 1);
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_TEXT)
                            MainService.deviceManager.alertUtil.sendTextAlert(AlertUtil.smsType, "User text", notificationElement.text, NotificationTemplateActivity.packageName,
                                    NotificationTemplateActivity.translit, NotificationTemplateActivity.upperCase, -1);
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_HEADER_CONTENT)
                        {
                            String th;
                            String tc;
                            // In MODE_APP, placeholder labels are sent; otherwise sample sender
                            // and message text are sent. In MODE_CALL the content is then
                            // blanked, while the header stays.
                            if (NotificationTemplateActivity.templateType == NotificationTemplateActivity.MODE_APP)
                            {
                                th = "header";
                                tc = "content";
                            } else
                            {
                                th = "Mike Test";
                                tc = "Hello!";
                            }
                            if (NotificationTemplateActivity.templateType == NotificationTemplateActivity.MODE_CALL)
                                tc = "";
                            // -1 is passed when the custom icon is off, the same value the plain
                            // text test uses.
                            int targetIcon = -1;
                            if (notificationElement.useCustomIcon == 1)
                                targetIcon = notificationElement.iconId;
                            MainService.deviceManager.alertUtil.sendTextAlert(AlertUtil.smsType, th, tc, NotificationTemplateActivity.packageName,
                                    NotificationTemplateActivity.translit, NotificationTemplateActivity.upperCase, targetIcon);
                        } else if (notificationElement.type == NotificationTemplateActivity.TYPE_HIGHLIGHT)
                            MainService.deviceManager.alertUtil.sendHighlightAlert();
                        else if (notificationElement.type == NotificationTemplateActivity.TYPE_CALL)
                            MainService.deviceManager.alertUtil.sendCallAlert();
                    }
                });
                // The thread is started but not joined, so the handler returns at once and the
                // item counts as handled.
                t.start();
                break;
            default:
                // Any other item goes to the base class handler.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
