package unnamed;

/**
 * One row of the sleep table as SleepDatabase.parseRow reads it (columns id, start_time, end_time,
 * awake, deep, light, stages, deleted, manually).
 */
public class SleepDbInfo {
    public int id;
    public int startTime;
    public int endTime;
    public int awake;
    public int deep;
    public int light;
    public String stages;
    public int deleted;
    public int manually;

    public SleepDbInfo(int id, int startTime, int endTime, int awake, int deep, int light, String stages, int deleted, int manually) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.awake = awake;
        this.deep = deep;
        this.light = light;
        this.stages = stages;
        this.deleted = deleted;
        this.manually = manually;
    }
}
