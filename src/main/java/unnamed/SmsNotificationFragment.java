/*
 * Shows the SMS notification entries stored in SmsNotificationDb. The list view, the empty-state
 * views, the items and the context are static, set in onCreateView and then used by updateListView
 * from anywhere. Ending a drag swap rewrites the whole table in the new list order. The add button
 * opens a contact picker, but allows only one item unless CommandHelper.refreshState returns true.
 * The menu shows a debug item and hides settings.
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
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.notification.NotificationDebugActivity;
import evmero.amazfitmaster.sms_notification.SmsChooseContactActivity;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

public class SmsNotificationFragment extends Fragment {
    public static RelativeLayout firstItemBlock;
    public static ImageView firstItemIcon;

    public static Context context;

    public static ArrayList<SmsNotificationItem> items;
    public static DynamicRecyclingView listView;

    /**
     * Reloads items from the database and rebuilds the adapter. It reads static views and the
     * context set in onCreateView, so it must not run before that method.
     */
    public static void updateListView() {
        SmsNotificationFragment.items = SmsNotificationDb.getList();
        // When the list is null, it is logged and the view keeps its old contents.
        if (SmsNotificationFragment.items == null) {
            AppUtils.log("SmsNotificationFragment.UpdateListView mList == null");
            return;
        }

        listView.setArray(SmsNotificationFragment.items);

        // With zero items the tinted empty-state block is shown in place of the list content;
        // otherwise it is hidden.
        if (items.size() == 0) {
            firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            firstItemBlock.setVisibility(View.VISIBLE);
        } else
            firstItemBlock.setVisibility(View.GONE);

        // A new adapter is built on each refresh from the freshly loaded items.
        SmsAdapter adapter = new SmsAdapter(context, SmsNotificationFragment.items);
        listView.setAdapter(adapter);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The settings item from the shared toolbar menu is hidden on this screen.
        menu.findItem(R.id.toolbar_action_settings).setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.toolbar_menu_debug, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toolbar_action_debug:
                Intent debugIntent = new Intent(context, NotificationDebugActivity.class);
                // The intent is started from the application context, and Android needs this flag
                // to start an activity from a context that is not an activity.
                debugIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(debugIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notification_fragment, container, false);

        // The application context is kept in a static field for updateListView, the adapter and
        // the click handlers. It outlives this fragment.
        context = getActivity().getApplicationContext();

        // The shared action bar is shown if hidden, then titled and coloured for this screen. The
        // status bar colour changes only when statusbarChangeColor is set.
        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();

        MainActivity.actionBar.setTitle(context.getString(R.string.sms));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        firstItemBlock = v.findViewById(R.id.first_item_block);
        firstItemIcon = v.findViewById(R.id.first_item_icon);

        SmsNotificationFragment.listView = v.findViewById(R.id.list);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        // After a swap, items holds the new order. The table is dropped and recreated, and every
        // item is inserted in list order, so the stored order matches what the user sees.
        listView.setOnEndSwapRunnable(new Runnable() {
            @Override
            public void run() {
                /*
                 * Erase old rows and put new items.
                 */
                SmsNotificationDb.dropTable(SmsNotificationDb.database);
                SmsNotificationDb.createTable(SmsNotificationDb.database);

                for (int i = 0; i < items.size(); i++)
                    SmsNotificationDb.insertRow(items.get(i));

                // The cursor is refreshed before updateListView, so the reload reads the rewritten
                // table.
                SmsNotificationDb.refreshCursor();

                updateListView();
            }
        });

        updateListView();

        Button addBtn = v.findViewById(R.id.add_button);
        if (addBtn != null)
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean proEnable = CommandHelper.refreshState();
                    // Adding is allowed when refreshState returns true or when there are no items
                    // yet. For example, with one item and a false result, the limit message is
                    // shown instead.
                    if (proEnable || items == null || items.size() < 1) {
                        Intent intent = new Intent(context, SmsChooseContactActivity.class);
                        startActivity(intent);
                    } else {
                        CommandHelper.notifyUser(context, R.string.pro_add_item_limit);
                    }
                }
            });

        // The warning appears only when settings are loaded and notificationEnabled is exactly 0.
        if (MainService.settings != null && MainService.settings.notificationEnabled == 0)
            AppUtils.showToast(context, R.string.notification_off, Toast.LENGTH_LONG);

        return v;
    }
}
