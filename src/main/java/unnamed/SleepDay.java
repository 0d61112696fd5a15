package unnamed;

import java.util.ArrayList;

/**
 * The sleep of one day: the periods (or parts of periods) between the noon before and the noon
 * that ends it. endTime is that noon in epoch seconds; position is the day's index in its list.
 */
public class SleepDay {
    public int endTime;
    public int position;
    public ArrayList<SleepPeriod> periods = new ArrayList<>();

    public SleepDay(int endTime) {
        this.endTime = endTime;
    }

    public int getDeepMinutes() {
        int total = 0;
        for (int i = 0; i < periods.size(); i++) {
            total += periods.get(i).deepMinutes;
        }
        return total;
    }

    public int getLightMinutes() {
        int total = 0;
        for (int i = 0; i < periods.size(); i++) {
            total += periods.get(i).lightMinutes;
        }
        return total;
    }
}
