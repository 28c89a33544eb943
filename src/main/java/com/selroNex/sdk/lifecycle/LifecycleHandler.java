/*
 * Receives the host's lifecycle events through one shared instance and forwards each one to
 * SdkCore, SdkBootstrap or EventBus. onInit sets things up in a fixed order. After that, onStop
 * and onRestart pair SdkCore's stop and start hooks, and pause, resume and destroy drive the
 * rewarded ad.
 */
package com.selroNex.sdk.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.pay.SdkBootstrap;
import com.selroNex.sdk.callback.ActivityResultListener;
import com.selroNex.sdk.callback.SdkCallback;
import com.selroNex.sdk.common.EventBus;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.ads.SdkCore;

public class LifecycleHandler extends LifecycleCallbacks {
    private static LifecycleHandler instance;
    private String logTag = SdkConfig.logTagValue;

    /**
     * Created lazily on the first call and never cleared afterwards.
     */
    public static LifecycleHandler getInstance() {
        if (instance == null) {
            instance = new LifecycleHandler();
        }
        return instance;
    }

    /**
     * Switches output through Logger's static setting, not just for this handler.
     */
    public void setLogEnabled(boolean isEnabled) {
        Logger.setEnabled(isEnabled);
    }

    @Override
    public void onInit(SdkCallback callback, Activity activity, String appId) {
        super.onInit(callback, activity, appId);
        SdkCore.getInstance().init(activity);
        SdkBootstrap.initialize(activity, callback);
        SdkCore.getInstance().onStart(activity);
        EventBus.onCreate(activity);
        onCreate(activity);
    }

    @Override
    public void onRequestPermissions(Activity activity, String result, String... permissions) {
        super.onRequestPermissions(activity, result, permissions);
        // Permission results are handed to SdkCore.startLogin together with the permission names.
        SdkCore.getInstance().startLogin(activity, result, permissions);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    @Override
    public void onResume(Activity activity, String msg) {
        super.onResume(activity, msg);
        SdkCore.getInstance().resumeRewardedAd(activity);
    }

    @Override
    public void onPause(Activity activity, String msg) {
        super.onPause(activity, msg);
        SdkCore.getInstance().pauseRewardedAd(activity);
    }

    @Override
    public void onStop(Activity activity, String msg) {
        super.onStop(activity, msg);
        SdkCore.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity, String msg) {
        super.onRestart(activity, msg);
        // Restart reuses SdkCore's start hook, pairing with the stop call made in onStop.
        SdkCore.getInstance().onStart(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // The rewarded ad is destroyed before EventBus.onDestroy runs for the activity.
        SdkCore.getInstance().destroyRewardedAd(activity);
        EventBus.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, ActivityResultListener resultListener) {
        super.onActivityResult(activity, requestCode, resultCode, data, resultListener);
        Logger.log(this.logTag, StringResolver.decrypt(""));
        // Activity results go to SdkCore's payment handler together with the caller's listener.
        SdkCore.getInstance().onPayActivityResult(activity, requestCode, resultCode, data, resultListener);
    }

    public void clearWebView(WebView view) {
        // History and cache are cleared and the view is detached from its parent before the final
        // load; the cast assumes the parent is a ViewGroup.
        if (view != null) {
            view.clearHistory();
            view.clearCache(true);
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            view.loadUrl(StringResolver.decrypt(""));
        }
    }
}
