package evmero.amazfitmaster.setup;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;

/** Test support: the service started with Bluetooth on, and bands as Robolectric's Bluetooth shadow reports them. */
class Band {
    static final String ADDRESS = "C8:0F:10:00:00:01";

    static BluetoothAdapter start() {
        TestApp.startService();
        BluetoothAdapter adapter = MainService.deviceManager.bluetoothAdapter;
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = MainService.deviceManager.bluetoothAdapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Stores a paired band whose auth method is chosen. */
    static void paired() {
        MainService.settings.macAddress = ADDRESS;
        MainService.settings.authMethod = 2;
    }
}
