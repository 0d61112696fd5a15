/*
 * Lists the stored weight profiles and lets the user add one. Its state lives in static fields, so
 * refreshList can run here and from WeightProfileEditActivity without an instance: it reloads the
 * profiles from ProfileRepository and rebuilds the adapter. The add button opens
 * WeightProfileEditActivity for a new profile, subject to the paid-state check. onDestroy clears
 * the list references only for the instance that set them.
 */
package evmero.amazfitmaster.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.ProfileItem;
import unnamed.ProfileRepository;
import unnamed.ProfileListAdapter;
import unnamed.CommandHelper;
import unnamed.AppUtils;

public class WeightProfilesSettingsActivity extends AppCompatActivity
{
    public static ArrayList<ProfileItem> profiles;
    public static DynamicRecyclingView listView;
    public static Context appContext;
    public static Activity activity;

    public static void refreshList()
    {
        // profiles is replaced even when the view is gone, so the add button counts fresh data. A
        // null result is logged and leaves profiles null, which the add button treats as having no
        // profiles.
        profiles = ProfileRepository.getProfiles();

        if (profiles == null)
        {
            AppUtils.logError("WeightProfilesSettingsActivity.UpdateListView mList == null");
            return;
        }

        if (listView == null)
            return;

        // Each refresh gives the view the array and a newly built adapter, rather than updating
        // the old one.
        listView.setArray(profiles);
        final ProfileListAdapter arrayAdapter = new ProfileListAdapter(appContext, profiles);
        listView.setAdapter(arrayAdapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weight_profiles_activity);

        appContext = getApplicationContext();
        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.profiles_settings));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.colorPrimary));
            // The title text is white, given as the ARGB value 0xFFFFFFFF.
            toolbar.setTitleTextColor(0xFFFFFFFF);

            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.colorPrimary);

        listView = findViewById(R.id.list);
        listView.setChoiceMode(1);
        listView.setLongClickable(true);

        // listView must be assigned before this call; otherwise refreshList loads the profiles but
        // skips the view.
        refreshList();

        final Button addButton = findViewById(R.id.add_button);
        if (addButton != null)
        {
            addButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // With paid false and one profile, the func_limit message is shown. With paid
                    // false and no profiles, or a null list, the editor opens.
                    boolean paid = CommandHelper.refreshState();

                    // Without the full version only one profile is allowed
                    if (paid || (profiles == null || profiles.size() < 1))
                    {
                        final Intent intent = new Intent(WeightProfilesSettingsActivity.appContext, WeightProfileEditActivity.class);
                        intent.putExtra("new_profile", true);
                        // Starting an activity from the application context rather than from an
                        // activity requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WeightProfilesSettingsActivity.appContext.startActivity(intent);
                    }
                    else
                        CommandHelper.notifyUser(WeightProfilesSettingsActivity.appContext, R.string.func_limit);
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        // A newer instance may already have replaced activity and listView, so only the instance
        // that owns them clears them; appContext stays set.
        if (activity == this)
        {
            activity = null;
            listView = null;
        }
        super.onDestroy();
    }
}
