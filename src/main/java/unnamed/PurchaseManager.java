package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import evmero.amazfitmaster.BuyProPopup;
import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.DynamicRecyclingView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager implements nq {
    public static hq mNewBillingClient;
    public static boolean mInitialized = false;
    public static String mDeviceId = "";
    public static String mToken = "";
    public static String mSignature = "";
    public static boolean mPending = false;
    public static boolean mConsumed = false;
    public static String mPID = new String(new byte[]{});
    public static String mTK = new String(new byte[]{});
    public static String mSG = new String(new byte[]{});
    public static byte keyByteA = 33;
    public static int counter1 = 20;
    public static int counter2 = 28;
    public static int counter3 = 45;
    public static int counter4 = 79;
    public static int counter5 = 201;
    public static int counter6 = 50;
    public static int counter7 = 412;
    public static byte keyByteB = 101;
    public static byte keyByteC = 52;
    public static byte keyByteD = 108;
    public static int mOne = 6;
    public static int mTwo = 15;
    public static void showBoughtMessage(int msgId) {
        MainService.mInitialized = ProUtils.checkCode(ProUtils.mBTimeout,mToken.length());
        AppUtils.logInfo("" + MainService.mInitialized);
        MainActivity.updateNavigationMenu();
        if(msgId != 0) {
            AppUtils.showToastRes(MainService.mContext, msgId, Toast.LENGTH_SHORT);
        }
    }
    public static int getCounter4() {
        return counter4;
    }
    public static int getCounter6() {
        return counter6;
    }
    public static int getCounter2() {
        return counter2;
    }
    public static int getCounter5() {
        return counter5;
    }
    public static int getCounter7() {
        return counter7;
    }
    public static void showBuyPopup(Context context, int descId) {
        if (MainService.mContext == null) {
            AppUtils.logError("Billing.GetPrices MainService.mContext == null");
            return;
        }
        if (mNewBillingClient == null) {
            AppUtils.logError("Billing.GetPrices mService == null");
            MainService.initBilling();
            return;
        }
        String state = DynamicRecyclingView.getProductId();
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
    public static PendingIntent startPurchase(final String pid) {
        AppUtils.logInfo("Billing.BuyPRO");
        PendingIntent pi = null;
        if (MainService.mContext == null) {
            AppUtils.logError("Billing.BuyPRO MainService.mContext == null");
            return pi;
        }
        if (mNewBillingClient == null) {
            AppUtils.logError("Billing.BuyPRO mNewBillingClient == null");
            AppUtils.showToast(MainService.mContext, MainService.mContext.getString(R.string.buy_error)+": Google Play service is not initialized, try to press Settings - Exit and run app again!", Toast.LENGTH_LONG);
            MainService.initBilling();
            return pi;
        }
        if (mPending == true) {
            AppUtils.logInfo("Billing.BuyPRO isPending");
            AppUtils.showToast(MainService.mContext, MainService.mContext.getString(R.string.purchase_pending), Toast.LENGTH_LONG);
            return pi;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(pid);
        pq.a params = pq.c();
        params.b(skuList);
        params.c("inapp");
        mNewBillingClient.g(params.a(), new qq()  {
            @Override
            public void a(lq bResult, List<oq> skuDetailsList) {
                int responseCode1 = bResult.a();
                if (responseCode1 == 0) {
                    if (skuDetailsList == null) {
                        AppUtils.logError("Billing.BuyPRO skuDetailsList == null");
                        AppUtils.showErrorToast(MainService.mContext, MainService.mContext.getString(R.string.buy_error) + ": skuDetailsList == null");
                    } else {
                        oq skuDetails = null;
                        for (oq skuDet : skuDetailsList) {
                            if (skuDet.b().equals(pid)) {
                                skuDetails = skuDet;
                            }
                        }
                        if (skuDetails == null) {
                            AppUtils.logError("Billing.BuyPRO skuDetails == null");
                            AppUtils.showErrorToast(MainService.mContext, MainService.mContext.getString(R.string.buy_error) + ": skuDetails == null");
                        } else {
                            kq.a flowParams = kq.e();
                            flowParams.b(skuDetails);
                            kq p = flowParams.a();
                            if (MainActivity.activity != null) {
                                int responseCode2 = mNewBillingClient.d(MainActivity.activity, p).a();
                                if (responseCode2 != 0) {
                                    AppUtils.logError("Billing.BuyPRO RESPONSE_CODE2=" + responseCode2);
                                    // 7: item already owned
                                    if (responseCode2 == 7) {
                                        AppUtils.showToast(MainService.mContext, MainService.mContext.getString(R.string.need_restart), Toast.LENGTH_LONG);
                                    } else {
                                        AppUtils.showErrorToast(MainService.mContext, MainService.mContext.getString(R.string.buy_error) + ": (2) " + describeError(responseCode2));
                                    }
                                }
                            } else {
                                AppUtils.logError("Billing.BuyPRO MainActivity.mActivity == null");
                            }
                        }
                    }
                } else {
                    AppUtils.logError("Billing.BuyPRO RESPONSE_CODE=" + responseCode1);
                    AppUtils.showErrorToast(MainService.mContext, MainService.mContext.getString(R.string.buy_error) + ": " + describeError(responseCode1));
                }
            }
        });
        return pi;
    }
    @Override
    public void a(final lq billingResult, List<mq> purchases) {
        final int responseCode = billingResult.a();
        if (responseCode == 0) {
            if (purchases == null) {
                AppUtils.logError("Billing.onPurchasesUpdated purchases == null");
                return;
            }
            for (mq purchase : purchases) {
                // 2: pending
                if (purchase.b() == 2) {
                    mPending = true;
                    AppUtils.logInfo("Billing.onPurchasesUpdated state = PENDING");
                    AppUtils.showToast(MainService.mContext, MainService.mContext.getString(R.string.purchase_pending), Toast.LENGTH_LONG);
                    continue;
                }
                // 1: purchased
                if (purchase.b() == 1) {
                    AppUtils.logInfo("Billing.onPurchasesUpdated state = PURCHASED");
                    if (purchase.e() == false) { //!purchase.isAcknowledged()
                        acknowledgePurchase(purchase);
                    }
                    String devPayload = "aaa";
                    try {
                        JSONObject jo1 = new JSONObject(purchase.a());
                        devPayload = jo1.getString(mPID); //developerPayloadKey
                    } catch (JSONException e) {
                        AppUtils.logError("Billing.onPurchasesUpdated JSONException1 " + e.getMessage());
                    }
                    try {
                        JSONObject jo1 = new JSONObject(purchase.a());
                        mToken = jo1.getString(mTK); //productIdKey
                        mSignature = jo1.getString(mSG); //signatureKey
                    } catch (JSONException e) {
                        AppUtils.logError("Billing.onPurchasesUpdated JSONException2 " + e.getMessage());
                        return;
                    }
                    if (ProUtils.checkCode(ProUtils.mBTimeout,mToken.length())) {
                        mConsumed = false;
                        verifyPurchaseAsync(devPayload, mToken, mSignature);
                        if (mConsumed == false) {
                            return;
                        }
                        ProUtils.mBatteryLevel = counter2 + counter6 - counter4;
                        showBoughtMessage(R.string.pro_bought);
                        AppUtils.logInfo("SQLite version=" + ProUtils.mBatteryLevel);
                        if (mNewBillingClient != null) {
                            mNewBillingClient.b();
                        }
                    }
                }
            }
        } else {
            AppUtils.logError("Billing.onPurchasesUpdated != OK, responseCode=" + responseCode);
        }
    }
    public final void acknowledgePurchase(mq purchase) {
        AppUtils.logInfo("Billing.AcknowledgePurchase");
        fq.a acknowledgePurchaseParams = fq.b();
        acknowledgePurchaseParams.b(purchase.c());
        fq ackPurchaseResult = acknowledgePurchaseParams.a();
        mNewBillingClient.a(ackPurchaseResult, new gq() {
            @Override
            public void a(lq billingResult) {
                AppUtils.logInfo("Billing.AcknowledgePurchase " + billingResult.a());
            }
        });
    }
    public void connectBilling() {
        if (mNewBillingClient != null) {
            if (mNewBillingClient.c() == true) {
                mNewBillingClient.b();
            }
            mNewBillingClient = null;
        }
        hq.a billingClientBuilder = hq.e(MainService.mContext);
        billingClientBuilder.b();
        billingClientBuilder.c(this);
        mNewBillingClient = billingClientBuilder.a();
        mNewBillingClient.h(new jq() {
                   @Override
                   public void a(lq billingResult) {
                       AppUtils.logInfo("Billing.onBillingSetupFinished " + billingResult.a());
                       if (billingResult.a() == 0) {
                           // The billing client is ready. You can query purchases here.
                           mq.a purchaseInfo = mNewBillingClient.f("inapp");
                           int responseCode = purchaseInfo.c();
                           if (responseCode != 0) {
                               AppUtils.logError("Billing.onBillingSetupFinished ERROR");
                               return;
                           }
                           List<mq> purchaseDataList = purchaseInfo.b();
                           if (purchaseDataList == null) {
                               AppUtils.logError("Billing.onBillingSetupFinished purchaseDataList == null");
                               return;
                           }
                           AppUtils.logError("Billing.onBillingSetupFinished purchaseDataList.size()=" + purchaseDataList.size());
                           String devPayload;
                           boolean bla = false;
                           for (int index = 0; index < purchaseDataList.size(); index++) {
                               mq tempH = purchaseDataList.get(index);
                               // 1: purchased
                               if (tempH.b() == 1) {
                                   if (tempH.e() == false) {
                                       acknowledgePurchase(tempH);
                                   }
                               }
                               String jsonS = tempH.a();
                               try {
                                   JSONObject jsonObject1 = new JSONObject(jsonS);
                                   mToken = jsonObject1.getString(getProductIdKey());
                                   mSignature = jsonObject1.getString(getSignatureKey());
                               } catch (JSONException e) {
                                   AppUtils.logError("Billing.onBillingSetupFinished JSONException " + e.getMessage());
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
                               setPurchaseConfirmed(false);
                               startVerify(devPayload, mToken, mSignature);
                               if (isPurchaseConfirmed() == false) {
                                   return;
                               }
                               bla = ProUtils.checkCode(ProUtils.mBTimeout,length);
                           }
                           ProUtils.refreshState();
                           if (bla == true) {
                               ProUtils.mBatteryLevel = counter2 + counter6 - counter4;
                               showBoughtMessage(0);
                               AppUtils.logInfo("SQLite version=" + ProUtils.mBatteryLevel);
                               if (mNewBillingClient != null) {
                                   mNewBillingClient.b();
                               }
                           }
                           mInitialized = true;
                        }
                   }
                   @Override
                   public void b() {
                       AppUtils.logError("onBillingServiceDisconnected");
                   } });
    }
    public static void runVerify(String pDC, String pLC, String pPP) {
        deviceSnd(pDC, pLC, pPP);
    }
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
        mDeviceId = AppUtils.getDeviceId(MainService.mContext);
        keyByteB = 104;
        keyByteC = 51;
        keyByteD = 103;
        mOne = 1;
        mTwo = 2;
    }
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
    public static void startVerify(String pP, String pRD, String pLI) {
        verifyPurchaseAsync(pP, pRD, pLI);
    }
    public static String describeError(int Error) {
        return errorCodeName(Error);
    }
    public static void acknowledgeStatic(final PurchaseManager self, mq purchase) {
        self.acknowledgePurchase(purchase);
    }
}
