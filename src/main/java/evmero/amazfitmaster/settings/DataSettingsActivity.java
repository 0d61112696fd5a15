/*
 * Backs the data settings screen. It wires the user info, import and export entries, shows the
 * stored log-file and distance-unit values, and writes changes back. setHomeEnabled binds the
 * click listeners and copies MainService.settings onto the screen, and it is called again after
 * each change to redraw. A distance-unit change is written to the connected device on a worker
 * thread, with updatingSettings set so that preference events raised meanwhile are ignored until
 * the main-thread refresh clears it. A file picked for import returns in onActivityResult, which
 * swaps the database and then reloads the settings and the device connection.
 */
package evmero.amazfitmaster.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

import java.io.File;

import unnamed.AppUtils;
import unnamed.CommandHelper;
import unnamed.DatabaseHelper;
import unnamed.Settings;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

public class DataSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.PreferenceCallbacks
{
    /**
     * Application context set in onCreate; the click listeners, the worker thread and the import
     * toasts use it rather than the activity.
     */
    public Context context;
    /**
     * True from the start of a device write until the main-thread refresh after it.
     * onPreferenceChanged returns at once while it is set, so changes made by the refresh itself,
     * or by the user meanwhile, are not written.
     */
    public boolean updatingSettings = false;

    /**
     * Request code for the file chooser opened by the import entry; onActivityResult handles only
     * results carrying it.
     */
    public static int pickFileRequestCode = 0x94;

    @Override
    public void initContent(Bundle savedInstanceState)
    {
        // Registers this activity for the preference callbacks and binds the screen to the
        // data_preferences set.
        setCallbacks(this);
        setToolbarTitle(getString(R.string.data_settings));
        setPreferenceKey("data_preferences");
        setToolbarColor(MainActivity.toolbarColor);
    }

    @Override
    public void setHomeEnabled(boolean flag)
    {
        // Without loaded settings nothing can be shown, so the screen keeps its saved preference
        // values and no listeners are bound.
        if(MainService.settings == null)
        {
            AppUtils.logError("DataSettingsActivity.onCreatePreferences MainService.mSettingsInfo == null");
            return;
        }

        SettingsFragment screen = getSettingsFragment();

        if(screen == null) return;

        Preference user_info = screen.findPreference("user_info");
        Preference import2 = screen.findPreference("import");
        Preference export = screen.findPreference("export");
        CheckBoxPreference log_file = (CheckBoxPreference) screen.findPreference("log_file");
        ListPreference distance_unit = (ListPreference) screen.findPreference("distance_unit");

        // Each call sets these listeners anew, replacing the previous ones. Returning false leaves
        // the click to the preference's default handling.
        user_info.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(context, UserInfoSettingsActivity.class);
                // The intent is started from the application context, which is not an activity,
                // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return false;
            }
        });

        import2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Both import and export are refused, with a func_limit notice, when
                // CommandHelper.refreshState reports false.
                if(!CommandHelper.refreshState())
                {
                    CommandHelper.notifyUser(context, R.string.func_limit);
                    return false;
                }

                // Any file type may be chosen; the pick is resolved to a path and checked only
                // after it returns to onActivityResult.
                Intent intent = new Intent()
                        .setType("*/*")
                        .setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, "Select a file"), pickFileRequestCode);

                return false;
            }
        });

        export.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                if(!CommandHelper.refreshState())
                {
                    CommandHelper.notifyUser(context, R.string.func_limit);
                    return false;
                }

                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType("text/plain");
                // Shares the database file itself, as a file URI under external storage at
                // folderName/databaseName, through an ACTION_SEND chooser.
                intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/" + DatabaseHelper.folderName + "/" + DatabaseHelper.databaseName)));
                startActivity(Intent.createChooser(intentShareFile, getString(R.string.export_db)));

                return false;
            }
        });

        // The list index is the stored distanceUnit itself, so 0 selects the first entry and 1 the
        // second; the stored value has to be a valid index.
        log_file.setChecked(MainService.settings.logFile == 1);
        distance_unit.setValueIndex(MainService.settings.distanceUnit);
    }

    @Override
    public void refreshPreferences2()
    {

    }

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key)
    {
        if(updatingSettings) return;

        if(MainService.settings == null || MainService.deviceManager == null)
        {
            AppUtils.logError("DataSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null");
            return;
        }

        // A log-file change is only stored locally; it needs no device write and no connection.
        if(key.equals("log_file"))
        {
            int val = AppUtils.getCheckBoxValue(prefs, "log_file", Settings.defaultLogFile);

            MainService.settings.logFile = val;
            SettingsDatabase.updateSettings();
        }
        else if(key.equals("distance_unit"))
        {
            // Without a connection the change is dropped, and the refresh puts the stored unit
            // back on the screen.
            if(!MainService.deviceManager.checkConnection())
            {
                setHomeEnabled(false);
                refreshPreferences2();
                return;
            }

            updatingSettings = true;

            // Falls back to Settings.sportMode when the key has no value.
            final int unit = AppUtils.getListValue(prefs, "distance_unit", Settings.sportMode);

            // Writes the unit to the device off the main thread, then refreshes the screen
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // queryStatus gets true only for unit 1. On failure the stored unit is left as
                    // it was, so the refresh shows the old choice again.
                    boolean write_success = MainService.deviceManager.amazfitUtil.queryStatus(unit == 1);

                    if(!write_success)
                    {
                        AppUtils.showToast(context, context.getString(R.string.write_error), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        MainService.settings.distanceUnit = unit;
                        SettingsDatabase.updateSettings();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setHomeEnabled(false);
                            // The flag is cleared only after the refresh, so the value changes
                            // that setHomeEnabled makes are still ignored.
                            updatingSettings = false;
                        }
                    });
                }
            }).start();
        }

        // For distance_unit this runs at once, before the worker thread ends and while
        // updatingSettings is already set, so it redraws the stored unit until the posted refresh
        // runs.
        setHomeEnabled(false);
        refreshPreferences2();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes produce no toast.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == pickFileRequestCode)
            {
                boolean importSuccsess = false;

                Uri uri;
                uri = data.getData();

                // A null URI skips the import and ends in the sync_error toast.
                if (uri != null)
                {
                    String path = AppUtils.getPathFromUri(this, uri);

                    if (path == null)
                    {
                        AppUtils.showToast(context, getString(R.string.open_file_error), Toast.LENGTH_LONG);
                        return;
                    }

                    AppUtils.log("DataSettingsActivity.onActivityResult importDB path=" + path);

                    // Replaces the database with the chosen file and reloads everything that depends on it
                    try
                    {
                        File from = new File(path);

                        if (from.exists())
                        {
                            // The device is disconnected before the import and reconnected
                            // afterwards, whether or not the import succeeds. A missing file
                            // keeps it connected.
                            MainService.deviceManager.disconnectDevice(false);

                            if (MainService.storage.importDatabase(from))
                            {
                                // After a successful import the storage helper is recreated first,
                                // then the settings are re-read, the utilities reinitialised and
                                // the device reconnected.
                                MainService.storage = new DatabaseHelper(context);
                                MainService.settings = SettingsDatabase.getSettings();
                                MainService.initUtils();
                                MainService.deviceManager.reconnect();

                                importSuccsess = true;
                            }
                            else
                            {
                                MainService.deviceManager.reconnect();
                            }
                        }
                    } catch (NullPointerException ex) {
                        // A NullPointerException anywhere in the import is logged and reported as
                        // a failed import through the toast below.
                        AppUtils.logError("DataSettingsActivity.onActivityResult NullPointerException: " + ex.getMessage());
                    }
                }

                AppUtils.showToast(context, importSuccsess ? getString(R.string.done) : getString(R.string.sync_error), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken after super.onCreate; the listeners, the worker thread and the toasts read it.
        context = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
}
