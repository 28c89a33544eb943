/*
 * Checks how rewarded video events reach the page. Each case sets up MainActivity and asks the
 * SdkCore singleton to load an ad with the activity's rewardListener. runMainLooper then steps
 * through the posted tasks and collects each hwAdMobCallBacked script, so assertions compare the
 * exact sequence the page received. The last case swaps the ad object through reflection to record
 * the pause and resume calls from both the activity lifecycle and LifecycleHandler.
 */
package com.brireren.idleangelandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.selroNex.sdk.ads.SdkCore;
import com.selroNex.sdk.lifecycle.LifecycleHandler;
import com.selroNex.sdk.model.ValueHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A rewarded video loaded with MainActivity's listener, shown, and the page told each flag. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowWebView webView;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = shadowOf((WebView) activity.findViewById(R.id.mWebview));
        // Drains start-up tasks first, so later runs collect only scripts caused by the ad.
        runMainLooper();
    }

    /** Runs the main looper's due tasks one by one; returns each script the page was given. */
    private List<String> runMainLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> scripts = new ArrayList<>();
        // A new script is detected by a changed callback reference rather than changed text, so
        // two equal scripts in a row are both collected as long as each call passes its own
        // callback.
        ValueCallback<String> last = webView.getLastEvaluatedJavascriptCallback();
        // The 500-task cap keeps a task that keeps reposting itself from hanging the run.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
            if (webView.getLastEvaluatedJavascriptCallback() != last) {
                last = webView.getLastEvaluatedJavascriptCallback();
                scripts.add(webView.getLastEvaluatedJavascript());
            }
        }
        return scripts;
    }

    private void load(String adUnitId) {
        SdkCore.getInstance().loadRewardedAd(activity, adUnitId, "", activity.rewardListener);
    }

    @Test
    public void loadedAdShownTellsThePageOpenedRewardedClosed() {
        load("ca-app-pub-0000000000000000/0000000000");
        // A successful load alone sends nothing to the page.
        assertEquals(0, runMainLooper().size());

        // The bus value "playADMob" makes the activity show the loaded ad, which produces three
        // scripts in this order.
        activity.onDataSynEvent(new ValueHolder("playADMob"));

        assertEquals(Arrays.asList("hwAdMobCallBacked('4')", "hwAdMobCallBacked('0')",
                "hwAdMobCallBacked('1')"), runMainLooper());
    }

    @Test
    public void closingLoadsTheNextAdSoItShowsAgain() {
        load("ca-app-pub-0000000000000000/0000000000");
        runMainLooper();
        SdkCore.getInstance().showRewardedAd();
        runMainLooper();

        // A second show produces another three scripts only if closing the first ad started
        // loading the next one.
        SdkCore.getInstance().showRewardedAd();

        assertEquals(3, runMainLooper().size());
    }

    @Test
    public void failedLoadTellsThePageAndShowsNothing() {
        // An empty ad unit id makes the load fail, which sends exactly one script.
        load("");
        assertEquals(Arrays.asList("hwAdMobCallBacked('2')"), runMainLooper());

        SdkCore.getInstance().showRewardedAd();

        // With no loaded ad, showing posts no script at all.
        assertEquals(0, runMainLooper().size());
    }

    @Test
    public void pauseAndResumeReachTheAdAsPauseAndResume() throws Exception {
        List<String> calls = new ArrayList<>();
        // The private ad field is replaced with an anonymous subclass that records each pause and
        // resume in order.
        Field ad = SdkCore.class.getDeclaredField("rewardedVideoAd");
        ad.setAccessible(true);
        ad.set(SdkCore.getInstance(), new RewardedVideoAd(activity) {
            @Override
            public void pause(Context context) { calls.add("pause"); }
            @Override
            public void resume(Context context) { calls.add("resume"); }
        });

        // One pause/resume pass through the activity lifecycle and one through LifecycleHandler
        // together give exactly two pause-resume pairs, in that order.
        controller.pause().stop().restart().start().resume();
        LifecycleHandler.getInstance().onPause(activity, "");
        LifecycleHandler.getInstance().onResume(activity, "");

        assertEquals(Arrays.asList("pause", "resume", "pause", "resume"), calls);
    }
}
