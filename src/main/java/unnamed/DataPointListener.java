package unnamed;

public interface DataPointListener
{
    void onDataPoint(final TimePickerDialogFragment OnTimePickListener, final long n);
}
