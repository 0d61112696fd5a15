/*
 * Decodes a field-tagged parcel section. beginHeader gives the section's end position. Each field
 * header carries an id that chooses which value it fills. Ids other than 1 to 3 are skipped, not
 * rejected.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Creates BundleRecord instances from a parcel. */
public final class BundleRecordCreator
    implements Parcelable.Creator<BundleRecord>
{
    @Override
    public final BundleRecord createFromParcel(Parcel in)
    {
        // Fields absent from the parcel keep these defaults: 0 and two nulls.
        int versionCode = 0;
        ChildInfo extensionProvider = null;
        ChildData rewardItem = null;
        int header = ParcelReader.beginHeader(in);
        // The loop stops once the read position reaches the end position from beginHeader.
        while(in.dataPosition() < header)
        {
            int dataPosition = ParcelReader.readHeader(in);

            // When an id appears twice, the later value overwrites the earlier one.
            switch (ParcelReader.getFieldId(dataPosition))
            {
                case 1:
                    versionCode = ParcelReader.readInt(in, dataPosition);
                    break;

                case 2:
                    // Field 2 and field 3 are each decoded with their own type's CREATOR.
                    extensionProvider = ParcelReader.readParcelable(
                        in,
                        dataPosition,
                        ChildInfo.CREATOR);
                    break;

                case 3:
                    rewardItem = ParcelReader.readParcelable(in, dataPosition, ChildData.CREATOR);
                    break;

                default:
                    // Skipping moves the position past the unknown field so the next header is
                    // read correctly.
                    ParcelReader.skipField(in, dataPosition);
                    break;
            }
        }
        // The section is closed after the loop, before the record is built.
        ParcelReader.finishHeader(in, header);
        return new BundleRecord(versionCode, extensionProvider, rewardItem);
    }

    @Override 
    public final BundleRecord[] newArray(int size)
    {
        return new BundleRecord[size];
    }
}
