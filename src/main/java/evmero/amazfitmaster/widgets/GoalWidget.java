/*
 * Shows the band's goal percentage on each placed widget of this provider. requestGoalUpdate sends
 * the widget IDs to this class under a private extra, and onReceive turns that broadcast into an
 * onUpdate call. onUpdate refills each widget from MainService.deviceManager and sets its tap to
 * open MainActivity with the action open_steps_fragment.
 */
package evmero.amazfitmaster.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import unnamed.CommandHelper;
import unnamed.MiBandApi;
import unnamed.PurchaseManager;

public class GoalWidget extends AppWidgetProvider {
    public static void requestGoalUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, GoalWidget.class));

        Intent updateGoalState = new Intent(context, GoalWidget.class);
        updateGoalState.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The IDs are read at call time, so a widget placed after this broadcast is sent is not in
        // the list and waits for the next request.
        updateGoalState.putExtra(GOAL_APPWIDGET_EXTRA, ids);
        context.sendBroadcast(updateGoalState);
    }

    private static final String GOAL_APPWIDGET_EXTRA = "amazfitmaster.goal_widget_ids";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra, not the action, marks a request from requestGoalUpdate, since both this
        // request and the system's use ACTION_APPWIDGET_UPDATE.
        if (intent.hasExtra(GOAL_APPWIDGET_EXTRA)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(GOAL_APPWIDGET_EXTRA);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {

            int widgetId = appWidgetIds[i];

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_goal);

            MiBandApi miBandApi = MainService.deviceManager;
            // goalPercent is printed as is, so 75 shows "75". With no device manager, the layout's
            // own text stays.
            if (miBandApi != null) {
                String text = String.valueOf(miBandApi.goalPercent);

                remoteViews.setTextViewText(R.id.text, text);
            }

            // If refreshState() is true or PurchaseManager is uninitialized, the value and unit
            // are visible and the overlay is gone. Otherwise the overlay shows and both views
            // collapse with GONE.
            if(CommandHelper.refreshState() || !PurchaseManager.initialized) {
                remoteViews.setViewVisibility(R.id.overlay, View.GONE);
                remoteViews.setViewVisibility(R.id.text, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.unit, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.overlay, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.text, View.GONE);
                remoteViews.setViewVisibility(R.id.unit, View.GONE);
            }

            Intent intentToOpenApp = new Intent(context, MainActivity.class);
            intentToOpenApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intentToOpenApp.setAction("open_steps_fragment");
            remoteViews.setOnClickPendingIntent(
                    R.id.goal_layout_main,
                    PendingIntent.getActivity(context, 0, intentToOpenApp, PendingIntent.FLAG_UPDATE_CURRENT)
            );

            Intent intent = new Intent(context, GoalWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // Sends this widget's complete new view, replacing its previous content.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
