/*
 * Copies scale readings recorded since the stored weight sync time into WeightDB, then runs the
 * onComplete runnable. connectionManager.syncInProcess is true during the copy. If settings are
 * missing, the run returns at once without setting the flag or calling onComplete.
 */
package unnamed;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;
import java.util.Calendar;

public class WeightSyncRunnable implements Runnable
{
    public WeightApi syncContext;
    public Runnable onComplete;

    public WeightSyncRunnable(WeightApi context, Runnable nextRunnable)
    {
        syncContext = context;
        onComplete = nextRunnable;
    }

    @Override
    public void run()
    {
        if (MainService.settings == null)
        {
            AppUtils.logError("WeightApi.SyncWeightDataRunnable MainService.mSettingsInfo != null");
            return;
        }

        MainService.connectionManager.syncInProcess = true;

        // Captured before the clamp below, so the query still uses the old value: stored 2000 with
        // clock 1500 resets the setting to 1500 but fetches since 2000.
        int lastSyncTime = MainService.settings.weightLastSyncTime;
        int currentTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        if (MainService.settings.weightLastSyncTime > currentTime)
        {
            MainService.settings.weightLastSyncTime = currentTime;
            AppUtils.logError("WeightApi.SyncWeightDataRunnable SyncTime > CurrentTime, reset");
        }

        // The count found here is also the number of records asked for in the fetch, and nothing
        // is fetched when it is 0.
        int size = syncContext.weightUtil.countRecordsSince(lastSyncTime);
        AppUtils.logInfo("WeightApi.SyncWeightDataRunnable lastSyncTime=" + AppUtils.formatTime(lastSyncTime) + ", size=" + size);

        if (size > 0)
        {
            ArrayList<ScaleReading> dataList = syncContext.weightUtil.getRecordsSince(lastSyncTime, size);
            if (dataList != null && dataList.size() > 0)
            {
                for (int i = 0; i < dataList.size(); i++)
                {
                    ScaleReading userInfo = dataList.get(i);

                    // Each reading is stored together with the value MeasurementHelper derives
                    // from its kilogram weight.
                    WeightDB.insertAdvData(userInfo, MeasurementHelper.fromWeight(userInfo.valueKg));
                }
            }
        }

        // The flag is cleared before onComplete runs, so the next step sees no sync in progress.
        MainService.connectionManager.syncInProcess = false;

        if (onComplete != null)
            onComplete.run();
    }
}
