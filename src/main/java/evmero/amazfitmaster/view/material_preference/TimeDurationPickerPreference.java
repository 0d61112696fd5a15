/*
 * A dialog preference that stores a duration as a long, shows it as the summary through
 * DurationFormat, and edits it with a TimeDurationPicker in TimeDurationDialog. The dialog's
 * onCreateDialogView inflates and styles the picker and stores it on the preference,
 * onBindDialogView loads the current duration into it, and onDialogClosed reads it back.
 * setDuration persists the value and notifies dependents and listeners. The summary is refreshed
 * separately through updateSummary, which both onSetInitialValue and the dialog call after
 * setDuration.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import mobi.upod.timedurationpicker.TimeDurationPicker;
import unnamed.DurationFormat;

public class TimeDurationPickerPreference extends DialogPreference {
    /**
     * Null until a dialog view is created, and then it holds the picker of the latest dialog.
     */
    public TimeDurationPicker picker = null;

    /**
     * Stays 0 until onSetInitialValue or the dialog sets it.
     */
    public long duration = 0L;

    public TimeDurationPickerPreference(Context ctxt) {
        this(ctxt, null);
    }

    public TimeDurationPickerPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);

        // dialog button texts
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    // default value from the XML attribute
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // A missing attribute yields 0, boxed to Long, which onSetInitialValue parses back through toString.
        return ((long) a.getInt(index, 0));
    }

    /**
     * When restoring, the persisted long is read with 0 as the fallback. Otherwise the default is
     * parsed from its string form, so a default of 300 becomes "300" and then 300L. Both paths
     * persist the value through setDuration.
     */
    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setDuration(restoreValue ? getPersistedLong(0L) : Long
                .parseLong(defaultValue.toString()));
        updateSummary();
    }

    public static class TimeDurationDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        public static TimeDurationDialog newInstance(String key) {
            TimeDurationDialog fragment = new TimeDurationDialog();
            Bundle args = new Bundle(1);
            args.putString("key", key);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The display background takes MainActivity.colorPrimary as it stands when the dialog is
         * created.
         */
        public TimeDurationPicker configurePicker(TimeDurationPicker picker) {
            picker.setDurationDisplayBackgroundColor(MainActivity.colorPrimary);

            return (picker);
        }

        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
            final TimeDurationPickerPreference pref = (TimeDurationPickerPreference) getPreference();
            // This relies on onCreateDialogView having already stored the picker on the preference.
            pref.picker.setDuration(pref.duration);
        }

        @Override
        public View onCreateDialogView(Context context) {
            // The view built by the base class is not used, and the inflated picker becomes the
            // dialog's content instead.
            super.onCreateDialogView(context);

            TimeDurationPickerPreference pref = (TimeDurationPickerPreference) getPreference();

            TimeDurationPicker picker=(TimeDurationPicker)LayoutInflater.from(getContext())
                    .inflate(R.layout.time_duration_picker_dialog, null);

            picker=configurePicker(picker);
            // The picker is shared through the preference. Each new dialog replaces the previous
            // one, and onBindDialogView and onDialogClosed read it from here.
            pref.picker=picker;

            return (picker);
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                final TimeDurationPickerPreference pref = (TimeDurationPickerPreference) getPreference();
                // The duration is read from the picker before the listener sees it. A rejected
                // value leaves the duration, the stored value and the summary as they were.
                final long value = pref.picker.getDuration();
                // store only if the change listener accepts the new value
                if (pref.callChangeListener(value)) {
                    pref.setDuration(value);
                    pref.updateSummary();
                }
            }
        }

        @Override
        public void onPrepareDialogBuilder( AlertDialog.Builder builder ) {
            // The base class sets the preference's title and icon before calling this, so clearing
            // them here removes them from the dialog.
            builder.setTitle(null);
            builder.setIcon(null);
            super.onPrepareDialogBuilder(builder);
        }

        @Override
        public Preference findPreference( CharSequence key ) {
            return this.getPreference();
        }
    }

    /**
     * setDuration does not touch the summary, so call this after each change to keep them in step.
     */
    public void updateSummary() {
        this.setSummary(DurationFormat.format(duration));
    }

    /**
     * The value is persisted first, then dependents are told whether to disable, and then
     * notifyChanged refreshes the preference's views.
     */
    public void setDuration(long duration) {
        this.duration = duration;

        // persist, refresh the summary and notify listeners
        persistLong(duration);
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }
}
