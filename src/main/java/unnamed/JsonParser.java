/*
 * Contract for turning a JSONObject into a value of type T.
 */
package unnamed;

import org.json.JSONObject;

public abstract interface JsonParser<T>
{
  public abstract T parse(JSONObject json);
}
