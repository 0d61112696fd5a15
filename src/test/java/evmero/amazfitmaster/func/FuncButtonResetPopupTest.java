/*
 * Checks FuncButtonResetPopup with the service running. The reset_counter button closes the popup
 * and sets the media controller's counter from 5 to 0, while buy_pro closes it and leaves the
 * counter at 5. A new popup is built for the second click.
 */
package evmero.amazfitmaster.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import evmero.amazfitmaster.func_button.FuncButtonResetPopup;

@RunWith(RobolectricTestRunner.class)
public class FuncButtonResetPopupTest {
    @Test
    public void advertResetsTheCounterAndBuyingEndsUnpaid() {
        TestApp.startService();
        MainService.mediaController.counter = 5;
        FuncButtonResetPopup popup = Robolectric.buildActivity(FuncButtonResetPopup.class).setup().get();
        popup.findViewById(R.id.reset_counter).performClick();
        // Idling the main looper lets any work posted by the click run before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isFinishing());
        assertEquals(0, MainService.mediaController.counter);

        MainService.mediaController.counter = 5;
        popup = Robolectric.buildActivity(FuncButtonResetPopup.class).setup().get();
        popup.findViewById(R.id.buy_pro).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isFinishing());
        assertEquals(5, MainService.mediaController.counter);
    }
}
