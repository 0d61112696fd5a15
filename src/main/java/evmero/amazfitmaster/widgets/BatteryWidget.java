/*
 * Shows the band's battery percentage on each placed home-screen widget of this provider.
 * requestBatteryUpdate broadcasts the provider's widget IDs under a private extra. onReceive spots
 * that extra and hands the IDs to onUpdate. onUpdate rebuilds every widget from the static
 * MainService.deviceManager and makes a tap open MainActivity with the action open_battery_popup.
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

public class BatteryWidget extends AppWidgetProvider {
    /**
     * Can be called from anywhere with a Context to refresh all widgets of this provider at once,
     * without waiting for the system's periodic update.
     */
    public static void requestBatteryUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, BatteryWidget.class));

        Intent updateBatteryState = new Intent(context, BatteryWidget.class);
        updateBatteryState.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The IDs go under the private key, not EXTRA_APPWIDGET_IDS. The framework's handler in
        // super.onReceive would therefore find no IDs and skip the update, so onReceive below must
        // keep checking this key.
        updateBatteryState.putExtra(BatteryWidget.BATTERY_APPWIDGET_EXTRA, ids);
        context.sendBroadcast(updateBatteryState);
    }

    private static final String BATTERY_APPWIDGET_EXTRA = "amazfitmaster.battery_widget_ids";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(BATTERY_APPWIDGET_EXTRA)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(BATTERY_APPWIDGET_EXTRA);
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

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_battery);

            MiBandApi miBandApi = MainService.deviceManager;
            // Until the service has a device manager, the text is left as the layout has it. A
            // reading of 87 is shown as "87".
            if (miBandApi != null) {
                remoteViews.setTextViewText(R.id.text, String.valueOf(miBandApi.batteryPercent));
            }

            // Values are shown and the overlay hidden when refreshState() is true or
            // PurchaseManager is not yet initialized. In every other case the overlay is shown and
            // the value and percent views are set GONE.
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

            intentToOpenApp.setAction("open_battery_popup");
            remoteViews.setOnClickPendingIntent(
                    R.id.battery_layout_main,
                    PendingIntent.getActivity(context, 0, intentToOpenApp, PendingIntent.FLAG_UPDATE_CURRENT)
            );


            Intent intent = new Intent(context, BatteryWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
