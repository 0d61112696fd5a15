/*
 * Mutable wrapper around one SleepPeriod reference, set at construction.
 */
package unnamed;

public class SleepPeriodHolder
{
    public SleepPeriod sleepPeriod;

    public SleepPeriodHolder(SleepPeriod sleepPeriod) {
        this.sleepPeriod = sleepPeriod;
    }
}
