/*
 * Walks the welcome wizard page by page through the static Next and Prev buttons on
 * WelcomePageActivity. Each value typed or picked lands in MainService.settings and is read back
 * from SettingsDatabase. page() flushes fragment transactions before it reads content_main, and
 * next() requires Next to be enabled before it clicks. The tests also check how the wizard closes
 * and how height and weight are clamped.
 */
package evmero.amazfitmaster.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.settings.SearchSettingsActivity;
import evmero.amazfitmaster.settings.WelcomePageActivity;
import unnamed.AppUtils;
import unnamed.BirthdayFragment;
import unnamed.HeightFragment;
import unnamed.IntroFragment;
import unnamed.NameFragment;
import unnamed.ServiceState;
import unnamed.SettingsDatabase;
import unnamed.UnitFragment;
import unnamed.WeightGenderFragment;
import unnamed.WeightWelcomeFragment;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    WelcomePageActivity wizard;

    @Before
    public void open() {
        TestApp.startService();
        // The name is cleared so the name page starts with Next disabled, and distance unit 0
        // makes the weight page start in kilograms.
        MainService.settings.name = "";
        MainService.settings.distanceUnit = 0;
        wizard = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
    }

    Fragment page() {
        // Page changes are queued fragment transactions; without running them, findFragmentById
        // could still return the previous page.
        wizard.getSupportFragmentManager().executePendingTransactions();
        return wizard.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    Fragment next() {
        // Asserting first makes a page whose input fails validation fail the test here rather than
        // staying put.
        assertTrue(WelcomePageActivity.nextButton.isEnabled());
        WelcomePageActivity.nextButton.performClick();
        return page();
    }

    @Test
    public void runsToItsEndStoringEachPage() {
        // Page order is intro, name, gender, birthday, unit, height and weight; the click after
        // the weight page ends the wizard.
        assertTrue(page() instanceof IntroFragment);
        NameFragment name = (NameFragment) next();
        assertFalse(WelcomePageActivity.nextButton.isEnabled());
        // A non-empty name enables Next, which the following next() asserts.
        name.nameInput.setText("Ann");
        ((WeightGenderFragment) next()).femaleButton.performClick();
        ((BirthdayFragment) next()).datePicker.updateDate(1990, 4, 17);
        ((UnitFragment) next()).mileUnitView.performClick();
        ((HeightFragment) next()).heightInput.setText("182");
        // Miles picked on the unit page make the weight page label its field in lbs.
        WeightWelcomeFragment weight = (WeightWelcomeFragment) next();
        assertEquals(wizard.getString(R.string.lbs), ((TextView) weight.getView().findViewById(R.id.weight_unit)).getText().toString());
        weight.weightInput.setText("176");
        next();

        // The last click finishes the wizard and opens the band search.
        assertTrue(wizard.isFinishing());
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchSettingsActivity.class.getName(), search.getComponent().getClassName());
        ServiceState stored = SettingsDatabase.getSettings();
        assertEquals("Ann", stored.name);
        assertEquals(1, stored.userInfoGender);
        // DatePicker months are zero-based, so updateDate(1990, 4, 17) is stored as day 17, month
        // 5.
        assertEquals(17, stored.userInfoDay);
        assertEquals(5, stored.userInfoMonth);
        assertEquals(1990, stored.userInfoYear);
        assertEquals(1, stored.distanceUnit);
        assertEquals(182, stored.userInfoHeight);
        // Weight typed in pounds is stored in kilograms, as AppUtils.toKilograms(176).
        assertEquals(AppUtils.toKilograms(176f), stored.userInfoWeight, 0.01f);
    }

    @Test
    public void backReturnsToTheIntroThenCloses() {
        // This leaves the intro for the empty name page, where Next is disabled.
        next();
        assertFalse(WelcomePageActivity.nextButton.isEnabled());
        WelcomePageActivity.prevButton.performClick();
        assertTrue(page() instanceof IntroFragment);
        assertTrue(WelcomePageActivity.nextButton.isEnabled());
        // View.performClick runs the listener even on a disabled button; on the intro page Prev
        // closes the wizard.
        assertFalse(WelcomePageActivity.prevButton.isEnabled());
        assertFalse(wizard.isFinishing());
        WelcomePageActivity.prevButton.performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void heightAndWeightAreKeptInBounds() {
        // showPage jumps by index: 5 is height and 6 is weight, counting the intro as 0.
        wizard.showPage(5);
        HeightFragment height = (HeightFragment) page();
        // Height is clamped to 50..300 cm: 20 becomes 50 and 400 becomes 300.
        height.heightInput.setText("20");
        assertEquals(50, MainService.settings.userInfoHeight);
        height.heightInput.setText("400");
        assertEquals(300, MainService.settings.userInfoHeight);
        // An empty field leaves the last value in place, and that value was already saved to the
        // database.
        height.heightInput.setText("");
        assertEquals(300, SettingsDatabase.getSettings().userInfoHeight);

        wizard.showPage(6);
        WeightWelcomeFragment weight = (WeightWelcomeFragment) page();
        // In kilograms weight is clamped to 20..450: 10 becomes 20 and 500 becomes 450.
        weight.weightInput.setText("10");
        assertEquals(20f, MainService.settings.userInfoWeight, 0f);
        weight.weightInput.setText("500");
        assertEquals(450f, SettingsDatabase.getSettings().userInfoWeight, 0f);

        // With miles the bounds are 45..1000 lb, stored converted: 30 becomes toKilograms(45) and
        // 1200 becomes toKilograms(1000).
        MainService.settings.distanceUnit = 1;
        weight.weightInput.setText("30");
        assertEquals(AppUtils.toKilograms(45f), MainService.settings.userInfoWeight, 0.01f);
        weight.weightInput.setText("1200");
        assertEquals(AppUtils.toKilograms(1000f), SettingsDatabase.getSettings().userInfoWeight, 0.01f);
    }
}
