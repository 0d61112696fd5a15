/*
 * Offers two authentication methods in a list; a pick stores the method, clears the paired flag
 * and restarts the device connection with authInProgress set. For the second method a connecting
 * snackbar is shown and a 25-second timer is armed; if authentication is still in progress when it
 * fires, the snackbar reports the failure and the device is disconnected. The timer runnable and
 * handler are static fields, and onDestroy cancels the timer, clears authInProgress and drops the
 * runnable. When Bluetooth is off, the system enable dialog is opened instead of acting.
 */
package evmero.amazfitmaster.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AuthMethodAdapter;
import unnamed.AuthMethodItem;
import unnamed.SettingsDatabase;

/**
 * Lets the user choose an authentication method and reconnects the device using it. While open, it
 * is registered as MainService.currentActivity.
 */
public class AuthSettingsActivity extends AppCompatActivity
{
	public static Context appContext;
	public TextView prevButton;
	/**
	 * Created in onCreate only when deviceManager exists, which is also the only case in which the
	 * list and the timer that use it are set up.
	 */
	public static Snackbar snackbar;

	/**
	 * Built once and reused by later timer starts; onDestroy sets it to null so the next instance
	 * builds a fresh one tied to the live activity.
	 */
	public static Runnable inactivityTimerRunnable;
	public static Handler inactivityTimerHandler;

	/**
	 * Each call cancels the timeout pending on the previous handler and posts a new one 25000 ms
	 * ahead, so a second pick pushes the deadline back to a full 25 seconds.
	 */
	public void startInactivityTimer()
	{
		if(this.inactivityTimerRunnable == null)
		{
			this.inactivityTimerRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// Does nothing when authInProgress was cleared before the 25 seconds ran out;
					// only an attempt that is still running is reported and disconnected.
					if(MainService.deviceManager.authInProgress)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								snackbar.setText(getString(R.string.connect_failed));
								snackbar.setDuration(Snackbar.LENGTH_LONG);
								snackbar.show();
								MainService.deviceManager.disconnect();
							}
						});
					}
				}
			};
		}

		if(this.inactivityTimerHandler != null)
			this.inactivityTimerHandler.removeCallbacks(inactivityTimerRunnable);//restart inactivity timer
		this.inactivityTimerHandler = new Handler(Looper.getMainLooper());
		this.inactivityTimerHandler.postDelayed(this.inactivityTimerRunnable, 25000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.auth_settings_activity);
		appContext = this.getApplicationContext();
		MainService.currentActivity = this;

		boolean run_from_settings = false;
		final Intent intent = this.getIntent();
		// A missing intent or extra counts as opened during pairing, which shows the prev label
		// and leads back to the search screen.
		if(intent != null)
			run_from_settings = intent.getBooleanExtra("run_from_settings", false);

		this.prevButton = this.findViewById(R.id.prev_button);
		this.prevButton.setText(this.getString(run_from_settings ? R.string.close : R.string.prev));

		// Copied into a final local so the click listener can read it.
		final boolean fromSettings = run_from_settings;
		this.prevButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();

				if(!fromSettings)
				{
					//when not opened from the settings, go back to SearchSettingsActivity
					final Intent intent = new Intent(appContext, SearchSettingsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
				}
			}
		});

		// Without a device manager the snackbar and the list are never set up, so only the back
		// button works.
		if(MainService.deviceManager == null)
		{
			AppUtils.logWarning("AuthSettingsActivity.onCreate MainService.mMiBandApi == null");
			return;
		}

		final CoordinatorLayout coordinatorLayout = this.findViewById(R.id.coordinator_layout);
		this.snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
		View snackbarView = snackbar.getView();
		// The snackbar text is made white for contrast on its background.
		final TextView textView = snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);

		// Opens the system Bluetooth enable dialog; the list click checks Bluetooth again before
		// it changes anything.
		if(MainService.deviceManager == null || !MainService.deviceManager.isBluetoothEnabled())
		{
			final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1001);
		}

		final ListView lv = this.findViewById(R.id.list);
		if(lv != null)
		{
			final ArrayList<AuthMethodItem> itemList = new ArrayList<AuthMethodItem>();
			// Row order sets the method number: position 0 becomes authMethod 1 and position 1
			// becomes authMethod 2.
			itemList.add(new AuthMethodItem(this.getString(R.string.auth_method1), this.getString(R.string.auth_method1_desc), false));
			itemList.add(new AuthMethodItem(this.getString(R.string.auth_method2), this.getString(R.string.auth_method2_desc), true));
			final AuthMethodAdapter adapter = new AuthMethodAdapter(this.appContext, itemList);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if(MainService.deviceManager == null || !MainService.deviceManager.isBluetoothEnabled())
					{
						final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 1001);
						return;
					}

					// E.g. a tap on the second row (position 1) stores authMethod 2.
					MainService.settings.authMethod = position + 1;
					Log.d("MBM", "AuthSettingsActivity change auth_method=" + MainService.settings.authMethod);
					MainService.settings.isPaired = 0; // reset isPaired
					SettingsDatabase.updateSettings();

					// Method 1 closes the screen at once with no timeout; any other method keeps
					// it open with the connecting snackbar and the timer.
					if(MainService.settings.authMethod == 1)
					{
						finish();
					}
					else
					{
						snackbar.setText(getString(R.string.connecting));
						snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
						snackbar.show();

						//Show timeout snackbar
						startInactivityTimer();
					}

					// The order is disconnect, set authInProgress, then reconnect, so the flag is
					// already true when the new connection attempt begins.
					MainService.deviceManager.disconnect();
					Log.d("MBM", "AuthSettingsActivity connect to address=" + MainService.settings.macAddress);
					MainService.deviceManager.authInProgress = true;
					MainService.deviceManager.reconnect();
				}
			});
		}
	}

	@Override
	public void onDestroy()
	{
		// Clearing the flag and cancelling the pending timeout stop a failure snackbar from firing
		// after the screen is gone.
		super.onDestroy();
		if(MainService.deviceManager != null)
			MainService.deviceManager.authInProgress = false;
		if(inactivityTimerHandler != null && inactivityTimerRunnable != null)
			inactivityTimerHandler.removeCallbacks(inactivityTimerRunnable);
		inactivityTimerRunnable = null;
		MainService.currentActivity = null;
	}
}
