/*
 * Logging sink that takes a message together with either a map or a JSON object.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public interface EventLogger {
    void logMap(String message, Map<String,?> entry);
    void logJson(String message, JSONObject state);
}
