package unnamed;

/**
 * Which wheels the time picker shows.
 */
public enum DatePickerType {
    /** Hour and minute. */
    HOURS_MINS,
    /** Year, month, day and hour. */
    YEAR_MONTH_DAY_HOUR
}
