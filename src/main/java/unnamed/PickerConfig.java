package unnamed;

/**
 * Settings of the time picker dialog, filled by TimePickerDialogFragment.Builder.
 */
public class PickerConfig {
    /** The time the wheels start at. */
    public DateFields createdTime;
    /** Text of the cancel button. */
    public String cancelText;
    /** Text of the confirm button. */
    public String confirmText;
    public OnDateTimeSetListener listener;
    /** The wheels shown. */
    public DatePickerType type;
    /** Theme number passed to the builder. */
    public int theme;
}
