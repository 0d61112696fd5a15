package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

/**
 * Starts one descriptor read on the callback's current gatt, like
 * SynchronizedWriteCharacteristicRunnable: it signals the waiter only on failure; onDescriptorRead
 * completes a started read.
 */
public class SynchronizedReadDescriptorRunnable implements Runnable {
	public final BluetoothGattDescriptor descriptor;
	public final BluetoothGattClient callback;

	public SynchronizedReadDescriptorRunnable(BluetoothGattClient callback, BluetoothGattDescriptor descriptor) {
		this.callback = callback;
		this.descriptor = descriptor;
	}

	@Override
	public void run() {
		BluetoothGatt gatt = callback.bluetoothGatt;
		if(gatt==null) {
			AppUtils.logError("BtClient.SynchronizedReadDescriptorRunnable mBluetoothGatt == null");
			DebugLog.log("[ERROR] Read descriptor failed! (gatt is null)");
			callback.lock.lock();
			try {
				// Local status code: no gatt available
				callback.gattStatus = 65281;
				callback.operationPending = false;
				callback.condition.signal();
			} finally {
				callback.lock.unlock();
			}
			return;
		}
		if (gatt.readDescriptor(descriptor) == false) {
			Log.e("MBM", "BtClient.SynchronizedReadDescriptorRunnable !readDescriptor");
			DebugLog.log("[ERROR] Read descriptor failed! (return false)");
			callback.lock.lock();
			try {
				// Local status code: read request rejected
				callback.gattStatus = 65282;
				callback.operationPending = false;
				callback.condition.signal();
			} finally {
				callback.lock.unlock();
			}
		}
	}
}
