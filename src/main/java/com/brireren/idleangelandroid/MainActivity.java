/*
 * Hosts a web game in a WebView and connects it to the selroNex SDK and a web resource cache.
 * onCreate prepares the SDK, registers the init callback and builds the WebView; once init
 * succeeds, the language is read and a rewarded ad is loaded. Values arriving in onDataSynEvent
 * either show the ad, answer a binding request, or give a URL to load with a language parameter
 * appended, and that URL's host decides which links stay inside the WebView. Ad events and binding
 * results reach the page as calls to global JavaScript functions, and each Activity lifecycle step
 * is forwarded to LifecycleHandler.
 */
package com.brireren.idleangelandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.reward.RewardItem;
import com.selroNex.sdk.ads.SdkCore;
import com.selroNex.sdk.callback.ActivityResultListener;
import com.selroNex.sdk.callback.RewardedAdListener;
import com.selroNex.sdk.callback.SdkCallback;
import com.selroNex.sdk.common.JsBridge;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.SdkSetup;
import com.selroNex.sdk.lifecycle.LifecycleHandler;
import com.selroNex.sdk.model.ValueHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity implements View.OnClickListener {
    private static String lastNotice = "";
    private static int sessionCounter = 0;
    private final String logTag = SdkConfig.logTagValue;
    private WebView webView;
    private String sdkKey = "";
    private int[] counters = new int[105];
    int pendingCount = 0, retryCount = 0;
    /**
     * Ad unit passed to both rewarded-ad loads: the first one after SDK init succeeds and each
     * reload after an ad closes.
     */
    private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    Handler handler = new Handler();
    private long lastActionTime = 0;
    /**
     * Last value delivered by onDataSynEvent; for page URLs it also holds the appended language
     * parameter.
     */
    private String pendingUrl;
    /**
     * Host of the last page loaded through onDataSynEvent; while it is still null,
     * shouldOverrideUrlLoading sends every link to an outside app.
     */
    private String gameHost;
    /**
     * Set from ResUtil only inside the init success callback; while null, onDataSynEvent takes the
     * non-'zh-CN' branch and appends language=2.
     */
    private String language;
    /**
     * Turns rewarded-ad events into a one-character code for the page's hwAdMobCallBacked: "0"
     * rewarded, "1" closed, "2" failed to load, "4" opened; loaded, started, completed and
     * left-application events are only logged.
     */
    public RewardedAdListener rewardListener = new RewardedAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            notifyAdMobCallback("0");
            Logger.log(logTag, "  amount: onRewarded! currency: " + rewardItem.getType());
        }
        @Override
        public void onRewardedVideoAdLeftApplication() {
            Logger.log(logTag, "onRewardedVideoAdLeftApplication");
        }
        @Override
        public void onRewardedVideoAdClosed() {
            Logger.log(logTag, "onRewardedVideoAdClosed");
            notifyAdMobCallback("1");
            // The next ad is loaded as soon as one closes, but a failed load (code "2") starts no
            // new load here.
            SdkCore.getInstance().loadRewardedAd(MainActivity.this, adUnitId,"", rewardListener);
        }
        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            notifyAdMobCallback("2");
            Logger.log(logTag, "onRewardedVideoAdFailedToLoad errorCode=" + errorCode);
        }
        @Override
        public void onRewardedVideoAdLoaded() {
            Logger.log(logTag, "googleAdListener onRewardedVideoAdLoaded");
        }
        @Override
        public void onRewardedVideoAdOpened() {

            notifyAdMobCallback("4");
            Logger.log(logTag, "onRewardedVideoAdOpened");
        }
        @Override
        public void onRewardedVideoStarted() {
            Logger.log(logTag, "onRewardedVideoStarted");
        }
        @Override
        public void onRewardedVideoCompleted() {
            Logger.log(logTag, "onRewardedVideoCompleted");
        }
    };
    private JsBridge jsBridge;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // webView is assigned only in setupWebView, and the ad and page callbacks use it without a
        // null check.
        SdkSetup.setup(this);
        initSdk();
        setupWebView();
        LifecycleHandler.getInstance().setLogEnabled(true);

    }

    /**
     * EventBus runs this on the main thread, which the WebView calls need. Null or empty values
     * are ignored, two fixed strings act as commands, and any other value is treated as a URL that
     * already has a query string, because the language parameter is joined with '&'. Example: a
     * URL ending in '?a=1' with language 'zh-CN' becomes '...?a=1&language=1'.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(ValueHolder valueHolder) {
        pendingUrl = valueHolder.getValue();
        if (TextUtils.isEmpty(pendingUrl)) {
        } else {
            if(pendingUrl.equals("playADMob")){
                SdkCore.getInstance().showRewardedAd();
            }else if(pendingUrl.equals("bindingCallBack")){
                notifyBindingCallback();
            }else{
                // The WebView is made visible only when a page URL arrives, not for the two
                // commands.
                webView.setVisibility(View.VISIBLE);
                if ("zh-CN".equals(language)) {

                    pendingUrl += "&language=1";
                }else{
                    pendingUrl += "&language=2";
                }
                Logger.log(logTag, "msg==" + pendingUrl);
                // The host is recorded before loading, so navigations from this page are already
                // checked against it.
                gameHost = Uri.parse(pendingUrl).getHost();
                webView.loadUrl(pendingUrl);
            }
        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context so that only the audio service is looked up through the
        // application context; every other service comes from the wrapped activity context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });

    }

    @Override
    public void onClick(View v) {
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.mWebview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(R.drawable.hw_login_bg_icon);

        // The initial scale is given in percent, so 25 starts the page at a quarter of its size.
        webView.setInitialScale(25);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              webView.getSettings().setSafeBrowsingEnabled(false);
        }


        final WebSettings webSettings = webView.getSettings();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page may not load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);

        // The application cache goes to a private "appcache" directory with no practical size
        // limit (Long.MAX_VALUE).
        webSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


        jsBridge = JsBridge.getInstance(this, webView);
        // Page scripts reach the bridge as the global object androidObj; WebView runs those calls
        // on a background thread, not on the main thread.
        webView.addJavascriptInterface(jsBridge, "androidObj");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Passes the URL to the String overload so both entry points use the same host
                // rule.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the game's own site stays in the page that holds the bridge; another site opens in the browser
                if (gameHost != null && gameHost.equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Any failure to start an outside activity, for example when no app
                        // handles the URL, is printed, and the link is still consumed.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches means the WebView never follows a link on its
                // own; same-host links load only through the explicit loadUrl above.
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Both overloads hand each request to the cache interceptor set up in
                // MyApplication; WebView treats a null result as a normal network load.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

    }

    /**
     * Registers the init callback with LifecycleHandler. On success it reads the language, runs
     * the key request step and loads the first rewarded ad; on failure nothing runs, so language
     * stays null and no ad is loaded.
     */
    public void initSdk() {
        LifecycleHandler.getInstance().onInit(new SdkCallback() {
            @Override
            public void onSuccess(final String result) {
                Logger.log(logTag, "Init-result====" + result);
                language = ResUtil.getLanguage();
                Logger.log(logTag, "language="+language);
                initSdkWithKey();
                SdkCore.getInstance().loadRewardedAd(MainActivity.this, adUnitId,"", rewardListener);

            }

            @Override
            public void onFailure(String s) {

            }

        }, this, "");


    }

    /**
     * Both paths post to the WebView's queue, so the page call runs on the UI thread whichever
     * thread the ad listener used.
     */
    private void notifyAdMobCallback(String flag) {
        //为兼容4.4以下版本的调用 ，
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //Android4.4 以上 ，调用evaluateJavascript()
            evaluateAdMobCallback(webView,flag);
        } else {
            //Android 4.4 以下 ，调用 loadUrl()
            callJsAdMobCallback(webView,flag);
        }
    }

    public void callJsAdMobCallback(final WebView webView,final String flag ){
        webView.post(new Runnable() {
            @Override
            public void run() {
                //注意调用的JS方法名要对应上
                final String call = "javascript:hwAdMobCallBacked('" + flag + "')";
                webView.loadUrl(call);
            }
        });
    }

    public void evaluateAdMobCallback(WebView webView,final String flag){
        webView.post(new Runnable() {
            @Override
            public void run() {

                final String call = "hwAdMobCallBacked('" + flag + "')";

                /**
                 * 第一个参数为String类型的Js字符串
                 * 第二个参数时回调，在Java中回调的类型为String
                 */
                webView.evaluateJavascript(call, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }
    /**
     * Triggered by the "bindingCallBack" value in onDataSynEvent; the page function always
     * receives an empty string.
     */
    public void notifyBindingCallback() {

        //为兼容4.4以下版本的调用 ；android的JavascriptInterface方法里禁用UI操作
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //Android4.4 以上 ，调用evaluateJavascript()；android的JavascriptInterface方法里禁用UI操作
            evaluateBindingCallback(webView);

        }else{
            //Android 4.4 以下 ，调用 loadUrl()；android的JavascriptInterface方法里禁用UI操作
            callJsBindingCallback(webView);
        }
    }

    public void callJsBindingCallback(final WebView webView){
        webView.post(new Runnable() {
            @Override
            public void run() {
                //注意调用的JS方法名要对应上
                final String call = "javascript:hwBindingCallBacked('')";

                webView.loadUrl(call);
            }
        });
    }

    public void evaluateBindingCallback(WebView webView){
        webView.post(new Runnable() {
            @Override
            public void run() {
                final String call = "hwBindingCallBacked('')";

                /**
                 * 第一个参数为String类型的Js字符串
                 * 第二个参数时回调，在Java中回调的类型为String
                 */
                webView.evaluateJavascript(call, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }



    /**
     * Called from the init success callback; it passes sdkKey and an empty permission array to
     * LifecycleHandler.
     */
    public void initSdkWithKey() {
        LifecycleHandler.getInstance().onRequestPermissions(MainActivity.this, sdkKey, new String[0]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows an exit confirmation instead of leaving, and returning true consumes the key
        // so the Activity does not finish by default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            String strMessage = getString(R.string.sdk_onKeyDown_message);
            String strOk = getString(R.string.sdk_confirm);
            String strCancel = getString(R.string.sdk_cancel);
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.sdk_onKeyDown_title);
            alertDialog.setMessage(strMessage);
            // setButton fills the BUTTON1 slot and setButton2 fills the BUTTON2 slot, so the
            // shared listener can tell them apart by which.
            alertDialog.setButton(strOk, exitDialogListener);
            alertDialog.setButton2(strCancel, exitDialogListener);
            alertDialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    DialogInterface.OnClickListener exitDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON1:
                    // SDK teardown and WebView clearing are run directly here, because System.exit
                    // ends the process straight after finish and the normal onDestroy may never
                    // run.
                    onDestroy();
                    MainActivity.this.finish();
                    System.exit(0);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * ==================================================================
     * Lifecycle
     * ==================================================================
     */

    @Override
    protected void onStart() {
        super.onStart();
        // Every start, including the first, is forwarded to the SDK's onRestart.
        LifecycleHandler.getInstance().onRestart(this, "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleHandler.getInstance().onStop(this, "");
    }

    @Override
    protected void onDestroy() {
        // Exceptions are printed and swallowed so super.onDestroy always runs; if the SDK
        // onDestroy throws, clearWebView is skipped.
        try {
            LifecycleHandler.getInstance().onDestroy(this);
            LifecycleHandler.getInstance().clearWebView(webView);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Lifecycle-onPause/onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        LifecycleHandler.getInstance().onResume(this, "");

        // Lets the WebView pause and resume its own processing together with the Activity.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleHandler.getInstance().onPause(this, "");

        if (webView != null) {
            webView.onPause();
        }

    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.  The <var>resultCode</var> will be
     * {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     *
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every activity result goes to the SDK; its success and failure callbacks do nothing
        // here.
        LifecycleHandler.getInstance().onActivityResult(this, requestCode, resultCode, data, new ActivityResultListener() {
            @Override
            public void onSuccess(int i, String s) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });

    }
}
