/*
 * Decodes three int fields with ids 1 to 3 from a tagged parcel section. It loops until the end
 * position returned by beginHeader and skips unknown ids. Any field that is absent stays 0.
 * newArray serves Parcelable array creation.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

// Creates IntTriple instances from a parcel.

public final class IntTripleCreator
    implements Parcelable.Creator<IntTriple>
{
    @Override 
    public final IntTriple createFromParcel(Parcel in)
    {
        // The header is read first. Its return value is the end position that the loop compares
        // against dataPosition.
        int header = ParcelReader.beginHeader(in);
        int value0 = 0;
        int count = 0;
        int zoomLvl = 0;
        while (in.dataPosition() < header)
        {
            int bufferPosition = ParcelReader.readHeader(in);
            // For example, a section holding only field 2 with value 5 gives IntTriple(0, 5, 0).
            switch (ParcelReader.getFieldId(bufferPosition))
            {
                case 1:
                    value0 = ParcelReader.readInt(in, bufferPosition);
                    break;
                case 2:
                    count = ParcelReader.readInt(in, bufferPosition);
                    break;
                case 3:
                    zoomLvl = ParcelReader.readInt(in, bufferPosition);
                    break;
                default:
                    // The default case is last, so the missing break causes no fallthrough.
                    ParcelReader.skipField(in, bufferPosition);
            }
        }
        ParcelReader.finishHeader(in, header);
        return new IntTriple(value0, count, zoomLvl);
    }

    @Override 
    public final IntTriple[] newArray(int size)
    {
        return new IntTriple[size];
    }
}
