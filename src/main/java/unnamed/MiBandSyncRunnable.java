/*
 * Runs one activity sync against the band through miBandApi.amazfitUtil, reading and updating
 * MainService.settings.lastSyncTime (in seconds) and the shared
 * MainService.deviceManager.syncInProgress flag. The steps go in order: check the time gap, read
 * the data header, start the transfer, pick the sample list, store it via StepsDB, then retry or
 * finish. Successful passes and retry passes that find nothing new end with ActivityDataProcessor
 * and miBandApi.onSyncEnded(callback). A retry calls run on the same object, so RetryFlag stays
 * set for every later pass.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fetches activity samples newer than the last sync, stores them, and runs again while clearly
 * fewer than expected arrived. Error exits clear syncInProgress and refresh the pairing UI.
 */
public class MiBandSyncRunnable implements Runnable {
    public MiBandApi miBandApi;
    public boolean RetryFlag;
    public Runnable callback;

    public MiBandSyncRunnable(MiBandApi mb, Runnable callback) {
        miBandApi = mb;
        this.callback = callback;
        RetryFlag = false;
    }

    public void run() {
        int tmp_i;

        // Returns before syncInProgress is set, so this exit leaves the flag untouched.
        if (MainService.settings == null) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnable MainService.mSettingsInfo != null");
            return;
        }

        MainService.deviceManager.syncInProgress =true;

        // The stored value is in seconds, while this local copy is in milliseconds for Calendar
        // and elapsed-time math.
        long LastSyncTime = MainService.settings.lastSyncTime * 1000L;
        if (LastSyncTime == 0) {
            // first sync: start 40 days back
            LastSyncTime = System.currentTimeMillis() - 3456000000L;
            AppUtils.showToast(MainService.context, R.string.sync_first, Toast.LENGTH_LONG);

        }
        int CurrentTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);

        // A future stored time is pulled back to now, which makes diff 0 and ends in the
        // under-a-minute branch below.
        if (MainService.settings.lastSyncTime > CurrentTime) {
            MainService.settings.lastSyncTime = CurrentTime;
            AppUtils.logInfo("MiBandApi.SyncActivityDataRunnable SyncTime > CurrentTime, reset");
        }
        int diff = CurrentTime - MainService.settings.lastSyncTime;
        if (diff < 60) {
            // On a retry pass, finding nothing new is not an error: the data already stored is
            // processed and the sync ends normally.
            if (RetryFlag) {
                new ActivityDataProcessor(miBandApi).run();
                miBandApi.onSyncEnded(callback);
                return;
            }
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnable diff < 60");
            MainService.deviceManager.syncInProgress = false;
            miBandApi.showSnackbars(MainService.context.getString(R.string.sync_no_new_data),true);
            miBandApi.refreshPairingUi();
            return;
        }

        miBandApi.showSnackbars(MainService.context.getString(R.string.sync_data),false);
        miBandApi.refreshPairingUi();

        Calendar LastSyncTimeCal = Calendar.getInstance();
        LastSyncTimeCal.setTimeInMillis(LastSyncTime);
        // Minutes since LastSyncTime, compared below with the number of samples received; for
        // example, a sync 90 minutes ago expects 90.
        int expected_size = (int) ((System.currentTimeMillis() - LastSyncTime) / 1000 / 60);
        if (expected_size < 0)
            expected_size = 0;
        Log.d("MBM", "MiBandApi.SyncActivityDataRunnable expected size: " + expected_size);

        {
            CalendarHolder Header;
            Header = miBandApi.amazfitUtil.readDateTime(LastSyncTimeCal, (byte) 1);
            if (Header == null) {
                AppUtils.logError("MiBandApi.SyncActivityDataRunnable dataHeader == null");
                MainService.deviceManager.syncInProgress = false;
                miBandApi.showSnackbars(MainService.context.getString(R.string.sync_error),true);
                miBandApi.refreshPairingUi();
                return;
            }
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnable dataHeader dateTime=" + Header.getCalendar().getTime().toString() + ", dataHeader size=" + Header.getCount());
            // A zero count is reported as no new data, or on a retry pass it finishes the same way
            // as the diff check above.
            if (Header.getCount() == 0) {
                if (RetryFlag) {
                    new ActivityDataProcessor(miBandApi).run();
                    miBandApi.onSyncEnded(callback);
                    return;
                }
                AppUtils.logError("MiBandApi.SyncActivityDataRunnable dataHeader size == 0");
                MainService.deviceManager.syncInProgress = false;
                miBandApi.showSnackbars(MainService.context.getString(R.string.sync_no_new_data),true);
                miBandApi.refreshPairingUi();
                return;
            }

            miBandApi.amazfitUtil.setLatencyAsync(39);

            // A false result aborts the sync with an error; after it succeeds, the amazfitUtil
            // sample lists are read directly.
            if (!miBandApi.amazfitUtil.startActivitySync()) {
                AppUtils.logError("MiBandApi.SyncActivityDataRunnable !mAmazfitUtil.StartSyncActivityData()");
                MainService.deviceManager.syncInProgress = false;
                miBandApi.showSnackbars(MainService.context.getString(R.string.sync_error),true);
                miBandApi.refreshPairingUi();
                return;
            }

            int UseSecondArray = 0;
            // The received list must match the header count or be exactly twice it, and in the
            // second case activitySamples2 is used instead; for example, a count of 50 with 100
            // samples selects the second list, while 50 with 70 aborts.
            if (Header.getCount() != miBandApi.amazfitUtil.activitySamples.size())
                if (!(Header.getCount() != 0 && Header.getCount() * 2 == miBandApi.amazfitUtil.activitySamples.size())) {
                    AppUtils.logError("MiBandApi.SyncActivityDataRunnable dataHeader size != mActivityDataArray size (" + Header.getCount() + "!=" + miBandApi.amazfitUtil.activitySamples.size() + ")");
                    MainService.deviceManager.syncInProgress = false;
                    miBandApi.showSnackbars(MainService.context.getString(R.string.sync_error),true);
                    miBandApi.refreshPairingUi();
                    return;
                } else
                    UseSecondArray = 1;

            ArrayList<ActivityData> SyncSamples;
            if (UseSecondArray == 1)
                SyncSamples = miBandApi.amazfitUtil.activitySamples2;
            else
                SyncSamples = miBandApi.amazfitUtil.activitySamples;

            int SyncSamplesSize = SyncSamples.size();
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnable finished mActivityDataArray size=" + SyncSamplesSize);

            Long tmp = System.currentTimeMillis();

            // The return value of insertData becomes the new lastSyncTime, and the settings are
            // saved only when it changed.
            tmp_i = StepsDB.insertData(SyncSamples, (int) (Header.getCalendar().getTimeInMillis() / 1000L));

            if (MainService.settings.lastSyncTime != tmp_i) {
                MainService.settings.lastSyncTime = tmp_i;
                SettingsDatabase.updateSettings();
            }

            // fewer samples than expected: sync again
            int tmp_diff = expected_size - SyncSamplesSize;
            // More than one missing sample triggers another pass: expecting 120 and receiving 60
            // gives 60, so run recurses with RetryFlag set and this pass returns without ending
            // the sync itself.
            if ((tmp_diff > 1)) {
                Log.d("MBM", "MiBandApi.SyncActivityDataRunnable diff=" + tmp_diff);
                RetryFlag = true;
                this.run();
                return;
            }

            new ActivityDataProcessor(miBandApi).run();
            // When realtimeSteps is 0, the realtime steps characteristic is read once and its
            // bytes are fed to a RealtimeStepsCallback.
            if (MainService.settings.realtimeSteps == 0) {
                RealtimeStepsCallback stepsCallback = new RealtimeStepsCallback(MainService.deviceManager.amazfitUtil);
                stepsCallback.onBytes(MainService.deviceManager.readCharacteristic(MainService.deviceManager.amazfitUtil.realtimeStepsChar));
            }

            miBandApi.onSyncEnded(callback);
        }
    }
}
