package unnamed;

import android.os.Handler;
import android.os.Looper;

import evmero.amazfitmaster.ConnectionDebugPopup;

/**
 * The connection log: each line goes to the connection debug popup while it is open.
 */
public class DebugLog {

    public static void log(String line) {
        ConnectionDebugPopup.appendLog(line);
    }

    /**
     * Empties the popup's log view and restarts its numbering, on the main thread like appendLog.
     */
    public static void clear() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ConnectionDebugPopup.debugLog != null) {
                    ConnectionDebugPopup.debugLog.setText("");
                }
                ConnectionDebugPopup.lineCount = 1;
            }
        });
    }
}
