/*
 * Exposes methods that the page inside a WebView calls through the JavaScript interface. Each
 * method takes a JSON string and turns it into a payment request, an analytics or Facebook event,
 * a rating or account screen, an EventBus post, or a share. One instance is kept per Activity.
 * getInstance also rebuilds the static Facebook logger on every call, so the logging handlers
 * depend on getInstance having run first. Payments share the PayManager singleton and the global
 * SdkConfig.paymentInProgress flag, which rejects repeated taps. Prices and share results go back
 * to the page as script posted to the WebView, using evaluateJavascript or loadUrl depending on
 * the API level.
 */
package com.selroNex.sdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.selroNex.sdk.Javabean.UserInfo;
import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.account.AccountDialog;
import com.selroNex.sdk.account.LoadingDialog;
import com.selroNex.sdk.callback.PriceCallback;
import com.selroNex.sdk.model.ValueHolder;
import com.selroNex.sdk.pay.ConfigManager;
import com.selroNex.sdk.pay.PayManager;
import com.selroNex.sdk.pay.SdkBootstrap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * js交互类
 */
public class JsBridge {
    /**
     * The owning Activity. getInstance compares it by identity to decide whether the existing
     * bridge can be reused.
     */
    private Activity activity;
    private WebView webView;
    private PayManager payManager;
    /**
     * The single shared bridge. It is replaced whenever a call arrives from a different Activity
     * object.
     */
    private static JsBridge instance;
    private String orderMoney;//订单金额
    private String orderUrl;//获取订单url
    /**
     * Static and reassigned on every getInstance call. It stays null until the first call, and the
     * handlers use it without a null check.
     */
    private static AppEventsLogger facebookLogger;
    private String appId;
    private String secretKey;
    private String channel;
    private String appVersion;
    /**
     * Rebuilt on each getOrderNumber call. LinkedHashMap keeps insertion order, and the signature
     * string depends on that order.
     */
    Map<String,String> paramMap;
    List<String> keyList;
    static final String logTag = SdkConfig.logTagValue;
    /**
     * These order fields are filled from the page payload in hwApplePay. facebookShare also
     * overwrites serverId.
     */
    private String productId;
    private String serverId;
    private String roleId;
    private String payId;
    private String loadingMessage;
    /**
     * Overwritten by whichever share listener callback runs, just before it is handed to the
     * WebView.
     */
    String callbackScript = "";
    /**
     * Filled by facebookShare and read again in the success callback, so the values tracked there
     * are the ones current at callback time.
     */
    private String shareTitle = "",shareImage,shareCaption = "";
    /**
     * Starts true. checkPlayServices sets it to false on failure, and nothing in this class sets
     * it back, so once false it stays false for this instance.
     */
    boolean playServicesOk = true;
    /**
     * Copies the order URL and SdkConfig values when the bridge is built. Later changes to those
     * statics are not seen by this instance.
     */
    private JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        payManager = PayManager.getInstance();
        orderUrl = SdkBootstrap.orderUrl;
        appId = SdkConfig.appId;
        secretKey = SdkConfig.signKey;
        channel = SdkConfig.channelId;
        appVersion = SdkConfig.appVersion;
    }

    /**
     * Reuses the instance only for the same Activity object. On reuse the webView argument is
     * ignored, so the WebView first passed in for that Activity stays in use.
     */
    public static JsBridge getInstance(Activity activity, WebView webView){
        if (instance == null || instance.activity != activity){
            instance = new JsBridge(activity, webView);
        }
        // Runs even when the instance is reused, giving the logger the caller's Activity.
        facebookLogger = AppEventsLogger.newLogger(activity);
        return instance;
    }

    /**
     * Ignores its argument. It only logs and posts a ValueHolder on EventBus for whichever
     * subscriber receives it.
     */
    @JavascriptInterface
    public void hwShowAdMob(String contend){
        Logger.log(logTag, StringResolver.decrypt(""));
        ValueHolder valueHolder = new ValueHolder(StringResolver.decrypt(""));
        EventBus.post(valueHolder);
    }

    /**
     * Guards against double taps, parses the order JSON into the UserInfo singleton, then calls
     * PayManager's endAsync followed by queryInventory.
     */
    @JavascriptInterface
    public void hwApplePay(String contend){
        // A second call while the flag is set only shows a toast and returns, without showing the
        // loading dialog.
        if (SdkConfig.paymentInProgress){
            ToastUtil.show(activity, StringResolver.decrypt(""));
            return;
        }
        // Set before parsing, so a call that arrives while this one is still parsing is rejected
        // as well.
        SdkConfig.paymentInProgress = true;
        Logger.log(logTag, StringResolver.decrypt("") + contend);
        try {
            loadingMessage = activity.getString(R.string.sdk_loading);
            LoadingDialog.showLoading(activity,loadingMessage);
            // Every field is read with getString, so a missing key throws JSONException. The
            // fields after it are then not stored, UserInfo keeps its earlier values for them, and
            // the PayManager calls are skipped.
            JSONObject json = new JSONObject(contend);
            productId = json.getString(StringResolver.decrypt(""));
            serverId = json.getString(StringResolver.decrypt(""));
            String userId = json.getString(StringResolver.decrypt(""));
            payId = json.getString(StringResolver.decrypt(""));
            roleId = json.getString(StringResolver.decrypt(""));
            String roleLevel = json.getString(StringResolver.decrypt(""));
            orderMoney = json.getString(StringResolver.decrypt(""));
            String extra = json.getString(StringResolver.decrypt(""));
            UserInfo.getUserinfoInstance().setExtra(extra);
            UserInfo.getUserinfoInstance().setProductId(productId);
            UserInfo.getUserinfoInstance().setServerId(serverId);
            UserInfo.getUserinfoInstance().setOrderMoney(orderMoney);
            UserInfo.getUserinfoInstance().setUserId(userId);
            UserInfo.getUserinfoInstance().setRoleId(roleId);
            UserInfo.getUserinfoInstance().setPayId(payId);
            UserInfo.getUserinfoInstance().setRoleLevel(roleLevel);
            // Reached only after every field has been stored in UserInfo.
            payManager.endAsync();
            payManager.queryInventory();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Clears the flag 3000 ms later whether parsing succeeded or not, so the guard is a
            // time window and does not track when the purchase ends.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    SdkConfig.paymentInProgress = false;
                }
            }, 3000);
        }
    }


    /**
     * 获取订单号
     * @param skuId 商品skuid
     */
    private void getOrderNumber(String type, String productId, String serverId, String roleId, final String skuId){
        PrefsUtil.init(activity);
        // Falls back to an empty token when nothing was stored under that key.
        String token = (String) PrefsUtil.get(activity,StringResolver.decrypt(""), "");
        // Seconds since the epoch, narrowed to int.
        int timeStamp = (int) (System.currentTimeMillis()/1000);//时间戳
        int networkState = Logger.getNetworkState(activity);
        paramMap = new LinkedHashMap<>();
        paramMap.put(StringResolver.decrypt(""), token);
        paramMap.put(StringResolver.decrypt(""), channel + "");
        paramMap.put(StringResolver.decrypt(""), appId);
        paramMap.put(StringResolver.decrypt(""),type);
        paramMap.put(StringResolver.decrypt(""), productId);
        paramMap.put(StringResolver.decrypt(""), serverId);
        paramMap.put(StringResolver.decrypt(""), roleId);
        paramMap.put(StringResolver.decrypt(""), timeStamp + "");
        keyList = new ArrayList<>();
        // Copies the keys in insertion order, so the signed string follows put order and is not
        // sorted.
        for (String key : paramMap.keySet()) {
            keyList.add(key);
        }
        StringBuffer paramsOrderBy = new StringBuffer();
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            // Each entry contributes the key, a separator, the value and a trailing separator, in
            // map order.
            paramsOrderBy.append(key + StringResolver.decrypt("") + paramMap.get(key) + StringResolver.decrypt(""));
        }
        Logger.log(logTag, StringResolver.decrypt("") + paramsOrderBy.toString());
        // The sign key goes at the end of the joined string. The receiving side must rebuild the
        // same order to match the digest.
        String allMsgEncodeMD5 = paramsOrderBy.toString() + SdkConfig.signKey;
        //签名
        String x_sign = ResUtil.digest(allMsgEncodeMD5);
        //发送请求
        RequestParams params = new RequestParams(orderUrl);
        // The body repeats the signed values in the same order. The digest and the network state
        // are added after them and are not part of the signed string.
        params.addHeader(StringResolver.decrypt(""),StringResolver.decrypt(""));
        params.addBodyParameter(StringResolver.decrypt(""),token);
        params.addBodyParameter(StringResolver.decrypt(""),channel + "");
        params.addBodyParameter(StringResolver.decrypt(""),appId);
        params.addBodyParameter(StringResolver.decrypt(""),type);
        params.addBodyParameter(StringResolver.decrypt(""),productId);
        params.addBodyParameter(StringResolver.decrypt(""),serverId);
        params.addBodyParameter(StringResolver.decrypt(""),roleId);
        params.addBodyParameter(StringResolver.decrypt(""),timeStamp + "");
        params.addBodyParameter(StringResolver.decrypt(""),x_sign);
        params.addBodyParameter(StringResolver.decrypt(""), networkState + "");
        // An asynchronous xUtils POST. The outcome arrives only through the callbacks below.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject result = new JSONObject(string);
                    // The casts throw if the response field types differ. The catch below absorbs
                    // that, and the finally block still runs.
                    int code = (int) result.get(StringResolver.decrypt(""));
                    String message = (String) result.get(StringResolver.decrypt(""));
                    // Code 0 continues the purchase and 100302 shows the create-order error toast.
                    // Any other code only reaches the finally block.
                    if (code == 0){
                        JSONObject datas = (JSONObject) result.get(StringResolver.decrypt(""));
                        String orderId = datas.getString(StringResolver.decrypt(""));
                        UserInfo.getUserinfoInstance().setOrderId(orderId);
                        // The dialog is hidden before launchPurchase, so it is not on screen while
                        // the purchase UI opens.
                        LoadingDialog.hideLoading();
                        String ordersJson = OrderSerializer.toJson(UserInfo.getUserinfoInstance());
                        Logger.log(logTag, StringResolver.decrypt("") + ordersJson);
                        //请求内购/支付
                        payManager.launchPurchase(skuId,ordersJson);
                    }else if (code == 100302){
                        ToastUtil.show(activity, R.string.code100300_creat_order_error);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // For every successful HTTP response, whatever its code, the flag is cleared
                    // and the dialog hidden 1500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            SdkConfig.paymentInProgress = false;
                            LoadingDialog.hideLoading();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Logger.log(logTag, StringResolver.decrypt("") + throwable.toString());
                // A transport error clears the flag at once but leaves the loading dialog as it
                // is.
                SdkConfig.paymentInProgress = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Shows the Play Services toast only when the error is user-resolvable. Either way it returns
     * the instance flag, not just the result of this check.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                ToastUtil.show(activity, R.string.google_tip);
            }
            playServicesOk = false;
        }

        if (!playServicesOk) {
            Logger.log(logTag, StringResolver.decrypt(""));
        }
        return playServicesOk;
    }

    @JavascriptInterface
    public void hwGoToRating(String contend){
        // The argument is ignored. The rating flow is started with a null second argument.
        Logger.goToRating(activity, null);
    }


    @JavascriptInterface
    public void enterGameSuccess(String contend) {
        // The Facebook event is logged before parsing, so it is sent even when the JSON is
        // invalid.
        facebookLogger.logEvent(StringResolver.decrypt(""));
        try {
            JSONObject json = new JSONObject(contend);
            String sex = json.getString(StringResolver.decrypt(""));
            String country = json.getString(StringResolver.decrypt(""));
            String lv = json.getString(StringResolver.decrypt(""));
            String achievement = json.getString(StringResolver.decrypt(""));
            // The tracker receives the values in the order sex, country, achievement, level, which
            // differs from the order they are read in.
            AnalyticsTracker.getInstance(activity).trackEnterGame(sex, country, achievement, lv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onRegisterSuccess(String contend){
        Logger.log(logTag, StringResolver.decrypt("") + contend);
        // Logs the Facebook event first, so a bad payload still counts as a registration event.
        facebookLogger.logEvent(StringResolver.decrypt(""));
        try {
            JSONObject json = new JSONObject(contend);
            String sex = json.getString(StringResolver.decrypt(""));
            String country = json.getString(StringResolver.decrypt(""));
            String method = json.getString(StringResolver.decrypt(""));
            AnalyticsTracker.getInstance(activity).trackRegisterSuccess(sex,country,method);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hwAccountSetEvent(String contend){
        // The argument is ignored. It opens the account dialog for this Activity.
        AccountDialog.getInstance(activity).show();
    }

    @JavascriptInterface
    public void onRoleLevelUp(String contend){
        try {
            JSONObject json = new JSONObject(contend);
            String sex = json.getString(StringResolver.decrypt(""));
            String lv = json.getString(StringResolver.decrypt(""));
            String earn = json.getString(StringResolver.decrypt(""));
            String country = json.getString(StringResolver.decrypt(""));
            // Tracking always happens first. After that, at most one Facebook event is logged,
            // chosen by which of three values country matches. Any other country logs nothing.
            AnalyticsTracker.getInstance(activity).trackRoleLevelUp(sex,lv,country,earn);
            if (StringResolver.decrypt("").equals(country)){
                facebookLogger.logEvent(StringResolver.decrypt(""));
            }else
            if (StringResolver.decrypt("").equals(country)){
                facebookLogger.logEvent(StringResolver.decrypt(""));
            }else
            if (StringResolver.decrypt("").equals(country)){
                facebookLogger.logEvent(StringResolver.decrypt(""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hwAssetChange(String contend){
        try {
            JSONObject json = new JSONObject(contend);
            String sex = json.getString(StringResolver.decrypt(""));
            String lv = json.getString(StringResolver.decrypt(""));
            String earn = json.getString(StringResolver.decrypt(""));
            String income = json.getString(StringResolver.decrypt(""));
            String deposit = json.getString(StringResolver.decrypt(""));
            String balance = json.getString(StringResolver.decrypt(""));
            // All six fields must be present. If any key is missing, nothing is tracked.
            AnalyticsTracker.getInstance(activity).trackAssetChange(sex,lv,earn,income,deposit,balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hwPlayVideo(String contend){
        Logger.log(logTag, StringResolver.decrypt(""));
        // Same as the ad request except for the value carried in the ValueHolder.
        ValueHolder valueHolder = new ValueHolder(StringResolver.decrypt(""));
        EventBus.post(valueHolder);
    }

    @JavascriptInterface
    public void hwLoginTrack(String contend){
        Logger.log(logTag, StringResolver.decrypt(""));
        try {
            JSONObject json = new JSONObject(contend);
            // Both fields are required before trackLogin is called.
            String isRegister = json.getString(StringResolver.decrypt(""));
            String sex = json.getString(StringResolver.decrypt(""));
            AnalyticsTracker.getInstance(activity).trackLogin(isRegister, sex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hwAchieve(String contend){
        Logger.log(logTag, StringResolver.decrypt(""));
        try {
            JSONObject json = new JSONObject(contend);
            String sex = json.getString(StringResolver.decrypt(""));
            String member = json.getString(StringResolver.decrypt(""));
            String lv = json.getString(StringResolver.decrypt(""));
            String score = json.getString(StringResolver.decrypt(""));
            // All five fields are read before the dispatch, so a missing field skips tracking even
            // in the branch that would not use it.
            String statistics = json.getString(StringResolver.decrypt(""));
            // statistics chooses one of three tracker methods. An unmatched value tracks nothing.
            if (StringResolver.decrypt("").equals(statistics)){
                AnalyticsTracker.getInstance(activity).trackAchieveE(sex,member,lv,score);
            }else
            if (StringResolver.decrypt("").equals(statistics)){
                AnalyticsTracker.getInstance(activity).trackAchieveF(sex,member,lv,score);
            }else
            if (StringResolver.decrypt("").equals(statistics)){
                AnalyticsTracker.getInstance(activity).trackAchieveG(sex,member,lv,score);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hwGetCurrency(String contend){
        try {
            Logger.log(logTag, StringResolver.decrypt(""));
            JSONObject json = new JSONObject(contend);
            String id = json.getString(StringResolver.decrypt(""));
            // The price lookup is asynchronous, so the page receives the currency later through a
            // script call, not as a return value.
            PayManager.getInstance().querySkuDetails(id, new PriceCallback() {
                @Override
                public void onCurrency(final String s) {
                    Logger.log(logTag, StringResolver.decrypt("") + s);
                    // evaluateJavascript is used from KitKat on, and loadUrl is used below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        currencyJavascript(webView, s);
                    }else{
                        currencyMethod(webView, s);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hwStorePRoduct(String contend){
        try {
            JSONObject json = new JSONObject(contend);
            String statistics = json.getString(StringResolver.decrypt(""));
            // The first statistics value opens the rating flow and tracks the product. The second
            // opens a URL through an Intent. Other values do nothing.
            if (StringResolver.decrypt("").equals(statistics)){
                String productid = json.getString(StringResolver.decrypt(""));
                String social = json.getString(StringResolver.decrypt(""));
                String position = json.getString(StringResolver.decrypt(""));
                Logger.goToRating(activity, null);
                AnalyticsTracker.getInstance(activity).trackStoreProduct(productid,position,social);
            }else
            if (StringResolver.decrypt("").equals(statistics)){
                String url = json.getString(StringResolver.decrypt(""));
                // An empty URL is skipped. If no app handles the Intent, startActivity throws, and
                // the catch below absorbs it.
                if(!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(StringResolver.decrypt(""), uri);
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void facebookShare(String contend){
        try {
            JSONObject json = new JSONObject(contend);
            String social = json.getString(StringResolver.decrypt(""));
            String event = json.getString(StringResolver.decrypt(""));
            // The share fields and serverId are kept in instance fields so the success callback
            // can track them later.
            shareTitle = json.getString(StringResolver.decrypt(""));
            serverId = json.getString(StringResolver.decrypt(""));
            shareCaption = json.getString(StringResolver.decrypt(""));
            shareImage = json.getString(StringResolver.decrypt(""));
            AnalyticsTracker.getInstance(activity).trackShare(shareTitle,serverId,shareCaption,shareImage);
            // Each outcome, whether success, cancel or failure, shows its own toast and sends its
            // own script back to the page.
            ConfigManager.getInstance().share(activity,social,event, new ConfigManager.ShareListener() {
                @Override
                public void onShareSuccess(String method) {
                    ToastUtil.show(activity,R.string.sdk_share_success);
                    callbackScript = StringResolver.decrypt("");
                    AnalyticsTracker.getInstance(activity).trackShareSuccess(shareTitle,serverId,shareCaption,shareImage);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        callEvaluateJavascript(webView, callbackScript);
                    }else{
                        callMethod(webView, callbackScript);
                    }
                }
                @Override
                public void onShareCancel() {
                    ToastUtil.show(activity,R.string.sdk_share_cancel);
                    callbackScript = StringResolver.decrypt("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        callEvaluateJavascript(webView, callbackScript);
                    }else{
                        callMethod(webView, callbackScript);
                    }
                }

                @Override
                public void onShareFail(String e) {
                    ToastUtil.show(activity,R.string.sdk_share_fail);
                    callbackScript = StringResolver.decrypt("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        callEvaluateJavascript(webView, callbackScript);
                    }else{
                        callMethod(webView, callbackScript);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pre-KitKat route. It wraps the script and loads it as a URL. Posting to the WebView
     * moves the call onto the WebView's thread, since JavascriptInterface methods run on a
     * different thread.
     */
    public void callMethod(final WebView webView, final String script) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String call = StringResolver.decrypt("") + script + StringResolver.decrypt("");
                webView.loadUrl(call);
            }
        });
    }

    /**
     * Logs the script, then evaluates it on the WebView's thread.
     */
    @SuppressLint("NewApi")
    public void callEvaluateJavascript(final WebView webView, final String script) {
        Logger.log(logTag, StringResolver.decrypt("") + script);
        webView.post(new Runnable() {
            @Override
            public void run() {
                String call = StringResolver.decrypt("") + script + StringResolver.decrypt("");
                webView.evaluateJavascript(call, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The script's return value goes to an empty onResult, so it is discarded.
                        onResult(value);
                    }

                    public void onResult(String result) {
                    }
                });
            }
        });
    }

    /**
     * The currency string is placed directly between the wrapper parts of the script text.
     */
    public void currencyMethod(final WebView webView, final String currency) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String call = StringResolver.decrypt("") + currency + StringResolver.decrypt("");
                webView.loadUrl(call);
            }
        });
    }

    @SuppressLint("NewApi")
    public void currencyJavascript(final WebView webView, final String currency) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Same wrapping as currencyMethod. The evaluation result is discarded in the same
                // way.
                String call = StringResolver.decrypt("") + currency + StringResolver.decrypt("");
                webView.evaluateJavascript(call, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        onResult(value);
                    }

                    public void onResult(String result) {
                    }
                });
            }
        });
    }
}
