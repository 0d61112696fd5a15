package unnamed;

/**
 * One row of BatteryDb: time in seconds and the battery level in per cent.
 */
public class BatteryRecord
{
    public int timestamp;
    public int level;

    public BatteryRecord(int timestamp, int level)
    {
        this.timestamp = timestamp;
        this.level = level;
    }
}
