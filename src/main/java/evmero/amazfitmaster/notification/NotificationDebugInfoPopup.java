/*
 * Dialog-styled activity that shows a title and text passed in the "title" and "text" intent
 * extras. It keeps the text view in a static field while it is alive.
 */
package evmero.amazfitmaster.notification;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

public class NotificationDebugInfoPopup extends AppCompatActivity
{
    public static TextView infoText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = "";
        String text = "";
        // Without an intent both values stay empty strings, while a missing extra yields null from
        // getStringExtra.
        if (intent != null)
        {
            text = intent.getStringExtra("text");
            title = intent.getStringExtra("title");
        }
        setTitle(title);
        setContentView(R.layout.notification_debug_info_popup);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getApplicationContext();
        infoText = findViewById(R.id.info_text);
        if (infoText != null)
            infoText.setText(text);
    }

    @Override
    public void onDestroy()
    {
        // Clears the static reference only when it still points at this activity's own view, so a
        // popup opened later keeps its text view.
        if (infoText != null && infoText == findViewById(R.id.info_text))
            infoText = null;
        super.onDestroy();
    }
}
