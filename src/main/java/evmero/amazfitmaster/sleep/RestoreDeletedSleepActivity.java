/*
 * Lists the sleep records that SleepDatabase.getDeleted returns and lets the user restore each one
 * or remove it for good. onCreate applies the theme, toolbar and status bar color, then calls
 * reloadSleeps, which rebuilds the list and its adapter from the database. Each choice in an
 * item's dialog writes to the database right away. The chart refresh and a fresh reloadSleeps are
 * then posted to the main thread, so the list shows the new database state. The static appContext
 * is set in onCreate and used for the toast after each choice.
 */
package evmero.amazfitmaster.sleep;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.HomeFragment;
import unnamed.MainPageFragment;
import unnamed.SleepDatabase;
import unnamed.SleepDbInfo;
import unnamed.SleepRecordAdapter;

public class RestoreDeletedSleepActivity extends AppCompatActivity
{
    /**
     * Static, and reassigned to the application context on every onCreate; the dialog handler uses
     * it to show its toast.
     */
    public static Context appContext;
    public ListView sleepListView;
    public ArrayList<SleepDbInfo> sleepList = new ArrayList<>();
    public SleepRecordAdapter sleepAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate and setContentView, because it only
        // affects views inflated after it is applied.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_deleted_sleep_activity);

        appContext = getApplicationContext();

        //Action bar
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        // When the layout has no toolbar, the action bar setup is skipped, but the drawer's status
        // bar color below is still set.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_sleep));

            //Set the toolbar color
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));

            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The toolbar's up arrow acts like the back button and closes this screen.
                    onBackPressed();
                }
            });
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setStatusBarBackgroundColor(MainActivity.toolbarColor);

        sleepListView = findViewById(R.id.list);
        reloadSleeps();
    }

    public void reloadSleeps()
    {
        // This method is called again from a posted runnable after every dialog action; it does
        // nothing if the list view was never found.
        if (sleepListView == null)
            return;

        final ArrayList<SleepDbInfo> sleepDBInfos = SleepDatabase.getDeleted();

        // On a null result, the old list and adapter stay in place, so the screen keeps showing
        // the records from the last load.
        if (sleepDBInfos == null) {
            AppUtils.logError("SleepSettingsActivity sleepDBInfos == null");
            return;
        }

        // The list and adapter are replaced, not patched, so a click position always indexes the
        // list loaded by this call.
        sleepList = sleepDBInfos;
        sleepAdapter = new SleepRecordAdapter(this, sleepList);
        sleepListView.setAdapter(sleepAdapter);

        // The listener is registered again on each reload; setOnItemClickListener replaces the one
        // set before.
        sleepListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
            {
                final String items[] = new String[]{getString(R.string.restore), getString(R.string.delete)};

                final AlertDialog.Builder builder = new AlertDialog.Builder(RestoreDeletedSleepActivity.this);
                builder.setTitle(getString(R.string.action)).setNegativeButton(R.string.close, null).setItems(items, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The record is read by the clicked position when an action is picked. The
                        // reload only runs after a pick, so the position still matches the row the
                        // user tapped.
                        final SleepDbInfo sleepDBInfo = sleepList.get(position);

                        // which is the index into items: 0 is restore and 1 is delete. The Close
                        // button has a null listener and never reaches this switch.
                        switch (which)
                        {
                            case 0:
                                // Restore
                                sleepDBInfo.deleted = 0;
                                SleepDatabase.updateRow(sleepDBInfo);
                                break;
                            case 1:
                                // Delete
                                SleepDatabase.removeSleep(sleepDBInfo.id);
                                break;
                        }

                        // Each chart is refreshed only when its fragment's static context has been
                        // set. reloadSleeps runs last, so the list reflects the change just
                        // written.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (MainPageFragment.appContext != null)
                                    MainPageFragment.updateSleepChart();
                                if (HomeFragment.appContext != null)
                                    HomeFragment.updateSleepChart();
                                reloadSleeps();
                            }
                        });

                        // The toast appears at once, before the posted refresh and reload have
                        // run.
                        AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
                    }
                }).show();
            }
        });
    }
}
