/*
 * Extends EditTextPreference only so its dialog fragment can move the cursor to the end of the
 * current text once the dialog view is bound; the constructors pass straight through to
 * EditTextPreference.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;

public class CustomEditTextPreference extends EditTextPreference
{
    public CustomEditTextPreference(Context context) {
        super(context);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public static class CustomEditTextDialogFragment extends EditTextPreferenceDialogFragmentCompat {
        /**
         * Stores the preference key under "key", which the PreferenceDialogFragmentCompat base
         * reads to find its preference.
         */
        public static CustomEditTextDialogFragment newInstance(String key) {
            final CustomEditTextDialogFragment fragment = new CustomEditTextDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }
    
        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
    
            EditText editText = view.findViewById(android.R.id.edit);
            // Selecting at the text length puts the caret after the last character, so the user
            // can append without moving it; empty text gives position 0.
            editText.setSelection(editText.getText().length());
        }
    }
}
