/*
 * Serves as one shared entry point that a host game calls to start up the SDK, open the login
 * screen, pass along activity results from payment flows and run one rewarded video ad. A payment
 * result with request code 10001 is parsed from intent extras, and submitPayment then signs the
 * fields and posts them to the configured pay URL. On a transport error, submitPayment sends a
 * diagnostic JSON event through reportGameEvent. On cancel or parse failure, reportPayResult posts
 * a signed status message to the order report URL. Both signed requests share the signParams,
 * paramKeys and sign fields, so each call overwrites the values left by the one before it.
 */
package com.selroNex.sdk.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.selroNex.sdk.FirstLoginActivity;
import com.selroNex.sdk.Javabean.UserInfo;
import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.account.LoadingDialog;
import com.selroNex.sdk.callback.ActivityResultListener;
import com.selroNex.sdk.callback.RewardedAdListener;
import com.selroNex.sdk.common.AnalyticsTracker;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.NetworkUtils;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.ToastUtil;
import com.selroNex.sdk.pay.ConfigManager;
import com.selroNex.sdk.pay.PayManager;
import com.selroNex.sdk.pay.SdkBootstrap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Keeps per-payment state (order, user and pay ids, the last signature) in instance fields instead
 * of passing it along, so which values a report carries depends on what the earlier calls stored.
 */
public class SdkCore {

    /**
     * Set on the first getInstance call and reused after that.
     */
    private static SdkCore instance;
    private final String logTag = SdkConfig.logTagValue;
    /**
     * Both managers are fetched from their own singletons once, when this object is built.
     */
    private PayManager payManager = PayManager.getInstance();
    private ConfigManager thirdPartyHelper = ConfigManager.getInstance();
    /**
     * Stays null until loadRewardedAd runs; every ad method checks for null first, so calling one
     * early does nothing.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * The raw purchase data and its signature are held in fields so the catch block in
     * onPayActivityResult can add them to the error report even when parsing fails partway
     * through.
     */
    private String payResultJson;
    private String payResultSign;

    /**
     * Builds the instance lazily on the first call and returns the same object after that.
     */
    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    /**
     * These are copied from SdkConfig when the singleton is built, so later reassignments of the
     * SdkConfig fields are not seen here.
     */
    private String appKey = SdkConfig.signKey;
    private String channelId = SdkConfig.channelId;
    private String appVersion = SdkConfig.appVersion;
    private String appId = SdkConfig.appId;


    public static boolean debugMode = true;

    /**
     * Runs on the UI thread. The xUtils init must come first because every x.http() post in this
     * class depends on it. Any exception is printed and swallowed, which also skips the steps
     * after the one that failed.
     */
    public void init(final Activity activity) {//初始化
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    x.Ext.init((Application) activity.getApplicationContext());
                    thirdPartyHelper.init(activity);
                    AnalyticsTracker.getInstance(activity).trackBasicEvent();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Opens FirstLoginActivity with the login type and the varargs array as extras. When the
     * caller passes no extra strings, the extra is an empty array.
     */
    public void startLogin(final Activity activity, final String type, final String... strings) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(activity, FirstLoginActivity.class);

                intent.putExtra(StringResolver.decrypt(""), type);
                intent.putExtra(StringResolver.decrypt(""), strings);
                activity.startActivity(intent);
            }

        });
    }

    /**
     * Does nothing; a host can forward onStop here with no effect.
     */
    public void onStop(Activity activity) {
    }

    /**
     * Does nothing; a host can forward onStart here with no effect.
     */
    public void onStart(Activity activity) {

    }

    /**
     * The checks are separate if statements, not else-if, so one result can take several branches.
     * For example, request code 997 goes to handleActivityResult and then also to resultHandler.
     */
    public void onPayActivityResult(Activity activity, int requestCode, int resultCode, Intent data, ActivityResultListener activityResultListener) {
        // Result code 998 is reported to the listener as success with code 999, carrying a string
        // extra read from the returned intent.
        if ((resultCode == 998)) {
            activityResultListener.onSuccess(999,data.getStringExtra(StringResolver.decrypt("")));
        }
        if ((requestCode == 997)) {
            thirdPartyHelper.handleActivityResult(requestCode, resultCode, data);
        }
        // Every result, whatever its codes, is passed on to the helper's resultHandler when one is
        // set.
        if (thirdPartyHelper != null && thirdPartyHelper.resultHandler != null) {
            thirdPartyHelper.resultHandler.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 10001 is the payment flow, and each of its three outcomes reports against
        // the order id read just below.
        if (requestCode == 10001) {
            // 获取订单id
            orderId = UserInfo.getUserinfoInstance().getOrderId();
            if (resultCode == Activity.RESULT_OK) {
                try {

                    // The raw fields are stored before parsing so the catch block below still has
                    // them.
                    payResultJson = data.getStringExtra(StringResolver.decrypt(""));
                    payResultSign = data.getStringExtra(StringResolver.decrypt(""));
                    // Any missing key or malformed JSON from here on throws and goes to the catch
                    // block. That block reports the exception text together with the raw purchase
                    // data and signature.
                    JSONObject jsonObject = new JSONObject(payResultJson);
                    // The value is thrown away, but getString throws when the key is absent, so
                    // this line acts as a presence check.
                    jsonObject.getString(StringResolver.decrypt(""));
                    String channelNum = jsonObject.getString(StringResolver.decrypt(""));
                    String code = jsonObject.getString(StringResolver.decrypt(""));
                    String backParams = jsonObject.getString(StringResolver.decrypt(""));
                    // The back parameters come as a JSON string nested inside the outer object, so
                    // they are parsed a second time.
                    JSONObject backJsonObject = new JSONObject(backParams);
                    String bPayType = backJsonObject.getString(StringResolver.decrypt(""));
                    // This local value is read from the purchase payload and hides the configured
                    // channelId field inside this block.
                    String channelId = backJsonObject.getString(StringResolver.decrypt(""));
                    String merOrderId = backJsonObject.getString(StringResolver.decrypt(""));
                    String orderTime = backJsonObject.getString(StringResolver.decrypt(""));
                    String payAmt = backJsonObject.getString(StringResolver.decrypt(""));
                    // Stored in a field because reportGameEvent reads payId from the instance, not
                    // from its arguments.
                    payId = UserInfo.getUserinfoInstance().getPayId();

                    // The value named code is passed in the position of submitPayment's amount
                    // parameter, where it is parsed as a BigDecimal.
                    submitPayment(activity, channelId, bPayType, channelNum, code, payResultJson, payResultSign, orderTime, merOrderId, payAmt, activityResultListener);
                } catch (Exception e) {
                    String errMsg = StringResolver.decrypt("") + e.toString() + StringResolver.decrypt("") + payResultJson + StringResolver.decrypt("") + payResultSign;
                    reportPayResult(activity, orderId, errMsg);
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    String msg = StringResolver.decrypt("");
                    reportPayResult(activity, orderId, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Logger.log(logTag, StringResolver.decrypt(""));
                    String msg = StringResolver.decrypt("");
                    reportPayResult(activity, orderId, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Per-payment fields. reportPayResult fills serverId, userId and roleId; reportGameEvent reads
     * userId, payId and extraData from here.
     */
    private String serverId = "";
    private String userId = "";
    private String roleId = "";
    private String orderId = "";
    private String extraData = "";
    private String payId ="";
    private String sign = "";
    private int retryCount = 0;
    private Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    Timer timer = new Timer();
    private String payUrl;

    // 将支付结果信息签名后上报到订单接口
    private void reportPayResult(Activity activity, String orderId, String msg) {
        final String orderReportUrl = SdkBootstrap.orderReportUrl;
        int time = (int) (System.currentTimeMillis() / 1000);
        // The prefs helper is initialized before the token read, which uses the given fallback
        // when no token is stored.
        PrefsUtil.init(activity);
        String accessToken = (String) PrefsUtil.get(activity, StringResolver.decrypt(""), "");
        final int netCode = Logger.getNetworkState(activity);
        serverId = UserInfo.getUserinfoInstance().getServerId();
        userId = UserInfo.getUserinfoInstance().getUserId();
        roleId = UserInfo.getUserinfoInstance().getRoleId();
        // A LinkedHashMap keeps insertion order, so the signed string lists the pairs in the same
        // order as the body parameters added below.
        signParams = new LinkedHashMap<String, String>();
        signParams.put(StringResolver.decrypt(""), accessToken);
        signParams.put(StringResolver.decrypt(""), channelId + "");
        signParams.put(StringResolver.decrypt(""), appId);
        signParams.put(StringResolver.decrypt(""), orderId);
        signParams.put(StringResolver.decrypt(""), time + "");
        signParams.put(StringResolver.decrypt(""), msg);
        paramKeys = new ArrayList<>();
        for (String str : signParams.keySet()) {
            paramKeys.add(str);
        }
        StringBuffer strbf = new StringBuffer();
        // Each pair is added as key, separator, value, terminator. With keys k1 and k2 and values
        // v1 and v2, the buffer becomes k1 S v1 T k2 S v2 T, where S and T are the resolved
        // separator strings.
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            strbf.append(key + StringResolver.decrypt("") + signParams.get(key) + StringResolver.decrypt(""));
        }
        // The configured sign key is appended after all the pairs and then digested, so both the
        // pair order and the key change the signature.
        sign = ResUtil.digest(strbf.toString() + SdkConfig.signKey);
        Logger.log(logTag, StringResolver.decrypt("") + strbf.toString());
        Logger.log(logTag, StringResolver.decrypt("") + sign);
        Logger.log(logTag, StringResolver.decrypt("") + orderReportUrl);
        // The body repeats the six signed values and adds the sign and the network state code; the
        // network state code is not covered by the signature.
        RequestParams params = new RequestParams(orderReportUrl);

        params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        params.addBodyParameter(StringResolver.decrypt(""), accessToken);
        params.addBodyParameter(StringResolver.decrypt(""), channelId + "");
        params.addBodyParameter(StringResolver.decrypt(""), appId);
        params.addBodyParameter(StringResolver.decrypt(""), orderId);
        params.addBodyParameter(StringResolver.decrypt(""), time + "");
        params.addBodyParameter(StringResolver.decrypt(""), msg);
        params.addBodyParameter(StringResolver.decrypt(""), sign);
        params.addBodyParameter(StringResolver.decrypt(""), netCode + "");
        // Asynchronous post with no retry; the response is only logged.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String s) {

                Logger.log(logTag, StringResolver.decrypt("") + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // Casting to Integer throws if status is not an integer; the catch below
                    // prints the error and swallows it.
                    int status = (Integer) json.get(StringResolver.decrypt(""));
                    String message = json.optString(StringResolver.decrypt(""));
                    Logger.log(logTag, StringResolver.decrypt("") + status + StringResolver.decrypt("") + message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Logger.log(logTag, throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Scratch state reused by both signing methods; each call replaces it.
     */
    Map<String, String> signParams;
    List<String> paramKeys;

    /**
     * Signs eight payment fields in a fixed order and posts them. The amount is normalized with
     * BigDecimal.toPlainString, so "1E+2" becomes "100" and "0.50" stays "0.50". A non-numeric
     * amount throws NumberFormatException before any request is sent.
     */
    public void submitPayment(final Activity activity, final String channelId, final String payType, final String channelNum, String amount,
                              final String payResultJson, final String payResultSign, final String orderTime, final String merOrderId, final String payAmt, final ActivityResultListener activityResultListener) {
        // The network name and state are captured now so that the request and any later error
        // event report the same values.
        final String networkName = NetworkUtils.getNetworkName();
        payUrl = SdkBootstrap.payUrl;
        final int netCode = Logger.getNetworkState(activity);
        final String plainAmount = new BigDecimal(amount).toPlainString();
        signParams = new LinkedHashMap<String, String>();
        signParams.put(StringResolver.decrypt(""), payAmt);
        // The signature uses the configured channelId field, not the channelId parameter; the
        // parameter is only passed to analytics.
        signParams.put(StringResolver.decrypt(""), this.channelId + "");
        signParams.put(StringResolver.decrypt(""), this.appId);
        signParams.put(StringResolver.decrypt(""), orderTime);
        signParams.put(StringResolver.decrypt(""), merOrderId);
        signParams.put(StringResolver.decrypt(""), payType);
        signParams.put(StringResolver.decrypt(""), channelNum);
        signParams.put(StringResolver.decrypt(""), plainAmount);
        paramKeys = new ArrayList<>();
        for (String str : signParams.keySet()) {
            paramKeys.add(str);
        }

        StringBuffer strbf = new StringBuffer();
        for (int i = 0; i < paramKeys.size(); i++) {
            String key = paramKeys.get(i);
            strbf.append(key + StringResolver.decrypt("") + signParams.get(key) + StringResolver.decrypt(""));
        }
        sign = ResUtil.digest(strbf.toString() + SdkConfig.signKey);

        // The body holds the signed fields plus values outside the signature: the package name,
        // the raw purchase data and its signature, the network state and the network name.
        RequestParams params = new RequestParams(payUrl);
        params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        params.addBodyParameter(StringResolver.decrypt(""), payAmt);
        params.addBodyParameter(StringResolver.decrypt(""), this.channelId + "");
        params.addBodyParameter(StringResolver.decrypt(""), this.appId);
        params.addBodyParameter(StringResolver.decrypt(""), orderTime);
        params.addBodyParameter(StringResolver.decrypt(""), merOrderId);
        params.addBodyParameter(StringResolver.decrypt(""), payType);
        params.addBodyParameter(StringResolver.decrypt(""), channelNum);
        params.addBodyParameter(StringResolver.decrypt(""), plainAmount);
        params.addBodyParameter(StringResolver.decrypt(""), sign);
        params.addBodyParameter(StringResolver.decrypt(""), activity.getPackageName().toString());
        params.addBodyParameter(StringResolver.decrypt(""), payResultJson);
        params.addBodyParameter(StringResolver.decrypt(""), payResultSign);
        params.addBodyParameter(StringResolver.decrypt(""), netCode + "");
        params.addBodyParameter(StringResolver.decrypt(""), networkName);
        x.http().post(params, new Callback.CommonCallback<String>() {

            // On a transport failure, hides the loading dialog, shows a toast and sends every
            // request value and the exception text as a diagnostic event. The listener is not
            // called.
            public void onError(Throwable ex, boolean flag) {
                Logger.log(logTag, StringResolver.decrypt("") + ex.toString());
                LoadingDialog.hideLoading();
                ToastUtil.show(activity, R.string.sdk_network_fail2);
                reportGameEvent(activity, payUrl, payAmt, SdkCore.this.channelId + "", appId, orderTime, merOrderId, payType, channelNum, plainAmount, sign, activity.getPackageName(), payResultJson, payResultSign, netCode + "", ex.toString());
            }

            public void onCancelled(CancelledException ex) {
            }

            public void onFinished() {
            }

            // Status 0 with a non-empty message ends the async purchase work, consumes the
            // purchase, tracks two analytics events and reports success. Status 0 with an empty
            // message does nothing at all. Any other status also consumes the purchase and then
            // reports failure.
            public void onSuccess(final String s) {

                try {
                    JSONObject json = new JSONObject(s);
                    int status = (Integer) json.get(StringResolver.decrypt(""));
                    if (status == 0) {
                        String message = json.optString(StringResolver.decrypt(""));
                        Logger.log(logTag, StringResolver.decrypt("") + status + StringResolver.decrypt("") + message);
                        if (!TextUtils.isEmpty(message)) {
                            // The async purchase work is ended before the purchase is consumed, in
                            // both branches.
                            payManager.endAsync();
                            payManager.consume(payResultJson, payResultSign);
                            String roleLevel = UserInfo.getUserinfoInstance().getRoleLevel();// 角色等级
                            AnalyticsTracker.getInstance(activity).trackPurchase(payAmt, orderTime, roleLevel, merOrderId);
                            AnalyticsTracker.getInstance(activity).trackPurchaseDetails(payAmt, orderTime, channelNum, roleLevel, channelId, payType, merOrderId);

                            activityResultListener.onSuccess(status, message);
                        }
                    } else {
                        payManager.endAsync();
                        payManager.consume(payResultJson, payResultSign);
                        activityResultListener.onFailure(status, StringResolver.decrypt(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a JSON envelope with a nested detail object and an os object, and posts it without
     * waiting for the result, since every callback is empty. userId, payId, extraData and
     * appVersion come from instance fields, not from the arguments.
     */
    public void reportGameEvent(Activity ctx, String payUrl, String payAmt, String channelId, String appId, String orderTime, String merOrderId, String payType, String channelNum, String amount, String sign, String packageName, String payResultJson, String payResultSign, String netCode, String reason) {
        final String gameEventUrl = SdkBootstrap.gameEventUrl;
        String operator = NetworkUtils.getNetworkDetail();
        String network = NetworkUtils.getNetworkName();
        Logger.log(logTag, StringResolver.decrypt("") + operator + StringResolver.decrypt("") + network);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put(StringResolver.decrypt(""), StringResolver.decrypt(""));
            json.put(StringResolver.decrypt(""), "");
            json.put(StringResolver.decrypt(""), payUrl);
            // The event time is in epoch milliseconds, while the signed requests above use
            // seconds.
            json.put(StringResolver.decrypt(""), System.currentTimeMillis());
            JSONObject logbdJson = new JSONObject();
            logbdJson.put(StringResolver.decrypt(""), channelId);
            logbdJson.put(StringResolver.decrypt(""), packageName);
            logbdJson.put(StringResolver.decrypt(""), orderTime);
            logbdJson.put(StringResolver.decrypt(""), userId);
            logbdJson.put(StringResolver.decrypt(""), merOrderId);
            logbdJson.put(StringResolver.decrypt(""), payType);
            logbdJson.put(StringResolver.decrypt(""), StringResolver.decrypt(""));
            logbdJson.put(StringResolver.decrypt(""), appVersion);
            logbdJson.put(StringResolver.decrypt(""), channelNum);
            logbdJson.put(StringResolver.decrypt(""), this.payId);
            logbdJson.put(StringResolver.decrypt(""), extraData);
            logbdJson.put(StringResolver.decrypt(""), amount);
            logbdJson.put(StringResolver.decrypt(""), netCode);
            logbdJson.put(StringResolver.decrypt(""), sign);
            logbdJson.put(StringResolver.decrypt(""), payResultJson);
            logbdJson.put(StringResolver.decrypt(""), payResultSign);
            logbdJson.put(StringResolver.decrypt(""), reason);
            // Holds the network name and the operator detail gathered at the start of this method.
            JSONObject osJson = new JSONObject();
            osJson.put(StringResolver.decrypt(""), network);
            osJson.put(StringResolver.decrypt(""), operator);
            json.put(StringResolver.decrypt(""), logbdJson);
            json.put(StringResolver.decrypt(""), osJson);

            RequestParams params = new RequestParams(gameEventUrl);
            params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
            // The first body value joins the client id with the formatted current time.
            params.addBodyParameter(StringResolver.decrypt(""), Logger.getClientId(ctx) + Logger.formatTime(System.currentTimeMillis()));
            params.addBodyParameter(StringResolver.decrypt(""), json.toString());
            x.http().post(params, new Callback.CommonCallback<String>() {

                public void onError(Throwable ex, boolean flag) {
                }

                public void onCancelled(CancelledException ex) {
                }

                public void onFinished() {
                }

                public void onSuccess(final String s) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * On the UI thread, fetches the rewarded ad instance and sets a new listener on each call,
     * replacing the old one. Every ad callback is logged and then passed to the caller's listener.
     */
    public void loadRewardedAd(final Activity activity, final String adUnitId, final String deviceId, final RewardedAdListener listener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        Logger.log(logTag, StringResolver.decrypt("") + rewardItem.getType());
                        listener.onRewarded(rewardItem);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        Logger.log(logTag, StringResolver.decrypt(""));
                        listener.onRewardedVideoAdLeftApplication();
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Logger.log(logTag, StringResolver.decrypt(""));
                        listener.onRewardedVideoAdClosed();
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        Logger.log(logTag, StringResolver.decrypt("") + i);
                        listener.onRewardedVideoAdFailedToLoad(i);
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Logger.log(logTag, StringResolver.decrypt(""));
                        listener.onRewardedVideoAdLoaded();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        Logger.log(logTag, StringResolver.decrypt(""));
                        listener.onRewardedVideoAdOpened();
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        Logger.log(logTag, StringResolver.decrypt(""));
                        listener.onRewardedVideoStarted();
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        Logger.log(logTag, StringResolver.decrypt(""));
                        listener.onRewardedVideoCompleted();
                    }
                });
                // A non-empty deviceId is added to the request as a test device; otherwise a plain
                // request is built.
                if (rewardedVideoAd != null) {
                    if (!TextUtils.isEmpty(deviceId)) {
                        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
                        rewardedVideoAd.loadAd(adUnitId, adRequest);
                    } else {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        rewardedVideoAd.loadAd(adUnitId, adRequest);
                    }
                }
            }
        });
    }

    /**
     * Shows the ad only when one has been loaded; otherwise the call does nothing, with no
     * callback.
     */
    public void showRewardedAd() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * Passes the activity resume on to the ad when one exists.
     */
    public void resumeRewardedAd(Activity activity) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(activity);
        }
    }


    /**
     * Passes the activity pause on to the ad when one exists.
     */
    public void pauseRewardedAd(Activity activity) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(activity);
        }
    }


    /**
     * Destroys the ad when present. The pay manager is released in every case, even when no ad was
     * ever loaded.
     */
    public void destroyRewardedAd(Activity activity) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(activity);
        }
        payManager.release(activity);
    }

    /**
     * Does nothing; back presses forwarded here have no effect.
     */
    public void onBackPressed() {

    }
}
