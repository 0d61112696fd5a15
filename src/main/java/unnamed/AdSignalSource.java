/*
 * Declares a source of signal strings that is fed touch events, dimension changes and a registered
 * view, then asked for signals for a context, view or activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public interface AdSignalSource {
    void onTouchEvent(MotionEvent motionEvent);

    void onDimensionsChanged(int width, int height, int extra);

    void registerView(View view);

    String getSignals(Context context);

    String getSignalsForActivity(Context context, String key, View view, Activity activity);

    String getSignalsForView(Context context, String key, View view);
}
