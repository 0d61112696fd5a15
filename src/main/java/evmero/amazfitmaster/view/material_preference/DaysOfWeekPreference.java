/*
 * Edits a set of weekdays held as a bit mask in a byte, Monday as 1 up to Sunday as 0x40. The
 * dialog fragment checks one box per day from the mask when it binds and, on a positive close,
 * rebuilds the mask from the boxes, offers its decimal string to the change listener and persists
 * it if accepted. setDays sets the mask, the summary and the persisted string together.
 * onSetInitialValue is empty, so the mask stays 0 until setDays or the dialog sets it.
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

public class DaysOfWeekPreference extends DialogPreference
{
    /**
     * Seven bits at most, so the largest mask, 0x7F or 127, fits in a positive byte.
     */
    public byte days;
    
    public DaysOfWeekPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.days_of_week_dialog);
    }
    
    /**
     * Boxes are looked up in onBindDialogView and read back in onDialogClosed.
     */
    public static class DaysOfWeekDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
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
        public static DaysOfWeekDialogFragment newInstance(String key) {
            final DaysOfWeekDialogFragment fragment = new DaysOfWeekDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }
    
        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);

            DaysOfWeekPreference preference = (DaysOfWeekPreference)getPreference();

            // A box missing from the layout is skipped; a present box is checked when its day's
            // bit is set.
            mondayBox = view.findViewById(R.id.monday_checkbox);
            if (mondayBox != null) { mondayBox.setChecked( (preference.days & 1) > 0 ); }

            tuesdayBox = view.findViewById(R.id.tuesday_checkbox);
            if (tuesdayBox != null) { tuesdayBox.setChecked( (preference.days & 2) > 0 ); }

            wednesdayBox = view.findViewById(R.id.wednesday_checkbox);
            if (wednesdayBox != null) { wednesdayBox.setChecked( (preference.days & 4) > 0 ); }

            thursdayBox = view.findViewById(R.id.thursday_checkbox);
            if (thursdayBox != null) { thursdayBox.setChecked( (preference.days & 8) > 0 ); }

            fridayBox = view.findViewById(R.id.friday_checkbox);
            if (fridayBox != null) { fridayBox.setChecked( (preference.days & 0x10) > 0 ); }

            saturdayBox = view.findViewById(R.id.saturday_checkbox);
            if (saturdayBox != null) { saturdayBox.setChecked( (preference.days & 0x20) > 0 ); }

            sundayBox = view.findViewById(R.id.sunday_checkbox);
            if (sundayBox != null) { sundayBox.setChecked( (preference.days & 0x40) > 0 ); }
            
        }
    
        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                DaysOfWeekPreference preference = (DaysOfWeekPreference)getPreference();
                
                // Cleared first so that days left unchecked drop out of the mask; onDialogClosed
                // calls isChecked with no null check, so all seven boxes must exist in the layout.
                preference.days = 0;
                // Compound OR on a byte narrows without a cast. Monday, Wednesday and Sunday
                // checked give 1 + 4 + 0x40 = 69, offered as "69".
                if (mondayBox.isChecked()) { preference.days |= 1; }
                if (tuesdayBox.isChecked()) { preference.days |= 2; }
                if (wednesdayBox.isChecked()) { preference.days |= 4; }
                if (thursdayBox.isChecked()) { preference.days |= 8; }
                if (fridayBox.isChecked()) { preference.days |= 0x10; }
                if (saturdayBox.isChecked()) { preference.days |= 0x20; }
                if (sundayBox.isChecked()) { preference.days |= 0x40; }
    
                String value = String.valueOf(preference.days);
                // preference.days has already changed at this point even if the listener rejects
                // the value; only the persisting is skipped.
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
    public static boolean persistValue(DaysOfWeekPreference preference, String text) {
        return preference.persistString( text );
    }
    
    /**
     * Updates the summary and persists without calling the change listener.
     */
    public void setDays(byte days) {
        this.days = days;
        setSummary( AppUtils.getDaysOfWeekSummary(getContext(), days) );
        persistString( String.valueOf(days) );
    }
    
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
    
    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {}
}
