/*
 * Callback that receives the time chosen in a TimePickerDialogFragment, given in milliseconds.
 */
package unnamed;

public interface OnDateTimeSetListener
{
    void onDateTimeSet(final TimePickerDialogFragment dialog, final long millis);
}
