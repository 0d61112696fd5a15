/*
 * A preference screen fragment that themes its activity, inflates the preference XML named by
 * preferenceXml, and keeps each preference's summary in step with its stored value. onCreate walks
 * the whole preference tree once through bindPreferences. After that, onSharedPreferenceChanged
 * refreshes only the changed entry and forwards the change to the host activity. The change
 * listener is registered only between onResume and onPause. onDisplayPreferenceDialog maps each
 * custom preference type to its own dialog fragment or picker, and the host activity must be a
 * MaterialMainActivity because context is cast to it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.AppMenuItemsPreference;
import evmero.amazfitmaster.view.material_preference.CustomEditTextPreference;
import evmero.amazfitmaster.view.material_preference.DatePreference;
import evmero.amazfitmaster.view.material_preference.DaysOfWeekPreference;
import evmero.amazfitmaster.view.material_preference.DaysOfWeekRemindersPreference;
import evmero.amazfitmaster.view.material_preference.FloatEditTextPreference;
import evmero.amazfitmaster.view.material_preference.IconPreference;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import evmero.amazfitmaster.view.material_preference.MenuItemsSortablePreference;
import evmero.amazfitmaster.view.material_preference.TimeDurationPickerPreference;
import evmero.amazfitmaster.view.material_preference.TimePreference;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
		
	/**
	 * Set to the hosting activity in onCreate; the casts to MaterialMainActivity rely on it.
	 */
	public Context context;
    /**
     * Resource name, not id, resolved in onCreate through getIdentifier; it must be set before
     * onCreate, and if it is null no preferences are added there.
     */
    public String preferenceXml;
    
	@Override
    public void onPause() {
        // Unregistering while paused keeps change callbacks from arriving for a hidden screen;
        // this pairs with the registration in onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	/**
	 * Recurses depth-first through groups so that only leaf preferences get summaries; a null
	 * argument, such as an empty screen, is ignored.
	 */
	public final void bindPreferences(Preference pref) {
        if (pref == null)
            return;

		if (pref instanceof PreferenceGroup) {
			PreferenceGroup g = (PreferenceGroup) pref;
			for (int i = 0; i < g.getPreferenceCount(); i++)
				bindPreferences(g.getPreference(i));
		} else {
			updateSummary(pref);
		}

	}
	
	public final void updateSummary(Preference pref) {
        if (pref == null)
            return;

        // Applied to every leaf before any of the type checks below.
        IconUtils.updateIcon(pref.getIcon());

		// These are independent ifs, not else-ifs, so a preference matching several types gets
		// each matching summary in turn and the last match wins.
		if (pref instanceof ListPreference) {
			ListPreference p = (ListPreference)pref;
			pref.setSummary(p.getEntry());
		} 
		if (pref instanceof EditTextPreference) {
			EditTextPreference p = (EditTextPreference) pref;
			pref.setSummary(p.getText());
		}
		if (pref instanceof TimePreference) {
			TimePreference p = (TimePreference) pref;
			pref.setSummary(p.getTimeString());
		}
		if (pref instanceof DatePreference) {
			DatePreference p = (DatePreference) pref;
			pref.setSummary(p.getDateText());
		}
		// Duration preferences compute their own summary instead of having one set here.
		if (pref instanceof TimeDurationPickerPreference) {
			TimeDurationPickerPreference p = (TimeDurationPickerPreference) pref;
			p.updateSummary();
		}
	}


    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Check if dialog is already showing
        if (getFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") != null) {
            // A dialog with the same tag that show uses below is already open, so a repeated tap
            // does nothing.
            return;
        }

        PreferenceDialogFragmentCompat f = null;
        // Fragment dialogs are created by key and shown below; time and date preferences open
        // their own pickers and leave f null, as does the super fallback.
        if (preference instanceof CustomEditTextPreference) {
            f = CustomEditTextPreference.CustomEditTextDialogFragment.newInstance(preference.getKey());
        }
		else
		if (preference instanceof IntEditTextPreference) {
			f = IntEditTextPreference.IntEditTextDialogFragment.newInstance(preference.getKey());
		}
		else
		if (preference instanceof FloatEditTextPreference) {
			f = FloatEditTextPreference.FloatEditTextDialogFragment.newInstance(preference.getKey());
		}
		else
		if (preference instanceof TimePreference) {
			TimePreference.showTimePickerDialog(getActivity(), preference);
		}
		else
		if (preference instanceof DatePreference) {
			DatePreference.showDialog(getActivity(), preference);
		}
		else
		if (preference instanceof IconPreference) {
			f = IconPreference.IconDialogFragment.newInstance(preference.getKey());
		}
		else
		if (preference instanceof DaysOfWeekPreference) {
			f = DaysOfWeekPreference.DaysOfWeekDialogFragment.newInstance(preference.getKey());
		}
		else
		if (preference instanceof DaysOfWeekRemindersPreference) {
			f = DaysOfWeekRemindersPreference.DaysOfWeekRemindersDialogFragment.newInstance(preference.getKey());
		}
		else
		if (preference instanceof MenuItemsSortablePreference) {
			f = MenuItemsSortablePreference.SortableDialog.newInstance(preference.getKey());
		}
		else
		if (preference instanceof AppMenuItemsPreference) {
			f = AppMenuItemsPreference.AppMenuItemsDialogFragment.newInstance(preference.getKey());
		}
		else
		if (preference instanceof TimeDurationPickerPreference) {
			f = TimeDurationPickerPreference.TimeDurationDialog.newInstance(preference.getKey());
		}
		else
            super.onDisplayPreferenceDialog(preference);

        if (f != null) {
            // PreferenceDialogFragmentCompat looks up its preference through the target fragment,
            // so without this link the dialog could not find the preference by key.
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The theme is set on the activity before super.onCreate and before inflation, so the
	    // preference views take the light or dark style chosen by MainActivity.lightTheme.
	    context = this.getActivity();
        int theme;
        if(MainActivity.lightTheme)
            theme = R.style.AppThemeLightSettingsTheme;
        else
            theme = R.style.AppThemeDarkSettingsTheme;
        context.setTheme(theme);
		super.onCreate(savedInstanceState);
        if (preferenceXml != null)
            addPreferencesFromResource(getResources().getIdentifier(preferenceXml, "xml", getContext().getPackageName()));
        ((MaterialMainActivity)context).enableHomeButton();
        // Summaries are filled once after inflation; later edits are handled by
        // onSharedPreferenceChanged.
        bindPreferences( getPreferenceScreen() );
        ((MaterialMainActivity)context).refreshPreferences();
	}
	
	@Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // findPreference returns null for keys that are not on this screen; updateSummary ignores
        // null, but the change is still forwarded to the activity.
        updateSummary(findPreference(key));
        ((MaterialMainActivity)context).notifyPreferenceChanged(prefs, key);
	}
}
