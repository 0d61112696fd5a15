/*
 * Binder stub under the IUnconfirmedClickListener descriptor: code 1 reads a string and calls
 * onUnconfirmedClickReceived, code 2 calls onUnconfirmedClickCancelled, and both write a
 * no-exception reply; other codes return false.
 */
package unnamed;

import android.os.Parcel;

public abstract class UnconfirmedClickListenerStub extends BinderBase implements UnconfirmedClickCallback
{
    public UnconfirmedClickListenerStub() {
        super("com.google.android.gms.ads.internal.formats.client.IUnconfirmedClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                onUnconfirmedClickReceived(data.readString());
                break;
            case 2:
                onUnconfirmedClickCancelled();
                break;
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
