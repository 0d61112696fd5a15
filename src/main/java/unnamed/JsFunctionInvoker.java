/*
 * Runs a named JavaScript function and hands back a future for its result. invokeAsync gets an
 * AuthTask from the WebViewHost, attaches a ready callback and a failure callback that both share
 * one ErrorCallback, and returns that ErrorCallback as the future. invokeJavascript registers a
 * JsMessageListener under a fresh id in ResultPath.listeners, then calls the function with a JSON
 * payload carrying that id and the encoded arguments. Any exception in that path fails the shared
 * future instead of propagating.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzk;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONObject;

@Keep
@ParametersAreNonnullByDefault
public final class JsFunctionInvoker<I, O> implements AsyncConverter<I, O>
{
    public final WebViewHost webViewProvider;
    public final String functionName;
    public final JsonConverter<I> argsEncoder;
    public final JsonParser<O> resultDecoder;

    public JsFunctionInvoker(WebViewHost webViewProvider, String functionName, JsonConverter<I> argsEncoder, JsonParser<O> resultDecoder)
    {
        this.webViewProvider = webViewProvider;
        this.functionName = functionName;
        this.argsEncoder = argsEncoder;
        this.resultDecoder = resultDecoder;
    }

    public static JsonParser getResultDecoder(JsFunctionInvoker invoker)
    {
        return invoker.resultDecoder;
    }

    /**
     * Static bridge so the callback classes can reach the instance method with the task, callback
     * and shared future they captured.
     */
    public static void callInvokeJavascript(JsFunctionInvoker invoker, AuthTask task, BaseCallback callback, Object args, ErrorCallback responseErrorCallback)
    {
        invoker.invokeJavascript(task, callback, args, responseErrorCallback);
    }

    @Override
    public final ListenableFuture<O> invoke(@Nullable I args)
    {
        return invokeAsync(args);
    }

    @Override
    public final ListenableFuture<O> invokeAsync(I args)
    {
        // This one object is both the future the caller gets back and the sink that
        // invokeJavascript fails on error, so failures reach the caller through it.
        ErrorCallback<O> localErrorCallback = new ErrorCallback<>();
        AuthTask task = webViewProvider.obtainTask(null);
        task.setCallbacks(new JsEngineReadyCallback(this, task, args, localErrorCallback),
                new JsEngineFailureCallback(this, localErrorCallback, task));
        return localErrorCallback;
    }

    public final void invokeJavascript(AuthTask task, BaseCallback callback, I paramI, ErrorCallback<O> responseErrorCallback) {
        try
        {
            zzk.zzlg();
            String id = IdGenerator.newId();
            // The listener is registered before the function is called, so a reply tagged with
            // this id already has a receiver waiting for it.
            ResultPath.listeners.register(id, new JsMessageListener(this, task, responseErrorCallback));
            JSONObject json = new JSONObject();
            json.put("", id);
            // Arguments are encoded with argsEncoder; an encoding exception falls into the catch
            // below and fails the future.
            json.put("args", argsEncoder.toJson(paramI));
            callback.invokeFunction(functionName, json);
            return;
        }
        catch (Exception localException) {
            try {
                responseErrorCallback.setException(localException);
                Logger2.error("Unable to invokeJavascript", localException);
                return;
            }
            finally
            {
                // The task is started only on the error path here, and the finally runs even if
                // logging throws.
                task.start();
            }

        }
    }
}
