/*
 * Carries one band alert into the NotificationProcessor queue as a plain value object. The
 * constructor copies every argument into the field of the same name, with no checks, defaults or
 * copies. The class has no behaviour of its own, so the meaning of each int lies with the code
 * that builds and reads the message.
 */
package unnamed;

/**
 * One message waiting in the NotificationProcessor queue: how the band is alerted (alertType and
 * its icon, vibration, text or template parameters), how often it repeats, and the ringer/screen
 * modes in which it may be sent. info is the debug entry whose status is updated, or null.
 */
public class AlarmNotificationMessage
{
    public int id;
    public NotificationInfo info;
    public int useIcon;
    public int iconId;
    public int secondIconId;
    public int iconDelay;
    public int customDuration;
    public int customPause;
    public int customRepeat;
    public String userText;
    public int numberType;
    public String template;
    public int alertType;
    public int delay;
    public int repeatCount;
    public int repeatDelay;
    public String sender;
    public String title;
    public String text;
    public int notifyScreenOn;
    public int notifySilentMode;
    public int notifyVibrateMode;
    public int notifyNormalMode;
    public int textFlags;
    public int textOptions;
    public String userTitle;

    /**
     * Arguments follow the field order. Strings are kept as given and may be null. info is the
     * caller's own object, so a status set through this message shows in that same debug entry.
     */
    public AlarmNotificationMessage(int id, NotificationInfo info, int useIcon, int iconId, int secondIconId, int iconDelay,
                                    int customDuration, int customPause, int customRepeat, String userText, int numberType,
                                    String template, int alertType, int delay, int repeatCount, int repeatDelay, String sender,
                                    String title, String text, int notifyScreenOn, int notifySilentMode, int notifyVibrateMode,
                                    int notifyNormalMode, int textFlags, int textOptions, String userTitle)
    {
        this.id = id;
        this.info = info;
        this.useIcon = useIcon;
        this.iconId = iconId;
        this.secondIconId = secondIconId;
        this.iconDelay = iconDelay;
        this.customDuration = customDuration;
        this.customPause = customPause;
        this.customRepeat = customRepeat;
        this.userText = userText;
        this.numberType = numberType;
        this.template = template;
        this.alertType = alertType;
        this.delay = delay;
        this.repeatCount = repeatCount;
        this.repeatDelay = repeatDelay;
        this.sender = sender;
        this.title = title;
        this.text = text;
        this.notifyScreenOn = notifyScreenOn;
        this.notifySilentMode = notifySilentMode;
        this.notifyVibrateMode = notifyVibrateMode;
        this.notifyNormalMode = notifyNormalMode;
        this.textFlags = textFlags;
        this.textOptions = textOptions;
        this.userTitle = userTitle;
    }
}
