// Stand-in for the Facebook SDK's ShareDialog. There is no Facebook share screen here: a link
// that is not http(s) fails as Facebook's check fails it; else the share is answered at once,
// through the main looper and the callback manager registered with, as Facebook's screen answers
// through the activity result: cancelled when nobody is signed in to Facebook on this device
// (see TestUser), else OK with a post id of the test user.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.TestUser;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static int postCount = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onShareScreenResult(resultCode, callback);
                    }
                });
    }

    public void show(ShareLinkContent content) {
        Uri url = content.getContentUrl();
        String scheme = url == null ? null : url.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            final FacebookCallback<Sharer.Result> failed = callback;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (failed != null) {
                        failed.onError(new FacebookException("Content Url must be an http:// or https:// url"));
                    }
                }
            });
            return;
        }
        CallbackManagerImpl.answerScreen(callbackManager, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    private static boolean onShareScreenResult(int resultCode, FacebookCallback<Sharer.Result> callback) {
        TestUser user = TestUser.current();
        if (resultCode == Activity.RESULT_OK && user != null) {
            callback.onSuccess(new Sharer.Result(user.getUserId() + "_" + nextPostNumber()));
        } else if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Share failed: result code " + resultCode));
        }
        return true;
    }

    private static synchronized int nextPostNumber() {
        return ++postCount;
    }
}
