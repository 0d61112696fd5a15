/*
 * Receives system notification events, picks the stored AppNotificationConfig that applies to each
 * posted notification, and turns it into an AlarmNotificationMessage queued on
 * MainService.cacheHelper. onNotificationPosted first consumes the self-check notification raised
 * by notifyServiceStatus, forwards every other package's notification to MusicControl, then calls
 * processNotification. processNotification walks the configuration list, runs
 * needIgnoreByCustomSettings, needIgnoreByFilter and needIgnoreByRepeat, and passes the chosen
 * configuration to handleNotification. The ignore checks return the literal string "false" when
 * nothing blocks and otherwise a reason text, which ends up in NotificationInfo.status with state
 * 3. The static flags serviceEnabled and serviceConnected are shared between notifyServiceStatus,
 * its delayed toast and the listener callback.
 */
package evmero.amazfitmaster.app_notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AlarmNotificationMessage;
import unnamed.CommandHelper;
import unnamed.AppNotificationConfig;
import unnamed.AppNotificationDb;
import unnamed.Defines;
import unnamed.AppState;
import unnamed.MusicControl;
import unnamed.NotificationInfo;
import unnamed.NotificationProcessor;
import unnamed.RepeatRecord;
import unnamed.StatsDatabase;

/**
 * The system creates and binds this listener, and most callbacks return early unless
 * MainService.context, settings and related statics are already set.
 */
public class AppNotificationService extends NotificationListenerService
{
    /**
     * Set by notifyServiceStatus; when the listener is connected but this is false, the delayed
     * status toast shows nothing.
     */
    public static boolean serviceEnabled = false;
    /**
     * Reset to false by each notifyServiceStatus call and set true only when onNotificationPosted
     * sees this app's own check notification with notificationId.
     */
    public static boolean serviceConnected = false;
    /**
     * Id of the self-check notification; onNotificationPosted matches it to detect the connection
     * and cancels it at once.
     */
    public static int notificationId = 20;

    /**
     * Replaced on each status check; the previous handler's pending runnable is removed first, so
     * only the latest check shows a toast.
     */
    public static Handler statusToastHandler;
    public static Runnable statusToastRunnable;

    /**
     * Values compared against contentSource and titleSource in handleNotification, each naming one
     * notification extras key; a value that matches no branch keeps the parsed default text.
     */
    public static int typeNone = 0;
    public static int typeText = 1;
    public static int typeSubText = 2;
    public static int typeBigText = 3;
    public static int typeSummaryText = 4;
    public static int typeTitle = 5;
    public static int typeTitleBig = 6;
    public static int typeFirstLine = 7;
    public static int typeLastLine = 8;

    public static int defaultType = 0;

    /**
     * Values of groupSummary. 0 (defaultGroup) applies no group rule.
     */
    public static int groupSummaryOnly = 1;
    public static int groupSummaryIgnore = 2;

    public static int defaultGroup = 0;

    /**
     * Values of onlyAlertOnce. 0 applies no alert-once rule.
     */
    public static int alertOnceOn = 1;
    public static int alertOnceOnly = 2;

    /**
     * Application context set in onCreate; the ignore checks and processNotification use it for
     * strings and app names, so they depend on onCreate having run.
     */
    public Context context;
    /**
     * Holds one RepeatRecord per configuration id with the last accepted time in epoch seconds;
     * processNotification creates it lazily, and needIgnoreByRepeat needs it to exist.
     */
    public ArrayList<RepeatRecord> repeatRecords;

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    /**
     * Tests whether the listener really receives events: it posts a check notification with
     * notificationId, and 1000 ms later on the main thread shows a failure toast if
     * onNotificationPosted has not set serviceConnected, a success toast if connected and enabled,
     * and nothing if connected but not enabled.
     */
    public static void notifyServiceStatus(final boolean enabled) {
        if (MainService.context == null) {
            return;
        }

        // Cleared before posting so that only the callback for this new check notification can
        // mark the service as connected.
        serviceConnected = false;
        serviceEnabled = enabled;
        NotificationManager manager = (NotificationManager) MainService.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager == null) {
            return;
        }

        // From API 26 a notification must name a channel, so the "default" channel used by the
        // builder below is created here with its sound cleared, keeping the check notification
        // silent.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "Master for Amazfit check notification channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Master for Amazfit check notification channel");
            notificationChannel.setSound(null, null);
            manager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainService.context, "default");
        builder.setContentTitle("Master for Amazfit check notification");
        Notification notification = builder.build();
        // The flags field is overwritten with auto-cancel alone, and the small icon is set on the
        // legacy field because the builder was given none.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.mipmap.ic_launcher;
        manager.notify(notificationId, notification);

        // The runnable is created once and reused, so removeCallbacks on the previous handler can
        // find and drop it.
        if (statusToastRunnable == null) {
            statusToastRunnable = new Runnable() {
                @Override
                public void run() {
                    // Read when the delay ends, not when posted, so a connection seen within the
                    // 1000 ms counts as success.
                    if (!serviceConnected) {
                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.notification_service_fail), Toast.LENGTH_LONG);
                    } else if (!serviceEnabled) {
                        return;
                    } else {
                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.notification_service_ok), Toast.LENGTH_LONG);
                    }
                }
            };
        }

        // Cancels a report still pending from an earlier check; for example, two calls 300 ms
        // apart produce one toast about 1000 ms after the second call.
        if (statusToastHandler != null) {
            statusToastHandler.removeCallbacks(statusToastRunnable);
        }

        // The main looper is used because the runnable shows a Toast, which needs a thread with a
        // Looper.
        statusToastHandler = new Handler(Looper.getMainLooper());
        statusToastHandler.postDelayed(statusToastRunnable, 1000);
    }

    @Override
    public void onCreate() {
        Log.d("MBM", "AppNotificationService.onCreate");
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Entry point for every posted notification: filters out this app's own notifications, logs
     * flags and category, builds the NotificationInfo for the debug view, and hands off to
     * processNotification when forwarding is enabled.
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification statusBarNotification) {
        if (MainService.context == null) {
            return;
        }

        if (statusBarNotification == null) {
            return;
        }

        final String packageName = statusBarNotification.getPackageName();

        if (packageName == null) {
            return;
        }

        // Notifications from this app's own package never reach forwarding; only the one with
        // notificationId marks the connection and is cancelled right away.
        if (packageName.equals("evmero.amazfitmaster")) {
            if (statusBarNotification.getId() == notificationId) {
                serviceConnected = true;
                NotificationManager notificationManager = (NotificationManager) MainService.context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }

            return;
        }

        // MusicControl receives every other package's notification before any settings checks, so
        // it still sees them when forwarding is disabled or deviceManager is null.
        MusicControl musicControl = MainService.notifier;

        if (musicControl != null) {
            musicControl.onNotificationPosted(statusBarNotification);
        }

        String category = "";
        // Stays -1 in the log when getNotification returns null, which tells that case apart from
        // a notification with no flags set.
        int flags = -1;
        String flagsTxt = "";
        boolean isClearable = false;
        Notification notification = statusBarNotification.getNotification();

        if (notification != null) {
            flags = notification.flags;

            // Notification.category exists only from API 21; below that the empty string stays,
            // and on newer versions it may be null when the poster set no category.
            if (Build.VERSION.SDK_INT >= 21) {
                category = notification.category;
            }

            // Each test appends a readable tag, for example flags with AUTO_CANCEL and
            // ONLY_ALERT_ONCE set give "[FLAG_AUTO_CANCEL][FLAG_ONLY_ALERT_ONCE]", which is logged
            // and stored in notiInfo.flags.
            if ((flags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL)
                flagsTxt += "[FLAG_AUTO_CANCEL]";

            if ((flags & Notification.FLAG_FOREGROUND_SERVICE) == Notification.FLAG_FOREGROUND_SERVICE)
                flagsTxt += "[FLAG_FOREGROUND_SERVICE]";

            if ((flags & Notification.FLAG_GROUP_SUMMARY) == Notification.FLAG_GROUP_SUMMARY)
                flagsTxt += "[FLAG_GROUP_SUMMARY]";

            if ((flags & Notification.FLAG_INSISTENT) == Notification.FLAG_INSISTENT)
                flagsTxt += "[FLAG_INSISTENT]";

            if ((flags & Notification.FLAG_LOCAL_ONLY) == Notification.FLAG_LOCAL_ONLY)
                flagsTxt += "[FLAG_LOCAL_ONLY]";

            if ((flags & Notification.FLAG_NO_CLEAR) == Notification.FLAG_NO_CLEAR)
                flagsTxt += "[FLAG_NO_CLEAR]";

            if ((flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT)
                flagsTxt += "[FLAG_ONGOING_EVENT]";

            if ((flags & Notification.FLAG_ONLY_ALERT_ONCE) == Notification.FLAG_ONLY_ALERT_ONCE)
                flagsTxt += "[FLAG_ONLY_ALERT_ONCE]";

            if ((flags & Notification.FLAG_SHOW_LIGHTS) == Notification.FLAG_SHOW_LIGHTS)
                flagsTxt += "[FLAG_SHOW_LIGHTS]";
        }

        isClearable = statusBarNotification.isClearable();
        Log.d("MBM", "AppNotificationService.onNotificationPosted package=" + packageName + ", id=" + statusBarNotification.getId() + ", isClearable=" + isClearable + ", flags=" + flags + flagsTxt + ", category=" + category);

        // Both checks come after the MusicControl call, so missing device manager or settings only
        // stops forwarding, not music tracking.
        if (MainService.deviceManager == null) {
            return;
        }

        if (MainService.settings == null) {
            Log.d("MBM", "AppNotificationService.onNotificationPosted MainService.mSettingsInfo == null");
            return;
        }

        // The NotificationInfo carries app name, icon, flags text, category and clearable state so
        // the debug view can show why a notification was sent or ignored.
        String appName = AppUtils.getAppName(context, packageName);
        NotificationInfo notiInfo = new NotificationInfo(NotificationInfo.defaultKind, appName, AppUtils.getAppIcon(MainService.context, packageName));
        notiInfo.packageName = packageName;
        notiInfo.flags = flagsTxt;
        notiInfo.category = category;
        notiInfo.clearable = isClearable;
        notiInfo.groupSummary = NotificationCompat.isGroupSummary(statusBarNotification.getNotification());

        // With notifications turned off, the reason and state 3 are written to notiInfo and
        // processNotification is skipped.
        if (MainService.settings.notificationEnabled == 0) {
            AppUtils.logInfo("AppNotificationService.onNotificationPosted MainService.mSettingsInfo.notification_enabled == 0");
            notiInfo.status = MainService.context.getString(R.string.ignore) + " \"" + MainService.context.getString(R.string.notifications_disabled) + "\"";
            notiInfo.state = 3;
            return;
        }

        processNotification(statusBarNotification, notiInfo);
    }

    /**
     * Drops a queued message when the source notification is removed; only the numeric id is
     * passed to removeById.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        if (statusBarNotification == null) {
            return;
        }

        Log.d("MBM", "AppNotificationService.onNotificationRemoved id=" + statusBarNotification.getId());

        if (MainService.cacheHelper == null) {
            Log.d("MBM", "AppNotificationService.onNotificationRemoved MainService.mNotificationProcessor == null");
            return;
        }

        // The package name lets MusicControl check whether the player that owned the notification
        // has stopped.
        MusicControl musicControl = MainService.notifier;

        if (musicControl != null) {
            musicControl.checkPlayerStopped(statusBarNotification.getPackageName());
        }

        MainService.cacheHelper.removeById(statusBarNotification.getId());
    }

    /**
     * Applies one configuration's structural rules in a fixed order and returns the first reason
     * that blocks, or the result of needIgnoreByFilter when every rule passes. A "call-type"
     * notification is one whose API 21+ category is call, alarm or reminder; category transport
     * marks a music notification. For example, a chat message with category "msg" against a
     * configuration with category 0 is not call-type and returns the category reason.
     * Precondition: getNotification() must not return null and title must not be null, since both
     * are dereferenced without checks.
     */
    public String needIgnoreByCustomSettings(StatusBarNotification notification, AppNotificationConfig customSettings, String title, String text) {
        boolean isCall = false;
        boolean isMusic = false;
        boolean isClearable = notification.isClearable();
        int flags = notification.getNotification().flags;

        if (Build.VERSION.SDK_INT >= 21) {
            String category = notification.getNotification().category;

            if (category != null) {
                isCall = category.equals("call") || category.equals("alarm") || category.equals("reminder");
                isMusic = category.equals("transport");
            }
        } else {
            // Before API 21 there is no category, so a non-clearable notification is treated as
            // call-type.
            isCall = !notification.isClearable();

            // One hard-coded package is exempted: its non-clearable notifications with
            // FLAG_NO_CLEAR are not treated as calls.
            if (notification.getPackageName().equals("com.viber.voip") && (flags & Notification.FLAG_NO_CLEAR) == Notification.FLAG_NO_CLEAR) {
                isCall = false;
            }
        }

        // Non-clearable notifications are ignored under this setting unless they are call-type, so
        // ongoing calls and alarms still pass.
        if (customSettings.ignoreNonClearable == 1 && !isClearable && !isCall) {
            Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not clearable and not call");
            return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.ignore_non_clearable) + "\"";
        } else if (customSettings.category == 0 && !isCall) {
            Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not call");
            return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.category) + "\"";
        } else if (customSettings.category == 1 && isCall) {
            Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not message");
            return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.category) + "\"";
        } else if ((notification.getPackageName().equals("com.vkontakte.android") || notification.getPackageName().equals("com.vk.imod") || notification.getPackageName().equals("sova.x") || notification.getPackageName().equals("com.vtosters.android")) && (title.isEmpty() || isMusic))
        {
            Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore music player");
            return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.vk_music_player) + "\"";
        } else {
            boolean isGroupSummary = NotificationCompat.isGroupSummary(notification.getNotification());

            // groupSummaryOnly passes only group summaries and groupSummaryIgnore drops them;
            // defaultGroup, or any other value, applies no group rule.
            if (customSettings.groupSummary == groupSummaryOnly && !isGroupSummary) {
                Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not group summary");
                return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.group_summary) + "\"";
            } else if (customSettings.groupSummary == groupSummaryIgnore && isGroupSummary) {
                Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore group summary");
                return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.group_summary) + "\"";
            } else {
                // Tested on the raw flags read at the top, so it does not depend on the API-level
                // category branches above.
                boolean isAlertOnce = (flags & Notification.FLAG_ONLY_ALERT_ONCE) == Notification.FLAG_ONLY_ALERT_ONCE;

                // alertOnceOn passes only notifications carrying FLAG_ONLY_ALERT_ONCE, while
                // alertOnceOnly drops those carrying it; any other value skips this rule.
                if (customSettings.onlyAlertOnce == alertOnceOn && !isAlertOnce) {
                    Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore not only alert once");
                    return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.only_alert_once) + "\"";
                } else if (customSettings.onlyAlertOnce == alertOnceOnly && isAlertOnce) {
                    Log.d("MBM", "AppNotificationService.NeedIgnoreByCustomSettings ignore only alert once");
                    return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.only_alert_once) + "\"";
                } else {
                    return needIgnoreByFilter(customSettings, title, text);
                }
            }
        }
    }

    /**
     * Runs up to four text filters in order and returns the reason of the first one that triggers,
     * or the literal "false" when none does. An empty filter string disables that filter; include
     * filters trigger when AppUtils.matchesFilter finds no match, exclude filters when it does.
     * For example, with only filterHeaderInclude set and a title it does not match, the
     * header-include reason is returned. All four filter strings must be non-null.
     */
    public String needIgnoreByFilter(AppNotificationConfig customSettings, String title, String text) {
        if (!customSettings.filterHeaderInclude.isEmpty() && !AppUtils.matchesFilter(title, customSettings.filterHeaderInclude)) {
            Log.d("MBM", "AppNotificationService.NeedIgnoreByFilter ignore filter_header_include");
            return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_header_include) + "\"";
        } else if (!customSettings.filterContentInclude.isEmpty() && !AppUtils.matchesFilter(text, customSettings.filterContentInclude)) {
            Log.d("MBM", "AppNotificationService.NeedIgnoreByFilter ignore filter_content_include");
            return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_content_include) + "\"";
        } else if (!customSettings.filterHeaderExclude.isEmpty() && AppUtils.matchesFilter(title, customSettings.filterHeaderExclude)) {
            Log.d("MBM", "AppNotificationService.NeedIgnoreByFilter ignore filter_header_exclude");
            return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_header_exclude) + "\"";
        } else if (!customSettings.filterContentExclude.isEmpty() && AppUtils.matchesFilter(text, customSettings.filterContentExclude)) {
            Log.d("MBM", "AppNotificationService.NeedIgnoreByFilter ignore filter_content_exclude");
            return MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.filter_content_exclude) + "\"";
        } else {
            return "false";
        }
    }

    /**
     * Suppresses a configuration that was accepted within the last repeatIgnoreSeconds, comparing
     * inclusively. With 10 seconds and an accepted notification at t=100, one at t=108 has diff 8
     * and is ignored while lastTime stays 100; one at t=111 has diff 11, passes, and sets lastTime
     * to 111. A value of zero or less disables the check and stores no record.
     */
    public boolean needIgnoreByRepeat(AppNotificationConfig customSettings) {
        boolean exist = false;

        if (customSettings.repeatIgnoreSeconds > 0) {
            // Whole seconds since the epoch, matching RepeatRecord.lastTime; the window is
            // therefore counted in whole seconds.
            int curTime = (int) (System.currentTimeMillis() / 1000);

            for (int i = 0; i < repeatRecords.size(); i++) {
                RepeatRecord notificationRepeatRecord = repeatRecords.get(i);

                if (notificationRepeatRecord.configId == customSettings.id) {
                    int diff = curTime - notificationRepeatRecord.lastTime;

                    if (diff <= customSettings.repeatIgnoreSeconds) {
                        Log.d("MBM", "AppNotificationService.NeedIgnoreByRepeat repeatIgnore id=" + customSettings.id + " diff=" + diff);
                        return true;
                    } else {
                        notificationRepeatRecord.lastTime = curTime;
                        exist = true;
                    }
                }
            }

            // A configuration seen for the first time passes and gets a record with the current
            // time, starting its window.
            if (!exist) {
                Log.d("MBM", "AppNotificationService.NeedIgnoreByRepeat mAppNotificationRepeatLastTimeArrayList add");
                repeatRecords.add(new RepeatRecord(customSettings.id, curTime));
            }
        }

        return false;
    }

    /**
     * Builds the short content shown on the device by letting later sources override earlier ones:
     * bigText beats text, which beats tickerText. For example, ticker "New message" and text "Hi"
     * give "Hi"; extras are read only above API 18, and missing everything yields the empty
     * string.
     */
    public String parseContentText(Notification notification) {
        String content = "";

        if (notification != null) {
            if (notification.tickerText != null) {
                content = notification.tickerText.toString();
            }

            if (Build.VERSION.SDK_INT > 18) {
                Bundle extras = notification.extras;

                if (extras != null)
                {
                    CharSequence ntf_ext_text = extras.getCharSequence("android.text");

                    if (ntf_ext_text != null)
                    {
                        content = ntf_ext_text.toString();
                    }

                    CharSequence ntf_ext_big_text = extras.getCharSequence("android.bigText");

                    if (ntf_ext_big_text != null)
                    {
                        content = ntf_ext_big_text.toString();
                    }
                }
            }
        }

        return content;
    }

    /**
     * Same override scheme for the title: title.big (only above API 20) beats title, which beats
     * tickerText; processNotification replaces an empty result with the app name.
     */
    public String parseTitleText(Notification notification) {
        String title = "";

        if (notification != null) {
            if (notification.tickerText != null) {
                title = notification.tickerText.toString();
            }

            if (Build.VERSION.SDK_INT > 18) {
                Bundle extras = notification.extras;

                if (extras != null)
                {
                    CharSequence ntf_ext_subtext = extras.getCharSequence("android.title");

                    if (ntf_ext_subtext != null)
                    {
                        title = ntf_ext_subtext.toString();
                    }

                    if (Build.VERSION.SDK_INT > 20) {
                        CharSequence ntf_ext_big_title = extras.getCharSequence("android.title.big");

                        if (ntf_ext_big_title != null)
                        {
                            title = ntf_ext_big_title.toString();
                        }
                    }
                }
            }
        }
        return title;
    }

    /**
     * Joins every present text source, each followed by a newline, in the order ticker, text,
     * subText, bigText (above API 20), summaryText, then each textLines entry. For example, ticker
     * "A", text "B" and two lines "c", "d" give "A\nB\nc\nd\n". The result feeds the filters and
     * rules, so a filter can match text that the short content drops.
     */
    public String parseTotalContentText(Notification notification) {
        String totalContent = "";

        if (notification != null) {
            if (notification.tickerText != null) {
                String content = notification.tickerText.toString();
                totalContent = totalContent + content + "\n";
                Log.d("MBM", "AppNotificationService.ParseTotalContentText ticker = " + content);
            }

            if (Build.VERSION.SDK_INT > 18) {
                Bundle extras = notification.extras;

                if (extras != null) {
                    CharSequence ntf_ext_text = extras.getCharSequence("android.text");

                    if (ntf_ext_text != null)
                    {
                        String content = ntf_ext_text.toString();
                        totalContent = totalContent + content + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalContentText text = " + content);
                    }

                    CharSequence ntf_ext_sub_text = extras.getCharSequence("android.subText");

                    if (ntf_ext_sub_text != null)
                    {
                        String content = ntf_ext_sub_text.toString();
                        totalContent = totalContent + content + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalContentText sub_text = " + content);
                    }

                    if (Build.VERSION.SDK_INT > 20) {
                        CharSequence ntf_ext_big_text = extras.getCharSequence("android.bigText");

                        if (ntf_ext_big_text != null)
                        {
                            String content = ntf_ext_big_text.toString();
                            totalContent = totalContent + content + "\n";
                            Log.d("MBM", "AppNotificationService.ParseTotalContentText big_text = " + content);
                        }
                    }

                    CharSequence ntf_ext_summary_text = extras.getCharSequence("android.summaryText");

                    if (ntf_ext_summary_text != null)
                    {
                        String content = ntf_ext_summary_text.toString();
                        totalContent = totalContent + content + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalContentText summary_text = " + content);
                    }

                    // Each line is appended through string concatenation, so a null entry in the
                    // array would appear as "null".
                    CharSequence[] ntf_ext_text_lines = extras.getCharSequenceArray("android.textLines");

                    if (ntf_ext_text_lines != null && ntf_ext_text_lines.length > 0)
                    {
                        String content = "";

                        for (int i = 0; i < ntf_ext_text_lines.length; i++)
                        {
                            content = content + ntf_ext_text_lines[i] + "\n";
                        }

                        totalContent = totalContent + content;
                        Log.d("MBM", "AppNotificationService.ParseTotalContentText text_lines = " + content);
                    }
                } else {
                    AppUtils.logError("AppNotificationService.ParseTotalContentText notification.extras == null");
                }
            }
        }

        return totalContent;
    }

    /**
     * Joins ticker, title and title.big, each followed by a newline; unlike parseTitleText,
     * title.big is read on any API above 18 here.
     */
    public String parseTotalTitleText(Notification notification) {
        String totalTitle = "";

        if (notification != null) {
            if (notification.tickerText != null) {
                String title = notification.tickerText.toString();
                totalTitle = totalTitle + title + "\n";
                Log.d("MBM", "AppNotificationService.ParseTotalTitleText ticker = " + title);
            }

            if (Build.VERSION.SDK_INT > 18) {
                Bundle extras = notification.extras;

                if (extras != null) {
                    CharSequence ntf_ext_title = extras.getCharSequence("android.title");

                    if (ntf_ext_title != null)
                    {
                        String title = ntf_ext_title.toString();
                        totalTitle = totalTitle + title + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalTitleText title = " + title);
                    }

                    CharSequence ntf_ext_title_big = extras.getCharSequence("android.title.big");

                    if (ntf_ext_title_big != null)
                    {
                        String text = ntf_ext_title_big.toString();
                        totalTitle = totalTitle + text + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalTitleText title_big = " + text);
                    }
                } else {
                    AppUtils.logError("AppNotificationService.ParseTotalTitleText notification.extras == null");
                }
            }
        }

        return totalTitle;
    }

    /**
     * Chooses the configuration for one notification and either hands it to handleNotification or
     * records why nothing was sent. Package-specific configurations are tried in list order and
     * the first that passes every check wins immediately; passing "all_apps" configurations are
     * only remembered, the last one overwriting earlier ones, and used as a fallback after the
     * loop.
     */
    public void processNotification(StatusBarNotification statusBarNotification, NotificationInfo notiInfo) {
        String packageName = statusBarNotification.getPackageName();
        Log.d("MBM", "AppNotificationService.ProcessNotification packageName = " + packageName);
        Notification notification = statusBarNotification.getNotification();
        ArrayList<AppNotificationConfig> notificationList;

        // When needsReload is set the rows are read again through getAll; otherwise the cached
        // rows are reused.
        if (AppNotificationDb.needsReload) {
            notificationList = AppNotificationDb.getAll();
        } else {
            notificationList = AppNotificationDb.cachedRows;
        }

        if (notificationList == null) {
            AppUtils.logError("AppNotificationService.ProcessNotification notificationList == null");
            return;
        }

        // Created lazily because needIgnoreByRepeat iterates it without a null check.
        if (repeatRecords == null) {
            repeatRecords = new ArrayList<RepeatRecord>();
        }

        AppNotificationConfig settingsDefault = null;
        // The short title and content become the displayed text, while the concatenated totals are
        // what the rules and filters test.
        String title = parseTitleText(notification);
        String content = parseContentText(notification);
        String totalTitle = parseTotalTitleText(notification);
        String totalContent = parseTotalContentText(notification);
        int notificationSize = notificationList.size();

        String appName = AppUtils.getAppName(context, packageName);

        // A notification with no readable title is shown under its app name.
        if (title.isEmpty()) {
            title = appName;
        }

        String ignoreResult = "";
        int id = statusBarNotification.getId();
        // Only the first two configurations are considered unless CommandHelper.refreshState()
        // returns true, in which case the bound is computed from the Defines constants; both
        // results are capped at the list size, so get(i) stays in range.
        int maxCount = Math.min(2, notificationSize);

        if (CommandHelper.refreshState()) {
            maxCount = Math.min(notificationSize, notificationSize + 100 - Defines.FREE_MAX_APP_NOTIFICATIONS + Defines.PRO_MAX_VK_NOTIFICATIONS + Defines.PRO_MAX_TWITTER_NOTIFICATIONS - Defines.PRO_MAX_COUNTERS_NOTIFICATIONS - Defines.PRO_MAX_SERVICE_NOTIFICATIONS * 2 + 4);
        }

        for (int i = 0; i < maxCount; i++) {
            AppNotificationConfig customSettings = notificationList.get(i);

            // Disabled configurations and those whose version field differs from
            // MainService.settings are skipped without touching ignoreResult.
            if (customSettings.enabled == 1 && customSettings.mibandVersion == MainService.settings.mibandVersion)
            {
                if (customSettings.packageName.equals("all_apps"))
                {
                    ignoreResult = needIgnoreByCustomSettings(statusBarNotification, customSettings, totalTitle, totalContent);

                    if (ignoreResult.equals("false"))
                    {
                        settingsDefault = customSettings;
                    }
                }
                else
                {
                    if (customSettings.packageName.equals(packageName))
                    {
                        ignoreResult = needIgnoreByCustomSettings(statusBarNotification, customSettings, totalTitle, totalContent);

                        if (ignoreResult.equals("false"))
                        {
                            if (!needIgnoreByRepeat(customSettings))
                            {
                                AppUtils.logInfo("AppNotificationService.ProcessNotification add package_name=" + packageName + " " + customSettings.type);
                                handleNotification(id, customSettings, content, title, appName, statusBarNotification, notiInfo);
                                return;
                            }

                            // A repeat-suppressed match only sets the reason; the loop continues,
                            // so a later configuration for the same package can still be used.
                            ignoreResult = "Ignore: \"" + context.getString(R.string.notification_ignore_time) + "\"";
                        }
                    }
                }
            }
        }

        // The fallback "all_apps" configuration gets its repeat check only here, after no
        // package-specific configuration was used.
        if (settingsDefault != null) {
            if (needIgnoreByRepeat(settingsDefault)) {
                notiInfo.status = MainService.context.getString(R.string.ignore) + " \"" + context.getString(R.string.notification_ignore_time) + "\"";
                notiInfo.state = 3;
                NotificationProcessor.refreshDebugView();
            } else {
                AppUtils.logInfo("AppNotificationService.ProcessNotification use default notification package_name=" + packageName + " " + settingsDefault.type);
                NotificationProcessor.refreshDebugView();
                handleNotification(id, settingsDefault, content, title, appName, statusBarNotification, notiInfo);
            }
        }
        else {
            // An empty ignoreResult means no enabled configuration was ever checked for this
            // package, so the debug entry is removed instead of being marked as ignored; otherwise
            // the reason of the last configuration checked is shown.
            if (ignoreResult.equals("")) {
                NotificationProcessor.removeDebugEntry(notiInfo);
                AppUtils.logInfo("AppNotificationService.ProcessNotification not found");
            } else {
                notiInfo.status = ignoreResult;
                notiInfo.state = 3;
                NotificationProcessor.refreshDebugView();
            }
        }
    }

    /**
     * Every fallback below uses the values as passed, so a content source that is missing falls
     * back to textDefault.
     */
    public void handleNotification(int id, AppNotificationConfig selectedConfig, String textDefault, String titleDefault, String appName, StatusBarNotification statusBarNotification, NotificationInfo notiInfo) {
        // Starts from the short title and content and lets contentSource and titleSource replace
        // each with one extras value, falling back to the passed defaults when that key is absent;
        // nothing is replaced at API 18 or below or when extras is null.
        String content = textDefault;
        String title = titleDefault;

        if (Build.VERSION.SDK_INT > 18) {
            Bundle extras = statusBarNotification.getNotification().extras;

            if (extras != null) {
                if (selectedConfig.contentSource == typeText) {
                    CharSequence ntf_ext_text = extras.getCharSequence("android.text");

                    if (ntf_ext_text == null) {
                        content = textDefault;
                    } else {
                        content = ntf_ext_text.toString();
                    }
                } else if (selectedConfig.contentSource == typeSubText) {
                    CharSequence ntf_ext_sub_text = extras.getCharSequence("android.subText");

                    if (ntf_ext_sub_text == null) {
                        content = textDefault;
                    } else {
                        content = ntf_ext_sub_text.toString();
                    }
                } else if (selectedConfig.contentSource == typeBigText) {
                    // bigText is read only above API 20; on older versions this source keeps
                    // textDefault.
                    if (Build.VERSION.SDK_INT > 20) {
                        CharSequence ntf_ext_big_text = extras.getCharSequence("android.bigText");

                        if (ntf_ext_big_text == null) {
                            content = textDefault;
                        } else {
                            content = ntf_ext_big_text.toString();
                        }
                    } else {
                        content = textDefault;
                    }
                } else if (selectedConfig.contentSource == typeSummaryText) {
                    CharSequence ntf_ext_summary_text = extras.getCharSequence("android.summaryText");

                    if (ntf_ext_summary_text != null) {
                        content = ntf_ext_summary_text.toString();
                    } else {
                        content = textDefault;
                    }
                } else if (selectedConfig.contentSource == typeTitle) {
                    CharSequence ntf_ext_title = extras.getCharSequence("android.title");

                    if (ntf_ext_title != null) {
                        content = ntf_ext_title.toString();
                    } else {
                        content = textDefault;
                    }
                } else if (selectedConfig.contentSource == typeTitleBig) {
                    CharSequence ntf_ext_big_subtext = extras.getCharSequence("android.title.big");

                    if (ntf_ext_big_subtext != null) {
                        content = ntf_ext_big_subtext.toString();
                    } else {
                        content = textDefault;
                    }
                } else if (selectedConfig.contentSource == typeFirstLine) {
                    // Array entries are turned into strings by concatenation; for example lines
                    // "a", "b", "c" give "a" for typeFirstLine and "c" for typeLastLine.
                    CharSequence[] ntf_ext_text_lines = extras.getCharSequenceArray("android.textLines");

                    if (ntf_ext_text_lines != null && ntf_ext_text_lines.length > 0) {
                        content = ntf_ext_text_lines[0] + "";
                    } else {
                        content = textDefault;
                    }
                } else if (selectedConfig.contentSource == typeLastLine) {
                    CharSequence[] ntf_ext_text_lines = extras.getCharSequenceArray("android.textLines");

                    if (ntf_ext_text_lines != null && ntf_ext_text_lines.length > 0) {
                        content = ntf_ext_text_lines[ntf_ext_text_lines.length - 1] + "";
                    } else {
                        content = textDefault;
                    }
                }

                // typeNone means no explicit title source, which leads to the per-package handling
                // in the else branch below.
                if (selectedConfig.titleSource != typeNone) {
                    if (selectedConfig.titleSource == typeText) {
                        CharSequence ntf_ext_text = extras.getCharSequence("android.text");

                        if (ntf_ext_text != null) {
                            title = ntf_ext_text.toString();
                        } else {
                            title = titleDefault;
                        }
                    } else if (selectedConfig.titleSource == typeSubText) {
                        CharSequence ntf_ext_sub_text = extras.getCharSequence("android.subText");

                        if (ntf_ext_sub_text != null) {
                            title = ntf_ext_sub_text.toString();
                        } else {
                            title = titleDefault;
                        }
                    } else if (selectedConfig.titleSource == typeBigText) {
                        if (Build.VERSION.SDK_INT > 20) {
                            CharSequence ntf_ext_big_text = extras.getCharSequence("android.bigText");

                            if (ntf_ext_big_text != null) {
                                title = ntf_ext_big_text.toString();
                            } else {
                                title = titleDefault;
                            }
                        } else {
                            title = titleDefault;
                        }
                    } else if (selectedConfig.titleSource == typeSummaryText) {
                        CharSequence ntf_ext_summary_text = extras.getCharSequence("android.summaryText");

                        if (ntf_ext_summary_text != null) {
                            title = ntf_ext_summary_text.toString();
                        } else {
                            title = titleDefault;
                        }
                    } else if (selectedConfig.titleSource == typeTitle) {
                        CharSequence ntf_ext_title = extras.getCharSequence("android.title");

                        if (ntf_ext_title != null) {
                            title = ntf_ext_title.toString();
                        } else {
                            title = titleDefault;
                        }
                    } else if (selectedConfig.titleSource == typeTitleBig) {
                        CharSequence ntf_ext_big_subtext = extras.getCharSequence("android.title.big");

                        if (ntf_ext_big_subtext != null) {
                            title = ntf_ext_big_subtext.toString();
                        } else {
                            title = titleDefault;
                        }
                    } else if (selectedConfig.titleSource == typeFirstLine) {
                        CharSequence[] ntf_ext_text_lines = extras.getCharSequenceArray("android.textLines");

                        if (ntf_ext_text_lines != null && ntf_ext_text_lines.length > 0) {
                            title = ntf_ext_text_lines[0] + "";
                        } else {
                            title = titleDefault;
                        }
                    } else if (selectedConfig.titleSource == typeLastLine) {
                        CharSequence[] ntf_ext_text_lines = extras.getCharSequenceArray("android.textLines");

                        if (ntf_ext_text_lines != null && ntf_ext_text_lines.length > 0) {
                            title = ntf_ext_text_lines[ntf_ext_text_lines.length - 1] + "";
                        } else {
                            title = titleDefault;
                        }
                    }
                } else {
                    // With no title source, two hard-coded package names take the title from
                    // textLines, one using the last line and the other the first; every other
                    // package keeps titleDefault.
                    if (statusBarNotification.getPackageName().equals("com.whatsapp") || statusBarNotification.getPackageName().equals("org.telegram.messenger"))
                    {
                        CharSequence[] ntf_ext_text_lines = extras.getCharSequenceArray("android.textLines");

                        if (ntf_ext_text_lines != null && ntf_ext_text_lines.length > 0)
                        {
                            if (statusBarNotification.getPackageName().equals("com.whatsapp"))
                            {
                                title = ntf_ext_text_lines[ntf_ext_text_lines.length - 1] + "";
                            }
                            else
                            {
                                title = ntf_ext_text_lines[0] + "";
                            }
                        } else {
                            title = titleDefault;
                        }
                    }
                    else
                    {
                        title = titleDefault;
                    }
                }
            }
        }

        // The debug entry stores content and title before the app-name prefix is added, so it
        // shows the raw extracted text.
        notiInfo.content = content;
        notiInfo.header = title;

        // For example, appName "Mail" and content "Hi" become "Mail: Hi" in the message sent.
        if (selectedConfig.showAppName == 1) {
            content = appName + ": " + content;
        }

        // The package name is passed only when textType is 0; otherwise an empty string goes in its
        // place.
        AlarmNotificationMessage msg = new AlarmNotificationMessage(id, notiInfo, selectedConfig.useCustomIcon, selectedConfig.icon, selectedConfig.icon2, selectedConfig.iconSwapDelay, selectedConfig.vibrationTime, selectedConfig.vibrationDelay, selectedConfig.vibrationCount, selectedConfig.userText, selectedConfig.textType, selectedConfig.template, selectedConfig.type, selectedConfig.delay, selectedConfig.repeatCount, selectedConfig.repeatDelay, selectedConfig.textType == 0 ? selectedConfig.packageName : "", title, content, selectedConfig.screenOn, selectedConfig.silentMode, selectedConfig.vibrateMode, selectedConfig.normalMode, selectedConfig.textTranslit, selectedConfig.upperCase, appName);

        // Uses the same convention as the rule checks: the literal "false" means send, anything
        // else is the reason for not sending.
        String ignoreReason = NotificationProcessor.getIgnoreReason(msg);

        if (ignoreReason.equals("false")) {
            // The message is added before processQueue runs, so the queue can pick it up in the
            // same pass.
            MainService.cacheHelper.add(msg);
            MainService.cacheHelper.processQueue();

            // The sent counter is raised only for messages that were queued, then the stored
            // settings are saved.
            MainService.database.notificationCount++;
            StatsDatabase.updateSettings();

            // The list refresh is posted to the main thread, and only when an AppState instance
            // exists.
            if (AppState.instance != null) {
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppState.refreshList();
                    }
                });
            }
        } else {
            // A message rejected at this last stage still appears in the debug view, with its
            // reason and state 3.
            notiInfo.status = ignoreReason;
            notiInfo.state = 3;
        }
    }
}
