/*
 * Bridges a JSON callback to an ErrorCallback: a result object goes to set, and a failure message
 * is wrapped in a JsonException for setException.
 */
package unnamed;

import javax.annotation.Nullable;

import org.json.JSONObject;

public final class JsonResultCallback implements JsonCallback {
  public final ErrorCallback responder;

  public JsonResultCallback(JsonSource source, ErrorCallback responder) {
    this.responder = responder;
  }

  @Override
  public final void onSuccess(JSONObject result) {
    responder.set(result);
  }

  @Override
  public final void onFailure(@Nullable String errorMessage) {
    responder.setException(new JsonException(errorMessage));
  }
}
