/*
 * A dialog preference whose XML default is read as a string.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public class MenuItemsPreference extends DialogPreference {
    public MenuItemsPreference( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    // default value from the XML attribute
    @Override
    public Object onGetDefaultValue( TypedArray a, int index ) {
        return a.getString(index);
    }

    /**
     * Left empty, so neither the persisted value nor the default is loaded into this preference.
     */
    @Override
    public void onSetInitialValue( boolean restorePersistedValue, Object defaultValue ) {

    }
}
