/*
 * Callback taking an event name and an info string, both non-null by default.
 */
package unnamed;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AppEventListener2
{
    void onAppEvent(String name, String info);
}
