/*
 * Setup page that presets a date picker from the stored birthday in MainService.settings. Every
 * date the user picks is written straight back to those settings and saved through
 * SettingsDatabase.updateSettings, so no separate confirm step exists.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

/**
 * Setup wizard page for the user's birthday. Each change is stored at once (month 1..12).
 */
public class BirthdayFragment extends Fragment {
    public DatePicker datePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.birthday_fragment, container, false);
        getActivity().getApplicationContext();

        datePicker = view.findViewById(R.id.birthday);
        // DatePicker counts months from 0, the settings from 1.
        datePicker.init(MainService.settings.userInfoYear, MainService.settings.userInfoMonth - 1, MainService.settings.userInfoDay,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        MainService.settings.userInfoYear = year;
                        // The picker's month is converted back to a month counted from 1, the
                        // reverse of the minus one at init. For example, picker month 0 is stored
                        // as 1.
                        MainService.settings.userInfoMonth = monthOfYear + 1;
                        MainService.settings.userInfoDay = dayOfMonth;
                        // Saving happens on each change, so leaving the page keeps whatever date
                        // was picked last.
                        SettingsDatabase.updateSettings();
                    }
                });
        return view;
    }
}
