/*
 * Robolectric tests of the editor for one app-notification rule. setUp starts the service and adds
 * a rule for com.example.chat through Rules, and edit() opens the editor on that rule's id. The
 * tests check three things: each preference change reaches AppNotificationDb at once, a rule
 * stored for another band version opens read-only, and deleting the rule finishes the editor and
 * refreshes the rule list.
 */
package evmero.amazfitmaster.appnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.app_notification.AppNotificationEditActivity;
import unnamed.AppNotificationConfig;
import unnamed.AppNotificationDb;
import unnamed.AppNotificationFragment;
import unnamed.NotificationProcessor;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationEditActivityTest {
    /**
     * The rule added before each test; tests may change and store it before edit() opens the
     * editor by its id.
     */
    AppNotificationConfig rule;

    @Before
    public void setUp() {
        TestApp.startService();
        rule = Rules.add("com.example.chat");
    }

    ActivityController<AppNotificationEditActivity> edit() {
        // setup() takes the editor through create, start and resume, so its settings fragment
        // exists when it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppNotificationEditActivity.class).putExtra("id", rule.id);
        return Robolectric.buildActivity(AppNotificationEditActivity.class, intent).setup();
    }

    @Test
    public void everyChangeIsStoredAtOnce() {
        // No save is triggered: each value set on a preference is read back from the database
        // right away.
        AppNotificationEditActivity activity = edit().get();
        ((ListPreference) activity.getSettingsFragment().findPreference("notification_type")).setValue("6");
        ((EditTextPreference) activity.getSettingsFragment().findPreference("vibration_count")).setText("80");
        ((EditTextPreference) activity.getSettingsFragment().findPreference("filter_header_include")).setText(" news , sport ,");

        AppNotificationConfig stored = AppNotificationDb.getRow(rule.id);
        // The list value 6 is stored as templateAlert, which also shows set_template and hides
        // title_custom_type.
        assertEquals(NotificationProcessor.templateAlert, stored.type);
        // The 80 set above comes back as 50, so the stored vibration count is limited.
        assertEquals(50, stored.vibrationCount);
        // Spaces around each word and the trailing empty entry are dropped: " news , sport ," is
        // stored as "news,sport".
        assertEquals("news,sport", stored.filterHeaderInclude);
        assertTrue(activity.getSettingsFragment().findPreference("set_template").isVisible());
        assertFalse(activity.getSettingsFragment().findPreference("title_custom_type").isVisible());
    }

    @Test
    public void ruleOfAnotherBandIsReadOnly() {
        // One above the current band's version makes the rule belong to another band.
        rule.mibandVersion = MainService.settings.mibandVersion + 1;
        AppNotificationDb.updateRow(rule);
        AppNotificationEditActivity activity = edit().get();
        // Idling the main looper lets queued work, such as the toast, run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.diff_miband_version), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSettingsFragment().findPreference("main_category").isEnabled());
        assertFalse(activity.getSettingsFragment().findPreference("filters_category").isEnabled());
        // The include filter's summary falls back to the not_set text.
        assertEquals(activity.getString(R.string.not_set), activity.getSettingsFragment().findPreference("filter_header_include").getSummary());
    }

    @Test
    public void deleteRemovesTheRuleFromTheList() {
        // The main screen is opened on the rule list first, so the fragment's static
        // firstItemBlock exists when the delete refreshes the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showScreen(R.id.action_app);
        main.getSupportFragmentManager().executePendingTransactions();
        AppNotificationEditActivity activity = edit().get();

        // the band never connects, so the check sends nothing
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_check));
        assertNull(Rules.queued(NotificationProcessor.removeNotificationId));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_delete));
        assertTrue(activity.isFinishing());
        assertNull(AppNotificationDb.getRow(rule.id));
        // After idling, the emptied list shows the first-item block again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, AppNotificationFragment.firstItemBlock.getVisibility());

        // The removed rule's id opens an unfilled screen instead of crashing it.
        assertNull(edit().get().notificationInfo);
    }
}
