/*
 * Lets the user pick a player app from a list whose first row means no player. A tap stores the
 * package in the static chosenPackage and closes the screen, and onDestroy then runs the static
 * onPackageChosen callback that the caller placed there. The caller therefore reads the result
 * only inside that callback. A switch reloads the list with either all apps or the default subset
 * from AppUtils.listApps.
 */
package evmero.amazfitmaster.func_button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.AppListAdapter;
import unnamed.AppUtils;
import unnamed.Settings;

public class PlayerPackageChooseActivity extends AppCompatActivity
{
    public static Context appContext;

    /**
     * Shared with the caller; only a list tap writes it, and this class never resets it.
     */
    public static String chosenPackage;

    /**
     * Set by the caller before it starts this screen, and run from onDestroy.
     */
    public static Runnable onPackageChosen;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(MainActivity.lightTheme == true ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_choose_activity);

        appContext = getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_app));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        loadApps(false);

        SwitchCompat showAllAppsSwitch = findViewById(R.id.show_all_apps);
        showAllAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                loadApps(isChecked);
            }
        });
    }

    /**
     * Builds a new adapter and click listener on each call, so a tapped position always indexes
     * the list loaded in that same call. For example, position 0 is the no-player row.
     */
    public void loadApps(boolean showAll)
    {
        final ArrayList<AppInfo> apps = AppUtils.listApps(appContext, showAll);

        // Index 0 holds Settings.defaultPlayerPackage, which the profile screen treats as no
        // player chosen.
        apps.add(0, new AppInfo(getString(R.string.no_choosen), Settings.defaultPlayerPackage));

        AppListAdapter aai = new AppListAdapter(this, apps);

        ListView listView = findViewById(R.id.apps_list);
        listView.setAdapter(aai);

        listView.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                chosenPackage = apps.get(position).packageName;

                finish();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Runs on every destroy, whether or not a row was tapped.
        if (onPackageChosen != null)
        {
            onPackageChosen.run();
        }
    }
}
