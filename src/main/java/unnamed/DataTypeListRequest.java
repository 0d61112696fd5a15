/*
 * Parcelable request carrying a list of DataType values, exposed read-only and written to a parcel
 * as field 1.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.List;

public final class DataTypeListRequest extends SafeParcelable   {
    public static final Parcelable.Creator<DataTypeListRequest> CREATOR;
    /**
     * Holds the caller's list itself, not a copy, so later changes the caller makes show through
     * getDataTypes and writeToParcel.
     */
    public final List<DataType> dataTypes;

    static {
     CREATOR = new DataTypeListCreator();
    }

    public DataTypeListRequest(List<DataType> dataTypes) {
        this.dataTypes = dataTypes;
    }

    public final List<DataType> getDataTypes() {
        return Collections.unmodifiableList(this.dataTypes);
    }

    public final String toString() {
        ToStringHelper.a helper = ToStringHelper.c(this);
        helper.a("dataTypes", this.dataTypes);
        return helper.toString();
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // The position returned by ParcelHelper.a is handed to ParcelHelper.b once the list is
        // written, bracketing field 1.
        int headerStart = ParcelHelper.a(parcel);
        ParcelHelper.u(parcel, 1, Collections.unmodifiableList(this.dataTypes), false);
        ParcelHelper.b(parcel, headerStart);
    }
}
