package unnamed;

/**
 * One element of a notification template (icon, vibration, delay, text, header/content, highlight
 * or call); NotificationTemplateActivity reads and writes the template string of these.
 */
public class NotificationElement
{
    public int type;
    public int useCustomIcon;
    public int iconId;
    public int vibration;
    public int delay;
    public String text;

    public NotificationElement(int type, int useCustomIcon, int iconId, int vibration, int delay, String text)
    {
        this.type = type;
        this.useCustomIcon = useCustomIcon;
        this.iconId = iconId;
        this.vibration = vibration;
        this.delay = delay;
        this.text = text;
    }
}
