/*
 * Completes the given TaskSource with whatever Status arrives in onResult, so a failure status is
 * also delivered as a result.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusResultCallback
  extends StatusCallbackStub
{
  public final TaskSource<Status>
    callback;
  
  public StatusResultCallback(TaskSource<Status> taskSource)
  {
    callback = taskSource;
  }
  
  @Override
  public final void onResult(Status status)
  {
    callback.setResult(status);
  }
}
