package unnamed;

/**
 * When a notification was last let through for one app notification config (AppNotificationService's
 * repeat window). lastTime is in whole seconds.
 */
public class RepeatRecord
{
    public int configId;
    public int lastTime;

    public RepeatRecord(int configId, int lastTime)
    {
        this.configId = configId;
        this.lastTime = lastTime;
    }
}
