package evmero.amazfitmaster.sleep;

import java.util.ArrayList;

import unnamed.ActivityData;
import unnamed.ActivityRecord;
import unnamed.SleepAnalysis;

/** Test data: band minutes from a pattern such as "30a40q" (a walking, m moving, q quiet, n band off). */
class Minutes {
    static ArrayList<ActivityData> data(String pattern) {
        ArrayList<ActivityData> out = new ArrayList<>();
        for (int i = 0; i < pattern.length(); ) {
            int j = i;
            while (Character.isDigit(pattern.charAt(j)))
                j++;
            int count = Integer.parseInt(pattern.substring(i, j));
            char kind = pattern.charAt(j);
            for (int k = 0; k < count; k++) {
                if (kind == 'a') out.add(new ActivityData(40, 30, 1));
                else if (kind == 'm') out.add(new ActivityData(15, 0, 112));
                else if (kind == 'q') out.add(new ActivityData(0, 0, 112));
                else out.add(new ActivityData(0, 0, 3));
            }
            i = j + 1;
        }
        return out;
    }

    /** The minutes as StepsDB returns them, the first at start (epoch seconds). */
    static ArrayList<ActivityRecord> records(int start, String pattern) {
        ArrayList<ActivityRecord> out = new ArrayList<>();
        for (ActivityData d : data(pattern))
            out.add(new ActivityRecord(start + 60 * out.size(), d.intensity, d.steps, d.category));
        return out;
    }

    /** Thresholds loadConfig would set (it stops before): chosen values, in minutes. */
    static void setThresholds() {
        SleepAnalysis.MAX_GAP_LENGTH = 240;
        SleepAnalysis.MIN_SHORT_RUN = 5;
        SleepAnalysis.MIN_SLEEP_LENGTH = 5;
        SleepAnalysis.SEARCH_WINDOW = 30;
        SleepAnalysis.MIN_QUIET_COUNT = 20;
        SleepAnalysis.LOOKAHEAD_WINDOW = 10;
        SleepAnalysis.MIN_PERIOD_LENGTH = 60;
        SleepAnalysis.MIN_DEEP_RUN = 30;
        SleepAnalysis.MAX_MERGE_GAP = 30;
    }
}
