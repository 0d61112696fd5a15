/*
 * Checks a DataSet before inserting it: it must be non-null, its f() collection must be non-empty,
 * and its data source must name an app package. It then hands an InsertRequest to the client and
 * returns the client's result.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public final class DataInsertImpl implements o90 {

    @Override
    public final u00<Status> a(final t00 googleApiClient, final DataSet dataSet) {
        Checks.checkNotNull(dataSet, "Must set the data set");
        Checks.checkArgument(!dataSet.f().isEmpty(), "Cannot use an empty data set");
        Checks.checkNotNull(dataSet.g().l(), "Must set the app package name for the data source");
        return googleApiClient.i(new InsertRequest(this, googleApiClient, dataSet, false));
    }
}
