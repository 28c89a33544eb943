/*
 * Dialog that hides the soft keyboard when a touch begins outside the focused EditText. It then
 * passes the event on, so normal touch handling still happens, and subclasses get this behaviour
 * by extending it with their own theme.
 */
package com.selroNex.sdk.account;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selroNex.sdk.StringResolver;

public class KeyboardDismissDialog extends Dialog {
    public KeyboardDismissDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is checked, so each gesture hides the keyboard at most once.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            // Bounds use window coordinates and strict comparisons, so a touch exactly on an edge
            // counts as outside; for example, with left 100 and width 200, right is 300 and x 300
            // is outside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = v.getHeight() + top;
            int right = v.getWidth() + left;
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        // With no focused view, or a focused view that is not an EditText, the keyboard is left
        // alone.
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            ((InputMethodManager) getContext().getSystemService(StringResolver.decrypt(""))).hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
