/*
 * Parcelable carrying one int, written as field 1 between beginObject and finishObject, which must
 * receive the start position beginObject returned. CREATOR reads the value back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@Keep
public final class IntParcelable extends SafeParcelable {
    public static final Parcelable.Creator<IntParcelable> CREATOR = new IntParcelCreator();
    public final int value;

    public IntParcelable(int id) {
        this.value = id;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelHelper.beginObject(dest);
        ParcelHelper.writeInt(dest, 1, this.value);
        ParcelHelper.finishObject(dest, start);
    }
}
