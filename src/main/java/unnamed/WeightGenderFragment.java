/*
 * Shows two text buttons for choosing gender and keeps them in step with
 * MainService.settings.userInfoGender, where 0 selects male and 1 female. The selected button is
 * drawn white and the other in MainActivity.colorLine, both when the view is created and on each
 * click. A click writes the new value into the shared settings, then calls
 * SettingsDatabase.updateSettings.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

public class WeightGenderFragment extends Fragment {
    public TextView maleButton;
    public TextView femaleButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gender_fragment, container, false);
        getActivity().getApplicationContext();

        maleButton = view.findViewById(R.id.male_gender);
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // femaleButton is assigned later in onCreateView, but clicks can only arrive after
                // the view is returned, by which point both fields are set.
                femaleButton.setTextColor(MainActivity.colorLine);
                maleButton.setTextColor(Color.WHITE);

                MainService.settings.userInfoGender = 0;
                SettingsDatabase.updateSettings();
            }
        });
        femaleButton = view.findViewById(R.id.female_gender);
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                maleButton.setTextColor(MainActivity.colorLine);
                femaleButton.setTextColor(Color.WHITE);

                MainService.settings.userInfoGender = 1;
                SettingsDatabase.updateSettings();
            }
        });
        // Any value other than 0 or 1 leaves both buttons in their layout colors.
        if (MainService.settings.userInfoGender == 0) {
            femaleButton.setTextColor(MainActivity.colorLine);
            maleButton.setTextColor(Color.WHITE);
        } else if (MainService.settings.userInfoGender == 1) {
            maleButton.setTextColor(MainActivity.colorLine);
            femaleButton.setTextColor(Color.WHITE);
        }

        return view;
    }
}
