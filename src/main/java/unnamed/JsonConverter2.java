/*
 * Pass-through converter: toJson casts the object to JSONObject, and parse returns the given JSON
 * object unchanged.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonConverter2 implements JsonParser, JsonConverter {
    @Override
    public final JSONObject toJson(Object data) {
        return (JSONObject) data;
    }

    @Override
    public final Object parse(JSONObject json) {
        return json;
    }
}
