/*
 * Edits the weekdays of a reminder as bits of an int, Monday as 0x20 up to Sunday as 0x800. The
 * dialog fragment checks one box per day from the mask when it binds and, on a positive close,
 * builds a new mask from the boxes, offers its decimal string to the change listener and persists
 * it if accepted. setDays sets the mask, a summary from AppUtils.getReminderDaysSummary and the
 * persisted string together. onSetInitialValue is empty, so the mask stays 0 until setDays or the
 * dialog sets it.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import evmero.amazfitmaster.R;

import unnamed.AppUtils;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class DaysOfWeekRemindersPreference extends DialogPreference
{
    /**
     * The dialog only reads and writes bits 0x20 to 0x800; lower bits can still arrive through
     * setDays.
     */
    public int days;
    
    public DaysOfWeekRemindersPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.days_of_week_dialog);
    }
    
    /**
     * Boxes are looked up in onBindDialogView and read back in onDialogClosed.
     */
    public static class DaysOfWeekRemindersDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        public CheckBox mondayBox;
        public CheckBox tuesdayBox;
        public CheckBox wednesdayBox;
        public CheckBox thursdayBox;
        public CheckBox fridayBox;
        public CheckBox saturdayBox;
        public CheckBox sundayBox;
        
        /**
         * Stores the preference key under "key", which the PreferenceDialogFragmentCompat base
         * reads to find its preference.
         */
        public static DaysOfWeekRemindersDialogFragment newInstance(String key) {
            final DaysOfWeekRemindersDialogFragment fragment = new DaysOfWeekRemindersDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }
    
        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);

            DaysOfWeekRemindersPreference preference = (DaysOfWeekRemindersPreference)getPreference();

            // day bits start at 0x20 (Monday) and end at 0x800 (Sunday)
            mondayBox = view.findViewById(R.id.monday_checkbox);
            // A box missing from the layout is skipped; a present box is checked when its day's
            // bit is set.
            if (mondayBox != null) { mondayBox.setChecked( (preference.days & 0x20) > 0 ); }

            tuesdayBox = view.findViewById(R.id.tuesday_checkbox);
            if (tuesdayBox != null) { tuesdayBox.setChecked( (preference.days & 0x40) > 0 ); }

            wednesdayBox = view.findViewById(R.id.wednesday_checkbox);
            if (wednesdayBox != null) { wednesdayBox.setChecked( (preference.days & 0x80) > 0 ); }

            thursdayBox = view.findViewById(R.id.thursday_checkbox);
            if (thursdayBox != null) { thursdayBox.setChecked( (preference.days & 0x100) > 0 ); }

            fridayBox = view.findViewById(R.id.friday_checkbox);
            if (fridayBox != null) { fridayBox.setChecked( (preference.days & 0x200) > 0 ); }

            saturdayBox = view.findViewById(R.id.saturday_checkbox);
            if (saturdayBox != null) { saturdayBox.setChecked( (preference.days & 0x400) > 0 ); }

            sundayBox = view.findViewById(R.id.sunday_checkbox);
            if (sundayBox != null) { sundayBox.setChecked( (preference.days & 0x800) > 0 ); }
            
        }
    
        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                DaysOfWeekRemindersPreference preference = (DaysOfWeekRemindersPreference)getPreference();
                
                // The mask restarts at 0, so any bits outside 0x20 to 0x800 held before are
                // dropped on confirm; isChecked is called without a null check, so all seven boxes
                // must be in the layout.
                preference.days = 0;
                // Monday and Friday checked give 0x20 + 0x200 = 0x220, which is 544 and is offered
                // as "544".
                if (mondayBox.isChecked()) { preference.days |= 0x20; }
                if (tuesdayBox.isChecked()) { preference.days |= 0x40; }
                if (wednesdayBox.isChecked()) { preference.days |= 0x80; }
                if (thursdayBox.isChecked()) { preference.days |= 0x100; }
                if (fridayBox.isChecked()) { preference.days |= 0x200; }
                if (saturdayBox.isChecked()) { preference.days |= 0x400; }
                if (sundayBox.isChecked()) { preference.days |= 0x800; }
    
                String value = String.valueOf(preference.days);
                // preference.days has already changed even if the listener rejects the value; only
                // the persisting is skipped.
                if (preference.callChangeListener(value)) {
                    persistValue( preference, value );
                }
            }
        }
        
        @Override
        public Preference findPreference(CharSequence charSequence) { return getPreference(); }
    }
    
    /**
     * Writes text through persistString; returns false when the preference does not persist.
     */
    public static boolean persistValue(DaysOfWeekRemindersPreference preference, String text) {
        return preference.persistString( text );
    }
    
    /**
     * Updates the summary and persists without calling the change listener.
     */
    public void setDays(int days) {
        this.days = days;
        setSummary( AppUtils.getReminderDaysSummary(getContext(), days) );
        persistString( String.valueOf(days) );
    }
    
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
    
    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {}
}
