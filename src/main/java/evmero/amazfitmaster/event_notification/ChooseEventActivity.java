/*
 * Lists the event types from the events_array resource and lets the user pick one to create a
 * notification for. Each list entry pairs a label with its position in that array. A tap passes
 * that position as the "new_event" extra to EventNotificationEditActivity, which uses it as the
 * event type and to look up the title. The picker closes itself after launching the editor.
 */
package evmero.amazfitmaster.event_notification;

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

import unnamed.IdLabelPair;
import unnamed.ItemAdapter;

public class ChooseEventActivity extends AppCompatActivity{

    public ArrayList<IdLabelPair> events;
    /**
     * Set in onCreate from the application context and used both for the toolbar title string and
     * to start the editor activity.
     */
    public static Context appContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_choose_activity);
        appContext = getApplicationContext();
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_event));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            // The up arrow behaves like the back button, returning to whatever opened the picker.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1)
                {
                    onBackPressed();
                }
            });
        }
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        events = new ArrayList<>();
        String[] eventsArray = getResources().getStringArray(R.array.events_array);
        // Each pair's id is its array position, so the first label gets id 0, the second id 1, and
        // so on; the editor indexes events_array with the same number to rebuild the title.
        for(int i = 0; i < eventsArray.length; i++){
            events.add(new IdLabelPair(i, eventsArray[i]));
        }

        ItemAdapter adapter = new ItemAdapter(this, events);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open the editor for a new notification of the chosen event type
                IdLabelPair item = events.get(position);
                Intent startIntent  = new Intent(appContext, EventNotificationEditActivity.class);
                startIntent .putExtra("new_event", item.id);
                // Needed because the editor is started from the application context rather than
                // from this activity.
                startIntent .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(startIntent);
                // Closing the picker means going back from the editor skips it.
                ChooseEventActivity.this.finish();
            }
        });
    }
}
