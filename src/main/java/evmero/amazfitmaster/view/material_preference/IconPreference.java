/*
 * Lets the user pick an icon from ImageViews in a dialog and stores the chosen icon value as a
 * decimal string. IconUtils.getIconMap supplies a static map from view ids to icon values; on bind
 * every view found for a map entry gets its value as a tag, the shared click listener, a tint, and
 * a highlight if its value equals the current icon. A click clears all highlights, marks the
 * clicked view and writes its tag value into preference.icon straight away; a positive close then
 * offers that value to the change listener and persists it if accepted. onSetInitialValue is
 * empty, so icon stays 0 until setIconId or the dialog sets it.
 */
package evmero.amazfitmaster.view.material_preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

import java.util.Map;

import android.support.v4.util.ArrayMap;
import unnamed.IconUtils;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

public class IconPreference extends DialogPreference
{
    /**
     * Changes on every click, before the dialog is confirmed; a cancelled dialog leaves it changed
     * but not persisted.
     */
    public int icon;
    
    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.icon_dialog);
    }

    public static class IconDialogFragment extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment {
        /**
         * Set on bind so the click listener can find the other icon views and clear their
         * highlight.
         */
        public View rootView;
    
        /**
         * Static and shared by all instances. It is filled in newInstance, or in onBindDialogView
         * when the fragment was restored without newInstance.
         */
        public static ArrayMap<Integer, Integer> iconMap;
    
        /**
         * Background 0 is fully transparent, which removes the highlight from every mapped view
         * before the clicked one is marked with MainActivity.colorLine.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rootView != null) {
                    for (Map.Entry<Integer, Integer> iconItem: iconMap.entrySet()) {
                        ImageView imageView = rootView.findViewById(iconItem.getKey());
                        if (imageView != null) {
                            imageView.setBackgroundColor( 0 );
                        }
                    }
                }
                view.setBackgroundColor(MainActivity.colorLine);
                IconPreference preference = (IconPreference)getPreference();
                // the tag holds the icon value of the clicked view
                preference.icon = Integer.valueOf(view.getTag(-1412622186).toString());
            }
        };
        
        /**
         * Refills the shared map on every call, so all fragments see the latest map.
         */
        public static IconDialogFragment newInstance(String key) {

            // map of icon view ids to icon values
            iconMap = IconUtils.getIconMap();
             
            final IconDialogFragment fragment = new IconDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }
    
        @Override
        public void onBindDialogView(View view) {
            super.onBindDialogView(view);
    
            rootView = view;

            if (iconMap == null) {
                iconMap = IconUtils.getIconMap();
            }

            IconPreference preference = (IconPreference)getPreference();

            for (Map.Entry<Integer, Integer> iconItem: iconMap.entrySet()){
                ImageView imageView = view.findViewById(iconItem.getKey());
                if (imageView != null) {

                    // getValue() is an Integer compared with the int icon, so it is unboxed and
                    // compared by value.
                    if (iconItem.getValue() == preference.icon) {
                        imageView.setBackgroundColor(MainActivity.colorLine);
                    }

                    // Uses the same tag key the click listener reads, so each view carries its own
                    // icon value.
                    imageView.setTag(-1412622186, iconItem.getValue());
                    imageView.setOnClickListener( clickListener );
    
                    // Tint is applied to every mapped view on each bind.
                    IconUtils.tintDrawable(imageView.getDrawable());
                }
            }
        }
    
        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                IconPreference preference = (IconPreference)getPreference();

                // The icon was already set by the click; this only offers and persists it.
                String value = String.valueOf(preference.icon);
                if (preference.callChangeListener(value)) {
                    persistValue(preference, value);
                }
            }
        }
        
        @Override
        public Preference findPreference(CharSequence charSequence) { return getPreference(); }
    }
    
    /**
     * Writes text through persistString; returns false when the preference does not persist.
     */
    public static boolean persistValue(IconPreference preference, String text) {
        return preference.persistString( text );
    }
    
    /**
     * Sets and persists without calling the change listener.
     */
    public void setIconId(int icon) {
        this.icon = icon;
        persistString( String.valueOf(icon) );
    }
    
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {}
}
