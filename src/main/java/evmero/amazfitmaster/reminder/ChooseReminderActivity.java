/*
 * Shows the five repeat modes a new reminder can have, as a list. Tapping a row opens
 * ReminderEditActivity with that row's id in the "new_reminder_repeat_mode" extra and closes this
 * screen. The theme and the toolbar and status-bar colours come from static settings in
 * MainActivity.
 */
package evmero.amazfitmaster.reminder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.ArrayList;

import unnamed.ItemAdapter;
import unnamed.IdLabelPair;

public class ChooseReminderActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used later by the item click listener to start the editor. Because it is
     * the application context and not an Activity, the start needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context appContext;
    /**
     * Looked up by list position, so the id sent is the pair's own id. Entries are added with ids
     * 0 to 4 in order, so position and id match.
     */
    public ArrayList<IdLabelPair> repeatModes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be applied before super.onCreate and setContentView, or the inflated
        // views would not use it.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_choose_activity);

        appContext = getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_reminder));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar's up arrow acts the same as the system back button.
                    ChooseReminderActivity.this.onBackPressed();
                }
            });
        }

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        repeatModes = new ArrayList<>();
        // ReminderEditActivity uses the id both as the index into its repeat-mode ListPreference
        // and to enable day selection only for id 4. Reordering these entries or their ids changes
        // the meaning of every mode.
        repeatModes.add(new IdLabelPair(0, getString(R.string.one_time_reminder)));
        repeatModes.add(new IdLabelPair(1, getString(R.string.every_day)));
        repeatModes.add(new IdLabelPair(2, getString(R.string.every_month)));
        repeatModes.add(new IdLabelPair(3, getString(R.string.every_year)));
        repeatModes.add(new IdLabelPair(4, getString(R.string.every_custom_days)));
        ItemAdapter adapter = new ItemAdapter(this, repeatModes);
        ListView lvRepeatModes = findViewById(R.id.list);
        lvRepeatModes.setAdapter(adapter);
        lvRepeatModes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IdLabelPair chooseItem = repeatModes.get(position);

                Intent reminderEditIntent = new Intent(appContext, ReminderEditActivity.class);
                reminderEditIntent.putExtra("new_reminder_repeat_mode", chooseItem.id);
                reminderEditIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The list picks the mode only. The editor creates the database row when it
                // receives a repeat mode with no "id" extra.
                appContext.startActivity(reminderEditIntent);

                // This screen is finished so that leaving the editor does not return to the mode
                // picker.
                finish();
            }
        });
    }
}
