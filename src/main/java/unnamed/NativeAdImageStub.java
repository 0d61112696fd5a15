/*
 * Binder stub for a native ad image. dispatchTransaction maps transaction codes 1 to 5 onto the
 * abstract getters, writes the no-exception header followed by the value into reply, and returns
 * true; any other code returns false. asInterface gives callers a local implementation when the
 * binder lives in the same process and a NativeAdImageProxy otherwise.
 */
package unnamed;

import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class NativeAdImageStub extends BinderBase implements NativeAdImageInterface {
    public NativeAdImageStub() {
        super("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
    }

    public static NativeAdImageInterface asInterface(IBinder iBinder) {
        if (iBinder == null)
            return null;
        // The descriptor has to match the one passed to the constructor, or a local lookup falls
        // through to the proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
        if ((queryLocalInterface instanceof NativeAdImageInterface))
            return (NativeAdImageInterface)queryLocalInterface;
        return new NativeAdImageProxy(iBinder);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
    {
        // The data parcel is not read; each case follows the standard AIDL reply layout of an
        // exception header and then the value.
        switch (code) {
            default:
                return false;
            case 2:
                Uri uri = getUri();
                reply.writeNoException();
                ParcelHelper.writeParcelable(reply, uri);
                break;
            case 3:
                double scale = getScale();
                reply.writeNoException();
                reply.writeDouble(scale);
                break;
            case 1:
                ObjectHandle image = getImage();
                reply.writeNoException();
                ParcelHelper.writeInterface(reply, image);
                break;
            case 4:
                int width = getWidth();
                reply.writeNoException();
                reply.writeInt(width);
                break;
            case 5:
                int height = getHeight();
                reply.writeNoException();
                reply.writeInt(height);
                break;
        }
        return true;
    }
}
