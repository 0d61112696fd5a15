/*
 * A mutable pair of a Calendar, set to the current time in the default time zone and locale, and
 * an int count starting at zero, with plain getters and setters.
 */
package unnamed;

import java.util.Calendar;

public class CalendarHolder {

    public Calendar calendar;
    public int count;

    public CalendarHolder() {
        calendar = Calendar.getInstance();
        count = 0;
    }


    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
