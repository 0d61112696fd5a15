/*
 * Robolectric tests for settings screens whose values go to the band. Each test sets fields on
 * MainService.settings, opens the screen through open(), and checks the summaries and enabled
 * states drawn from those fields. It then makes an edit. The band is paired but never connected,
 * so each edit must show the no-connection toast and leave both the preference and the stored
 * value unchanged.
 */
package evmero.amazfitmaster.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.settings.AntiLostSettingsActivity;
import evmero.amazfitmaster.settings.LiftWristBrightSettingsActivity;
import evmero.amazfitmaster.settings.SedentaryConfigSettingsActivity;
import evmero.amazfitmaster.settings.UserInfoSettingsActivity;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import evmero.amazfitmaster.view.material_preference.MaterialMainActivity;
import unnamed.ServiceState;
import unnamed.SettingsDatabase;
import unnamed.SettingsFragment;

/** Screens whose edits are written to the band first: they show the stored row and, with no band connected, keep it. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {
    @Before
    public void start() {
        // Runs before each test: the service is up with Bluetooth on, and a band MAC plus auth
        // method 2 are stored without any connection.
        Band.start();
        Band.paired();
    }

    static SettingsFragment open(Class<? extends MaterialMainActivity> screen) {
        // Stores the fields the test just set, so the screen built next reads them from the
        // database.
        SettingsDatabase.updateSettings();
        // setup() takes the activity through create, start and resume, so its settings fragment
        // has inflated its preferences.
        return Robolectric.buildActivity(screen).setup().get().getSettingsFragment();
    }

    static void assertKeptWithoutTheBand(SettingsFragment prefs) {
        // The no-connection toast is posted to the main looper, so the looper is idled first.
        ShadowLooper.idleMainLooper();
        assertEquals(prefs.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userInfoShowsTheRowAndKeepsItWithoutTheBand() {
        ServiceState s = MainService.settings;
        s.userInfoHeight = 175;
        // With distanceUnit 0 the summaries are metric: 175 gives "175 cm" and 70.5 gives "70.5
        // kg".
        s.userInfoWeight = 70.5f;
        s.distanceUnit = 0;
        SettingsFragment prefs = open(UserInfoSettingsActivity.class);
        assertEquals("175 cm", prefs.findPreference("user_info_height").getSummary().toString());
        assertEquals("70.5 kg", prefs.findPreference("user_info_weight").getSummary().toString());

        IntEditTextPreference height = (IntEditTextPreference) prefs.findPreference("user_info_height");
        // Entering 180 goes through the preference's change path; with no band connected, the text
        // must fall back to 175 and the stored row must keep 175.
        height.setText("180");
        assertKeptWithoutTheBand(prefs);
        assertEquals("175", height.getText());
        assertEquals(175, SettingsDatabase.getSettings().userInfoHeight);
    }

    @Test
    public void antiLostTimesFollowTheSwitch() {
        MainService.settings.antiLost = 0;
        SettingsFragment prefs = open(AntiLostSettingsActivity.class);
        // With antiLost at 0, the time rows are disabled.
        assertFalse(prefs.findPreference("anti_lost_start_time").isEnabled());
        // Clicking the switch tries to turn it on; without a connection it stays unchecked and
        // stays stored as 0.
        prefs.findPreference("anti_lost").performClick();
        assertKeptWithoutTheBand(prefs);
        assertFalse(((CheckBoxPreference) prefs.findPreference("anti_lost")).isChecked());
        assertEquals(0, SettingsDatabase.getSettings().antiLost);
    }

    @Test
    public void liftWristTimesFollowTheSwitches() {
        MainService.settings.liftWristBright = 1;
        MainService.settings.liftWristBrightAllDay = 1;
        SettingsFragment prefs = open(LiftWristBrightSettingsActivity.class);
        // With lift-to-wake and all-day both set to 1, the all-day switch is usable while the
        // start time is disabled because the all-day option is on.
        assertTrue(prefs.findPreference("lift_wrist_bright_all_day").isEnabled());
        assertFalse(prefs.findPreference("lift_wrist_bright_start_time").isEnabled());
        // Turning the main switch off is refused without the band, so it stays checked and the
        // all-day row stays enabled.
        prefs.findPreference("lift_wrist_bright").performClick();
        assertKeptWithoutTheBand(prefs);
        assertTrue(((CheckBoxPreference) prefs.findPreference("lift_wrist_bright")).isChecked());
        assertTrue(prefs.findPreference("lift_wrist_bright_all_day").isEnabled());
    }

    @Test
    public void sedentaryRowsFollowTheSwitches() {
        ServiceState s = MainService.settings;
        s.sedentaryConfigEnabled = 1;
        s.sedentaryConfigSilentPeriod = 0;
        s.sedentaryConfigInterval = 60;
        SettingsFragment prefs = open(SedentaryConfigSettingsActivity.class);
        Preference interval = prefs.findPreference("sedentary_config_interval");
        // Enabled reminders make the interval and start time editable, while silent period 0 keeps
        // the silent-period start disabled; an interval of 60 shows as "60 min".
        assertEquals("60 min", interval.getSummary().toString());
        assertTrue(interval.isEnabled());
        assertTrue(prefs.findPreference("sedentary_config_start_time").isEnabled());
        assertFalse(prefs.findPreference("sedentary_config_silent_start_time").isEnabled());

        ((IntEditTextPreference) interval).setText("200");
        assertKeptWithoutTheBand(prefs);
        // An interval of 200 is refused without the band, so the summary stays "60 min" and the
        // stored interval stays 60.
        assertEquals("60 min", interval.getSummary().toString());
        assertEquals(60, SettingsDatabase.getSettings().sedentaryConfigInterval);
    }
}
