/*
 * Splits a millisecond timestamp into calendar fields in the default time zone, with months
 * counted from 1, or marks the value unset when the timestamp is 0.
 */
package unnamed;

public class DateFields
{
    public boolean unset;
    public int day;
    public int hour;
    public int minute;
    public int month;
    public int year;

    public DateFields(long date)
    {
        setTime(date);
    }

    public final void setTime(long date)
    {
        // Zero means no date, and the other fields keep whatever values they already had.
        if (date == 0L)
        {
            this.unset = true;
            return;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.setTimeInMillis(date);
        this.year = c.get(java.util.Calendar.YEAR);
        // Calendar months run 0 to 11, so January is stored as 1.
        this.month = (c.get(java.util.Calendar.MONTH) + 1);
        this.day = c.get(java.util.Calendar.DAY_OF_MONTH);
        this.hour = c.get(java.util.Calendar.HOUR_OF_DAY);
        this.minute = c.get(java.util.Calendar.MINUTE);
    }

    public boolean isUnset()
    {
        return this.unset;
    }
}
