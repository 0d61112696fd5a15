package evmero.amazfitmaster.steps;

import android.os.Bundle;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.material_preference.MaterialPreferenceActivity;

/**
 * Settings screen opened from the steps toolbar, in the steps colour. It has no preferences of its own.
 */
public class StepsSettingsActivity extends MaterialPreferenceActivity {

    @Override
    public void initContent(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.steps_settings));
        setToolbarColor(MainActivity.moduleSteps);
    }
}
