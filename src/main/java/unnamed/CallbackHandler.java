/*
 * Handler on the given looper that answers message code 0 by asking its owner to schedule the
 * watchdog. All other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CallbackHandler extends Handler {
    public final SensorUtil owner;

    public CallbackHandler(SensorUtil owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                // Runs on the looper's thread, not on the thread that sent the message.
                owner.scheduleWatchDog();
            default:
        }
    }
}
