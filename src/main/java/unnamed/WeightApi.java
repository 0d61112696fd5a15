/*
 * Manages the Bluetooth GATT link to a body scale. It connects to the stored address, keeps the
 * connection state and status text on the weight screen, and on service discovery pairs the scale,
 * configures it and starts a sync. Discovery follow-up runs on callbackExecutor and reconnects run
 * on ioExecutor. The forceDisconnect and servicesDiscovered flags gate the GATT callbacks: a
 * deliberate disconnect is not undone, and discovery is handled once per connection. Disconnecting
 * also wakes a thread waiting on the shared lock for a GATT result.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.weight.WeightFragment;

import java.util.Calendar;

public class WeightApi extends BluetoothGattClient {
    /**
     * Replaced by the profile read during discovery once the scale passes both setup checks.
     */
    public DeviceInfo profile = new DeviceInfo();
    public DeviceInfoProfile baseProfileUtil = new DeviceInfoProfile();
    public MeasurementHelper weightUtil = new MeasurementHelper();
    /**
     * A value of 0 leaves the percentage out of the status text.
     */
    public int batteryLevel;
    /**
     * Set once discovery has been handled for the current connection, and cleared by
     * connectDevice.
     */
    public boolean servicesDiscovered;
    /**
     * Set by disconnectDevice and cleared by connectDevice. While it is set, connection and
     * discovery callbacks are ignored, so no reconnect or setup follows.
     */
    public boolean forceDisconnect;
    /**
     * Wall-clock ms of the last reconnect attempt, used to space reconnects apart. 0 means none
     * has happened yet.
     */
    public long lastConnectTime;
    /**
     * Reset to false on each connect. syncData will not start a sync while it is true.
     */
    public boolean syncInProcess;

    public WeightApi(Context context) {
        super(context);
        // Going through setConnectionState also pushes the disconnected text to the weight screen
        // at construction.
        setConnectionState(stateDisconnected);
    }

    public String getStatusText() {
        String text;
        if (connectionState == stateConnected) {
            // With battery 80, the text is the connected string, an en dash and 80%.
            if (batteryLevel != 0)
                text = context.getString(R.string.weight_connected) + " – " + batteryLevel + "%";
            else
                text = context.getString(R.string.weight_connected);
        } else if (connectionState == stateConnecting) {
            text = context.getString(R.string.weight_connecting);
        } else {
            text = context.getString(R.string.weight_disconnected);
        }
        return text;
    }

    public String getDeviceName() {
        return "Xiaomi Mi Scale";
    }

    /**
     * Address of the scale this link was opened to; empty before the first connect.
     */
    public String getDeviceAddress() {
        return device != null ? device.getAddress() : "";
    }

    public boolean isPaired() {
        // Reports paired only when the stored scale version equals typeTenth, whatever address is
        // stored.
        return MainService.settings.weightVersion == DeviceInfoProfile.typeTenth;
    }

    public void setConnectionState(int newState) {
        connectionState = newState;
        // Logs and updates the screen on every call, even when the state has not changed.
        Log.d("MBM", "WeightApi.SetConnectionState state=" + getStatusText());
        WeightFragment.setConnectionText(getStatusText());
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        // Super runs first, so the base client sees every discovery result, including duplicates
        // and those after a forced disconnect.
        super.onServicesDiscovered(gatt, status);
        Log.d("MBM", "WeightApi.btGattCallback.onServicesDiscovered");

        if (servicesDiscovered) {
            AppUtils.log("WeightApi.btGattCallback.onServicesDiscovered x2");
        } else if (!forceDisconnect) {
            // Only a successful discovery marks the link connected. Any other status drops it to
            // disconnected, with no retry here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                setConnectionState(stateConnected);
                // The setup work runs on callbackExecutor rather than inside this GATT callback.
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleServicesDiscovered();
                    }
                });
            } else
                setConnectionState(stateDisconnected);
        } else
            AppUtils.log("WeightApi.btGattCallback.onServicesDiscovered mForceDisconnect=true");
    }

    public void handleServicesDiscovered() {
        Log.d("MBM", "WeightApi.OnServicesDiscovered");

        // Both this method and the callback check the flag. The flag is set only here, so a second
        // discovery queued before it was set still stops at this point.
        if (servicesDiscovered) {
            AppUtils.log("WeightApi.OnServicesDiscovered x2");
            return;
        }

        servicesDiscovered = true;
        // Its revision is used as the scale type. The type is -1 when no profile is returned.
        DeviceInfo profile = baseProfileUtil.init(this);
        int type = -1;
        if (profile != null)
            type = profile.revision;

        // Only types up to typeEleventh are accepted. A missing or unknown profile is logged, and
        // the link stays in the connected state without setup.
        if (profile != null && type != -1 && type <= DeviceInfoProfile.typeEleventh) {
            boolean newBind = false;
            // first successful connection: remember the scale and persist the settings
            if (MainService.settings.weightIsPaired == 0) {
                MainService.settings.weightVersion = type;
                // device was set by connectDevice before this connection was opened.
                MainService.settings.weightMacAddress = device.getAddress();
                MainService.settings.weightIsPaired = 1;
                // Persists the new version, address and paired flag together.
                SettingsDatabase.updateSettings();
                AppUtils.showToast(context, context.getString(R.string.paired) + " " + getDeviceName(), Toast.LENGTH_SHORT);
                newBind = true;
            }

            if (weightUtil.init(this)) {
                // The mode is sent only on a fresh pairing. Distance unit 1 selects mode 1, and
                // any other unit selects mode 0.
                if (newBind)
                    if (MainService.settings.distanceUnit == 1)
                        weightUtil.setMode((byte) 1);
                    else
                        weightUtil.setMode((byte) 0);
                // The scale's clock is set to the phone's current time on every connection.
                weightUtil.setTime(Calendar.getInstance());
                // Turns on measurement indications. The callback object is given weightUtil.
                EnableCharacteristicNotification(weightUtil.measurementChar, new IndicationsEnabledCallback(weightUtil));

                // The profile is replaced only after weightUtil has initialised, so a failed setup
                // keeps the previous profile.
                this.profile = profile;
                // A pnpVendorSource of 25 skips the automatic sync.
                if (profile.pnpVendorSource != 25)
                    syncData();
            } else
                AppUtils.log("WeightApi.OnServicesDiscovered mWeightUtil init failed!");
        } else
            AppUtils.log("WeightApi.OnServicesDiscovered mBaseProfileUtil init failed!");
    }

    public void connect() {
        connectDevice(false);
    }

    public void disconnect() {
        disconnectDevice(false);
    }

    /**
     * reconnect true keeps the existing GATT object instead of closing it first.
     */
    public void connectDevice(boolean reconnect) {
        Log.d("MBM", "WeightApi.Connect");

        if (MainService.settings == null) {
            AppUtils.log("WeightApi.Connect MainService.mSettingsInfo == null");
            return;
        } else if (MainService.settings.weightMacAddress.equals(Settings.defaultMacAddress)) {
            Log.d("MBM", "WeightApi.Connect MainService.mSettingsInfo.weight_mac_address.equals(DefSettings.ADDRESS)");
            return;
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            AppUtils.log("WeightApi.Connect mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()");
            return;
        }

        // Cleared before the new GATT object exists, so its callbacks are not ignored.
        forceDisconnect = false;
        if (bluetoothGatt != null && !reconnect) {
            // The old client is disconnected, closed and cleared before connectGatt makes a new
            // one. Late events from the old object then fail the gatt check in
            // onConnectionStateChange.
            bluetoothGatt.disconnect();
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        }

        // Resetting both flags lets discovery and sync run again on the new connection.
        servicesDiscovered = false;
        syncInProcess = false;

        // Starts a discovery scan if none is running. onConnectionStateChange cancels it once the
        // link is up.
        if (!bluetoothAdapter.isDiscovering())
            bluetoothAdapter.startDiscovery();
        device = bluetoothAdapter.getRemoteDevice(MainService.settings.weightMacAddress);
        // autoConnect false asks for a direct connection. This object receives the GATT callbacks.
        bluetoothGatt = device.connectGatt(context, false, this);
        setConnectionState(stateConnecting);
    }

    public void disconnectDevice(boolean reconnect) {
        Log.d("MBM", "WeightApi.Disconnect");
        // The state and forceDisconnect are set before the GATT object is closed, so callbacks
        // that still arrive are ignored and schedule no reconnect.
        setConnectionState(stateDisconnected);
        forceDisconnect = true;

        // With reconnect true the GATT object is left open. onBluetoothStateChanged does this when
        // Bluetooth turns off.
        if (bluetoothGatt != null && !reconnect) {
            bluetoothGatt.disconnect();
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        }

        // release any operation still waiting for a GATT result
        lock.lock();
        try {
            // A waiting operation wakes with this status and operationPending cleared. signal
            // wakes at most one waiter.
            gattStatus = 65282;
            operationPending = false;
            condition.signal();
        } finally {
            lock.unlock();
        }
    }

    public void syncData() {
        if (syncInProcess) {
            AppUtils.log("WeightApi.Sync mSyncInProcess");
            return;
        }

        // Each sync starts a new thread. Completion is only logged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                weightUtil.syncMeasurements(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MBM", "weight data sync done!");
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Only the on and off states of BluetoothAdapter are handled. Transitional states are ignored.
     */
    public void onBluetoothStateChanged(int bluetoothState) {
        if (bluetoothState == BluetoothAdapter.STATE_ON) {
            if (connectionState == stateDisconnected) {
                // Connects automatically only while the activity is visible or reconnect is
                // enabled. Passing false closes any existing GATT object first.
                if ((MainActivity.context != null && !MainActivity.paused) || MainService.settings.weightReconnectAlways == 1)
                    connectDevice(false);
            }
        } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
            // Disconnects with reconnect true, so the GATT object is not closed here.
            // forceDisconnect stays set until the next connect.
            if (connectionState != stateDisconnected)
                disconnectDevice(true);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Super runs before the stale-object check, so the base client also sees callbacks from
        // GATT objects that were replaced.
        super.onConnectionStateChange(gatt, status, newState);
        // Callbacks from an earlier GATT object are dropped, so a late event from a closed
        // connection cannot start a reconnect.
        if (gatt != bluetoothGatt) {
            Log.d("MBM", "WeightApi.btGattCallback.onConnectionStateChange wrong gatt=" + gatt.toString());
            return;
        }
        // After disconnectDevice every further event is ignored, which stops automatic reconnects.
        if (forceDisconnect) {
            AppUtils.log("WeightApi.btGattCallback.onConnectionStateChange mForceDisconnect=true");
            return;
        }
        Log.d("MBM", "WeightApi.btGattCallback.onConnectionStateChange status=" + status + ", newState=" + newState);

        // Only a successful change to connected goes on to service discovery. Any other state or
        // status is handled as a lost link.
        if (newState == BluetoothGatt.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            // The scan started in connectDevice is stopped once the link is up.
            if (bluetoothAdapter.isDiscovering())
                bluetoothAdapter.cancelDiscovery();
            // If service discovery cannot be started, the GATT cache is refreshed once when a
            // refresh is flagged. No retry or state change follows.
            if (!gatt.discoverServices()) {
                AppUtils.log("WeightApi.btGattCallback.onConnectionStateChange !discoverServices");
                if (shouldRefreshGatt()) {
                    refreshGatt();
                    setRefreshGatt(false);
                }
            }
        } else {
            if (shouldRefreshGatt()) {
                refreshGatt();
                setRefreshGatt(false);
            }
            // No reconnect is tried while the adapter is off. onBluetoothStateChanged reconnects
            // when it comes back on.
            if (!bluetoothAdapter.isEnabled())
                return;
            int state = BluetoothAdapter.getDefaultAdapter().getState();
            // A default adapter that is still turning on also allows a reconnect.
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
                // Same condition as in onBluetoothStateChanged: the activity must be visible, or
                // reconnect-always must be set.
                if ((MainActivity.context != null && !MainActivity.paused) || MainService.settings.weightReconnectAlways == 1) {
                    // The reconnect runs on ioExecutor because it may sleep for several seconds
                    // first.
                    ioExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("MBM", "WeightApi.btGattCallback.onConnectionStateChange Reconnect...");
                            // keep at least the configured delay (minimum 5 s) between reconnect attempts
                            if (lastConnectTime > 0) {
                                // With a delay setting of 3, the delay is raised to 5, giving 5000
                                // ms. A loss 2000 ms after the last attempt then sleeps 3000 ms
                                // before connecting.
                                int diff = (int) (Calendar.getInstance().getTimeInMillis() - lastConnectTime);
                                int min = MainService.settings.weightReconnectDelay;
                                if (min < 5)
                                    min = 5;
                                int sleeptime = min * 1000;
                                if (diff < sleeptime) {
                                    int sleepdiff = sleeptime - diff;
                                    AppUtils.log("WeightApi.btGattCallback.onConnectionStateChange Reconnect sleep " + sleepdiff + " ms...");
                                    AppUtils.sleep(sleepdiff);
                                }
                            }
                            // The timestamp is taken after any sleep, so the next spacing is
                            // measured from this attempt.
                            lastConnectTime = Calendar.getInstance().getTimeInMillis();
                            // connect() passes false, so the old GATT object is closed before a
                            // new one is created.
                            connect();
                        }
                    });
                }
            } else
                Log.d("MBM", "WeightApi.btGattCallback.onConnectionStateChange state=" + state);
        }
    }
}
