/*
 * Drives in-app purchases through the Play Billing client kept in the static mNewBillingClient.
 * connectBilling builds that client with this instance as purchase listener and, once setup
 * succeeds, re-checks the owned items. startPurchase looks up an item's details and launches the
 * buy flow, and onPurchasesUpdated receives the outcome. Both result paths acknowledge bought
 * items, read the token and signature from each purchase's JSON using the keys in mTK, mSG and
 * mPID, and start a background verify request. All state is static and shared, so mToken,
 * mSignature and mConsumed hold whatever the last path wrote, and purchases cannot start until a
 * client exists.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import evmero.amazfitmaster.BuyProPopup;
import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager implements PurchasesUpdatedListener {
    /**
     * One client shared by every path. connectBilling replaces it, and the unlock paths end its
     * connection without clearing the reference.
     */
    public static BillingClient mNewBillingClient;
    /**
     * Set true by connectBilling after a successful owned-purchase query; nothing here resets it.
     */
    public static boolean initialized = false;
    /**
     * deviceSnd clears this, then initKeys fills it from AppUtils.getDeviceId before the request
     * is sent.
     */
    public static String mDeviceId = "";
    public static String mToken = "";
    public static String mSignature = "";
    /**
     * A pending purchase update sets this to true and nothing here sets it back to false; while it
     * is true, startPurchase refuses to start.
     */
    public static boolean mPending = false;
    /**
     * verifyPurchaseAsync sets this to true on the caller's thread before starting its worker.
     * Callers clear it, call verify, then stop if it is still false.
     */
    public static boolean mConsumed = false;
    /**
     * These three strings are the JSON keys for the developer payload, token and signature reads,
     * and are also returned by the three key getters.
     */
    public static String mPID = new String(new byte[]{});
    public static String mTK = new String(new byte[]{});
    public static String mSG = new String(new byte[]{});
    /**
     * The last argument to UrlBuilder.build. verifyURL calls resetUrlKey first, so it always
     * builds with 47 rather than this 33.
     */
    public static byte keyByteA = 33;
    /**
     * Read through the getBillingFlag methods and by the unlock arithmetic in both result paths.
     */
    public static int counter1 = 20;
    public static int counter2 = 28;
    public static int counter3 = 45;
    public static int counter4 = 79;
    public static int counter5 = 201;
    public static int counter6 = 50;
    public static int counter7 = 412;
    /**
     * deviceSnd and then initKeys overwrite these before every verify request, so the starting
     * values here are replaced whenever a request goes out.
     */
    public static byte keyByteB = 101;
    public static byte keyByteC = 52;
    public static byte keyByteD = 108;
    public static int mOne = 6;
    public static int mTwo = 15;
    // Values the pro/limit arithmetic elsewhere reads; none is given in this build.
    public static int tierOne;
    public static int tierTwo;
    public static int tierThree;
    public static int tierFour;
    public static int tierFive;
    public static int tierSix;
    public static int tierSeven;
    public static int isPremium_Monthly;
    public static int isPremium_Once;
    public static int isPremium_Other;
    /**
     * Sent by showBuyPopup as the pid extra.
     */
    public static String productId = new String(new byte[]{});
    /**
     * Recomputes MainService.initialized from CommandHelper.checkCode on the current mToken
     * length, logs it and refreshes the navigation menu. The toast is shown only when msgId is
     * nonzero; connectBilling passes 0, so purchases re-checked at startup unlock without a
     * message.
     */
    public static void showBoughtMessage(int msgId) {
        MainService.initialized = CommandHelper.checkCode(CommandHelper.timeout,mToken.length());
        AppUtils.logInfo("" + MainService.initialized);
        MainActivity.updateNavigationMenu();
        if(msgId != 0) {
            AppUtils.showToastRes(MainService.context, msgId, Toast.LENGTH_SHORT);
        }
    }
    /**
     * Each getter returns one counter unchanged: A gives counter4, B counter6, C counter2, D
     * counter5 and E counter7.
     */
    public static int getBillingFlagA() {
        return counter4;
    }
    public static int getBillingFlagB() {
        return counter6;
    }
    public static int getBillingFlagC() {
        return counter2;
    }
    public static int getBillingFlagD() {
        return counter5;
    }
    public static int getBillingFlagE() {
        return counter7;
    }
    /**
     * Opens BuyProPopup in a new task, with the description text as the text extra and productId
     * as pid. A descId of -1 sends "normal" instead of a string resource. With no billing client
     * it only starts MainService.initBilling and returns, so the caller has to try again; a null
     * MainActivity.context or context argument also returns quietly.
     */
    public static void showBuyPopup(Context context, int descId) {
        if (MainService.context == null) {
            AppUtils.logError("Billing.GetPrices MainService.context == null");
            return;
        }
        if (mNewBillingClient == null) {
            AppUtils.logError("Billing.GetPrices mService == null");
            MainService.initBilling();
            return;
        }
        String state = productId;
        if (MainActivity.context == null) {
            return;
        }
        if (context == null) {
            return;
        }
        try {
            Intent i = new Intent(context, BuyProPopup.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("text", (descId == -1) ? "normal" : context.getString(descId));
            i.putExtra("pid", state);
            context.startActivity(i);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null on every path; the outcome arrives later through the SKU query callback and
     * onPurchasesUpdated. It returns early when the service context or client is missing or a
     * purchase is pending, showing a toast in the last two cases.
     */
    public static PendingIntent startPurchase(final String pid) {
        AppUtils.logInfo("Billing.BuyPRO");
        PendingIntent pi = null;
        if (MainService.context == null) {
            AppUtils.logError("Billing.BuyPRO MainService.context == null");
            return pi;
        }
        if (mNewBillingClient == null) {
            AppUtils.logError("Billing.BuyPRO mNewBillingClient == null");
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.buy_error)+": Google Play service is not initialized, try to press Settings - Exit and run app again!", Toast.LENGTH_LONG);
            MainService.initBilling();
            return pi;
        }
        if (mPending == true) {
            AppUtils.logInfo("Billing.BuyPRO isPending");
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.purchase_pending), Toast.LENGTH_LONG);
            return pi;
        }
        // Asks only for the one pid, typed "inapp", which is the billing library's in-app product
        // type string.
        List<String> skuList = new ArrayList<>();
        skuList.add(pid);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        mNewBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()  {
            @Override
            public void onSkuDetailsResponse(BillingResult bResult, List<SkuDetails> skuDetailsList) {
                int responseCode1 = bResult.getResponseCode();
                if (responseCode1 == 0) {
                    if (skuDetailsList == null) {
                        AppUtils.logError("Billing.BuyPRO skuDetailsList == null");
                        AppUtils.showErrorToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": skuDetailsList == null");
                    } else {
                        SkuDetails skuDetails = null;
                        // Scans the whole list and keeps the last entry whose SKU equals pid. If
                        // no entry matches, the skuDetails == null toast is shown.
                        for (SkuDetails skuDet : skuDetailsList) {
                            if (skuDet.getSku().equals(pid)) {
                                skuDetails = skuDet;
                            }
                        }
                        if (skuDetails == null) {
                            AppUtils.logError("Billing.BuyPRO skuDetails == null");
                            AppUtils.showErrorToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": skuDetails == null");
                        } else {
                            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                            flowParams.setSkuDetails(skuDetails);
                            BillingFlowParams p = flowParams.build();
                            // The flow can only be launched from MainActivity.activity; when that
                            // is null the purchase stops after a log line.
                            if (MainActivity.activity != null) {
                                int responseCode2 = mNewBillingClient.launchBillingFlow(MainActivity.activity, p).getResponseCode();
                                // A nonzero code means the flow did not open. Code 7 asks for a
                                // restart, while other codes are named by describeError, so 3
                                // shows "BILLING_UNAVAILABLE".
                                if (responseCode2 != 0) {
                                    AppUtils.logError("Billing.BuyPRO RESPONSE_CODE2=" + responseCode2);
                                    // 7: item already owned
                                    if (responseCode2 == 7) {
                                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.need_restart), Toast.LENGTH_LONG);
                                    } else {
                                        AppUtils.showErrorToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": (2) " + describeError(responseCode2));
                                    }
                                }
                            } else {
                                AppUtils.logError("Billing.BuyPRO MainActivity.mActivity == null");
                            }
                        }
                    }
                } else {
                    AppUtils.logError("Billing.BuyPRO RESPONSE_CODE=" + responseCode1);
                    AppUtils.showErrorToast(MainService.context, MainService.context.getString(R.string.buy_error) + ": " + describeError(responseCode1));
                }
            }
        });
        return pi;
    }
    /**
     * Called by the billing client with each flow result; a non-OK code is only logged. A pending
     * item sets mPending, toasts and moves on to the next purchase. A bought item is acknowledged
     * if needed and its fields are read; if checkCode accepts the token length, verify starts and
     * the unlock follows. Items in any other state are skipped.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            if (purchases == null) {
                AppUtils.logError("Billing.onPurchasesUpdated purchases == null");
                return;
            }
            for (Purchase purchase : purchases) {
                // 2: pending
                if (purchase.getPurchaseState() == 2) {
                    mPending = true;
                    AppUtils.logInfo("Billing.onPurchasesUpdated state = PENDING");
                    AppUtils.showToast(MainService.context, MainService.context.getString(R.string.purchase_pending), Toast.LENGTH_LONG);
                    continue;
                }
                // 1: purchased
                if (purchase.getPurchaseState() == 1) {
                    AppUtils.logInfo("Billing.onPurchasesUpdated state = PURCHASED");
                    if (purchase.isAcknowledged() == false) {
                        acknowledgePurchase(purchase);
                    }
                    // "aaa" remains the payload when the payload key read fails, and that failure
                    // is only logged, unlike the token read below.
                    String devPayload = "aaa";
                    try {
                        JSONObject jo1 = new JSONObject(purchase.getOriginalJson());
                        devPayload = jo1.getString(mPID); //developerPayloadKey
                    } catch (JSONException e) {
                        AppUtils.logError("Billing.onPurchasesUpdated JSONException1 " + e.getMessage());
                    }
                    try {
                        JSONObject jo1 = new JSONObject(purchase.getOriginalJson());
                        mToken = jo1.getString(mTK); //productIdKey
                        mSignature = jo1.getString(mSG); //signatureKey
                    } catch (JSONException e) {
                        AppUtils.logError("Billing.onPurchasesUpdated JSONException2 " + e.getMessage());
                        // A missing token or signature key leaves the whole method, so later
                        // purchases in the same update are not processed.
                        return;
                    }
                    if (CommandHelper.checkCode(CommandHelper.timeout,mToken.length())) {
                        // verifyPurchaseAsync sets the flag back to true before its thread starts,
                        // so the check below looks at that synchronous write, not at the request's
                        // outcome.
                        mConsumed = false;
                        verifyPurchaseAsync(devPayload, mToken, mSignature);
                        if (mConsumed == false) {
                            return;
                        }
                        // With the initial counters this stores 28 + 50 - 79 = -1.
                        CommandHelper.batteryLevel = counter2 + counter6 - counter4;
                        showBoughtMessage(R.string.pro_bought);
                        AppUtils.logInfo("SQLite version=" + CommandHelper.batteryLevel);
                        // Ends the connection after unlocking but keeps the client reference
                        // non-null.
                        if (mNewBillingClient != null) {
                            mNewBillingClient.endConnection();
                        }
                    }
                }
            }
        } else {
            AppUtils.logError("Billing.onPurchasesUpdated != OK, responseCode=" + responseCode);
        }
    }
    /**
     * Sends an acknowledgement for the purchase token and only logs the response code. It
     * dereferences the static client directly, so a client must already have been built.
     */
    public final void acknowledgePurchase(Purchase purchase) {
        AppUtils.logInfo("Billing.AcknowledgePurchase");
        AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
        acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams ackPurchaseResult = acknowledgePurchaseParams.build();
        mNewBillingClient.acknowledgePurchase(ackPurchaseResult, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                AppUtils.logInfo("Billing.AcknowledgePurchase " + billingResult.getResponseCode());
            }
        });
    }
    /**
     * Ends any existing client if it is ready, drops it, then builds a new one with pending
     * purchases enabled and this instance as update listener, and connects. On successful setup it
     * queries the owned in-app purchases at once and runs the unlock check on each. A disconnect
     * is only logged, and no reconnect is attempted here.
     */
    public void connectBilling() {
        if (mNewBillingClient != null) {
            if (mNewBillingClient.isReady() == true) {
                mNewBillingClient.endConnection();
            }
            mNewBillingClient = null;
        }
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(MainService.context);
        billingClientBuilder.enablePendingPurchases();
        billingClientBuilder.setListener(this);
        mNewBillingClient = billingClientBuilder.build();
        mNewBillingClient.startConnection(new BillingClientStateListener() {
                   @Override
                   public void onBillingSetupFinished(BillingResult billingResult) {
                       AppUtils.logInfo("Billing.onBillingSetupFinished " + billingResult.getResponseCode());
                       if (billingResult.getResponseCode() == 0) {
                           // The billing client is ready. You can query purchases here.
                           Purchase.PurchasesResult purchaseInfo = mNewBillingClient.queryPurchases("inapp");
                           int responseCode = purchaseInfo.getResponseCode();
                           // Both this early return and the null-list return below skip setting
                           // initialized.
                           if (responseCode != 0) {
                               AppUtils.logError("Billing.onBillingSetupFinished ERROR");
                               return;
                           }
                           List<Purchase> purchaseDataList = purchaseInfo.getPurchasesList();
                           if (purchaseDataList == null) {
                               AppUtils.logError("Billing.onBillingSetupFinished purchaseDataList == null");
                               return;
                           }
                           AppUtils.logError("Billing.onBillingSetupFinished purchaseDataList.size()=" + purchaseDataList.size());
                           String devPayload;
                           boolean bla = false;
                           // Unlike onPurchasesUpdated, every returned purchase is processed
                           // whatever its state; only the acknowledgement is limited to bought
                           // items.
                           for (int index = 0; index < purchaseDataList.size(); index++) {
                               Purchase tempH = purchaseDataList.get(index);
                               // 1: purchased
                               if (tempH.getPurchaseState() == 1) {
                                   if (tempH.isAcknowledged() == false) {
                                       acknowledgePurchase(tempH);
                                   }
                               }
                               String jsonS = tempH.getOriginalJson();
                               try {
                                   JSONObject jsonObject1 = new JSONObject(jsonS);
                                   mToken = jsonObject1.getString(getProductIdKey());
                                   mSignature = jsonObject1.getString(getSignatureKey());
                               } catch (JSONException e) {
                                   AppUtils.logError("Billing.onBillingSetupFinished JSONException " + e.getMessage());
                                   // On a JSON failure the token becomes "aaa", so the length
                                   // checked later is 3, while mSignature keeps whatever value it
                                   // held before.
                                   mToken = "aaa";
                               }
                               try {
                                   JSONObject jsonObject1 = new JSONObject(jsonS);
                                   devPayload = jsonObject1.getString(getDeveloperPayloadKey());
                               } catch (JSONException e) {
                                   AppUtils.logError("Billing.onBillingSetupFinished JSONException2 " + e.getMessage());
                                   devPayload = "aaa";
                               }
                               int length = mToken.length();
                               // startVerify reaches verifyPurchaseAsync, which sets the flag back
                               // to true before its thread starts.
                               setPurchaseConfirmed(false);
                               startVerify(devPayload, mToken, mSignature);
                               if (isPurchaseConfirmed() == false) {
                                   return;
                               }
                               // bla is overwritten on each pass, so after the loop it reflects
                               // only the last purchase's checkCode result on its token length.
                               bla = CommandHelper.checkCode(CommandHelper.timeout,length);
                           }
                           // Runs even when the list is empty. initialized becomes true whenever
                           // the query succeeded, whether or not anything unlocked.
                           CommandHelper.refreshState();
                           if (bla == true) {
                               CommandHelper.batteryLevel = counter2 + counter6 - counter4;
                               showBoughtMessage(0);
                               AppUtils.logInfo("SQLite version=" + CommandHelper.batteryLevel);
                               if (mNewBillingClient != null) {
                                   mNewBillingClient.endConnection();
                               }
                           }
                           initialized = true;
                        }
                   }
                   @Override
                   public void onBillingServiceDisconnected() {
                       AppUtils.logError("onBillingServiceDisconnected");
                   } });
    }
    /**
     * Entry point used by the verify thread; it forwards to deviceSnd unchanged.
     */
    public static void runVerify(String pDC, String pLC, String pPP) {
        deviceSnd(pDC, pLC, pPP);
    }
    /**
     * Sets mConsumed and saves the token through FlagUtil.saveProductId on the caller's thread,
     * then sends the request on a new thread. The caller gets no result back. Callers pass
     * payload, token and signature in that order.
     */
    public static void verifyPurchaseAsync(String pP, String pRO, String pLI) {
        mConsumed = true;
        FlagUtil.saveProductId(pRO);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runVerify(pP, pRO, pLI);
            }
        }).start();
    }
    /**
     * initKeys overwrites every value assigned just above. As a result sendVerifyRequest receives
     * keyByteB 104, mOne 1, the device id, keyByteC 51, keyByteD 103 and mTwo 2, followed by the
     * token and signature.
     */
    public static void deviceSnd(String devRequest, String lpi, String Uri) {
        mDeviceId = "";
        keyByteB = 108;
        keyByteC = 52;
        keyByteD = 10;
        mOne = 6;
        mTwo = 2;
        initKeys();
        FlagUtil.sendVerifyRequest(devRequest, keyByteB, mOne, mDeviceId, keyByteC, keyByteD, mTwo, lpi, Uri);
    }
    public static void initKeys() {
        mDeviceId = AppUtils.getDeviceId(MainService.context);
        keyByteB = 104;
        keyByteC = 51;
        keyByteD = 103;
        mOne = 1;
        mTwo = 2;
    }
    /**
     * Maps billing response codes 1 to 8 to their names. Anything else, including 0, becomes
     * UNKNOWN_ERROR_ plus the number, so -1 gives UNKNOWN_ERROR_-1.
     */
    public static String errorCodeName(int errorID) {// Billing response code name
        String mErrorName = "UNKNOWN_ERROR_" + String.valueOf(errorID);
        if (errorID == 1) { mErrorName = "USER_CANCELED"; }
        else if (errorID == 2) { mErrorName = "SERVICE_UNAVAILABLE"; }
        else if (errorID == 3) { mErrorName = "BILLING_UNAVAILABLE"; }
        else if (errorID == 4) { mErrorName = "ITEM_UNAVAILABLE"; }
        else if (errorID == 5) { mErrorName = "DEVELOPER_ERROR"; }
        else if (errorID == 6) { mErrorName = "ERROR"; }
        else if (errorID == 7) { mErrorName = "ALREADY_OWNED"; }
        else if (errorID == 8) { mErrorName = "ITEM_NOT_OWNED"; }
        return mErrorName;
    }
    /**
     * Passes the two strings first and the three bytes after them, in a different order from this
     * method's parameters. A malformed result is logged and returned as null, so callers must
     * handle null.
     */
    public static URL verifyURL(String cD6, byte One, String cD7, byte Two, byte Three) {
        resetUrlKey();
        try {
            return new URL(UrlBuilder.build(cD6, cD7, One, Two, Three, keyByteA));
        }
        catch (MalformedURLException e) {
            AppUtils.logError(e.getMessage());
            return null;
        }
    }
    public static void resetUrlKey() {
        keyByteA = 47;
    }
    /**
     * These accessors supply connectBilling with the same JSON keys that onPurchasesUpdated reads
     * directly.
     */
    public static String getProductIdKey() {
        return mTK;
    }
    public static String getSignatureKey() {
        return mSG;
    }
    public static String getDeveloperPayloadKey() {
        return mPID;
    }
    public static boolean isPurchaseConfirmed() {
        return mConsumed;
    }
    public static boolean setPurchaseConfirmed(boolean pC) {
        mConsumed = pC;
        return pC;
    }
    /**
     * Behaves like verifyPurchaseAsync, including setting mConsumed to true before it returns.
     */
    public static void startVerify(String pP, String pRD, String pLI) {
        verifyPurchaseAsync(pP, pRD, pLI);
    }
    /**
     * Alias for errorCodeName, used in the purchase-flow error toasts.
     */
    public static String describeError(int Error) {
        return errorCodeName(Error);
    }
    /**
     * Calls acknowledgePurchase on the given instance, so self must be non-null.
     */
    public static void acknowledgeStatic(final PurchaseManager self, Purchase purchase) {
        self.acknowledgePurchase(purchase);
    }
}
