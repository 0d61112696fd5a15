package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

/**
 * Starts one descriptor write for callback, like SynchronizedWriteCharacteristicRunnable: it
 * signals the waiter only on failure; onDescriptorWrite completes a started write.
 */
public class SynchronizedWriteDescriptorRunnable implements Runnable {
	public final BluetoothGattDescriptor descriptor;
	public final byte[] value;
	public final BluetoothGatt gatt;
	public final BluetoothGattClient callback;

	public SynchronizedWriteDescriptorRunnable(BluetoothGattClient callback, BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, byte[] value) {
		this.callback = callback;
		this.gatt = gatt;
		this.descriptor = descriptor;
		this.value = value;
	}

	@Override
	public void run() {
		if(gatt==null) {
			AppUtils.logError("BtClient.SynchronizedWriteDescriptorRunnable mBluetoothGatt == null");
			DebugLog.log("[ERROR] Write descriptor failed! (gatt is null)");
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
		// writeDescriptor sends the value stored on the descriptor, so it must be set first.
		descriptor.setValue(value);
		if (gatt.writeDescriptor(descriptor) == false) {
			Log.e("MBM", "BtClient.SynchronizedWriteDescriptorRunnable !writeDescriptor");
			DebugLog.log("[ERROR] Write descriptor failed! (return false)");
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
