package unnamed;

/**
 * One row of the event_notification table: an event of EventTypes (eventType, the index into
 * events_array, with its parameter paramN) and how it is shown on the band. state is 1 while the
 * event has fired and its condition still holds, 0 when it is armed. Flags are ints, 1 = on.
 */
public class NotificationSettings {
    public int id;
    public int eventType;
    public int paramN;
    public int useCustomIcon;
    public int icon;
    public int icon2;
    public int iconSwapDelay;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;
    public String userText;
    public int extraText;
    public String template;
    public int notificationType;
    public int notificationDelay;
    public int repeatCount;
    public int repeatDelay;
    public int miBandVersion;
    public int screenOn;
    public int silentMode;
    public int vibrateMode;
    public int normalMode;
    public int textTranslit;
    public int enabled;
    public int state;

    public NotificationSettings(int id, int eventType, int paramN, int useCustomIcon, int icon, int icon2,
                                int iconSwapDelay, int vibrationTime, int vibrationDelay, int vibrationCount,
                                String userText, int extraText, String template, int notificationType,
                                int notificationDelay, int repeatCount, int repeatDelay, int miBandVersion, int screenOn,
                                int silentMode, int vibrateMode, int normalMode, int textTranslit, int enabled, int state) {
        this.id = id;
        this.eventType = eventType;
        this.paramN = paramN;
        this.useCustomIcon = useCustomIcon;
        this.icon = icon;
        this.icon2 = icon2;
        this.iconSwapDelay = iconSwapDelay;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
        this.userText = userText;
        this.extraText = extraText;
        this.template = template;
        this.notificationType = notificationType;
        this.notificationDelay = notificationDelay;
        this.repeatCount = repeatCount;
        this.repeatDelay = repeatDelay;
        this.miBandVersion = miBandVersion;
        this.screenOn = screenOn;
        this.silentMode = silentMode;
        this.vibrateMode = vibrateMode;
        this.normalMode = normalMode;
        this.textTranslit = textTranslit;
        this.enabled = enabled;
        this.state = state;
    }
}
