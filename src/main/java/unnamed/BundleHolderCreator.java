/*
 * Rebuilds a NamedBundle from a parcel written as a run of tagged fields up to a recorded end
 * position. Field id 1 holds the name and id 2 the bundle; any other id is skipped, so unknown
 * fields are tolerated and missing ones stay null.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class BundleHolderCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    int end = ParcelUtil.readObjectEnd(in);
    String name = null;
    Bundle bundle = null;
    while (in.dataPosition() < end) {
      int header = ParcelUtil.readHeader(in);
      switch (ParcelUtil.getFieldId(header)) {
        case 1:
          name = ParcelUtil.readString(in, header);
          break;
        case 2:
          bundle = ParcelUtil.readBundle(in, header);
          break;
        default:
          ParcelUtil.skipField(in, header);
      }
    }
    ParcelUtil.ensureAtEnd(in, end);
    return new NamedBundle(name, bundle);
  }

  @Override
  public final Object[] newArray(int size) {
    return new NamedBundle[size];
  }
}
