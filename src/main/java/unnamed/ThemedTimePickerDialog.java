package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Platform time picker dialog in the given theme.
 */
public class ThemedTimePickerDialog extends TimePickerDialog {
    public ThemedTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hour, int minute, boolean is24HourView) {
        super(context, theme, listener, hour, minute, is24HourView);
    }
}
