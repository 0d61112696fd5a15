/*
 * Shows ten watchface images and a file button, and sends the chosen watchface to the device as a
 * dial firmware update. An image click calls updateDialFromAssets with its number 1–10, which
 * becomes the name watchface<N>.bin; the file button opens a system picker whose result, after a
 * confirmation dialog, goes to updateDialFromFile. Both paths run on a worker thread, claim
 * deviceManager.updateInProgress inside a block synchronized on the device manager, start the
 * update by the extra-firmware or normal route and open UpdateFwActivity. The file path first
 * reads the whole file and accepts it only when it is identified as a dial image.
 */
package evmero.amazfitmaster.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.AppUtils;
import unnamed.CommandHelper;
import unnamed.FirmwareInfo;
import unnamed.FirmwareType;
import unnamed.FirmwareUpgradeRunnable;

public class ChooseWatchfaceActivity extends AppCompatActivity
{
	/**
	 * Application context kept in a static field so the worker threads can show toasts and start
	 * activities.
	 */
	public static Context appContext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate so the layout is inflated with it.
		final int themeId = MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent;
		this.setTheme(themeId);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_watchface);
		appContext = this.getApplicationContext();

		final Toolbar toolbar = this.findViewById(R.id.toolbar);
		if(toolbar != null)
		{
			this.setSupportActionBar(toolbar);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			this.getSupportActionBar().setTitle(appContext.getString(R.string.choose_watchface));
			// The action bar and the status bar behind the drawer both take MainActivity's toolbar
			// color.
			final Drawable toolbarColor = new ColorDrawable(MainActivity.toolbarColor);
			this.getSupportActionBar().setBackgroundDrawable(toolbarColor);
			toolbar.setTitleTextColor(Color.WHITE);
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onBackPressed();
				}
			});
		}

		final DrawerLayout mDrawerLayout = this.findViewById(R.id.drawer_layout);
		mDrawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

		ImageView watchface1 = this.findViewById(R.id.watchface1);
		ImageView watchface2 = this.findViewById(R.id.watchface2);
		ImageView watchface3 = this.findViewById(R.id.watchface3);
		ImageView watchface4 = this.findViewById(R.id.watchface4);
		ImageView watchface5 = this.findViewById(R.id.watchface5);
		ImageView watchface6 = this.findViewById(R.id.watchface6);
		ImageView watchface7 = this.findViewById(R.id.watchface7);
		ImageView watchface8 = this.findViewById(R.id.watchface8);
		ImageView watchface9 = this.findViewById(R.id.watchface9);
		ImageView watchface10 = this.findViewById(R.id.watchface10);

		// Each image sends its own number, e.g. watchface3 leads to the name watchface3.bin.
		watchface1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(1);
			}
		});

		watchface2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(2);
			}
		});

		watchface3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(3);
			}
		});

		watchface4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(4);
			}
		});

		watchface5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(5);
			}
		});

		watchface6.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(6);
			}
		});

		watchface7.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(7);
			}
		});

		watchface8.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(8);
			}
		});

		watchface9.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(9);
			}
		});

		watchface10.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialFromAssets(10);
			}
		});

		final Button updateButton = this.findViewById(R.id.choose_watchface_from_file);
		if(updateButton != null)
		{
			// When refreshState returns false, the button only shows the func_limit notice and no
			// picker opens.
			if(!CommandHelper.refreshState())
				updateButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						CommandHelper.notifyUser(appContext, R.string.func_limit);
					}
				});
			else
				updateButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Any MIME type is offered because identifyFirmware checks the content
						// later; request code 121 ties the pick to onActivityResult.
						Intent intent = new Intent();
						intent.setType("*/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent, "Select a file"), 121);
					}
				});
		}
	}

	/**
	 * Runs on a worker thread. Nothing is sent when the device is not connected. While
	 * updateInProgress is set, a new request only shows wait_firmware. This method sets the flag
	 * before it starts the update.
	 */
	public void updateDialFromAssets(final int dialId)
	{
		AppUtils.logDebug("ChooseWatchfaceActivity.UpdateDialFromAssets id=" + dialId);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked before the lock; a missing connection ends the thread without a message
				// from this method.
				if(!MainService.deviceManager.checkConnection())
					return;

				// The test and the set happen in one synchronized block, so two requests from this
				// screen cannot both start an update.
				synchronized(MainService.deviceManager)
				{
					if(MainService.deviceManager.updateInProgress)
					{
						AppUtils.showToast(appContext, appContext.getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
						return;
					}

					MainService.deviceManager.updateInProgress = true;
				}

				final FirmwareInfo firmwareInfo = new FirmwareInfo("watchface" + dialId + ".bin", FirmwareType.FIRMWARE_DIAL);

				// Devices that report extra firmware take the extra update route; the second
				// argument is true for the built-in images and false for a picked file.
				if(MainService.deviceManager.hasExtraFirmware())
					MainService.deviceManager.runExtraFirmwareUpdate(firmwareInfo, true);
				else
					MainService.deviceManager.runFirmwareUpdate(firmwareInfo, true);

				// Started from the application context, which Android only allows with
				// FLAG_ACTIVITY_NEW_TASK.
				final Intent intent = new Intent(appContext, UpdateFwActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
		}).start();
	}

	public void updateDialFromFile(final String path)
	{
		AppUtils.logDebug("ChooseWatchfaceActivity.UpdateDialFromFile path=" + path);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] firmware = null;
				RandomAccessFile f = null;
				try
				{
					// The whole file is read into memory, with its length taken as an int;
					// firmware stays null only on the error paths, which return.
					f = new RandomAccessFile(path, "r");
					firmware = new byte[(int)f.length()];
					f.readFully(firmware);
				}
				catch(FileNotFoundException e)
				{
					e.printStackTrace();
					AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
					return;
				}
				catch(IOException e)
				{
					e.printStackTrace();
					AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
					return;
				}
				finally
				{
					// The finally block closes the file on success and on both error paths.
					if(f != null)
					{
						try
						{
							f.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				// Only dial images are accepted; any other identified type shows fw_type_invalid
				// and nothing is sent.
				final FirmwareType ft = FirmwareUpgradeRunnable.identifyFirmware(firmware);
				if(ft != FirmwareType.FIRMWARE_DIAL)
				{
					AppUtils.showToast(appContext, getString(R.string.fw_type_invalid), Toast.LENGTH_LONG);
					return;
				}

				// The connection is checked after the file is validated, so a wrong file is
				// reported even while disconnected.
				if(!MainService.deviceManager.checkConnection())
					return;

				synchronized(MainService.deviceManager)
				{
					if(MainService.deviceManager.updateInProgress)
					{
						AppUtils.showToast(appContext, appContext.getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
						return;
					}

					MainService.deviceManager.updateInProgress = true;
				}

				// Unlike the built-in path, FirmwareInfo gets the full file path here.
				final FirmwareInfo firmwareInfo = new FirmwareInfo(path, FirmwareType.FIRMWARE_DIAL);

				if(MainService.deviceManager.hasExtraFirmware())
					MainService.deviceManager.runExtraFirmwareUpdate(firmwareInfo, false);
				else
					MainService.deviceManager.runFirmwareUpdate(firmwareInfo, false);

				final Intent intent = new Intent(appContext, UpdateFwActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Only confirmed results of the file picker with request code 121 are handled.
		if(resultCode == RESULT_OK && requestCode == 121)
		{
			// A content URI that cannot be turned into a file path shows open_file_error and no
			// dialog.
			final String path = AppUtils.getPathFromUri(this, intent.getData());
			if(null != path)
			{
				// One listener serves both buttons; only the positive button starts the update.
				final DialogInterface.OnClickListener fwZipListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(which == DialogInterface.BUTTON_POSITIVE)
							updateDialFromFile(path);
					}
				};

				new AlertDialog.Builder(ChooseWatchfaceActivity.this)
						.setTitle(getString(R.string.warning))
						.setMessage(getString(R.string.watchface_from_file_confirm) + "\n" + path + "\n\n" + getString(R.string.fw_disclaimer))
						.setPositiveButton(getString(R.string.yes), fwZipListener)
						.setNegativeButton(getString(R.string.close), fwZipListener)
						.show();
			}
			else
			{
				AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
			}
		}
	}
}
