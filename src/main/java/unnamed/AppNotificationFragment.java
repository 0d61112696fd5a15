/*
 * Shows the saved per-app notification configs as a list and keeps it in sync with
 * AppNotificationDb. The view, the list and the context are static fields set in onCreateView, so
 * the static updateListView and the listeners only work after the view has been created. A
 * finished drag reorder rewrites the whole table in the new order. The add button opens the app
 * chooser, subject to a one-item limit. When the view is created, the code also checks
 * notification listener access and either opens the system settings screen or restarts the
 * notification service.
 */
package unnamed;

import android.content.ActivityNotFoundException;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.app_notification.AppChooseActivity;
import evmero.amazfitmaster.app_notification.AppNotificationService;
import evmero.amazfitmaster.app_notification.AppNotificationSettingsActivity;
import evmero.amazfitmaster.notification.NotificationDebugActivity;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

public class AppNotificationFragment extends Fragment {
    /**
     * This field is static so updateListView can run without an instance. It holds the rows last
     * read from the database, and the reorder and add-button handlers read it.
     */
    public static ArrayList<AppNotificationConfig> items;
    /**
     * This is the application context set in onCreateView. It is null until then, and the menu
     * handler and updateListView depend on it.
     */
    public static Context context;
    public static RelativeLayout firstItemBlock;
    public static ImageView firstItemIcon;
    public static DynamicRecyclingView listView;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the settings action every time the menu is prepared.
        menu.findItem(R.id.toolbar_action_settings).setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, Android does not call onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.toolbar_menu_debug_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.toolbar_action_debug:
                intent = new Intent(context, NotificationDebugActivity.class);
                break;
            case R.id.toolbar_action_settings:
                intent = new Intent(context, AppNotificationSettingsActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // This flag is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Reloads all configs and rebinds the list. It needs listView, firstItemBlock, firstItemIcon
     * and context to have been set by onCreateView, otherwise those static fields are null here.
     */
    public static void updateListView() {
        items = AppNotificationDb.getAll();
        // On a null result, items stays null, the list keeps its previous adapter, and the only
        // effect is a log line.
        if (items == null) {
            AppUtils.log("AppNotificationFragment.UpdateListView mList == null");
            return;
        }
        listView.setArray(items);
        // With zero rows, the placeholder block is shown and its icon is tinted with the label
        // color. With one or more rows, the placeholder is hidden.
        if (items.size() == 0) {
            firstItemIcon.setColorFilter(MainActivity.labelColor, PorterDuff.Mode.SRC_ATOP);
            firstItemBlock.setVisibility(View.VISIBLE);
        } else {
            firstItemBlock.setVisibility(View.GONE);
        }
        // A new adapter is built on every call instead of the existing one being updated.
        AppNotificationAdapter adapter = new AppNotificationAdapter(context, items);
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_fragment, container, false);
        // The context is stored statically so the static helpers and the listeners below can reach
        // it later.
        context = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing()) {
            MainActivity.actionBar.show();
        }
        MainActivity.actionBar.setTitle(context.getString(R.string.apps));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));

        if (MainActivity.statusbarChangeColor) {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        }

        firstItemBlock = rootView.findViewById(R.id.first_item_block);
        firstItemIcon = rootView.findViewById(R.id.first_item_icon);

        listView = rootView.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setLongClickable(true);
        // Runs after a drag reorder ends. The table is dropped and recreated, then each item is
        // inserted in the order items now holds, so the table order matches the list. The list is
        // then reloaded from the database.
        listView.setOnEndSwapRunnable(new Runnable() {
            @Override
            public void run() {
                AppNotificationDb.dropTable(AppNotificationDb.database);
                AppNotificationDb.createTableIfMissing(AppNotificationDb.database);
                for (int i = 0; i < items.size(); i++) {
                    AppNotificationDb.insertRow(items.get(i));
                }
                AppNotificationDb.verifyTable();
                AppNotificationFragment.updateListView();
            }
        });

        // Fills the list for the first time, after the views above have been assigned.
        updateListView();

        Button button = rootView.findViewById(R.id.add_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When refreshState returns false, at most one item is allowed. For example,
                    // with one existing item the user is shown the limit message and the chooser
                    // does not open; with zero items the chooser opens.
                    if (!CommandHelper.refreshState() && items != null && items.size() >= 1) {
                        CommandHelper.notifyUser(context, R.string.pro_add_item_limit);
                        return;
                    }
                    Intent intent = new Intent(context, AppChooseActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Without listener access, the first settings action is tried. If no activity handles it,
        // the second action string is tried; if that also fails, the ActivityNotFoundException
        // propagates. The toast is shown after either attempt succeeds.
        if (!AppUtils.isNotificationListenerEnabled(context)) {
            try {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent("android.settings.NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }
            AppUtils.showToast(context, R.string.notification_no_access, Toast.LENGTH_LONG);
        } else {
            // With access granted, the notification service is restarted if needed and its status
            // is reported. The "off" warning is shown only when settings exist and
            // notificationEnabled is 0.
            MainService.restartNotificationServiceIfNeeded();
            AppNotificationService.notifyServiceStatus(false);

            if(MainService.settings != null && MainService.settings.notificationEnabled == 0){
                AppUtils.showToast(context, R.string.notification_off, Toast.LENGTH_LONG);
            }
        }

        return rootView;
    }
}
