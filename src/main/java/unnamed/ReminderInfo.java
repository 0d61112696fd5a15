package unnamed;

/**
 * One row of the reminder table. reminderId is the band slot; repeatMode: 0 once, 1 every day,
 * 2 every month, 3 every year, 4 on the days in repeatDays. month runs from 1 to 12.
 */
public class ReminderInfo {
    public int id;
    public int reminderId;
    public int repeatMode;
    public int repeatDays;
    public int errorOfWrite;
    public String title;
    public int enabled;
    public int day;
    public int month;
    public int year;
    public int hour;
    public int minute;

    public ReminderInfo(int id, int reminderId, int repeatMode, int repeatDays, int errorOfWrite, String title,
                        int enabled, int day, int month, int year, int hour, int minute) {
        this.id = id;
        this.reminderId = reminderId;
        this.repeatMode = repeatMode;
        this.repeatDays = repeatDays;
        this.errorOfWrite = errorOfWrite;
        this.title = title;
        this.enabled = enabled;
        this.day = day;
        this.month = month;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
    }
}
