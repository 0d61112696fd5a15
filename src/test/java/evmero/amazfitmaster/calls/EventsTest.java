/*
 * Tests for event rules in NotificationDatabase. Phone battery events come from
 * ACTION_BATTERY_CHANGED broadcasts, and band battery events come from bytes fed to
 * BatteryNotifyListener. A rule fires once when its condition is met and fires again only after
 * the condition clears, or after EventTypes.reset() for band rules. The last test adds a rule
 * through the event chooser, edits it, lists it and deletes it.
 */
package evmero.amazfitmaster.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.event_notification.ChooseEventActivity;
import evmero.amazfitmaster.event_notification.EventNotificationEditActivity;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import unnamed.BatteryNotifyListener;
import unnamed.EventTypes;
import unnamed.NotificationDatabase;
import unnamed.NotificationSettings;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Before
    public void setUp() {
        TestApp.startService();
    }

    /**
     * The param is the threshold N. The 3 among the fixed fields is the alert type the queued
     * message carries, as the first test checks.
     */
    static int addRule(int event, int param) {
        return NotificationDatabase.insert(new NotificationSettings(-1, event, param, 0, 1, 2, 500, 300, 300, 2, "", 0, "",
                3, 0, 1, 5, MainService.settings.mibandVersion, 1, 1, 1, 1, 0, 1, 0));
    }

    /**
     * The level is sent on a scale of 200, so the code must divide level by scale: 15 % arrives as
     * 30 of 200.
     */
    static void battery(int percent) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent * 2).putExtra(BatteryManager.EXTRA_SCALE, 200));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts queued messages whose id equals the rule's row id, which the event uses as message
     * id.
     */
    static int queued(int id) {
        int n = 0;
        for (unnamed.AlarmNotificationMessage m : MainService.cacheHelper.pending)
            if (m.id == id)
                n++;
        return n;
    }

    @Test
    public void eventsFireOnceUntilTheConditionClears() {
        int low = addRule(EventTypes.TYPE_PHONE_BATTERY_LOW, 20);
        int full = addRule(EventTypes.TYPE_PHONE_BATTERY_FULL, 0);
        battery(50);
        // At 50 % the battery is above the threshold of 20, so nothing fires.
        assertEquals(0, queued(low));
        battery(15);
        battery(10);
        // 15 % fires the rule; 10 % is still low and does not fire it again.
        assertEquals(1, queued(low));
        assertEquals(3, MainService.cacheHelper.pending.get(0).alertType);
        battery(30);
        battery(10);
        // Rising to 30 % clears the condition, so dropping to 10 % fires a second time.
        assertEquals(2, queued(low));
        assertEquals(0, queued(full));
        battery(100);
        // The full rule stays silent until the level reaches 100 %.
        assertEquals(1, queued(full));
    }

    @Test
    public void bandBatteryNotificationsFireTheBandRules() {
        int low = addRule(EventTypes.TYPE_BAND_BATTERY_LOW, 25);
        MainService.deviceManager.amazfitUtil.api = MainService.deviceManager;
        BatteryNotifyListener band = new BatteryNotifyListener(MainService.deviceManager.amazfitUtil);
        band.onBytes(new byte[]{0, 21});
        band.onBytes(new byte[]{0, 20});
        // Both 21 and 20 are at or below 25, yet only one message is queued.
        assertEquals(1, queued(low));
        // a new authentication arms the band rules again
        EventTypes.reset();
        band.onBytes(new byte[]{0, 20});
        // After the reset the same level of 20 fires again.
        assertEquals(2, queued(low));
    }

    @Test
    public void eventRulesAreAddedEditedAndDeleted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_events);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The events screen is found by its container id once the transaction has run.
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_item_block).getVisibility());

        screen.findViewById(R.id.add_button).performClick();
        ChooseEventActivity chooser = Robolectric.buildActivity(ChooseEventActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView events = chooser.findViewById(R.id.list);
        // Six event types are offered.
        assertEquals(6, events.getAdapter().getCount());
        // The type constant serves as the list position, so list order follows the type values.
        Shadows.shadowOf(events).performItemClick(EventTypes.TYPE_PHONE_BATTERY_LOW);
        Intent edit = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        ActivityController<EventNotificationEditActivity> editor = Robolectric.buildActivity(EventNotificationEditActivity.class, edit).setup();
        // In the editor title the threshold is still the placeholder N.
        assertEquals("Phone battery at or below N %", editor.get().getSupportActionBar().getTitle());
        ((IntEditTextPreference) editor.get().getSettingsFragment().findPreference("param_n")).setText("25");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        NotificationSettings row = NotificationDatabase.getList().get(0);
        assertEquals(EventTypes.TYPE_PHONE_BATTERY_LOW, row.eventType);
        // Typing 25 is saved, after the looper runs, as the rule's threshold.
        assertEquals(25, row.paramN);
        editor.pause().stop().destroy();

        ListView list = screen.findViewById(R.id.list);
        assertEquals(View.GONE, screen.findViewById(R.id.first_item_block).getVisibility());
        // In the list row the placeholder is replaced by the stored threshold.
        assertEquals("Phone battery at or below 25 %",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contact_name)).getText().toString());

        list.getAdapter().getView(0, null, list).performClick();
        editor = Robolectric.buildActivity(EventNotificationEditActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Shadows.shadowOf(editor.get()).clickMenuItem(R.id.toolbar_action_delete);
        // Delete finishes the editor, empties the table and brings back the first-item block.
        assertTrue(editor.get().isFinishing());
        assertEquals(0, NotificationDatabase.getList().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_item_block).getVisibility());
    }
}
