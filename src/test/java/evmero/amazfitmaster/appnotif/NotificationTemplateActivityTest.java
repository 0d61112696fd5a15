/*
 * Tests for the notification template editor. A template is a string of letter-plus-argument
 * elements such as V(500)D(1000)G(200), and a backslash escapes parentheses inside text. The first
 * test goes from an app rule's edit screen to the template list, then to the element editor, and
 * checks that the result is written back into the rule when the screens are destroyed. The other
 * tests cover deleting and clearing, which rewrite the static template at once, and parsing, which
 * stops at the first bad element. Static fields such as listView, elements and template carry
 * state between the screens.
 */
package evmero.amazfitmaster.appnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.app_notification.AppNotificationEditActivity;
import evmero.amazfitmaster.notification.NotificationElementEditActivity;
import evmero.amazfitmaster.notification.NotificationTemplateActivity;
import unnamed.AppNotificationConfig;
import unnamed.AppNotificationDb;

@RunWith(RobolectricTestRunner.class)
public class NotificationTemplateActivityTest {
    @Before
    public void setUp() {
        TestApp.startService();
    }

    /**
     * Application-level queue of started intents; each call takes the oldest one.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void templateIsEditedAndSavedIntoTheRule() {
        AppNotificationConfig rule = Rules.add("com.example.chat");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppNotificationEditActivity.class).putExtra("id", rule.id);
        AppNotificationEditActivity edit = Robolectric.buildActivity(AppNotificationEditActivity.class, intent).setup().get();
        ((ListPreference) edit.getSettingsFragment().findPreference("notification_type")).setValue("6");
        edit.getSettingsFragment().findPreference("set_template").performClick();
        Intent open = next();
        assertEquals(NotificationTemplateActivity.MODE_APP, open.getIntExtra("type", -1));

        ActivityController<NotificationTemplateActivity> template = Robolectric.buildActivity(NotificationTemplateActivity.class, open).setup();
        // The three elements V(500), D(1000) and G(200) are the default for that type, as the
        // saved string at the end shows.
        assertEquals(3, NotificationTemplateActivity.listView.getAdapter().getCount());
        template.get().findViewById(R.id.action_d).performClick();
        Intent element = next();
        assertEquals(NotificationElementEditActivity.class.getName(), element.getComponent().getClassName());
        // A new element goes to position 3, one past the last of the three existing ones.
        assertEquals(3, element.getIntExtra("position", -1));

        ActivityController<NotificationElementEditActivity> elementEdit = Robolectric.buildActivity(NotificationElementEditActivity.class, element).setup();
        ((EditTextPreference) elementEdit.get().getSettingsFragment().findPreference("text")).setText("Hi (you)");
        // Destroying the element editor commits the element, so the list grows from 3 to 4.
        elementEdit.pause().stop().destroy();
        assertEquals(4, NotificationTemplateActivity.listView.getAdapter().getCount());

        template.pause().stop().destroy();
        // The template is written into the rule only when the template screen is destroyed. The
        // text "Hi (you)" is stored as Hi \(you\), one backslash before each parenthesis.
        assertEquals("V(500)D(1000)G(200)T(Hi \\(you\\))", AppNotificationDb.getRow(rule.id).template);
    }

    @Test
    public void clearAndDeleteKeepTheTemplateInStep() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationTemplateActivity.class)
                .putExtra("template", "I(3)T(a\\(b\\))N()").putExtra("type", NotificationTemplateActivity.TYPE_UNSET);
        ActivityController<NotificationTemplateActivity> template = Robolectric.buildActivity(NotificationTemplateActivity.class, intent).setup();
        // For TYPE_UNSET the action_e button is hidden.
        assertEquals(View.GONE, template.get().findViewById(R.id.action_e).getVisibility());
        // Parsing removes the escapes: T(a\(b\)) yields element 1 with text "a(b)".
        assertEquals("a(b)", NotificationTemplateActivity.elements.get(1).text);

        Intent element = new Intent(RuntimeEnvironment.getApplication(), NotificationElementEditActivity.class)
                .putExtra("type", NotificationTemplateActivity.TYPE_ICON).putExtra("position", 0);
        NotificationElementEditActivity edit = Robolectric.buildActivity(NotificationElementEditActivity.class, element).setup().get();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_delete));
        // Deleting element 0 (the I(3) icon) rewrites the static template at once, before any
        // screen is destroyed.
        assertEquals("T(a\\(b\\))N()", NotificationTemplateActivity.template);

        template.get().onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_clear));
        // Clear empties both the template string and the list.
        assertEquals("", NotificationTemplateActivity.template);
        assertEquals(0, NotificationTemplateActivity.listView.getAdapter().getCount());
    }

    @Test
    public void parsingStopsAtTheFirstBadElement() {
        // X is not a known element, so only V(300) and D(100) before it are kept.
        assertEquals(2, NotificationTemplateActivity.parseTemplate("V(300)D(100)X(1)T(a)").size());
        // D(x) has a non-numeric argument, so only V(300) survives.
        assertEquals(1, NotificationTemplateActivity.parseTemplate("V(300)D(x)T(a)").size());
        // The unclosed T(open is dropped, leaving I(1).
        assertEquals(1, NotificationTemplateActivity.parseTemplate("I(1)T(open").size());
    }
}
