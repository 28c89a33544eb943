/*
 * Starts MainActivity the way Android does and checks that the application class, the page bridge
 * named androidObj and the EventBus registration are in place. It then advances the main looper
 * long enough for the SDK's delayed start-up work to finish. Next it prints a description of the
 * view tree, toasts, dialogs and started intents, and draws the window into target/screen.png.
 * Finally it tears the activity down and checks that it left the bus and detached its WebView.
 * NATIVE graphics mode lets the Bitmap and Canvas calls produce real pixels.
 */
package com.brireren.idleangelandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selroNex.sdk.common.JsBridge;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app starts as Android starts it and shows the game screen. Run alone
 * (README) it prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void appStartsAndShowsTheGameScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // setup() drives the activity through create, start, resume and visible, so the views and
        // the bridge exist on the next lines.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.mWebview);
        assertTrue(shadowOf(webView).getJavascriptInterface("androidObj") instanceof JsBridge);
        assertTrue(EventBus.getDefault().isRegistered(activity));

        // the SDK's init runs its course: its request, the retries and the error report
        for (int i = 0; i < 40; i++) {
            // idleFor only moves the looper's virtual clock, 40 × 500 ms = 20 s in all. The real
            // 50 ms sleep gives work on other threads time to post its results before the next
            // pass runs them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        printScreen(activity, webView);

        // After destroy the activity must have unregistered from the bus and removed the WebView
        // from its parent, or the two assertions below fail.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertNull(webView.getParent());
    }

    private static void printScreen(MainActivity activity, WebView webView) throws Exception {
        StringBuilder out = new StringBuilder("\n=== screen of " + activity.getClass().getSimpleName() + " ===\n");
        describe(activity.getWindow().getDecorView(), "", out);
        out.append("WebView URL: ").append(shadowOf(webView).getLastLoadedUrl()).append('\n');
        out.append("toasts shown: ").append(ShadowToast.shownToastCount())
                .append(", the latest: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        // Shows every dialog created during the run, and marks the ones still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            out.append("dialog: ").append(dialog.getClass().getSimpleName()).append(dialog.isShowing() ? " (showing)" : "").append('\n');
        }
        Intent started;
        // getNextStartedActivity removes each intent as it returns it and gives null once none
        // remain, which ends the loop.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            out.append("started: ").append(started).append('\n');
        }
        System.out.println(out);

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a window that was never laid out
        // reports, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Robolectric's WebView neither takes a size nor draws: show its background where it stands, as a device would
        View parent = (View) webView.getParent();
        int[] at = new int[2];
        // The parent's window position and size stand in for the WebView's own, which stay at
        // zero.
        parent.getLocationInWindow(at);
        webView.getBackground().setBounds(at[0], at[1], at[0] + parent.getWidth(), at[1] + parent.getHeight());
        webView.getBackground().draw(canvas);
        // The target directory must already exist, or FileOutputStream throws and the run fails
        // after the printout.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Appends one line per view and recurses with two more spaces per level. For example, a
     * visible FrameLayout with id content at depth 1, sized 1080×1920 and without a background,
     * prints "  FrameLayout #content 1080x1920".
     */
    private static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName gives the bare id name, without package or type.
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        out.append(view.getBackground() == null ? "" : " background " + view.getBackground().getClass().getSimpleName());
        out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        // Recursion stops at the WebView, so only its own line is printed, not its internal
        // children.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
