/*
 * Rebuilds an IntParcelable from a parcel by walking its field headers up to the end position
 * returned by validateHeader. Field 1 supplies the int and every other field is skipped, so the
 * value stays 0 when field 1 is absent and the last copy wins if it repeats.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateHeader(parcel);
        int count = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1: {
                    count = ParcelReader.readInt(parcel, header);
                } break;
                default: {
                    ParcelReader.skipField(parcel, header);
                } break;
            }
        }
        // Checks that reading stopped exactly at the end position.
        ParcelReader.ensureAtEnd(parcel, end);
        return new IntParcelable(count);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntParcelable[size];
    }
}
