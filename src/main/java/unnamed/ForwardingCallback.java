/*
 * Adapts an AsyncCallback for a Scheduler: failures go straight to the wrapped callback followed
 * by Scheduler.finish, while a success is cast to Task and its result passed to
 * Scheduler.handleResult.
 */
package unnamed;

public final class ForwardingCallback implements AsyncCallback {
  public final Scheduler scheduler;
  public final AsyncCallback callback;

  public ForwardingCallback(Scheduler scheduler, AsyncCallback callback) {
    this.scheduler = scheduler;
    this.callback = callback;
  }

  @Override
  public final void onFailure(Throwable th) {
    this.callback.onFailure(th);
    Scheduler.finish(this.scheduler);
  }

  @Override
  public final void onSuccess(Object obj) {
    Task task = (Task) obj;
    Scheduler.handleResult(this.scheduler, task.result, this.callback);
  }
}
