/*
 * Robolectric tests of two screens. On the More screen, each button opens a link as a view intent.
 * On the first-run permissions screen, MainService starts once permissions are granted; otherwise
 * the screen stays open. Each helper builds a fresh chain of activities, so every call starts from
 * a new screen.
 */
package evmero.amazfitmaster.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.MoreActivity;
import evmero.amazfitmaster.PermissionsActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shows the More screen in MainActivity, runs pending fragment transactions so its list
     * exists, clicks the row at index 14 and builds MoreActivity from the intent that click
     * started.
     */
    private MoreActivity openMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showScreen(R.id.action_more);
        main.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(14);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MoreActivity.class, next).setup().get();
    }

    /**
     * Clicks a button on a fresh More screen; the click must finish that screen and start an
     * ACTION_VIEW intent, whose data URI is returned.
     */
    private String linkOf(int button) {
        MoreActivity more = openMore();
        more.findViewById(button).performClick();
        assertTrue(more.isFinishing());
        Intent link = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        return link.getDataString();
    }

    @Test
    public void moreLinksOpenAsIntents() {
        TestApp.startService();
        // Each linkOf call opens its own More screen, because the previous one finished after its
        // click.
        assertEquals("https://chatbots.example/?r=am", linkOf(R.id.open_puzzlebot));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.bandapp", linkOf(R.id.open_mibandmaster));
    }

    private PermissionsActivity askPermissions() {
        // A first run: no service yet, and no MainActivity left to recreate (it would start the service too).
        MainService.context = null;
        MainActivity.activity = null;
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // The next button makes the permission request that the tests read back with
        // getLastRequestedPermission.
        screen.findViewById(R.id.next_button).performClick();
        return screen;
    }

    /**
     * Builds one result per requested permission, all of them equal, in the form
     * onRequestPermissionsResult takes.
     */
    private static int[] results(String[] permissions, int result) {
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        return results;
    }

    @Test
    public void grantedPermissionsStartTheService() {
        PermissionsActivity screen = askPermissions();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(screen).getLastRequestedPermission();
        assertEquals(456, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Permissions are granted in the shadow application as well as reported as granted in the
        // results below.
        TestApp.grantPermissions();
        screen.onRequestPermissionsResult(456, request.requestedPermissions,
                results(request.requestedPermissions, PackageManager.PERMISSION_GRANTED));
        assertTrue(screen.isFinishing());
        assertEquals(MainService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutStorageTheScreenStaysAndBackIsIgnored() {
        PermissionsActivity screen = askPermissions();
        String[] asked = Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Only fine location is granted and every result is denied, so storage stays refused; the
        // screen then ignores back and no service starts.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(456, asked, results(asked, PackageManager.PERMISSION_DENIED));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }
}
