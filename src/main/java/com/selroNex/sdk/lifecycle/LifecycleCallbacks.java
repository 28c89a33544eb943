/*
 * Base set of lifecycle hooks with empty bodies, so a subclass overrides only the events it needs
 * and can call super from each one.
 */
package com.selroNex.sdk.lifecycle;

import android.app.Activity;
import android.content.Intent;

import com.selroNex.sdk.callback.ActivityResultListener;
import com.selroNex.sdk.callback.SdkCallback;

public abstract class LifecycleCallbacks {
    public void onCreate(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, ActivityResultListener resultListener) {
    }

    public void onResume(Activity activity, String msg) {
    }

    /**
     * The permissions varargs may be empty when no names are passed.
     */
    public void onRequestPermissions(Activity activity, String result, String... permissions) {
    }

    public void onInit(SdkCallback callback, Activity activity, String msg) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onPause(Activity activity, String msg) {
    }

    public void onStop(Activity activity, String msg) {
    }

    public void onRestart(Activity activity, String msg) {
    }
}
