package unnamed;

/**
 * One row of the auth method list: its name, a description, and whether it is the recommended
 * method (shown in bold).
 */
public class AuthMethodItem {
    public String title;
    public String description;
    public boolean recommended;

    public AuthMethodItem(String title, String description, boolean recommended) {
        this.title = title;
        this.description = description;
        this.recommended = recommended;
    }
}
