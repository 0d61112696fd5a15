package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Starts one characteristic read for callback, like SynchronizedWriteCharacteristicRunnable: it
 * signals the waiter only on failure; onCharacteristicRead completes a started read.
 */
public class SynchronizedReadCharacteristicRunnable implements Runnable {
	public final BluetoothGattCharacteristic characteristic;
	public final BluetoothGatt gatt;
	public final BluetoothGattClient callback;

	public SynchronizedReadCharacteristicRunnable(BluetoothGattClient callback, BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		this.callback = callback;
		this.gatt = gatt;
		this.characteristic = characteristic;
	}

	@Override
	public void run() {
		if(gatt==null) {
			AppUtils.logError("BtClient.SynchronizedReadCharacteristicRunnable mBluetoothGatt == null");
			DebugLog.log("[ERROR] Read characteristic failed! (gatt is null)");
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
		if (gatt.readCharacteristic(characteristic) == false) {
			Log.e("MBM", "BtClient.SynchronizedReadCharacteristicRunnable !readCharacteristic");
			DebugLog.log("[ERROR] Read characteristic failed! (return false)");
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
