/*
 * An Android support Fragment that shows the stored alarms in a reorderable list and keeps the
 * list, the alarm database and the service's cached copy in step. onCreateView styles the shared
 * toolbar, binds the views into static fields and registers a drag-swap handler that rewrites the
 * database in the list's current order. updateListView reloads alarms from AlarmDB, refreshes some
 * enabled alarms, toggles an empty-list placeholder and installs a fresh adapter. Because the
 * views and context are static, other code can call updateListView, but it does nothing until
 * onCreateView has run once.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.alarm.AlarmSettingsActivity;
import evmero.amazfitmaster.alarm.ChooseAlarmActivity;
import evmero.amazfitmaster.notification.NotificationDebugActivity;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

public class AlarmFragment extends Fragment {

    public static DynamicRecyclingView listView;
    public static Context context;
    public static ArrayList<AlarmInfo> alarmList;
    public static RelativeLayout firstItemBlock;
    public static ImageView firstItemIcon;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu callbacks
        // are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.toolbar_action_settings).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_debug_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.alarm_fragment, viewGroup, false);
        // The application context is kept rather than the activity, so the static field outlives
        // the activity and is later used for intents and the adapter.
        context = getActivity().getApplicationContext();
        if (!MainActivity.actionBar.isShowing()) {
            MainActivity.actionBar.show();
        }
        MainActivity.actionBar.setTitle(context.getString(R.string.alarms));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor) {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        }
        firstItemBlock = inflate.findViewById(R.id.first_item_block);
        firstItemIcon = inflate.findViewById(R.id.first_item_icon);
        listView = inflate.findViewById(R.id.list);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        listView.setOnEndSwapRunnable(new Runnable() {
            @Override
            public void run() {
                // Rewrite the stored alarms in the new list order
                AlarmDB.dropTable(AlarmDB.db);
                AlarmDB.createTable(AlarmDB.db);
                for (int i = 0; i < alarmList.size(); i++) {
                    AlarmDB.insertAlarm(alarmList.get(i));
                }
                // After rewriting, the list is reloaded from the database and the service cache is
                // told to update, so the UI and the cache both see the new order.
                AlarmDB.fixList();
                updateListView();
                MainService.dataCache.updateAlarms();
            }
        });
        updateListView();
        Button button = inflate.findViewById(R.id.add_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the chooser is allowed when refreshState returns true or there are
                    // no alarms yet; for example with refreshState false and one existing alarm,
                    // the user only gets the item-limit message.
                    if (CommandHelper.refreshState() || alarmList == null || alarmList.size() < 1) {
                        Intent intent = new Intent(context, ChooseAlarmActivity.class);
                        startActivity(intent);
                        return;
                    }
                    CommandHelper.notifyUser(context, R.string.pro_add_item_limit);
                }
            });
        }
        return inflate;
    }

    public static void updateListView() {
        // context is null until onCreateView runs, and listView and the placeholder views are also
        // unset then, so returning here avoids touching null views.
        if (context == null) {
            return;
        }
        alarmList = AlarmDB.getList();
        if (alarmList == null) {
            AppUtils.log("AlarmFragment.UpdateListView mList == null");
            return;
        }
        for (int i = 0; i < alarmList.size(); i++) {
            AlarmInfo alarmItem = alarmList.get(i);
            // Only alarms with repeatMode 4 that are enabled and have no repeat days set are
            // passed to AlarmActions.refresh before being shown.
            if (alarmItem.repeatMode == 4 && alarmItem.enabled == 1 && alarmItem.repeatDays == 0) {
                AlarmActions.refresh(alarmItem);
            }
        }
        listView.setArray(alarmList);
        // The placeholder block and its tinted icon are visible only when the list is empty; any
        // alarm hides it.
        if (alarmList.size() == 0) {
            firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            firstItemBlock.setVisibility(View.VISIBLE);
        } else {
            firstItemBlock.setVisibility(View.GONE);
        }
        // A new adapter is built on every call, so the list view always reflects the list just
        // read from the database.
        AlarmListAdapter alarmListAdapter = new AlarmListAdapter(context, alarmList);
        listView.setAdapter(alarmListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        Intent intent;
        if (itemId == R.id.toolbar_action_settings) {
            intent = new Intent(context, AlarmSettingsActivity.class);
        } else if (itemId != R.id.toolbar_action_debug) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            intent = new Intent(context, NotificationDebugActivity.class);
        }
        // Activities started from the application context rather than an activity context need
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
