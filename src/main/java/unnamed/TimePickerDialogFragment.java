/*
 * Shows a bottom-aligned dialog for picking a date and time. The Builder fills a PickerConfig with
 * the start time, button texts, listener, type and theme, and build hands it to a new fragment.
 * onCreateDialog inflates the layout, labels the two buttons from that config and builds a
 * TimeWheel on it. Confirming reads the wheel's fields into epoch milliseconds, passes them to the
 * optional listener and dismisses the dialog, while cancelling only dismisses it.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import evmero.amazfitmaster.R;

import java.util.Calendar;

public class TimePickerDialogFragment extends PickerDialog implements View.OnClickListener {


    /**
     * Must be set through setPickerData before the dialog is created, because createView reads it
     * directly.
     */
    public PickerConfig pickerData;


    public TimeWheel timePickerHelper;

    /**
     * Local-time epoch milliseconds of the last confirmed pick, with seconds and milliseconds set
     * to zero.
     */
    public long selectedMillis;


    /**
     * setType stores its value in type and setTheme stores its value in theme.
     */
    public static class Builder {
        public PickerConfig data = new PickerConfig();

        public Builder() {
        }

        public Builder setTimestamp(long timestamp) {
            // Keeps the start time as a DateFields built from the timestamp.
            data.createdTime = new DateFields(timestamp);
            return this;
        }

        public Builder setTitle(String label) {
            data.cancelText = label;
            return this;
        }

        public Builder setSubtitle(String stage) {
            data.confirmText = stage;

            return this;
        }


        public Builder setListener(OnDateTimeSetListener pickerListener) {
            data.listener = pickerListener;
            return this;
        }


        public Builder setType(DatePickerType showType) {
            data.type = showType;
            return this;
        }


        public Builder setTheme(int theme) {
            data.theme = theme;
            return this;
        }

        /**
         * The fragment holds the builder's own PickerConfig, so setter calls made after build still
         * change it.
         */
        public TimePickerDialogFragment build() {
            return newInstance(data);
        }

    }

    /**
     * Same as createInstance. Either way the config is attached by reference, not copied.
     */
    public static TimePickerDialogFragment newInstance(PickerConfig name) {
        return createInstance(name);
    }

    public static TimePickerDialogFragment createInstance(PickerConfig pickerData) {
        TimePickerDialogFragment dialogFragment = new TimePickerDialogFragment();
        dialogFragment.setPickerData(pickerData);
        return dialogFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Pressing back or touching outside closes the dialog without calling the listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = createView();
        dialog.setContentView(view);
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done in onStart, once the dialog's window exists: full width, a fixed height
        // from resources, pinned to the bottom.
        int height = getResources().getDimensionPixelSize(R.dimen.picker_height);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        dialogWindow.setGravity(Gravity.BOTTOM);

    }

    public View createView() {
        View v = LayoutInflater.from(getContext())
                .inflate(R.layout.timepicker_layout, null);
        TextView tvCancel = v.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        TextView tvSure = v.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        v.findViewById(R.id.toolbar);

        // The cancel button shows cancelText (setTitle) and the confirm button shows confirmText
        // (setSubtitle).
        tvCancel.setText(pickerData.cancelText);
        tvSure.setText(pickerData.confirmText);
        timePickerHelper = new TimeWheel(v, pickerData);
        return v;
    }

    public final void setPickerData(PickerConfig pickerData) {
        this.pickerData = pickerData;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host activity's window to keep the soft keyboard hidden. The setting stays on
        // that window after the dialog closes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_cancel) {
            dismiss();
        } else if (i == R.id.tv_sure) {
            confirmSelection();
        }
    }

    public void confirmSelection() {


        Calendar calendar = Calendar.getInstance();
        // clear resets every field, so the seconds and milliseconds, which are not set below, are
        // zero rather than taken from the current time.
        calendar.clear();
        calendar.set(Calendar.YEAR, timePickerHelper.getYear());
        // TimeWheel months are 1-based and Calendar months are 0-based, so a wheel month of 3
        // (March) becomes Calendar.MONTH 2.
        calendar.set(Calendar.MONTH, timePickerHelper.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, timePickerHelper.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, timePickerHelper.getHour());
        calendar.set(Calendar.MINUTE, timePickerHelper.getMinute());

        selectedMillis = calendar.getTimeInMillis();
        // The listener is optional, and the dialog is dismissed whether or not one is set.
        if (pickerData.listener != null) {
            pickerData.listener.onDateTimeSet(this, selectedMillis);
        }


        dismiss();
    }
}
