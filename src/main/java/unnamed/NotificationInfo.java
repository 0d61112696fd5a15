package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One entry of the notification debug list (NotificationDebugActivity). A new entry puts itself
 * at the top of that list; the sender and the queue then fill in what happened to it.
 */
public class NotificationInfo
{
    /** Kinds: app notifications show the app's own icon, the others a tinted one. */
    public static int defaultKind = 0;
    public static int TYPE_SMS = 1;
    public static int TYPE_ALARM = 2;

    public int kind;
    public String title;
    public Drawable icon;
    /** When the entry was made, in milliseconds. */
    public long time;
    /** Status text shown in the list. */
    public String status = "";
    /** 0 new, 1 done, 2 error, 3 ignored, 4 removed; picks the status colour. */
    public int state = 0;
    public String header;
    public String content;
    public String packageName;
    public boolean clearable;
    public boolean groupSummary;
    public String flags;
    public String category;

    public NotificationInfo(int kind, String title, Drawable icon)
    {
        this.kind = kind;
        this.title = title;
        this.icon = icon;
        this.time = System.currentTimeMillis();
        NotificationProcessor.addDebugEntry(this);
    }
}
