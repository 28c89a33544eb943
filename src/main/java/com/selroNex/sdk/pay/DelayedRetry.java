/*
 * One object is both the delayed task and the dialog's button listener: start posts it to the main
 * looper, run shows the message, and onClick opens this app's store page. With needsUpdate, every
 * confirm schedules start again.
 */
package com.selroNex.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.selroNex.sdk.R;
import com.selroNex.sdk.common.Logger;

/**
 * 新版本提示：稍后在界面上提示更新，确认后打开商店页面；
 * 必须更新时提示不能关闭，返回界面后再次提示
 */
public class DelayedRetry implements Runnable, DialogInterface.OnClickListener {
    private static final long DELAY_MILLIS = 1000L;

    private final Activity activity;
    private final String latestVersion;
    private final String currentVersion;
    private final boolean needsUpdate;
    /**
     * Main looper, so the dialog is always built on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DelayedRetry(Activity activity, String latestVersion, String currentVersion, boolean needsUpdate) {
        this.activity = activity;
        this.latestVersion = latestVersion;
        this.currentVersion = currentVersion;
        this.needsUpdate = needsUpdate;
    }

    public void start() {
        handler.postDelayed(this, DELAY_MILLIS);
    }

    @Override
    public void run() {
        // A finishing activity ends the cycle: no dialog, no further retries.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.sdk_update_message, latestVersion, currentVersion))
                .setCancelable(!needsUpdate)
                .setPositiveButton(R.string.sdk_confirm, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.goToRating(activity, null);
        if (needsUpdate) {
            // The button closes the dialog, so this brings it back one second later.
            start();
        }
    }
}
