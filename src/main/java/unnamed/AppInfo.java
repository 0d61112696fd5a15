package unnamed;

/**
 * An installed app (or a pseudo entry such as "all_apps") offered by the app choosers.
 */
public class AppInfo
{
    public String name;
    public String packageName;

    public AppInfo(String name, String packageName)
    {
        this.name = name;
        this.packageName = packageName;
    }
}
