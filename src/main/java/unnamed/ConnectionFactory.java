/*
 * Starts a client connect task for an address and reason, then blocks the caller on waitFor(5000)
 * for its AdLoaderModule.
 */
package unnamed;

import android.content.Context;

public final class ConnectionFactory {
	
	public static AdLoaderModule connect(Context context, String address, String connectReason) {
		ClientConnectWorkerTask clientConnectWorkerTask = new ClientConnectWorkerTask(context, address, connectReason);
		return clientConnectWorkerTask.waitFor(5000);
	}
}
