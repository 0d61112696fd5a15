/*
 * Function that stores its config under its key in the BaseCallback it is applied to, then returns
 * that same callback so calls can be chained.
 */
package unnamed;

public final class ConfigApplyFunction implements Function {
    public final String key;
    public final SleepConfig config;

    public ConfigApplyFunction(String key, SleepConfig config) {
        this.key = key;
        this.config = config;
    }

    @Override
    public final Object apply(Object target) {
        BaseCallback callback = (BaseCallback) target;
        callback.put(this.key, this.config);
        return callback;
    }
}
