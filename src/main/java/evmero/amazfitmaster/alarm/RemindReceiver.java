/*
 * Fires a user alarm when its scheduled broadcast arrives. The alarm is not read from the intent
 * but from the static alarmInfo, which must be set before delivery. onReceive disables one-shot
 * alarms, switches Bluetooth on if needed, then either fires at once or, for repeat mode 3, runs
 * analyzeSmartAlarm, which fires before the set minute only if the band's newest activity record
 * shows movement. fireAlarm queues a band notification, can schedule a delayed ringtone with an
 * ongoing cancel notification, and can hand the alarm to the media controller.
 * dataCache.scheduleAlarms is called after every path that gets past onReceive's checks.
 */
package evmero.amazfitmaster.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.Calendar;

import unnamed.ActivityRecord;
import unnamed.AlarmDB;
import unnamed.AlarmFragment;
import unnamed.AlarmInfo;
import unnamed.AlarmNotificationMessage;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.NotificationInfo;
import unnamed.NotificationProcessor;
import unnamed.Settings;
import unnamed.StatsDatabase;
import unnamed.StepsDB;

public class RemindReceiver extends BroadcastReceiver {
    /**
     * Fixed id used by both showNotification and cancelNotification, so at most one cancel
     * notification is shown and a new notify replaces it.
     */
    public static int notificationId = 2;
    public static Notification notification;
    /**
     * Kept so createCancelChannel can delete and recreate the channel on later calls in this
     * process.
     */
    public static NotificationChannel notificationChannel;

    public static void createCancelChannel(Context context){
        // Notification channels exist only from API 26; older versions rely on the builder's
        // priority.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Delete-then-create resets the channel to these defaults; it is only tried once a channel
        // has been created in this process.
        if(notificationChannel != null) {
            try {
                notificationManager.deleteNotificationChannel("cancel_alarm");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        notificationChannel = new NotificationChannel("cancel_alarm",
                "Master for Amazfit cancel alarm channel",
                NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.setDescription("Master for Amazfit cancel alarm channel");
        // Null sound keeps the channel silent; audio comes from RemindRingtoneReceiver.
        notificationChannel.setSound(null, null);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Builds the notification without posting it; showNotification posts it. Every call reads
     * MainService.context, so the service must have set it.
     */
    public static void buildCancelNotification(){
        createCancelChannel(MainService.context);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MainService.context, "cancel_alarm");
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        RemoteViews remoteViews = new RemoteViews(MainService.context.getPackageName(), R.layout.cancel_alarm);

        Intent cancelBroadcastIntent = new Intent(MainService.context, MainService.class);
        cancelBroadcastIntent.setAction(MainService.actionCancelAlarm);

        // The custom view's cancel button sends actionCancelAlarm to MainService; with request
        // code 0 and flags 0, a matching existing PendingIntent is reused as is.
        PendingIntent cancelBroadcastPendingIntent = PendingIntent.getService(MainService.context, 0, cancelBroadcastIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.cancel_alarm, cancelBroadcastPendingIntent);
        notification = notificationBuilder.build();
        // Replaces the builder's layout with the custom RemoteViews; the ongoing flag set next
        // keeps it from being swiped away.
        notification.contentView = remoteViews;

        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.icon_alert_alarm;

        Intent notificationIntent = new Intent(MainService.context, MainActivity.class);
        // Tapping outside the button opens MainActivity.
        notification.contentIntent = PendingIntent.getActivity(MainService.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelNotification(){
        NotificationManager notificationManager = (NotificationManager) MainService.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null) return;

        try {
            notificationManager.cancel(notificationId);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void showNotification(){
        NotificationManager notificationManager = (NotificationManager) MainService.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null) return;

        try {
            notificationManager.notify(notificationId, notification);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shared by fireAlarm, analyzeSmartAlarm and onReceive; whoever schedules the broadcast sets
     * it, and each delivery acts on whatever it holds at that moment.
     */
    public static AlarmInfo alarmInfo;

    public void fireAlarm(){
        // Clears any earlier ringtone schedule first so at most one is pending.
        AppUtils.cancelAlarm(MainService.context, RemindRingtoneReceiver.class);
        // ringtoneMode is a delay in minutes and "-" means no ringtone: mode 3 schedules playback
        // 3 × 60000 = 180000 ms from now.
        if (alarmInfo.ringtoneMode > 0 && !alarmInfo.ringtoneUri.equals("-")) {
            RemindRingtoneReceiver.ringtonePath = alarmInfo.ringtoneUri;
            AppUtils.setAlarm(MainService.context, RemindRingtoneReceiver.class, System.currentTimeMillis() + alarmInfo.ringtoneMode * 60000L);

            // The notification is built and posted on the main thread because fireAlarm may run on
            // analyzeSmartAlarm's worker thread or its sync callback.
            Handler showCancelHandler = new Handler(Looper.getMainLooper());
            showCancelHandler.post(new Runnable() {
                @Override
                public void run() {
                    buildCancelNotification();
                    showNotification();
                }
            });
        }

        // An empty label shows the no-label string to the user, while the message title at the end
        // falls back to "Alarm".
        NotificationInfo notifyInfo = new NotificationInfo(NotificationInfo.TYPE_ALARM,
                alarmInfo.label.isEmpty() ? MainService.context.getString(R.string.alarm_no_label) : alarmInfo.label,
                MainService.context.getResources().getDrawable(R.drawable.alarm));

        final AlarmNotificationMessage message = new AlarmNotificationMessage(alarmInfo.id, notifyInfo,
                alarmInfo.useCustomIcon,
                alarmInfo.icon,
                alarmInfo.icon2,
                alarmInfo.iconSwapDelay,
                alarmInfo.vibrationTime,
                alarmInfo.vibrationDelay,
                alarmInfo.vibrationCount,
                alarmInfo.userText,
                alarmInfo.customVibration,
                alarmInfo.template,
                alarmInfo.notificationType,
                0,
                alarmInfo.notificationRepeatCount,
                alarmInfo.notificationRepeatDelay,
                "",
                "",
                "",
                Settings.defaultNotificationScreenOn,
                Settings.defaultNotificationSilentMode,
                Settings.defaultNotificationVibrateMode,
                Settings.defaultNotificationNormalMode,
                Settings.defaultTextTranslit,
                Settings.defaultUpperCase,
                (!alarmInfo.label.isEmpty() ? alarmInfo.label : "Alarm"));

        // Queueing and processing run off the caller's thread; the notification counter and stats
        // are updated after each queued message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(message != null) {
                    MainService.cacheHelper.add(message);
                    MainService.cacheHelper.processQueue();
                    MainService.database.notificationCount++;
                    StatsDatabase.updateSettings();

                    // The list refresh is posted only when the app state object exists.
                    if(AppState.instance != null) {
                        Handler refresh = new Handler(Looper.getMainLooper());
                        refresh.post(new Runnable() {
                            @Override
                            public void run() {
                                AppState.refreshList();
                            }
                        });
                    }
                }
            }
        }).start();

        // Modes 2, 3 and 10 with soundType 1 hand the alarm to the media controller, starting 10 s
        // from now at step 0. A mode 10 alarm is deleted right after this hand-off.
        if((alarmInfo.repeatMode == 3
                || alarmInfo.repeatMode == 2
                || alarmInfo.repeatMode == 10
        )
                && alarmInfo.soundType == 1){
            MainService.mediaController.actionTime = System.currentTimeMillis() + 10000;
            MainService.mediaController.step = 0;
            MainService.mediaController.alarm = alarmInfo;

            if(alarmInfo.repeatMode == 10) {
                AlarmDB.deleteAlarm(alarmInfo.id);
                AlarmFragment.updateListView();
            }
        }
    }

    /**
     * Runs only with a device manager that is connected and authenticated; otherwise it returns
     * without firing, and onReceive still reschedules. The timing check runs on a new thread.
     */
    public void analyzeSmartAlarm(){
        Log.d("MBM", "RemindReceiver.SmartAlarmAnalyze");

        if(MainService.deviceManager == null) {
            AppUtils.logError("RemindReceiver.SmartAlarmAnalyze MainService.mMiBandApi == null");
            return;
        }

        if(!(MainService.deviceManager.isConnected())) {
            AppUtils.logError("RemindReceiver.SmartAlarmAnalyze !IsConnected()");
            return;
        }

        if(!(MainService.deviceManager.isAuthenticated())) {
            AppUtils.logError("RemindReceiver.SmartAlarmAnalyze !IsAuth()");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTimeInMillis(System.currentTimeMillis());

                //Получаем время предполагаемого пробуждения пользователя
                Calendar alarmCal = Calendar.getInstance();
                // Today's date with the alarm's hour and minute and seconds cleared; at 07:30:20
                // an alarm set for 7:30 gives 07:30:00, which is before now, so it fires
                // immediately without a movement check.
                alarmCal.setTimeInMillis(currentCal.getTimeInMillis());
                alarmCal.set(Calendar.HOUR_OF_DAY, alarmInfo.hours);
                alarmCal.set(Calendar.MINUTE, alarmInfo.minutes);
                alarmCal.set(Calendar.SECOND, 0);
                alarmCal.set(Calendar.MILLISECOND, 0);

                //Если эта минута уже наступила
                if(alarmCal.before(currentCal)){
                    AppUtils.logError("RemindReceiver.SmartAlarmAnalyze alarmTime.before(currentTime)");

                    fireAlarm();
                    MainService.dataCache.scheduleAlarms();
                }else{
                    //Будим пользователя, если по данным браслета он уже двигается
                    Runnable mmiBandRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Runs as the callback given to startSync and reads the newest stored
                            // activity row. Category 10 or intensity of 10 or less counts as not
                            // moving, so category 1 with intensity 25 fires; otherwise this
                            // callback does nothing.
                            ActivityRecord lastRow = StepsDB.getLastRecord();

                            if(lastRow.category != 10 && lastRow.intensity > 10) {
                                AppUtils.log("RemindReceiver.SmartAlarmAnalyze lastRow.category != 10 && lastRow.intensity > 10");

                                fireAlarm();
                                // nextTime is kept in seconds, so the millisecond value from
                                // getNextAlarmTime is divided by 1000 before it is stored.
                                alarmInfo.nextTime = (int)(MainService.dataCache.getNextAlarmTime(alarmInfo)/1000);

                                AlarmDB.updateAlarm(alarmInfo);
                                MainService.dataCache.scheduleAlarms();
                            }
                        }
                    };

                    MainService.deviceManager.startSync(false, mmiBandRunnable);
                }
            }
        }).start();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        AppUtils.log("RemindReceiver.onReceive");
        // A boot broadcast is only logged; handling then continues as for a normal trigger.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d("MBM", "RemindReceiver.onReceive ACTION_BOOT_COMPLETED");
        }

        if(MainService.deviceManager == null) {
            AppUtils.logError("RemindReceiver.onReceive MainService.mMiBandApi == null");
            return;
        }

        // With no stored alarm, or a disabled one, nothing fires and no reschedule happens.
        if (alarmInfo == null) {
            AppUtils.logError("RemindReceiver.onReceive mAlarmInfo == null");
            return;
        }

        if (alarmInfo.enabled == 0) {
            AppUtils.logError("RemindReceiver.onReceive enabled == 0");
            return;
        }

        // Modes 0 and 5 are disabled in the database before firing so they do not trigger again;
        // the in-memory copy changes too, so another delivery with the same object stops at the
        // enabled check.
        if (alarmInfo.repeatMode == 0
                || alarmInfo.repeatMode == 5) {
            alarmInfo.enabled = 0;
            AlarmDB.updateAlarm(alarmInfo);
            AlarmFragment.updateListView();
        }

        if(!MainService.deviceManager.isBluetoothEnabled()) {
            // A 60 s wake lock keeps the CPU up while the adapter turns on; enable only starts the
            // switch-on, so the band may not be reachable yet when the alarm fires.
            AppUtils.acquireWakeLock(60000);

            // Включаем Bluetooth
            MainService.deviceManager.bluetoothAdapter.enable();
        }

        // For mode 3 the decision happens asynchronously, while the rescheduling below runs right
        // away.
        if (alarmInfo.repeatMode == 3) {
            analyzeSmartAlarm();
        } else {
            fireAlarm();
        }

        MainService.dataCache.scheduleAlarms();
    }
}
