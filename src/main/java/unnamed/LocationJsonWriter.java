/*
 * Adds a nested "uule" object of scaled location values to a JSON object. Nothing is written when
 * no location is set, and a JSON error is logged rather than thrown.
 */
package unnamed;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link JsonInjector} that inserts information about the Location of this ad request.
 */
public final class LocationJsonWriter implements JsonInjector {
  public final Location location;

  public LocationJsonWriter(Location location) {
    this.location = location;
  }

  @Override
  public final void appendTo(Object object) {
    JSONObject json = (JSONObject) object;
    try {
      if (location != null) {
        JSONObject uuleJson = new JSONObject();
        // Accuracy and time are scaled by 1000; latitude and longitude are scaled by 1e7 and
        // truncated toward zero, so 12.3456789 becomes 123456789.
        Float radius = location.getAccuracy() * 1000.0f;
        Long lastUpdate = location.getTime() * 1000;
        Long latitude = (long) (location.getLatitude() * 1e7);
        Long longitude = (long) (location.getLongitude() * 1e7);
        uuleJson.put("radius", radius);
        uuleJson.put("lat", latitude);
        uuleJson.put("long", longitude);
        uuleJson.put("time", lastUpdate);
        json.put("uule", uuleJson);
      }
    } catch (JSONException e) {
      Logger2.error("Failed adding location to the request JSON.", e);
    }
  }
}
