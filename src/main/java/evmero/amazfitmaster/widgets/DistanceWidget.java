/*
 * Turns the band's step count into a walked distance and shows it, with a unit label, on each
 * placed widget of this provider. requestDistanceUpdate broadcasts the provider's widget IDs under
 * a private extra, and onReceive passes them to onUpdate. onUpdate reads MainService.deviceManager
 * and MainService.settings to pick the number format and unit before pushing each widget. A tap
 * opens MainActivity with open_steps_fragment.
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
import unnamed.MiBandApi;
import unnamed.PurchaseManager;

public class DistanceWidget extends AppWidgetProvider {
    /**
     * Refreshes every widget of this provider on demand through an explicit broadcast to this
     * class.
     */
    public static void requestDistanceUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, DistanceWidget.class));

        Intent updateDistanceState = new Intent(context, DistanceWidget.class);
        updateDistanceState.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateDistanceState.putExtra(DISTANCE_APPWIDGET_EXTRA, ids);
        context.sendBroadcast(updateDistanceState);
    }

    private static final String DISTANCE_APPWIDGET_EXTRA = "amazfitmaster.distance_widget_ids";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts carrying the private extra take this path; the rest go to the
        // framework's usual dispatch in super.onReceive.
        if (intent.hasExtra(DISTANCE_APPWIDGET_EXTRA)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(DISTANCE_APPWIDGET_EXTRA);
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

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_distance);

            MiBandApi miBandApi = MainService.deviceManager;
            if (miBandApi != null) {

                // AppUtils.calculateDistance takes the steps and the user's height. The branches
                // below treat the result as metres.
                int distance = AppUtils.calculateDistance(miBandApi.steps, MainService.settings.userInfoHeight);
                String text;
                int unitRes;

                // Unit setting 0 shows metres below 1000 and kilometres with one decimal from 1000
                // up: 999 shows "999" m and 1234 shows "1.2" km. Any other setting shows miles
                // with two decimals, e.g. a toMiles result of 0.767 shows "0.77".
                if(MainService.settings.distanceUnit==0) {
                    if (distance >= 1000) {
                        // String.format uses the default locale, which may write a decimal comma.
                        // The replace keeps a dot, so "1,2" becomes "1.2".
                        text = String.format("%.1f", distance/1000f).replace(",", ".");
                        unitRes = R.string.unit_km;
                    } else {
                        text = String.valueOf(distance);
                        unitRes = R.string.unit_m;
                    }
                } else {
                    text = String.format("%.2f", AppUtils.toMiles(distance)).replace(",", ".");
                    unitRes = R.string.unit_mi;
                }

                String unit = context.getString(unitRes);

                remoteViews.setTextViewText(R.id.text, text);
                remoteViews.setTextViewText(R.id.unit, unit);
            }

            // The unit label is hidden together with the number when the overlay is shown, so no
            // bare unit is left on screen.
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
                    R.id.distance_layout_main,
                    PendingIntent.getActivity(context, 0, intentToOpenApp, PendingIntent.FLAG_UPDATE_CURRENT)
            );


            Intent intent = new Intent(context, DistanceWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
