package unnamed;

/**
 * Row limits AppNotificationService combines into how many app notification rows a pro user's
 * notification is checked against. Their values are not given anywhere in plain text.
 */
public class Defines
{
    public static int FREE_MAX_APP_NOTIFICATIONS;
    public static int PRO_MAX_VK_NOTIFICATIONS;
    public static int PRO_MAX_TWITTER_NOTIFICATIONS;
    public static int PRO_MAX_COUNTERS_NOTIFICATIONS;
    public static int PRO_MAX_SERVICE_NOTIFICATIONS;
}
