/*
 * Binder interface with one callback that hands over a ParcelFileDescriptor.
 */
package unnamed;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;

public interface FileDescriptorReceiver extends IInterface {
    void receiveFileDescriptor(ParcelFileDescriptor parcelFileDescriptor);
}
