/*
 * On Lollipop or later, sets up the shared web resource cache at application start; MainActivity's
 * WebView sends every request through it. The interceptor is built with bundled assets from the
 * "web" directory, an on-disk cache in the app cache directory and extra cached file types. It is
 * then stored in the library's singleton, and its asset data is loaded.
 */
package com.brireren.idleangelandroid;

import android.os.Build;

import com.selroNex.sdk.SdkApplication;

import java.io.File;

import ren.yale.android.cachewebviewlib.ResourceInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class MyApplication extends SdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Below Lollipop no cache is configured at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initWebViewCache();
        }

    }

    private void initWebViewCache() {
        try {
            WebViewCacheInterceptor.Builder webBuilder = new WebViewCacheInterceptor.Builder(this);
            webBuilder.setAssetsDir("web");
            webBuilder.setDebug(false);
            webBuilder.isAssetsSuffixMod(true);
            CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
            cacheExtensionConfig.addExtension("json");
            cacheExtensionConfig.addExtension("mp3");
            cacheExtensionConfig.addExtension("zzp");
            cacheExtensionConfig.addExtension("bin");
            webBuilder.setCacheExtensionConfig(cacheExtensionConfig);
            // 300 * 1024 * 1024 = 314,572,800 bytes (300 MiB), which still fits in an int; connect
            // and read timeouts are 30 seconds each.
            webBuilder.setCachePath(new File(getCacheDir(), "CacheWebViewCache"))
                    .setCacheSize(300 * 1024 * 1024)
                    .setConnectTimeoutSecond(30)
                    .setReadTimeoutSecond(30);


            /*
             *实现其中的接口
             * **/
            webBuilder.setResourceInterceptor(new ResourceInterceptor() {
                @Override
                public boolean interceptor(String url) {

                    // Answers true for every URL, so this check does not single out any request.
                    return true;
                }
            });
            // init must come before initAssetsData; if either throws, the error is printed and the
            // app runs without the cache.
            WebViewCacheInterceptorInst.getInstance().init(webBuilder);
            WebViewCacheInterceptorInst.getInstance().initAssetsData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
