/*
 * Keeps at most one loading dialog in a static field. Each show call dismisses any dialog already
 * showing and builds a new one, and hideLoading dismisses it and clears the field. All three
 * static entry points are synchronized on the class, so calls from different threads do not
 * interleave.
 */
package com.selroNex.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selroNex.sdk.R;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener {
    private static volatile LoadingDialog instance;
    private WeakReference<Context> contextRef;

    private LoadingDialog(Context context, CharSequence message) {
        super(context, R.style.CustomProgressDialog);
        this.contextRef = new WeakReference<>(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_progress, null);
        TextView tvMessage = contentView.findViewById(R.id.tv_message);
        // An empty or null message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Context context = this.contextRef.get();
    }

    public static synchronized void showLoading(Context context, CharSequence text) {
        // Plain showLoading builds a dialog the user cannot cancel.
        showLoadingCancelable(context, text, false);
    }

    public static synchronized void showLoadingCancelable(Context context, CharSequence text, boolean cancelable) {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        // A null or non-Activity context shows nothing and leaves the field as it was.
        if (context != null && (context instanceof Activity)) {
            instance = new LoadingDialog(context, text);
            instance.setCancelable(cancelable);
            // The isFinishing check keeps the dialog from attaching to an activity that is
            // closing.
            if (instance != null && !instance.isShowing() && !((Activity) context).isFinishing()) {
                instance.show();
            }
        }
    }

    public static synchronized void hideLoading() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        // The field is cleared even when the dialog was not showing.
        instance = null;
    }
}
