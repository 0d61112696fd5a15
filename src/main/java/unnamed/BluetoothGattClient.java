package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Turns the asynchronous GATT callbacks into blocking calls. Each synchronous operation sets
 * operationPending under lock, posts the request to handlerThread, then waits on condition. It
 * wakes when one of the on...Read/on...Write callbacks stores gattStatus, clears the flag and
 * signals. There is one flag and one status field, so only one such operation may be in flight at
 * a time; the synchronized methods enforce that per instance.
 */
@SuppressLint({"NewApi"})
public class BluetoothGattClient extends BluetoothGattCallback
{
	public static UUID descriptorUuid;
	public static UUID serviceUuid;
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothDevice device;
	public BluetoothManager bluetoothManager;
	public BluetoothGatt bluetoothGatt;

	// isConnected() is true only when connectionState equals stateConnected (1). Any other value,
	// including the initial 0, counts as not connected.
	public int connectionState = 0;
	public int stateDisconnected = 0;
	public int stateConnected = 1;
	public int stateConnecting = 2;

	public final ReentrantLock lock;
	public final Condition condition;

	// Status of the most recent completed GATT operation. A callback writes it, and the waiting
	// thread reads it after its wait ends.
	public int gattStatus;
	// Guarded by lock. The thread that posts a request sets it; only a completion callback clears
	// it.
	public boolean operationPending;
	// onCharacteristicChanged looks up the handler for each incoming notification here.
	public final Map<BluetoothGattCharacteristic, ByteArrayCallback> notifyCharacteristics;
	public final Context context;

	// thread stuff
	public final ExecutorService callbackExecutor;
	public final ExecutorService workerExecutor;
	public final ExecutorService ioExecutor;
	public HandlerThread handlerThread;
	public Handler handler;

	public int mtu = 20;

	public BluetoothGattClient(Context context)
	{
		bluetoothGatt = null;
		this.context = context;
		bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		operationPending = false;
		// Starts as a value other than GATT_SUCCESS (0), so the status checks in
		// readCharacteristic and writeCharacteristic report failure until some callback has stored
		// a status.
		gattStatus = 65534;
		notifyCharacteristics = new HashMap<BluetoothGattCharacteristic, ByteArrayCallback>();
		// A single thread runs notification handlers one at a time, in the order the notifications
		// arrived, away from the Bluetooth callback thread. Exceptions from a handler are logged,
		// and the executor replaces the dead thread for later tasks.
		callbackExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, BluetoothGattClient.class.getSimpleName());
				thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
				{
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						e.printStackTrace();
						AppUtils.logError("BtClient mExecutorService uncaughtException: " + e.getMessage());
					}
				});
				return thread;
			}
		});
		workerExecutor = Executors.newFixedThreadPool(10);
		ioExecutor = Executors.newSingleThreadExecutor();
		// All GATT requests are posted to this thread's looper, so they are issued from one thread
		// in posting order while callers block on condition.
		handlerThread = new HandlerThread("BtClientHandlerThread");
		handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
				AppUtils.logError("BtClient mHandlerThread uncaughtException: " + e.getMessage());
			}
		});
		handlerThread.start();
		// getLooper() needs the thread started first; called before start() it returns null.
		handler = new Handler(handlerThread.getLooper());
		lock = new ReentrantLock();
		condition = lock.newCondition();
	}

	/**
	 * Deactivates GATT characteristic notifications.
	 *
	 * @param bluetoothGattCharacteristic	The characteristic to deactivate notifications of
	 * @return success
	 */
	@SuppressLint({"NewApi", "InlinedApi"})
	public final boolean DisableCharacteristicNotification(BluetoothGattCharacteristic bluetoothGattCharacteristic)
	{
		if (bluetoothGattCharacteristic == null) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification bluetoothGattCharacteristic == null");
			DebugLog.log("[ERROR] Disable characteristic notification failed! (characteristic is null)");
			return false;
		}

		if (bluetoothAdapter == null) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification mBluetoothAdapter == null");
			DebugLog.log("[ERROR] Disable characteristic notification failed! (mBluetoothAdapter is null)");
			return false;
		}

		if (!bluetoothAdapter.isEnabled()) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification !mBluetoothAdapter.isEnabled()");
			DebugLog.log("[ERROR] Disable characteristic notification failed! (bluetooth is off)");
			return false;
		}

		if (!isConnected()) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification !IsConnected()");
			DebugLog.log("[ERROR] Disable characteristic notification failed! (not connected)");
			return false;
		}

		if (notifyCharacteristics == null) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification mNotifyCharsMap == null");
			DebugLog.log("[ERROR] Disable characteristic notification failed! (mNotifyCharsMap is null)");
			return false;
		}

		// Removed before any of the checks below, so from here on notifications for this
		// characteristic find no handler even if disabling fails.
		notifyCharacteristics.remove(bluetoothGattCharacteristic);

		// Reached only if connectionState changed since the check above. In that case only the
		// local notification flag is cleared and no descriptor write is attempted.
		if (!isConnected()) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification !IsConnected");
			if (bluetoothGatt != null && !bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, false)) {
				AppUtils.logError("BtClient.DisableCharacteristicNotification !setCharacteristicNotification");
				DebugLog.log("[ERROR] Disable characteristic notification failed! (set characteristic notification failed)");
				return false;
			}

			return true;
		}

		if (bluetoothGatt == null) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification mBluetoothGatt == null");
			DebugLog.log("[ERROR] Disable characteristic notification failed! (mBluetoothGatt == null)");
			return false;
		}

		// setCharacteristicNotification only switches local delivery; the remote device is told
		// only by the descriptor write below.
		if (!bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, false)) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification !setCharacteristicNotification");
			DebugLog.log("[ERROR] Disable characteristic notification failed! (set characteristic notification failed)");
			return false;
		}

		if (descriptorUuid == null) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification mDescriptorUUID == null");
			DebugLog.log("[ERROR] Disable characteristic notification failed! (mDescriptorUUID is null)");
			return false;
		}

		BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(descriptorUuid);
		if (descriptor == null) {
			AppUtils.logError("BtClient.DisableCharacteristicNotification descriptor == null");
			DebugLog.log("[ERROR] Disable characteristic notification failed! (descriptor is null)");
			return false;
		}
		else {
			// The helper returns a GATT status. Anything other than 0 (GATT_SUCCESS) is failure,
			// including its own 1 for missing arguments.
			if (synchronizedWriteDescriptor(bluetoothGatt, descriptor, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) != 0) {
				AppUtils.logError("BtClient.DisableCharacteristicNotification !SynchronizedWriteDescriptor DISABLE_NOTIFICATION_VALUE");
				DebugLog.log("[ERROR] Disable characteristic notification failed! (write descriptor DISABLE_NOTIFICATION_VALUE failed)");
				return false;
			}
			else {
				return true;
			}
		}
	}

	/**
	 * Activates GATT characteristic notification.
	 *
	 * @param bluetoothGattCharacteristic	The characteristic to activate notifications
	 * @return success
	 */
	@SuppressLint({"NewApi", "InlinedApi"})
	public final boolean EnableCharacteristicNotification(BluetoothGattCharacteristic bluetoothGattCharacteristic, ByteArrayCallback handler)
	{
		if (bluetoothGattCharacteristic == null) {
			AppUtils.logError("BtClient.EnableCharacteristicNotification bluetoothGattCharacteristic == null");
			DebugLog.log("[ERROR] Enable characteristic notification failed! (characteristic is null)");
			return false;
		}

		if (bluetoothAdapter == null) {
			AppUtils.logError("BtClient.EnableCharacteristicNotification mBluetoothAdapter == null");
			DebugLog.log("[ERROR] Enable characteristic notification failed! (mBluetoothAdapter is null)");
			return false;
		}

		if (!bluetoothAdapter.isEnabled()) {
			AppUtils.logError("BtClient.EnableCharacteristicNotification !mBluetoothAdapter.isEnabled()");
			DebugLog.log("[ERROR] Enable characteristic notification failed! (bluetooth is off)");
			return false;
		}

		if (!isConnected()) {
			AppUtils.logError("BtClient.EnableCharacteristicNotification !IsConnected()");
			DebugLog.log("[ERROR] Enable characteristic notification failed! (not connected)");
			return false;
		}

		if (bluetoothGatt == null) {
			AppUtils.logError("BtClient.EnableCharacteristicNotification mBluetoothGatt == null");
			DebugLog.log("[ERROR] Enable characteristic notification failed! (gatt is null)");
			return false;
		}

		if (notifyCharacteristics == null) {
			AppUtils.logError("BtClient.EnableCharacteristicNotification mNotifyCharsMap == null");
			DebugLog.log("[ERROR] Enable characteristic notification failed! (mNotifyCharsMap is null)");
			return false;
		}

		// An existing handler is kept, so a second call with a different handler does not change
		// delivery until DisableCharacteristicNotification removes the entry.
		if (!notifyCharacteristics.containsKey(bluetoothGattCharacteristic))
			notifyCharacteristics.put(bluetoothGattCharacteristic, handler);

		if (!bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true)) {
			AppUtils.logError("BtClient.EnableCharacteristicNotification !setCharacteristicNotification");
			DebugLog.log("[ERROR] Enable characteristic notification failed! (set characteristic notification failed)");
			return false;
		}

		if (descriptorUuid == null) {
			AppUtils.logError("BtClient.EnableCharacteristicNotification mDescriptorUUID == null");
			DebugLog.log("[ERROR] Enable characteristic notification failed! (mDescriptorUUID is null)");
			return false;
		}

		BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(descriptorUuid);
		if (descriptor == null) {
			AppUtils.logError("BtClient.EnableCharacteristicNotification descriptor == null");
			DebugLog.log("[ERROR] Enable characteristic notification failed! (descriptor is null)");
			return false;
		}

		// Notification is preferred: when both PROPERTY_NOTIFY and PROPERTY_INDICATE are set, only
		// ENABLE_NOTIFICATION_VALUE is written.
		if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			if (synchronizedWriteDescriptor(bluetoothGatt, descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) != 0) {
				AppUtils.logError("BtClient.EnableCharacteristicNotification !SynchronizedWriteDescriptor ENABLE_NOTIFICATION_VALUE");
				DebugLog.log("[ERROR] Enable characteristic notification failed! (write descriptor ENABLE_NOTIFICATION_VALUE failed)");
				return false;
			}
			else {
				return true;
			}
		}

		if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
			if (synchronizedWriteDescriptor(bluetoothGatt, descriptor, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) != 0) {
				AppUtils.logError("BtClient.EnableCharacteristicNotification !SynchronizedWriteDescriptor ENABLE_INDICATION_VALUE");
				DebugLog.log("[ERROR] Enable characteristic notification failed! (write descriptor ENABLE_INDICATION_VALUE failed)");
				return false;
			}
			else {
				return true;
			}
		}
		else {
			// The 32 in these messages is the value of PROPERTY_INDICATE. This branch is reached
			// when the characteristic supports neither notify nor indicate.
			AppUtils.logError("BtClient.EnableCharacteristicNotification (bluetoothGattCharacteristic.getProperties() & 32) <= 0");
			DebugLog.log("[ERROR] Enable characteristic notification failed! ((properties & 32) <= 0)");
			return false;
		}
	}

	public boolean isBluetoothEnabled()
	{
		if (bluetoothAdapter == null)
			return false;
		return bluetoothAdapter.isEnabled();
	}

	public boolean isConnected()
	{
		return connectionState == stateConnected;
	}

	// Reads the flag setRefreshGatt stores under the same file and key. Mode 0 is MODE_PRIVATE,
	// and a missing key reads as false.
	public boolean shouldRefreshGatt() {
		if (context == null)
			return false;
		return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("refresh_gatt", false);
	}

	/**
	 * Reads a GATT characteristic value
	 *
	 * @param bluetoothGattCharacteristic The characteristic to read
	 * @return the read value
	 */
	@SuppressLint("NewApi")
	public synchronized byte[] readCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic)
	{
		// Blocks until the read callback arrives, the wait times out or the connection object is
		// cleared. Returns null on any failure, otherwise the value held by the characteristic
		// object after the read.
		if (bluetoothGattCharacteristic == null) {
			AppUtils.logError("BtClient.ReadCharacteristic bluetoothGattCharacteristic == null");
			DebugLog.log("[ERROR] Read characteristic failed! (characteristic is null)");
			return null;
		}

		if (!bluetoothAdapter.isEnabled()) {
			AppUtils.logError("BtClient.ReadCharacteristic !mBluetoothAdapter.isEnabled()");
			DebugLog.log("[ERROR] Read characteristic failed! (bluetooth if off)");
			return null;
		}

		if (!isConnected()) {
			AppUtils.logError("BtClient.ReadCharacteristic !IsConnected()");
			DebugLog.log("[ERROR] Read characteristic failed! (not connected)");
			return null;
		}

		final BluetoothGattClient btClient = this;
		final BluetoothGatt gatt = this.bluetoothGatt;
		final BluetoothGattCharacteristic characteristic = bluetoothGattCharacteristic;

		SynchronizedReadCharacteristicRunnable runnable = new SynchronizedReadCharacteristicRunnable(btClient, gatt, characteristic);

		lock.lock();
		try {
			// A status left from an earlier operation must not count for this one.
			this.gattStatus = 65534;
			this.operationPending = true;

			// The post happens while this thread holds the lock. The callback therefore blocks in
			// lock.lock() until await releases it, so the signal cannot arrive before this thread
			// is waiting.
			handler.post(runnable);
			while (this.operationPending) {
				// Leaves without waiting when the connection object has been cleared.
				if (this.bluetoothGatt == null) {
					AppUtils.logError("BtClient.ReadCharacteristic mBluetoothGatt == null");
					DebugLog.log("[ERROR] Read characteristic failed! (gatt is null)");
					break;
				}
				// wait maximum 15 seconds for this characteristic
				condition.await(15, TimeUnit.SECONDS);
				// still pending after the wait means a timeout
				if (this.operationPending) {
					AppUtils.logError("BtClient.ReadCharacteristic GATT OPERATION TIMEOUT");
					DebugLog.log("[ERROR] Read characteristic failed! (timeout)");
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// any other error is ignored as well
		} finally {
			lock.unlock();
		}

		// 0 is GATT_SUCCESS.
		if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
			AppUtils.logInfo("BtClient.ReadCharacteristic mStatus=" + gattStatus);
			DebugLog.log("[ERROR] Read characteristic failed! (status=" + gattStatus + ")");
			return null;
		}
		else {
			return bluetoothGattCharacteristic.getValue();
		}
	}

	/**
	 * Reads a GATT descriptor value
	 *
	 * @param bluetoothGattDescriptor The descriptor to read
	 * @return the read value
	 */
	@SuppressLint("NewApi")
	public byte[] readDescriptor(BluetoothGattDescriptor bluetoothGattDescriptor)
	{
		// Not synchronized itself; serialization happens in synchronizedReadDescriptor. Returns
		// null for a null descriptor or any non-zero status.
		if (bluetoothGattDescriptor == null) {
			AppUtils.logError("BtClient.ReadDescriptor bluetoothGattDescriptor == null");
			DebugLog.log("[ERROR] Read descriptor failed! (descriptor is null)");
			return null;
		}

		else {
			if (synchronizedReadDescriptor(bluetoothGattDescriptor) == 0)
				return bluetoothGattDescriptor.getValue();
			return null;
		}
	}

	public void refreshGatt()
	{
		AppUtils.logInfo("RefreshGatt");
		try {
			// refresh() is a hidden BluetoothGatt method reached only through reflection. Any
			// failure, including a null bluetoothGatt, is only logged.
			Method method = BluetoothGatt.class.getDeclaredMethod("refresh", new Class[0]);
			method.invoke(bluetoothGatt);
		}
		catch (Throwable e) {
			Log.e("MBM", "BtClient.RefreshGatt", e);
		}
	}

	/**
	 * Sets REFRESH_GATT setting (context is needed for this!)
	 *
	 * @param refresh set refresh flag
	 */
	public void setRefreshGatt(boolean refresh)
	{
		// Same file and key that shouldRefreshGatt reads; context must be non-null here.
		SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("refresh_gatt", refresh);
		// commit() writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * Synchronizes reading GATT descriptor value
	 * The function only returns after the read was completed
	 * or timed out
	 *
	 * @param bluetoothGattDescriptor the GATT descriptor to be read
	 * @return the GATT status value
	 */
	@SuppressLint("NewApi")
	public synchronized int synchronizedReadDescriptor(BluetoothGattDescriptor bluetoothGattDescriptor)
	{
		// 1 serves as a non-GATT_SUCCESS result for missing arguments; callers treat any non-zero
		// value as failure.
		if (bluetoothGatt == null || bluetoothGattDescriptor == null)
			return 1;

		SynchronizedReadDescriptorRunnable runnable = new SynchronizedReadDescriptorRunnable(this, bluetoothGattDescriptor);

		lock.lock();
		try {
			// A status left from an earlier operation must not count for this one.
			gattStatus = 65534;
			operationPending = true;

			handler.post(runnable);
			while (operationPending) {
				// wait maximum 30 seconds for this descriptor
				condition.await(30, TimeUnit.SECONDS);
				// still pending after the wait means a timeout
				if (operationPending) {
					AppUtils.logError("BtClient.SynchronizedReadDescriptor GATT OPERATION TIMEOUT");
					DebugLog.log("[ERROR] Read descriptor failed! (timeout)");
					break;
				}
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (Throwable e) {
			// any other error is ignored as well
		}
		finally {
			lock.unlock();
		}

		return gattStatus;
	}

	/**
	 * Synchronizes writing GATT descriptor value
	 * The function only returns after the write was completed
	 * or timed out
	 *
	 * @param bluetoothGatt the GATT device
	 * @param bluetoothGattDescriptor the GATT descriptor to be written
	 * @param value the value to write
	 * @return the GATT status value
	 */
	@SuppressLint("NewApi")
	public synchronized int synchronizedWriteDescriptor(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, byte[] value)
	{
		// This checks the bluetoothGatt parameter, which shadows the field. The request goes to
		// the connection passed in, which may differ from the field's.
		if (bluetoothGatt == null || bluetoothGattDescriptor == null)
			return 1;

		SynchronizedWriteDescriptorRunnable runnable = new SynchronizedWriteDescriptorRunnable(this, bluetoothGatt, bluetoothGattDescriptor, value);

		lock.lock();
		try {
			// A status left from an earlier operation must not count for this one.
			gattStatus = 65534;
			operationPending = true;

			handler.post(runnable);
			while (operationPending) {
				// wait maximum 15 seconds for this descriptor
				condition.await(15, TimeUnit.SECONDS);
				// still pending after the wait means a timeout
				if (operationPending) {
					AppUtils.logError("BtClient.SynchronizedWriteDescriptor GATT OPERATION TIMEOUT");
					DebugLog.log("[ERROR] Write descriptor failed! (timeout)");
					break;
				}
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (Throwable e) {
			// any other error is ignored as well
		}
		finally {
			lock.unlock();
		}

		return gattStatus;
	}

	/**
	 * Turns on/off Bluetooth of this device
	 */
	public void toggleBluetooth() {
		// enable() and disable() only request the change and return at once; isEnabled() reflects
		// the new state later.
		if (bluetoothAdapter.isEnabled())
			bluetoothAdapter.disable();
		else
			bluetoothAdapter.enable();
	}

	/**
	 * Removes bond from this device
	 *
	 * @param device the BT device to delete
	 */
	public void removeBond(BluetoothDevice device)
	{
		try {
			// removeBond is a hidden BluetoothDevice method found by reflection. Failures,
			// including a null device, are only logged.
			Method BluetoothDevice_method = device.getClass().getMethod("removeBond");
			BluetoothDevice_method.invoke(device);
		}
		catch (Exception e) {
			Log.e("MBM", "BtClient.RemoveBond", e);
		}
	}

	/**
	 * Synchronizes with writing a GATT characteristic
	 * The function only returns after the characteristic was written
	 * or timed out
	 *
	 * @param bluetoothGattCharacteristic the characteristic to write to
	 * @param data the value to be written
	 * @return success
	 */
	@SuppressLint("NewApi")
	public synchronized boolean writeCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] data)
	{
		if (bluetoothGattCharacteristic == null) {
			AppUtils.logError("BtClient.WriteCharacteristic bluetoothGattCharacteristic == null");
			DebugLog.log("[ERROR] Write characteristic failed! (characteristic is null)");
			return false;
		}

		if (data == null) {
			AppUtils.logError("BtClient.WriteCharacteristic bArr == null");
			DebugLog.log("[ERROR] Write characteristic failed! (data is null)");
			return false;
		}

		if (!bluetoothAdapter.isEnabled()) {
			AppUtils.logError("BtClient.WriteCharacteristic !mBluetoothAdapter.isEnabled()");
			DebugLog.log("[ERROR] Write characteristic failed! (bluetooth if off)");
			return false;
		}

		if (!isConnected()) {
			AppUtils.logError("BtClient.WriteCharacteristic !IsConnected()");
			DebugLog.log("[ERROR] Write characteristic failed! (not connected)");
			return false;
		}

		// Logged before the shift below, so the log shows the caller's bytes, not what is sent.
		Log.d("MBM", "WRITE [" + bluetoothGattCharacteristic.getUuid() + "] " + AppUtils.formatBytes(data));

		// The shift works on a copy, so the caller's array stays as it was and can be sent again.
		if (CommandHelper.isReady()) {
			data = data.clone();
			// Example: addends 10, 20, 30 and subtrahends 5, 6 give 10+20+30-5-6-24 = 25.
			int offset = CommandHelper.getServiceState() + CommandHelper.getServiceLevel() + CommandHelper.getServiceMode() - CommandHelper.getServiceStatus() - CommandHelper.getServiceCount() - 24;
			// Byte addition wraps: 120 + 25 = 145 is stored as -111.
			for (int i=0; i<data.length; i++) {
				// negativ offset is allowed as well
				data[i] += offset;
			}
		}

		// Uses the bluetoothGatt field as it is now; if it is null, the loop below exits without
		// waiting.
		SynchronizedWriteCharacteristicRunnable runnable = new SynchronizedWriteCharacteristicRunnable(this, bluetoothGatt, bluetoothGattCharacteristic, data);

		lock.lock();
		try {
			// A status left from an earlier operation must not count for this one.
			this.gattStatus = 65534;
			this.operationPending = true;

			handler.post(runnable);
			while (this.operationPending) {
				if (this.bluetoothGatt == null) {
					AppUtils.logError("BtClient.WriteCharacteristic mBluetoothGatt == null");
					DebugLog.log("[ERROR] Write characteristic failed! (gatt is null)");
					break;
				}
				// wait maximum 15 seconds for this characteristic
				condition.await(15, TimeUnit.SECONDS);
				// still pending after the wait means a timeout
				if (this.operationPending) {
					AppUtils.logError("BtClient.WriteCharacteristic GATT OPERATION TIMEOUT");
					DebugLog.log("[ERROR] Write characteristic failed! (timeout)");
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// any other error is ignored as well
		} finally {
			lock.unlock();
		}

		if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
			AppUtils.logInfo("BtClient.WriteCharacteristic mStatus=" + gattStatus);
			DebugLog.log("[ERROR] Write characteristic failed! (status=" + gattStatus + ")");
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Synchronizes with writing a GATT characteristic
	 * waiting for a reponse from the device using notifications
	 * and returns after the timeout if no response was received
	 *
	 * @param bluetoothGattCharacteristic the characteristic to write to
	 * @param serialData the value to be written
	 * @return the response of the device
	 */
	@SuppressWarnings({"SameParameterValue", "deprecation"})
	public DeviceResponse writeWithNotify(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] serialData)
	{
		// Fixed 5000 ms wait for the response.
		return writeWithNotifyTimeout(bluetoothGattCharacteristic, serialData, 5000);
	}

	/**
	 * Common callback function that gets called if the value of a notification has changed
	 *
	 * @param bluetoothGatt the GATT connection
	 * @param bluetoothGattCharacteristic the GATT characteristic
	 */
	@Override
	public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic)
	{
		// The value and handler are taken here on the Bluetooth callback thread, and the handler
		// then runs on callbackExecutor. The handler is null when no entry is registered for this
		// characteristic.
		byte[] receiveBuffer = bluetoothGattCharacteristic.getValue();
		ByteArrayCallback handler = notifyCharacteristics.get(bluetoothGattCharacteristic);
		callbackExecutor.execute(new CharacteristicChangedRunnable(handler, receiveBuffer));
	}

	/**
	 * Common callback function that gets called after characteristic read
	 *
	 * @param bluetoothGatt the GATT connection
	 * @param bluetoothGattCharacteristic the GATT characteristic
	 * @param status the status value
	 */
	@Override
	public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status)
	{
		// All four completion callbacks do the same thing under lock: store the status, clear the
		// flag and wake the waiting caller, which then sees both writes.
		lock.lock();
		try {
			gattStatus = status;
			operationPending = false;
			condition.signal();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Common callback function that gets called after characteristic write
	 *
	 * @param bluetoothGatt the GATT connection
	 * @param bluetoothGattCharacteristic the GATT characteristic
	 * @param status the status value
	 */
	@Override
	public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status)
	{
		lock.lock();
		try {
			gattStatus = status;
			operationPending = false;
			condition.signal();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Common callback function that gets called after descriptor read
	 *
	 * @param bluetoothGatt the GATT connection
	 * @param bluetoothGattDescriptor the descriptor that was read
	 * @param status the status value
	 */
	@Override
	public final void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status)
	{
		lock.lock();
		try {
			gattStatus = status;
			operationPending = false;
			condition.signal();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Common callback function that gets called after descriptor write
	 *
	 * @param bluetoothGatt the GATT connection
	 * @param bluetoothGattDescriptor the descriptor that was written
	 * @param status the status value
	 */
	@Override
	public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status)
	{
		lock.lock();
		try {
			gattStatus = status;
			operationPending = false;
			condition.signal();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Synchronizes with writing a GATT characteristic
	 * waiting for a reponse from the device using notifications
	 * and returns after the timeout if no response was received
	 *
	 * @param bluetoothGattCharacteristic the characteristic to write to
	 * @param data the value to be written
	 * @param timeout how long to wait for the notification response
	 * @return the response of the device
	 */
	public DeviceResponse writeWithNotifyTimeout(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] data, int timeout)
	{
		if (bluetoothGattCharacteristic == null) {
			AppUtils.logError("BtClient.WriteWithNotify bluetoothGattCharacteristic == null");
			DebugLog.log("[ERROR] Write with notify failed! (characteristic is null)");
			return null;
		}
		if (!bluetoothAdapter.isEnabled()) {
			AppUtils.logError("BtClient.WriteWithNotify !mBluetoothAdapter.isEnabled()");
			DebugLog.log("[ERROR] Write with notify failed! (bluetooth is off)");
			return null;
		}
		if (!isConnected()) {
			AppUtils.logError("BtClient.WriteWithNotify !IsConnected()");
			DebugLog.log("[ERROR] Write with notify failed! (not connected)");
			return null;
		}
		DeviceResponse writeResponse = new DeviceResponse();
		// Count 1: the first response handed to the CompletionCallback releases the wait.
		CountDownLatch latch = new CountDownLatch(1);
		// Notifications are enabled before the write, so a response sent right after the write is
		// not missed. An existing map entry for this characteristic is kept instead of this
		// callback.
		boolean success = EnableCharacteristicNotification(bluetoothGattCharacteristic, new CompletionCallback(writeResponse, latch));
		if (!success) {
			AppUtils.logError("BtClient.WriteWithNotify !EnableCharacteristicNotification");
			DebugLog.log("[ERROR] Write with notify failed! (enable notification failed)");
			return null;
		}
		else {
			success = writeCharacteristic(bluetoothGattCharacteristic, data);

			if (success) {
				try {
					// Returns on release or after timeout ms. A timeout is not reported; the
					// caller gets writeResponse as it stands.
					latch.await(timeout, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					AppUtils.logError("BtClient.WriteWithNotify await exception:" + e.getMessage());
				}
			}
			else {
				DebugLog.log("[ERROR] Write with notify failed! (write characteristic failed)");
			}
			// Runs after success, write failure or timeout alike. It removes this call's handler
			// so the next call can register its own.
			DisableCharacteristicNotification(bluetoothGattCharacteristic);
			// Non-null even when the write failed or no response arrived. Null comes only from the
			// checks above or a failed enable.
			return writeResponse;
		}
	}
}
