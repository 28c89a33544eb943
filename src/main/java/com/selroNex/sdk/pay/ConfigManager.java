/*
 * Singleton over the Facebook SDK for login, the current token, a Graph query of a token's user,
 * logout and link sharing. init lazily makes one AppEventsLogger and one CallbackManager carrying
 * a single login callback; facebookLogin parks its caller's callback and button in fields, which
 * that callback takes through takePendingLogin. Login and share results arrive only once the host
 * activity forwards onActivityResult to handleActivityResult.
 */
package com.selroNex.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.SdkConfig;

import java.util.Collections;

/**
 * Facebook 帮助类：登录、令牌查询、登出、分享，以及 Facebook 界面的 activity 结果
 */
public class ConfigManager {
    private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    private static final String GRAPH_PATH_ME = "me";
    private static final String GRAPH_FIELDS = "fields";
    /**
     * queryToken asks only for these, so its reply holds the user's id and name.
     */
    private static final String GRAPH_FIELDS_ME = "id,name";
    private static final String GRAPH_ACCESS_TOKEN = "access_token";

    /**
     * Made by the first getInstance and never replaced; logout leaves it in place.
     */
    private static ConfigManager instance;
    /**
     * Copied when the instance is built, so later changes to SdkConfig.logTagValue are not seen.
     */
    private final String logTag = SdkConfig.logTagValue;

    /** Facebook 的 CallbackManager：宿主 activity 把 activity 结果交给它 */
    public CallbackManager resultHandler;
    /**
     * Created once by init; share calls init first, so this is set before its success callback
     * logs an event.
     */
    private AppEventsLogger eventLogger;
    /**
     * The login waiting for its outcome and the button disabled for it, both guarded by this
     * object's lock; a newer facebookLogin replaces both before the older one is answered.
     */
    private FacebookCallback<LoginResult> pendingLogin;
    private Button pendingButton;

    public interface AuthListener {
        void onSuccess(AuthResult result);

        void onError(String errorMessage);
    }

    public static class AuthResult {
        public final String token;

        public AuthResult(String token) {
            this.token = token;
        }
    }

    public interface ResultListener {
        void onResponse(String result);

        void onFailure(String result);
    }

    public interface ShareListener {
        void onShareSuccess(String method);

        void onShareCancel();

        void onShareFail(String error);
    }

    private ConfigManager() {
    }

    /**
     * synchronized so concurrent first calls still make one instance.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Repeated calls keep the first logger and CallbackManager; the logger gets the application
     * context, so no Activity is kept.
     */
    public synchronized void init(Context context) {
        if (eventLogger == null) {
            eventLogger = AppEventsLogger.newLogger(context.getApplicationContext());
        }
        if (resultHandler == null) {
            resultHandler = CallbackManager.Factory.create();
            // Registered only when the CallbackManager is first made, so there is one login
            // callback; each outcome goes to the caller takePendingLogin returns, or is dropped
            // when none is waiting.
            LoginManager.getInstance().registerCallback(resultHandler, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    FacebookCallback<LoginResult> callback = takePendingLogin();
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onCancel() {
                    FacebookCallback<LoginResult> callback = takePendingLogin();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    FacebookCallback<LoginResult> callback = takePendingLogin();
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
        }
    }

    /** Facebook 登录；结果只交给本次调用者一次，按钮在等待结果时不可点 */
    public void facebookLogin(Button button, Activity activity, FacebookCallback<LoginResult> callback) {
        // A missing or finishing activity fails at once through onError without touching the
        // pending login; callback must not be null.
        if (activity == null || activity.isFinishing()) {
            callback.onError(new FacebookException("No activity to show the Facebook login in"));
            return;
        }
        // Must run before the login starts so the shared callback exists to deliver this result.
        init(activity);
        synchronized (this) {
            pendingLogin = callback;
            pendingButton = button;
        }
        if (button != null) {
            // Disabled so a second tap can't start another login meanwhile; takePendingLogin turns
            // it back on for any outcome.
            button.setEnabled(false);
        }
        Logger.log(logTag, "Facebook login");
        // The login screen's result reaches the callback only through handleActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList(PERMISSION_PUBLIC_PROFILE));
    }

    private FacebookCallback<LoginResult> takePendingLogin() {
        FacebookCallback<LoginResult> callback;
        Button button;
        // Read and cleared in one locked step, so each outcome reaches a callback at most once and
        // a later duplicate finds null.
        synchronized (this) {
            callback = pendingLogin;
            button = pendingButton;
            pendingLogin = null;
            pendingButton = null;
        }
        if (button != null) {
            button.setEnabled(true);
        }
        if (callback == null) {
            Logger.log(logTag, "Facebook login result with no login waiting for it");
        }
        return callback;
    }

    /** 当前 Facebook 登录的令牌 */
    public void requestAuth(AuthListener listener) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Answers synchronously from the token the Facebook SDK holds; no token, or an empty one,
        // counts as not signed in.
        if (accessToken == null || TextUtils.isEmpty(accessToken.getToken())) {
            listener.onError("Not signed in to Facebook");
            return;
        }
        listener.onSuccess(new AuthResult(accessToken.getToken()));
    }

    /** 用令牌向 Facebook Graph API 查询其用户 */
    public void queryToken(String token, final ResultListener listener) {
        if (TextUtils.isEmpty(token)) {
            listener.onFailure("No token to query");
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString(GRAPH_FIELDS, GRAPH_FIELDS_ME);
        parameters.putString(GRAPH_ACCESS_TOKEN, token);
        // No AccessToken object is attached; the access_token parameter set below decides whose
        // profile comes back.
        GraphRequest request = GraphRequest.newGraphPathRequest(null, GRAPH_PATH_ME, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    listener.onFailure(error.getErrorMessage());
                } else {
                    listener.onResponse(String.valueOf(response.getJSONObject()));
                }
            }
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void logout() {
        // Only the SDK's login is cleared; a pending login callback and the CallbackManager stay
        // as they are.
        LoginManager.getInstance().logOut();
    }

    /**
     * 分享链接 social 到 Facebook；分享成功时记下 Facebook 事件 event（不为空时），
     * 并把 Facebook 给的帖子 id 交给 onShareSuccess
     */
    public void share(Activity activity, String social, final String event, final ShareListener listener) {
        if (TextUtils.isEmpty(social)) {
            listener.onShareFail("No link to share");
            return;
        }
        init(activity);
        ShareDialog shareDialog = new ShareDialog(activity);
        // Each share makes a new dialog whose callback sits on the shared CallbackManager, so its
        // result also depends on handleActivityResult.
        shareDialog.registerCallback(resultHandler, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The event is logged only for a completed share, never on cancel or error.
                if (!TextUtils.isEmpty(event)) {
                    eventLogger.logEvent(event);
                }
                listener.onShareSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onShareFail(error.getMessage());
            }
        });
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(social)).build());
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultHandler == null) {
            return;
        }
        // handled is false for results Facebook does not own; it is only logged, not returned.
        boolean handled = resultHandler.onActivityResult(requestCode, resultCode, data);
        Logger.log(logTag, "Activity result " + requestCode + " handled by Facebook: " + handled);
    }
}
