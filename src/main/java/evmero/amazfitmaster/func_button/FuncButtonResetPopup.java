/*
 * Shows a transparent dialog offering two choices: buy the pro feature, or reset the media
 * controller's counter. Both choices close the dialog first. The reset also posts
 * MainActivity.showAdvert to the main thread and sets the counter back to 0, and an advert is
 * loaded as soon as the dialog opens.
 */
package evmero.amazfitmaster.func_button;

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
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import unnamed.PurchaseManager;

public class FuncButtonResetPopup extends AppCompatActivity
{
	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent returnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, returnedIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.AppThemeDark_DialogTransparent);
		
		super.onCreate(savedInstanceState);
		
		setTitle("");
		
		setContentView(R.layout.func_button_reset);

		getApplicationContext();

		// Portrait orientation is requested only below Android O.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		MainActivity.loadAdvert();

		final TextView buyPro = findViewById(R.id.buy_pro);
		if (buyPro != null)
		{
			// The dialog is closed before the "pro" purchase flow starts.
			buyPro.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					finish();

					PurchaseManager.startPurchase("pro");
				}
			});
		}

		final TextView resetCounter = findViewById(R.id.reset_counter);
		if (resetCounter != null)
		{
			resetCounter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					finish();

					Handler uiHandler = new Handler(Looper.getMainLooper());
					// Posting to the main looper runs the advert only after this click handler has
					// returned.
					uiHandler.post(new Runnable() {
						@Override
						public void run()
						{
							MainActivity.showAdvert();
						}
					});

					MainService.mediaController.counter = 0;
				}
			});
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
