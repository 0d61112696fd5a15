/*
 * A dialog preference that holds a string payload of menu items, edited in SortableDialog, which
 * shows the items in a DynamicRecyclingView. When the dialog binds, populateList chooses a parser
 * by device family, fills items from the preference's value and attaches an ItemsAdapter. On a
 * positive close the items are turned back into a payload with DisplayItem.toPayload and persisted
 * if the change listener accepts it. onSetInitialValue loads nothing, so value stays null until
 * setValue or an accepted dialog sets it.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.util.ArrayList;

import unnamed.DisplayItem;
import unnamed.ItemsAdapter;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class MenuItemsSortablePreference extends DialogPreference {
    /**
     * Shared with the dialog: populateList reads it and onDialogClosed writes it.
     */
    public String value;
    public MenuItemsSortablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.menu_items_dialog);
    }

    // default value from the XML attribute
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    public void setValue(String value) {
        this.value = value;
        // persist the string value
        persistString(this.value);
    }

    public static class SortableDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        public DynamicRecyclingView list;
        public ArrayList<DisplayItem> items;

        /**
         * The base dialog class reads the key from the "key" argument to find its preference.
         */
        public static SortableDialog newInstance(String key) {
            SortableDialog fragment = new SortableDialog();
            Bundle args = new Bundle(1);
            args.putString("key", key);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
            MenuItemsSortablePreference pref = (MenuItemsSortablePreference) getPreference();
            list = view.findViewById(R.id.list);
            list.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
            populateList();
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                MenuItemsSortablePreference pref = (MenuItemsSortablePreference) getPreference();
                // When toPayload returns null, newVal keeps the current value. If that value is
                // null too, nothing is stored.
                final String value = DisplayItem.toPayload(items);
                String newVal = pref.value;
                if (value != null) {
                    newVal = value;
                }

                // pref.value takes the new payload only if the check below accepts it.
                // persist only if the change listener accepts the new value
                if(newVal != null && pref.callChangeListener(newVal))
                {
                    pref.value = newVal;
                    pref.persistString(newVal);
                }
            }
        }

        public void populateList()
        {
            MenuItemsSortablePreference pref = (MenuItemsSortablePreference) getPreference();
            boolean res=true;
            items = new ArrayList<>();

            // Bip family and Cor devices use the legacy format, and Cor2, GTR and GTS use the
            // newer one. Any other device returns here, leaving items empty and the list with no
            // adapter.
            if(MainService.deviceManager.isBipFamily() || MainService.deviceManager.isCor())
                res = DisplayItem.parseLegacyItems(items, pref.value);
            else if(MainService.deviceManager.isCor2() || MainService.deviceManager.isGtr() || MainService.deviceManager.isGts())
                res = DisplayItem.parseItems(items, pref.value);
            else return;

            // The list gets its items and adapter only when the parser reports success. A failed
            // parse leaves the list without an adapter.
            if(res) {
                ItemsAdapter adapter;
                list.setArray(items);
                adapter = new ItemsAdapter(getContext(), list, items);
                list.setAdapter(adapter);
            }
        }

        /**
         * The dialog acts as its own TargetFragment, so any key resolves to this dialog's
         * preference.
         */
        @Override
        public Preference findPreference( CharSequence key ) {
            return this.getPreference();
        }
    }
}
