/*
 * EditTextPreference whose dialog fragment changes the input settings of the edit field, turns off
 * long clicks and moves the cursor to the end when the dialog view is bound. The value is still
 * kept as a string by EditTextPreference; the constructors only pass through.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;

public class FloatEditTextPreference extends EditTextPreference
{
    public FloatEditTextPreference(Context context) {
        super(context);
    }
    
    public FloatEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FloatEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public FloatEditTextPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
    
    public static class FloatEditTextDialogFragment extends EditTextPreferenceDialogFragmentCompat {
        /**
         * Stores the preference key under "key", which the PreferenceDialogFragmentCompat base
         * reads to find its preference.
         */
        public static FloatEditTextDialogFragment newInstance(String key) {
            final FloatEditTextDialogFragment fragment = new FloatEditTextDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }
        
        @Override
        public void onBindDialogView(View view) {
            // The base binding runs first, so the field already holds the current text when it is
            // changed below.
            super.onBindDialogView(view);
            
            EditText editText = view.findViewById(android.R.id.edit);
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setRawInputType(Configuration.KEYBOARD_12KEY);
            // With long clicks off, a long press on the field does not open its selection and
            // paste actions.
            editText.setLongClickable(false);
    
            // place cursor at the end
            editText.setSelection(editText.getText().length());
        }
    }
}
