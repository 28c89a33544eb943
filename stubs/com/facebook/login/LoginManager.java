// Stand-in for the Facebook SDK's LoginManager. There is no Facebook login screen here: a login
// is answered at once, through the main looper, by the callback manager registered last, as
// Facebook's screen answers through the activity result: cancelled when nobody is signed in to
// Facebook on this device (see TestUser), else OK, which makes the test user's token the current
// AccessToken and gives a LoginResult with the permissions asked for.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.TestUser;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    private CallbackManager callbackManager;
    private Set<String> askedPermissions = new LinkedHashSet<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginScreenResult(resultCode, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        askedPermissions = new LinkedHashSet<>(permissions);
        CallbackManagerImpl.answerScreen(callbackManager, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onLoginScreenResult(int resultCode, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        TestUser user = TestUser.current();
        if (resultCode != Activity.RESULT_OK || user == null) {
            callback.onError(new FacebookException("Login failed: result code " + resultCode));
            return true;
        }
        AccessToken token = new AccessToken(user.getToken(), user.getUserId());
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(askedPermissions));
        return true;
    }
}
