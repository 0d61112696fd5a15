/*
 * Shows a dialog-styled screen that explains one body measurement named in the intent. The int
 * extra "type" picks the title, the description, the level entries and the unit, and the float
 * extra "value" goes to the WeightParam view. The mass types switch to pounds with conversion when
 * MainService.settings.distanceUnit is 1. Impedance hides the view and shows only text. The static
 * appContext and isActive are shared with other classes: isActive is cleared on destroy, and
 * pausing notifies MainActivity.
 */
package evmero.amazfitmaster.weight;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.WeightParam;

public class WeightParamPopup extends AppCompatActivity
{
    /**
     * appContext is set in onCreate. isActive is set by WeightFragment when it opens the popup.
     */
    public static Context appContext;
    public static boolean isActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is chosen before super.onCreate so that the dialog style picked by
        // MainActivity.lightTheme is in place when the window and layout are created.
        setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weight_param_popup);

        // Portrait is requested only below Android O; on O and later the orientation is left as
        // is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The application context, not the activity, goes into the static field, so holding it
        // does not keep this activity alive.
        appContext = getApplicationContext();

        final WeightParam weightParam = findViewById(R.id.weight_param);
        final TextView descriptionTextView = findViewById(R.id.description);

        // -1 is the fallback for both extras. A missing intent or extra gives type -1, which
        // matches no branch below, so the title, description, entries and unit stay unset while
        // the view still gets value -1.
        int type = -1;
        float value = -1;
        final Intent intent = getIntent();

        if (intent != null)
        {
            type = intent.getIntExtra("type", -1);
            value = intent.getFloatExtra("value", -1);
        }

        weightParam.setValue(value);
        weightParam.setVisibility(View.VISIBLE);

        // Parameter types: 0 moisture, 1 impedance, 2 muscle mass, 3 bone mass,
        // 4 visceral, 5 fat rate, 6 BMR, 7 BMI
        if (type == 0)
        {
            setTitle(getString(R.string.moisture));
            weightParam.setEntries(WeightFragment.weightLevels);
            weightParam.setUnit("%");
            descriptionTextView.setText(appContext.getString(R.string.moisture_descr));
        }

        else if (type == 1)
        {
            setTitle(getString(R.string.impedance));
            // Impedance has no level scale here: the view is hidden and only the description is
            // shown.
            weightParam.setVisibility(View.GONE);
            descriptionTextView.setText(appContext.getString(R.string.impedance_descr));
        }

        else if (type == 2)
        {
            setTitle(getString(R.string.muscle_mass));
            weightParam.setEntries(WeightFragment.muscleLevels);
            // The unit text comes from MainService.context, so the service must be initialised
            // before this popup opens. When distanceUnit is 1 the unit becomes lbs and the view
            // converts the value.
            String unit = MainService.context.getString(R.string.kg);
            if (MainService.settings.distanceUnit == 1)
            {
                unit = MainService.context.getString(R.string.lbs);
                weightParam.enableConversion();
            }
            weightParam.setUnit(unit);
            descriptionTextView.setText(appContext.getString(R.string.muscle_mass_descr));
        }

        else if (type == 3)
        {
            setTitle(getString(R.string.bone_mass));
            weightParam.setEntries(WeightFragment.boneLevels);
            // Same unit choice as muscle mass: kg by default, or lbs plus enableConversion when
            // distanceUnit is 1.
            String unit = MainService.context.getString(R.string.kg);
            if (MainService.settings.distanceUnit == 1)
            {
                unit = MainService.context.getString(R.string.lbs);
                weightParam.enableConversion();
            }
            weightParam.setUnit(unit);
            descriptionTextView.setText(appContext.getString(R.string.bone_mass_descr));
        }

        else if (type == 4)
        {
            setTitle(getString(R.string.visceral));
            weightParam.setEntries(WeightFragment.visceralLevels);
            // Visceral and BMI below have no unit, so an empty string is set rather than leaving
            // the unit unset.
            weightParam.setUnit("");
            descriptionTextView.setText(appContext.getString(R.string.visceral_descr));
        }

        else if (type == 5)
        {
            setTitle(getString(R.string.fat_rate));
            weightParam.setEntries(WeightFragment.fatRateLevels);
            weightParam.setUnit("%");
            descriptionTextView.setText(appContext.getString(R.string.fat_rate_descr));
        }

        else if (type == 6)
        {
            setTitle(getString(R.string.bmr));
            weightParam.setEntries(WeightFragment.bmrLevels);
            // The BMR unit comes from this activity's own resources, unlike the mass units, which
            // are read through MainService.context.
            weightParam.setUnit(getString(R.string.kkal));
            descriptionTextView.setText(appContext.getString(R.string.bmr_descr));
        }

        else if (type == 7)
        {
            setTitle(getString(R.string.bmi));
            weightParam.setEntries(WeightFragment.bmiLevels);
            weightParam.setUnit("");
            descriptionTextView.setText(appContext.getString(R.string.bmi_descr));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Clears the flag that WeightFragment sets when it opens the popup, so the flag reads
        // false once this screen is gone.
        isActive = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // MainActivity is notified only while its static context is set.
        if (MainActivity.context != null)
            MainActivity.notifyPaused();
    }
}
