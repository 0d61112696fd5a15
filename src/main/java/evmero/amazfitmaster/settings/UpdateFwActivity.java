/*
 * Lets the user pick a firmware-type file, confirms it, reads it to identify its type, and hands
 * it to MainService.deviceManager for upload. A file arrives in one of two ways: the in-screen
 * chooser result reaches onActivityResult, or an incoming intent's data or EXTRA_STREAM reaches
 * handleIntentData. Both then go through confirmFirmwareFile and loadFirmwareFile, which runs the
 * update on a worker thread. The views and appContext are static, so the static helpers
 * refreshCurrentVersion and showProgress can post updates to the main thread without an instance.
 * They skip views that onDestroy has cleared. onCreate requires MainService to be running;
 * otherwise it starts the service, relaunches this screen with the same URI and finishes.
 */
package evmero.amazfitmaster.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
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

public class UpdateFwActivity extends AppCompatActivity {

    /**
     * Application context, set in onCreate before anything else uses it; null until the first
     * instance is created.
     */
    public static Context appContext;
    /**
     * Static so showProgress can reach it; onDestroy sets it back to null.
     */
    public static TextView progressView;
    public static ProgressBar progressBar;
    public static TextView currentVersionView;


    /**
     * Posts to the main looper, so it may be called from any thread. Does nothing until an
     * instance has set appContext.
     */
    public static void refreshCurrentVersion() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appContext == null) return;
                // The version is only shown once the device profile is available
                if (MainService.deviceManager != null && MainService.deviceManager.profile != null && MainService.deviceManager.profile.available) {
                    String version = MainService.deviceManager.profile.getFirmwareVersion();
                    if (currentVersionView != null)
                        currentVersionView.setText(version);
                }
            }
        });
    }

    /**
     * A null text hides the label and a progress of -1 hides the bar, and each view is handled on
     * its own. For example showProgress(40, s) shows both with the bar at 40, while
     * showProgress(-1, null) hides both.
     */
    public static void showProgress(final int progress, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressView != null)
                    if (text != null) {
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setText(text);
                    } else
                        progressView.setVisibility(View.GONE);
                if (progressBar != null)
                    if (progress != -1) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    } else
                        progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Data URIs come first, with EXTRA_STREAM as the fallback for shared files. When
     * CommandHelper.refreshState() is false the user gets func_limit and nothing is loaded. A path
     * that cannot be resolved arrives here as null and confirmFirmwareFile reports it.
     */
    public void handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri != null) {
            if (!CommandHelper.refreshState())
                CommandHelper.notifyUser(appContext, R.string.func_limit);
            else {
                String path = AppUtils.getPathFromUri(this, uri);
                confirmFirmwareFile(path);
            }
        }
    }

    /**
     * Both dialog buttons share one listener, and only the positive one starts loading; the
     * negative button just dismisses the dialog.
     */
    public void confirmFirmwareFile(final String path) {
        if (path == null) {
            AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
            return;
        }
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    loadFirmwareFile(path);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.firmware_from_file_confirm) + "\n" + path + "\n\n" + getString(R.string.fw_disclaimer));
        builder.setPositiveButton(getString(R.string.yes), onClickListener);
        builder.setNegativeButton(getString(R.string.close), onClickListener);
        builder.show();
    }

    /**
     * Reads the whole file into memory so its type can be identified. A read error shows
     * open_file_error and stops there.
     */
    public void loadFirmwareFile(final String path) {
        if (path == null) return;
        byte[] data = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            // The array is sized to the whole file, so the file is held in memory before
            // identification.
            data = new byte[(int) raf.length()];
            raf.readFully(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(appContext, getString(R.string.open_file_error), Toast.LENGTH_LONG);
            return;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // identifyFirmware looks only at the bytes; INVALID stops here before any device work.
        FirmwareType type = FirmwareUpgradeRunnable.identifyFirmware(data);
        if (type == FirmwareType.INVALID) {
            AppUtils.showToast(appContext, getString(R.string.fw_type_invalid), Toast.LENGTH_LONG);
            return;
        } else {
            // A type not listed in the switch leaves this empty, so the toast below shows blank
            // text and loading goes on.
            String type_info = "";
            switch (type) {
                case RESOURCE:
                    type_info = getString(R.string.fw_type_resource);
                    break;
                case RESOURCE_COMPRESSED:
                    type_info = getString(R.string.fw_type_resource_compressed);
                    break;
                case FIRMWARE:
                    type_info = getString(R.string.fw_type_firmware);
                    break;
                case FIRMWARE_GPS:
                case FIRMWARE_GPS_CEP:
                case FIRMWARE_GPS_ALM:
                    type_info = getString(R.string.fw_type_gps);
                    break;
                case FIRMWARE_DIAL:
                    type_info = getString(R.string.fw_type_watchface);
                    break;
                case FONT:
                    type_info = getString(R.string.fw_type_font);
                    break;
                case FONT_LATIN:
                    type_info = getString(R.string.fw_type_font_latin);
                    break;
            }
            AppUtils.showToast(appContext, type_info, Toast.LENGTH_LONG);
        }
        // Built from the path and the detected type; the bytes read above are used only for
        // identification.
        final FirmwareInfo fwFromFile = new FirmwareInfo(path, type);
        AppUtils.log("UpdateFwActivity.onActivityResult fwFromFile path=" + path);
        // Runs off the main thread because the connection check and the update are device calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On a failed check the thread exits before the busy flag is raised.
                if (!MainService.deviceManager.checkConnection())
                    return;
                // updateInProgress works as a busy flag. A second request while it is set is
                // refused with wait_firmware. The flag is raised before the update starts, so a
                // concurrent request sees it.
                synchronized (MainService.deviceManager) {
                    if (MainService.deviceManager.updateInProgress) {
                        AppUtils.showToast(appContext, appContext.getString(R.string.wait_firmware), Toast.LENGTH_SHORT);
                        return;
                    }
                    MainService.deviceManager.updateInProgress = true;
                }
                // hasExtraFirmware decides which update routine receives the file.
                if (MainService.deviceManager.hasExtraFirmware()) {
                    MainService.deviceManager.runExtraFirmwareUpdate(fwFromFile, false);
                } else
                    MainService.deviceManager.runFirmwareUpdate(fwFromFile, false);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 120 is the request code the load button passes to the chooser in onCreate.
        if (resultCode == RESULT_OK && requestCode == 120) {
            Uri uri = data.getData();
            String path = AppUtils.getPathFromUri(this, uri);
            confirmFirmwareFile(path);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for it to apply to this
        // screen.
        this.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_fw_activity);

        // Set first because the service-start branch below needs it.
        appContext = getApplicationContext();

        // Without a running service, start it and reopen this activity with the same data
        if (MainService.context == null) {
            AppUtils.log("UpdateFwActivity.onCreate start MainService");
            ContextCompat.startForegroundService(appContext, new Intent(appContext, MainService.class));
            finish();
            // The relaunch is started from the application context, which is why it carries
            // FLAG_ACTIVITY_NEW_TASK. An EXTRA_STREAM URI is moved into the data field.
            Intent appIntent = new Intent(appContext, UpdateFwActivity.class);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = getIntent().getData();
            if (uri == null) {
                uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            }
            if (uri != null)
                appIntent.setData(uri);
            appContext.startActivity(appIntent);
            return;
        }

        // The toolbar is optional in the layout; its back arrow behaves like the system back key.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.amazfit_firmware));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // These assignments replace any views held by an earlier instance, which is why onDestroy
        // compares before clearing.
        progressView = findViewById(R.id.progress);
        progressBar = findViewById(R.id.progress_bar);

        currentVersionView = findViewById(R.id.current_version);

        // The label stays hidden until showProgress sends text; the bar keeps its layout
        // visibility.
        progressView.setVisibility(View.GONE);

        refreshCurrentVersion();

        // Guarded like handleIntentData. It opens a chooser for any MIME type, and its result
        // returns to onActivityResult with code 120.
        Button button = findViewById(R.id.load_fw_from_file);
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CommandHelper.refreshState())
                        CommandHelper.notifyUser(appContext, R.string.func_limit);
                    else {
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select a file"), 120);
                    }
                }
            });

        // Called last so the views and the dialog context are ready when a file arrives with the
        // launch intent.
        handleIntentData();
    }

    @Override
    protected void onDestroy() {
        // Only clear the static views if they still belong to this screen.
        if (progressView != null && progressView == findViewById(R.id.progress)) {
            progressView = null;
            progressBar = null;
            currentVersionView = null;
        }
        super.onDestroy();
    }
}
