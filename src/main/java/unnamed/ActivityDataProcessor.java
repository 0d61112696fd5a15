/*
 * Runs once the activity samples are in and finishes the sync on a MiBandApi. Heart-rate samples
 * are filtered against the stored mark and inserted, and the mark moves to the newest sample time.
 * syncInProgress is cleared on both paths.
 */
package unnamed;

import android.util.Log;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;

/**
 * Last step of a sync, after the activity samples are stored: fetches the band's heart-rate
 * records, stores those newer than settings.lastHrSyncTime, and ends the sync (syncInProgress).
 */
public class ActivityDataProcessor implements Runnable
{
    public MiBandApi miBandApi;

    public ActivityDataProcessor(MiBandApi miBandApi)
    {
        this.miBandApi = miBandApi;
    }

    @Override
    public void run()
    {
        if (!this.miBandApi.amazfitUtil.startHrSync())
        {
            AppUtils.logError("MiBandApi.ActivityDataProcessor !mAmazfitUtil.StartSyncActivityHrData()");
        }
        else
        {
            ArrayList<IntPair> samples = new ArrayList<>();
            // Starts at the stored mark, and each newer sample raises it: with mark 1000 and
            // samples 1200 then 1100, both are kept and the mark becomes 1200.
            int lastTime = MainService.settings.lastHrSyncTime;
            for (IntPair sample : this.miBandApi.amazfitUtil.hrSamples)
            {
                if (sample.first > MainService.settings.lastHrSyncTime)
                {
                    samples.add(sample);
                    if (sample.first > lastTime)
                        lastTime = sample.first;
                }
            }
            Log.d("MBM", "MiBandApi.ActivityDataProcessor heartrate samples=" + samples.size());
            HeartrateDb.insertData(samples);
            // Settings are written only when a newer sample moved the mark.
            if (lastTime != MainService.settings.lastHrSyncTime)
            {
                MainService.settings.lastHrSyncTime = lastTime;
                SettingsDatabase.updateSettings();
            }
        }
        this.miBandApi.syncInProgress = false;
    }
}
