package evmero.amazfitmaster.weather;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Test support: the local server answers on the client's threads; the main looper runs what they post. */
class Wait {
    static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The last log message starting with prefix, or null. */
    static String log(String prefix) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg != null && item.msg.startsWith(prefix)) last = item.msg;
        return last;
    }
}
