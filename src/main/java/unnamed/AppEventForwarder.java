/*
 * Turns a map of event parameters into a listener call, passing the "name" entry together with the
 * "info" entry to the stored listener.
 */
package unnamed;

import java.util.Map;

/** App event handler that forwards the events to the given AppEventListener2. */
@Keep
public final class AppEventForwarder implements SleepConfig<Object> {

  public final AppEventListener2 listener;

  public AppEventForwarder(AppEventListener2 listener) {
    this.listener = listener;
  }

  @Override
  public final void handleEvent(Object unused, Map<String, String> data) {
    String name = data.get("name");
    // An event without a name is logged and dropped, so the listener never gets a null name.
    if (name == null) {
      Logger2.i("App event with no name parameter.");
      return;
    }
    listener.onAppEvent(name, data.get("info"));
  }
}
