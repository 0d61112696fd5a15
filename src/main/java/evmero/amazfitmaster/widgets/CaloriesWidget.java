/*
 * Puts the day's calorie count from the band on each placed widget of this provider.
 * requestCaloriesUpdate sends the current widget IDs to this class in a broadcast under a private
 * extra, and onReceive routes that broadcast to onUpdate. onUpdate builds each widget from
 * MainService.deviceManager and makes a tap open MainActivity with the action open_steps_fragment.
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

public class CaloriesWidget extends AppWidgetProvider {
    public static void requestCaloriesUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, CaloriesWidget.class));

        Intent updateCaloriesState = new Intent(context, CaloriesWidget.class);
        updateCaloriesState.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateCaloriesState.putExtra(CALORIES_APPWIDGET_EXTRA, ids);
        context.sendBroadcast(updateCaloriesState);
    }

    /**
     * Key for the ID list sent by requestCaloriesUpdate. The base class only reads
     * EXTRA_APPWIDGET_IDS, so a broadcast carrying this key reaches onUpdate only through the
     * override of onReceive.
     */
    private static final String CALORIES_APPWIDGET_EXTRA = "amazfitmaster.calories_widget_ids";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(CALORIES_APPWIDGET_EXTRA)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(CALORIES_APPWIDGET_EXTRA);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With no widget placed, the array is empty and nothing is redrawn.
        for (int i = 0; i < appWidgetIds.length; i++) {

            int widgetId = appWidgetIds[i];

            // Each widget gets a fresh RemoteViews, so a value not set below falls back to what
            // the layout itself holds.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_calories);

            MiBandApi miBandApi = MainService.deviceManager;
            if (miBandApi != null) {
                remoteViews.setTextViewText(R.id.text, String.valueOf(miBandApi.dayCalories));
            }

            // Either the calorie value and its unit view are visible and the overlay gone, or the
            // reverse. refreshState() returning true, or an uninitialized PurchaseManager, selects
            // the first.
            if(CommandHelper.refreshState() || !PurchaseManager.initialized) {
                remoteViews.setViewVisibility(R.id.overlay, View.GONE);
                remoteViews.setViewVisibility(R.id.text, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.percent, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.overlay, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.text, View.GONE);
                remoteViews.setViewVisibility(R.id.percent, View.GONE);
            }

            Intent intentToOpenApp = new Intent(context, MainActivity.class);
            intentToOpenApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The steps, distance and goal widgets use this same action with request code 0, so
            // they share one PendingIntent. FLAG_UPDATE_CURRENT only refreshes it, and any of
            // those widgets opens the same screen.
            intentToOpenApp.setAction("open_steps_fragment");
            remoteViews.setOnClickPendingIntent(
                    R.id.calories_layout_main,
                    PendingIntent.getActivity(context, 0, intentToOpenApp, PendingIntent.FLAG_UPDATE_CURRENT)
            );

            Intent intent = new Intent(context, CaloriesWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
