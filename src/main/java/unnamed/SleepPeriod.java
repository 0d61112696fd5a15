package unnamed;

/**
 * One sleep: a row of the sleep table, a period found by SleepAnalysis (startIndex and endIndex are
 * then its first and last sample), or the part of one that falls on a single day
 * (SleepAnalysis.splitIntoDays). Times are epoch seconds, durations minutes.
 */
public class SleepPeriod {
    public int id;
    public int startTime;
    public int endTime;
    public int awakeMinutes;
    public int deepMinutes;
    public int lightMinutes;
    // the phase runs, as SleepAnalysis writes them
    public String stages;
    // 1 when deleted by the user or found to be fake sleep
    public int deleted;
    // 1 when entered in SleepEditor
    public int manually;
    // the period goes on after endTime (in the next day) / began before startTime (in the previous day)
    public boolean continuesAfter;
    public boolean continuesBefore;
    public int startIndex;
    public int endIndex;

    public SleepPeriod(int id, int startTime, int endTime, int awakeMinutes, int deepMinutes, int lightMinutes, String stages, int deleted, int manually) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.awakeMinutes = awakeMinutes;
        this.deepMinutes = deepMinutes;
        this.lightMinutes = lightMinutes;
        this.stages = stages;
        this.deleted = deleted;
        this.manually = manually;
    }

    public SleepPeriod(int id, int startTime, int endTime, int awakeMinutes, int deepMinutes, int lightMinutes, boolean continuesAfter, boolean continuesBefore, String stages, int deleted, int manually) {
        this(id, startTime, endTime, awakeMinutes, deepMinutes, lightMinutes, stages, deleted, manually);
        this.continuesAfter = continuesAfter;
        this.continuesBefore = continuesBefore;
    }
}
