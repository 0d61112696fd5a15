package unnamed;

/**
 * One entry of the contact choosers. key is what a notification row stores as its contact: the
 * phone number (calls), the contact id (SMS), or "all_contacts" / "only_contacts".
 */
public class ContactItem {
    public String key;
    public String name;
    public String number;

    public ContactItem(String key, String name, String number) {
        this.key = key;
        this.name = name;
        this.number = number;
    }
}
