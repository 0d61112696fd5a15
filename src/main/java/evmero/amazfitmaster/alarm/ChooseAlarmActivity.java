/*
 * Lists six alarm repeat modes with ids 0 to 5 and, when one is tapped, opens the alarm editor
 * with that id as new_alarm_repeat_mode and closes itself. Theme, toolbar color and status bar
 * color come from static settings on MainActivity, applied before and after inflation as on the
 * other themed screens.
 */
package evmero.amazfitmaster.alarm;

import android.content.Context;
import android.content.Intent;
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

public class ChooseAlarmActivity extends AppCompatActivity {
    /**
     * Application context captured in onCreate; the item click starts the editor from it, which is
     * why that intent needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context appContext;

    /**
     * Entries were added in order with ids 0 to 5, so a row's position equals its mode id.
     */
    public ArrayList<IdLabelPair> repeatModes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated views pick it up.
        if(MainActivity.lightTheme)
            setTheme(R.style.AppThemeLight_Transparent);
        else
            setTheme(R.style.AppThemeDark_Transparent);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.item_choose_activity);

        appContext = getApplicationContext();

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.choose_alarm));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor)); //Установим цвет темы экрана
            toolbar.setTitleTextColor(0xffffffff); //Переведем цвет шрифта в белый

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        // Each entry pairs a mode id with its label; the editor receives only the id, and the
        // order of adds is the display order.
        repeatModes = new ArrayList<>();

        IdLabelPair newRepeatMode = new IdLabelPair(0, getString(R.string.alarm_repeat_mode0));
        repeatModes.add(newRepeatMode);

        newRepeatMode = new IdLabelPair(1, getString(R.string.alarm_repeat_mode1));
        repeatModes.add(newRepeatMode);

        newRepeatMode = new IdLabelPair(2, getString(R.string.alarm_repeat_mode2));
        repeatModes.add(newRepeatMode);

        newRepeatMode = new IdLabelPair(3, getString(R.string.alarm_repeat_mode3));
        repeatModes.add(newRepeatMode);

        newRepeatMode = new IdLabelPair(4, getString(R.string.alarm_repeat_mode4));
        repeatModes.add(newRepeatMode);

        newRepeatMode = new IdLabelPair(5, getString(R.string.alarm_repeat_mode5));
        repeatModes.add(newRepeatMode);

        ItemAdapter adapter = new ItemAdapter(this, repeatModes);

        ListView messages = findViewById(R.id.list);
        messages.setAdapter(adapter);

        messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes repeatModes directly, so the adapter must show items in list
                // order; tapping the third row sends id 2.
                IdLabelPair item = repeatModes.get(position);

                Intent alarmEditIntent = new Intent(appContext, AlarmEditActivity.class);
                alarmEditIntent.putExtra("new_alarm_repeat_mode", item.id);
                // Needed because the start comes from the application context rather than an
                // activity.
                alarmEditIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(alarmEditIntent);

                // Closes the chooser so back from the editor does not return to it.
                ChooseAlarmActivity.this.finish();
            }
        });
    }
}
