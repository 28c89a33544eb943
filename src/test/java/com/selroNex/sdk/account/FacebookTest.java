/*
 * Drives the SDK's Facebook login, bind and share flows through the Facebook library's TestUser
 * and LoginManager, plus a local server that records each request's method and body and answers
 * every request with an error. Signing a TestUser in before a call decides whether the flow
 * succeeds; with nobody signed in it is cancelled. Each test starts from a fresh MainActivity with
 * the login dialog dismissed, and tearDown signs out of both TestUser and LoginManager so no token
 * carries over to the next test. Background HTTP work is awaited by waitFor, which keeps the main
 * looper running while it polls.
 */
package com.selroNex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.brireren.idleangelandroid.MainActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.TestUser;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selroNex.sdk.R;
import com.selroNex.sdk.common.JsBridge;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.pay.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Facebook login from the login dialog, bind Facebook, share from the page. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private static final String LINK = "{\"\":\"https://127.0.0.1/share\"}";
    private MainActivity activity;
    private HttpServer server;
    /**
     * Copy-on-write because the server thread appends to it while the test thread polls its size.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // the SDK's parameter names are hidden (""), which xUtils leaves out: the body is empty
            requests.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 500 with length -1 sends no body, so every request fails; the tests only
            // check that a request was sent, never its outcome.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during startup run before the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialog.getInstance(activity).dismiss();
    }

    @After
    public void tearDown() {
        server.stop(0);
        TestUser.signOut();
        LoginManager.getInstance().logOut();
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about five seconds, running queued main-thread
     * work each time; the final assert makes a timeout fail the test.
     */
    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void waitForToast(int resId) {
        String text = activity.getString(resId);
        waitFor(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void facebookLoginGivesTokenAndUserIdToTheSdkThenChecksTheToken() {
        // The test user's id and token are expected to reappear as the dialog's openId and token.
        TestUser.signIn("10001", "Test User", "tok-10001");
        LoginDialog dialog = LoginDialog.getInstance(activity);

        dialog.loginWithFacebook(null, activity, "");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("tok-10001", dialog.token);
        assertEquals("10001", dialog.openId);
        assertEquals("10001", PrefsUtil.get(activity, "", ""));
        // After a successful login getInstance is expected to give a new dialog; in the cancelled
        // case below the same object comes back.
        assertNotSame(dialog, LoginDialog.getInstance(activity));
        // the token query answered (onResponse), which logs out of Facebook
        assertNull(AccessToken.getCurrentAccessToken());

        // The first submit uses the dialog's own URL and is expected to end in the login-fail
        // toast; only after facebookLoginUrl points at the local server does a request arrive
        // there.
        dialog.submitFacebookLogin();
        waitForToast(R.string.sdk_login_fail);
        dialog.facebookLoginUrl = serverUrl();
        dialog.submitFacebookLogin();
        waitFor(() -> requests.size() == 1);
        // The method followed by a space and an empty body.
        assertEquals("POST ", requests.get(0));
    }

    @Test
    public void facebookLoginWithNobodySignedInIsCancelled() {
        LoginDialog dialog = LoginDialog.getInstance(activity);

        dialog.loginWithFacebook(null, activity, "");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", dialog.token);
        assertNull(AccessToken.getCurrentAccessToken());
        assertSame(dialog, LoginDialog.getInstance(activity));
    }

    @Test
    public void bindFacebookSendsTheBindRequest() {
        TestUser.signIn("10002", "Bind User", "tok-10002");
        BindFacebookDialog dialog = BindFacebookDialog.getInstance(activity);
        // Pointed at the local server before the call, so the bind request can be seen in
        // requests.
        dialog.bindUrl = serverUrl();

        dialog.loginWithFacebook();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("tok-10002", dialog.facebookToken);
        assertEquals("10002", dialog.facebookUserId);
        waitFor(() -> requests.size() == 1);
        assertEquals("POST ", requests.get(0));
    }

    /**
     * Reads the private webView field by reflection to get the exact WebView the bridge evaluates
     * its scripts on.
     */
    private WebView bridgeWebView(JsBridge bridge) throws Exception {
        Field field = JsBridge.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(bridge);
    }

    @Test
    public void shareFromThePageToastsAndCallsTheScriptBack() throws Exception {
        TestUser.signIn("10003", "Share User", "tok-10003");
        JsBridge bridge = JsBridge.getInstance(activity, activity.findViewById(com.brireren.idleangelandroid.R.id.mWebview));
        WebView webView = bridgeWebView(bridge);

        bridge.facebookShare(LINK);
        waitForToast(R.string.sdk_share_success);
        // Waits until the bridge has evaluated its callback script on that WebView.
        waitFor(() -> "".equals(shadowOf(webView).getLastEvaluatedJavascript()));
        List<String> events = AppEventsLogger.getLoggedEvents();
        // The last logged app event is expected to be the share URL from LINK.
        assertEquals("https://127.0.0.1/share", events.get(events.size() - 1));

        // With nobody signed in, the second share is expected to end in the cancel toast.
        TestUser.signOut();
        bridge.facebookShare(LINK);
        waitForToast(R.string.sdk_share_cancel);
    }

    @Test
    public void aLoginResultReachesItsCallerOnceOnly() {
        final List<String> outcomes = new ArrayList<>();
        ConfigManager.getInstance().facebookLogin(null, activity, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult result) { outcomes.add("success"); }
            public void onCancel() { outcomes.add("cancel"); }
            public void onError(FacebookException error) { outcomes.add("error"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // the host forwards Facebook's activity result again (SdkCore calls both paths)
        ConfigManager.getInstance().handleActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        ConfigManager.getInstance().resultHandler.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);

        // The cancelled result is forwarded twice, yet exactly one "cancel" is expected, so the
        // callback must be dropped after its first delivery.
        assertEquals(List.of("cancel"), outcomes);
    }
}
