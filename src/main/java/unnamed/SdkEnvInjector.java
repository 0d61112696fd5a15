/*
 * Stamps a fixed container_version into the sdk_env object of a JSON payload.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkEnvInjector implements JsonInjector {

    public static final JsonInjector INSTANCE = new SdkEnvInjector();

    @Override
    public final void apply(Object obj) {
        JSONObject jSONObject = (JSONObject) obj;
        try {
            // If sdk_env is missing or is not an object, the JSONException is swallowed and the
            // payload stays unchanged.
            jSONObject.getJSONObject("sdk_env").put("container_version", 12451009);
        } catch (JSONException e) {
        }
    }
}
