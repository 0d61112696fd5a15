/*
 * Rebuilds RewardItem2 objects from a parcel written as tagged fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class RewardItemCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int stopPosition = ParcelReader.validateObjectHeader(parcel);

        int amount = 0;
        String type = null, currencyType = null;
        // Reads field headers up to the end position from the object header: id 1 is the amount, 2
        // the type and 3 the currency type, and unknown ids are skipped. A missing field keeps 0
        // or null, and a repeated id keeps its last value.
        while (parcel.dataPosition() < stopPosition)
        {
            int readableInt = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readableInt))
            {
                case 1:
                    amount = ParcelReader.readInt(parcel, readableInt);
                    break;
                case 2:
                    type = ParcelReader.createString(parcel, readableInt);
                    break;
                case 3:
                    currencyType = ParcelReader.createString(parcel, readableInt);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readableInt);
                    break;
            }
        }

        ParcelReader.ensureAtEnd(parcel, stopPosition);

        return new RewardItem2(amount, type, currencyType);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new RewardItem2[i];
    }
}
