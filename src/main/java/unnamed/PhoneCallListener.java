/*
 * Reacts to the ringing state by choosing a call_notification row for the caller and queueing one
 * band message built from it. processCall needs MainService's deviceManager, cacheHelper and
 * settings plus the contacts permission. It then reads the rows, which are reloaded only when
 * CallNotificationDB is dirty, resolves the number to a contact and scans the rows once.
 * sendCallNotification builds the message and drops it if NotificationProcessor gives an ignore
 * reason. Otherwise it queues the message, sets the shared active flag and increments the stored
 * notification counter.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;

/**
 * Sends the call notification when the phone rings (MainService.callStateListener). The caller is
 * looked up in the contacts and the call_notification rows are applied: the first enabled row for
 * the caller's number is used at once, else the last "all_contacts" row, else the last
 * "only_contacts" row when the caller is a contact. CallStateListener stops it again.
 */
public class PhoneCallListener extends PhoneStateListener {
    /** True while a call message of the current ring is queued or shown on the band. */
    public static volatile boolean active;

    /**
     * Idle and off-hook states are ignored here; only ringing starts a lookup.
     */
    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING)
            processCall(phoneNumber);
    }

    /**
     * Static, so it runs without a listener instance. Each invocation calls sendCallNotification
     * at most once: either on the exact-number match inside the loop or for the fallback after it.
     */
    public static void processCall(String phoneNumber) {
        AppUtils.log("PhoneCallListener.ProcessCall");

        // Without these services nothing can be matched or queued, so the call is dropped with
        // only a log line.
        if (MainService.deviceManager == null || MainService.cacheHelper == null || MainService.settings == null) {
            AppUtils.logError("PhoneCallListener.ProcessCall MainService.mMiBandApi == null");
            return;
        }

        // The contact lookup needs READ_CONTACTS; without it no notification is sent at all, not
        // even from an all_contacts row.
        if (ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.logError("PhoneCallListener.ProcessCall !PERMISSION_GRANTED");
            return;
        }

        // cachedList is reused while the table is unchanged, and the dirty flag forces a reload
        // through getList. A null list from either source stops processing.
        ArrayList<CallNotificationItem> list = CallNotificationDB.dirty ? CallNotificationDB.getList() : CallNotificationDB.cachedList;
        if (list == null) {
            AppUtils.logError("PhoneCallListener.ProcessCall notificationList == null");
            return;
        }

        // A null number becomes empty. That skips the contact lookup and every per-number row, so
        // only an all_contacts row can still match.
        if (phoneNumber == null)
            phoneNumber = "";

        String contactId = null;
        String displayName = null;
        if (!phoneNumber.isEmpty()) {
            contactId = AppUtils.getContactIdByNumber(MainService.context, phoneNumber);
            if (contactId != null)
                displayName = AppUtils.getContactNameById(MainService.context, contactId);
        }
        // unknown callers are shown by their number
        if (displayName == null)
            displayName = phoneNumber;

        // Example: with rows [all_contacts A, number 555, all_contacts B], a caller from 555 gets
        // the 555 row at once, while an unknown caller gets B.
        CallNotificationItem chosenAllContacts = null, chosenOnlyContacts = null;

        for (CallNotificationItem item : list) {
            // Disabled rows are skipped, and so are rows set for a band version other than the
            // current setting.
            if (item.enabled != 1 || item.mibandVersion != MainService.settings.mibandVersion)
                continue;

            // item.contactId is dereferenced here, so every row needs a non-null contactId.
            if (item.contactId.equals("all_contacts")) {
                chosenAllContacts = item;
            } else if (item.contactId.equals("only_contacts")) {
                // The only_contacts default counts only when the number resolved to a contact id.
                if (contactId != null)
                    chosenOnlyContacts = item;
            } else if (!phoneNumber.isEmpty() && PhoneNumberUtils.compare(MainService.context, item.contactId, phoneNumber)) {
                // PhoneNumberUtils.compare tolerates formatting differences between the stored
                // number and the incoming one.
                AppUtils.log("PhoneCallListener.ProcessCall found custom notification " + item.contactId);
                sendCallNotification(item, displayName);
                return;
            }
        }

        // all_contacts takes priority over only_contacts, even when the only_contacts row comes
        // later in the list.
        CallNotificationItem chosen = chosenAllContacts != null ? chosenAllContacts : chosenOnlyContacts;
        if (chosen != null) {
            AppUtils.log("PhoneCallListener.ProcessCall use default notification " + chosen.contactId);
            sendCallNotification(chosen, displayName);
        } else {
            AppUtils.log("PhoneCallListener.ProcessCall not found");
        }
    }

    /** Queues the call message (id NotificationProcessor.stopNotificationId) unless the modes forbid it. */
    public static void sendCallNotification(CallNotificationItem item, String displayName) {
        // The row's fields pass through unchanged. The event label "call", the contact name or
        // number, and the trailing "Call" are the only values added here.
        AlarmNotificationMessage message = new AlarmNotificationMessage(NotificationProcessor.stopNotificationId, null,
                item.useCustomIcon, item.icon, item.icon2, item.iconSwapDelay, item.vibrationTime, item.vibrationDelay,
                item.vibrationCount, item.userText, item.textType, item.notificationTemplate, item.notificationType,
                item.notificationDelay, item.repeatCount, item.repeatDelay, "call", displayName, "", item.screenOn,
                item.silentMode, item.vibrateMode, item.normalMode, item.textTranslit, item.upperCase, "Call");

        // getIgnoreReason returns the string "false" when the message may be shown. Any other
        // string is the reason, and it is only logged.
        String ignore = NotificationProcessor.getIgnoreReason(message);
        if (!ignore.equals("false")) {
            AppUtils.log("PhoneCallListener.SendCallNotification " + ignore);
            return;
        }

        // active is set after queueing but before processQueue, so it is already true while the
        // queue sends the message.
        MainService.cacheHelper.add(message);
        active = true;
        MainService.cacheHelper.processQueue();

        // The counter is stored only when the stats database exists; without it counting is
        // skipped, but the notification still goes out.
        if (MainService.database != null) {
            MainService.database.notificationCount++;
            StatsDatabase.updateSettings();
        }
    }
}
