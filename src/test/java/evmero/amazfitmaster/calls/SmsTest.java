/*
 * Tests for SMS notifications. Rules in SmsNotificationDb are keyed by a contact id such as 7, or
 * by all_contacts or only_contacts, and carry include and exclude word filters and a band-off
 * flag. Incoming SMS are simulated by building SMS-DELIVER PDUs by hand and broadcasting
 * SMS_RECEIVED. Results are read from the pending queue and from
 * NotificationDebugActivity.notifications. The last test adds a rule through the contact chooser,
 * edits it, lists it and deletes it.
 */
package evmero.amazfitmaster.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.EditTextPreference;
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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.sms_notification.SmsChooseContactActivity;
import evmero.amazfitmaster.sms_notification.SmsNotificationEditActivity;
import evmero.amazfitmaster.notification.NotificationDebugActivity;
import unnamed.AlarmNotificationMessage;
import unnamed.ContactItem;
import unnamed.NotificationInfo;
import unnamed.SmsNotificationItem;
import unnamed.SmsNotificationDb;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    static final String ANNA = "+491701234567";

    @Before
    public void setUp() {
        TestApp.startService();
        TestContacts.install(new String[]{"7", "Anna", ANNA});
    }

    /**
     * The type argument is the alert type, and the include and exclude arguments are comma lists
     * of words.
     */
    static int addRule(String contact, int type, String include, String exclude, int btOff) {
        return SmsNotificationDb.insertRow(new SmsNotificationItem(-1, contact, 0, 1, 2, 500, 300, 300, 2, "", 0, "", type,
                0, 1, 5, include, exclude, MainService.settings.mibandVersion, 1, 1, 1, 1, btOff, 0, 0, 1));
    }

    /** An SMS-DELIVER PDU in UCS-2 from an international number; part/parts > 0 add a concatenation header. */
    static byte[] pdu(String from, String text, int part, int parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The digits after the plus, padded with F when their count is odd: "+4930555" gives
        // 4930555F.
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        // SMSC length 0, so no service-centre address follows.
        out.write(0);
        // 0x04 is a plain SMS-DELIVER; 0x44 adds the user-data-header bit for multipart.
        out.write(parts > 0 ? 0x44 : 0x04);
        // The address length counts digits, without the plus or the padding.
        out.write(from.length() - 1);
        // 0x91 marks an international ISDN number.
        out.write(0x91);
        for (int i = 0; i < digits.length(); i += 2)
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        // Protocol id 0, data coding 8 for UCS-2, then a seven-byte timestamp.
        out.write(new byte[]{0, 8, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0}, 0, 9);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length is in octets for UCS-2 and includes the six-byte header: "Hello " gives 12 +
        // 6 = 18.
        out.write(body.length + (parts > 0 ? 6 : 0));
        if (parts > 0)
            out.write(new byte[]{5, 0, 3, 1, (byte) parts, (byte) part}, 0, 6);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    static void receive(byte[]... pdus) {
        // All parts go in one broadcast as the "pdus" array, so a multipart message arrives as a
        // whole.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", (Object[]) pdus));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The most recently queued message, or null when nothing is pending.
     */
    static AlarmNotificationMessage last() {
        int n = MainService.cacheHelper.pending.size();
        return n == 0 ? null : MainService.cacheHelper.pending.get(n - 1);
    }

    @Test
    public void smsFromContactIsQueuedAndFilteredOneIsNot() {
        addRule("7", 5, "", "spam", 1);
        receive(pdu(ANNA, "Hello ", 1, 2), pdu(ANNA, "Anna", 2, 2));
        AlarmNotificationMessage m = last();
        assertEquals("Anna", m.title);
        // The two parts are joined into one text, and the title is the contact's name.
        assertEquals("Hello Anna", m.text);
        assertEquals("sms", m.sender);
        // Two PDUs count as one sent SMS.
        assertEquals(1, MainService.database.sentSmsCount);

        receive(pdu(ANNA, "Cheap spam", 0, 0));
        assertEquals(1, MainService.cacheHelper.pending.size());
        // The excluded message adds nothing to the queue, and the debug list still starts with the
        // first message's info.
        assertSame(m.info, NotificationDebugActivity.notifications.get(0));
    }

    @Test
    public void defaultRulesFiltersAndBandOff() {
        addRule("all_contacts", 3, "code, pin", "", 1);
        addRule("only_contacts", 6, "", "", 1);
        receive(pdu("+4930555", "Your PIN is 1234", 0, 0));
        // "PIN" matches the include word "pin" despite the case, so the all_contacts rule queues
        // alert type 3.
        assertEquals(3, last().alertType);
        assertEquals("+4930555", last().title);
        receive(pdu("+4930555", "Hi", 0, 0));
        // "Hi" from an unknown number has no include word, and only_contacts does not apply, so
        // nothing is queued.
        assertEquals(1, MainService.cacheHelper.pending.size());
        receive(pdu(ANNA, "Hi", 0, 0));
        // Anna's "Hi" fails the include filter but is queued by only_contacts with alert type 6.
        assertEquals(6, last().alertType);

        addRule("7", 5, "", "", 0);
        receive(pdu(ANNA, "Hi again", 0, 0));
        assertEquals(2, MainService.cacheHelper.pending.size());
        NotificationInfo ignored = NotificationDebugActivity.notifications.get(0);
        assertEquals(3, ignored.state);
        // With her own rule's band-off flag at 0, the message is not queued. It is recorded first
        // in the debug list with state 3 and the band-off text.
        assertTrue(ignored.status.contains(RuntimeEnvironment.getApplication().getString(R.string.notification_bt_off)));
    }

    @Test
    public void smsRulesAreAddedEditedAndDeleted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_sms);
        activity.getSupportFragmentManager().executePendingTransactions();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_main).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_item_block).getVisibility());

        screen.findViewById(R.id.add_button).performClick();
        SmsChooseContactActivity chooser = Robolectric.buildActivity(SmsChooseContactActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView contacts = chooser.findViewById(R.id.contacts_list);
        assertEquals("Anna", ((ContactItem) contacts.getAdapter().getItem(2)).name);
        // Position 0 is the all_contacts entry, which is passed on as the new contact key.
        Shadows.shadowOf(contacts).performItemClick(0);
        Intent edit = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("all_contacts", edit.getStringExtra("new_contact"));

        ActivityController<SmsNotificationEditActivity> editor = Robolectric.buildActivity(SmsNotificationEditActivity.class, edit).setup();
        assertEquals("All contacts", editor.get().getSupportActionBar().getTitle());
        ((EditTextPreference) editor.get().getSettingsFragment().findPreference("filter_content_exclude")).setText(" spam, ads ,");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        SmsNotificationItem row = SmsNotificationDb.getList().get(0);
        assertEquals("all_contacts", row.fromContact);
        // The exclude list " spam, ads ," is stored trimmed, with the empty piece dropped.
        assertEquals("spam,ads", row.filterContentExclude);
        editor.pause().stop().destroy();

        ListView list = screen.findViewById(R.id.list);
        assertEquals(View.GONE, screen.findViewById(R.id.first_item_block).getVisibility());
        assertEquals("All contacts", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contact_name)).getText().toString());

        list.getAdapter().getView(0, null, list).performClick();
        editor = Robolectric.buildActivity(SmsNotificationEditActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Shadows.shadowOf(editor.get()).clickMenuItem(R.id.toolbar_action_delete);
        // Delete finishes the editor, empties the table and shows the first-item block again.
        assertTrue(editor.get().isFinishing());
        assertEquals(0, SmsNotificationDb.getList().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_item_block).getVisibility());
    }
}
