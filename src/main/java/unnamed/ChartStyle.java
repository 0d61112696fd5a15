package unnamed;

/**
 * Settings of the time picker dialog, filled by TimePickerDialogFragment.Builder.
 */
public class ChartStyle {
    /** The time the wheels start at. */
    public DateFields createdTime;
    /** Text of the cancel button. */
    public String titleText;
    /** Text of the confirm button. */
    public String subtitleText;
    public DataPointListener listener;
    /** The wheels shown. */
    public DatePickerType titleFont;
    /** Theme number passed to the builder. */
    public int textSize;
}
