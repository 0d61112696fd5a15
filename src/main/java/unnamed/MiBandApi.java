/*
 * Drives one Bluetooth LE watch connection for the app's background service. It connects to the
 * saved address, reacts to GATT callbacks, discovers services and authenticates, then pushes
 * settings, starts syncs and schedules interval alarms. Control runs from connectDevice to
 * onConnectionStateChange, then onServicesDiscovered, then handleServicesDiscovered on
 * callbackExecutor, which starts the auth routine picked by settings.authMethod; onTestAuthOk then
 * configures the watch and onTestAuthFailed handles retries. State is shared through public fields
 * such as authenticated, authInProgress, servicesDiscovered and forceDisconnect, together with the
 * static MainService settings, and most UI updates are posted to the main looper. disconnectDevice
 * sets forceDisconnect, which makes later callbacks and the reconnect watchdog stand down until
 * the next connectDevice.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.miband_api.IntervalSync;
import evmero.amazfitmaster.settings.AuthSettingsActivity;
import evmero.amazfitmaster.settings.UpdateFwActivity;
import evmero.amazfitmaster.weather.WeatherIntervalReceiver;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;

/**
 * Extends BluetoothGattClient and passes itself as the GATT callback in connectDevice, so the
 * overrides below receive the events of the connection it opens.
 */
public class MiBandApi extends BluetoothGattClient {
    public static String firmwareVersion;
    public static int updateCounter;
    /**
     * A single retry task is created lazily in onTestAuthFailed and re-posted on a fresh
     * main-looper Handler. The pending copy is removed first, so this code keeps at most one retry
     * waiting.
     */
    public Runnable authRetryRunnable;
    public Handler authRetryHandler;
    /**
     * Wall-clock time of the last reconnect started from onConnectionStateChange. A reconnect that
     * follows the previous one by less than 1000 ms is delayed by a 1000 ms sleep.
     */
    public long lastReconnectTime;
    /**
     * heartRate, steps and batteryPercent feed getStatusText, which shows one of them in the
     * notification depending on notificationDataType.
     */
    public int heartRate;
    public int steps;
    public int reservedCount;
    public int reservedLevel;
    public int reservedMode;
    public int reservedState;
    public boolean reservedFlag;
    public int batteryPercent;
    public boolean reservedOption;
    /**
     * True while pairing runs. It routes progress messages to the pairing screen's snackbar, and
     * it blocks both the reconnect in onConnectionStateChange and the connect when Bluetooth turns
     * on.
     */
    public boolean authInProgress;
    /**
     * Set when handleServicesDiscovered starts for a connection and cleared by connectDevice, so a
     * later onServicesDiscovered for the same connection is ignored.
     */
    public boolean servicesDiscovered;
    /**
     * Set by disconnectDevice and cleared by connectDevice. While it is true, connection and
     * discovery callbacks are ignored and the reconnect watchdog stops re-arming.
     */
    public boolean forceDisconnect;
    /**
     * Watchdog handler and task from scheduleReconnect; disconnectDevice removes the pending task.
     */
    public Handler reconnectHandler;
    public Runnable reconnectRunnable;
    /**
     * Replaced by the DeviceInfo that baseProfileUtil.init returns once discovery finds a known
     * revision.
     */
    public DeviceInfo profile = new DeviceInfo();
    public DeviceInfoProfile baseProfileUtil = new DeviceInfoProfile();
    public AlertUtil alertUtil = new AlertUtil();
    public HeartrateUtil heartrateUtil = new HeartrateUtil();
    public AmazfitUtil amazfitUtil = new AmazfitUtil();
    public SensorUtil sensorUtil = new SensorUtil();
    /**
     * Cleared on every connect and disconnect and set only by onTestAuthOk. Syncs, settings writes
     * and the auth retry all check it.
     */
    public boolean authenticated = false;
    /**
     * startSync checks this flag to refuse a second sync. connectDevice clears it, so a flag left
     * over from a previous connection does not block syncs on the new one.
     */
    public boolean syncInProgress = false;
    public boolean charging;
    public boolean updateInProgress;
    public int dayCalories;
    public int goalPercent;
    public int sleepHours;
    public int sleepMinutes;
    public static String deviceKey;
    public static int deviceCode;

    public MiBandApi(Context context) {
        super(context);
        // Starting in stateDisconnected also posts the first notification title, because
        // setConnectionState always calls notifyServiceState.
        setConnectionState(stateDisconnected);
    }

    /**
     * Arms an IntervalSync alarm intervalSync minutes from now, or cancels it when the setting is
     * 0 or less. For example, 15 gives 15 × 60 × 1000 = 900000 ms after now. The float product is
     * cast to int, which truncates it, and onTestAuthOk calls this after each successful auth.
     */
    public void scheduleSync() {
        if (MainService.settings.intervalSync > 0) {
            AppUtils.scheduleAlarm(MainService.context, IntervalSync.class, System.currentTimeMillis() + ((int) ((MainService.settings.intervalSync * 60.0f) * 1000.0f)));
        } else {
            AppUtils.cancelAlarm(MainService.context, IntervalSync.class);
        }
    }

    /**
     * Same pattern for weather. When weatherEnabled is 1, a WeatherIntervalReceiver alarm is set
     * weatherInterval minutes ahead, so 30 gives 1800000 ms; any other value cancels the alarm.
     */
    public void scheduleWeatherUpdates() {
        if (MainService.settings.weatherEnabled == 1) {
            AppUtils.scheduleAlarm(MainService.context, WeatherIntervalReceiver.class, System.currentTimeMillis() + (MainService.settings.weatherInterval * 60 * 1000));
        } else {
            AppUtils.cancelAlarm(MainService.context, WeatherIntervalReceiver.class);
        }
    }

    /**
     * The model checks below compare settings.mibandVersion against DeviceInfoProfile type
     * constants. handleServicesDiscovered records mibandVersion from the discovered revision while
     * the device is still unpaired.
     */
    public boolean isArc() {
        return MainService.settings.mibandVersion == DeviceInfoProfile.typeBase;
    }

    public boolean isBip() {
        return MainService.settings.mibandVersion == DeviceInfoProfile.typeSecond;
    }

    /**
     * Groups two checks for the feature branch near the end of onTestAuthOk.
     */
    public boolean isBipFamily() {
        return isBip() || isBipLite();
    }

    public boolean isBipLite() {
        return MainService.settings.mibandVersion == DeviceInfoProfile.typeFifth;
    }

    public boolean isCor() {
        return MainService.settings.mibandVersion == DeviceInfoProfile.typeThird;
    }

    public boolean isCor2() {
        return MainService.settings.mibandVersion == DeviceInfoProfile.typeFourth;
    }

    /**
     * These are the models for which onTestAuthOk requests a larger MTU before it configures the
     * watch.
     */
    public boolean hasExtraFirmware() {
        return isGts() || isGtr() || isBipLite();
    }

    public boolean isGtr() {
        return MainService.settings.mibandVersion == DeviceInfoProfile.typeSixth;
    }

    public boolean isGts() {
        return MainService.settings.mibandVersion == DeviceInfoProfile.typeSeventh;
    }

    public boolean isAuthenticated() {
        return this.authenticated;
    }

    /**
     * Bluetooth turning on starts a connection only when none exists and no pairing is running.
     * Its force=true makes connectDevice keep any existing gatt instead of closing it. Turning off
     * calls disconnectDevice(true), which also leaves the gatt open but still sets
     * forceDisconnect, stops the watchdog and wakes waiters. The home icon is updated for every
     * state, on the main thread.
     */
    public void onBluetoothStateChanged(int state) {
        if (state == BluetoothAdapter.STATE_ON) {
            if (this.connectionState == stateDisconnected && !this.authInProgress) {
                connectDevice(true);
            }
        } else if (state == BluetoothAdapter.STATE_OFF) {
            if (this.connectionState != stateDisconnected) {
                disconnectDevice(true);
            }
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HomeFragment.updateBluetoothIcon(state);
            }
        });
    }

    /**
     * The home screen's Bluetooth icon switches the adapter on or off; onBluetoothStateChanged
     * then connects or disconnects.
     */
    public void onBluetoothClick() {
        toggleBluetooth();
    }

    public void onHomeResume() {
        refreshPairingUi();
        // A null adapter is shown as STATE_OFF. The state is read before posting, so the icon
        // shows the state at the moment of resume.
        final int state = this.bluetoothAdapter != null ? this.bluetoothAdapter.getState() : BluetoothAdapter.STATE_OFF;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HomeFragment.updateBluetoothIcon(state);
            }
        });
    }

    /**
     * The step count is part of the status text, so the notification is refreshed.
     */
    public void onRealtimeSteps() {
        notifyServiceState();
    }

    /**
     * Runs when the link comes up. Discovery that connectDevice started under discoveryOnConnect
     * is cancelled here, and during pairing with authMethod 2 the pairing snackbar, if it exists,
     * reports the connection.
     */
    public void showConnectedMessage() {
        if (MainService.settings.discoveryOnConnect == 1 && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (MainService.settings.authMethod == 2 && this.authInProgress) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (AuthSettingsActivity.snackbar != null) {
                        AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.connected_auth));
                    }
                }
            });
        }
    }

    public void onAuthKnock() {
        AppUtils.logInfo("MiBandApi.OnKnock");
        DebugLog.log("Auth knock");
        // Only pairing with authMethod 2 shows the press prompt; otherwise the knock is only
        // logged.
        if (MainService.settings.authMethod == 2 && this.authInProgress) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (AuthSettingsActivity.snackbar != null) {
                        AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.press_for_pair));
                    }
                }
            });
        }
    }

    public void onPairFailed() {
        AppUtils.logError("MiBandApi.OnPairFailed");
        DebugLog.log("[ERROR] Pair failed!");
        // The snackbar reports the failure and authInProgress is cleared, both on the main thread
        // and only when the pairing snackbar exists.
        if (MainService.settings.authMethod == 2 && this.authInProgress) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (AuthSettingsActivity.snackbar != null) {
                        MiBandApi.this.authInProgress = false;
                        AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.pair_error));
                        AuthSettingsActivity.snackbar.setDuration(-1);
                        AuthSettingsActivity.snackbar.show();
                    }
                }
            });
        }
    }

    /**
     * Marks the device paired, saves the settings and pushes the user's settings to the watch.
     * onTestAuthOk calls this on the first successful auth while isPaired is 0, after
     * authenticated is already true, so the auth check in writeUserSettings passes.
     */
    public void onPairOk() {
        AppUtils.logInfo("MiBandApi.OnPairOk");
        DebugLog.log("Pair ok");
        if (MainService.currentActivity != null) {
            MainService.currentActivity.finish();
        }
        MainService.settings.isPaired = 1;
        SettingsDatabase.updateSettings();
        writeUserSettings();
    }

    /**
     * Runs on callbackExecutor after a successful discovery. baseProfileUtil.init identifies the
     * device, and every setup step below depends on that result.
     */
    public void handleServicesDiscovered() {
        Log.d("MBM", "MiBandApi.OnServicesDiscovered");
        this.servicesDiscovered = true;
        DeviceInfo deviceInfo = this.baseProfileUtil.init(this);
        // -1 stands for "no device info", so a null result and an unknown revision take the same
        // branch.
        int revision = -1;
        if (deviceInfo != null) {
            revision = deviceInfo.revision;
        }
        // A null result, revision -1 or a revision above typeTenth is treated as an unknown
        // device. The setup ends there, and when authMethod is 3 and pairing is running, the
        // snackbar shows unknown_device.
        if (deviceInfo == null || revision == -1 || revision > DeviceInfoProfile.typeTenth) {
            if (MainService.settings.authMethod == 3 && this.authInProgress) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (AuthSettingsActivity.snackbar != null) {
                            AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.unknown_device));
                        }
                    }
                });
            }
            DebugLog.log("[ERROR] Base profile util initializing failed! (unknown device)");
            AppUtils.logError("MiBandApi.OnServicesDiscovered mBaseProfileUtil init failed!");
            return;
        }
        this.profile = deviceInfo;
        // First contact with an unpaired device: its revision becomes mibandVersion and its
        // address becomes macAddress, so the model checks and later connects refer to this device.
        // isPaired stays 0 until onPairOk.
        if (MainService.settings.isPaired == 0) {
            MainService.settings.mibandVersion = revision;
            MainService.settings.macAddress = this.device.getAddress();
            SettingsDatabase.updateSettings();
            MainActivity.updateNavigationMenu();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MainService.updateNotificationTitle();
                    MainService.postNotification();
                }
            });
            AppUtils.showToast(this.context, this.context.getString(R.string.paired) + " " + getDeviceName(), Toast.LENGTH_SHORT);
            DebugLog.log("Paired " + getDeviceName());
            if (MainService.currentActivity != null) {
                MainService.currentActivity.finish();
            }
        }
        DebugLog.log("Base profile util initializing ok (paired " + getDeviceName() + ")");
        // The helpers are initialized in a fixed order: alertUtil, heartrateUtil, amazfitUtil,
        // then sensorUtil. The first failure is logged and stops the chain, so auth starts only
        // when all four succeed.
        if (!this.alertUtil.initialize(this)) {
            AppUtils.logError("MiBandApi.OnServicesDiscovered mAlertUtil init failed!");
            DebugLog.log("[ERROR] Alert util initializing failed!");
        } else if (!this.heartrateUtil.initialize(this)) {
            AppUtils.logError("MiBandApi.OnServicesDiscovered mHeartrateUtil init failed!");
            DebugLog.log("[ERROR] Heartrate util initializing failed!");
        } else if (!this.amazfitUtil.init(this)) {
            AppUtils.logError("MiBandApi.OnServicesDiscovered mAmazfitUtil init failed!");
            DebugLog.log("[ERROR] Amazfit util initializing failed!");
        } else {
            if (this.sensorUtil.init(this)) {
                int authMethod = MainService.settings.authMethod;
                // authMethod 1 runs runTestAuth and 2 runs runAuth. Any other value leaves the
                // connection unauthenticated.
                if (authMethod == 1) {
                    this.amazfitUtil.runTestAuth();
                } else if (authMethod == 2) {
                    this.amazfitUtil.runAuth();
                }
            } else {
                AppUtils.logError("MiBandApi.OnServicesDiscovered mSensorUtil init failed!");
                DebugLog.log("[ERROR] Sensor util initializing failed!");
            }

        }
    }

    /**
     * Reloads sleep data and posts refreshes to whichever of the steps, main and home screens
     * exist. It then runs the caller's runnable directly on the current thread, so that runnable
     * may run before the posted refreshes.
     */
    public void onSyncEnded(Runnable runnable) {
        Log.d("MBM", "MiBandApi.OnSyncEnded");
        showSnackbars(MainService.context.getString(R.string.sync_ok), true);
        refreshPairingUi();
        SleepDatabase.updateSleepData(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (StepsFragment.appContext != null) {
                    StepsFragment.refresh();
                }
                if (MainPageFragment.appContext != null) {
                    MainPageFragment.refresh();
                }
                if (HomeFragment.appContext != null) {
                    HomeFragment.updateSleepChart();
                }
            }
        });
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Clears authenticated, then branches on authMethod. With 1, the user is told on the main
     * thread why auth failed, and a retry is armed 5000 ms later that calls runTestAuth only if
     * still unauthenticated. With 2, a running pairing is aborted by disconnecting and the
     * snackbar shows auth_error.
     */
    public void onTestAuthFailed() {
        AppUtils.logError("MiBandApi.OnTestAuthFailed");
        DebugLog.log("[ERROR] Test auth failed!");
        this.authenticated = false;
        int authMethod = MainService.settings.authMethod;
        if (authMethod == 1) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String str;
                    // A non-null launch intent means the named package is installed with a
                    // launcher entry. That choice picks between the run_mifit toast, which also
                    // needs toastRunMifit set to 1, and the no_mifit toast.
                    if (MainService.context.getPackageManager().getLaunchIntentForPackage("com.xiaomi.hm.health") != null) {
                        if (MainService.settings.toastRunMifit == 1) {
                            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.run_mifit), Toast.LENGTH_SHORT);
                        }
                        AppUtils.logError("MiBandApi.OnTestAuthFailed Run Mi Fit");
                        str = "[ERROR] Test auth failed! (need to run Mi Fit)";
                    } else {
                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.no_mifit), Toast.LENGTH_SHORT);
                        AppUtils.logError("MiBandApi.OnTestAuthFailed Mi Fit not installed");
                        str = "[ERROR] Test auth failed! (need to install Mi Fit)";
                    }
                    DebugLog.log(str);
                }
            });
            if (this.authRetryRunnable == null) {
                this.authRetryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("Auth retry...");
                        if (!isAuthenticated()) {
                            amazfitUtil.runTestAuth();
                        }
                    }
                };
            }
            // Any pending retry is removed before a new one is posted, so repeated failures push
            // the single retry 5000 ms further out instead of stacking retries.
            if (this.authRetryHandler != null) {
                this.authRetryHandler.removeCallbacks(this.authRetryRunnable);
            }
            this.authRetryHandler = new Handler(Looper.getMainLooper());
            this.authRetryHandler.postDelayed(this.authRetryRunnable, 5000);
        } else if (authMethod == 2) {
            if (this.authInProgress) {
                this.authInProgress = false;
                disconnect();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (AuthSettingsActivity.snackbar != null) {
                        AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.auth_error));
                    }
                }
            });
        }
    }

    /**
     * Runs the post-auth setup in a fixed order: MTU, UI refresh, first-time pairing, then writes
     * and notification enables. The result of each write and enable is only logged, so one failure
     * does not stop the rest. It ends by syncing if enabled, re-arming the sync and weather alarms
     * and pushing alarms and data on a background thread.
     */
    public void onTestAuthOk() {
        AppUtils.logInfo("MiBandApi.OnTestAuthOk");
        DebugLog.log("Test auth ok");
        this.authenticated = true;

        // Models with hasExtraFirmware request MTU 247 on API 21 and later. onMtuChanged calls
        // releaseGatt even when the request fails, so this wait also ends on failure, and the mtu
        // field then keeps its old value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.hasExtraFirmware()) {
            Log.d("MBM", "requestMtu 247");
            this.bluetoothGatt.requestMtu(247);
            // Wait until onMtuChanged releases the gatt
            AppUtils.waitGatt(bluetoothGatt, 2000);
        }

        EventTypes.reset();
        if (MainService.settings.toastAuthOk == 1) {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.auth_ok), Toast.LENGTH_SHORT);
        }
        if (MainService.currentActivity != null) {
            MainService.currentActivity.finish();
        }
        CommandHelper.sendEvent(0);
        // The first successful auth of an unpaired device completes pairing through onPairOk,
        // which also writes the user settings.
        if (MainService.settings.isPaired == 0) {
            Log.d("MBM", "MiBandApi.OnTestAuthOk call OnPairOk");
            onPairOk();
        }
        if (AppState.appContext != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppState.refreshList();
                }
            });
        }
        UpdateFwActivity.refreshCurrentVersion();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These four models are sent the fixed byte sequence through commandWriter on API 21
            // and later; the write is skipped when commandWriter is null.
            if (isCor() || isCor2() || isGtr() || isGts()) {
                PieceProfile m1 = amazfitUtil.commandWriter;

                if (m1 != null) {
                    m1.writePieces(new byte[]{0x21, 0, 0, 0, 0, 1}, (byte) 3);
                }
            }
        }

        // The menu item order is sent here right after auth, and writeUserSettings sends it again.
        this.amazfitUtil.setDisplayItems(MainService.settings.menuItemsSortable);
        DebugLog.log(this.amazfitUtil.enableLeParamsNotify() ? "Enable le params notify ok" : "[ERROR] Enable le params notify failed!");
        DebugLog.log(this.amazfitUtil.enableButtonNotify() ? "Enable button notify ok" : "[ERROR] Enable button notify failed!");
        this.amazfitUtil.setLatencyAsync(39);
        DebugLog.log(this.amazfitUtil.setCityName(MainService.settings.languageAmazfit) ? "Set language ok" : "[ERROR] Set language failed!");
        DebugLog.log(this.amazfitUtil.setWearMode((byte) 0, (byte) 1) ? "Set incall display ok" : "[ERROR] Set incall display failed!");
        DebugLog.log(this.amazfitUtil.setWearMode((byte) 1, (byte) 1) ? "Set sms display ok" : "[ERROR] Set sms display failed!");
        DebugLog.log(this.amazfitUtil.setShortcuts(MainService.settings.shortcuts) ? "Set weather shortcut ok" : "[ERROR] Set weather shortcut failed!");
        this.heartrateUtil.setup();
        DebugLog.log(this.amazfitUtil.setDateTime(Calendar.getInstance()) ? "Set date and time ok" : "[ERROR] Set date and time failed!");
        if (MainService.settings.realtimeSteps == 1) {
            DebugLog.log(this.amazfitUtil.enableRealtimeStepsNotify() ? "Enable realtime steps notify ok" : "[ERROR] Enable realtime steps notify failed!");
        }
        // Reads the step characteristic once and hands the bytes to RealtimeStepsCallback.onBytes
        // right away. This happens even when realtimeSteps is not 1 and the step notification
        // above was not enabled; the battery read below works the same way.
        new RealtimeStepsCallback(this.amazfitUtil).onBytes(this.readCharacteristic(this.amazfitUtil.realtimeStepsChar));
        DebugLog.log(this.amazfitUtil.enableBatteryNotify() ? "Enable battery notify ok" : "[ERROR] Enable battery notify failed!");
        new BatteryNotifyListener(this.amazfitUtil).onBytes(this.readCharacteristic(this.amazfitUtil.batteryChar));
        DebugLog.log(MainService.deviceManager.heartrateUtil.setFullHrState(MainService.settings.fullHrState) ? "Set hr state ok" : "[ERROR] Set hr state failed!");
        // The auth-time sync uses sync(), the automatic path, which needs only authenticated,
        // already true at this point.
        if (AppUtils.isSyncOnAuthEnabled()) {
            sync();
        }
        scheduleSync();
        scheduleWeatherUpdates();
        // Every model check except isArc gets AlarmSync and DataUpdater, run on a new thread so
        // those writes do not block this method.
        if (isBipFamily() || isCor() || isCor2() || isGtr() || isGts()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AlarmSync.sync();
                    DataUpdater.update();
                }
            }).start();
        }
    }

    /**
     * Arms a 10000 ms watchdog on the main looper. Each run re-arms itself first, then calls
     * reconnect if not connected. It keeps checking every 10 s until authMethod is 3,
     * forceDisconnect is set or Bluetooth is off, and in the last case it disconnects. A new call
     * drops the pending run, so each connectDevice restarts the 10 s count.
     */
    public void scheduleReconnect() {
        if (this.reconnectRunnable == null) {
            this.reconnectRunnable = new Runnable() {
                @Override
                public void run() {
                    if (MainService.settings.authMethod == 3) {
                        AppUtils.logError("MiBandApi.ReconnectThread MainService.mSettingsInfo.auth_method == AUTH_NO_SET");
                    } else if (forceDisconnect) {
                        AppUtils.logError("MiBandApi.ReconnectThread mForceDisconnect=true");
                    } else if (!bluetoothAdapter.isEnabled()) {
                        AppUtils.logError("MiBandApi.ReconnectThread !mBluetoothAdapter.isEnabled()");
                        disconnect();
                    } else {
                        scheduleReconnect();
                        if (!MiBandApi.this.isConnected()) {
                            Log.e("MBM", "MiBandApi.ReconnectThread !IsConnected()");
                            MiBandApi.this.reconnect();
                        }
                    }
                }
            };
        }
        if (this.reconnectHandler != null) {
            this.reconnectHandler.removeCallbacks(this.reconnectRunnable);
        }
        this.reconnectHandler = new Handler(Looper.getMainLooper());
        this.reconnectHandler.postDelayed(this.reconnectRunnable, 10000);
    }

    /**
     * Both firmware methods queue a task on baseProfileUtil's firmwareUpdateExecutor, and when
     * that executor is null the request is logged and dropped. They differ only in the task class:
     * FirmwareUpdateTask here, FirmwareUpgradeRunnable below.
     */
    public void runExtraFirmwareUpdate(FirmwareInfo firmwareInfo, boolean flag) {
        Log.d("MBM", "MiBandApi RunUpdateAmazfitExtraFirmwareRunnable");
        ExecutorService executor = this.baseProfileUtil.firmwareUpdateExecutor;
        if (executor == null) {
            AppUtils.logError("MiBandApi.RunUpdateAmazfitExtraFirmwareRunnable mBaseProfileUtil.mFirmwareUpdateExecutorService == null");
            return;
        }
        executor.execute(new FirmwareUpdateTask(this, firmwareInfo, flag));
    }

    public void runFirmwareUpdate(FirmwareInfo firmwareInfo, boolean flag) {
        Log.d("MBM", "MiBandApi.BaseProfileUtil RunUpdateAmazfitFirmwareRunnable");
        ExecutorService executor = this.baseProfileUtil.firmwareUpdateExecutor;
        if (executor == null) {
            AppUtils.logError("MiBandApi.BaseProfileUtil.RunUpdateAmazfitFirmwareRunnable mBaseProfileUtil.mFirmwareUpdateExecutorService == null");
            return;
        }
        executor.execute(new FirmwareUpgradeRunnable(this, firmwareInfo, flag));
    }

    /**
     * Every state change also refreshes the notification title, which getStatusText derives from
     * this state.
     */
    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
        Log.d("MBM", "MiBandApi.SetConnectionState state=" + getStatusText());
        notifyServiceState();
    }

    /**
     * sync is the automatic path; syncManually(true) takes the manual path with its user-facing
     * checks.
     */
    public void sync() {
        startSync(false, null);
    }

    public void syncManually(boolean runManually) {
        startSync(runManually, null);
    }

    /**
     * A running sync blocks any new one. A manual sync then requires checkConnection, which shows
     * a toast for the first failed condition; an automatic one needs only authenticated and
     * otherwise just logs. The data sync runs on a new thread, so the caller is not blocked, and
     * runnable is passed on to runActivityDataSync.
     */
    public void startSync(final boolean runManually, final Runnable runnable) {
        Log.d("MBM", "MiBandApi.Sync runManually=" + String.valueOf(runManually));
        if (this.syncInProgress) {
            AppUtils.logError("MiBandApi.Sync mSyncInProcess");
            return;
        } else if (runManually) {
            if (!checkConnection()) {
                AppUtils.logError("MiBandApi.Sync !CheckConnection()");
                return;
            }
        } else if (!isAuthenticated()) {
            AppUtils.logError("MiBandApi.Sync !IsAuth()");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AmazfitUtil util = MiBandApi.this.amazfitUtil;
                if (util == null) {
                    AppUtils.logError("MiBandApi.Sync mAmazfitUtil  == null");
                } else {
                    util.runActivityDataSync(runnable);
                }
            }
        }).start();
    }

    /**
     * Skipped until MainService.notification exists. getStatusText is evaluated when the post
     * runs, so the title shows the state at that time rather than at the call.
     */
    public void notifyServiceState() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MainService.notification != null) {
                    MainService.setNotificationTitle(MiBandApi.this.getStatusText());
                    MainService.postNotification();
                }
            }
        });
    }

    /**
     * Only the home screen's texts are refreshed, and only while its appContext is set.
     */
    public void refreshPairingUi() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (HomeFragment.appContext != null) {
                    HomeFragment.updateTexts();
                }
            }
        });
    }

    /**
     * Screens without a snackbar are skipped, so the message is not shown anywhere when none of
     * the three screens has one.
     */
    public void showSnackbars(final String str, final boolean shortDuration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (StepsFragment.snackbar != null) {
                    StepsFragment.snackbar.setText(str);
                    if (shortDuration) {
                        StepsFragment.snackbar.setDuration(-1);
                    } else {
                        StepsFragment.snackbar.setDuration(-2);
                    }
                    StepsFragment.snackbar.show();
                }
                if (HeartrateFragment.snackbar != null) {
                    HeartrateFragment.snackbar.setText(str);
                    if (shortDuration) {
                        HeartrateFragment.snackbar.setDuration(-1);
                    } else {
                        HeartrateFragment.snackbar.setDuration(-2);
                    }
                    HeartrateFragment.snackbar.show();
                }
                if (MainPageFragment.snackbar != null) {
                    MainPageFragment.snackbar.setText(str);
                    if (shortDuration) {
                        MainPageFragment.snackbar.setDuration(-1);
                    } else {
                        MainPageFragment.snackbar.setDuration(-2);
                    }
                    MainPageFragment.snackbar.show();
                }
            }
        });
    }

    /**
     * Pushes every stored user preference to the watch, but only when connected and authenticated.
     * The outcome of each write is logged and the next write runs regardless. Alarms are rewritten
     * for every model and reminders only for isGtr or isGts, and updateAlarms runs last.
     */
    public void writeUserSettings() {
        AppUtils.logInfo("MiBandApi.WriteUserSettings");
        DebugLog.log("Write user settings...");
        if (!isConnected()) {
            Log.d("MBM", "MiBandApi.WriteUserSettings !IsConnected()");
            DebugLog.log("[ERROR] Write user settings failed! (not connected)");
        } else if (!isAuthenticated()) {
            Log.d("MBM", "MiBandApi.WriteUserSettings !IsAuth()");
            DebugLog.log("[ERROR] Write user settings failed! (no auth)");
        } else {
            DebugLog.log(amazfitUtil.setStepGoal(MainService.settings.stepsGoal) ? "Set goal ok" : "[ERROR] Set goal failed!");
            AmazfitUtil amazfitUtil2 = amazfitUtil;
            // Settings store flags as ints: 1 means on, and any other value means off.
            boolean liftWristEnabled = MainService.settings.liftWristBright == 1;
            boolean liftWristScheduled = MainService.settings.liftWristBrightAllDay == 1;
            ServiceState liftWristSettings = MainService.settings;
            // Hours and minutes are narrowed to bytes. The narrowing keeps the value for the 0–23
            // and 0–59 ranges.
            DebugLog.log(amazfitUtil2.setDisplayOptions(liftWristEnabled, liftWristScheduled, (byte) liftWristSettings.liftWristBrightStartTimeHour, (byte) liftWristSettings.liftWristBrightStartTimeMinute, (byte) liftWristSettings.liftWristBrightEndTimeHour, (byte) liftWristSettings.liftWristBrightEndTimeMinute) ? "Set lift wrist bright ok" : "[ERROR] Set lift wrist bright failed!");
            AmazfitUtil amazfitUtil3 = amazfitUtil;
            boolean antiLostEnabled = MainService.settings.antiLost == 1;
            ServiceState antiLostSettings = MainService.settings;
            DebugLog.log(amazfitUtil3.setAlarmState(antiLostEnabled, (byte) antiLostSettings.antiLostStartTimeHour, (byte) antiLostSettings.antiLostStartTimeMinute, (byte) antiLostSettings.antiLostEndTimeHour, (byte) antiLostSettings.antiLostEndTimeMinute) ? "Set anti lost ok" : "[ERROR] Set anti lost failed!");
            DebugLog.log(amazfitUtil.setAlwaysOn(MainService.settings.hourFormat24 == 1) ? "Set time format ok" : "[ERROR] Set time forma failed!");
            DebugLog.log(amazfitUtil.setEnableConfig(MainService.settings.goalRemind == 1) ? "Set goal remind ok" : "[ERROR] Set goal remind failed!");
            DebugLog.log(amazfitUtil.queryStatus(MainService.settings.distanceUnit == 1) ? "Set unit ok" : "[ERROR] Set unit failed!");
            DebugLog.log(amazfitUtil.setPairedFlag(MainService.settings.connectedBroadcast == 1) ? "Set connected broadcast ok" : "[ERROR] Set connected broadcast failed!");
            DebugLog.log(amazfitUtil.setDisplayItems(MainService.settings.menuItemsSortable) ? "Set menu items ok" : "[ERROR] Set menu items failed!");
            DebugLog.log(amazfitUtil.writeUserData() ? "Set user info ok" : "[ERROR] Set user info failed!");
            AmazfitUtil amazfitUtil4 = amazfitUtil;
            boolean sedentaryEnabled = MainService.settings.sedentaryConfigEnabled == 1;
            ServiceState sedentarySettings = MainService.settings;
            DebugLog.log(amazfitUtil4.setSedentaryConfig(sedentaryEnabled, sedentarySettings.sedentaryConfigInterval, (byte) sedentarySettings.sedentaryConfigStartTimeHour, (byte) sedentarySettings.sedentaryConfigStartTimeMinute, (byte) sedentarySettings.sedentaryConfigEndTimeHour, (byte) sedentarySettings.sedentaryConfigEndTimeMinute, (byte) sedentarySettings.sedentaryConfigSilentStartTimeHour, (byte) sedentarySettings.sedentaryConfigSilentStartTimeMinute, (byte) sedentarySettings.sedentaryConfigSilentEndTimeHour, (byte) sedentarySettings.sedentaryConfigSilentEndTimeMinute) ? "Set sedentary config ok" : "[ERROR] Set sedentary config failed!");
            DebugLog.log(amazfitUtil.setLocationEnabled((byte) MainService.settings.wayLocation) ? "Set wear location ok" : "[ERROR] Set wear location failed!");
            DebugLog.log(MainService.deviceManager.heartrateUtil.setFullHrState(MainService.settings.fullHrState) ? "Set hr state ok" : "[ERROR] Set hr state failed!");
            DebugLog.log(MainService.dataCache.rewriteAllAlarms() ? "Rewrite all alarms ok" : "[ERROR] Rewrite all alarms failed!");
            if (isGtr() || isGts()) {
                DebugLog.log(MainService.reminderManager.rewriteAllReminders() ? "Rewrite all reminders ok" : "[ERROR] Rewrite all reminders failed!");
            }
            MainService.dataCache.updateAlarms();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        super.onConnectionStateChange(bluetoothGatt, status, newState);
        if (bluetoothGatt != this.bluetoothGatt) {
            Log.d("MBM", "MiBandApi.btGattCallback.onConnectionStateChange wrong gatt=" + bluetoothGatt.toString());
        } else if (this.forceDisconnect) {
            AppUtils.logError("MiBandApi.btGattCallback.onConnectionStateChange mForceDisconnect=true");
            DebugLog.log("Connection state change ignore (force disconnect)");
        } else {
            String stateName;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                stateName = "[Connected]";
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                stateName = "[Connecting]";
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                stateName = "[Disconnected]";
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                stateName = "[Disconnecting]";
            } else {
                stateName = "";
            }
            DebugLog.log("Connection state change to " + stateName + " with status=" + status);
            Log.d("MBM", "MiBandApi.btGattCallback.onConnectionStateChange status=" + status + ", newState=" + newState);
            // Only CONNECTED together with GATT_SUCCESS counts as up; CONNECTED with an error
            // status takes the failure branch.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                showConnectedMessage();
                if (AuthSettingsActivity.inactivityTimerHandler != null) {
                    AuthSettingsActivity.inactivityTimerHandler.removeCallbacks(AuthSettingsActivity.inactivityTimerRunnable);
                }
                // false means the discovery request was not started. The failure is logged and, if
                // shouldRefreshGatt is set, refreshGatt runs once and the flag is cleared.
                if (!bluetoothGatt.discoverServices()) {
                    AppUtils.logError("MiBandApi.btGattCallback.onConnectionStateChange !discoverServices");
                    DebugLog.log("[ERROR] Discovering services failed!");
                    if (MiBandApi.this.shouldRefreshGatt()) {
                        DebugLog.log("Refresh gatt");
                        refreshGatt();
                        setRefreshGatt(false);
                    }
                } else {
                    DebugLog.log("Discovering services...");
                }
            } else {
                // These three status codes raise CommandHelper event 4 before the reconnect logic
                // runs.
                if (status == 133 || status == 22 || status == 8) {
                    CommandHelper.sendEvent(4);
                }
                if (shouldRefreshGatt()) {
                    DebugLog.log("Refresh gatt");
                    refreshGatt();
                    setRefreshGatt(false);
                }
                // Reconnects happen only while the adapter is enabled, no pairing is running and
                // authMethod is not 3. The default adapter's state must also be STATE_ON or
                // STATE_TURNING_ON; any other state is only logged.
                if (bluetoothAdapter.isEnabled() && !authInProgress && MainService.settings.authMethod != 3) {
                    int state = BluetoothAdapter.getDefaultAdapter().getState();
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
                        DebugLog.log("Execute reconnect...");
                        MiBandApi.this.ioExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("MBM", "MiBandApi.btGattCallback.onConnectionStateChange Reconnect...");
                                // Reconnects run on ioExecutor and are spaced out. If the previous
                                // one started less than 1000 ms ago, this one first sleeps 1000
                                // ms; for example, a failure 300 ms after the last reconnect
                                // reconnects about 1300 ms after it. The timestamp is taken after
                                // the sleep.
                                if (Calendar.getInstance().getTimeInMillis() - MiBandApi.this.lastReconnectTime < 1000) {
                                    AppUtils.logError("MiBandApi.btGattCallback.onConnectionStateChange Reconnect sleep 1000ms...");
                                    AppUtils.sleep(1000);
                                }
                                MiBandApi.this.lastReconnectTime = Calendar.getInstance().getTimeInMillis();
                                MiBandApi.this.reconnect();
                            }
                        });
                    } else {
                        AppUtils.logInfo("MiBandApi.btGattCallback.onConnectionStateChange state=" + state);
                    }
                }
                // During pairing, a lost or failed connection runs the pairing screen's inactivity
                // runnable at once instead of leaving its timer pending.
                if (MiBandApi.this.authInProgress && AuthSettingsActivity.inactivityTimerRunnable != null) {
                    AuthSettingsActivity.inactivityTimerRunnable.run();
                }
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        Log.d("MBM", "onMtuChanged " + mtu + " " + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.mtu = mtu;
        }
        // The gatt is released on every outcome, so the wait in onTestAuthOk ends whether or not
        // the MTU change succeeded.
        AppUtils.releaseGatt(bluetoothGatt);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        super.onServicesDiscovered(bluetoothGatt, status);
        Log.d("MBM", "MiBandApi.btGattCallback.onServicesDiscovered");
        String str;
        if (this.servicesDiscovered) {
            AppUtils.logError("MiBandApi.btGattCallback.onServicesDiscovered x2");
            str = "Services discovered ignore (called twice)";
        } else if (this.forceDisconnect) {
            AppUtils.logError("MiBandApi.btGattCallback.onServicesDiscovered mForceDisconnect=true");
            str = "Services discovered ignore (force disconnect)";
        } else {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLog.log("Services discovered ok");
                setConnectionState(stateConnected);
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MiBandApi.this.handleServicesDiscovered();
                    }
                });
                return;
            } else {
                DebugLog.log("[ERROR] Services discovered failed!");
                setConnectionState(stateDisconnected);
                return;
            }
        }
        DebugLog.log(str);
    }

    /**
     * Checks four conditions in order: adapter enabled, authMethod not 3, connected,
     * authenticated. The first failing check shows its toast and logs, so the user sees one reason
     * at a time. Returns true only when all four pass.
     */
    public boolean checkConnection() {
        String str;
        if (!this.bluetoothAdapter.isEnabled()) {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.bluetooth_off), Toast.LENGTH_SHORT);
            str = "MiBandApi.CheckConnection !mBluetoothAdapter.isEnabled()";
        } else if (MainService.settings.authMethod == 3) {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.no_pair), Toast.LENGTH_SHORT);
            str = "MiBandApi.CheckConnection MainService.mSettingsInfo.auth_method == 3";
        } else if (!isConnected()) {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.no_connect), Toast.LENGTH_SHORT);
            str = "MiBandApi.CheckConnection !IsConnected()";
        } else if (isAuthenticated()) {
            return true;
        } else {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.no_auth), Toast.LENGTH_SHORT);
            str = "MiBandApi.CheckConnection !IsAuth()";
        }
        AppUtils.logError(str);
        return false;
    }

    /**
     * reconnect passes force=false, so any current gatt is disconnected and closed before a new
     * one is opened.
     */
    public void reconnect() {
        connectDevice(false);
    }

    /**
     * Checks settings, a saved address other than Settings.defaultMacAddress and an enabled
     * adapter, and writes any failure only to the debug log. Otherwise it resets the
     * per-connection flags so the new connection repeats discovery, auth and sync. It then opens a
     * gatt with autoConnect false and this object as callback, and arms the watchdog.
     */
    public void connectDevice(boolean force) {
        Log.d("MBM", "MiBandApi.Connect");
        // The debug log is cleared, so it covers only this connection attempt.
        DebugLog.clear();
        DebugLog.log("Connect");
        MainActivity.updateNavigationMenu();
        String str;
        if (MainService.settings == null) {
            AppUtils.logError("MiBandApi.Connect MainService.mSettingsInfo == null");
            str = "[ERROR] MainService.mSettingsInfo is null!";
        } else if (MainService.settings.macAddress.equals(Settings.defaultMacAddress)) {
            AppUtils.logInfo("MiBandApi.Connect MainService.mSettingsInfo.mac_address.equals(DefSettings.ADDRESS)");
            str = "[ERROR] Need to pair device!";
        } else if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
            AppUtils.logError("MiBandApi.Connect mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()");
            str = "[ERROR] Bluetooth adapter not enabled!";
        } else {
            this.forceDisconnect = false;
            this.device = this.bluetoothAdapter.getRemoteDevice(MainService.settings.macAddress);
            // force=true, passed when Bluetooth turns on, skips this block. Otherwise the old gatt
            // is disconnected, closed and dropped before the new one is opened.
            if (this.bluetoothGatt != null && !force) {
                DebugLog.log("Close old connection");
                this.bluetoothGatt.disconnect();
                if (this.bluetoothGatt != null) {
                    this.bluetoothGatt.close();
                    this.bluetoothGatt = null;
                }
            }
            this.servicesDiscovered = false;
            this.authenticated = false;
            this.syncInProgress = false;
            refreshPairingUi();
            if (MainService.settings.discoveryOnConnect == 1 && !this.bluetoothAdapter.isDiscovering()) {
                DebugLog.log(this.bluetoothAdapter.startDiscovery() ? "Start discovery ok" : "[ERROR] Start discovery failed!");
            }
            // If device or context is null, no gatt is opened, the state is unchanged and no
            // watchdog is armed.
            if (this.device != null && this.context != null) {
                this.bluetoothGatt = this.device.connectGatt(this.context, false, this);
                DebugLog.log("Connecting to device [" + MainService.settings.macAddress + "]...");
                setConnectionState(stateConnecting);
                scheduleReconnect();
                return;
            }
            return;
        }
        DebugLog.log(str);
    }

    public void disconnect() {
        disconnectDevice(false);
    }

    /**
     * Marks the link down and sets forceDisconnect before it touches the gatt, so callbacks raised
     * by the teardown are ignored. force=true leaves the gatt open. It then stops the watchdog,
     * ends any manual heart-rate measurement and, under lock, sets gattStatus and clears
     * operationPending before signalling condition. That wakes a thread waiting for a GATT
     * operation result instead of leaving it blocked on a dropped link.
     */
    public void disconnectDevice(boolean force) {
        AppUtils.logInfo("MiBandApi.Disconnect");
        DebugLog.log("Disconnect");
        setConnectionState(stateDisconnected);
        this.forceDisconnect = true;
        this.authenticated = false;
        CommandHelper.sendEvent(3);
        if (this.bluetoothGatt != null && !force) {
            DebugLog.log("Close connection");
            this.bluetoothGatt.disconnect();
            if (this.bluetoothGatt != null) {
                this.bluetoothGatt.close();
                this.bluetoothGatt = null;
            }
        }
        if (this.reconnectHandler != null) {
            this.reconnectHandler.removeCallbacks(this.reconnectRunnable);
        }
        if (this.heartrateUtil.manualMeasureRunning) {
            this.heartrateUtil.manualMeasureRunning = false;
            HeartrateFragment.updateFabLabels();
        }
        lock.lock();
        try {
            this.gattStatus = 65282;
            this.operationPending = false;
            this.condition.signal();
        } finally {
            lock.unlock();
        }
        if (this.notifyCharacteristics != null) {
            this.notifyCharacteristics.clear();
        }
    }

    public void testVibrate() {
        // When the watch is not ready, checkConnection's toast is the only effect.
        if (checkConnection()) {
            this.alertUtil.sendCustomAlert(500, 500, 3);
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.done), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The reminder and alarm limits come from Settings constants, the same for every model.
     */
    public int getReminderLimit() {
        return Settings.maxReminders;
    }

    /**
     * Returns the name for the first model check that matches, or "-" when mibandVersion matches
     * none of them.
     */
    public String getDeviceName() {
        if (isArc()) {
            return "Amazfit Arc";
        }
        if (isBip()) {
            return "Amazfit Bip";
        }
        if (isBipLite()) {
            return "Amazfit Bip Lite / S";
        }
        if (isCor()) {
            return "Amazfit Cor";
        }
        if (isCor2()) {
            return "Amazfit Cor 2";
        }
        if (isGtr()) {
            return "Amazfit GTR";
        }
        if (isGts()) {
            return "Amazfit GTS";
        }
        return "-";
    }

    /**
     * Builds the notification text. Outside stateConnected it reports connecting or disconnected.
     * When connected, notificationDataType picks the suffix: 0 battery (left out while
     * batteryPercent is 0), 1 heart rate, 2 steps, 3 extra text, 4 calories from steps and last
     * weight, 5 goal percent. Any other value shows only connected.
     */
    public String getStatusText() {
        if (this.connectionState != stateConnected) {
            if (this.connectionState == stateConnecting) {
                return this.context.getString(R.string.connecting);
            }
            return this.context.getString(R.string.disconnected);
        } else if (MainService.settings.notificationDataType == 0) {
            return this.batteryPercent != 0 ? this.context.getString(R.string.connected) + " – " + this.batteryPercent + "%" : this.context.getString(R.string.connected);
        } else if (MainService.settings.notificationDataType == 1) {
            return this.context.getString(R.string.connected) + " – " + this.heartRate + " " + this.context.getString(R.string.bpm);
        } else if (MainService.settings.notificationDataType == 2) {
            return this.context.getString(R.string.connected) + " – " + this.steps + " " + this.context.getString(R.string.steps_count);
        } else if (MainService.settings.notificationDataType == 3) {
            return this.context.getString(R.string.connected) + " – " + AppUtils.getExtraStatusText();
        } else if (MainService.settings.notificationDataType == 4) {
            int calories = AppUtils.calculateCalories(this.steps, WeightDB.getLastWeightOrDefault());
            return this.context.getString(R.string.connected) + " – " + calories + " " + this.context.getString(R.string.kkal);
        } else if (MainService.settings.notificationDataType != 5) {
            return this.context.getString(R.string.connected);
        } else {
            // The goal percent is truncated: 7500 steps of a 10000 goal gives 75.0, shown as 75%,
            // and 15000 of 10000 gives 150%. The steps here come from MainService.deviceManager,
            // not this.steps.
            int goalPercent = (int) (((float) MainService.deviceManager.steps) / ((float) MainService.settings.stepsGoal) * 100.0f);
            return this.context.getString(R.string.connected) + " – " + goalPercent + "%";
        }
    }

    public int getAlarmCount() {
        return Settings.alarmSlotCount;
    }
}
