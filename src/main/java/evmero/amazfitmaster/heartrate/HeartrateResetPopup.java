/*
 * Shows a transparent dialog screen with two actions: starting the "pro" purchase, or closing and
 * showing an advert. MainActivity.loadAdvert is called during creation, so the advert is requested
 * before either action can be tapped. Both actions call finish() before doing their work.
 */
package evmero.amazfitmaster.heartrate;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import unnamed.PurchaseManager;

public class HeartrateResetPopup extends AppCompatActivity {
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme has to be set before super.onCreate, or the window is created without the
    // transparent dialog style.
    setTheme(R.style.AppThemeDark_DialogTransparent);
    super.onCreate(savedInstanceState);
    setTitle("");
    setContentView(R.layout.heartrate_reset);
    getApplicationContext();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    MainActivity.loadAdvert();
    TextView buyPro = findViewById(R.id.buy_pro);
    if (buyPro != null)
      buyPro.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The screen is closed first, so the purchase flow is not started on top of this dialog.
          finish();
          PurchaseManager.startPurchase("pro");
        }
      });
    
    TextView resetCounter = findViewById(R.id.reset_counter);
    if (resetCounter != null)
      resetCounter.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
          // Posting to the main looper runs showAdvert in a later message, after this click
          // callback returns and the finish() request has been queued.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              MainActivity.showAdvert();
            }
          });
        }
      });
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
