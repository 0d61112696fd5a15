/*
 * Lets the user pick a scale and store it as the one to pair. onCreate starts a BLE scan, either
 * at once or, if Bluetooth is off, after the system enable request returns OK under request code
 * 1001. Each scan hit whose name passes AppUtils.isWeightDeviceName is added to the shared devices
 * list on the main thread. A posted task also seeds that list with GATT-connected,
 * GATT-server-connected and bonded devices. A tap stores the device in the static selection
 * fields, and the next button writes that address into settings, saves them and asks MainService
 * to connect. onDestroy stops the scan with the same callback object.
 */
package evmero.amazfitmaster.weight;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BluetoothDeviceAdapter;
import unnamed.SettingsDatabase;

public class SearchWeightSettingsActivity extends AppCompatActivity {
    /**
     * Written by a list tap and read by the next button; being static, it is shared by every
     * instance of this activity.
     */
    public static String selectedAddress;
    public static BluetoothDevice selectedDevice;
    public TextView nextButton;
    public TextView prevButton;

    /**
     * Backs the list adapter; entries are only added after an indexOf check, so a device reported
     * both by the scan and by the seeding task appears once.
     */
    public ArrayList<BluetoothDevice> devices = new ArrayList<>();

    public ListView deviceList;
    public BluetoothDeviceAdapter deviceAdapter;
    public BluetoothAdapter.LeScanCallback scanCallback;

    /**
     * The first call with a list view present builds the adapter over devices and installs the
     * click handler; every later call only notifies the existing adapter, so new entries and a
     * changed selection are redrawn. It does nothing before deviceList is found.
     */
    public void updateDeviceList() {
        if (deviceList == null) return;
        if (devices == null) {
            devices = new ArrayList<>();
        }
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
            return;
        }
        deviceAdapter = new BluetoothDeviceAdapter(this, devices);
        deviceList.setAdapter(deviceAdapter);

        deviceList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MainService.settings == null) return;
                // Storing the position and then notifying through updateDeviceList redraws the
                // rows so the tapped one shows as selected.
                deviceAdapter.setSelectedPosition(position);
                updateDeviceList();
                BluetoothDevice item = (BluetoothDevice) parent.getItemAtPosition(position);
                if (item == null) return;
                // The next button is enabled here, so it can act once some device has been picked.
                nextButton.setEnabled(true);
                selectedDevice = item;
                selectedAddress = item.getAddress();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 1001 is the request code passed with the enable-Bluetooth intent in onCreate, so the
            // scan starts only after the user turns Bluetooth on.
            if (requestCode == 1001) {
                new Thread(new Runnable() {
                    public void run() {
                        if (MainService.connectionManager != null) {
                            BluetoothAdapter mBluetoothAdapter = MainService.connectionManager.bluetoothAdapter;
                            if (mBluetoothAdapter != null) {
                                if (scanCallback != null) mBluetoothAdapter.startLeScan(scanCallback);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_weight_settings_activity);

        getApplicationContext();
        prevButton = findViewById(R.id.prev_button);
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        nextButton = findViewById(R.id.next_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is saved with weightIsPaired reset to 0, so the newly chosen
                    // scale starts out unpaired; the connect request comes after the settings are
                    // persisted.
                    MainService.settings.weightMacAddress = selectedAddress;
                    MainService.settings.weightIsPaired = 0;
                    SettingsDatabase.updateSettings();
                    finish();
                    MainService.connectDeviceIfNeeded();
                }
            });
        }

        // Without a connection manager no scan callback is made and deviceList stays null, so
        // updateDeviceList never builds a list; only the two buttons are wired.
        if (MainService.connectionManager == null) {
            AppUtils.logError("SearchSettingsActivity.onCreate MainService.mWeightApi == null");
            return;
        }

        scanCallback = new BluetoothAdapter.LeScanCallback() {
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                if (device == null) return;
                String deviceName = device.getName();
                // Scan hits without a name are dropped because the name is the only test for a
                // scale.
                if (deviceName == null) return;
                if (AppUtils.isWeightDeviceName(deviceName)) {
                    // Scan callbacks may arrive off the UI thread, so the list and its view are
                    // updated through the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            if (devices.indexOf(device) == -1) devices.add(device);
                            updateDeviceList();
                        }
                    });
                }
            }
        };

        deviceList = findViewById(R.id.list);

        if (MainService.connectionManager == null
        || !MainService.connectionManager.isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1001);
        } else {
            new Thread(new Runnable() {
                public void run() {
                    if (MainService.connectionManager != null) {
                        BluetoothAdapter mBluetoothAdapter = MainService.connectionManager.bluetoothAdapter;
                        if (mBluetoothAdapter != null) {
                            if (scanCallback != null) mBluetoothAdapter.startLeScan(scanCallback);
                        }
                    }
                }
            }).start();
        }

        // Reset before any posted task runs. This code runs on the main thread, so the seeding
        // task below and every posted scan result execute only after onCreate returns.
        devices = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (MainService.connectionManager != null && MainService.connectionManager.bluetoothManager != null && devices != null) {
                    // Devices connected over GATT (7) and GATT server (8), plus bonded ones
                    List<BluetoothDevice> gattDevices = new ArrayList<>(MainService.connectionManager.bluetoothManager.getConnectedDevices(7));
                    gattDevices.addAll(MainService.connectionManager.bluetoothManager.getConnectedDevices(8));
                    gattDevices.addAll(MainService.connectionManager.bluetoothAdapter.getBondedDevices());
                    for(int i = 0; i < gattDevices.size(); i++) {
                        BluetoothDevice gattDevice = gattDevices.get(i);
                        if (gattDevice == null) continue;
                        String deviceName = gattDevice.getName();
                        // Unlike scan results, already connected or bonded devices whose name is
                        // null are kept, because a known device may not report a cached name.
                        if (deviceName == null || AppUtils.isWeightDeviceName(deviceName)) {
                            if (devices.indexOf(gattDevice) == -1) devices.add(gattDevice);
                        }
                    }
                   updateDeviceList();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopLeScan must receive the same callback instance that was passed to startLeScan for
        // that scan to stop.
        if (scanCallback != null) {
            if (MainService.connectionManager != null) {
                BluetoothAdapter mBluetoothAdapter = MainService.connectionManager.bluetoothAdapter;
                if (mBluetoothAdapter != null) mBluetoothAdapter.stopLeScan(scanCallback);
            }
        }
    }
}
