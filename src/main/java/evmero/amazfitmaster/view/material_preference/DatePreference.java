/*
 * Stores a date as a "dd.MM.yyyy" string and keeps its parts as int fields, with month counted
 * from 1. onSetInitialValue reads the persisted or default string and splits it through parseDay,
 * parseMonth and parseYear, which fall back to Settings defaults on bad input. showDialog opens a
 * DatePickerDialog seeded from the fields; picking a date calls setDate, which updates the fields
 * and persists the formatted string. The picker counts months from 0, so the value is shifted by
 * one on the way in and out.
 */
package evmero.amazfitmaster.view.material_preference;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.DatePicker;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.Settings;

public class DatePreference extends DialogPreference
{
    /**
     * Set by onSetInitialValue; setDate does not refresh it.
     */
    public String dateString;
    
    /**
     * All three stay 0 until onSetInitialValue or setDate runs; month is 1 to 12.
     */
    public int day = 0;
    public int month = 0;
    public int year = 0;
    
    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Day and month are padded to two digits and the year is not: day 5 and month 3 give "05.03."
     * followed by the year as written.
     */
    public static String formatDate(int day, int month, int year) {
        return String.format("%02d", day) + "." + String.format("%02d", month) + "." + year;
    }
    
    public static void showDialog(Context context, final Preference preference) {

        // The picker theme follows MainActivity.lightTheme.
        int theme = MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme;

        // preference must be a DatePreference, or the casts throw ClassCastException. Stored month
        // 3 opens the picker at index 2, and picking index 2 stores 3 again through month+1.
        DatePickerDialog dialog = new DatePickerDialog(context, theme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        ((DatePreference)preference).setDate(day, month+1, year);
                    }
                }, ((DatePreference)preference).year, ((DatePreference)preference).month-1, ((DatePreference)preference).day);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }
    
    /**
     * Splits on a literal dot (escaped because split takes a regex) and parses field 0. A missing
     * field and a non-numeric field log different messages under "MBM", and both return
     * Settings.defaultDay.
     */
    public static int parseDay(String value) {
        String action = "getDay NumberFormatException";
        try {
            String[] dateStr = value.split("\\.");
            return Integer.parseInt(dateStr[0]);
        } catch (ArrayIndexOutOfBoundsException e) {
            action = "getDay ArrayIndexOutOfBoundsException";
        }catch (NumberFormatException e) {
        }
        Log.e("MBM", action);
        return Settings.defaultDay;
    }
    
    /**
     * Same scheme as parseDay, reading field 1 and falling back to Settings.defaultMonth.
     */
    public static int parseMonth(String value) {
        String action = "getMonth NumberFormatException";
        try {
            String[] dateStr = value.split("\\.");
            return Integer.parseInt(dateStr[1]);
        } catch (ArrayIndexOutOfBoundsException e) {
            action = "getMonth ArrayIndexOutOfBoundsException";
        }catch (NumberFormatException e) {
        }
        Log.e("MBM", action);
        return Settings.defaultMonth;
    }
    
    /**
     * Reads field 2; for "05.03" the index is out of range, so it logs and returns
     * Settings.defaultYear.
     */
    public static int parseYear(String value) {
        String action = "getYear NumberFormatException";
        try {
            String[] dateStr = value.split("\\.");
            return Integer.parseInt(dateStr[2]);
        } catch (ArrayIndexOutOfBoundsException e) {
            action = "getYear ArrayIndexOutOfBoundsException";
        }catch (NumberFormatException e) {
        }
        Log.e("MBM", action);
        return Settings.defaultYear;
    }
    
    public String getDateText() {
        return formatDate(day, month, year);
    }
    
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * Updates the fields and the persisted string only; the change listener is not called.
     */
    public void setDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
        persistString( formatDate(day, month, year) );
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        dateString = null;
        // When restoring, the fallback for an unpersisted value is the default, or today's date in
        // "dd.MM.yyyy" when no default is given; without restoring, defaultValue must be non-null
        // because toString is called on it.
        if (restoreValue) {
            String value = null;
            if (defaultValue == null) {
                Calendar myCalendar = Calendar.getInstance();
                value = new SimpleDateFormat("dd.MM.yyyy").format(myCalendar.getTime());
            } else {
                value = defaultValue.toString();
            }
            dateString = getPersistedString( value );
        } else {
            dateString = defaultValue.toString();
        }

        // Each parse splits the string on its own, so one bad part falls back to its default
        // without affecting the others.
        year = parseYear(dateString);
        month = parseMonth(dateString);
        day = parseDay(dateString);
    }
}
