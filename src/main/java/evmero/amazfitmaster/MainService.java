/*
 * Runs as the app's long-lived Android service. onCreate sets the shared static state, registers
 * system broadcast receivers and, when settings exist, shows a foreground notification. That
 * notification uses a custom RemoteViews layout whose three buttons send intents back to
 * onStartCommand. Nearly every member is static, so other classes reach the band manager,
 * weight-scale manager, media handler and settings through MainService, and the static helpers
 * need context to have been set in onCreate first. initUtils is a second stage that builds the
 * managers once settings and the database are ready and starts reconnection. The receivers forward
 * Bluetooth, call, headset, battery and clock events to those managers.
 */
package evmero.amazfitmaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import evmero.amazfitmaster.alarm.RemindRingtoneReceiver;
import evmero.amazfitmaster.app_notification.AppNotificationService;
import evmero.amazfitmaster.settings.AuthSettingsActivity;
import evmero.amazfitmaster.settings.GoogleFitSyncActivity;
import evmero.amazfitmaster.settings.SearchSettingsActivity;
import evmero.amazfitmaster.settings.WelcomePageActivity;
import evmero.amazfitmaster.widgets.WeightWidget;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import java.net.HttpURLConnection;

import unnamed.AppInit;
import unnamed.AlarmActions;
import unnamed.AppUtils;
import unnamed.CallStateListener;
import unnamed.CommandHelper;
import unnamed.DatabaseHelper;
import unnamed.DataUpdater;
import unnamed.EventTypes;
import unnamed.HeartrateDb;
import unnamed.HeartrateUtil;
import unnamed.MediaHandler;
import unnamed.MusicControl;
import unnamed.MiBandApi;
import android.support.v4.app.NotificationCompat;
import unnamed.NotificationProcessor;
import unnamed.NotifyItem;
import unnamed.PhoneCallListener;
import unnamed.PurchaseManager;
import unnamed.ReminderSyncer;
import unnamed.ServiceInit;
import unnamed.ServiceState;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.GoogleFitSync;
import unnamed.StatsDatabase;
import unnamed.HomeFragment;
import unnamed.WeightApi;

public class MainService extends Service
{
    /**
     * Set to the service itself in onCreate; every static helper below reads it, so none of them
     * may run before the service has been created.
     */
    public static Context context;
    public static int counter;

    /**
     * Loaded from SettingsDatabase in onCreate and may be null; most methods check it before
     * reading any setting.
     */
    public static ServiceState settings;
    public static PhoneCallListener callStateListener;
    public static CallStateListener phoneStateListener;

    // receivers
    public static Intent bluetoothStateReceiver, headsetReceiver, batteryReceiver;
    public static Intent phoneStateReceiver, phoneCallReceiver;
    public static Intent timeTickReceiver, timeSetReceiver, timezoneReceiver;
    public static Intent mifitReceiver;

    // managers
    public static MiBandApi deviceManager;
    /**
     * Manager for the weight scale: its connection is driven by weightMacAddress and
     * weightReconnectAlways, separately from the band's deviceManager.
     */
    public static WeightApi connectionManager;
    public static MediaHandler mediaController;
    public static NotificationProcessor cacheHelper;
    public static DatabaseHelper storage;
    public static ReminderSyncer reminderManager;
    public static AlarmActions dataCache;

    /**
     * Shared between initRemoteViews, updateNotificationButtons, setNotificationTitle and
     * buildNotification; the views are mutated in place and only reach the screen when
     * buildNotification attaches them and postNotification is called.
     */
    public static RemoteViews notificationViews;
    public static NotificationChannel notificationChannel;

    public static boolean initialized, started;

    // buttons actions
    public static String actionMain = "evmero.amazfitmaster.main";
    /**
     * Actions placed on the notification buttons' service intents and matched again in
     * onStartCommand, so a value changed here must stay equal in both places.
     */
    public static String actionButton1 = "evmero.amazfitmaster.button1";
    public static String actionButton2 = "evmero.amazfitmaster.button2";
    public static String actionButton3 = "evmero.amazfitmaster.button3";
    public static String actionCancelAlarm = "evmero.amazfitmaster.cancel_alarm";

    public static MusicControl notifier;
    public static PurchaseManager billingService;

    /**
     * startForeground and postNotification both use this id, which makes every later notify call
     * replace the foreground notification instead of adding a second one.
     */
    public static int notificationId = 1; // id for Android notifications
    public static Notification notification;
    public static StatsDatabase database;
    public static Activity currentActivity, lastActivity;

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Started service only: binding is not supported, so clients must interact through
        // startService intents and the static members.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this;

        // AppInit and the database helper are set up before SettingsDatabase.getSettings is
        // called, and settings must be loaded before the receivers and ServiceInit, which read it.
        AppInit.init();

        CommandHelper.SYNC_ERROR = context.getString(R.string.sync_error);
        storage = new DatabaseHelper(context);
        settings = SettingsDatabase.getSettings();

        initBilling();
        registerBluetoothStateReceiver();
        registerPhoneStateReceivers();
        registerHeadsetReceiver();
        registerBatteryReceiver();
        registerTimeTickReceiver();
        registerTimeSetReceiver();
        registerTimezoneReceiver();
        registerMiFitReceiver();
        ServiceInit.init();

        // When settings failed to load, or CommandHelper.hidden is set, the service runs without a
        // foreground notification and without the setup screens.
        if(settings != null && !CommandHelper.hidden)
        {
            startForegroundNotification();

            Intent startActivity;
            // Only the first unmet setup step opens a screen: an empty name goes to the welcome
            // page, a default band MAC goes to device search, and authMethod 3 goes to auth
            // settings.
            if(settings.name.isEmpty())
            {
                startActivity = new Intent(context, WelcomePageActivity.class);
                startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startActivity);
            }
            else
            if(settings.macAddress.equals(Settings.defaultMacAddress))
            {
                startActivity = new Intent(context, SearchSettingsActivity.class);
                startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startActivity);
            }
            else if(settings.authMethod == 3)
            {
                startActivity = new Intent(context, AuthSettingsActivity.class);
                startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startActivity);
            }

            // MainActivity.activity may be null when the service starts without the activity;
            // checkProgramUpdate then returns without checking.
            checkProgramUpdate(MainActivity.activity);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("MBM", "MainService.onStartCommand");
        // A "close" extra stops the service and then ends the whole process with System.exit, so
        // the returned value is never acted on.
        if(intent != null && intent.getBooleanExtra("close", false)) //complete finish service
        {
            Log.d("MBM", "MainService.onStartCommand stopSelf");
            stopSelf();
            System.exit(0);
            return START_STICKY;
        }

        if(intent != null && intent.getAction() != null)
        {
            if(intent.getAction().equals(actionButton1)) // notification button 1
            {
                // Toggles heart-rate measuring; nothing happens if initUtils has not yet built the
                // band manager.
                if(deviceManager != null && deviceManager.heartrateUtil != null)
                    deviceManager.heartrateUtil.toggle();
            }
            else if(intent.getAction().equals(actionButton2)) // notification button 2
            {
                if(settings != null)
                {
                    // Flips the notifications switch: 1 becomes 0, and any other value, including
                    // 0, becomes 1. It is saved before the notification is redrawn.
                    settings.notificationEnabled = settings.notificationEnabled == 1 ? 0 : 1;
                    SettingsDatabase.updateSettings();

                    // The RemoteViews update and repost are posted to the main looper, so they run
                    // on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateNotificationButtons();
                            postNotification();
                        }
                    });
                }
            }
            else if(intent.getAction().equals(actionButton3)) // notification button 3
            {
                if(mediaController != null && settings != null)
                {
                    // The third button pauses media when the function-button setting is 1 and
                    // resumes it otherwise.
                    if(settings.funcButtonEnabled == 1)
                        mediaController.pause();
                    else
                        mediaController.resume();
                }
            }
            else if(intent.getAction().equals(actionCancelAlarm)) // dismiss alarm
            {
                RemindRingtoneReceiver.stopRingtone();
            }
        }

        return START_STICKY;
    }

    public static void initRemoteViews()
    {
        // When MainActivity has not been created, its theme flags have not been loaded yet, so
        // they are read from the "Settings" preferences with the Settings defaults.
        if(MainActivity.context == null)
        {
            SharedPreferences sharedSettings = context.getSharedPreferences("Settings", MODE_PRIVATE);

            MainActivity.lightTheme = sharedSettings.getBoolean("light_theme", Settings.defaultLightTheme);
            MainActivity.lightNotification = sharedSettings.getBoolean("light_notification", Settings.defaultLightNotification);
            MainActivity.transparentNotification = sharedSettings.getBoolean("transparent_notification", Settings.defaultTransparentNotification);
            MainActivity.statusbarChangeColor = sharedSettings.getBoolean("statusbar_change_color", Settings.defaultStatusbarChangeColor);
        }

        // Picks one of four layouts from two flags: light or dark, each plain or transparent. For
        // example, lightNotification true and transparentNotification false gives
        // status_bar_light.
        notificationViews = (MainActivity.lightNotification ? (MainActivity.transparentNotification ? new RemoteViews(context.getPackageName(), R.layout.status_bar_light_transparent) : new RemoteViews(context.getPackageName(), R.layout.status_bar_light)) : (MainActivity.transparentNotification ? new RemoteViews(context.getPackageName(), R.layout.status_bar_dark_transparent) : new RemoteViews(context.getPackageName(), R.layout.status_bar_dark)));

        Intent main = new Intent(context, MainActivity.class);
        main.setAction(actionMain);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // All three PendingIntents use request code 0, but their actions differ, so Android keeps
        // them as separate PendingIntents rather than reusing one.
        Intent button1 = new Intent(context, MainService.class);
        button1.setAction(actionButton1);
        PendingIntent pbutton1 = PendingIntent.getService(context, 0, button1, 0);

        Intent button2 = new Intent(context, MainService.class);
        button2.setAction(actionButton2);
        PendingIntent pbutton2 = PendingIntent.getService(context, 0, button2, 0);

        Intent button3 = new Intent(context, MainService.class);
        button3.setAction(actionButton3);
        PendingIntent pbutton3 = PendingIntent.getService(context, 0, button3, 0);

        notificationViews.setOnClickPendingIntent(R.id.button1, pbutton1);
        notificationViews.setOnClickPendingIntent(R.id.button2, pbutton2);
        notificationViews.setOnClickPendingIntent(R.id.button3, pbutton3);
    }

    /**
     * The order matters: the views must exist before their buttons are set, and the notification
     * must be built with those views before startForeground shows it.
     */
    public void startForegroundNotification()
    {
        initRemoteViews();
        updateNotificationButtons();
        buildNotification();
        startForeground(notificationId, notification); // start notification service
    }

    public static void buildNotification()
    {
        // The channel must exist before the builder's "default" channel id is used on Android O
        // and later.
        createNotificationChannel(context);

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");

        if(settings != null)
            mBuilder.setPriority(settings.priority);

        notification = mBuilder.build();

        // contentView, flags, icon and contentIntent are set on the built Notification directly.
        // Assigning flags replaces any flags the builder set, leaving the notification marked only
        // as ongoing.
        notification.contentView = notificationViews;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.logo;

        notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
    }

    /**
     * Rebuilds the views and the channel from current settings, for example after a theme or
     * priority change, then reposts on the main looper with the band's status text as title.
     */
    public static void rebuildNotification()
    {
        initRemoteViews();
        updateNotificationButtons();
        buildNotification();

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if(notification != null)
                {
                    setNotificationTitle(deviceManager.getStatusText());
                    postNotification();
                }
            }
        });
    }

    /**
     * Returns early until both the views and the band manager exist. Each of the three buttons is
     * shown only when its fast-button setting is 1, otherwise it is hidden with GONE, and every
     * icon has a light and a dark variant.
     */
    public static void updateNotificationButtons()
    {
        if(notificationViews == null)
            return;

        if(settings == null || deviceManager == null)
            return;

        if(settings.heartrateFastButton == 1)
        {
            int drawableRes;

            // The heart-rate icon follows the constant-measure mode: interval, continuous, or the
            // "off" icon for any other mode value.
            if(settings.hrConstMeasureMode == HeartrateUtil.MODE_INTERVAL)
                drawableRes = (MainActivity.lightNotification ? R.drawable.pulse_interval_light : R.drawable.pulse_interval);
            else if(settings.hrConstMeasureMode == HeartrateUtil.MODE_CONTINUOUS)
                drawableRes = (MainActivity.lightNotification ? R.drawable.pulse_continuous_light : R.drawable.pulse_continuous);
            else
                drawableRes = (MainActivity.lightNotification ? R.drawable.pulse_off_light : R.drawable.pulse_off);

            notificationViews.setImageViewResource(R.id.button1, drawableRes);
            notificationViews.setViewVisibility(R.id.button1, View.VISIBLE);
        }
        else
        {
            notificationViews.setViewVisibility(R.id.button1, View.GONE);
        }

        if(settings.notificationsFastButton == 1)
        {
            int drawableRes = (MainActivity.lightNotification ? (settings.notificationEnabled == 1 ? R.drawable.notification_on_light : R.drawable.notification_off_light) : (settings.notificationEnabled == 1 ? R.drawable.notification_on : R.drawable.notification_off));

            notificationViews.setImageViewResource(R.id.button2, drawableRes);
            notificationViews.setViewVisibility(R.id.button2, View.VISIBLE);
        }
        else
        {
            notificationViews.setViewVisibility(R.id.button2, View.GONE);
        }

        if(settings.funcButtonFastButton == 1)
        {
            int drawableRes = (MainActivity.lightNotification ? (settings.funcButtonEnabled == 1 ? R.drawable.func_button_on_light : R.drawable.func_button_off_light) : (settings.funcButtonEnabled == 1 ? R.drawable.func_button_on : R.drawable.func_button_off));

            notificationViews.setImageViewResource(R.id.button3, drawableRes);
            notificationViews.setViewVisibility(R.id.button3, View.VISIBLE);
        }
        else
        {
            notificationViews.setViewVisibility(R.id.button3, View.GONE);
        }

    }

    /**
     * Only changes the RemoteViews; the title appears after the next postNotification.
     */
    public static void setNotificationTitle(String text)
    {
        if(notificationViews != null)
            notificationViews.setTextViewText(R.id.app_title, text);
    }

    /** Sets the notification title to the band's current status text. */
    public static void updateNotificationTitle()
    {
        if(deviceManager != null)
            setNotificationTitle(deviceManager.getStatusText());
    }

    public static void postNotification()
    {
        // notify errors are printed and swallowed, so a failed update leaves the previous
        // notification on screen.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        if(notificationManager != null)
        {
            try
            {
                notificationManager.notify(notificationId, notification); // update notification
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void registerBluetoothStateReceiver()
    {
        if(bluetoothStateReceiver == null)
        {
            bluetoothStateReceiver = registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(final Context context, Intent intent)
                {
                    // Bluetooth events are handled in this order: the discovery restart runs
                    // before both managers are told of the new state.
                    if(((String)intent.getAction()).equals(BluetoothAdapter.ACTION_STATE_CHANGED))
                    {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                        Log.d("MBM", "mBluetoothStateReceiver onReceive state=" + state);

                        // With discoveryOnConnect at 0, turning the adapter on restarts discovery,
                        // cancelling any discovery already running first.
                        if(settings.discoveryOnConnect == 0 && state == BluetoothAdapter.STATE_ON)
                        {
                            if(BluetoothAdapter.getDefaultAdapter().isDiscovering())
                                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

                            BluetoothAdapter.getDefaultAdapter().startDiscovery();
                        }

                        if(deviceManager != null)
                            deviceManager.onBluetoothStateChanged(state);

                        if(connectionManager != null)
                            connectionManager.onBluetoothStateChanged(state);
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    public void registerPhoneStateReceivers()
    {
        // Both phone receivers listen for the same phone-state action; each creates its call-state
        // listener lazily on the first broadcast and registers it with TelephonyManager for
        // call-state changes only.
        if(phoneStateReceiver == null)
        {
            phoneStateReceiver = registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if(intent == null)
                        return;

                    if(MainService.phoneStateListener == null)
                    {
                        // A failure while creating or registering the listener is printed and
                        // swallowed.
                        try
                        {
                            MainService.phoneStateListener = new CallStateListener();
                            ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(MainService.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            }, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }

        if(phoneCallReceiver == null)
        {
            phoneCallReceiver = registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if(intent == null)
                        return;

                    if(MainService.callStateListener == null)
                    {
                        try
                        {
                            MainService.callStateListener = new PhoneCallListener();
                            ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(MainService.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            }, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
    }

    public void registerHeadsetReceiver()
    {
        if(headsetReceiver == null)
        {
            headsetReceiver = registerReceiver(new BroadcastReceiver()
            {
                // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current
                // plug state at once. This flag skips that first delivery so that only real plug
                // and unplug events act on media.
                public boolean skipFirst;

                @Override
                public void onReceive(final Context context, Intent intent)
                {
                    if(skipFirst == false)
                    {
                        skipFirst = true;
                        return;
                    }

                    if(((String)intent.getAction()).equals(Intent.ACTION_HEADSET_PLUG))
                    {
                        int state = intent.getIntExtra("state", -1);

                        Log.d("MBM", "mHeadsetReceiver.onReceive state=" + state); // 0 - out, 1 - in

                        // The "state" extra is 0 when unplugged and 1 when plugged. Each action
                        // runs only if the current media profile enables it with a value of 1, and
                        // -1 (extra missing) does nothing.
                        if(state == 0)
                        {
                            if(mediaController != null && mediaController.currentProfile != null)
                            {
                                if(mediaController.currentProfile.headsetDisconnect == 1)
                                    mediaController.pause();
                            }
                        }
                        else if(state == 1)
                        {
                            if(mediaController != null && mediaController.currentProfile != null)
                            {
                                if(mediaController.currentProfile.headsetConnect == 1)
                                    mediaController.resume();
                            }
                        }
                    }
                }
            }, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    public void registerBatteryReceiver()
    {
        if(batteryReceiver == null)
        {
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the current battery
            // intent, which is what the field holds, and onReceive fires at once with the present
            // level.
            batteryReceiver = MainService.this.registerReceiver(new BroadcastReceiver()
            {
                // Starts at -1, so the first valid reading is always reported, while a first
                // invalid reading, which also maps to -1, is not.
                public int lastLevel = -1;

                @Override
                public void onReceive(final Context context, Intent intent)
                {
                    // Battery and clock-tick broadcasts double as periodic triggers for the
                    // AppNotificationService check.
                    restartNotificationServiceIfNeeded(); // restart AppNotificationService if needed

                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    // Converts to a percentage with integer division: level 45 and scale 50 give
                    // 90. A negative level or a scale of 0 or less gives -1, which avoids division
                    // by zero.
                    if(level < 0 || scale <= 0)
                        level = -1;
                    else
                        level = (level * 100) / scale;

                    // EventTypes is only notified when the percentage actually changes, not on
                    // every battery broadcast.
                    if(level != lastLevel)
                    {
                        EventTypes.updateBatteryLevel(level);
                        lastLevel = level;
                    }
                }
            }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    public void registerTimeTickReceiver()
    {
        if(timeTickReceiver == null)
        {
            timeTickReceiver = MainService.this.registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(final Context context, Intent intent)
                {
                    restartNotificationServiceIfNeeded(); // restart AppNotificationService if needed
                }

            }, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    public void registerTimeSetReceiver()
    {
        if(timeSetReceiver == null)
        {
            timeSetReceiver = MainService.this.registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(final Context context, Intent intent)
                {
                    // The band's clock is only set when it is both connected and authenticated.
                    // The full current Calendar is sent, so a manual time change and a timezone
                    // change are handled the same way.
                    if(deviceManager != null && deviceManager.isConnected() && deviceManager.isAuthenticated())
                        deviceManager.amazfitUtil.setDateTime(Calendar.getInstance());
                }
            }, new IntentFilter(Intent.ACTION_TIME_CHANGED));
        }
    }

    public void registerTimezoneReceiver()
    {
        if(timezoneReceiver == null)
        {
            timezoneReceiver = MainService.this.registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(final Context context, Intent intent)
                {
                    if(deviceManager != null && deviceManager.isConnected() && deviceManager.isAuthenticated())
                        deviceManager.amazfitUtil.setDateTime(Calendar.getInstance());
                }
            }, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
        }
    }

    public static void registerMiFitReceiver()
    {
        // Registered on the static context rather than this, and only once while the field stays
        // non-null.
        if(mifitReceiver == null)
            mifitReceiver = context.registerReceiver(new MiFitBroadcastReceiver(), new IntentFilter("com.huami.watch.hmwatchmanager.upgrade_mifit"));
    }

    public static boolean isServiceRunning(String serviceName)
    {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A null or empty list falls through to
        // false.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

        if(services != null && services.size() > 0)
        {
            for(ActivityManager.RunningServiceInfo i : services)
            {
                if(serviceName.equals(i.service.getClassName()))
                    return true;
            }
        }

        return false;
    }

    public static void connectDeviceIfNeeded()
    {
        // Nothing happens while the weight MAC is still the default, meaning no scale has been
        // chosen. Otherwise it connects only when the scale is paired but not connected.
        if(settings != null && connectionManager != null && settings.weightMacAddress.equals(Settings.defaultMacAddress) == false)
        {
            if(connectionManager.isPaired() && connectionManager.isConnected() == false)
            {
                connectionManager.connect();
            }
        }
    }

    static public void initUtils()
    {
        Log.d("MBM", "MainService.InitUtils");

        if(settings == null)
            return;

        // On a database init error, everything is reset and the method returns before any manager
        // is built, so the managers stay null and the null checks elsewhere skip their work.
        if(DatabaseHelper.initError > 0)
        {
            AppUtils.logError("db init failed!");
            CommandHelper.resetAll();
            return;
        }

        database = StatsDatabase.getData();

        mediaController = new MediaHandler(context);
        deviceManager = new MiBandApi(context);
        connectionManager = new WeightApi(context);
        cacheHelper = new NotificationProcessor();
        dataCache = new AlarmActions();
        reminderManager = new ReminderSyncer();

        // The last stored heart rate is read before the main-looper task below runs, because
        // HeartrateUtil.init and the charts use it.
        deviceManager.heartRate = HeartrateDb.getLastValue();

        // MusicControl is created only on API 21 and later, so notifier stays null on older
        // devices.
        if(Build.VERSION.SDK_INT >= 21)
        {
            notifier = new MusicControl();
            notifier.init();
        }

        // HeartrateUtil setup and the home screen chart and text refreshes are posted to the main
        // looper, so they run on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                HeartrateUtil.init(deviceManager.heartRate);
                HomeFragment.updateSleepChart();
                HomeFragment.updateHeartRateChart();
                HomeFragment.updateTexts();
            }
        });

        CommandHelper.loadConfig();

        // When Fit sync is turned on but GoogleFitSync.isAvailable reports false, the sync setup
        // screen is opened.
        if(settings.gfSync == 1 && GoogleFitSync.isAvailable(context) == false)
        {
            Intent startActivity = new Intent(context, GoogleFitSyncActivity.class);
            startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startActivity);
        }

        NotifyItem.appendPadding();
        MainActivity.updateNavigationMenu();
        WeightWidget.requestWeightUpdate(context);

        // The band is reconnected only when Bluetooth is on, the auth method is not 3, and it is
        // not already connected.
        if(deviceManager != null && deviceManager.isBluetoothEnabled()) // bluetooth on
        {
            if(settings.authMethod != 3)
            {
                if(deviceManager.connectionState != deviceManager.stateConnected) // if not connected
                {
                    deviceManager.reconnect();
                }
            }
        }

        // The scale connects either when MainActivity exists and is not paused, or always when
        // weightReconnectAlways is 1.
        if((MainActivity.context != null && MainActivity.paused == false) || settings.weightReconnectAlways == 1)
        {
            connectDeviceIfNeeded();
        }

        // With setPriorityStartup at 1, the notification and its channel are rebuilt after startup
        // so the current priority setting is applied.
        if(settings.setPriorityStartup == 1)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    buildNotification();
                    postNotification();
                }
            });
        }
    }

    public static void initBilling()
    {
        AppUtils.logDebug("RegisterBillingService Initialize");
        // A fresh PurchaseManager replaces any earlier instance each time this runs, then starts
        // its billing connection.
        billingService = new PurchaseManager();

        billingService.connectBilling();
    }

    /**
     * The five getters only forward to PurchaseManager's static flags, so callers can read them
     * through MainService.
     */
    static public int getBillingFlagA()
    {
        return PurchaseManager.getBillingFlagA();
    }

    static public int getBillingFlagB()
    {
        return PurchaseManager.getBillingFlagB();
    }

    static public int getBillingFlagC()
    {
        return PurchaseManager.getBillingFlagC();
    }

    static public int getBillingFlagD()
    {
        return PurchaseManager.getBillingFlagD();
    }

    static public int getBillingFlagE()
    {
        return PurchaseManager.getBillingFlagE();
    }

    public static void checkProgramUpdate(final Activity activity)
    {
        if(activity == null)
            return;

        // settings is read without a null check here; onCreate only calls this after checking it.
        if(MainService.settings.checkUpdateApp == 0) // check update disabled
            return;

        // The handler is created on the main looper before the thread starts, so the dialog is
        // later shown on the main thread while the network call runs in the background.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    URL url = new URL(DataUpdater.serverUrl("https://updates.example/am_last_version.php"));
                    Log.d("MBM", "MainService.CheckProgramUpdate url=" + url.toString());

                    HttpURLConnection client = (HttpURLConnection)url.openConnection();

                    // Any status other than 200 is logged and abandons the check.
                    if(client.getResponseCode() != 200)
                    {
                        Log.e("MBM", "MainService.CheckProgramUpdate responseCode=" + client.getResponseCode());
                        client.disconnect();
                        return;
                    }

                    InputStreamReader in = new InputStreamReader(client.getInputStream());
                    BufferedReader reader = new BufferedReader(in);
                    // Only the first line of the body is read, and it is expected to hold a whole
                    // number.
                    String response = reader.readLine();
                    reader.close();
                    client.disconnect();

                    if(response == null)
                        return;

                    int newVersion = -1;

                    // A non-numeric line leaves newVersion at -1, so no dialog is shown.
                    try
                    {
                        newVersion = Integer.valueOf(response);
                    }
                    catch(NumberFormatException e)
                    {
                        Log.e("MBM", e.getMessage());
                    }

                    // A dialog appears only when the number is greater than 76: a response of "80"
                    // shows it, while "76" or "70" do not.
                    if(newVersion != -1 && 76 < newVersion)
                    {
                        // new version available, ask user
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // One listener serves both buttons: the positive button opens the
                                // store page in a new task, because it is started from the service
                                // context; the negative button only closes the dialog.
                                DialogInterface.OnClickListener dialogInterface = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if(which == DialogInterface.BUTTON_POSITIVE)
                                        {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=evmero.amazfitmaster"));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            MainService.context.startActivity(intent);
                                        }
                                    }
                                };

                                // The dialog is built on the passed activity, so it needs that
                                // activity to still be showing when the response arrives.
                                new AlertDialog.Builder(activity).setMessage(MainService.context.getString(R.string.new_version)).setPositiveButton(MainService.context.getString(R.string.go_to_gp), dialogInterface).setNegativeButton(MainService.context.getString(R.string.close), dialogInterface).show();
                            }
                        });
                    }
                }
                catch(Exception e)
                {
                    Log.e("MBM", "MainService.CheckProgramUpdate", e);
                }
            }
        }).start();
    }

    public static void createNotificationChannel (Context context) {

        // Channels exist only from Android O, so nothing is done on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A channel's importance cannot be raised by the app once the channel is created, so when
        // one was made earlier in this process it is deleted and recreated with the new value.
        if (notificationChannel != null) {
            try {
                notificationManager.deleteNotificationChannel("default");
            }
            catch (Exception exception){
                exception.printStackTrace();
            }
        }

        // Adds the priority setting to the default importance: with IMPORTANCE_DEFAULT at 3, a
        // priority of 1 gives 4, the value of IMPORTANCE_HIGH, and -1 gives 2, IMPORTANCE_LOW.
        int importance = NotificationManager.IMPORTANCE_DEFAULT + settings.priority;

        notificationChannel = new NotificationChannel ("default", "Master for Amazfit channel", importance);
        // Configure the notification channel.
        notificationChannel.setDescription("Amazfit notification channel");
        // The channel plays no sound.
        notificationChannel.setSound(null, null);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static void restartNotificationServiceIfNeeded()
    {
        if(context == null)
            return;

        // Checks at most once per 30000 ms (30 s) after the last saved restart time. The time is
        // saved only when a restart happens, so while the service is running the check repeats on
        // every trigger.
        if((System.currentTimeMillis() - getNotificationServiceCheckTime()) > 30000)
        {
            // Without the needed permission nothing is checked or restarted.
            boolean hasPermission = AppUtils.hasPermission(context);
            if(hasPermission == false)
                return;

            boolean isRunning = isServiceRunning(AppNotificationService.class.getName());
            if(isRunning == false) // AppNotificationService dead for some reason, restart it
            {
                AppUtils.logDebug("MainService.RestartNotificationServiceIfNeed restart");

                PackageManager pm = context.getPackageManager();
                // Disabling and then re-enabling the component restarts AppNotificationService.
                // DONT_KILL_APP keeps this process alive during the toggle.
                pm.setComponentEnabledSetting(new ComponentName(context, AppNotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(context, AppNotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                saveNotificationServiceCheckTime(System.currentTimeMillis());
            }
        }
    }

    public static void saveNotificationServiceCheckTime(long time)
    {
        if(context == null)
            return;

        // The time is stored in the same "Settings" preferences that initRemoteViews reads; apply
        // writes it asynchronously.
        SharedPreferences sharedSettings = context.getSharedPreferences("Settings", MODE_PRIVATE);

        if(sharedSettings != null)
        {
            SharedPreferences.Editor sharedEditor = sharedSettings.edit();

            if(sharedEditor != null)
            {
                sharedEditor.putLong("notification_service_check_time", time);
                sharedEditor.apply();
            }
        }
    }

    public static long getNotificationServiceCheckTime()
    {
        if(context == null)
            return 0;

        SharedPreferences sharedSettings = context.getSharedPreferences("Settings", MODE_PRIVATE);

        // Returns 0 when no time was ever saved, so the first check always runs.
        return sharedSettings.getLong("notification_service_check_time", 0);
    }
}
