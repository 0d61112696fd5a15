/*
 * Lets the user pick an installed app, or an "all apps" entry, and passes that choice to
 * AppNotificationEditActivity as a new package to configure. onCreate sets the shared static
 * context before loadAppList runs, because the list loader and the click handler both use it. The
 * switch rebuilds the list with or without every app, and picking an entry opens the editor and
 * closes this screen.
 */
package evmero.amazfitmaster.app_notification;

import android.content.Context;
import android.content.Intent;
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

public class AppChooseActivity extends AppCompatActivity
{
    /**
     * Holds the application context assigned in onCreate; loadAppList and the item click both read
     * it, so it must be set before the first load.
     */
    public static Context context;

    public void loadAppList(boolean showAllApps)
    {
        final ArrayList<AppInfo> apps = AppUtils.loadApps(context, showAllApps);

        // Index 0 is a pseudo entry whose package name is "all_apps", so list positions map
        // directly to indexes into apps.
        apps.add(0, new AppInfo(getString(R.string.all_apps), "all_apps"));

        final AppListAdapter adapter = new AppListAdapter(this, apps);
        final ListView appList = findViewById(R.id.apps_list);
        appList.setAdapter(adapter);

        appList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                AppInfo appInfo = (AppInfo) apps.get(position);

                Intent intent = new Intent(context, AppNotificationEditActivity.class);
                intent.putExtra("new_package", appInfo.packageName);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Closing the chooser means that going back from the editor does not return to
                // this list.
                AppChooseActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is chosen before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_choose_activity);

        context = getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(context.getString(R.string.choose_app));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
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

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // The first load passes false; after that, each toggle of the switch builds a fresh
        // adapter from a new load.
        loadAppList(false);

        SwitchCompat showAllSwitch = findViewById(R.id.show_all_apps);
        showAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean showSystemApps)
            {
                loadAppList(showSystemApps);
            }
        });
    }
}
