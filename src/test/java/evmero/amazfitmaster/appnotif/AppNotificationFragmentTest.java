/*
 * Robolectric tests of the app-notification rule list on the main screen and of the app chooser
 * that feeds it. setUp starts the service, grants notification-listener access and installs two
 * example apps through Rules. open() shows the list inside a new MainActivity and returns its
 * fragment, and row() idles the main looper before reading a child of the fragment's static
 * listView. The tests cover the enabled switch, opening and adding rules, the redirect to the
 * listener settings when access is missing, the chooser's all-apps switch, drag reordering and the
 * menu actions.
 */
package evmero.amazfitmaster.appnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.app_notification.AppChooseActivity;
import evmero.amazfitmaster.app_notification.AppNotificationEditActivity;
import evmero.amazfitmaster.app_notification.AppNotificationSettingsActivity;
import evmero.amazfitmaster.notification.NotificationDebugActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.AppNotificationDb;
import unnamed.AppNotificationFragment;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationFragmentTest {
    /**
     * Set by open(); tests read the activities it started from its shadow.
     */
    MainActivity activity;

    @Before
    public void setUp() {
        TestApp.startService();
        Rules.listenerAccess(true);
        Rules.install("com.example.chat", "Chat");
        Rules.install("com.example.mail", "Mail");
    }

    /**
     * Builds a fresh MainActivity each time; the pending transaction is executed and the looper
     * idled, so the list is filled before the fragment is returned.
     */
    AppNotificationFragment open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showScreen(R.id.action_app);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (AppNotificationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Children exist only after layout has run on the main looper, so idling comes first; the
     * position counts visible child views, not adapter items.
     */
    View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return AppNotificationFragment.listView.getChildAt(position);
    }

    @Test
    public void listShowsRulesAndTheSwitchStoresEnabled() {
        Rules.add("com.example.chat");
        open();
        // With one stored rule, the first-item block is hidden.
        assertEquals(View.GONE, AppNotificationFragment.firstItemBlock.getVisibility());
        assertEquals("Chat", ((TextView) row(0).findViewById(R.id.app_name)).getText().toString());
        // Clicking the switch on the only row stores enabled = 0 for that rule.
        row(0).findViewById(R.id.enabled_switch).performClick();
        assertEquals(0, AppNotificationDb.getAll().get(0).enabled);

        // Clicking the row itself opens the editor with the stored rule's id.
        row(0).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppNotificationEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(AppNotificationDb.getAll().get(0).id, edit.getIntExtra("id", -1));
    }

    @Test
    public void addChoosesAnAppAndCreatesItsRule() {
        AppNotificationFragment fragment = open();
        // No rule is stored, so the first-item block is shown.
        assertEquals(View.VISIBLE, AppNotificationFragment.firstItemBlock.getVisibility());
        fragment.getView().findViewById(R.id.add_button).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppChooseActivity.class.getName(), choose.getComponent().getClassName());

        // The chooser is built from the very intent the add button started.
        AppChooseActivity chooser = Robolectric.buildActivity(AppChooseActivity.class, choose).setup().get();
        ListView apps = chooser.findViewById(R.id.apps_list);
        // The position of the mail entry is not fixed, so it is searched for by package name.
        int mail = 0;
        while (!((AppInfo) apps.getAdapter().getItem(mail)).packageName.equals("com.example.mail")) mail++;
        shadowOf(apps).performItemClick(mail);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Picking an app passes its package as new_package and finishes the chooser.
        assertEquals("com.example.mail", edit.getStringExtra("new_package"));
        assertTrue(chooser.isFinishing());

        // Creating and destroying an editor on that intent stores the new rule, and the list on
        // the still-open main screen then shows the app's label.
        Robolectric.buildActivity(AppNotificationEditActivity.class, edit).setup().destroy();
        assertEquals("com.example.mail", AppNotificationDb.getAll().get(0).packageName);
        assertEquals("Mail", ((TextView) row(0).findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void withoutListenerAccessTheScreenOpensItsSettings() {
        // Access is withdrawn before the screen opens.
        Rules.listenerAccess(false);
        open();
        Intent next;
        // Other activities may be started first, so started intents are drained until the
        // listener-settings action turns up or none are left.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".equals(next.getAction()));
        assertTrue(next != null);
        assertEquals(activity.getString(R.string.notification_no_access), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooserListsAllAppsOnlyWhenAsked() {
        // An installed package with only an ApplicationInfo: the chooser leaves it out by default
        // and lists it once show_all_apps is checked.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.sync";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = "com.example.sync";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
        AppChooseActivity chooser = Robolectric.buildActivity(AppChooseActivity.class).setup().get();
        ListView apps = chooser.findViewById(R.id.apps_list);
        // Position 0 holds the all_apps entry.
        assertEquals("all_apps", ((AppInfo) apps.getAdapter().getItem(0)).packageName);
        assertFalse(packages(apps).contains("com.example.sync"));
        assertTrue(packages(apps).contains("com.example.chat"));
        ((SwitchCompat) chooser.findViewById(R.id.show_all_apps)).setChecked(true);
        // The list is read again from the view after the switch flips.
        assertTrue(packages(chooser.findViewById(R.id.apps_list)).contains("com.example.sync"));
    }

    /**
     * Collects the package name of each adapter item in order, all_apps included.
     */
    static List<String> packages(ListView apps) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            names.add(((AppInfo) apps.getAdapter().getItem(i)).packageName);
        }
        return names;
    }

    @Test
    public void dragReordersTheStoredRules() {
        Rules.add("com.example.chat");
        Rules.add("com.example.mail");
        open();
        // A long click on the first row starts the drag; a move to the second row's bottom edge
        // and a release drop it below that row.
        row(0).performLongClick();
        int y = row(1).getBottom();
        long t = SystemClock.uptimeMillis();
        AppNotificationFragment.listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        AppNotificationFragment.listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        // The stored order is swapped, and the list is redrawn with mail first and chat second.
        assertEquals("com.example.mail", AppNotificationDb.getAll().get(0).packageName);
        assertEquals("com.example.chat", AppNotificationDb.getAll().get(1).packageName);
        assertEquals("Mail", ((TextView) row(0).findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void menuOpensDebugAndSettings() {
        AppNotificationFragment fragment = open();
        // Each menu item starts one activity, which is read in order from the application's
        // shadow.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_debug));
        assertEquals(NotificationDebugActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_action_settings));
        assertEquals(AppNotificationSettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
