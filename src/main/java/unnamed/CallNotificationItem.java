/*
 * Plain holder for one call notification row. It carries the contact key, the icon choice and swap
 * delay, vibration timing, user text and template, notification delay and repeats, per-mode flags,
 * and the enabled flag. Every value is set once from the constructor.
 */
package unnamed;

/**
 * One row of the call_notification table: how a call from contactId (a phone number, or
 * "all_contacts" / "only_contacts") is shown on the band. Flags are ints, 1 = on.
 */
public class CallNotificationItem {
    public int id;
    public String contactId;
    public int useCustomIcon;
    public int icon;
    public int icon2;
    public int iconSwapDelay;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;
    public String userText;
    public int textType;
    public String notificationTemplate;
    public int notificationType;
    public int notificationDelay;
    public int repeatCount;
    public int repeatDelay;
    public int mibandVersion;
    public int screenOn;
    public int silentMode;
    public int vibrateMode;
    public int normalMode;
    public int textTranslit;
    public int upperCase;
    public int enabled;

    /**
     * The arguments follow the field order exactly. Almost all of them are ints, so two swapped
     * arguments still compile, and callers must keep the same order as the table columns.
     */
    public CallNotificationItem(int id, String contactId, int useCustomIcon, int icon, int icon2, int iconSwapDelay,
                                int vibrationTime, int vibrationDelay, int vibrationCount, String userText, int textType,
                                String notificationTemplate, int notificationType, int notificationDelay, int repeatCount,
                                int repeatDelay, int mibandVersion, int screenOn, int silentMode, int vibrateMode,
                                int normalMode, int textTranslit, int upperCase, int enabled) {
        this.id = id;
        this.contactId = contactId;
        this.useCustomIcon = useCustomIcon;
        this.icon = icon;
        this.icon2 = icon2;
        this.iconSwapDelay = iconSwapDelay;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
        this.userText = userText;
        this.textType = textType;
        this.notificationTemplate = notificationTemplate;
        this.notificationType = notificationType;
        this.notificationDelay = notificationDelay;
        this.repeatCount = repeatCount;
        this.repeatDelay = repeatDelay;
        this.mibandVersion = mibandVersion;
        this.screenOn = screenOn;
        this.silentMode = silentMode;
        this.vibrateMode = vibrateMode;
        this.normalMode = normalMode;
        this.textTranslit = textTranslit;
        this.upperCase = upperCase;
        this.enabled = enabled;
    }
}
