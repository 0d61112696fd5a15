/*
 * Performs one GATT characteristic write for a BluetoothGattClient. When gatt is null or
 * writeCharacteristic returns false, it stores a local status code in gattStatus, clears
 * operationPending and signals condition under the client's lock, so a thread waiting on that
 * condition wakes up. After a successful submit it leaves these fields untouched.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

public class SynchronizedWriteCharacteristicRunnable implements Runnable {
	public final BluetoothGattCharacteristic characteristic;
	public final byte[] value;
	public final BluetoothGatt gatt;
	public final BluetoothGattClient callback;

	public SynchronizedWriteCharacteristicRunnable(BluetoothGattClient callback, BluetoothGatt gatt, 
			BluetoothGattCharacteristic characteristic, byte[] value) {
		this.callback = callback;
		this.gatt = gatt;
		this.characteristic = characteristic;
		this.value = value;
	}

	@Override
	public void run() {
		if(gatt==null) {
			AppUtils.logError("BtClient.SynchronizedWriteCharacteristicRunnable mBluetoothGatt == null");
			DebugLog.log("[ERROR] Write characteristic failed! (gatt is null)");
			// Condition.signal requires holding the lock. Unlocking in finally releases the lock
			// even if an assignment or signal throws.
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
		// The value must be stored on the characteristic first, because writeCharacteristic sends
		// the characteristic's current value.
		characteristic.setValue(value);
		if (gatt.writeCharacteristic(characteristic) == false) {
			Log.e("MBM", "BtClient.SynchronizedWriteCharacteristicRunnable !writeCharacteristic");
			DebugLog.log("[ERROR] Write characteristic failed! (return false)");
			callback.lock.lock();
			try {
				// Local status code: write request rejected
				callback.gattStatus = 65282;
				callback.operationPending = false;
				callback.condition.signal();
			} finally {
				callback.lock.unlock();
			}
		}
	}
}
