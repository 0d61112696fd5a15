/*
 * Shows the Google Fit screen: a sync-enabled checkbox, the access status, a connect or disconnect
 * button and four manual sync buttons for steps, heart rate, weight and sleep. The activity and
 * its views are held in static fields set in onCreate, so the static refreshViews and
 * showSyncProgress can be called without an instance; both do nothing until those fields are set.
 * Toggling the checkbox stores the gfSync setting and starts the connect flow when access is
 * missing. Each sync button runs its GoogleFitSync call on a new thread, and showSyncProgress
 * posts percentages back to the main thread.
 */
package evmero.amazfitmaster.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import unnamed.AppUtils;
import unnamed.SettingsDatabase;
import unnamed.GoogleFitSync;

public class GoogleFitSyncActivity extends AppCompatActivity
{
    /**
     * Last created instance; the connect and disconnect calls receive it.
     */
    public static Activity activity;
    /**
     * Application context for strings, access checks and the sync calls, shared by the static
     * methods and the worker threads.
     */
    public static Context appContext;

    /**
     * Progress label driven by showSyncProgress; it is hidden when the percent is zero or below.
     */
    public static TextView percentText;
    public static CheckBox enabledCheckBox;
    public static TextView statusText;

    /**
     * Shown only without access, while the disconnect and the four sync buttons are shown only
     * with it.
     */
    public static Button connectButton;
    public static Button disconnectButton;
    public static Button syncStepsButton;
    public static Button syncHeartRateButton;
    public static Button syncWeightButton;
    public static Button syncSleepButton;

    /**
     * Shows either the connect button or the disconnect and sync buttons, depending on
     * GoogleFitSync.hasAccess, and sets the status to yes or no. It does nothing before onCreate
     * has set activity and appContext, or while settings are null. Each call replaces the click
     * listeners set earlier.
     */
    public static void refreshViews()
    {
        if(activity == null || appContext == null || MainService.settings == null) return;

        String status;

        // The status starts as no and becomes yes only when access is granted.
        status = appContext.getString(R.string.no);

        // Setting the box here runs its change listener whenever the stored value differs from the
        // box, which stores the same gfSync value again and calls connectIfEnabled.
        if(enabledCheckBox != null) enabledCheckBox.setChecked(MainService.settings.gfSync == 1);

        boolean hasAccess = GoogleFitSync.hasAccess(appContext);

        if(hasAccess)
        {
            status = appContext.getString(R.string.yes);

            if(connectButton != null) connectButton.setVisibility(View.GONE);
            if(disconnectButton != null)
            {
                disconnectButton.setVisibility(View.VISIBLE);
                disconnectButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        GoogleFitSync.disconnect(activity, appContext);
                    }
                });
            }
            if(syncStepsButton != null)
            {
                syncStepsButton.setVisibility(View.VISIBLE);
                syncStepsButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // A sync already running, as GoogleFitSync.inProcess reports, is not
                        // started again; the user gets an in_process message instead.
                        if(GoogleFitSync.inProcess)
                        {
                            AppUtils.showMessage(appContext, appContext.getString(R.string.in_process));
                            return;
                        }

                        // The sync runs on a new thread so the click returns at once; the sync
                        // message is shown from that thread before the call starts.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AppUtils.showMessage(appContext, appContext.getString(R.string.sync));
                                GoogleFitSync.syncSteps(appContext, true);
                            }
                        }).start();
                    }
                });
            }
            if(syncHeartRateButton != null)
            {
                syncHeartRateButton.setVisibility(View.VISIBLE);
                syncHeartRateButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Same in-process check and worker thread as the steps button, here for
                        // heart rate.
                        if(GoogleFitSync.inProcess)
                        {
                            AppUtils.showMessage(appContext, appContext.getString(R.string.in_process));
                            return;
                        }

                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AppUtils.showMessage(appContext, appContext.getString(R.string.sync));
                                GoogleFitSync.syncHeartRate(appContext, true);
                            }
                        }).start();
                    }
                });
            }
            if(syncWeightButton != null)
            {
                syncWeightButton.setVisibility(View.VISIBLE);
                syncWeightButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Same in-process check and worker thread, here for weight.
                        if(GoogleFitSync.inProcess)
                        {
                            AppUtils.showMessage(appContext, appContext.getString(R.string.in_process));
                            return;
                        }

                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AppUtils.showMessage(appContext, appContext.getString(R.string.sync));
                                GoogleFitSync.syncWeight(appContext, true);
                            }
                        }).start();
                    }
                });
            }
            if(syncSleepButton != null)
            {
                syncSleepButton.setVisibility(View.VISIBLE);
                syncSleepButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Same in-process check and worker thread, here for sleep.
                        if(GoogleFitSync.inProcess)
                        {
                            AppUtils.showMessage(appContext, appContext.getString(R.string.in_process));
                            return;
                        }

                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AppUtils.showMessage(appContext, appContext.getString(R.string.sync));
                                GoogleFitSync.syncSleep(appContext, true);
                            }
                        }).start();
                    }
                });
            }
        }
        else
        {
            if(connectButton != null)
            {
                connectButton.setVisibility(View.VISIBLE);
                // Only this branch binds the connect button; once access exists it is hidden.
                connectButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        GoogleFitSync.connect(activity, appContext);
                    }
                });
            }
            if(disconnectButton != null) disconnectButton.setVisibility(View.GONE);
            if(syncStepsButton != null) syncStepsButton.setVisibility(View.GONE);
            if(syncHeartRateButton != null) syncHeartRateButton.setVisibility(View.GONE);
            if(syncWeightButton != null) syncWeightButton.setVisibility(View.GONE);
            if(syncSleepButton != null) syncSleepButton.setVisibility(View.GONE);
        }

        if(statusText != null)
        {
            statusText.setText(status);
        }
    }

    /**
     * Callable from any thread, because the update is posted to the main looper. A percent of 42
     * shows 42%, and 0 or below hides the label. Nothing changes before onCreate has found the
     * label.
     */
    public static void showSyncProgress(final int percent)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if(percentText == null) return;
                if(percent > 0)
                {
                    percentText.setVisibility(View.VISIBLE);
                    percentText.setText(percent + "%");
                }
                else percentText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts the connect flow only when sync is on and access is missing; turning sync off never
     * disconnects. It needs settings loaded and activity set.
     */
    public void connectIfEnabled()
    {
        if(MainService.settings.gfSync == 1 && !GoogleFitSync.hasAccess(appContext))
            GoogleFitSync.connect(activity, appContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        int theme;
        // The theme is chosen before super.onCreate and setContentView so the layout is inflated
        // with it.
        if(MainActivity.lightTheme)
        {
            theme = R.style.AppThemeLight_Transparent;
            setTheme(theme);
        }
        else
        {
            theme = R.style.AppThemeDark_Transparent;
            setTheme(theme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_fit_activity);

        // These static fields must be set before refreshViews below, which returns without them.
        appContext = getApplicationContext();
        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);

        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setTitle(appContext.getString(R.string.google_fit));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));

            // Opaque white title text.
            toolbar.setTitleTextColor(0xFFFFFFFF);

            // The navigation arrow behaves like the back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) { onBackPressed(); }
            });
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        statusText = findViewById(R.id.access_gf_status);
        percentText = findViewById(R.id.process_percent);
        connectButton = findViewById(R.id.connect_gf);
        disconnectButton = findViewById(R.id.disconnect_gf);
        syncStepsButton = findViewById(R.id.sync_steps);
        syncHeartRateButton = findViewById(R.id.sync_heartrate);
        syncWeightButton = findViewById(R.id.sync_weight);
        syncSleepButton = findViewById(R.id.sync_sleep);

        enabledCheckBox = findViewById(R.id.enabled);
        // Stores 1 or 0, saves the settings, then connects if sync is now on and access is
        // missing.
        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                MainService.settings.gfSync = b ? 1 : 0;

                SettingsDatabase.updateSettings();

                connectIfEnabled();
            }
        });

        // Draws the initial state once the views and the checkbox listener are in place.
        refreshViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
                // Only a successful result with this request code redraws the views; any other
                // code or a cancelled result leaves them unchanged.
                case 0x1388:
                {
                    refreshViews();

                    break;
                }
            }
        }
    }
}
