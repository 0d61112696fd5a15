/*
 * Carries a name and a string map flattened into two parallel arrays so they can go into a Parcel.
 * fromMap reads the map from request.b() and the name from request.g(). writeToParcel writes the
 * name, keys and values as fields 1, 2 and 3 between the ParcelHelper.a and ParcelHelper.b calls.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

@xs0
public final class ParcelableStringMap extends f60 {
    /**
     * Parcels are read back through TwoArrayParcelCreator, which pairs with the field numbers
     * written in writeToParcel.
     */
    public static final Parcelable.Creator<ParcelableStringMap> CREATOR = new TwoArrayParcelCreator();

    public final String name;

    public final String[] keys;

    public final String[] values;

    public ParcelableStringMap(String name, String[] keys, String[] values) {
        this.name = name;
        this.keys = keys;
        this.values = values;
    }

    public static ParcelableStringMap fromMap(bc3 request) {
        Map<String, String> map = request.b();
        int size = map.size();
        String[] mapKeys = new String[size];
        String[] mapValues = new String[size];
        // One counter fills both arrays, so keys[i] and values[i] come from the same entry, in the
        // map's iteration order; an empty map gives two empty arrays.
        int i = 0;
        for (Map.Entry entry : map.entrySet()) {
            mapKeys[i] = (String) entry.getKey();
            mapValues[i] = (String) entry.getValue();
            i++;
        }
        return new ParcelableStringMap(request.g(), mapKeys, mapValues);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int a = ParcelHelper.a(parcel);
        ParcelHelper.q(parcel, 1, this.name, false);
        ParcelHelper.r(parcel, 2, this.keys, false);
        ParcelHelper.r(parcel, 3, this.values, false);
        ParcelHelper.b(parcel, a);
    }
}
