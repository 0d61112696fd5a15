/*
 * Turns a call into a request and reply over a message channel. Once the input future yields its
 * BaseCallback, apply registers a fresh request id with a pending result, sends the function name
 * with an {id, args} JSON object, and hands back that pending result. The registered
 * JsonResultCallback2 receives this instance and the pending result, and getOutputConverter
 * exposes an instance's output parser.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzk;

import org.json.JSONObject;

/**
 * Calls a named javascript function with the converted input and resolves with the reply.
 *
 * @param <I> the input type of the function.
 * @param <O> the output type of the function.
 */
@AdsInternal
public final class RpcFunction<I, O> implements Converter<I, O> {

    public final String functionName;
    public final AsyncResult<BaseCallback> input;
    public final JsonConverter<I> inputConverter;
    public final JsonResultParser<O> outputConverter;


    public RpcFunction(
            AsyncResult<BaseCallback> input,
            String functionName,
            JsonConverter<I> inputConverter,
            JsonResultParser<O> outputJsonParser) {
        this.input = input;
        this.functionName = functionName;
        this.inputConverter = inputConverter;
        this.outputConverter = outputJsonParser;
    }

    public static JsonResultParser getOutputConverter(RpcFunction rpcFunction) {
        return rpcFunction.outputConverter;
    }

    @Override
    public final AsyncResult<O> apply(final I args) {
        return FutureUtils.transformAsync(
                input,
                (BaseCallback bag) -> {
                    ErrorCallback<Object> returnValue = new ErrorCallback<Object>();
                    zzk.zzlg();
                    String id = AdUtils.newRequestId();
                    // Registered before sendMessage so that a reply carrying this id already has a
                    // callback to find.
                    ResultPath.registry.register(id, new JsonResultCallback2(this, returnValue));
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("args", inputConverter.toJson(args));
                    bag.sendMessage(functionName, obj);
                    return returnValue;
                },
                DefaultScheduler.instance);
    }
}
