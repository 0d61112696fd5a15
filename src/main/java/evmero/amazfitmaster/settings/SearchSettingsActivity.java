/*
 * Lets the user pick a supported Bluetooth LE device and moves on to authentication. onCreate
 * starts an LE scan, or first asks for Bluetooth to be enabled, and also posts a pass that adds
 * connected and bonded devices. Both sources add to devices on the main looper and refresh the
 * list through updateDeviceList. A tap stores the device in the static fields, and Next saves its
 * address, stops the scan, calls reconnect and opens AuthSettingsActivity. onDestroy stops the
 * scan if Next has not already done so.
 */
package evmero.amazfitmaster.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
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

public class SearchSettingsActivity extends AppCompatActivity {
    /**
     * Set when a list item is tapped. Static, so the values outlive this activity instance.
     */
    public static BluetoothDevice connectedDevice;
    public static String selectedAddress;
    /**
     * Application context, kept so Next can start the next screen after finish() has been called
     * on this activity.
     */
    public static Context appContext;
    public ListView listView;
    public BluetoothDeviceAdapter adapter;
    /**
     * Only touched on the main looper, by both the scan callback's posted runnable and the
     * connected/bonded pass, so the list view's adapter reads a list that no other thread changes.
     */
    public ArrayList<BluetoothDevice> devices = new ArrayList<>();
    public BluetoothAdapter.LeScanCallback scanCallback;
    public TextView prevButton;
    public TextView nextButton;

    /**
     * The first call that finds listView set creates the adapter and the click listener. Every
     * later call only calls notifyDataSetChanged. Nothing happens before listView is found in
     * onCreate.
     */
    public void updateDeviceList() {
        if (listView == null) {
            return;
        }

        if (devices == null) {
            devices = new ArrayList<>();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }

        adapter = new BluetoothDeviceAdapter(this, devices);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the shared settings object is missing.
                if (MainService.settings == null) {
                    return;
                }

                // The selection is set before the refresh so the adapter has the new position when
                // it redraws.
                adapter.setSelectedPosition(position);
                updateDeviceList();

                BluetoothDevice preferenceScreen = (BluetoothDevice) parent.getItemAtPosition(position);
                if (preferenceScreen == null) {
                    return;
                }

                // Picking a device enables Next and fills the fields that Next reads.
                nextButton.setEnabled(true);
                connectedDevice = preferenceScreen;
                selectedAddress = connectedDevice.getAddress();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by both enable-Bluetooth requests in this class. Once the
        // user agrees, the scan starts on a worker thread, as in onCreate.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            new Thread(new Runnable() {
                public void run() {
                    if (MainService.deviceManager != null && MainService.deviceManager.bluetoothAdapter != null && scanCallback != null) {
                        MainService.deviceManager.bluetoothAdapter.startLeScan(scanCallback);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_settings_activity);

        appContext = getApplicationContext();

        // Previous button
        prevButton = findViewById(R.id.prev_button);
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Next button
        nextButton = findViewById(R.id.next_button);

        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With Bluetooth off, Next only requests enabling and returns. The result
                    // starts the scan, and the user must press Next again.
                    if (MainService.deviceManager == null || !MainService.deviceManager.isBluetoothEnabled()) {
                        Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBluetoothIntent, 1001);
                        return;
                    }

                    // Auth method 3 (none chosen) and the address are stored before the scan stops and
                    // before connect is called.
                    MainService.settings.authMethod = 3;
                    MainService.settings.macAddress = selectedAddress;
                    SettingsDatabase.updateSettings();

                    if (scanCallback != null && MainService.deviceManager != null && MainService.deviceManager.bluetoothAdapter != null) {
                        MainService.deviceManager.bluetoothAdapter.stopLeScan(scanCallback);
                    }

                    // The activity finishes before reconnect runs. The address it uses was saved
                    // at the start of this handler.
                    finish();

                    MainService.deviceManager.reconnect();

                    Intent intent = new Intent(SearchSettingsActivity.appContext, AuthSettingsActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SearchSettingsActivity.appContext.startActivity(intent);
                }
            });
        }

        // Without a device manager, scanCallback and listView stay null. Every scan start or stop
        // guard then skips, and updateDeviceList returns at once.
        if (MainService.deviceManager == null) {
            AppUtils.log("SearchSettingsActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        // Runs for every advertisement and may run off the main thread. Devices that repeat are
        // added only once, and those with no name or an unsupported name are dropped. The list
        // change and refresh are posted to the main looper, where the list view reads the list.
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                if (bluetoothDevice == null) {
                    return;
                }

                String name = bluetoothDevice.getName();

                if (name == null || !AppUtils.isSupportedDeviceName(name)) {
                    return;
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // BluetoothDevice.equals compares addresses, so a device that advertises
                        // again is not added a second time.
                        if (devices.indexOf(bluetoothDevice) == -1) {
                            devices.add(bluetoothDevice);
                        }
                        updateDeviceList();
                    }
                });
            }
        };

        // Published in MainService while this screen exists and cleared in onDestroy.
        MainService.lastActivity = this;

        listView = findViewById(R.id.list);

        if (MainService.deviceManager == null || !MainService.deviceManager.isBluetoothEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1001);
        } else {
            // The scan starts on a worker thread, and its results reach the list through the
            // main-looper posts in scanCallback.
            new Thread(new Runnable() {
                public void run() {
                    if (MainService.deviceManager != null && MainService.deviceManager.bluetoothAdapter != null && scanCallback != null) {
                        MainService.deviceManager.bluetoothAdapter.startLeScan(scanCallback);
                    }
                }
            }).start();
        }

        // Replaced after the scan has started. Scan posts read the field when they run, so their
        // results land in this new list.
        devices = new ArrayList<>();

        // Posted to the main looper, so it runs after onCreate returns. It gathers GATT client
        // connections, GATT server connections and bonded devices into one list.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MainService.deviceManager.bluetoothManager != null && devices != null) {
                    List<BluetoothDevice> devicesList = new ArrayList<>(MainService.deviceManager.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
                    devicesList.addAll(MainService.deviceManager.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));

                    devicesList.addAll(MainService.deviceManager.bluetoothAdapter.getBondedDevices());

                    for (int i = 0; i < devicesList.size(); i++) {
                        BluetoothDevice bluetoothDevice = devicesList.get(i);
                        if (bluetoothDevice == null) {
                            continue;
                        }
                        String name = bluetoothDevice.getName();
                        // A device is skipped when it has a name that is not supported, or when it
                        // is already listed. A device with a null name is still added here, unlike
                        // in the scan callback.
                        if (!(name == null || AppUtils.isSupportedDeviceName(name)) || devices.indexOf(bluetoothDevice) != -1) {
                            continue;
                        }
                        devices.add(bluetoothDevice);
                    }

                    updateDeviceList();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainService.lastActivity = null;

        // Stops the scan if the screen closes without Next. If Next already ran, the same callback
        // is stopped a second time.
        if (scanCallback != null && MainService.deviceManager != null && MainService.deviceManager.bluetoothAdapter != null) {
            MainService.deviceManager.bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

}
