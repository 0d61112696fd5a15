/*
 * Shows the band's sleep time as separate hour and minute figures on each placed widget of this
 * provider. requestSleepUpdate broadcasts the provider's widget IDs under a private extra, and
 * onReceive routes them to onUpdate. onUpdate fills each widget from MainService.deviceManager and
 * sets a tap to open MainActivity with open_sleep_fragment.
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

public class SleepWidget extends AppWidgetProvider {
    /**
     * The broadcast is explicit to this class, so only this provider refreshes and the other
     * widget types are left alone.
     */
    public static void requestSleepUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, SleepWidget.class));

        Intent updateSleepState = new Intent(context, SleepWidget.class);
        updateSleepState.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateSleepState.putExtra(SLEEP_APPWIDGET_EXTRA, ids);
        context.sendBroadcast(updateSleepState);
    }

    private static final String SLEEP_APPWIDGET_EXTRA = "amazfitmaster.sleep_widget_ids";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Requests from requestSleepUpdate are told apart by the private extra; anything else goes
        // to the framework.
        if (intent.hasExtra(SLEEP_APPWIDGET_EXTRA)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(SLEEP_APPWIDGET_EXTRA);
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

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_sleep);

            MiBandApi miBandApi = MainService.deviceManager;
            if (miBandApi != null) {
                // Hours and minutes go into separate views with no padding, so 7 h 5 min shows "7"
                // and "5". With no device manager, both keep the layout's text.
                remoteViews.setTextViewText(R.id.hour, String.valueOf(miBandApi.sleepHours));
                remoteViews.setTextViewText(R.id.minute, String.valueOf(MainService.deviceManager.sleepMinutes));
            }

            // All four number and unit views move together. They are visible with the overlay gone
            // when refreshState() is true or PurchaseManager is uninitialized, and otherwise GONE
            // under a visible overlay, so no unit label is ever left without its number.
            if(CommandHelper.refreshState() || !PurchaseManager.initialized) {
                remoteViews.setViewVisibility(R.id.overlay, View.GONE);
                remoteViews.setViewVisibility(R.id.hour, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.minute, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.hour_unit, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.minute_unit, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.overlay, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.hour, View.GONE);
                remoteViews.setViewVisibility(R.id.minute, View.GONE);
                remoteViews.setViewVisibility(R.id.hour_unit, View.GONE);
                remoteViews.setViewVisibility(R.id.minute_unit, View.GONE);
            }

            Intent intentToOpenApp = new Intent(context, MainActivity.class);
            intentToOpenApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intentToOpenApp.setAction("open_sleep_fragment");
            remoteViews.setOnClickPendingIntent(
                    R.id.sleep_layout_main,
                    PendingIntent.getActivity(context, 0, intentToOpenApp, PendingIntent.FLAG_UPDATE_CURRENT)
            );

            Intent intent = new Intent(context, SleepWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // Pushes the full new view for this ID, replacing what the widget showed before.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
