/*
 * Tests for call notifications. Rules in CallNotificationDB are keyed by a phone number or by the
 * keys only_contacts and all_contacts. Calls are simulated through the shadow TelephonyManager. A
 * queued call is the pending message whose id is NotificationProcessor.stopNotificationId. The
 * last test uses the call screen to add a rule through the contact chooser, edit it, list it and
 * delete it.
 */
package evmero.amazfitmaster.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.call_notification.CallChooseContactActivity;
import evmero.amazfitmaster.call_notification.CallNotificationEditActivity;
import evmero.amazfitmaster.view.material_preference.IntEditTextPreference;
import unnamed.AlarmNotificationMessage;
import unnamed.CallNotificationController;
import unnamed.CallNotificationDB;
import unnamed.CallNotificationItem;
import unnamed.NotificationProcessor;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Number of the contact installed in setUp with contact id 7 and name Anna.
     */
    static final String ANNA = "+491701234567";

    @Before
    public void setUp() {
        // the listeners of an earlier test were registered with that test's TelephonyManager
        MainService.phoneStateListener = null;
        MainService.callStateListener = null;
        TestApp.startService();
        TestContacts.install(new String[]{"7", "Anna", ANNA});
    }

    /**
     * Only the contact key and alert type vary. The other positional fields are fixed, apart from
     * the band version taken from the settings; returns the result of insertRow.
     */
    static int addRule(String contact, int type) {
        return CallNotificationDB.insertRow(new CallNotificationItem(-1, contact, 0, 1, 2, 500, 300, 300, 2, "", 0, "",
                type, 0, 1, 5, MainService.settings.mibandVersion, 1, 1, 1, 1, 0, 0, 1));
    }

    /**
     * The broadcast goes out and the main looper drains first. Only then is the state and number
     * set on the shadow manager, which passes them to the phone-state listeners registered with
     * it.
     */
    static void phone(int state, String number) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setCallState(state, number);
    }

    /**
     * Returns the first pending message with the call id, or null when no call is queued.
     */
    static AlarmNotificationMessage queuedCall() {
        for (AlarmNotificationMessage m : MainService.cacheHelper.pending)
            if (m.id == NotificationProcessor.stopNotificationId)
                return m;
        return null;
    }

    @Test
    public void ringingFromContactQueuesCallAndHangingUpStopsIt() {
        addRule(ANNA, NotificationProcessor.callAlert);
        phone(TelephonyManager.CALL_STATE_RINGING, ANNA);
        AlarmNotificationMessage m = queuedCall();
        // The title is the contact name looked up from the number, not the number itself.
        assertEquals("Anna", m.title);
        assertEquals("call", m.sender);
        assertEquals(NotificationProcessor.callAlert, m.alertType);

        phone(TelephonyManager.CALL_STATE_IDLE, ANNA);
        // Going idle removes the queued call and clears the listener's active flag.
        assertNull(queuedCall());
        assertFalse(unnamed.PhoneCallListener.active);
    }

    @Test
    public void contactRuleWinsOverDefaultsAndOnlyContactsNeedsAContact() {
        addRule("only_contacts", NotificationProcessor.textAlert);
        phone(TelephonyManager.CALL_STATE_RINGING, "+4930555");
        // An only_contacts rule ignores a number that matches no contact.
        assertNull(queuedCall());
        phone(TelephonyManager.CALL_STATE_RINGING, ANNA);
        assertEquals(NotificationProcessor.textAlert, queuedCall().alertType);
        phone(TelephonyManager.CALL_STATE_OFFHOOK, ANNA);
        // Answering (off-hook) also removes the queued call.
        assertNull(queuedCall());

        addRule("all_contacts", NotificationProcessor.iconAlert);
        addRule(ANNA, NotificationProcessor.callAlert);
        phone(TelephonyManager.CALL_STATE_RINGING, "+4930555");
        // With all_contacts present, an unknown number now gets that rule's icon alert.
        assertEquals(NotificationProcessor.iconAlert, queuedCall().alertType);
        // No contact matches, so the raw number is the title.
        assertEquals("+4930555", queuedCall().title);
        // Idle between calls, so the next ring starts a fresh call.
        phone(TelephonyManager.CALL_STATE_IDLE, "");
        phone(TelephonyManager.CALL_STATE_RINGING, ANNA);
        // Anna's own rule wins over all_contacts and gives her call alert.
        assertEquals(NotificationProcessor.callAlert, queuedCall().alertType);
    }

    @Test
    public void callRulesAreAddedEditedAndDeleted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_call);
        // Runs the pending fragment transaction, so the call screen's view exists before it is
        // queried.
        activity.getSupportFragmentManager().executePendingTransactions();
        View screen = CallNotificationController.instance.getView();
        // The first-item block shows while no rule exists.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_item_block).getVisibility());

        screen.findViewById(R.id.add_button).performClick();
        Intent choose = Shadows.shadowOf(activity).getNextStartedActivity();
        CallChooseContactActivity chooser = Robolectric.buildActivity(CallChooseContactActivity.class, choose).setup().get();
        ListView contacts = chooser.findViewById(R.id.contacts_list);
        // Three entries for one installed contact: two come before it, and position 2 is Anna.
        assertEquals(3, contacts.getAdapter().getCount());
        Shadows.shadowOf(contacts).performItemClick(2);
        Intent edit = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ANNA, edit.getStringExtra("new_contact"));

        ActivityController<CallNotificationEditActivity> editor = Robolectric.buildActivity(CallNotificationEditActivity.class, edit).setup();
        assertEquals("Anna", editor.get().getSupportActionBar().getTitle());
        // The editor has already stored a row for the new contact by the end of setup.
        CallNotificationItem row = CallNotificationDB.getList().get(0);
        assertEquals(ANNA, row.contactId);
        ((IntEditTextPreference) editor.get().getSettingsFragment().findPreference("notification_repeat_count")).setText("25");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The value 25 is stored as 20 once the main looper runs the save, so the repeat count is
        // capped.
        assertEquals(20, CallNotificationDB.getRow(row.id).repeatCount);
        editor.pause().stop().destroy();

        ListView list = screen.findViewById(R.id.list);
        assertEquals(View.GONE, screen.findViewById(R.id.first_item_block).getVisibility());
        // getView builds the row directly, without a layout pass on the ListView.
        assertEquals("Anna", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contact_name)).getText().toString());

        list.getAdapter().getView(0, null, list).performClick();
        editor = Robolectric.buildActivity(CallNotificationEditActivity.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Shadows.shadowOf(editor.get()).clickMenuItem(R.id.toolbar_action_delete);
        // Delete from the toolbar both finishes the editor and removes the row.
        assertTrue(editor.get().isFinishing());
        assertEquals(0, CallNotificationDB.getList().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_item_block).getVisibility());
    }
}
