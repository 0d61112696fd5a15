/*
 * A dialog preference that lets the user pick one color from a fixed set of swatches and stores it
 * as the decimal string of its int value. ColorDialogFragment is created with the preference key.
 * When the dialog view is bound, it tags each swatch found in the layout with its color and
 * attaches a shared click listener. A click highlights that swatch and writes its color into the
 * preference's selectedColor field, which is pending state shared by fragment and preference. That
 * value is persisted only when the dialog closes positively and the change listener accepts it.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.HashMap;
import java.util.Map;

import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class ColorPreference extends DialogPreference {

    /**
     * Written by the dialog on each swatch click and stored only through setColor or a confirmed
     * dialog.
     */
    public int selectedColor;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string, matching the string form used for persisting.
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {

    }

    public void setColor(int selectedColor) {
        this.selectedColor = selectedColor;
        // Stored in decimal, so 0x0000FF00 is saved as "65280".
        persistString(String.valueOf(selectedColor));
    }

    public static class ColorDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {

        /**
         * The base dialog fragment finds its preference through the "key" argument.
         */
        public static ColorDialogFragment newInstance(String key) {
            if (colors == null) colors = buildColors();
            ColorDialogFragment fragment = new ColorDialogFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Maps swatch view id to color and is shared by every fragment instance.
         */
        public static HashMap<Integer, Integer> colors;

        /**
         * Kept from onBindDialogView so the click listener can clear every swatch's highlight.
         */
        public View rootView;

        public View.OnClickListener colorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootView != null) {
                    for (Map.Entry<Integer, Integer> entry : colors.entrySet()) {
                        ImageView image = rootView.findViewById(entry.getKey());
                        if (image != null) image.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                v.setBackgroundColor(MainActivity.selectionColor);
                ColorPreference preference = (ColorPreference) getPreference();
                // The tag holds the boxed Integer set in onBindDialogView, so it round-trips to
                // the same int. Nothing is persisted here, so cancelling leaves the stored value
                // unchanged.
                preference.selectedColor = Integer.valueOf(v.getTag(-1412622185).toString());
            }
        };

        public static HashMap<Integer, Integer> buildColors() {
            colors = new HashMap<Integer, Integer>();
            colors.put(R.id.color1, 0x00FF0000);
            colors.put(R.id.color2, 0x0000FF00);
            colors.put(R.id.color3, 0x000000FF);
            colors.put(R.id.color4, 0x00FFFF00);
            colors.put(R.id.color5, 0x00FF00FF);
            colors.put(R.id.color6, 0x0000FFFF);
            colors.put(R.id.color7, 0x00FFFFFF);
            colors.put(R.id.color8, 0x00060200);
            colors.put(R.id.color9, 0x00000206);
            colors.put(R.id.color10, 0x00020006);
            colors.put(R.id.color11, 0x00040600);
            colors.put(R.id.color12, 0x00060002);
            return colors;
        }

        @Override
        public Preference findPreference(CharSequence key) {
            // Ignores the key and returns this dialog's own preference.
            return getPreference();
        }

        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
            if (colors == null) colors = buildColors();
            rootView = view;
            ColorPreference preference = (ColorPreference) getPreference();
            for (Map.Entry<Integer, Integer> entry : colors.entrySet()) {
                ImageView image = view.findViewById(entry.getKey());
                if (image != null) {
                    // Only the swatch equal to the current color is highlighted, and none is if
                    // that color is not in the map.
                    if (entry.getValue() == preference.selectedColor) {
                        image.setBackgroundColor(MainActivity.selectionColor);
                    }
                    // each swatch carries its color value as a tag
                    image.setTag(-1412622185, entry.getValue());
                    image.setOnClickListener(colorClickListener);
                }
            }
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                ColorPreference preference = (ColorPreference) getPreference();
                String value = String.valueOf(preference.selectedColor);
                // If the listener returns false, nothing is stored, but selectedColor keeps the
                // clicked value.
                if (preference.callChangeListener(value)) {
                    persistColor(preference, value);
                }
            }
        }
    }

    public static boolean persistColor(ColorPreference preference, String value) { return preference.persistString(value); }
}
