/*
 * Checks the game screen's behaviour through Robolectric: the back key's confirm dialog, the game
 * URL taken from the SDK bus, link routing inside the WebView, per-activity dialogs and bridge,
 * the update prompt, the loading dialog and the separate web page activity. Most checks build a
 * fresh MainActivity, drive it directly or through EventBus posts, and run the main looper
 * wherever a step is posted rather than done inline.
 */
package com.brireren.idleangelandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.selroNex.sdk.FirstLoginActivity;
import com.selroNex.sdk.R;
import com.selroNex.sdk.ShowWebActivity;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.account.AccountDialog;
import com.selroNex.sdk.account.AgreementDialog;
import com.selroNex.sdk.account.BindAccountDialog;
import com.selroNex.sdk.account.BindFacebookDialog;
import com.selroNex.sdk.account.LoadingDialog;
import com.selroNex.sdk.account.LoginDialog;
import com.selroNex.sdk.account.LoginDialog2;
import com.selroNex.sdk.account.RegisterDialog;
import com.selroNex.sdk.common.EventBus;
import com.selroNex.sdk.model.ValueHolder;
import com.selroNex.sdk.pay.DelayedRetry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Exit confirm, update prompt, game URL, loading dialog, web page.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Each call creates a new, fully set-up activity, so tests never share one.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void backKeyAsksBeforeQuittingAndCancelStays() {
        MainActivity activity = start();
        // A true return means the back key is consumed: the activity opens the confirm dialog
        // instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.sdk_onKeyDown_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.sdk_onKeyDown_message), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.sdk_confirm), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal is posted to the main looper, so the looper must run before isShowing turns
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // the login screen asks the same; its confirm finishes it (its own layout has a hidden name, so it is not created)
        FirstLoginActivity login = Robolectric.buildActivity(FirstLoginActivity.class).get();
        // The login activity is only built, not created, yet its back press must still show the
        // same confirm message.
        login.onBackPressed();
        AlertDialog loginDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sdk_onKeyDown_message), shadowOf(loginDialog).getMessage().toString());
        loginDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming on the login screen finishes that activity, unlike Cancel on the game screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void gameUrlFromTheBusLoadsWithTheLanguage() {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.mWebview);
        ShadowWebView shadow = shadowOf(webView);

        EventBus.post(new ValueHolder("http://127.0.0.1/game/index.html?uid=7"));
        // The URL already has a query, so the language parameter is joined with "&": "...?uid=7"
        // becomes "...?uid=7&language=2".
        assertEquals("http://127.0.0.1/game/index.html?uid=7&language=2", shadow.getLastLoadedUrl());

        // A non-URL value goes to the page as a script call instead of a load. That script is
        // posted, hence the idle before reading it.
        EventBus.post(new ValueHolder("bindingCallBack"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hwBindingCallBacked('')", shadow.getLastEvaluatedJavascript());

        EventBus.post(new ValueHolder(""));
        // An empty value loads nothing, so the last loaded URL is still the game page.
        assertEquals("http://127.0.0.1/game/index.html?uid=7&language=2", shadow.getLastLoadedUrl());
    }

    @Test
    public void otherSitesAndPlainHttpPartsStayOutOfTheGamePage() {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.mWebview);
        // The page must never load plain-http parts inside a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        EventBus.post(new ValueHolder("http://127.0.0.1/game/index.html?uid=7"));

        // A link on the game's own host is handled (true) by loading it into the same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/game/shop.html"));
        assertEquals("http://127.0.0.1/game/shop.html", shadowOf(webView).getLastLoadedUrl());
        // another site goes to the browser, away from the page's bridge
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/other.html"));
        // The link to a different host is also handled, but it is not loaded here; the last URL
        // stays the shop page and an ACTION_VIEW intent opens it outside the app.
        assertEquals("http://127.0.0.1/game/shop.html", shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/other.html", browser.getDataString());
    }

    @Test
    public void aRecreatedScreenGetsItsOwnBridgeAndDialogs() {
        MainActivity first = start();
        MainActivity second = start();
        // Each activity gets its own bridge object and its own instance of every account dialog.
        // The last line checks that repeated calls for one activity return the same instance.
        assertNotSame(shadowOf((WebView) first.findViewById(R.id.mWebview)).getJavascriptInterface("androidObj"),
                shadowOf((WebView) second.findViewById(R.id.mWebview)).getJavascriptInterface("androidObj"));
        assertNotSame(AgreementDialog.getInstance(first, null), AgreementDialog.getInstance(second, null));
        assertNotSame(LoginDialog.getInstance(first), LoginDialog.getInstance(second));
        assertNotSame(LoginDialog2.getInstance(first), LoginDialog2.getInstance(second));
        assertNotSame(RegisterDialog.getInstance(first), RegisterDialog.getInstance(second));
        assertNotSame(AccountDialog.getInstance(first), AccountDialog.getInstance(second));
        assertNotSame(BindAccountDialog.getInstance(first), BindAccountDialog.getInstance(second));
        assertNotSame(BindFacebookDialog.getInstance(first), BindFacebookDialog.getInstance(second));
        assertSame(BindFacebookDialog.getInstance(second), BindFacebookDialog.getInstance(second));
    }

    @Test
    public void updatePromptSendsToTheStoreAndAsksAgain() {
        MainActivity activity = start();
        // The prompt appears after a delay; one virtual second on the main looper is enough for it
        // to show.
        new DelayedRetry(activity, "12", "10", true).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.sdk_update_message, "12", "10"), shadowOf(prompt).getMessage().toString());
        // Not cancelable, so back or an outside tap cannot dismiss it.
        assertFalse(shadowOf(prompt).isCancelable());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for this app's package through a market: URI.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brireren.idleangelandroid", store.getDataString());
        // A further second brings up a new prompt, so the update request repeats after the store
        // is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void loadingDialogShowsItsMessageUntilHidden() {
        MainActivity activity = start();
        // showLoading and hideLoading are static and work on the one dialog they created; hiding
        // needs no reference to it.
        LoadingDialog.showLoading(activity, "Paying…");
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Paying…", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());

        LoadingDialog.hideLoading();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webPageShowsTheUrlItIsStartedWith() {
        // The URL travels as an extra keyed by the result of StringResolver.decrypt. The assertion
        // holds only if ShowWebActivity reads the extra under that same key.
        Intent intent = new Intent().putExtra(StringResolver.decrypt(""), "http://127.0.0.1/agreement.html");
        ShowWebActivity activity = Robolectric.buildActivity(ShowWebActivity.class, intent).setup().get();
        // The page's WebView has no id; it is the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/agreement.html", shadowOf(webView).getLastLoadedUrl());
    }
}
