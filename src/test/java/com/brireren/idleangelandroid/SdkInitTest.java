package com.brireren.idleangelandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.selroNex.sdk.R;
import com.selroNex.sdk.callback.SdkCallback;
import com.selroNex.sdk.pay.SdkBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.x;

import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * MainActivity's SDK init. Its request can't reach the SDK's server here (the URL is hidden),
 * so it is retried two seconds on, six times, and then the error is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void failedInitIsRetriedSixTimesThenReported() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int attempt = 1; attempt <= 7; attempt++) {
            awaitToasts(attempt);
            assertEquals(activity.getString(R.string.sdk_network_fail), ShadowToast.getTextOfLatestToast());
            // the next try comes two seconds on, not before
            idle(Duration.ofMillis(1900));
            assertEquals(attempt, ShadowToast.shownToastCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // no try after the sixth retry
        idle(Duration.ofSeconds(5));
        assertEquals(7, ShadowToast.shownToastCount());
        // the error report goes out and fails the same way: eight request errors logged in all
        long deadline = System.currentTimeMillis() + 10000;
        while (requestErrors() < 8 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(8, requestErrors());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void initAnsweredWithAnErrorCodeFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the server answers, every hidden key is "": result code 1
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(), new Class<?>[]{HttpManager.class},
                (proxy, method, args) -> {
                    ((Callback.CommonCallback<String>) args[1]).onSuccess("{\"\":1}");
                    return null;
                }));
        final String[] outcome = {"none"};
        try {
            SdkBootstrap.initialize(activity, new SdkCallback() {
                public void onSuccess(String result) { outcome[0] = "success"; }
                public void onFailure(String message) { outcome[0] = "failure"; }
            });
        } finally {
            x.Ext.setHttpManager(null);
        }
        assertEquals("failure", outcome[0]);
    }

    private static void idle(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long requestErrors() {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains("Exception")).count();
    }

    private static void awaitToasts(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.shownToastCount() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, ShadowToast.shownToastCount());
    }
}
