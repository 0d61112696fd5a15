/*
 * Lists heart-rate measurements for one time window and lets the user delete them. onCreate
 * derives the window in epoch seconds from the "time" and "type" intent extras. loadMeasurements
 * then queries HeartrateDb, binds the list, and installs an ItemClickListener carrying the same
 * bounds, which is reused to reload the list after a deletion.
 */
package evmero.amazfitmaster.heartrate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.HeartRateAdapter;
import unnamed.HeartrateDb;
import unnamed.HeartrateFragment;
import unnamed.IntPair;

public class ManageHeartrateActivity extends AppCompatActivity {

    public static Context appContext;
    
    /**
     * The rows currently shown, in list order; ItemClickListener looks up tapped rows here by
     * position.
     */
    public ArrayList<IntPair> measurements;
    
    /**
     * Every call replaces the list, the adapter and the click listener together, so positions
     * always refer to the freshly queried rows.
     */
    public void loadMeasurements(int start, int end) {
        measurements = HeartrateDb.getDataInTimeRange(start, end, true);

        HeartRateAdapter adapter = new HeartRateAdapter(this, measurements);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ItemClickListener(this, start, end));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent :
            R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_heartrate_activity);
        appContext = getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.heartrate));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(MainActivity.toolbarColor);
    
        Intent intentExtras = getIntent();
        // Without an intent, both bounds stay 0 and the query runs over that empty range.
        int start = 0, end = 0;
        if (intentExtras != null) {
            int time = intentExtras.getIntExtra("time", 0);
            String type = intentExtras.getStringExtra("type");

            boolean fixedPeriod = HeartrateFragment.fixedPeriod;
            boolean modeHour = type.equals("hour");
            // With fixed periods, the window is the calendar hour or day that contains time;
            // otherwise it is the hour or day ending at time.
            if (fixedPeriod) {
                if (modeHour) {
                    Calendar calendar = Calendar.getInstance();
                    // time is in seconds, and multiplying by 1000L in long arithmetic avoids int
                    // overflow.
                    calendar.setTimeInMillis(time * 1000L);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    // Example: a time at 14:37:20 local gives a start of 14:00:00 and an end of
                    // 15:00:00. Milliseconds come from time*1000, so they are already zero.
                    start = (int) (calendar.getTimeInMillis() / 1000);
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    end = (int) (calendar.getTimeInMillis() / 1000);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time * 1000L);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    start = (int) (calendar.getTimeInMillis() / 1000);
                    // Adding a calendar day keeps the end at the next local midnight even when the
                    // day is not 86400 seconds long.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    end = (int) (calendar.getTimeInMillis() / 1000);
                }
            } else {
                // Sliding window example: time 100000 in day mode gives a start of 13600 (100000 −
                // 86400).
                end = time;
                start = end - (modeHour ? 3600 : 3600 * 24);
            }
        }
        loadMeasurements(start, end);
    }
}
