/*
 * Turns an incoming SMS broadcast into a watch notification. onReceive joins the message parts,
 * resolves the sender to a contact id and display name, and hands off to processNotification.
 * processNotification scans the stored SMS notification settings: a contact-specific entry wins at
 * once, otherwise an "all_contacts" entry, then an "only_contacts" entry. The chosen entry goes to
 * sendSmsNotification, which builds an AlarmNotificationMessage, queues it unless
 * NotificationProcessor gives an ignore reason, and updates stats. Each step writes its outcome
 * into the shared NotificationInfo debug entry and refreshes the debug view.
 */
package evmero.amazfitmaster.sms_notification;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.AlarmNotificationMessage;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.CommandHelper;
import unnamed.NotificationInfo;
import unnamed.SmsNotificationItem;
import unnamed.NotificationProcessor;
import unnamed.PurchaseManager;
import unnamed.SmsNotificationDb;
import unnamed.StatsDatabase;

public class SmsBroadcastReceiver extends android.content.BroadcastReceiver {

    /**
     * Needs an entry already picked by processNotification; the debug entry ends up either queued
     * or marked ignored (state 3) with a reason.
     */
    public void sendSmsNotification(SmsNotificationItem instance, String displayName, String smsDisplayMessageBody, NotificationInfo debugInfo) {

        // при выключенной опции notification_bt_off требуется готовое подключение к часам
        if (instance.notificationBtOff == 0) {
            if (!(MainService.deviceManager.isBluetoothEnabled()
                    && MainService.deviceManager.isConnected()
                    && MainService.deviceManager.isAuthenticated())) {
                AppUtils.log("NotificationProcessor.NeedIgnoreBySettings notification_bt_off == 0");

                // The status reads like: Ignore "<notification_bt_off label>", so the debug view
                // shows which setting blocked it.
                debugInfo.status =  MainService.context.getString(R.string.ignore)+ " \"" + MainService.context.getString(R.string.notification_bt_off) +"\"";
                debugInfo.state = 3;
                NotificationProcessor.refreshDebugView();
                return;
            }
        }

        // The fixed "sms" and "Sms" arguments mark the message's source for the queue; everything
        // else is copied from the chosen settings entry plus the sender name and body.
        AlarmNotificationMessage notificationMessage = new AlarmNotificationMessage(
                NotificationProcessor.resumeNotificationId,
                debugInfo,
                instance.useCustomIcon,
                instance.icon,
                instance.icon2,
                instance.iconSwapDelay,
                instance.vibrationTime,
                instance.vibrationDelay,
                instance.vibrationCount,
                instance.userText,
                instance.textType,
                instance.template,
                instance.type,
                instance.delay,
                instance.repeatCount,
                instance.repeatDelay,
                "sms",
                displayName,
                smsDisplayMessageBody,
                instance.screenOn,
                instance.silentMode,
                instance.vibrateMode,
                instance.normalMode,
                instance.translit,
                instance.upperCase,
                "Sms"
        );

        // Returns the literal string "false" when nothing blocks the message; any other value is
        // the text shown as the ignore reason.
        String ignore = NotificationProcessor.getIgnoreReason(notificationMessage);

        if (ignore.equals("false"))
        {
            // добавляем сообщение
            MainService.cacheHelper.add(notificationMessage);
            // The message is added before processQueue runs, so this call can send it right away.
            MainService.cacheHelper.processQueue();

            // обновляем статистику
            MainService.database.sentSmsCount++;
            StatsDatabase.updateSettings();

            if (AppState.instance != null) {
                // The list refresh is posted to the main looper so the UI runs on the main thread,
                // and only when AppState.instance exists.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                AppState.refreshList();

                            }
                        }
                );
            }
        }
        else
        {
            debugInfo.status = ignore;
            debugInfo.state = 3;
        }

        NotificationProcessor.refreshDebugView();
    }

    // проверка соответствия СМС условиям, заданным в настройках нотификации
    public boolean shouldIgnoreByFilter(String smsDisplayMessageBody, SmsNotificationItem instance)
    {
        // включение текста с условием
        if (!instance.filterContentInclude.isEmpty()) {
            if (!AppUtils.matchesFilter(smsDisplayMessageBody, instance.filterContentInclude)) {
                AppUtils.log("SmsBroadcastReceiver.NeedIgnoreByFilter ignore filter_content_include");
                return true;
            }
        }
        // исключение текста с условием
        if (!instance.filterContentExclude.isEmpty()) {
            if (AppUtils.matchesFilter(smsDisplayMessageBody, instance.filterContentExclude)) {
                AppUtils.log("SmsBroadcastReceiver.NeedIgnoreByFilter ignore filter_content_exclude");
                return true;
            }
        }
        return false;
    }

    public void processNotification(String contact_id, String displayName, String smsDisplayMessageBody, NotificationInfo debugInfo)
    {
        // A reload flag makes it read the list through getList; otherwise it uses the cached
        // notifications list.
        ArrayList<SmsNotificationItem> notificationList;

        if (SmsNotificationDb.needsReload) {
            notificationList = SmsNotificationDb.getList();
        } else {
            notificationList = SmsNotificationDb.notifications;
        }

        if (notificationList == null) {
            AppUtils.logError("SmsBroadcastReceiver.ProcessNotification notificationList == null");
            return;
        }

        // Fallback candidates, kept only if no contact-specific entry matches first.
        SmsNotificationItem chosenAllContacts = null, chosenOnlyContacts = null;

        // Without refreshState, only the first min(size, 2) entries are scanned. Example: 5
        // entries gives max = 2, so entries 2..4 are never considered.
        int size = notificationList.size();
        int defaultSize = 2;

        int max;
        if (size < defaultSize) {
            max = size;
        } else {
            max = defaultSize;
        }

        int tierMax = max;
        // When refreshState is true, the scan limit becomes the smaller of size and the computed
        // sum. A sum below zero means the loop body never runs.
        if (CommandHelper.refreshState()) {
            int result = size + 100 - PurchaseManager.tierTwo + PurchaseManager.tierOne
                    + PurchaseManager.tierThree - PurchaseManager.tierFive - PurchaseManager.tierFour*2 + 4;
            if (result < size) {
                tierMax = result;
            } else {
                tierMax = size;
            }
        }

        for (int i = 0; i < tierMax; i++) {

            SmsNotificationItem instance = notificationList.get(i);

            // Entries that are disabled or set for another mibandVersion are skipped entirely.
            if (instance.enabled == 1
                    && instance.mibandVersion == MainService.settings.mibandVersion)
            {
                // настройки по умполчанию
                // выбираем приоритет среди настроек по умолчанию
                if (instance.fromContact.equals("all_contacts")) {

                    // Later matching entries overwrite earlier ones, so the last passing
                    // "all_contacts" entry in the scanned range is used.
                    if (!shouldIgnoreByFilter(smsDisplayMessageBody, instance)) {
                        chosenAllContacts = instance;
                    }

                } else if (instance.fromContact.equals("only_contacts")) {

                    // "only_contacts" applies only when the sender resolved to a saved contact.
                    if (contact_id != null) {
                        if (!shouldIgnoreByFilter(smsDisplayMessageBody, instance)) {
                            chosenOnlyContacts = instance;
                        }
                    }

                    // настройки для конкретного контакта
                }  if (instance.fromContact.equals(contact_id)) {

                    if (!shouldIgnoreByFilter(smsDisplayMessageBody, instance)) {

                        AppUtils.log("SmsBroadcastReceiver.ProcessNotification found custom notification " + instance.fromContact);
                        sendSmsNotification(instance, displayName, smsDisplayMessageBody, debugInfo);

                        // Returning here skips the default selection below, so the first matching
                        // contact-specific entry in scan order always wins.
                        return;
                    }
                }
            }
        } // for

        SmsNotificationItem chosen = null;

        // "all_contacts" takes priority over "only_contacts" when both passed their filters.
        if (chosenAllContacts != null) {
            chosen = chosenAllContacts;
        } else if (chosenOnlyContacts != null) {
            chosen = chosenOnlyContacts;
        }

        if (chosen != null) {
            AppUtils.log("SmsBroadcastReceiver.ProcessNotification use default notification " + chosen.fromContact);
            sendSmsNotification(chosen, displayName, smsDisplayMessageBody, debugInfo);
        } else {
            // With no usable entry the debug entry is removed instead of marked ignored, so
            // unmatched SMS leave no trace in the debug view.
            NotificationProcessor.removeDebugEntry(debugInfo);

            AppUtils.log("SmsBroadcastReceiver.ProcessNotification not found");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        AppUtils.log("SmsBroadcastReceiver.onReceive");

        // Without the device manager, sendSmsNotification could not check the watch connection, so
        // nothing is processed.
        if (MainService.deviceManager == null) {
            AppUtils.logError("SmsBroadcastReceiver.onReceive MainService.mMiBandApi == null");
            return;
        }

         NotificationInfo debugInfo = new NotificationInfo(
                 NotificationInfo.TYPE_SMS,
                 "unknown",
                 MainService.context.getResources().getDrawable(R.drawable.sms)
         );

        Context appContext = MainService.context;
        if (appContext != null) {
            // Contact lookup below needs READ_CONTACTS. The check runs only when
            // MainService.context is set, and a denial marks the debug entry as an error (state
            // 2).
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) != PERMISSION_GRANTED) {
                AppUtils.logError("SmsBroadcastReceiver.onReceive !PERMISSION_GRANTED");

                debugInfo.status = MainService.context.getString(R.string.error) + " " + MainService.context.getString(R.string.no_permission_contacts);
                debugInfo.state = 2;
                NotificationProcessor.refreshDebugView();
                return;
            }
        }

        String smsOriginatingAddress = "";

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            AppUtils.logError("SmsBroadcastReceiver.onReceive bundle == null");
            return;
        }

        // "pdus" holds the raw parts of a possibly multi-part SMS, and each part is decoded in
        // order.
        Object[] pdus = (Object[]) bundle.get("pdus");

        String smsDisplayMessageBody = "";

        if (pdus != null) {
            for (Object pdu : pdus) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);

                if (sms == null) {
                    AppUtils.logError("SmsBroadcastReceiver.onReceive message == null");
                    // A part that fails to decode stops the loop, so the body keeps only the parts
                    // decoded before it.
                    break;
                }

                // The address is overwritten per part, so the last decoded part's sender is used.
                // With no parts it stays the empty string and passes the null check.
                smsOriginatingAddress = sms.getDisplayOriginatingAddress();

                smsDisplayMessageBody += sms.getDisplayMessageBody();
            }
        }

        if (smsOriginatingAddress == null) {
            AppUtils.logError("SmsBroadcastReceiver.ProcessNotification smsOriginatingAddress == null");
            return;
        }

        String displayName = null;
        String contact_id = AppUtils.getContactIdByNumber(MainService.context, smsOriginatingAddress);

        if (contact_id != null) {
            displayName = AppUtils.getContactNameById(MainService.context, contact_id);
        } else {
            AppUtils.log("SmsBroadcastReceiver.ProcessNotification contact_id by number not found");
        }

        // An unknown sender or a contact without a name falls back to the raw originating address
        // for the title.
        if (displayName == null) {
            AppUtils.log("SmsBroadcastReceiver.ProcessNotification name = number");
            displayName = smsOriginatingAddress;
        }

        debugInfo.title = displayName;

        NotificationProcessor.refreshDebugView();

        processNotification(contact_id, displayName, smsDisplayMessageBody, debugInfo);
    }
}
