/*
 * Shows battery details in a dialog-themed activity, choosing a light or dark style, then starts a
 * BatteryInfoLoader on a separate thread to fill in the layout.
 */
package evmero.amazfitmaster.home;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import unnamed.BatteryInfoLoader;

public class BatteryPopup extends AppCompatActivity {

  public static Context appContext;

 
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate and setContentView so that the inflated views use it.
    if(MainActivity.isLightTheme){
      setTheme(R.style.AppThemeLight_Dialog);
    }else{
      setTheme(R.style.AppThemeDark_Dialog);
    }
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.battery_info));
    setContentView(R.layout.battery_popup);

    // Below API 26 the screen is locked to portrait.
    if(Build.VERSION.SDK_INT < 26){
      setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    appContext = getApplicationContext();

    // Battery info is filled in off the UI thread
    new Thread(new BatteryInfoLoader(this)).start();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }


}
