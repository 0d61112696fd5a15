/*
 * Shows the current weather text from DataUpdater.weatherInfo in a dialog-styled activity. The
 * static infoText lets showWeatherInfo refresh the text from outside while a popup is open.
 * onDestroy clears infoText only if it still belongs to this instance, so closing an older popup
 * does not detach a newer one.
 */
package evmero.amazfitmaster.weather;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import unnamed.DataUpdater;

public class WeatherInfoPopup extends AppCompatActivity {

    public static Context context;
    public static TextView infoText;

    public static void showWeatherInfo(){
        // With no popup showing there is nothing to update, so the call returns quietly.
        if (infoText == null) return;
        // Empty text is replaced by the no_data string, and that string is written back into
        // DataUpdater.weatherInfo.
        if (DataUpdater.weatherInfo.isEmpty())
            DataUpdater.weatherInfo = context.getString(R.string.no_data);
        infoText.setText(DataUpdater.weatherInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme = MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog;
        setTheme(theme);

        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.weather));
        setContentView(R.layout.weather_info_popup);
        // Orientation is locked to portrait only below API level 26. On 26 and above the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = getApplicationContext();
        infoText = findViewById(R.id.weather_info_text);
        showWeatherInfo();
    }
    @Override
    public void onDestroy() {
        // The identity check compares infoText with this instance's own view, so a field already
        // taken over by another popup is kept.
        if (infoText != null && infoText == findViewById(R.id.weather_info_text))
            infoText = null;
        super.onDestroy();
    }

}
