/*
 * Shows a dialog that displays a numbered connection debug log, which any code can feed through
 * the static appendLog. onCreate stores the log view and application context in static fields and
 * restarts numbering at 1. onDestroy nulls both fields, so lines posted after that are dropped.
 */
package evmero.amazfitmaster;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ConnectionDebugPopup extends AppCompatActivity
{
    public static Context appContext = null;
    public static TextView debugLog = null;
    public static int lineCount = 0;

    // Appends a numbered line to the log view on the main thread
    public static void appendLog(final String line)
    {
        // Posting to the main looper lets callers on any thread append, since the view is only
        // touched on the main thread. The null check runs when the post executes, not when it is
        // queued.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            public void run()
            {
                if (debugLog != null)
                {
                    debugLog.append(lineCount + ". " + line + "\n");
                    lineCount += 1;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.connection_debug));
        setContentView(R.layout.connection_debug_popup);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        appContext = getApplicationContext();
        // Each opening restarts numbering: the first appended line reads "1. text", and the
        // counter then becomes 2.
        lineCount = 1;
        debugLog = findViewById(R.id.debug_log);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        appContext = null;
        debugLog = null;
    }
}
