/*
 * A Parcelable holder of a name and a Bundle. It is written as a framed object, with the name as
 * field 1 and the bundle as field 2. Reading it back goes through the BundleHolderCreator in
 * CREATOR.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

@xs0
public final class NamedBundle extends f60 {
    public static final Parcelable.Creator<NamedBundle> CREATOR = new BundleHolderCreator();

    public final String name;
    public final Bundle extras;

    public NamedBundle(String name, Bundle bundle) {
        this.name = name;
        this.extras = bundle;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned header position is passed to finishObjectHeader after both fields, so every
        // field write must happen between these two calls.
        int header = ParcelHelper.beginObjectHeader(out);
        ParcelHelper.writeString(out, 1, this.name, false);
        ParcelHelper.writeBundle(out, 2, this.extras, false);
        ParcelHelper.finishObjectHeader(out, header);
    }
}
