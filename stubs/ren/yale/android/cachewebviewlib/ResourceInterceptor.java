// Stand-in for CacheWebView's ResourceInterceptor: the app's say on whether a URL goes through the cache.
package ren.yale.android.cachewebviewlib;

public interface ResourceInterceptor {
    boolean interceptor(String url);
}
