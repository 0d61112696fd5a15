/*
 * Shows the band's latest heart rate on each placed widget of this provider. requestPulseUpdate
 * broadcasts the widget IDs under a private extra, and onReceive hands them to onUpdate. onUpdate
 * fills each widget from MainService.deviceManager and makes a tap open MainActivity with
 * open_heartrate_fragment.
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

public class PulseWidget extends AppWidgetProvider {
    public static void requestPulseUpdate(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Asks AppWidgetManager for every instance of this provider. An empty array is still sent,
        // and onUpdate then draws nothing.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, PulseWidget.class));

        Intent updatePulseState = new Intent(context, PulseWidget.class);
        updatePulseState.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updatePulseState.putExtra(PULSE_APPWIDGET_EXTRA, ids);
        context.sendBroadcast(updatePulseState);
    }

    /**
     * Extra key shared by requestPulseUpdate and onReceive. Renaming it in only one of them would
     * quietly stop on-demand refreshes.
     */
    private static final String PULSE_APPWIDGET_EXTRA = "amazfitmaster.pulse_widget_ids";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(PULSE_APPWIDGET_EXTRA)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(PULSE_APPWIDGET_EXTRA);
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

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_pulse);

            MiBandApi miBandApi = MainService.deviceManager;
            // heartRate is shown as a plain number, so 72 becomes "72". With no device manager,
            // the text is left as in the layout.
            if (miBandApi != null) {
                remoteViews.setTextViewText(R.id.text, String.valueOf(miBandApi.heartRate));
            }

            // Only the number and the overlay are toggled. The number is shown and the overlay
            // hidden when refreshState() is true or PurchaseManager is uninitialized, and the
            // reverse otherwise.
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

            // MainActivity reads this action to choose the screen. The action differs from the
            // other widgets' actions, so this widget gets its own PendingIntent.
            intentToOpenApp.setAction("open_heartrate_fragment");
            remoteViews.setOnClickPendingIntent(
                    R.id.pulse_layout_main,
                    PendingIntent.getActivity(context, 0, intentToOpenApp, PendingIntent.FLAG_UPDATE_CURRENT)
            );

            Intent intent = new Intent(context, PulseWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
