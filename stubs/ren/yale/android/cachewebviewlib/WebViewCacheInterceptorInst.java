// Stand-in for CacheWebView's WebViewCacheInterceptorInst: the app's one web cache, which a
// WebViewClient asks for each request. Before init (or after a failed one) it answers nothing.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public final class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private volatile WebViewCacheInterceptor interceptor;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = builder.build();
    }

    public void initAssetsData() {
        WebViewCacheInterceptor i = interceptor;
        if (i != null) {
            i.initAssetsData();
        }
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        WebViewCacheInterceptor i = interceptor;
        if (i == null || request == null || request.getUrl() == null) {
            return null;
        }
        return i.interceptRequest(request.getMethod(), request.getUrl().toString(),
                request.getRequestHeaders());
    }

    public WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor i = interceptor;
        return i == null || url == null ? null : i.interceptRequest("GET", url, null);
    }
}
