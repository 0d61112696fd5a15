/*
 * Opens the heart rate settings screen from the More list of MainActivity and checks that each
 * preference summary shows the values seeded into the static MainService settings. It then edits
 * one preference and checks that, with no band connected, both the stored setting and the field
 * keep their old value.
 */
package evmero.amazfitmaster.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.preference.ListPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.heartrate.HeartrateSettingsActivity;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import unnamed.HeartrateUtil;
import unnamed.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class HeartrateSettingsActivityTest {
    @Test
    public void showsTheStoredSettingsAndKeepsThemWithoutTheBand() {
        TestApp.startService();
        MainService.settings.hrRest = 55;
        MainService.settings.hrMax = 185;
        MainService.settings.hrIntervalMeasure = 10f;
        MainService.settings.hrConstMeasureMode = HeartrateUtil.MODE_INTERVAL;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_more);
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView more = activity.findViewById(R.id.list);
        // Position 4, the fifth row of the More list, is expected to start the heart rate settings
        // activity; the test captures the started intent instead of running it.
        shadowOf(more).performItemClick(4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeartrateSettingsActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent is passed on so the activity starts as it would from the list.
        // Idling the main looper lets posted work settle before the fragment is read.
        HeartrateSettingsActivity settings = Robolectric.buildActivity(HeartrateSettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        SettingsFragment screen = settings.getSettingsFragment();
        assertEquals("55 bpm", screen.findPreference("hr_rest").getSummary().toString());
        assertEquals("185 bpm", screen.findPreference("hr_max").getSummary().toString());
        assertEquals("Every 10 min", screen.findPreference("hr_interval_measure").getSummary().toString());
        // The interval mode is stored in the list preference as the string "2". With that mode the
        // start time preference stays enabled.
        assertEquals("2", ((ListPreference) screen.findPreference("hr_const_measure_mode")).getValue());
        assertTrue(screen.findPreference("hr_start_time_measure").isEnabled());

        // edits are applied only while the band is connected; here the stored value comes back
        IntEditTextPreference rest = (IntEditTextPreference) screen.findPreference("hr_rest");
        // setText stands in for a user edit, and idling lets the change handling run before the
        // asserts.
        rest.setText("70");
        ShadowLooper.idleMainLooper();
        assertEquals(55, MainService.settings.hrRest);
        assertEquals("55", rest.getText());
    }
}
