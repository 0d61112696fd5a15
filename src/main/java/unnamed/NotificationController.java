/*
 * Shows the saved event notifications as a list and lets the user open the chooser to add one.
 * onCreateView styles the shared action bar, binds its views, sets the static instance and then
 * calls release. release reads NotificationDatabase and swaps in a new adapter, or shows the
 * empty-list block. Because release is static and works on instance, other code can reload the
 * screen after an edit. onDestroyView clears instance, so a reload with no screen on view does
 * nothing.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.event_notification.ChooseEventActivity;

import java.util.ArrayList;

/**
 * The event notification list in the drawer (NotificationDatabase rows, fired by EventTypes). A
 * row opens its editor; the add button opens the event chooser.
 */
public class NotificationController extends Fragment {
    /** The screen while its view exists, else null. */
    public static NotificationController instance;
    /**
     * Application context kept from onCreateView; release needs it for the adapter because it is
     * static.
     */
    public static Context context;

    /**
     * The list last loaded by release; the add button uses its size for the limit check.
     */
    public ArrayList<NotificationSettings> items;
    public ListView listView;
    public RelativeLayout firstItemBlock;
    public ImageView firstItemIcon;

    /**
     * Reloads the list from NotificationDatabase (after an edit or a delete). Call on the main
     * thread.
     */
    public static void release() {
        NotificationController screen = instance;
        // No screen on view, or its views are not bound yet: there is nothing to refresh.
        if (screen == null || screen.listView == null)
            return;
        ArrayList<NotificationSettings> list = NotificationDatabase.getList();
        // A read failure leaves the previous items and adapter in place.
        if (list == null) {
            AppUtils.log("NotificationController.Release mList == null");
            return;
        }
        screen.items = list;
        // An empty table shows the first-item block with its icon tinted to labelColor instead of
        // an empty list.
        if (list.size() == 0) {
            screen.firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            screen.firstItemBlock.setVisibility(View.VISIBLE);
        } else
            screen.firstItemBlock.setVisibility(View.GONE);
        // A new adapter on every reload, so the list always shows what was just read.
        screen.listView.setAdapter(new EventNotificationAdapter(context, list));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.event_notification_fragment, container, false);

        context = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing())
            MainActivity.actionBar.show();

        MainActivity.actionBar.setTitle(context.getString(R.string.events));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

        firstItemBlock = v.findViewById(R.id.first_item_block);
        firstItemIcon = v.findViewById(R.id.first_item_icon);
        listView = v.findViewById(R.id.list);

        // Must come before release(), which works only through instance.
        instance = this;
        release();

        Button addBtn = v.findViewById(R.id.add_button);
        if (addBtn != null)
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding is allowed when refreshState() is true or no item exists yet. With
                    // one item and refreshState() false, a notice is shown instead.
                    if (CommandHelper.refreshState() || items == null || items.size() < 1) {
                        Intent intent = new Intent(context, ChooseEventActivity.class);
                        startActivity(intent);
                    } else {
                        CommandHelper.notifyUser(context, R.string.pro_add_item_limit);
                    }
                }
            });

        // Warns when notifications are off in the settings; the list stays usable.
        if (MainService.settings != null && MainService.settings.notificationEnabled == 0)
            AppUtils.showToast(context, R.string.notification_off, Toast.LENGTH_LONG);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears instance only if it still points here, so a newer screen that registered
        // meanwhile stays registered.
        if (instance == this)
            instance = null;
    }
}
