package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import unnamed.DurationFormat;
import unnamed.bd;
import unnamed.rb;

public class TimeDurationPickerPreference extends DialogPreference {
    public TimeDurationPicker picker = null;

    /**
     * Stays 0 until g0 or the dialog sets it.
     */
    public long duration = 0L;

    public TimeDurationPickerPreference(Context ctxt) {
        this(ctxt, null);
    }

    public TimeDurationPickerPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);

        // dialog button texts
        S0(android.R.string.ok);
        Q0(android.R.string.cancel);
    }

    // default value from the XML attribute
    @Override
    public Object a0(TypedArray a, int index) {
        // A missing attribute yields 0, boxed to Long, which g0 parses back through toString.
        return ((long) a.getInt(index, 0));
    }

    @Override
    public void g0(boolean restoreValue, Object defaultValue) {
        // When not restoring, defaultValue must be non-null text of a long, or this throws; the
        // restore branch ignores it.
        setDuration(restoreValue ? C(0L) : Long
                .parseLong(defaultValue.toString()));
        updateSummary();
    }

    public static class TimeDurationDialog extends bd implements DialogPreference.a {
        public static TimeDurationDialog newInstance(String key) {
            TimeDurationDialog fragment = new TimeDurationDialog();
            Bundle args = new Bundle(1);
            args.putString("key", key);
            fragment.l1(args);
            return fragment;
        }

        public TimeDurationPicker configurePicker(TimeDurationPicker picker) {
            // The colour is read each time a dialog opens.
            picker.setDurationDisplayBackgroundColor(MainActivity.colorPrimary);

            return (picker);
        }

        @Override
        public void J1(View view) {
            super.J1(view);
            final TimeDurationPickerPreference pref = (TimeDurationPickerPreference) H1();
            // This relies on K1 having already stored the picker on the preference.
            pref.picker.setDuration(pref.duration);
        }

        @Override
        public View K1(Context context) {
            super.K1(context);

            TimeDurationPickerPreference pref = (TimeDurationPickerPreference) H1();

            TimeDurationPicker picker=(TimeDurationPicker)LayoutInflater.from(v())
                    .inflate(R.layout.time_duration_picker_dialog, null);

            picker=configurePicker(picker);
            // The picker is shared through the preference. Each new dialog replaces the previous
            // one, and J1 and L1 read it from here.
            pref.picker=picker;

            return (picker);
        }

        @Override
        public void L1(boolean positiveResult) {
            if (positiveResult) {
                final TimeDurationPickerPreference pref = (TimeDurationPickerPreference) H1();
                final long value = pref.picker.getDuration();
                // store only if the change listener accepts the new value
                if (pref.c(value)) {
                    // setDuration stores the value and notifies listeners; the summary is then
                    // rebuilt from the accepted value.
                    pref.setDuration(value);
                    pref.updateSummary();
                }
            }
        }

        @Override
        public void M1( rb.a builder ) {
            builder.n(null);
            builder.e(null);
            super.M1(builder);
        }

        @Override
        public Preference d( CharSequence key ) {
            return this.H1();
        }
    }

    public void updateSummary() {
        // This formats the current field, so call it after duration changes.
        this.B0(DurationFormat.format(duration));
    }

    public void setDuration(long duration) {
        // The field is assigned first so the calls below see the new duration.
        this.duration = duration;

        // persist, refresh the summary and notify listeners
        l0(duration);
        R(F0());
        Q();
    }
}
