/*
 * Runs a local HTTP server that counts its hits and always answers with the same small JSON body,
 * then builds MainActivity and asks its WebViewClient twice for one URL: first through the
 * WebResourceRequest overload, then through the older String overload. The test expects both
 * answers to carry that body, the first with the JSON MIME type, while the server sees only one
 * request, so the second answer has to come from the client's cache and not from the network. Each
 * test gets a fresh server, port and activity from setUp, and tearDown stops the server.
 */
package com.brireren.idleangelandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** MainActivity's WebViewClient answers the extensions MyApplication configured from the cache. */
@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {
    /**
     * Counts requests that reach the server. It is atomic because the handler runs on the server's
     * own thread while the test reads it on the JUnit thread.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String base;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound,
        // so no test depends on a fixed number.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "{\"level\":3}".getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, which the client needs to read
            // exactly that many bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.mWebview);
        // The client is taken from the Robolectric shadow, so the test calls the app's own
        // WebViewClient without the WebView loading anything.
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(WebResourceResponse r) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = r.getData()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    /**
     * Only the URL and method carry data; every other field is fixed to false or empty, which is
     * all the client is expected to read here.
     */
    private static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void configuredExtensionIsFetchedOnceThenServedFromTheCache() throws Exception {
        // The query string stays part of the URL, and the test still expects it to be handled as a
        // .json resource.
        String url = base + "/game/level.json?v=1";
        WebResourceResponse first = client.shouldInterceptRequest(webView, request(url, "GET"));
        WebResourceResponse second = client.shouldInterceptRequest(webView, url);

        assertNotNull(first);
        assertEquals("{\"level\":3}", read(first));
        assertEquals("application/json", first.getMimeType());
        assertEquals("{\"level\":3}", read(second));
        // One hit in total shows that the second call never went to the server.
        assertEquals(1, hits.get());
    }
}
