/*
 * Drives in-app purchases: it sets up a BillingHelper, looks up owned purchases, creates an order
 * on the game server, launches the store purchase flow, reports bought items to a server and then
 * consumes them. Control runs from initBilling through the setup callback into queryInventory. The
 * inventory listener then either reports each owned purchase through reportPurchase or, when none
 * are owned, reads the pending order from UserInfo and calls createOrder, whose success launches
 * the purchase with the serialized UserInfo as payload. Server replies in reportPurchase lead to
 * consumeAsync, whose result reaches the PayListener, and release unregisters the receiver and
 * disposes the helper.
 */
package com.selroNex.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.selroNex.sdk.Javabean.UserInfo;
import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.account.LoadingDialog;
import com.selroNex.sdk.ads.SdkCore;
import com.selroNex.sdk.callback.PayCallback;
import com.selroNex.sdk.callback.PayListener;
import com.selroNex.sdk.callback.PriceCallback;
import com.selroNex.sdk.common.AnalyticsTracker;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.NetworkUtils;
import com.selroNex.sdk.common.OrderSerializer;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.ToastUtil;
import com.selroNex.sdk.util.BillingHelper;
import com.selroNex.sdk.util.BillingInventory;
import com.selroNex.sdk.util.BillingResult;
import com.selroNex.sdk.util.IabBroadcastReceiver;
import com.selroNex.sdk.util.Purchase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Lazily created singleton. It implements ReceiverListener so the broadcast receiver registered
 * after a successful setup can call back into onBroadcastReceived.
 */
public class PayManager implements IabBroadcastReceiver.ReceiverListener {
    static final String logTag = SdkConfig.logTagValue;
    static String extraInfo = "";
    private static PayManager instance = null;
    /**
     * Set by initBilling and replaced by release. It is used to launch the purchase flow, read
     * preferences and report purchases.
     */
    private Activity activity = null;
    /**
     * Null before initBilling and after release. Every billing listener checks it first, so
     * callbacks that arrive after release are dropped.
     */
    BillingHelper billingHelper;
    IabBroadcastReceiver broadcastReceiver;
    String orderId = "";
    /**
     * Becomes true only in a successful setup callback. querySkuDetails checks it before asking
     * the helper for a price.
     */
    private boolean setupDone = false;
    public Boolean enabled = true;
    /**
     * Receives the success and failure texts from all three billing listeners. Each call site
     * checks for null, so leaving it unset only silences the notifications.
     */
    PayListener listener;

    /**
     * First stage after setup or after a broadcast. Owned purchases are sent to reportPurchase,
     * and only when none are owned is a new order created.
     */
    BillingHelper.InventoryListener queryInventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
            Logger.log(logTag, StringResolver.decrypt(""));
            // The helper was released while the query ran, so neither reporting nor ordering
            // happens.
            if (billingHelper == null) return;
            // On a failed query only the listener is told; no order is created in this pass.
            if (result.isFailure()) {
                Logger.log(logTag, StringResolver.decrypt("") + result);
                if (listener != null)
                    listener.onFailure(StringResolver.decrypt("") + result);
                return;
            }
            List<Purchase> list = inventory.getAllPurchases();
            // Owned purchases take priority, and no new order is created in the same pass as long
            // as the list is non-empty.
            if (list != null && list.size() > 0) {
                try {
                    for (Purchase purchase : list) {
                        Logger.log(logTag, StringResolver.decrypt("") + purchase);
                        String productId = purchase.getProductId();
                        String quantity = String.valueOf(purchase.getQuantity());
                        String developerPayload = purchase.getDeveloperPayload();
                        String orderId = purchase.getOrderId();
                        Logger.log(logTag, StringResolver.decrypt("") + orderId);
                        Logger.log(logTag, StringResolver.decrypt("") + developerPayload);
                        String originalJson = purchase.getOriginalJson();
                        // getString throws JSONException when a key is absent. The catch below
                        // then ends the loop, so later purchases in the list wait for the next
                        // inventory pass.
                        JSONObject object = new JSONObject(originalJson);
                        String xxType = object.getString(StringResolver.decrypt(""));
                        String order_no = object.getString(StringResolver.decrypt(""));
                        String xxOrderId = object.getString(StringResolver.decrypt(""));
                        String price = object.getString(StringResolver.decrypt(""));
                        String game_user_id = object.getString(StringResolver.decrypt(""));
                        // Arguments bind by position: order_no to extendInfo, xxType to orderId,
                        // productId to sku, quantity to number, developerPayload to signature,
                        // orderId to signData, price to currencyCode, xxOrderId to originalJson
                        // and game_user_id to developerPayload. The callback is empty, so the
                        // outcome is only seen through consumeListener.
                        reportPurchase(activity, order_no, xxType, productId, quantity, developerPayload, orderId, price, xxOrderId, purchase, game_user_id, new PayCallback() {
                            @Override
                            public void onSuccess(int i, String str) {
                            }

                            @Override
                            public void onFailure(int i, String str) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No owned purchase, so the pending order stored in the UserInfo singleton is
                // copied into the instance fields used by createOrder.
                serverId = UserInfo.getUserinfoInstance().getServerId();
                roleId = UserInfo.getUserinfoInstance().getRoleId();
                payId = UserInfo.getUserinfoInstance().getPayId();
                orderMoney = UserInfo.getUserinfoInstance().getOrderMoney();
                productId = UserInfo.getUserinfoInstance().getProductId();
                // This local extraInfo hides the static field of the same name, and only the local
                // value reaches createOrder.
                String extraInfo = UserInfo.getUserinfoInstance().getExtra();
                Logger.log(logTag, StringResolver.decrypt(""));
                // An empty serverId means no order is pending, and the pass ends without
                // contacting the server.
                if (!TextUtils.isEmpty(serverId)) {
                    createOrder(serverId, roleId, payId, orderMoney, productId, extraInfo);
                }
            }
            Logger.log(logTag, StringResolver.decrypt(""));
        }
    };
    /**
     * Called when the purchase flow ends. Success only notifies the listener and logs the payload;
     * reporting and consuming happen in the inventory listener on a later query.
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            Logger.log(logTag, StringResolver.decrypt("") + result + StringResolver.decrypt("") + info);
            if (billingHelper == null) return;
            if (result.isFailure()) {
                Logger.log(logTag, StringResolver.decrypt("") + result);
                if (listener != null)
                    listener.onFailure(StringResolver.decrypt("") + result);
                return;
            }
            Logger.log(logTag, StringResolver.decrypt(""));
            if (listener != null)
                listener.onSuccess(StringResolver.decrypt(""));
            Logger.log(logTag, StringResolver.decrypt("") + info.getPurchaseToken());
            try {
                String orderMsg = info.getDeveloperPayload();
                Logger.log(logTag, StringResolver.decrypt("") + orderMsg);
            } catch (Exception e) {
                Logger.log(logTag, StringResolver.decrypt(""));
            }
        }
    };

    /**
     * Last stage of a purchase: it receives the result of consumeAsync from reportPurchase or
     * consume and passes it on as a success or failure text.
     */
    BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Logger.log(logTag, StringResolver.decrypt("") + purchase + StringResolver.decrypt("") + result);
            if (billingHelper == null) return;
            if (result.isSuccess()) {
                Logger.log(logTag, StringResolver.decrypt("") + purchase.toString());
                if (listener != null)
                    listener.onSuccess(StringResolver.decrypt("") + purchase.toString());
            } else {
                Logger.log(logTag, StringResolver.decrypt("") + result);
                if (listener != null)
                    listener.onFailure(StringResolver.decrypt("") + result);
            }
            Logger.log(logTag, StringResolver.decrypt(""));
        }
    };
    /**
     * Rebuilt at the start of createOrder and reportPurchase and read within the same call. A
     * second request started before the first finishes building replaces them.
     */
    Map<String, String> paramMap;
    List<String> paramsKeys;
    /**
     * Copied from SdkConfig when the singleton is built. Later changes to SdkConfig do not reach
     * these fields, but signing reads SdkConfig.signKey directly.
     */
    private String appId = SdkConfig.appId;
    private String signKey = SdkConfig.signKey;
    private String platformId = SdkConfig.channelId;
    private String appVersion = SdkConfig.appVersion;
    /**
     * Pending order values, filled by the inventory listener just before createOrder runs.
     */
    private String serverId;
    private String roleId;
    private String payId;
    private String orderMoney;
    private String productId;
    /**
     * Recomputed on every reportPurchase and read back by its error callback.
     */
    private String notifyUrl;
    String pendingOrderId = "";

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Must run before the other billing calls, because it creates the helper. Setup finishes
     * asynchronously, and its callback registers the receiver and starts the first inventory pass.
     */
    public void initBilling(Activity activity) {
        this.activity = activity;
        Logger.log(logTag, StringResolver.decrypt(""));
        billingHelper = new BillingHelper(this.activity);
        billingHelper.enableDebugLogging(false);

        Logger.log(logTag, StringResolver.decrypt(""));

        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Logger.log(logTag, StringResolver.decrypt(""));
                // A failed setup leaves setupDone false and registers no receiver. querySkuDetails
                // then returns its fallback text, and no inventory query starts from here.
                if (!result.isSuccess()) {
                    Logger.log(logTag, StringResolver.decrypt("") + result);
                    setupDone = false;
                    return;
                }
                if (billingHelper == null) return;
                // Registered only after a successful setup, so purchase broadcasts re-run the
                // inventory pass; release unregisters it.
                broadcastReceiver = new IabBroadcastReceiver(PayManager.this);
                broadcastReceiver.register(activity);
                Logger.log(logTag, StringResolver.decrypt(""));
                try {
                    Logger.log(logTag, StringResolver.decrypt(""));
                    // Set before queryInventory so price lookups work even if the query throws.
                    setupDone = true;
                    queryInventory();
                } catch (Exception e) {
                    Logger.log(logTag, StringResolver.decrypt(""));
                }

            }
        });
    }

    /**
     * Returns a language-dependent fallback text unless the helper exists and setup succeeded. In
     * that case the helper's querySkuPrice result, which also receives the callback, is returned
     * instead. Exceptions keep the fallback.
     */
    public String querySkuDetails(String sku, PriceCallback l) {
        String resLang = ResUtil.getLanguage();
        Logger.log(logTag, StringResolver.decrypt("") + resLang);
        String price;
        // The fallback is chosen by comparing the current resource language with a single
        // constant; every other language gets the second text.
        if (StringResolver.decrypt("").equals(resLang))
            price = StringResolver.decrypt("");
        else
            price = StringResolver.decrypt("");
        try {
            if (billingHelper != null && setupDone) {
                price = billingHelper.querySkuPrice(sku, l);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return price;
    }

    /**
     * Starts an inventory pass only when the helper is ready and no other async operation runs;
     * otherwise it does nothing. A null helper throws inside the try and is only logged.
     */
    public void queryInventory() {
        try {
            if (billingHelper.isReady() && !billingHelper.isAsyncInProgress())
                billingHelper.queryInventoryAsync(queryInventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, StringResolver.decrypt(""));
        }


    }

    public void endAsync() {
        if (billingHelper != null)
            billingHelper.endAsync();
    }

    /**
     * Launches the store purchase for productId with extraInfo as the developer payload. In
     * createOrder that payload is the serialized UserInfo.
     */
    public void launchPurchase(String productId, String extraInfo) {
        try {
            if (billingHelper != null) {
                // Clears any pending async operation on the helper first, so the launch is not
                // refused as busy.
                billingHelper.endAsync();
            }
            // 10001 is the request code handed to the helper with the purchase listener, which
            // receives the result.
            billingHelper.launchPurchaseFlow(activity, productId, 10001, purchaseListener, extraInfo);
        } catch (BillingHelper.BillingBusyException e) {
            Logger.log(logTag, StringResolver.decrypt(""));
        }
    }

    /**
     * Consumes a purchase built locally from a constant signature, productId and extraInfo,
     * without asking the store. The result goes to consumeListener, and exceptions are only
     * printed.
     */
    public void consume(String productId, String extraInfo) {
        try {
            Logger.log(logTag, StringResolver.decrypt("") + productId + StringResolver.decrypt("") + extraInfo);
            String signature = StringResolver.decrypt("");
            Purchase purchase = new Purchase(signature, productId, extraInfo);
            billingHelper.consumeAsync(purchase, consumeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Called by the registered receiver. It re-runs the inventory pass, so owned purchases get
     * reported; if the helper is busy, it logs and skips.
     */
    @Override
    public void onBroadcastReceived() {
        Logger.log(logTag, StringResolver.decrypt(""));
        try {
            billingHelper.queryInventoryAsync(queryInventoryListener);
        } catch (BillingHelper.BillingBusyException e) {
            Logger.log(logTag, StringResolver.decrypt(""));

        }
    }

    /**
     * Unregisters the receiver through the given activity, which also becomes the stored activity,
     * and only does so when a receiver was registered. It then disposes the helper and sets it to
     * null, so late billing callbacks return early.
     */
    public void release(Activity mActivity) {
        if (broadcastReceiver != null) {
            this.activity = mActivity;
            this.activity.unregisterReceiver(broadcastReceiver);
        }
        Log.d(logTag, StringResolver.decrypt(""));
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }

    }


    /**
     * Creates a server order and, when the server replies with status 0, launches the store
     * purchase. The request carries eight signed values plus the signature, network id, network
     * name and extraInfo, which are not signed.
     */
    private void createOrder(String serverId, String roleNameOrId, String payId, final String orderMoney, final String productId, final String extraInfo) {
        String netTypeStr = NetworkUtils.getNetworkName();
        PrefsUtil.init(activity);
        final String account = (String) PrefsUtil.get(activity, StringResolver.decrypt(""), "");
        // Seconds since the epoch, truncated to int and sent both signed and in the body.
        final int time = (int) (System.currentTimeMillis() / 1000);
        int netId = Logger.getNetworkState(activity);
        Logger.log(logTag, StringResolver.decrypt("") + time);
        // LinkedHashMap keeps insertion order, so the signed string lists the keys in the order
        // they are put here.
        paramMap = new LinkedHashMap<>();
        paramMap.put(StringResolver.decrypt(""), account);
        paramMap.put(StringResolver.decrypt(""), "" + platformId);
        paramMap.put(StringResolver.decrypt(""), appId);
        paramMap.put(StringResolver.decrypt(""), serverId);
        paramMap.put(StringResolver.decrypt(""), roleNameOrId);
        paramMap.put(StringResolver.decrypt(""), payId);
        paramMap.put(StringResolver.decrypt(""), orderMoney);
        paramMap.put(StringResolver.decrypt(""), time + "");
        paramsKeys = new ArrayList<String>();
        Iterator paramit = paramMap.keySet().iterator();
        while (paramit.hasNext()) {
            paramsKeys.add(paramit.next() + "");
        }
        StringBuffer sb = new StringBuffer();
        // For entries a=1 and b=2 the string becomes a, sep1, 1, sep2, b, sep1, 2, sep2, with both
        // separators taken from StringResolver.
        for (int i = 0; i < paramsKeys.size(); i++) {
            String key = paramsKeys.get(i);
            sb.append(key)
                    .append(StringResolver.decrypt(""))
                    .append(paramMap.get(key))
                    .append(StringResolver.decrypt(""));
        }
        String url = SdkBootstrap.orderUrl;
        Logger.log(logTag, StringResolver.decrypt("") + sb.toString());
        // The signature is ResUtil.digest over the joined string followed by SdkConfig.signKey, so
        // the server must join the same keys in the same order.
        String sign = ResUtil.digest(sb.toString() + SdkConfig.signKey);
        Logger.log(logTag, StringResolver.decrypt("") + sign);
        Logger.log(logTag, StringResolver.decrypt("") + url);
        RequestParams params = new RequestParams(url);
        params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        params.addBodyParameter(StringResolver.decrypt(""), account);
        params.addBodyParameter(StringResolver.decrypt(""), "" + platformId);
        params.addBodyParameter(StringResolver.decrypt(""), appId);
        params.addBodyParameter(StringResolver.decrypt(""), serverId);
        params.addBodyParameter(StringResolver.decrypt(""), roleNameOrId);
        params.addBodyParameter(StringResolver.decrypt(""), payId);
        params.addBodyParameter(StringResolver.decrypt(""), orderMoney);
        params.addBodyParameter(StringResolver.decrypt(""), "" + time);
        params.addBodyParameter(StringResolver.decrypt(""), sign);
        params.addBodyParameter(StringResolver.decrypt(""), "" + netId);
        params.addBodyParameter(StringResolver.decrypt(""), netTypeStr);
        params.addBodyParameter(StringResolver.decrypt(""), extraInfo);
        // Sent asynchronously; the store purchase starts only inside onSuccess.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    Logger.log(logTag, StringResolver.decrypt("") + object);
                    // The casts throw if status is not an Integer or the message not a String. The
                    // catch prints the error, and the finally block still runs.
                    int status = (int) object.get(StringResolver.decrypt(""));
                    String statusMsg = (String) object.get(StringResolver.decrypt(""));
                    // Status 0 means the order was created: its id is stored on UserInfo, and the
                    // whole UserInfo, serialized to JSON, becomes the purchase payload.
                    if (status == 0) {
                        JSONObject dataObj = (JSONObject) object.get(StringResolver.decrypt(""));
                        String orderId = dataObj.getString(StringResolver.decrypt(""));
                        UserInfo.getUserinfoInstance().setOrderId(orderId);
                        LoadingDialog.hideLoading();
                        String serializedOD = OrderSerializer.toJson(UserInfo.getUserinfoInstance());
                        Logger.log(logTag, StringResolver.decrypt("") + serializedOD);
                        getInstance().launchPurchase(productId, serializedOD);
                    } else {
                        Logger.log(logTag, StringResolver.decrypt("") + statusMsg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every success-callback path. After 1500 ms it clears
                    // SdkConfig.paymentInProgress and hides the loading dialog again. new
                    // Handler() binds to the looper of the thread running this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SdkConfig.paymentInProgress = false;
                            LoadingDialog.hideLoading();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.log(logTag, StringResolver.decrypt("") + ex.toString());
                LoadingDialog.hideLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reports one owned purchase to the notify URL and consumes it once the server answers,
     * whatever the status. Analytics run only for status 0, and the PayCallback parameter is never
     * called here.
     */
    public void reportPurchase(final Activity activity, final String extendInfo, final String orderId, final String sku, final String number, final String signature, final String signData, final String currencyCode, final String originalJson, final Purchase info, final String developerPayload, final PayCallback listener) {

        String netTypeStr = NetworkUtils.getNetworkName();
        final int netId = Logger.getNetworkState(activity);

        // notifyUrl falls back to SdkBootstrap.payUrl when empty.
        notifyUrl = SdkBootstrap.notifyUrl;
        if (TextUtils.isEmpty(notifyUrl))
            notifyUrl = SdkBootstrap.payUrl;

        // Turns number into plain decimal text: "2" stays "2" and "1E+1" becomes "10". Non-numeric
        // text throws NumberFormatException before any request is built.
        final String bill = new BigDecimal(number).toPlainString();
        Logger.log(logTag, StringResolver.decrypt("") + bill);
        // Eight values are signed, in this order, with the same join-and-digest scheme as
        // createOrder.
        paramMap = new LinkedHashMap<>();
        paramMap.put(StringResolver.decrypt(""), developerPayload);
        paramMap.put(StringResolver.decrypt(""), "" + platformId);
        paramMap.put(StringResolver.decrypt(""), appId);
        paramMap.put(StringResolver.decrypt(""), currencyCode);
        paramMap.put(StringResolver.decrypt(""), originalJson);
        paramMap.put(StringResolver.decrypt(""), orderId);
        paramMap.put(StringResolver.decrypt(""), sku);
        paramMap.put(StringResolver.decrypt(""), bill);
        paramsKeys = new ArrayList<String>();
        Iterator iter = paramMap.keySet().iterator();
        while (iter.hasNext()) {
            paramsKeys.add(iter.next() + "");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < paramsKeys.size(); i++) {
            String key = paramsKeys.get(i);
            sb.append(key)
                    .append(StringResolver.decrypt(""))
                    .append(paramMap.get(key))
                    .append(StringResolver.decrypt(""));
        }

        final String sign = ResUtil.digest(sb.toString() + SdkConfig.signKey);
        Logger.log(logTag, StringResolver.decrypt("") + sb.toString());
        Logger.log(logTag, StringResolver.decrypt("") + sign);
        Logger.log(logTag, StringResolver.decrypt("") + notifyUrl);
        Logger.log(logTag, StringResolver.decrypt("") + signature);
        Logger.log(logTag, StringResolver.decrypt("") + signData);
        // The body repeats the eight signed values and adds the signature, package name,
        // signature, signData, network id and network name, which are not signed.
        RequestParams params = new RequestParams(notifyUrl);
        params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        params.addBodyParameter(StringResolver.decrypt(""), developerPayload);
        params.addBodyParameter(StringResolver.decrypt(""), "" + platformId);
        params.addBodyParameter(StringResolver.decrypt(""), appId);
        params.addBodyParameter(StringResolver.decrypt(""), currencyCode);
        params.addBodyParameter(StringResolver.decrypt(""), originalJson);
        params.addBodyParameter(StringResolver.decrypt(""), orderId);
        params.addBodyParameter(StringResolver.decrypt(""), sku);
        params.addBodyParameter(StringResolver.decrypt(""), bill);
        params.addBodyParameter(StringResolver.decrypt(""), sign);
        params.addBodyParameter(StringResolver.decrypt(""), activity.getPackageName().toString()); //游戏包名
        params.addBodyParameter(StringResolver.decrypt(""), signature);
        params.addBodyParameter(StringResolver.decrypt(""), signData);
        params.addBodyParameter(StringResolver.decrypt(""), "" + netId);
        params.addBodyParameter(StringResolver.decrypt(""), netTypeStr);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.log(logTag, StringResolver.decrypt("") + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = (int) object.get(StringResolver.decrypt(""));
                    // Status 0: the purchase is sent to both analytics calls and then consumed.
                    if (status == 0) {
                        String statusMsg = object.optString(StringResolver.decrypt(""));
                        Logger.log(logTag, StringResolver.decrypt("") + status + StringResolver.decrypt("") + statusMsg);
                        Logger.log(logTag, StringResolver.decrypt(""));
                        try {
                            String roleLevel = UserInfo.getUserinfoInstance().getRoleLevel();
                            AnalyticsTracker.getInstance(activity).trackPurchase(developerPayload, currencyCode, roleLevel, originalJson);
                            AnalyticsTracker.getInstance(activity).trackPurchaseDetails(developerPayload, currencyCode, sku, roleLevel, extendInfo, orderId, originalJson);
                            // endAsync clears any pending operation, so consumeAsync is not
                            // refused as busy.
                            PayManager.this.endAsync();
                            PayManager.this.billingHelper.consumeAsync(info, PayManager.this.consumeListener);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            PayManager.this.endAsync();
                            PayManager.this.billingHelper.consumeAsync(info, PayManager.this.consumeListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.log(logTag, StringResolver.decrypt("") + status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The loading dialog is hidden whether parsing succeeds or throws.
                    LoadingDialog.hideLoading();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.log(logTag, StringResolver.decrypt("") + ex.toString());
                ex.printStackTrace();
                LoadingDialog.hideLoading();
                ToastUtil.show(activity, R.string.sdk_network_fail2);
                // Every value of the failed request, plus the error text, is passed to
                // SdkCore.reportGameEvent.
                SdkCore.getInstance().reportGameEvent(activity, PayManager.this.notifyUrl, developerPayload, "" + PayManager.this.platformId, PayManager.this.appId, currencyCode, originalJson, orderId, sku, bill, sign, activity.getPackageName(), signature, signData, "" + netId, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
