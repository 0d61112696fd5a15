/*
 * Queues notification messages and delivers them to the connected watch as alerts. add puts
 * messages on the shared pending list. processQueue snapshots that list, starts a thread per entry
 * that competes for the processing flag, and reposts itself on the main looper every 5 seconds, so
 * entries that failed are tried again. processNotification checks the device state, holds a
 * partial wake lock, waits the configured delay and sends the alert repeatCount times, checking
 * pending before each pass so a removed entry stops early. Its boolean tells the worker whether to
 * drop the entry, and it records progress in the entry's info for the debug list.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.notification.NotificationDebugActivity;
import evmero.amazfitmaster.notification.NotificationTemplateActivity;

import java.util.ArrayList;

public class NotificationProcessor
{
    /**
     * Negative ids mark control messages. Of these, only removeNotificationId is acted on here:
     * add keeps a single pending entry with that id.
     */
    public static int stopNotificationId = -67;
    public static int pauseNotificationId = -68;
    public static int resumeNotificationId = -69;
    public static int removeNotificationId = -71;
    public static int hideNotificationId = -72;
    public static int clearNotificationId = -73;

    /**
     * These are the alertType values matched in processNotification. A type with no branch, such
     * as 4, sends nothing on each repeat and still ends as done.
     */
    public static int iconAlert = 0; //send single icon to watch
    public static int iconAlertDouble = 1; //send double icon to watch
    public static int customAlert = 2;
    public static int textAlert = 3;
    public static int textAlertExt = 5;
    public static int templateAlert = 6;
    public static int highlightAlert = 7;
    public static int callAlert = 8;

    /**
     * The last message that finished all its repeats; retryCurrent queues it again.
     */
    public AlarmNotificationMessage currentObject;
    /**
     * Partial wake lock held during a delivery so the CPU keeps running through the sleeps between
     * alerts.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Main-looper handler holding the pending 5-second repost. Each processQueue call removes the
     * old callback before creating a new handler.
     */
    public Handler handler;
    public Runnable processRunnable;
    /**
     * Messages still to deliver. The list is also the lock for every change to itself and for the
     * processing check. An entry stays here until processNotification returns true for it.
     */
    public volatile ArrayList<AlarmNotificationMessage> pending;
    /**
     * Set while a worker thread delivers a message. Workers that find it set return at once and
     * leave their entries for a later run.
     */
    public volatile boolean processing;

    public NotificationProcessor()
    {
        pending = new ArrayList<>();
        processing = false;

        // MainService.context must be set before construction, because the wake lock is created
        // here.
        PowerManager powerManager = (PowerManager) MainService.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "amazfitmaster:NotificationProcessor");

        // processRunnable is null at this point in a new instance, so the runnable is always
        // created. It only calls processQueue, which reposts it.
        if (processRunnable == null)
        {
            processRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d("MBM", "NotificationProcessor.mProcessNotificationObjectsRunnable.run");
                    processQueue();
                }
            };
        }
    }

    /**
     * Only queues the message; nothing is sent until processQueue runs.
     */
    public void add(AlarmNotificationMessage object)
    {
        Log.d("MBM", "NotificationProcessor.Add id=" + object.id);
        synchronized (pending)
        {
            // A new remove message replaces any pending ones with the same id, so at most one
            // waits at a time.
            if (object.id == removeNotificationId)
                removeById(removeNotificationId);

            pending.add(object);
        }
    }

    /**
     * Returns a localized "ignore" text naming the first setting that blocks delivery, or the
     * literal string "false" when none does. Callers must therefore compare against that string,
     * not null. Checks run in this order: the global switch, the screen being on, then the current
     * ringer mode, of which at most one mode check can match.
     */
    public static String getIgnoreReason(AlarmNotificationMessage data)
    {
        if (MainService.settings.notificationEnabled == 0)
        {
            AppUtils.log("NotificationProcessor.NeedIgnoreBySettings MainService.mSettingsInfo.notification_enabled == 0");
            return MainService.context.getString(R.string.ignore) + " \"" + MainService.context.getString(R.string.notifications_disabled) + "\"";
        }

        if (AppUtils.isScreenOn() && data.notifyScreenOn == 0)
        {
            AppUtils.log("NotificationProcessor.NeedIgnoreBySettings notification_screen_on == 0");
            return MainService.context.getString(R.string.ignore) + " \"" + MainService.context.getString(R.string.notification_screen_on) + "\"";
        }

        AudioManager audio = (AudioManager) MainService.context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audio.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT && data.notifySilentMode == 0)
        {
            AppUtils.log("NotificationProcessor.NeedIgnoreBySettings notification_silent_mode == 0");
            return MainService.context.getString(R.string.ignore) + " \"" + MainService.context.getString(R.string.notification_silent_mode) + "\"";
        }

        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE && data.notifyVibrateMode == 0)
        {
            AppUtils.log("NotificationProcessor.NeedIgnoreBySettings notification_vibrate_mode == 0");
            return MainService.context.getString(R.string.ignore) + " \"" + MainService.context.getString(R.string.notification_vibrate_mode) + "\"";
        }

        if (ringerMode == AudioManager.RINGER_MODE_NORMAL && data.notifyNormalMode == 0)
        {
            AppUtils.log("NotificationProcessor.NeedIgnoreBySettings notification_normal_mode == 0");
            return MainService.context.getString(R.string.ignore) + " \"" + MainService.context.getString(R.string.notification_normal_mode) + "\"";
        }

        return "false";
    }

    /**
     * Keeps the debug list newest first and capped at 100 entries. Adding a 101st entry drops the
     * oldest one, at the end of the list.
     */
    public static void addDebugEntry(NotificationInfo n)
    {
        if (NotificationDebugActivity.notifications == null)
            NotificationDebugActivity.notifications = new ArrayList<>();

        NotificationDebugActivity.notifications.add(0, n);

        if (NotificationDebugActivity.notifications.size() > 100)
            NotificationDebugActivity.notifications.remove(NotificationDebugActivity.notifications.size() - 1);

        refreshDebugView();
    }

    public static void refreshDebugView()
    {
        // The update is posted to the main looper because list views are only touched on the UI
        // thread. It does nothing while the debug screen has no list view.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (NotificationDebugActivity.listView != null)
                    NotificationDebugActivity.updateListView();
            }
        });
    }

    /**
     * Does nothing before the debug list exists or for a null entry.
     */
    public static void removeDebugEntry(NotificationInfo n)
    {
        if (NotificationDebugActivity.notifications == null || n == null)
            return;

        NotificationDebugActivity.notifications.remove(n);
    }

    /**
     * Each run starts one thread per snapshot entry, newest first, and all of them compete for the
     * processing flag. Threads that lose give up, and the 5-second repost tries their entries
     * again.
     */
    public void processQueue()
    {
        Log.d("MBM", "NotificationProcessor.Process objects count: " + pending.size());

        // An empty queue returns before the repost below, so the 5-second cycle stops until
        // something calls processQueue again.
        if (pending.size() == 0)
            return;

        ArrayList<AlarmNotificationMessage> snapshot;
        synchronized (pending)
        {
            // The copy is taken under the lock so the loop does not iterate a list that add or
            // removeById are changing.
            snapshot = new ArrayList<>(pending);
        }

        for (int i = snapshot.size() - 1; i >= 0; i--)
        {
            AlarmNotificationMessage item = snapshot.get(i);
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (pending)
                    {
                        // Checking and setting the flag happen in one synchronized block, so two
                        // workers cannot both claim it.
                        if (item == null || processing)
                            return;

                        processing = true;
                    }
                    // Runs outside the lock so add and removeById are not blocked during the long
                    // sleeps of a delivery.
                    boolean r = processNotification(item);
                    // true means delivered or already gone, and either way the entry leaves the
                    // queue. false keeps it for the next run.
                    if (r)
                    {
                        synchronized (pending)
                        {
                            pending.remove(item);
                        }
                    }
                    else
                        Log.e("MBM", "NotificationProcessor.Process !ProcessNotificationObject");
                    // Cleared after success and failure alike so a later run can pick a message.
                    processing = false;
                }
            });
            t.start();
        }

        // Cancels the previously scheduled run so only one repost is pending.
        if (handler != null)
            handler.removeCallbacks(processRunnable);

        handler = new Handler(Looper.getMainLooper());
        // Schedules the next pass 5000 ms from now; the runnable calls processQueue again, forming
        // the retry loop.
        handler.postDelayed(processRunnable, 5000);
    }

    /**
     * Returns true when the entry should leave the queue: either all repeats were sent or it is no
     * longer in pending. Returns false on a device-state or send failure, which keeps it for a
     * retry. Each outcome is written to info with a status text and a state of 1 for done, 2 for
     * error or 4 for removed.
     */
    public boolean processNotification(AlarmNotificationMessage notificationObject)
    {
        if (notificationObject == null)
        {
            AppUtils.logError("NotificationProcessor.ProcessNotificationObject notificationObject == null");
            return false;
        }

        Log.d("MBM", "NotificationProcessor.ProcessNotificationObject id=" + notificationObject.id);
        int index;
        synchronized (pending)
        {
            index = pending.indexOf(notificationObject);
        }

        // An entry already missing from pending skips all sending and falls to the end, where it
        // is reported as removed.
        if (index != -1)
        {
            // These three checks come before the wake lock is taken, so their false returns have
            // nothing to release.
            if (!MainService.deviceManager.isBluetoothEnabled())
            {
                Log.e("MBM", "NotificationProcessor.ProcessNotificationObject !MainService.mMiBandApi.IsBluetoothEnabled()");

                if (notificationObject.info != null)
                {
                    notificationObject.info.status = MainService.context.getString(R.string.error) + " " + MainService.context.getString(R.string.bluetooth_off);
                    notificationObject.info.state = 2;
                    refreshDebugView();
                }
                return false;
            }

            if (!MainService.deviceManager.isConnected())
            {
                Log.e("MBM", "NotificationProcessor.ProcessNotificationObject !MainService.mMiBandApi.IsConnected()");

                if (notificationObject.info != null)
                {
                    notificationObject.info.status = MainService.context.getString(R.string.error) + " " + MainService.context.getString(R.string.not_connected);
                    notificationObject.info.state = 2;
                    refreshDebugView();
                }
                return false;
            }

            if (!MainService.deviceManager.isAuthenticated())
            {
                AppUtils.logError("NotificationProcessor.ProcessNotificationObject !MainService.mMiBandApi.IsAuth()");

                if (notificationObject.info != null)
                {
                    notificationObject.info.status = MainService.context.getString(R.string.error) + " " + MainService.context.getString(R.string.no_auth);
                    notificationObject.info.state = 2;
                    refreshDebugView();
                }
                return false;
            }

            // After this point every return releases the wake lock first.
            AppUtils.acquireWakeLock(wakeLock);

            // delay is in seconds: a delay of 3 waits 3000 ms once, before the first repeat.
            if (notificationObject.delay > 0)
            {
                int sleep = notificationObject.delay * 1000;
                Log.d("MBM", "NotificationProcessor.ProcessNotificationObject sleep for notification_delay=" + sleep);
                AppUtils.sleep(sleep);
            }

            // A repeatCount of 0 or less sends nothing and still ends as done.
            for (int i = 0; i < notificationObject.repeatCount; i++)
            {
                synchronized (pending)
                {
                    // Checked again before every repeat, so removeById, removeCurrent or a new
                    // remove message stop the remaining repeats.
                    index = pending.indexOf(notificationObject);
                }
                if (index == -1)
                {
                    if (notificationObject.info != null)
                    {
                        notificationObject.info.status = MainService.context.getString(R.string.removed);
                        notificationObject.info.state = 4;
                        refreshDebugView();
                    }

                    AppUtils.releaseWakeLock(wakeLock);
                    AppUtils.logError("NotificationProcessor.ProcessNotificationObject not exists, return now");
                    return true;
                }

                // numberType 1 selects the call type and any other value the SMS type. Only the
                // text alert kinds use it.
                byte numberType = notificationObject.numberType == 1 ? AlertUtil.callType : AlertUtil.smsType;
                // -1 means no custom icon, and iconId applies to text alerts only when useIcon is
                // 1. The icon alert kinds below use iconId directly, whatever useIcon holds.
                int iconId = -1;

                if (notificationObject.useIcon == 1)
                    iconId = notificationObject.iconId;

                if (notificationObject.alertType == iconAlert)
                {
                    if (!MainService.deviceManager.alertUtil.processIconAlert(notificationObject.iconId))
                    {
                        if (notificationObject.info != null)
                        {
                            notificationObject.info.status = MainService.context.getString(R.string.error) + " !IconAlertExt";
                            notificationObject.info.state = 2;
                            refreshDebugView();
                        }

                        AppUtils.releaseWakeLock(wakeLock);
                        return false;
                    }
                }
                else if (notificationObject.alertType == iconAlertDouble)
                {
                    if (!MainService.deviceManager.alertUtil.processIconAlert(notificationObject.iconId))
                    {
                            if (notificationObject.info != null)
                            {
                                notificationObject.info.status = MainService.context.getString(R.string.error) + " !IconAlertExt";
                                notificationObject.info.state = 2;
                                refreshDebugView();
                            }

                            AppUtils.releaseWakeLock(wakeLock);
                        return false;
                    }

                    // iconDelay goes to AppUtils.sleep unchanged, whereas delay and repeatDelay
                    // are multiplied by 1000 first.
                    AppUtils.sleep(notificationObject.iconDelay);

                    // When the first icon is the call icon (201), that alert is stopped and 100
                    // ms pass before the second icon is sent.
                    if (notificationObject.iconId == Settings.callIcon)
                    {
                        MainService.deviceManager.alertUtil.stopAlert();
                        AppUtils.sleep(100);
                    }

                    if (!MainService.deviceManager.alertUtil.processIconAlert(notificationObject.secondIconId))
                    {
                        if (notificationObject.info != null)
                        {
                            notificationObject.info.status = MainService.context.getString(R.string.error) + " !IconAlertExt";
                            notificationObject.info.state = 2;
                            refreshDebugView();
                        }

                        AppUtils.releaseWakeLock(wakeLock);
                        return false;
                    }
                }
                else if (notificationObject.alertType == customAlert)
                {
                    if (!MainService.deviceManager.alertUtil.sendCustomAlert(notificationObject.customDuration, notificationObject.customPause, notificationObject.customRepeat))
                    {
                        if (notificationObject.info != null)
                        {
                            notificationObject.info.status = MainService.context.getString(R.string.error) + " !CustomAlert";
                            notificationObject.info.state = 2;
                            refreshDebugView();
                        }

                        AppUtils.releaseWakeLock(wakeLock);
                        return false;
                    }
                }
                else if (notificationObject.alertType == textAlert)
                {
                    // An empty userTitle is shown as "User text". userTitle is also passed in the
                    // sender position, empty or not.
                    if (!MainService.deviceManager.alertUtil.sendTextAlert(numberType, notificationObject.userTitle.isEmpty() ? "User text" : notificationObject.userTitle, notificationObject.userText, notificationObject.userTitle, notificationObject.textFlags, notificationObject.textOptions, iconId))
                    {
                        if (notificationObject.info != null)
                        {
                            notificationObject.info.status = MainService.context.getString(R.string.error) + " !AlertText";
                            notificationObject.info.state = 2;
                            refreshDebugView();
                        }

                        AppUtils.releaseWakeLock(wakeLock);
                        return false;
                    }
                }
                else if (notificationObject.alertType == textAlertExt)
                {
                    // Uses the captured title, text and sender rather than the user-entered
                    // fields.
                    if (!MainService.deviceManager.alertUtil.sendTextAlert(numberType, notificationObject.title, notificationObject.text, notificationObject.sender, notificationObject.textFlags, notificationObject.textOptions, iconId))
                    {
                        if (notificationObject.info != null)
                        {
                            notificationObject.info.status = MainService.context.getString(R.string.error) + " !AlertText";
                            notificationObject.info.state = 2;
                            refreshDebugView();
                        }

                        AppUtils.releaseWakeLock(wakeLock);
                        return false;
                    }
                }
                else if (notificationObject.alertType == templateAlert)
                {
                    // processTemplate fills in info itself on failure and never touches the wake
                    // lock, so it is released here.
                    if (!processTemplate(notificationObject))
                    {
                        AppUtils.releaseWakeLock(wakeLock);
                        return false;
                    }
                }
                else if (notificationObject.alertType == highlightAlert)
                {
                    if (!MainService.deviceManager.alertUtil.sendHighlightAlert())
                    {
                        if (notificationObject.info != null)
                        {
                            notificationObject.info.status = MainService.context.getString(R.string.error) + " !AlertHighlight";
                            notificationObject.info.state = 2;
                            refreshDebugView();
                        }

                        AppUtils.releaseWakeLock(wakeLock);
                        return false;
                    }
                }
                else if (notificationObject.alertType == callAlert)
                {
                    if (!MainService.deviceManager.alertUtil.sendCallAlert())
                    {
                        if (notificationObject.info != null)
                        {
                            notificationObject.info.status = MainService.context.getString(R.string.error) + " !AlertCall";
                            notificationObject.info.state = 2;
                            refreshDebugView();
                        }

                        AppUtils.releaseWakeLock(wakeLock);
                        return false;
                    }
                }

                // Sleeps only between repeats, never after the last one: repeatCount 3 with
                // repeatDelay 2 sleeps 2000 ms twice.
                if (notificationObject.repeatCount > 1 && i != notificationObject.repeatCount - 1)
                {
                    int repeatDelay = notificationObject.repeatDelay * 1000;
                    AppUtils.log("NotificationProcessor.ProcessNotificationObject sleep for notification_repeat_delay=" + repeatDelay);
                    AppUtils.sleep(repeatDelay);
                }
            }

            AppUtils.releaseWakeLock(wakeLock);
            // Only a fully delivered message becomes current, so retryCurrent always resends the
            // last success.
            currentObject = notificationObject;

            if (notificationObject.info != null)
            {
                notificationObject.info.status = MainService.context.getString(R.string.done);
                notificationObject.info.state = 1;
            }

            // Refreshes the debug view even when info is null, unlike the failure paths.
            refreshDebugView();
            return true;
        }

        // Reached when the entry was no longer pending at the first check. Returning true lets the
        // worker drop it.
        if (notificationObject.info != null)
        {
            notificationObject.info.status = MainService.context.getString(R.string.removed);
            notificationObject.info.state = 4;
            refreshDebugView();
        }

        AppUtils.releaseWakeLock(wakeLock);
        AppUtils.logError("NotificationProcessor.ProcessNotificationObject not exists, return now");
        return true;
    }

    /**
     * Sends the parsed template stages in order, sleeping after most of them so the watch finishes
     * one alert before the next. Returns true when every stage went out or the entry was removed
     * part-way, and false at the first failed send after setting info. It never touches the wake
     * lock, which the caller holds for the whole template.
     */
    public boolean processTemplate(AlarmNotificationMessage notificationObject)
    {
        Log.d("MBM", "NotificationProcessor.ProcessNotificationTemplate template=" + notificationObject.template);
        ArrayList<NotificationElement> items = NotificationTemplateActivity.parseTemplate(notificationObject.template);

        for (int j = 0; j < items.size(); j++)
        {
            int index;
            synchronized (pending)
            {
                // Checked before every stage, so a removal stops the template between stages.
                index = pending.indexOf(notificationObject);
            }
            if (index == -1)
            {
                if (notificationObject.info != null)
                {
                    notificationObject.info.status = MainService.context.getString(R.string.removed);
                    notificationObject.info.state = 4;
                    refreshDebugView();
                }
                return true;
            }

            NotificationElement templateStage = items.get(j);
            if (templateStage.type == NotificationTemplateActivity.TYPE_ICON)
            {
                if (!MainService.deviceManager.alertUtil.processIconAlert(templateStage.iconId))
                {
                    if (notificationObject.info != null)
                    {
                        notificationObject.info.status = MainService.context.getString(R.string.error) + " !IconAlertExt from template";
                        notificationObject.info.state = 2;
                        refreshDebugView();
                    }
                    return false;
                }
            }
            else if (templateStage.type == NotificationTemplateActivity.TYPE_VIBRATION)
            {
                // Sends one vibration of the stage's length, with no pause and a repeat count of
                // 1. It then sleeps that length plus 50, so 300 waits 350.
                if (!MainService.deviceManager.alertUtil.sendCustomAlert(templateStage.vibration, 0, 1))
                {
                    if (notificationObject.info != null)
                    {
                        notificationObject.info.status = MainService.context.getString(R.string.error) + " !CustomAlert from template";
                        notificationObject.info.state = 2;
                        refreshDebugView();
                    }
                    return false;
                }

                int customAlertDelay = templateStage.vibration + 50;
                AppUtils.sleep(customAlertDelay);
            }
            else if (templateStage.type == NotificationTemplateActivity.TYPE_DELAY)
            {
                int delay = templateStage.delay;
                AppUtils.sleep(delay);
            }
            else if (templateStage.type == NotificationTemplateActivity.TYPE_TEXT)
            {
                // A text stage sends the stage's own text with the SMS type and no icon. The title
                // falls back to "User text" as in textAlert.
                if (!MainService.deviceManager.alertUtil.sendTextAlert(AlertUtil.smsType, notificationObject.userTitle.isEmpty() ? "User text" : notificationObject.userTitle, templateStage.text, notificationObject.userTitle, notificationObject.textFlags, notificationObject.textOptions, -1))
                {
                    if (notificationObject.info != null)
                    {
                        notificationObject.info.status = MainService.context.getString(R.string.error) + " !AlertText from template";
                        notificationObject.info.state = 2;
                        refreshDebugView();
                    }
                    return false;
                }

                // Waits the alert utility's timeout plus 500 ms before the next stage: a
                // timeoutMillis of 3000 waits 3500.
                int textDelay = MainService.deviceManager.alertUtil.timeoutMillis + 500;
                AppUtils.sleep(textDelay);
            }
            else if (templateStage.type == NotificationTemplateActivity.TYPE_HEADER_CONTENT)
            {
                int iconId = -1;

                // Uses the stage's custom icon only when the stage asks for it; otherwise the icon
                // stays -1.
                if (templateStage.useCustomIcon == 1)
                    iconId = templateStage.iconId;

                if (!MainService.deviceManager.alertUtil.sendTextAlert(AlertUtil.smsType, notificationObject.title, notificationObject.text, notificationObject.sender, notificationObject.textFlags, notificationObject.textOptions, iconId))
                {
                    if (notificationObject.info != null)
                    {
                        notificationObject.info.status = MainService.context.getString(R.string.error) + " !AlertText from template";
                        notificationObject.info.state = 2;
                        refreshDebugView();
                    }
                    return false;
                }

                int textDelay = MainService.deviceManager.alertUtil.timeoutMillis + 500;
                AppUtils.sleep(textDelay);
            }
            else if (templateStage.type == NotificationTemplateActivity.TYPE_HIGHLIGHT)
            {
                if (!MainService.deviceManager.alertUtil.sendHighlightAlert())
                {
                    if (notificationObject.info != null)
                    {
                        notificationObject.info.status = MainService.context.getString(R.string.error) + " !AlertHighlight from template";
                        notificationObject.info.state = 2;
                        refreshDebugView();
                    }
                    return false;
                }

                // A fixed 2500 ms pause follows every highlight stage.
                int highlightDelay = 2500;
                AppUtils.sleep(highlightDelay);
            }
            else if (templateStage.type == NotificationTemplateActivity.TYPE_CALL)
            {
                // Call stages and icon stages have no pause after them.
                if (!MainService.deviceManager.alertUtil.sendCallAlert())
                {
                    if (notificationObject.info != null)
                    {
                        notificationObject.info.status = MainService.context.getString(R.string.error) + " !AlertCall from template";
                        notificationObject.info.state = 2;
                        refreshDebugView();
                    }
                    return false;
                }
            }
        }

        // An empty template sends nothing and counts as success.
        return true;
    }

    /**
     * Walks from the end so that removing by index does not skip the entry that shifts down. The
     * catch logs any index error instead of throwing.
     */
    public void removeById(int id)
    {
        // Quick exit on an empty queue before taking the lock.
        if (pending == null || pending.size() <= 0)
            return;

        synchronized (pending)
        {
            for (int i = pending.size() - 1; i >= 0; i--)
            {
                AlarmNotificationMessage t = pending.get(i);
                if (t.id == id)
                {
                    Log.d("MBM", "NotificationProcessor.RemoveById id=" + id);
                    try
                    {
                        pending.remove(i);
                    }
                    catch (IndexOutOfBoundsException e)
                    {
                        AppUtils.logError("NotificationProcessor.RemoveById IndexOutOfBoundsException " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Clears the whole queue, not just the message in flight, and frees the processing flag. A
     * delivery still running then finds its index at -1 at its next check and stops, reporting the
     * entry as removed.
     */
    public void removeCurrent()
    {
        if (pending == null)
            return;

        AppUtils.log("NotificationProcessor.RemoveCurrent " + pending.size());
        synchronized (pending)
        {
            pending.clear();
        }
        processing = false;
    }

    /**
     * Does nothing until some message has been fully delivered. Otherwise it queues that message
     * again and processes at once instead of waiting for the repost.
     */
    public void retryCurrent()
    {
        if (currentObject == null)
            return;

        add(currentObject);
        processQueue();
    }
}
