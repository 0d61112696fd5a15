/*
 * Shows a transparent dialog that explains a limit and offers to buy the "pro" item. The caller
 * passes the message in the "text" extra; a "pid" extra is read as well. Tapping the buy button
 * closes the popup and then either starts the purchase through PurchaseManager or, when its
 * billing client is null, shows a long toast through MainService.context.
 */
package evmero.amazfitmaster;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AppUtils;
import unnamed.PurchaseManager;

public class BuyProPopup extends AppCompatActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(R.style.AppThemeDark_DialogTransparent);
        super.onCreate(savedInstanceState);
        setTitle("");
        // The portrait lock is requested only on versions before Android O; on O and later no
        // orientation is requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getApplicationContext();
        String text = "";
        String pid = "";
        Intent extras_intent = getIntent();
        if (extras_intent != null)
        {
            text = extras_intent.getStringExtra("text");
            pid = extras_intent.getStringExtra("pid");
        }
        setContentView(R.layout.buy_pro_popup);
        TextView buy_pro_btn = findViewById(R.id.buy_pro);
        RelativeLayout limit_text_block = findViewById(R.id.limit_text_block);
        // The exact value "normal" hides the whole limit block; any other text stays visible and
        // is put into limit_text below.
        if (text.equals("normal"))
            limit_text_block.setVisibility(View.GONE);
        TextView limit_text = findViewById(R.id.limit_text);

        View.OnClickListener clk = new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is closed first, so it goes away whichever branch follows.
                BuyProPopup.this.finish();
                // Billing is only available when Google Play was found
                if (PurchaseManager.mNewBillingClient != null)
                    PurchaseManager.startPurchase("pro");
                else
                    AppUtils.showToast(MainService.context, "Google Play not found! You can use Huawei App Gallery or try to press Settings - Exit and run app again.", Toast.LENGTH_LONG);
            }
        };
        // The listener is attached only if the layout contains the buy_pro view.
        if (buy_pro_btn != null) buy_pro_btn.setOnClickListener(clk);
        limit_text.setText(text);
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
