/*
 * Debug screen that lists notification entries in a recycling list view. onCreate applies the
 * light or dark transparent theme and sets up the toolbar with a back arrow and the shared toolbar
 * color. It then stores the list view, application context and activity in static fields and fills
 * the list. updateListView is static, so code outside the activity can refresh whichever instance
 * is current, and onDestroy clears those statics.
 */
package evmero.amazfitmaster.notification;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.NotificationInfo;
import unnamed.NotificationListAdapter;

public class NotificationDebugActivity extends AppCompatActivity
{
    public static DynamicRecyclingView listView;
    public static Context appContext = null;
    public static Activity activity = null;

    /**
     * Must be assigned for the list to show anything; updateListView logs and returns while it is
     * null.
     */
    public static ArrayList<NotificationInfo> notifications;
    public static int pendingValue;

    /**
     * Builds a fresh NotificationListAdapter over notifications on each call and hands the same
     * list to the view through setArray. appContext serves as the liveness check: it is null
     * before onCreate and after onDestroy, which also sets and clears listView.
     */
    public static void updateListView()
    {
        if (appContext == null)
            return;
        if (notifications == null)
        {
            AppUtils.logError("EventNotificationFragment.UpdateListView mNotifications == null");
            return;
        }
        listView.setArray(notifications);
        NotificationListAdapter adapter = new NotificationListAdapter(appContext, notifications);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_debug_activity);
        appContext = getApplicationContext();
        activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appContext.getString(R.string.notification_debug));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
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
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
        listView = findViewById(R.id.list);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        updateListView();
    }

    @Override
    protected void onDestroy()
    {
        // Only the instance that last ran onCreate clears the statics. An older instance destroyed
        // after a newer one was created leaves the newer one's references intact.
        if (activity == this)
        {
            listView = null;
            appContext = null;
            activity = null;
        }
        super.onDestroy();
    }
}
