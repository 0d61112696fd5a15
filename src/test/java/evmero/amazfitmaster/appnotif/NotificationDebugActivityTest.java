/*
 * One end-to-end test that a chat app's notifications reach the debug screen and its details
 * popup. The app gets an installed label and a stored rule. The static debug list is cleared, then
 * one notification is posted before the debug screen opens and one after. The test checks that
 * both show and that the top row opens the details of the later one.
 */
package evmero.amazfitmaster.appnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.app_notification.AppNotificationService;
import evmero.amazfitmaster.notification.NotificationDebugActivity;
import evmero.amazfitmaster.notification.NotificationDebugInfoPopup;

@RunWith(RobolectricTestRunner.class)
public class NotificationDebugActivityTest {
    @Test
    public void listShowsThePostedNotificationAndItsDetails() {
        TestApp.startService();
        Rules.install("com.example.chat", "Chat");
        // The rule is made through the edit screen; its repeat-ignore seconds are then set to 0
        // and stored.
        unnamed.AppNotificationConfig rule = Rules.add("com.example.chat");
        rule.repeatIgnoreSeconds = 0;
        Rules.save(rule);
        // Static list shared across tests; cleared so only this test's notifications are counted.
        NotificationDebugActivity.notifications = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        AppNotificationService service = Robolectric.buildService(AppNotificationService.class).create().get();
        // Posted before the debug screen exists, so the list must still hold it when the screen
        // opens.
        service.onNotificationPosted(Rules.posted("com.example.chat", 6, Rules.notification("Bob", "Hi")));

        Robolectric.buildActivity(NotificationDebugActivity.class).setup();
        service.onNotificationPosted(Rules.posted("com.example.chat", 7, Rules.notification("Anna", "See you")));
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows: the one posted before the screen opened and the one posted after.
        assertEquals(2, NotificationDebugActivity.listView.getAdapter().getCount());
        View row = NotificationDebugActivity.listView.getChildAt(0);
        // The row title is the installed app label, not the package name.
        assertEquals("Chat", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // Row 0 opens details with Anna's header, so the newest notification is listed first.
        row.performClick();
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationDebugInfoPopup.class.getName(), popup.getComponent().getClassName());
        Robolectric.buildActivity(NotificationDebugInfoPopup.class, popup).setup();
        String details = NotificationDebugInfoPopup.infoText.getText().toString();
        // The text passed to assertTrue is the full details, printed if the check fails.
        assertTrue(details, details.contains("app_header: Anna\napp_content: See you\npackage_name: com.example.chat\n"));
    }
}
