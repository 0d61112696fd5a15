/*
 * Shows the weight returned by WeightDB.getLastWeightOrDefault on each placed widget of this
 * provider, in pounds when the unit setting is 1. requestWeightUpdate broadcasts the widget IDs
 * under a private extra, and onReceive passes them to onUpdate. onUpdate reads WeightDB and
 * MainService.settings, truncates the value to two decimals and sets a tap to open MainActivity
 * with open_weight_fragment.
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

import unnamed.AppUtils;
import unnamed.CommandHelper;
import unnamed.PurchaseManager;
import unnamed.WeightDB;

public class WeightWidget extends AppWidgetProvider {
    public static void requestWeightUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WeightWidget.class));

        Intent updateWeightState = new Intent(context, WeightWidget.class);
        updateWeightState.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateWeightState.putExtra(WEIGHT_APPWIDGET_EXTRA, ids);
        context.sendBroadcast(updateWeightState);
    }

    private static final String WEIGHT_APPWIDGET_EXTRA = "amazfitmaster.weight_widget_ids";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with the private extra go straight to onUpdate; all others keep the framework
        // dispatch.
        if (intent.hasExtra(WEIGHT_APPWIDGET_EXTRA)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(WEIGHT_APPWIDGET_EXTRA);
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

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weight);

            // Unlike the other widgets, this one depends on the settings, not the device manager.
            // While settings are null, the layout's text stays.
            if(MainService.settings != null) {
                float weight = WeightDB.getLastWeightOrDefault();
                // Unit setting 1 converts with AppUtils.toPounds; any other value keeps the stored
                // unit.
                if(MainService.settings.distanceUnit == 1)
                    weight = AppUtils.toPounds(weight);
                // This floors to two decimals rather than rounding: 72.456 becomes 7245.6, floors
                // to 7245 and shows as "72.45". A whole 72 shows as "72.0", and String.valueOf
                // writes a dot whatever the locale.
                double roundWith2Digits = (Math.floor(weight * 100f) / 100.0);
                remoteViews.setTextViewText(R.id.text,
                        String.valueOf(roundWith2Digits));
            }

            // The value and percent views are shown, and the overlay is gone, when refreshState()
            // is true or PurchaseManager is uninitialized. Otherwise the overlay covers them.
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

            intentToOpenApp.setAction("open_weight_fragment");
            remoteViews.setOnClickPendingIntent(
                    R.id.weight_layout_main,
                    PendingIntent.getActivity(context, 0, intentToOpenApp, PendingIntent.FLAG_UPDATE_CURRENT)
            );

            Intent intent = new Intent(context, WeightWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
