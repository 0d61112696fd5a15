/*
 * Robolectric checks of the main screen. Each test builds MainActivity through setup(). The first
 * two tests call TestApp.startService before building it, which grants the app's permissions and
 * creates MainService; the last test skips that call and checks the activity's response to missing
 * permissions. MainActivity.navigationView and MainActivity.selectedItemId are read as static
 * fields, so they describe whichever activity was set up most recently. After each drawer or
 * screen change, pending fragment transactions are executed so the asserts see the new screen.
 */
package evmero.amazfitmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import evmero.amazfitmaster.weight.WeightFragment;
import unnamed.HomeFragment;
import unnamed.StepsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithDrawerAndHome() {
        // This grants the permissions before the activity exists; without them setup() sends the
        // user to PermissionsActivity, as the last test shows.
        TestApp.startService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Amazfit Master", activity.getSupportActionBar().getTitle().toString());
        // The drawer is reached through the static field, not through the activity instance.
        Menu menu = MainActivity.navigationView.getMenu();
        // Home, then the 13 screens of the default order (hidden codes leave every entry on).
        assertEquals(14, menu.size());
        // The first and last items pin both ends of the order: Home is always added in front of
        // the configured screens.
        assertEquals(R.id.action_home, menu.getItem(0).getItemId());
        assertEquals(R.id.action_more, menu.getItem(13).getItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
    }

    @Test
    public void drawerAndWidgetIntentsOpenScreens() {
        TestApp.startService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home hides the action bar; More shows it again
        activity.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(R.id.action_more));
        // Fragment changes are only queued by onNavigationItemSelected; executing them makes the
        // content fragment and the action bar reflect the choice before the asserts run.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("More", activity.getSupportActionBar().getTitle().toString());

        activity.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(R.id.action_steps));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof StepsFragment);
        // The selection is also kept in a static field.
        assertEquals(R.id.action_steps, MainActivity.selectedItemId);

        // openScreen takes the string codes that widget intents carry, rather than a menu id.
        activity.openScreen("open_weight_fragment");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof WeightFragment);
    }

    @Test
    public void withoutStorageItAsksForPermissions() {
        // No startService call here, so nothing is granted; Robolectric gives each test a fresh
        // application, so grants from the other tests do not carry over.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission screen is read from the activity's queue of started intents; null would
        // mean nothing was launched.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
    }
}
