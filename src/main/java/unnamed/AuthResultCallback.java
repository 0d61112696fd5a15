/*
 * Success callback that casts the incoming result to BaseCallback and passes it to
 * JsFunctionInvoker.runInvoke, together with the helper, task, extra value and error callback
 * fixed at construction.
 */
package unnamed;

public final class AuthResultCallback implements Callback2 {
    public final ErrorCallback errorCallback;
    public final AuthTask task;
    public final Object extra;
    public final JsFunctionInvoker helper;

    public AuthResultCallback(JsFunctionInvoker helper, AuthTask task, Object extra,
                              ErrorCallback errorCallback) {
        this.helper = helper;
        this.task = task;
        this.extra = extra;
        this.errorCallback = errorCallback;
    }

    @Override
    public final void onSuccess(Object result) {
        // A result that is not a BaseCallback throws ClassCastException here, and runInvoke is
        // never reached.
        BaseCallback callback = (BaseCallback) result;
        JsFunctionInvoker.runInvoke(this.helper, this.task, callback, this.extra, this.errorCallback);
    }
}
