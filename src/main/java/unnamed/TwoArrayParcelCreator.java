/*
 * Rebuilds a ParcelableStringMap from a parcel holding a block of tagged fields: field 1 is a
 * string and fields 2 and 3 are string arrays. Fields missing from the parcel stay null, and if an
 * id appears twice the last value read wins.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates {@link ParcelableStringMap} instances from a parcel.
 */
public final class TwoArrayParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int extractBlockEnd = ParcelUtil.readBlockEnd(parcel);
        String _string = null;
        String[] _strings0 = null;
        String[] _strings1 = null;
        // Reads headers until the block end taken above, so the fields may arrive in any order.
        while (parcel.dataPosition() < extractBlockEnd) {
            int fieldHeader = ParcelUtil.readFieldHeader(parcel);
            switch (ParcelUtil.getFieldId(fieldHeader)) {
                case 1: {
                    _string = ParcelUtil.readString(parcel, fieldHeader);
                    break;
                }
                case 2: {
                    _strings0 = ParcelUtil.readStringArray(parcel, fieldHeader);
                    break;
                }
                case 3: {
                    _strings1 = ParcelUtil.readStringArray(parcel, fieldHeader);
                    break;
                }
                default: {
                    // Unknown field ids are skipped rather than treated as errors, so the fields
                    // after them are still read.
                    ParcelUtil.skipField(parcel, fieldHeader);
                }
            }
        }
        ParcelUtil.finishBlock(parcel, extractBlockEnd);
        return new ParcelableStringMap(_string, _strings0, _strings1);
    }

    @Override
    public final Object[] newArray(int size) {
        // Gives a typed array of the requested size, as Parcelable.Creator requires.
        return new ParcelableStringMap[size];
    }
}
