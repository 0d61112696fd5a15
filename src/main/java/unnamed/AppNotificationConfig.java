/*
 * Holds one notification rule as public fields that callers read and change directly. The
 * constructor copies every argument in field order, with no defaults, conversions or checks.
 * Nothing in the class ties fields together, so keeping useCustomIcon, icon and icon2 in step, or
 * the four filter strings, is up to the code that fills and reads the record.
 */
package unnamed;

/**
 * One row of the app_notification table (AppNotificationDb): the rule for one package or for
 * "all_apps". Flags are ints, 1 meaning on.
 */
public class AppNotificationConfig
{
    public int id;
    public String packageName;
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
    public String filterHeaderInclude;
    public String filterContentInclude;
    public String filterHeaderExclude;
    public String filterContentExclude;
    public int category;
    public int mibandVersion;
    public int repeatIgnoreSeconds;
    public int screenOn;
    public int silentMode;
    public int vibrateMode;
    public int normalMode;
    public int textTranslit;
    public int showAppName;
    public int titleSource;
    public int contentSource;
    public int groupSummary;
    public int onlyAlertOnce;
    public int ignoreNonClearable;
    public int upperCase;
    public int enabled;

    /**
     * Strings, including the four filters, are stored as given and may be null. No flag is checked
     * to be 0 or 1.
     */
    public AppNotificationConfig(int id, String packageName, int useCustomIcon, int icon, int icon2, int iconSwapDelay,
                                 int vibrationTime, int vibrationDelay, int vibrationCount, String userText, int textType,
                                 String template, int type, int delay, int repeatCount, int repeatDelay,
                                 String filterHeaderInclude, String filterContentInclude, String filterHeaderExclude,
                                 String filterContentExclude, int category, int mibandVersion, int repeatIgnoreSeconds,
                                 int screenOn, int silentMode, int vibrateMode, int normalMode, int textTranslit,
                                 int showAppName, int titleSource, int contentSource, int groupSummary, int onlyAlertOnce,
                                 int ignoreNonClearable, int upperCase, int enabled)
    {
        this.id = id;
        this.packageName = packageName;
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
        this.filterHeaderInclude = filterHeaderInclude;
        this.filterContentInclude = filterContentInclude;
        this.filterHeaderExclude = filterHeaderExclude;
        this.filterContentExclude = filterContentExclude;
        this.category = category;
        this.mibandVersion = mibandVersion;
        this.repeatIgnoreSeconds = repeatIgnoreSeconds;
        this.screenOn = screenOn;
        this.silentMode = silentMode;
        this.vibrateMode = vibrateMode;
        this.normalMode = normalMode;
        this.textTranslit = textTranslit;
        this.showAppName = showAppName;
        this.titleSource = titleSource;
        this.contentSource = contentSource;
        this.groupSummary = groupSummary;
        this.onlyAlertOnce = onlyAlertOnce;
        this.ignoreNonClearable = ignoreNonClearable;
        this.upperCase = upperCase;
        this.enabled = enabled;
    }
}
