/*
 * Builds five number wheels from the picker's start time, or from the current time when none is
 * set, and reads the chosen values back through the getters. The year wheel spans YEARS_AROUND
 * years on either side of the start year, so a wheel index plus startYear gives the year. A
 * listener on the year and month wheels resizes the day wheel's range, because daysInMonth reads
 * those two wheels. Order matters in the constructor: the year and month wheels must have their
 * items set before the day adapter is sized.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.pickerview.wheel.WheelView;

import java.util.Calendar;

/**
 * The wheels of the time picker layout: year, month (1-12), day, hour and minute, starting at the
 * picker's time. The type decides which wheels are shown; hidden ones keep their start value.
 */
public class TimeWheel {
    public static final int YEARS_AROUND = 10;

    public Context context;
    public PickerConfig pickerData;
    public WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
    public NumberRangeAdapter dayAdapter;
    public int startYear;

    public TimeWheel(View view, PickerConfig pickerData) {
        this.context = view.getContext();
        this.pickerData = pickerData;
        DateFields time = pickerData.createdTime;
        if (time == null || time.isUnset()) {
            time = new DateFields(System.currentTimeMillis());
        }

        yearWheel = view.findViewById(R.id.wheel_year);
        monthWheel = view.findViewById(R.id.wheel_month);
        dayWheel = view.findViewById(R.id.wheel_day);
        hourWheel = view.findViewById(R.id.wheel_hour);
        minuteWheel = view.findViewById(R.id.wheel_minute);

        // With a start year Y the wheel runs from Y-10 to Y+10, and index 10 is Y itself.
        startYear = time.year - YEARS_AROUND;
        yearWheel.setAdapter(new NumberRangeAdapter(context, startYear, time.year + YEARS_AROUND, null, null));
        yearWheel.setCurrentItem(time.year - startYear);
        monthWheel.setAdapter(new NumberRangeAdapter(context, 1, 12, "%02d", null));
        // Wheel indices are zero-based, so month 1 sits at index 0; the day wheel below works the
        // same way.
        monthWheel.setCurrentItem(time.month - 1);
        dayAdapter = new NumberRangeAdapter(context, 1, daysInMonth(), "%02d", null);
        dayWheel.setAdapter(dayAdapter);
        dayWheel.setCurrentItem(time.day - 1);
        hourWheel.setAdapter(new NumberRangeAdapter(context, 0, 23, "%02d", null));
        hourWheel.setCurrentItem(time.hour);
        // Only the hour and minute wheels wrap around; year, month and day stop at their ends.
        hourWheel.setCyclic(true);
        minuteWheel.setAdapter(new NumberRangeAdapter(context, 0, 59, "%02d", null));
        minuteWheel.setCurrentItem(time.minute);
        minuteWheel.setCyclic(true);

        // the day range follows the chosen year and month
        OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
            @Override
            public void onWheelScrolled(WheelView wheelView, int i) {
                // Reads the wheels' current items, so moving to month 2 of a leap year gives an
                // end of 29, and of any other year 28.
                dayAdapter.end = daysInMonth();
                dayAdapter.notifyDataChanged();
            }
        };
        yearWheel.addChangingListener(monthChanged);
        monthWheel.addChangingListener(monthChanged);

        // Only YEAR_MONTH_DAY_HOUR shows the date wheels and hides the minute; every other type
        // shows just hour and minute.
        if (pickerData.type == DatePickerType.YEAR_MONTH_DAY_HOUR) {
            minuteWheel.setVisibility(View.GONE);
        } else {
            yearWheel.setVisibility(View.GONE);
            monthWheel.setVisibility(View.GONE);
            dayWheel.setVisibility(View.GONE);
        }
    }

    public int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        // clear drops all time fields so the calendar rests on day 1 of the month; Calendar months
        // are zero-based, hence the -1. getActualMaximum then gives that month's length, for
        // example 30 for month 4.
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return startYear + yearWheel.getCurrentItem();
    }

    public int getMonth() {
        return monthWheel.getCurrentItem() + 1;
    }

    public int getDay() {
        return dayWheel.getCurrentItem() + 1;
    }

    public int getHour() {
        return hourWheel.getCurrentItem();
    }

    public int getMinute() {
        return minuteWheel.getCurrentItem();
    }
}
