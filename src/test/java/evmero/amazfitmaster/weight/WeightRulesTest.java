/*
 * Robolectric tests of the weight-scale rules, each run after setUp calls TestApp.startService.
 * They cover body composition from a profile's height, age and gender plus impedance, and which
 * profile a weight is assigned to. They also cover the conversion and parsing of scale readings to
 * kilograms, which readings WeightDB stores, drops or merges, and how the measurement editor
 * converts pounds and clamps input. Tests change the shared MainService.settings fields directly
 * and build their inputs through the two helpers at the top.
 */
package evmero.amazfitmaster.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.preference.EditTextPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.TestApp;
import unnamed.Measurement;
import unnamed.MeasurementHelper;
import unnamed.ProfileItem;
import unnamed.ProfileRepository;
import unnamed.ScaleReading;
import unnamed.Settings;
import unnamed.WeightDB;

@RunWith(RobolectricTestRunner.class)
public class WeightRulesTest {
    // 15.06.2020 12:00 UTC
    static final int JUNE_2020 = 1592222400;

    @Before
    public void setUp() {
        // JUnit runs this @Before method ahead of each @Test method, so every test starts from a
        // freshly started service.
        TestApp.startService();
    }

    /**
     * Only weight and impedance vary between callers; every later argument is -1 until
     * fillBodyComposition fills in the values asserted below.
     */
    static Measurement measured(float weight, int impedance) {
        return new Measurement(JUNE_2020, 1, weight, impedance, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1);
    }

    static ScaleReading reading(float value, int time, boolean stable, int impedance) {
        ScaleReading reading = new ScaleReading(0, value, time, stable, true);
        // -1 means no impedance: the setter is skipped and the reading keeps its own default.
        if (impedance != -1)
            reading.setImpedance(impedance);
        return reading;
    }

    @Test
    public void bodyCompositionFollowsHeightAgeGenderAndImpedance() {
        Measurement man = measured(80, 500);
        // The man's profile has gender 0, height 176 and birth date 1.1.1991, which makes him 29
        // at JUNE_2020.
        MeasurementHelper.fillBodyComposition(new ProfileItem(1, "A", 0, 176, 1, 1, 1991), man);
        // BMI is weight over height in metres squared: 80 / 1.76² = 80 / 3.0976 ≈ 25.83.
        assertEquals(25.83f, man.bmi, 0.01f);
        assertEquals(24.51f, man.fatRate, 0.01f);
        assertEquals(55.10f, man.moisture, 0.01f);
        assertEquals(3.02f, man.boneMass, 0.01f);
        assertEquals(57.37f, man.muscle, 0.01f);
        assertEquals(1760, man.bmr);
        assertEquals(1920, man.bmrP0);
        assertEquals(20f, man.fatRateP2, 0f);

        // Born 16.6.1960: 59 on the day before the birthday, so still the 40-59 fat ranges.
        Measurement woman = measured(80, 500);
        MeasurementHelper.fillBodyComposition(new ProfileItem(2, "B", 1, 176, 16, 6, 1960), woman);
        assertEquals(59, MeasurementHelper.getAge(new ProfileItem(2, "B", 1, 176, 16, 6, 1960), JUNE_2020));
        assertEquals(23f, woman.fatRateP1, 0f);
        assertEquals(28.98f, woman.fatRate, 0.01f);
        assertEquals(1444, woman.bmr);

        // A very low impedance cannot make the fat-free mass more than 95 % of the weight.
        Measurement low = measured(80, 20);
        MeasurementHelper.fillBodyComposition(new ProfileItem(1, "A", 0, 176, 1, 1, 1991), low);
        // 80 kg capped at 95 % fat-free leaves at most 76 kg lean, so the fat rate is (80 − 76) /
        // 80 = 5 %.
        assertEquals(5f, low.fatRate, 0.01f);
    }

    @Test
    public void readingsGoToTheProfileTheirWeightBelongsTo() {
        MainService.settings.weightAutoProfile = 0;
        MainService.settings.weightMainProfile = 7;
        // With automatic assignment off, every weight goes to weightMainProfile whatever its
        // value.
        assertEquals(7, MeasurementHelper.fromWeight(80));

        MainService.settings.weightAutoProfile = 1;
        // With automatic assignment on, and before this test stores any weights, 120 kg is
        // assigned to profile 1.
        assertEquals(1, MeasurementHelper.fromWeight(120));

        // addProfile returns the new profile's id, which is then used as the owner of the readings
        // below.
        int second = ProfileRepository.addProfile(new ProfileItem(-1, "B", 1, 165, 1, 1, 1990));
        WeightDB.insertAdvData(reading(80, JUNE_2020, true, -1), 1);
        WeightDB.insertAdvData(reading(60, JUNE_2020 + 100, true, -1), second);
        // 82.9 is 2.9 kg from profile 1's 80 and goes there, and 58 is 2 kg from the second
        // profile's 60. 70 is 10 kg from both and goes to the guest profile.
        assertEquals(1, MeasurementHelper.fromWeight(82.9f));
        assertEquals(second, MeasurementHelper.fromWeight(58));
        assertEquals(MeasurementHelper.guestProfileId, MeasurementHelper.fromWeight(70));

        WeightDB.insertAdvData(reading(78, JUNE_2020 + 200, true, -1), second);
        // The second profile's latest weight is now 78, so 79 lies 1 kg from both 78 and 80 and is
        // given to neither profile.
        assertEquals(MeasurementHelper.guestProfileId, MeasurementHelper.fromWeight(79));
    }

    @Test
    public void scaleReadingsAreStoredInKilograms() {
        // Unit 16 halves the raw value (150 → 75.0), unit 1 converts pounds (100 × 0.4536 = 45.36)
        // and unit 0 keeps kilograms. The 0f deltas demand exact float results.
        assertEquals(75.0f, new ScaleReading(16, 150, JUNE_2020, true, true).getValueKg(), 0f);
        assertEquals(45.36f, new ScaleReading(1, 100, JUNE_2020, true, true).getValueKg(), 0f);
        assertEquals(72.3f, new ScaleReading(0, 72.3f, JUNE_2020, true, true).getValueKg(), 0f);
        // Unit flag 0x01 (lbs), stable, finished: 176.40 lb.
        ScaleReading parsed = MeasurementHelper.parseReading(new byte[]{(byte) 0xA1, (byte) 0xE8, 0x44,
                (byte) 0xE4, 0x07, 6, 15, 12, 0, 0});
        // 176.40 lb × 0.4536 ≈ 80.01 kg; this parsed reading is stable yet isValid reports false.
        assertEquals(80.01f, parsed.getValueKg(), 0f);
        assertTrue(parsed.isStable());
        assertFalse(parsed.isValid());

        // Unstable and impedance-only readings are not stored; a reading without a valid impedance keeps no body values.
        WeightDB.insertAdvData(reading(80, JUNE_2020, false, 500), 1);
        WeightDB.insertAdvData(reading(0, JUNE_2020, true, 500), 1);
        assertNull(WeightDB.getLastRow());
        WeightDB.insertAdvData(reading(80, JUNE_2020, true, 65534), 1);
        // 65534 counts as no valid impedance, so the stored row keeps fatRate -1.
        assertEquals(-1f, WeightDB.getRow(JUNE_2020).fatRate, 0f);
        // The same weight within 30 s, now with a valid impedance, replaces that row.
        WeightDB.insertAdvData(reading(80, JUNE_2020 + 20, true, 500), 1);
        ArrayList<Measurement> rows = WeightDB.getRecords(0, 1);
        assertEquals(1, rows.size());
        assertEquals(500, rows.get(0).impedance);
        // The merged row carries impedance 500 and the same 24.51 fat rate the first test computed
        // for 80 kg at impedance 500.
        assertEquals(24.51f, rows.get(0).fatRate, 0.01f);
        WeightDB.insertAdvData(reading(80, JUNE_2020 + 60, true, -1), 1);
        // This reading is 40 s after the merged row (60 − 20), which is outside the 30 s window,
        // so a second row is added.
        assertEquals(2, WeightDB.getRecords(0, 1).size());
        // An older reading from the scale's history keeps its own time: it replaces no newer row.
        WeightDB.insertAdvData(reading(80, JUNE_2020 + 50, true, -1), 1);
        // Its time, +50, is older than the +60 row, so it is added as a third row.
        assertEquals(3, WeightDB.getRecords(0, 1).size());
    }

    @Test
    public void measureEditorClampsAndConvertsPounds() {
        // The row is stored in kilograms; distanceUnit 1 makes the editor show and accept pounds,
        // so 80 kg appears as 176.36.
        WeightDB.insertAdvData(reading(80, JUNE_2020, true, -1), 1);
        MainService.settings.distanceUnit = 1;
        WeightMeasureEditActivity edit = Robolectric.buildActivity(WeightMeasureEditActivity.class,
                new Intent().putExtra("time", JUNE_2020)).setup().get();
        EditTextPreference weight = (EditTextPreference) edit.getSettingsFragment().findPreference("weight");
        assertEquals("176.36", weight.getText());
        weight.setText("200");
        // 200 lb × 0.4536 = 90.72 kg; setText alone writes the row, with no separate save step.
        assertEquals(90.72f, WeightDB.getRow(JUNE_2020).weight, 0.01f);
        weight.setText("20");
        // 20 lb (about 9.07 kg) is below the lowest accepted weight and is stored as 20.41 kg
        // instead.
        assertEquals(20.41f, WeightDB.getRow(JUNE_2020).weight, 0.01f);
        weight.setText("");
        // An empty entry stores Settings.bodyWeightKg.
        assertEquals(Settings.bodyWeightKg, WeightDB.getRow(JUNE_2020).weight, 0.01f);

        MainService.settings.distanceUnit = 0;
        weight.setText("500");
        // Back in kilograms, 500 is above the highest accepted weight and is stored as 450.
        assertEquals(450f, WeightDB.getRow(JUNE_2020).weight, 0f);
    }
}
