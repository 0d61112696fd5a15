/*
 * Callback that receives either a JSON response or a failure with an error message that may be
 * null.
 */
package unnamed;

import javax.annotation.Nullable;

import org.json.JSONObject;

public interface JsonCallback
{
    void onSuccess(JSONObject responseJson);

    void onFailure(@Nullable String errorMessage);
}
