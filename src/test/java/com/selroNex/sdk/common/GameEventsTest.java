/*
 * Takes the JsBridge that MainActivity registers on its WebView under the JavaScript name
 * androidObj and calls its event methods directly, as the page would. The tests compare
 * FirebaseAnalytics' logged-event count before and after each call, and the first also looks for
 * the raw payload in the log under the SDK's tag.
 */
package com.selroNex.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.brireren.idleangelandroid.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** A game event from the page reaches AnalyticsTracker (and so analytics) and the logger. */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {
    private JsBridge bridge;
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken from the shadow's JavaScript interface registry, so this is the same object the
        // page would call.
        bridge = (JsBridge) shadowOf((android.webkit.WebView) activity.findViewById(
                com.brireren.idleangelandroid.R.id.mWebview)).getJavascriptInterface("androidObj");
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Test
    public void registerEventReachesAnalyticsAndTheLog() {
        // Counted relative to before, since startup may already have logged events.
        int before = analytics.getLoggedEvents().size();
        // Cleared so that only messages from this call are searched.
        ShadowLog.clear();

        bridge.onRegisterSuccess("{\"\":\"1\"}");

        List<Pair<String, Bundle>> events = analytics.getLoggedEvents();
        assertEquals(before + 1, events.size());
        assertEquals("1", events.get(before).second.getString(""));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SdkConfig.logTagValue)) {
            logged |= "{\"\":\"1\"}".equals(item.msg);
        }
        assertTrue(logged);
    }

    @Test
    public void payloadWithoutItsKeyLogsNoAnalyticsEvent() {
        int before = analytics.getLoggedEvents().size();

        // A payload without the expected key and one that is not JSON are each expected to add no
        // event and not throw.
        bridge.onRegisterSuccess("{}");
        bridge.hwLoginTrack("not json");

        assertEquals(before, analytics.getLoggedEvents().size());
    }
}
