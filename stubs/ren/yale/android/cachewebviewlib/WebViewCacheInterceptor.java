// Stand-in for CacheWebView's WebViewCacheInterceptor and its Builder: a small web cache.
// A GET of an http(s) URL whose extension is configured (and that the ResourceInterceptor lets
// through) is answered from the cache folder if stored there, else from the assets folder given
// (after initAssetsData found the file), else fetched, stored and answered. Anything else, and
// any failure, gets null: the WebView then loads it itself.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCache";
    private final Context context;
    private final File cacheDir;
    private final long cacheSize;
    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final CacheExtensionConfig extensions;
    private final ResourceInterceptor resourceInterceptor;
    private final String assetsDir;
    private final boolean assetsSuffixMod;
    private final boolean debug;
    private volatile Set<String> assets = Collections.emptySet();

    private WebViewCacheInterceptor(Builder b) {
        context = b.context;
        cacheDir = b.cacheDir != null ? b.cacheDir : new File(context.getCacheDir(), "CacheWebViewCache");
        cacheSize = b.cacheSize;
        connectTimeoutMs = (int) (b.connectTimeoutSecond * 1000);
        readTimeoutMs = (int) (b.readTimeoutSecond * 1000);
        // Without a config from the Builder, this stub makes an empty CacheExtensionConfig, so
        // canCache is false for every extension and no request is ever cached; the library's own
        // default CacheExtensionConfig already holds the common web file extensions, such as html,
        // js, css and image types.
        extensions = b.extensions != null ? b.extensions : new CacheExtensionConfig();
        resourceInterceptor = b.resourceInterceptor;
        assetsDir = b.assetsDir;
        assetsSuffixMod = b.assetsSuffixMod;
        debug = b.debug;
    }

    /** Lists the files under the assets folder given, as paths relative to it. */
    void initAssetsData() {
        Set<String> found = new HashSet<>();
        if (assetsDir != null) {
            listAssets(context.getAssets(), assetsDir, "", found);
        }
        assets = found;
    }

    private void listAssets(AssetManager am, String dir, String prefix, Set<String> out) {
        String[] names;
        try {
            names = am.list(dir);
        } catch (IOException e) {
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            String[] children;
            try {
                children = am.list(dir + "/" + name);
            } catch (IOException e) {
                children = null;
            }
            if (children != null && children.length > 0) {
                listAssets(am, dir + "/" + name, prefix + name + "/", out);
            } else {
                out.add(prefix + name);
            }
        }
    }

    WebResourceResponse interceptRequest(String method, String url, Map<String, String> headers) {
        if (method != null && !"GET".equalsIgnoreCase(method)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        String ext = extensionOf(path);
        if (!extensions.canCache(ext)) {
            return null;
        }
        if (resourceInterceptor != null && !resourceInterceptor.interceptor(url)) {
            return null;
        }
        String mime = mimeType(ext);
        try {
            File cached = new File(cacheDir, key(url));
            if (cached.isFile()) {
                cached.setLastModified(System.currentTimeMillis());
                log("cache", url);
                return response(mime, new FileInputStream(cached));
            }
            String asset = assetFor(path);
            if (asset != null) {
                log("assets", url);
                return response(mime, context.getAssets().open(assetsDir + "/" + asset));
            }
            return fetch(url, headers, cached, mime);
        } catch (IOException e) {
            log("failed: " + e, url);
            return null;
        }
    }

    private WebResourceResponse fetch(String url, Map<String, String> headers, File target, String mime)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        File tmp = null;
        try {
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (h.getKey() != null && h.getValue() != null) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log("not cached: HTTP " + conn.getResponseCode(), url);
                return null;
            }
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                return null;
            }
            tmp = File.createTempFile("part", ".tmp", cacheDir);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(target)) {
                return null;
            }
            tmp = null;
            trim();
            log("fetched", url);
            return response(mime, new FileInputStream(target));
        } finally {
            conn.disconnect();
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    /** Deletes the least recently used files until the cache fits its size. */
    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > cacheSize && i < files.length; i++) {
            long len = files[i].length();
            if (files[i].delete()) {
                total -= len;
            }
        }
    }

    private String assetFor(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (!assetsSuffixMod) {
            return assets.contains(p) ? p : null;
        }
        String best = null;
        for (String a : assets) {
            if ((p.equals(a) || p.endsWith("/" + a)) && (best == null || a.length() > best.length())) {
                best = a;
            }
        }
        return best;
    }

    private static WebResourceResponse response(String mime, InputStream data) {
        WebResourceResponse r = new WebResourceResponse(mime, null, data);
        r.setResponseHeaders(Collections.singletonMap("Access-Control-Allow-Origin", "*"));
        return r;
    }

    private static String extensionOf(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String mimeType(String ext) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName("f." + ext);
        }
        return mime != null ? mime : "application/octet-stream";
    }

    private static String key(String url) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String what, String url) {
        if (debug) {
            Log.d(TAG, what + " " + url);
        }
    }

    public static class Builder {
        private final Context context;
        private File cacheDir;
        private long cacheSize = 100L * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private CacheExtensionConfig extensions;
        private ResourceInterceptor resourceInterceptor;
        private String assetsDir;
        private boolean assetsSuffixMod;
        private boolean debug;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setCachePath(File dir) {
            cacheDir = dir;
            return this;
        }

        public Builder setCacheSize(long bytes) {
            cacheSize = bytes;
            return this;
        }

        public Builder setConnectTimeoutSecond(long seconds) {
            connectTimeoutSecond = seconds;
            return this;
        }

        public Builder setReadTimeoutSecond(long seconds) {
            readTimeoutSecond = seconds;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            extensions = config;
            return this;
        }

        public Builder setResourceInterceptor(ResourceInterceptor interceptor) {
            resourceInterceptor = interceptor;
            return this;
        }

        public Builder setAssetsDir(String dir) {
            assetsDir = dir;
            return this;
        }

        /** Whether an asset answers any URL whose path ends in the asset's own path. */
        public Builder isAssetsSuffixMod(boolean suffixMod) {
            assetsSuffixMod = suffixMod;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
