/*
 * Fetches the SDK's remote configuration at startup and keeps it in public static fields that
 * other classes read afterward. initialize posts the app's version code to a resolved endpoint.
 * When the reply's status is zero, it copies the config values, clears stored preferences if the
 * app id changed, and builds the per-feature URLs by appending resolved suffixes to appId or
 * configKey. It then starts billing and reads the advertising and push ids asynchronously. On a
 * network error it re-runs itself after a delay, and once the shared retry counter passes five it
 * sends a diagnostic report through reportError.
 */
package com.selroNex.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.callback.SdkCallback;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.NetworkUtils;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.ToastUtil;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SdkBootstrap {

    /**
     * Set from the init reply; it is also the prefix of most URL fields below, which stay empty
     * until an init succeeds.
     */
    public static String appId = "";

    public static String configKey = "";

    /**
     * Parsed from string values in the reply; only latestVersion is compared with the local
     * version code in this class.
     */
    public static int minVersion;

    public static int latestVersion;

    public static String endpointUrl ="";

    public static String facebookLoginUrl = "";

    public static String bindFacebookUrl = "";

    public static String phoneLoginUrl = "";

    public static String quickLoginUrl = "";

    public static String payUrl = "";

    public static String orderReportUrl = "";

    public static String gameEventUrl = "";

    public static String channel = "";

    public static String userKeyG = "";

    public static String orderUrl = "";

    public static String loginUrl = "";

    public static String registerUrl = "";

    public static String notifyUrl = "";

    public static String bindEmailUrl = "";

    public static String passwordCodeUrl = "";

    public static String passwordResetUrl = "";

    public static String agreementUrl = "";

    public static String configKeyW = "";

    public static String configKeyX = "";

    public static String googleAdId = "";

    public static String logTag = SdkConfig.logTagValue;

    static String emptyText = "";

    /**
     * Static, so it counts retries across every initialize call; nothing in this class resets it.
     */
    private static int retryCount = 0;

    /**
     * Set once the local build is older than latestVersion; while true, initialize does not call
     * onSuccess.
     */
    private static boolean needsUpdate = false;

    public static String pushToken = "";

    /**
     * Used only for postDelayed scheduling; handleMessage adds nothing beyond the base behaviour.
     */
    private static Handler retryHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
        }
    };

    /**
     * Both hold a resolved prefix plus Unix seconds: one is taken when the request is sent, the
     * other after a reply is parsed successfully.
     */
    private static String launchTimestamp;
    private static String loadTimestamp;
    private static DelayedRetry retryTask;

    /**
     * The callback gets at most one onSuccess or onFailure per server reply; a network error calls
     * neither and only schedules a retry or a report.
     */
    public static void initialize(final Activity activity, final SdkCallback callback) {

        endpointUrl = StringResolver.decrypt("");
        final int versionCode = Logger.getVersionCode(activity);
        final String packageName = activity.getPackageName();
        Logger.log(logTag,  StringResolver.decrypt("")+versionCode);
        // Dividing milliseconds by 1000 truncates to whole seconds, e.g. 12345 ms becomes 12.
        launchTimestamp = StringResolver.decrypt("")+System.currentTimeMillis()/1000;
        RequestParams entity  = new RequestParams(endpointUrl);
        // The version code is sent as a string form parameter.
        entity.addBodyParameter(StringResolver.decrypt(""), ""+versionCode);
        org.xutils.common.Callback.CommonCallback apicall = new org.xutils.common.Callback.CommonCallback<String>(){

            public void onCancelled(CancelledException arg0) {
            }
            public void onError(Throwable ex, boolean flag) {
                Logger.log(logTag,  StringResolver.decrypt("")+ex.toString());
                ToastUtil.show(activity, R.string.sdk_network_fail);

                // retry the init request after two seconds, at most a few times
                if(retryCount<=5){
                    // While retryCount is at most five, each failure schedules a fresh initialize
                    // two seconds later; the counter is bumped inside the delayed task, after the
                    // new request has started.
                    retryHandler.postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            SdkBootstrap.initialize(activity, callback);
                            retryCount++;
                            Logger.log(logTag,  StringResolver.decrypt("")+retryCount);
                        }
                    }, 2000L);
                }
                // Once the counter exceeds five, failures stop scheduling retries and post a
                // diagnostic report instead; a failure seen at exactly five still retries, because
                // the first check uses <=.
                if(retryCount>5){
                    reportError(SdkBootstrap.endpointUrl, ""+versionCode, packageName, ex.toString());
                }

            }
            public void onFinished() {
            }
            public void onSuccess(String arg0) {
                JSONObject jObj;
                try {
                    Logger.log(logTag,  StringResolver.decrypt("")+arg0);
                    jObj = new JSONObject(arg0);
                    // The raw value is cast to Integer, so a non-integer status throws and ends in
                    // the catch block, which reports failure.
                    int ret_val = (Integer) jObj.get(StringResolver.decrypt(""));
                    if(ret_val == 0) {
                        JSONObject jc = (JSONObject) jObj.get(StringResolver.decrypt(""));
                        appId = jc.getString(StringResolver.decrypt(""));
                        // parseInt on string fields means a non-numeric version also falls into
                        // the catch and calls onFailure, with earlier fields already assigned.
                        minVersion = Integer.parseInt(jc.getString(StringResolver.decrypt("")));
                        latestVersion = Integer.parseInt(jc.getString(StringResolver.decrypt("")));
                        gameEventUrl = jc.getString(StringResolver.decrypt(""));
                        channel = jc.getString(StringResolver.decrypt(""));
                        configKey = jc.getString(StringResolver.decrypt(""));

                        PrefsUtil.init(activity);
                        // On first run the stored default is the empty string, so any non-empty
                        // appId differs and triggers the clear before the new id is saved.
                        String oldAppId = (String) PrefsUtil.get(activity, StringResolver.decrypt(""),"");
                        Logger.log(logTag,  StringResolver.decrypt("")+appId);
                        // a different app id invalidates the stored preferences
                        if(!appId.equals(oldAppId)){
                            Logger.log(logTag,  StringResolver.decrypt(""));
                            PrefsUtil.init(activity);
                            PrefsUtil.clear(activity);
                        }
                        // The current appId is saved after any clear, so the next launch with the
                        // same id keeps its preferences.
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), appId);

                        // Each URL is appId followed by a fixed suffix; reassigning them on every
                        // successful init keeps them in step with the latest appId.
                        facebookLoginUrl = appId+StringResolver.decrypt("");
                        bindFacebookUrl = appId+StringResolver.decrypt("");
                        phoneLoginUrl = appId+StringResolver.decrypt("");
                        quickLoginUrl = appId+StringResolver.decrypt("");
                        payUrl = appId+StringResolver.decrypt("");
                        userKeyG = appId+StringResolver.decrypt("");
                        orderUrl = appId+StringResolver.decrypt("");
                        loginUrl = appId+StringResolver.decrypt("");
                        registerUrl = appId+StringResolver.decrypt("");
                        notifyUrl = appId+StringResolver.decrypt("");
                        bindEmailUrl = appId+StringResolver.decrypt("");
                        passwordCodeUrl = appId+StringResolver.decrypt("");
                        passwordResetUrl = appId+StringResolver.decrypt("");
                        orderReportUrl = appId+StringResolver.decrypt("");

                        // These three are built on configKey instead of appId.
                        agreementUrl = configKey+StringResolver.decrypt("");
                        configKeyW = configKey+StringResolver.decrypt("");
                        configKeyX = configKey+StringResolver.decrypt("");
                        Logger.log(logTag,  StringResolver.decrypt("")+configKeyX);
                        loadTimestamp = StringResolver.decrypt("")+System.currentTimeMillis()/1000;
                        // Example: local versionCode 10 and latestVersion 12 make needsUpdate
                        // true, start DelayedRetry with "12", "10", true, and skip the success
                        // callback below.
                        if(versionCode < latestVersion){
                            needsUpdate = true;
                            retryTask = new DelayedRetry(activity, ""+latestVersion, ""+versionCode, needsUpdate);
                            retryTask.start();
                            Logger.log(logTag, StringResolver.decrypt(""));
                        }
                        // The ad id and push token arrive later through callbacks, so googleAdId
                        // and pushToken can still be empty when onSuccess fires.
                        Adjust.getGoogleAdId(activity, new OnDeviceIdsRead() {
                            @Override
                            public void onGoogleAdIdRead(String arg0) {
                                Logger.log(logTag, StringResolver.decrypt("")+arg0);
                                googleAdId = arg0;
                            }
                        });
                        // Billing starts whether or not an update is pending.
                        PayManager.getInstance().initBilling(activity);
                        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler(){
                            @Override
                             public void idsAvailable(String p,String publicKey){
                                Logger.log(logTag, StringResolver.decrypt("")+p);
                                pushToken = p;
                           }
                        });
                        // needsUpdate is never set back to false in this class, so after one
                        // outdated reply, later successful inits also skip onSuccess.
                        if(!needsUpdate){
                            callback.onSuccess(StringResolver.decrypt(""));
                        }

                    } else {
                        // A nonzero status leaves all config fields as they were and reports
                        // failure.
                        callback.onFailure(StringResolver.decrypt(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or applying the reply ends here; fields assigned
                    // before the throw keep their new values.
                    callback.onFailure(StringResolver.decrypt(""));
                }
            }

        };
        x.http().post(entity, apicall);
    }

    /**
     * Builds a nested JSON payload and posts it as a single form parameter with one resolved
     * header. The payload holds the failing endpoint, a timestamp in seconds, an inner object with
     * version code, package name and error text, and an inner network object. The report is
     * fire-and-forget: results are only logged, and exceptions while building it are caught and
     * printed.
     */
    private static void reportError(String endpoint, String versionCode, String packageName, String error) {

        String statURL = StringResolver.decrypt("");
        String networkType = NetworkUtils.getNetworkDetail();
        String networkDetail = NetworkUtils.getNetworkName();
        Logger.log(logTag, StringResolver.decrypt("")+networkType + StringResolver.decrypt("") + networkDetail);
        try {
            JSONObject paramObj = new JSONObject();
            paramObj.put(StringResolver.decrypt(""), StringResolver.decrypt(""));
            paramObj.put(StringResolver.decrypt(""), "");
            paramObj.put(StringResolver.decrypt(""), endpoint);
            paramObj.put(StringResolver.decrypt(""), ""+System.currentTimeMillis()/1000);

            JSONObject duration = new JSONObject();
            duration.put(StringResolver.decrypt(""), versionCode);
            duration.put(StringResolver.decrypt(""), packageName);

            JSONObject networkObj = new JSONObject();
            networkObj.put(StringResolver.decrypt(""), networkDetail);
            networkObj.put(StringResolver.decrypt(""), networkType);

            // The error text joins the same inner object as the version code and package name,
            // before that object is attached to the payload.
            duration.put(StringResolver.decrypt(""), error);
            paramObj.put(StringResolver.decrypt(""), duration);
            paramObj.put(StringResolver.decrypt(""), networkObj);

            RequestParams entity  = new RequestParams(statURL);
            entity.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
            entity.addBodyParameter(StringResolver.decrypt(""), paramObj.toString());

            org.xutils.common.Callback.CommonCallback apicall = new org.xutils.common.Callback.CommonCallback<String>(){

                public void onCancelled(CancelledException arg0) {
                }
                public void onError(Throwable ex, boolean flag) {
                    Logger.log(logTag,  StringResolver.decrypt("")+ex.toString());
                }
                public void onFinished() {
                }
                public void onSuccess(String result) {
                    try {
                        Logger.log(logTag, StringResolver.decrypt(""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // No retry is attempted here; a failed report is only logged in onError.
            x.http().post(entity, apicall);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
