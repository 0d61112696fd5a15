/*
 * Fragment that shows the call notification rows in a DynamicRecyclingView. The row list, the
 * views and the context are held in static fields, so the static refresh can reload them from
 * CallNotificationDB from anywhere, but only while instance is set. onCreateView fills those
 * fields, styles the action bar, and hooks the end of a drag so that the table is rewritten in the
 * new order. The add button opens the contact chooser unless the row limit check refuses.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import evmero.amazfitmaster.call_notification.CallChooseContactActivity;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

/**
 * The call notification list in the drawer (CallNotificationDB rows). A row opens its editor, a
 * long press drags it, and the add button opens the contact chooser.
 */
public class CallNotificationController extends Fragment {
    /** The screen while its view exists, else null. */
    public static CallNotificationController instance;
    public static Context context;

    public static ArrayList<CallNotificationItem> items;
    public static DynamicRecyclingView listView;
    public static RelativeLayout firstItemBlock;
    public static ImageView firstItemIcon;

    /**
     * Reloads the list from CallNotificationDB. Call on the main thread.
     */
    public static void refresh() {
        // Returns without work while no view exists, that is before onCreateView sets instance or
        // after onDestroyView clears it.
        if (instance == null || listView == null)
            return;
        items = CallNotificationDB.getList();
        if (items == null) {
            AppUtils.log("CallNotificationController.Refresh mList == null");
            return;
        }

        listView.setArray(items);

        // An empty list shows the placeholder block with its icon tinted in the label colour; one
        // or more rows hide it.
        if (items.size() == 0) {
            firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            firstItemBlock.setVisibility(View.VISIBLE);
        } else
            firstItemBlock.setVisibility(View.GONE);

        // A new adapter is built on every refresh, so the list always shows the rows just loaded.
        listView.setAdapter(new CallNotificationAdapter(context, items));
    }

    /** Starts dragging the row with this adapter id. */
    public void onItemLongClick(long itemId) {
        if (listView != null)
            listView.onItemLongClicked(itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.call_notification_fragment, container, false);

        // The application context outlives the activity, and it is the one refresh and the add
        // button use later.
        context = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();

        MainActivity.actionBar.setTitle(context.getString(R.string.calls));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        firstItemBlock = v.findViewById(R.id.first_item_block);
        firstItemIcon = v.findViewById(R.id.first_item_icon);

        listView = v.findViewById(R.id.list);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        listView.setOnEndSwapRunnable(new Runnable() {
            @Override
            public void run() {
                // The rows are written again in the new order.
                CallNotificationDB.dropTable(CallNotificationDB.database);
                CallNotificationDB.ensureTable(CallNotificationDB.database);

                // By now items holds the dragged order, so inserting the rows one by one into the
                // recreated table stores that order. fixList then runs and the list is reloaded.
                for (int i = 0; i < items.size(); i++)
                    CallNotificationDB.insertRow(items.get(i));

                CallNotificationDB.fixList();

                refresh();
            }
        });

        // instance has to be set before this first refresh, which would otherwise return early.
        instance = this;
        refresh();

        Button addBtn = v.findViewById(R.id.add_button);
        if (addBtn != null)
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chooser opens when refreshState is true, or when the list is not loaded
                    // or empty. Otherwise the limit message is shown. For example, with one row
                    // and refreshState false, the user gets the limit notice instead of the
                    // chooser.
                    if (CommandHelper.refreshState() || items == null || items.size() < 1) {
                        Intent intent = new Intent(context, CallChooseContactActivity.class);
                        startActivity(intent);
                    } else {
                        CommandHelper.notifyUser(context, R.string.pro_add_item_limit);
                    }
                }
            });

        // A notificationEnabled value of 0 means notifications are off as a whole, and a long
        // toast tells the user so.
        if (MainService.settings != null && MainService.settings.notificationEnabled == 0)
            AppUtils.showToast(context, R.string.notification_off, Toast.LENGTH_LONG);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // instance is cleared only if it still points to this fragment, so a newer screen's
        // registration is not wiped.
        if (instance == this)
            instance = null;
    }
}
