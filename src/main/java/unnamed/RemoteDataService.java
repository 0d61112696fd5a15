/*
 * Android IInterface offering day-summary, sleep-data and sync-status lookups, each keyed by a
 * string.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteDataService extends IInterface {
    DeviceInfo getDaySummary(String str);

    SleepInfo getSleepData(String str);

    boolean isSynced(String str);

}
