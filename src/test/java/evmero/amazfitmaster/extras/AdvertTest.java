/*
 * Robolectric tests of the interstitial advert kept in static MainActivity fields. One test
 * follows the reset popup from its first advert load to a second load; the other checks that
 * switching screens creates no advert.
 */
package evmero.amazfitmaster.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.func_button.FuncButtonResetPopup;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.startService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These statics outlive a test, so they are cleared after setup and each test starts with
        // no advert and a zero counter.
        MainActivity.interstitialAd = null;
        MainActivity.advertCounter = 0;
    }

    @Test
    public void resetPopupLoadsAndShowsAnAdvert() {
        FuncButtonResetPopup popup = Robolectric.buildActivity(FuncButtonResetPopup.class).setup().get();
        assertEquals(1, MainActivity.interstitialAd.loadRequests);
        assertEquals(popup.getString(R.string.advert_unit_id), MainActivity.interstitialAd.adUnitId);
        // Preset to 9 so that reading 0 afterwards proves the click reset it.
        MainService.mediaController.counter = 9;
        popup.findViewById(R.id.reset_counter).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(0, MainService.mediaController.counter);
        // Runs the main looper's posted tasks so work queued by the click is done before the
        // request count is read.
        ShadowLooper.idleMainLooper();
        // Nothing ever loads here, so showing asks for an advert once more.
        assertEquals(2, MainActivity.interstitialAd.loadRequests);
    }

    @Test
    public void proUsersGetNoAdvertOnScreenSwitches() {
        Menu menu = MainActivity.navigationView.getMenu();
        // Home is selected advertInterval times, yet interstitialAd must still be null afterwards.
        for (int i = 0; i < MainActivity.advertInterval; i++)
            activity.onNavigationItemSelected(menu.findItem(R.id.action_home));
        assertNull(MainActivity.interstitialAd);
    }
}
