/*
 * Holds a string that NotifyItem.parseText turns into a list of NotifyItem entries, shown in a
 * DynamicRecyclingView inside a dialog, and that NotifyItem.buildText turns back into a string.
 * The fragment parses preference.value each time the dialog binds, keeps the list in items, and on
 * a positive close writes the rebuilt text back to value and persists it if the change listener
 * accepts it. onSetInitialValue is empty, so value is set only by setValue or a confirmed dialog.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.NotifyItem;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import unnamed.RecyclingListAdapter;

public class AppMenuItemsPreference extends DialogPreference
{
    /**
     * Null until setValue or a confirmed dialog writes it.
     */
    public String value;
    
    public AppMenuItemsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.menu_items_dialog);
    }
    
    public static class AppMenuItemsDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        public DynamicRecyclingView list;
        public ArrayList<NotifyItem> items;
        
        /**
         * The preference key goes under "key", the argument the PreferenceDialogFragmentCompat
         * base uses to find its preference.
         */
        public static AppMenuItemsDialogFragment newInstance(String key) {
            final AppMenuItemsDialogFragment fragment = new AppMenuItemsDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
            AppMenuItemsPreference preference = (AppMenuItemsPreference)getPreference();
            
            list = view.findViewById( R.id.list );
            // single choice mode
            list.setChoiceMode( 1 );
            
            setupList();
        }
    
        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult == true) {
                AppMenuItemsPreference preference = (AppMenuItemsPreference)getPreference();
                
                // If buildText returns null, value keeps its previous text, and that text is what
                // gets offered to the listener and persisted.
                String text = NotifyItem.buildText(items);
                if (text != null) {
                    preference.value = text;
                }

                // set preference string value
                if ( (preference.value != null)&&(preference.callChangeListener(preference.value)) ) {
                    persistValue(preference, preference.value);
                }
            }
        }
        
        /**
         * Builds a fresh items list on every bind; the list gets the array and an adapter only
         * when parseText returns true, otherwise neither is set in this call.
         */
        public void setupList() {
            AppMenuItemsPreference preference = (AppMenuItemsPreference)getPreference();
    
            items = new ArrayList<>();
            if ( NotifyItem.parseText(items, preference.value) ) {
                list.setArray( items );
                RecyclingListAdapter adapter = new RecyclingListAdapter(getActivity(), list, items);
                list.setAdapter(adapter);
            }
        }
    
        @Override
        public Preference findPreference(CharSequence charSequence) { return getPreference(); }
    }
    
    /**
     * Writes text through persistString under the preference's key; persistString returns false
     * when the preference does not persist.
     */
    public static boolean persistValue(AppMenuItemsPreference preference, String text) {
        return preference.persistString( text );
    }
    
    /**
     * Sets and persists the value directly, without calling the change listener.
     */
    public void setValue(String value) {
        this.value = value;
        persistString( value );
    }
    
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string.
        return a.getString(index);
    }
    
    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {}
}
