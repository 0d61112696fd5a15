/*
 * Robolectric tests of the Pro purchase flow against the test BillingClient. setUp records
 * CommandHelper.batteryLevel and clears the pending flag and product id, and every test ends by
 * checking that level is unchanged. The tests drive the buy popup, a missing billing client, an
 * unacknowledged test purchase and a pending purchase, and check results through the log, started
 * intents and toasts.
 */
package evmero.amazfitmaster.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import evmero.amazfitmaster.BuyProPopup;
import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.TestApp;
import unnamed.CommandHelper;
import unnamed.FlagUtil;
import unnamed.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class ProTest {
    private MainActivity activity;
    private int unpaidLevel;

    @Before
    public void setUp() {
        TestApp.startService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        unpaidLevel = CommandHelper.batteryLevel;
        // Static state from an earlier test is cleared, so a pending flag cannot block a purchase
        // and a leftover product id cannot pass the token check.
        PurchaseManager.mPending = false;
        FlagUtil.productId = null;
    }

    @After
    public void tearDown() {
        // testPurchases is a static list, so it is emptied to keep one test's purchases out of the
        // next.
        BillingClient.testPurchases.clear();
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.equals(message))
                return true;
        return false;
    }

    /**
     * Shows the popup, checks that the started intent targets BuyProPopup and builds that activity
     * from it, so the intent's extras reach it.
     */
    private BuyProPopup openPopup(int descId) {
        PurchaseManager.showBuyPopup(activity, descId);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyProPopup.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BuyProPopup.class, next).setup().get();
    }

    @Test
    public void buyShowsPopupAndStaysUnpaid() {
        CommandHelper.notifyUser(activity, R.string.func_limit);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        BuyProPopup popup = Robolectric.buildActivity(BuyProPopup.class, next).setup().get();
        assertEquals(activity.getString(R.string.func_limit),
                ((TextView) popup.findViewById(R.id.limit_text)).getText().toString());
        // The click finishes the popup, and the test billing answers with responseCode 1 rather
        // than OK.
        popup.findViewById(R.id.buy_pro).performClick();
        assertTrue(popup.isFinishing());
        assertTrue(logged("Billing.onPurchasesUpdated != OK, responseCode=1"));
        assertEquals(unpaidLevel, CommandHelper.batteryLevel);
    }

    @Test
    public void popupNeedsBillingAndHidesLimitTextWhenNoneGiven() {
        // With no billing client, the first call starts no activity but creates a client; the
        // second call, inside openPopup, then opens the popup.
        PurchaseManager.mNewBillingClient = null;
        PurchaseManager.showBuyPopup(activity, R.string.func_limit);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertNotNull(PurchaseManager.mNewBillingClient);

        // With -1 no limit text is given, so its block is hidden.
        BuyProPopup popup = openPopup(-1);
        assertEquals(View.GONE, popup.findViewById(R.id.limit_text_block).getVisibility());
    }

    @Test
    public void testPurchasesAreAcknowledgedButNeverConfirmed() throws Exception {
        // The test purchase is not yet acknowledged; initBilling takes its token as the product id
        // and logs an acknowledge result of 0.
        BillingClient.testPurchases.add(new Purchase("{\"\":\"token\",\"acknowledged\":false}", "sig"));
        MainService.initBilling();
        assertEquals("token", FlagUtil.productId);
        assertTrue(logged("Billing.AcknowledgePurchase 0"));

        // The log is cleared so the checks below see only what the buy click logs.
        ShadowLog.reset();
        openPopup(-1).findViewById(R.id.buy_pro).performClick();
        assertTrue(logged("Billing.onPurchasesUpdated state = PURCHASED"));
        assertTrue(logged("Billing.AcknowledgePurchase 0"));
        // Even though the purchase is reported as PURCHASED and acknowledged, batteryLevel is
        // unchanged.
        assertEquals(unpaidLevel, CommandHelper.batteryLevel);
    }

    @Test
    public void pendingPurchaseBlocksTheNextOne() throws Exception {
        // A purchase in state 4 makes startPurchase set mPending; a second startPurchase then logs
        // isPending and, once the main looper runs, shows the pending toast.
        BillingClient.testPurchases.add(new Purchase("{\"purchaseState\":4}", "sig"));
        PurchaseManager.startPurchase("pro");
        assertTrue(PurchaseManager.mPending);
        ShadowLog.reset();
        PurchaseManager.startPurchase("pro");
        ShadowLooper.idleMainLooper();
        assertTrue(logged("Billing.BuyPRO isPending"));
        assertEquals(activity.getString(R.string.purchase_pending), ShadowToast.getTextOfLatestToast());
        assertEquals(unpaidLevel, CommandHelper.batteryLevel);
    }
}
