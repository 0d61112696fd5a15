/*
 * Welcome-page step that asks for body weight in the unit picked by settings.distanceUnit (0 shows
 * kilograms, any other value pounds). It enables the page's next button once the field has text,
 * and on every edit it clamps the value and saves it in kilograms through
 * SettingsDatabase.updateSettings.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.settings.WelcomePageActivity;

public class WeightWelcomeFragment extends Fragment {

    public EditText weightInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.weight_welcome_fragment, container, false);
        getActivity().getApplicationContext();
        weightInput = fragmentView.findViewById(R.id.weight);
        // Returning false lets the EditText still handle the key. The setText further down sends
        // no key event, so only typing updates the next button.
        weightInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if   (weightInput.getText().toString().length() > 0){
                    WelcomePageActivity.nextButton.setEnabled(true);
                }
                else {
                    WelcomePageActivity.nextButton.setEnabled(false);
                }
                return false;
            }
        });

        TextView weightUnit = fragmentView.findViewById(R.id.weight_unit);
        weightUnit.setText(getString(MainService.settings.distanceUnit == 0 ? R.string.kg : R.string.lbs));

        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Empty or non-numeric text throws NumberFormatException. The fallback is
                    // Settings.bodyWeightKg, turned into pounds when the unit is not 0, so the
                    // clamp below gets a value in the shown unit.
                    MainService.settings.userInfoWeight = Float.valueOf(editable.toString()).floatValue();
                } catch (NumberFormatException e) {
                    MainService.settings.userInfoWeight = MainService.settings.distanceUnit == 0 ? Settings.bodyWeightKg : AppUtils.toPounds(Settings.bodyWeightKg);
                }
                // Clamp to the allowed range of the chosen unit; pounds are stored as kilograms
                if (MainService.settings.distanceUnit == 0) {
                    // Every edit is clamped and saved. In kilogram mode, typing 100 stores 20
                    // (from 1), then 20 (from 10), then 100. The field's text itself is never
                    // rewritten.
                    if (MainService.settings.userInfoWeight < 20.0F) {
                        MainService.settings.userInfoWeight = 20.0F;
                    } else if (MainService.settings.userInfoWeight > 450.0F) {
                        MainService.settings.userInfoWeight = 450.0F;
                    }
                } else {
                    if (MainService.settings.userInfoWeight < 45.0F) {
                        MainService.settings.userInfoWeight = 45.0F;
                    } else if (MainService.settings.userInfoWeight > 1000.0F) {
                        MainService.settings.userInfoWeight = 1000.0F;
                    }
                    // Pound example: 1200 is clamped to 1000 and then passed through
                    // AppUtils.toKilograms before saving.
                    MainService.settings.userInfoWeight = AppUtils.toKilograms(MainService.settings.userInfoWeight);
                }
                SettingsDatabase.updateSettings();
            }
        });

        if (MainService.settings.distanceUnit == 0) {
            // Shows the weight cut down, not rounded, to two decimals: 70.456 gives
            // floor(7045.6)/100 = 70.45. The TextWatcher is already attached, so this setText also
            // runs afterTextChanged and saves the shown value.
            weightInput.setText(String.valueOf(Math.floor(MainService.settings.userInfoWeight * 100)/100));
        } else {
            // In pound mode the stored kilograms are shown as pounds, and the afterTextChanged
            // this triggers turns them back into kilograms.
            weightInput.setText(String.valueOf(Math.floor(AppUtils.toPounds(MainService.settings.userInfoWeight) * 100)/100));
        }

        return fragmentView;
    }
}
