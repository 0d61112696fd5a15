package unnamed;

/**
 * One row of PreferenceAdapter: title, summary (empty hides it) and icon resource.
 */
public class PreferenceItem {
    public String title;
    public String summary;
    public int icon;

    public PreferenceItem(String title, String summary, int icon) {
        this.title = title;
        this.summary = summary;
        this.icon = icon;
    }
}
