package unnamed;

/**
 * One minute of activity as stored in StepsDB: time in seconds, intensity, steps and the band's
 * activity category.
 */
public class ActivityRecord
{
    public int timestamp;
    public int intensity;
    public int steps;
    public int category;

    public ActivityRecord(int timestamp, int intensity, int steps, int category)
    {
        this.timestamp = timestamp;
        this.intensity = intensity;
        this.steps = steps;
        this.category = category;
    }
}
