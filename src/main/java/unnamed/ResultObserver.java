/*
 * Reports the outcome of one request to the callback of the owner's worker: success marks the
 * request as succeeded and ignores the value, and an error marks it as failed together with the
 * throwable.
 */
package unnamed;

public final class ResultObserver implements ResultListener {

  public final AdWorkerHost owner;

  public final DependencyProvider request;

  public ResultObserver(AdWorkerHost observer, DependencyProvider request) {
    this.owner = observer;
    this.request = request;
  }

  @Override
  public final void onSuccess(Object unused) {
    AdWorkerBase.getCallback(owner.worker).onRequestSucceeded(request);
  }

  @Override
  public final void onError(Throwable error) {
    AdWorkerBase.getCallback(owner.worker).onRequestFailed(request, error);
  }
}
