package unnamed;

/**
 * One weight profile (the weight_profile table). gender is 0 male, 1 female; the birthday is day,
 * month (1-12) and year as DatePreference keeps them; height in cm.
 */
public class ProfileItem {
    public int id;
    public String name;
    public int gender;
    public int height;
    public int day;
    public int month;
    public int year;

    /** An entry that is no stored profile (the spinner's settings entry). */
    public ProfileItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public ProfileItem(int id, String name, int gender, int height, int day, int month, int year) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.height = height;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    @Override
    public String toString() {
        return name;
    }
}
