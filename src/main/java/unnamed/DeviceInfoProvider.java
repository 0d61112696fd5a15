/*
 * Contract for building a JSON object of device information from a Context.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public interface DeviceInfoProvider {

  JSONObject getDeviceInfo(Context context);
}
