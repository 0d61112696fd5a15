package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts objects to {@link JSONObject} instances.
 *
 * @param <T> object type related to the converter
 */
public interface JsonConverter<T> {

    /**
     * Converts object to the {@link JSONObject}
     *
     * @param value object to be converted.
     * @return new {@link JSONObject} instance
     */
    JSONObject toJson(T value) throws JSONException;
}
