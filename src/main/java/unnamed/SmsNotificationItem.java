/*
 * The in-memory form of one sms_notification row: public, mutable fields set positionally by one
 * constructor. SmsAdapter reads enabled and mibandVersion to draw a row, flips enabled and saves
 * the whole item with SmsNotificationDb.updateRow, and passes id to the editor.
 */
package unnamed;

/**
 * One row of the sms_notification table: how an SMS from fromContact (a contact id, or
 * "all_contacts" / "only_contacts") is shown on the band. Flags are ints, 1 = on.
 */
public class SmsNotificationItem {
    /**
     * Sent to SmsNotificationEditActivity as the "id" extra. The adapter's list ids come from the
     * object's identity hash, not from this field.
     */
    public int id;
    public String fromContact;
    public int useCustomIcon;
    public int icon;
    public int icon2;
    public int iconSwapDelay;
    public int vibrationTime;
    public int vibrationDelay;
    public int vibrationCount;
    public String userText;
    public int textType;
    public String template;
    public int type;
    public int delay;
    public int repeatCount;
    public int repeatDelay;
    public String filterContentInclude;
    public String filterContentExclude;
    /**
     * SmsAdapter compares this with MainService.settings.mibandVersion and colours the row when
     * they differ.
     */
    public int mibandVersion;
    public int screenOn;
    public int silentMode;
    public int vibrateMode;
    public int normalMode;
    /** 1: queue the message even while the band is off or not connected. */
    public int notificationBtOff;
    public int translit;
    public int upperCase;
    /**
     * SmsAdapter shows the switch on only for 1 and toggles between 0 and 1, so a stored 2 shows
     * as off and becomes 1 on the first tap.
     */
    public int enabled;

    /**
     * The arguments are positional and mostly ints, so swapping two of them, say vibrationTime and
     * vibrationDelay, compiles and silently stores each value in the other's field.
     */
    public SmsNotificationItem(int id, String fromContact, int useCustomIcon, int icon, int icon2, int iconSwapDelay,
                             int vibrationTime, int vibrationDelay, int vibrationCount, String userText, int textType,
                             String template, int type, int delay, int repeatCount, int repeatDelay,
                             String filterContentInclude, String filterContentExclude, int mibandVersion, int screenOn,
                             int silentMode, int vibrateMode, int normalMode, int notificationBtOff, int translit,
                             int upperCase, int enabled) {
        this.id = id;
        this.fromContact = fromContact;
        this.useCustomIcon = useCustomIcon;
        this.icon = icon;
        this.icon2 = icon2;
        this.iconSwapDelay = iconSwapDelay;
        this.vibrationTime = vibrationTime;
        this.vibrationDelay = vibrationDelay;
        this.vibrationCount = vibrationCount;
        this.userText = userText;
        this.textType = textType;
        this.template = template;
        this.type = type;
        this.delay = delay;
        this.repeatCount = repeatCount;
        this.repeatDelay = repeatDelay;
        this.filterContentInclude = filterContentInclude;
        this.filterContentExclude = filterContentExclude;
        this.mibandVersion = mibandVersion;
        this.screenOn = screenOn;
        this.silentMode = silentMode;
        this.vibrateMode = vibrateMode;
        this.normalMode = normalMode;
        this.notificationBtOff = notificationBtOff;
        this.translit = translit;
        this.upperCase = upperCase;
        // No equals or hashCode is defined, so two items with the same id are still different
        // objects to SmsAdapter's ids.
        this.enabled = enabled;
    }
}
