/*
 * Sleep settings screen built on MaterialPreferenceActivity. initContent registers this class as
 * the preference callbacks and sets the toolbar title, the preference key "sleep_preferences" and
 * the toolbar color. setHomeEnabled attaches click handlers to two preferences. "recalc_sleep"
 * asks for confirmation and then recalculates sleep data on a background thread before refreshing
 * the charts on the main thread. "restore_deleted_sleep" opens RestoreDeletedSleepActivity.
 * onPreferenceChanged calls setHomeEnabled again, so every preference change re-attaches both
 * handlers.
 */
package evmero.amazfitmaster.sleep;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import unnamed.AppUtils;
import unnamed.HomeFragment;
import unnamed.MainPageFragment;
import unnamed.SettingsFragment;
import unnamed.SleepDatabase;

public class SleepSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    /**
     * This is an instance field, unlike the static appContext in the other sleep screens. It is
     * set in onCreate and read by both click handlers for the toasts and the activity start.
     */
    public Context appContext;

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        // Registering this class lets the base activity pass preference events, such as
        // onPreferenceChanged, back to it.
        setCallbacks(this);

        //Config the toolbar
        setToolbarTitle(getString(R.string.sleep_settings));
        setPreferenceKey("sleep_preferences");
        //Set the toolbar color
        setToolbarColor(MainActivity.moduleSleep);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handlers read appContext only when a preference is clicked, which happens after
        // onCreate has returned and set it.
        appContext = getApplicationContext();
    }

    @Override
    public View onCreateView(String parent, Context context, AttributeSet attrs)
    {
        // Inflation is passed straight to the base class with no change.
        return super.onCreateView(parent, context, attrs);
    }

    @Override
    public void setHomeEnabled(boolean enable)
    {
        // Without service settings, no handlers are attached, and clicks on both preferences fall
        // back to their default behavior.
        if (MainService.settings == null) {
            AppUtils.logError("SleepSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }

        final SettingsFragment fragment = getSettingsFragment();
        // If the settings fragment does not exist yet, nothing is wired; a later call through
        // onPreferenceChanged can attach the handlers.
        if (fragment == null)
            return;

        Preference pTestButton = fragment.findPreference("recalc_sleep");
        // setOnPreferenceClickListener replaces any earlier handler, so the repeated calls from
        // onPreferenceChanged do not stack up handlers.
        pTestButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Both dialog buttons share one listener; only BUTTON_POSITIVE does any
                        // work, and the negative button just closes the dialog.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                AppUtils.showToast(appContext, R.string.recalc_sleep_in_process, Toast.LENGTH_SHORT);

                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The full recalculation runs off the main thread so the
                                        // settings screen keeps responding while it works.
                                        SleepDatabase.updateSleepData(true);

                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        // Chart views can only be updated on the main thread, so
                                        // the refresh is posted to the main looper once the
                                        // recalculation has finished.
                                        mainHandler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (MainPageFragment.appContext != null)
                                                    MainPageFragment.updateSleepChart();
                                                if (HomeFragment.appContext != null)
                                                    HomeFragment.updateSleepChart();
                                            }
                                        });

                                        AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
                                    }
                                }).start();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(SleepSettingsActivity.this);
                builder.setTitle(getString(R.string.confirm)).setMessage(getString(R.string.recalc_sleep_hint))
                        .setPositiveButton(getString(R.string.recalc_sleep), confirmListener)
                        .setNegativeButton(getString(R.string.close), confirmListener).show();

                // Returning false means this handler has not consumed the click, so the
                // preference's default click handling still runs.
                return false;
            }

        });

        Preference pRestoreDeletedSleep = fragment.findPreference("restore_deleted_sleep");
        pRestoreDeletedSleep.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent setSleepStartIntent = new Intent(appContext, RestoreDeletedSleepActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed here because the activity is started from the
                // application context, not from an activity context.
                setSleepStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(setSleepStartIntent);

                return false;
            }

        });
    }

    @Override
    public void refreshPreferences2() { }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Any preference change runs the wiring in setHomeEnabled again, which re-attaches both
        // click handlers.
        setHomeEnabled(false);
    }
}
