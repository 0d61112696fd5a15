/*
 * Task bound to a RemoteAdLoader that connects to the measurement service and initializes it with
 * app identifiers, version data and extras. execute resets the owner's event-id map and stores the
 * connected service on the owner. If the connection failed, it only logs a warning. A
 * RemoteException is handed to the owner's handleException.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

public final class MeasurementConnectionTask extends RemoteAdLoader.RemoteStub {
    public final String appId;
    public final String appInstanceId;
    public final Bundle extras;
    public final RemoteAdLoader owner;
    public final Context context;

    public MeasurementConnectionTask(RemoteAdLoader remoteAdLoader, Context context, String str, String str2, Bundle bundle) {
        // This qualified super call ties the inner-class instance to the given loader.
        remoteAdLoader.super();
        owner = remoteAdLoader;
        this.context = context;
        appId = str;
        appInstanceId = str2;
        extras = bundle;
    }

    @Override
    public final void execute() {
        try {
            RemoteAdLoader.setEventIds(owner, new HashMap<>());
            RemoteAdLoader.setRemoteDataService(owner, owner.connectService(context));
            if (RemoteAdLoader.getRemoteDataService(owner) == null) {
                Log.w(RemoteAdLoader.getLogTag(owner), "Failed to connect to measurement client.");
                return;
            }
            String str = null;
            String str2 = null;
            String str3 = null;
            // The ids and the log tag are sent only when the owner judges the pair valid;
            // otherwise all three stay null.
            if (RemoteAdLoader.areIdsValid(owner, appId, appInstanceId)) {
                str = appId;
                str2 = appInstanceId;
                str3 = RemoteAdLoader.getLogTag(owner);
            }
            int localVersion = RemoteAdLoader.getLocalVersion(context);
            int remoteVersion = RemoteAdLoader.getRemoteVersion(context);
            // The reported version is the larger of the two, and the flag is set when the remote
            // version is older. For example, local 5 and remote 3 give 5 and true.
            InitializationParams params = new InitializationParams(13001L, Math.max(localVersion, remoteVersion), remoteVersion < localVersion, str3, str, str2, extras);
            RemoteAdLoader.getRemoteDataService(owner).initialize(ObjectWrapper2.wrap(context), params, timestamp);
        } catch (RemoteException e) {
            RemoteAdLoader.handleException(owner, e, true, false);
        }
    }
}
