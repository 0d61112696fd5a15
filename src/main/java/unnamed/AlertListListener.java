/*
 * Binder-capable callback that receives a list of AlertItem objects through onListReceived.
 */
package unnamed;

import android.os.IInterface;

import java.util.List;

public interface AlertListListener extends IInterface
{
    void onListReceived(final List<AlertItem> p0);
}
