/*
 * Stores an hour-and-minute preference and lets the user edit it in a time picker dialog. The
 * static showTimePickerDialog opens either a platform dialog or a fragment-based picker, depending
 * on AppUtils.useMaterialPicker. Each picker starts at the preference's current hour and minute.
 * Whichever picker reports a choice passes it to setTime, which updates the public fields and
 * saves them as a string built by AppUtils.formatTime.
 */
package evmero.amazfitmaster.view.material_preference;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.widget.TimePicker;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.OnDateTimeSetListener;
import unnamed.ThemedTimePickerDialog;
import unnamed.TimePickerDialogFragment;
import unnamed.AppUtils;
import unnamed.DatePickerType;

public class TimePreference extends DialogPreference {

    public int hour = 0;
    public int minute = 0;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both branches cast the preference argument to TimePreference, so passing any other
     * Preference subclass throws a ClassCastException.
     */
    public static void showTimePickerDialog(final Context context, final Preference preference){

        // Platform time picker dialog unless the fragment-based picker is in use
        if (!AppUtils.useMaterialPicker()) {

            // The final argument true selects 24-hour mode, and the initial hour and minute come
            // from the preference fields.
            TimePickerDialog mTimePicker = new ThemedTimePickerDialog(context, MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                    ((TimePreference) preference).setTime(selectedHour, selectedMinute);
                }
            }, ((TimePreference) preference).hour, ((TimePreference) preference).minute, true);

            mTimePicker.setCanceledOnTouchOutside(true);
            mTimePicker.setCancelable(true);
            mTimePicker.show();

        } else {

            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, ((TimePreference) preference).hour);
            calendar.set(Calendar.MINUTE, ((TimePreference) preference).minute);
            // Zeroing seconds and milliseconds leaves only the stored hour and minute in the
            // timestamp; for example, 7 and 5 give today at 07:05:00.000.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            TimePickerDialogFragment.Builder builder =  new TimePickerDialogFragment.Builder();
            builder.setType(DatePickerType.HOURS_MINS);
            builder.setListener(new OnDateTimeSetListener() {

                @Override
                public void onDateTimeSet(TimePickerDialogFragment dialog, long timestamp) {
                    // The chosen timestamp is formatted as HH:mm in the default time zone and then
                    // split back into hour and minute, so 18:30 leads to setTime(18, 30).
                    String time = new SimpleDateFormat("HH:mm").format(new Date(timestamp));
                    ((TimePreference) preference).setTime(AppUtils.parseHour(time), AppUtils.parseMinute(time));
                }

            });
            builder.setTitle(context.getString(R.string.close));
            builder.setSubtitle("OK");
            builder.setTimestamp(calendar.getTimeInMillis());
            builder.setTheme(16);
            builder.build().show(MaterialMainActivity.fragmentManager, "hour_minute");
        }
    }

    public String getTimeString() {
        return AppUtils.formatTime(hour, minute);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string, which matches the string form that setTime saves.
        return a.getString(index);
    }

    /**
     * Both the in-memory fields and the saved string are updated, so getTimeString and the stored
     * preference agree.
     */
    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;

        persistString(AppUtils.formatTime(hour, minute));
    }

}
