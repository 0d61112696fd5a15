/*
 * Binder interface that sets a service config and maps a ResultRequest to a ResultResponse.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteCallService extends IInterface {
    void setConfig(ServiceConfig event);

    ResultResponse getResult(ResultRequest remote);
}
