/*
 * Base result class whose failure result is the given Status object itself, returned after
 * Checks.checkState passes on the negation of status.f().
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class StatusResultBase extends FitnessResultBase2 {
    public StatusResultBase(ApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public ApiResult createFailedResult(Status status) {
        Checks.checkState(!status.f());
        return status;
    }
}
