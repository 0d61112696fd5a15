/*
 * Checks with the service running that HeartrateResetPopup finishes after either reset_counter or
 * buy_pro is clicked. A fresh popup is built for each click, and the main looper is idled before
 * each check.
 */
package evmero.amazfitmaster.home;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.heartrate.HeartrateResetPopup;

@RunWith(RobolectricTestRunner.class)
public class HeartrateResetPopupTest {
    @Test
    public void eitherChoiceClosesThePopup() {
        TestApp.startService();
        HeartrateResetPopup popup = Robolectric.buildActivity(HeartrateResetPopup.class).setup().get();
        popup.findViewById(R.id.reset_counter).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isFinishing());
        popup = Robolectric.buildActivity(HeartrateResetPopup.class).setup().get();
        popup.findViewById(R.id.buy_pro).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isFinishing());
    }
}
