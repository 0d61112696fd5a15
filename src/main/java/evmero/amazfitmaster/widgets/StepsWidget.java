/*
 * Shows the band's step count on each placed widget of this provider. requestStepsUpdate
 * broadcasts the widget IDs under a private extra, and onReceive hands them to onUpdate. onUpdate
 * fills each widget from MainService.deviceManager and makes a tap open MainActivity with
 * open_steps_fragment.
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

public class StepsWidget extends AppWidgetProvider {
    /**
     * Redraws every placed widget of this provider in one broadcast, without waiting for the
     * system's update period.
     */
    public static void requestStepsUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, StepsWidget.class));

        Intent updateStepsState = new Intent(context, StepsWidget.class);
        updateStepsState.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateStepsState.putExtra(STEPS_APPWIDGET_EXTRA, ids);
        context.sendBroadcast(updateStepsState);
    }

    private static final String STEPS_APPWIDGET_EXTRA = "amazfitmaster.steps_widget_ids";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without this branch the private extra would be ignored, because the base class only
        // reads EXTRA_APPWIDGET_IDS.
        if (intent.hasExtra(STEPS_APPWIDGET_EXTRA)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(STEPS_APPWIDGET_EXTRA);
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

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_steps);

            MiBandApi miBandApi = MainService.deviceManager;
            if (miBandApi != null) {
                // 12345 steps are shown as "12345", with no grouping separator.
                remoteViews.setTextViewText(R.id.text, String.valueOf(miBandApi.steps));
            }

            // The text is visible and the overlay gone when refreshState() is true or
            // PurchaseManager is uninitialized. Otherwise the overlay shows and the text is GONE.
            if(CommandHelper.refreshState() || !PurchaseManager.initialized) {
                remoteViews.setViewVisibility(R.id.overlay, View.GONE);
                remoteViews.setViewVisibility(R.id.text, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.overlay, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.text, View.GONE);
            }

            Intent intentToOpenApp = new Intent(context, MainActivity.class);
            intentToOpenApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The calories, distance and goal widgets send the same action with request code 0, so
            // all of them share one PendingIntent and open the same screen.
            intentToOpenApp.setAction("open_steps_fragment");
            remoteViews.setOnClickPendingIntent(
                    R.id.steps_layout_main,
                    PendingIntent.getActivity(context, 0, intentToOpenApp, PendingIntent.FLAG_UPDATE_CURRENT)
            );

            Intent intent = new Intent(context, StepsWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
