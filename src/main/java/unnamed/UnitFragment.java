/*
 * Settings screen for picking the distance unit from two text views. Each view's click listener
 * recolors the pair so the chosen unit is white and the other uses MainActivity.colorLine, writes
 * the unit code into MainService.settings and persists it through SettingsDatabase.updateSettings.
 * On creation the stored unit decides which view starts highlighted.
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

public class UnitFragment extends Fragment {

    public TextView meterUnitView;
    public TextView mileUnitView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unit_fragment, container, false);
        getActivity().getApplicationContext();

        mileUnitView = view.findViewById(R.id.mile_unit);
        // The listener reads meterUnitView only when clicked, after onCreateView has assigned it
        // below, so the assignment order here is harmless.
        mileUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meterUnitView.setTextColor(MainActivity.colorLine);
                mileUnitView.setTextColor(Color.WHITE);
                // The field is changed before updateSettings is called, so the saved settings
                // include the new unit.
                MainService.settings.distanceUnit = 1;
                SettingsDatabase.updateSettings();
            }
        });

        meterUnitView = view.findViewById(R.id.meter_unit);
        meterUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mileUnitView.setTextColor(MainActivity.colorLine);
                meterUnitView.setTextColor(Color.WHITE);
                MainService.settings.distanceUnit = 0;
                SettingsDatabase.updateSettings();
            }
        });


        // 1 = miles, 0 = meters; the selected unit is drawn white
        if (MainService.settings.distanceUnit == 1) {
            meterUnitView.setTextColor(MainActivity.colorLine);
            mileUnitView.setTextColor(Color.WHITE);
        } else if (MainService.settings.distanceUnit == 0) {
            mileUnitView.setTextColor(MainActivity.colorLine);
            meterUnitView.setTextColor(Color.WHITE);
        }
        return view;
    }

}
