/*
 * Shows an account panel for the given activity and keeps one cached dialog per activity. onCreate
 * inflates the layout and finds every view by tag. onStart then rereads the stored account values
 * from PrefsUtil each time the dialog appears, fills the type, name, email and phone fields, and
 * sets how the bind button looks and whether it can be clicked. onClick dispatches on the clicked
 * view's tag to the bind dialogs, the password reset dialog or a logout confirmation, whose
 * positive button starts FirstLoginActivity. Any dismiss clears the cached instance, so the next
 * getInstance builds a fresh dialog.
 */
package com.selroNex.sdk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroNex.sdk.FirstLoginActivity;
import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.pay.SdkBootstrap;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;

public class AccountDialog extends Dialog implements View.OnClickListener {
    /**
     * Shared dialog returned by getInstance; dismiss sets it back to null.
     */
    private static AccountDialog instance = null;
    /**
     * Application context, used for the user id preference and for the logout button labels.
     */
    private Context appContext = null;
    private Activity activity = null;
    private final String logTag = SdkConfig.logTagValue;
    private TextView accountTypeView;
    private TextView emailView;
    private TextView accountNameView;
    private TextView phoneView;
    private TextView emailLabelView;
    private TextView phoneLabelView;
    private TextView bindButton;
    private String userId;
    private String loginType;
    private String boundPhone;
    String bindFacebookUrl = SdkBootstrap.bindFacebookUrl;
    String pendingEmail = "";
    String pendingPhone = "";
    String pendingSecret = "";
    String pendingToken = "";
    String appId = SdkConfig.appId;
    String typeKeyB = SdkConfig.payHost;

    /**
     * Private so callers go through getInstance; the theme comes from a style resource looked up
     * by name.
     */
    private AccountDialog(Activity activity) {
        super(activity, ResUtil.getStyleId(activity, StringResolver.decrypt("")));
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
    }

    public static AccountDialog getInstance(Activity activity) {
        // A dialog is reused only for the same activity and a different activity gets a new one,
        // so the returned dialog is always tied to the activity passed in.
        if (instance == null || instance.activity != activity) {
            instance = new AccountDialog(activity);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), StringResolver.decrypt("")), null);
        // Width and height come from dimension resources rather than from wrap or match parent.
        setContentView(view, new LinearLayout.LayoutParams(ResUtil.getDimension(getContext(), StringResolver.decrypt("")), ResUtil.getDimension(getContext(), StringResolver.decrypt(""))));
        // Views are found by tag, and onClick compares against strings from the same resolver, so
        // the tags here, in onClick and in the layout must stay in step.
        this.bindButton = view.findViewWithTag(StringResolver.decrypt(""));
        this.bindButton.setOnClickListener(this);
        view.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);
        view.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);
        this.accountTypeView = view.findViewWithTag(StringResolver.decrypt(""));
        this.accountNameView = view.findViewWithTag(StringResolver.decrypt(""));
        this.emailView = view.findViewWithTag(StringResolver.decrypt(""));
        this.phoneView = view.findViewWithTag(StringResolver.decrypt(""));
        this.emailLabelView = view.findViewWithTag(StringResolver.decrypt(""));
        this.phoneLabelView = view.findViewWithTag(StringResolver.decrypt(""));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every value is reread on each start, so the panel reflects whatever was saved while it
        // was hidden; each read has an empty-string default, and the equals calls on loginType and
        // userId below rely on these values not being null.
        PrefsUtil.init(this.activity);
        String accountText = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");
        PrefsUtil.init(this.activity);
        this.loginType = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");
        PrefsUtil.init(this.appContext);
        // Unlike the other values, the user id is read through the application context rather than
        // the activity.
        this.userId = (String) PrefsUtil.get(this.appContext, StringResolver.decrypt(""), "");
        PrefsUtil.init(this.activity);
        this.boundPhone = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");
        PrefsUtil.init(this.activity);
        String phoneText = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");
        PrefsUtil.init(this.activity);
        String emailText = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");
        // The login type picks both the type label and whether the account name shows the stored
        // account text or the bound phone; if no branch matches, both views keep the text they
        // already had.
        if (this.loginType.equals(StringResolver.decrypt(""))) {
            this.accountTypeView.setText(R.string.sdk_account_guest_text);
            this.accountNameView.setText(accountText);
        } else if (this.loginType.equals(StringResolver.decrypt(""))) {
            this.accountTypeView.setText(R.string.sdk_account_90_text);
            this.accountNameView.setText(this.boundPhone);
        } else if (this.loginType.equals(StringResolver.decrypt(""))) {
            this.accountTypeView.setText(R.string.sdk_account_FB_text);
            this.accountNameView.setText(accountText);
        }
        // Labels are only ever hidden here and never shown again, so on a reused instance a label
        // hidden by an earlier empty value stays hidden.
        if (TextUtils.isEmpty(phoneText)) {
            this.phoneLabelView.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(emailText)) {
            this.emailLabelView.setVisibility(View.INVISIBLE);
        }
        Logger.log(this.logTag, StringResolver.decrypt("") + phoneText);
        Logger.log(this.logTag, StringResolver.decrypt("") + emailText);
        this.emailView.setText(emailText);
        this.phoneView.setText(phoneText);
        PrefsUtil.init(this.activity);
        // Bind state is judged from this value, while onClick uses boundPhone, which was read
        // above.
        String bindPhoneText = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");
        Logger.log(this.logTag, StringResolver.decrypt("") + bindPhoneText);
        // The three bind-button blocks run in order and each one changes the button only when its
        // condition holds. A later match therefore overrides an earlier one, and with no match the
        // button keeps its previous state.
        if (this.loginType.equals(StringResolver.decrypt("")) && TextUtils.isEmpty(bindPhoneText)) {
            this.bindButton.setBackgroundResource(R.drawable.sdk_button_selector);
            this.bindButton.setText(R.string.sdk_account_bind);
            this.bindButton.setClickable(true);
        } else if (this.loginType.equals(StringResolver.decrypt("")) && !TextUtils.isEmpty(bindPhoneText)) {
            this.bindButton.setBackgroundResource(R.drawable.sdk_btn_no_bg);
            this.bindButton.setText(R.string.sdk_has_bind);
            this.bindButton.setClickable(false);
        }
        if (this.loginType.equals(StringResolver.decrypt("")) && this.userId.equals(StringResolver.decrypt(""))) {
            this.bindButton.setBackgroundResource(R.drawable.sdk_button_selector);
            this.bindButton.setText(R.string.sdk_account_bind);
            this.bindButton.setClickable(true);
        } else if (this.loginType.equals(StringResolver.decrypt("")) && this.userId.equals(StringResolver.decrypt(""))) {
            this.bindButton.setBackgroundResource(R.drawable.sdk_btn_no_bg);
            this.bindButton.setText(R.string.sdk_has_bind);
            this.bindButton.setClickable(false);
        }
        // For this login type the button is always set. For example, a user id unlike the compared
        // value together with a non-empty bindPhoneText gives a disabled already-bound button and
        // returns early, while an empty bindPhoneText falls through to the enabled bind button.
        if (this.loginType.equals(StringResolver.decrypt(""))) {
            if (!this.userId.equals(StringResolver.decrypt("")) && !TextUtils.isEmpty(bindPhoneText)) {
                this.bindButton.setBackgroundResource(R.drawable.sdk_btn_no_bg);
                this.bindButton.setText(R.string.sdk_has_bind);
                this.bindButton.setClickable(false);
                return;
            }
            this.bindButton.setBackgroundResource(R.drawable.sdk_button_selector);
            this.bindButton.setText(R.string.sdk_account_bind);
            this.bindButton.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three tagged views registered in onCreate reach this method, so getTag is not
        // null here.
        if (v.getTag().equals(StringResolver.decrypt(""))) {
            // The first chain and the two ifs after it are independent, so one click can open more
            // than one dialog when several conditions hold. The isFinishing checks stop a window
            // from being added to an activity that is closing.
            if (this.loginType.equals(StringResolver.decrypt("")) && TextUtils.isEmpty(this.boundPhone)) {
                if (this.activity != null && !this.activity.isFinishing()) {
                    BindAccountDialog.getInstance(this.activity).show();
                }
            } else if (this.loginType.equals(StringResolver.decrypt("")) && !TextUtils.isEmpty(this.boundPhone) && this.activity != null && !this.activity.isFinishing()) {
                BindFacebookDialog.getInstance(this.activity).show();
            }
            if (this.loginType.equals(StringResolver.decrypt("")) && TextUtils.isEmpty(this.boundPhone) && this.activity != null && !this.activity.isFinishing()) {
                BindAccountDialog.getInstance(this.activity).show();
            }
            if (this.loginType.equals(StringResolver.decrypt("")) && this.userId.equals(StringResolver.decrypt("")) && this.activity != null && !this.activity.isFinishing()) {
                BindFacebookDialog.getInstance(this.activity).show();
            }
        } else if (v.getTag().equals(StringResolver.decrypt(""))) {
            if (this.activity != null && !this.activity.isFinishing()) {
                // A new reset dialog is built on every click, unlike the bind dialogs, which come
                // from getInstance.
                new PasswordResetDialog(this.activity).show();
            }
        } else if (v.getTag().equals(StringResolver.decrypt(""))) {
            showLogoutConfirm();
        }
    }

    /**
     * Both buttons share logoutListener, which tells them apart by its which argument; setButton
     * sets the positive button and setButton2 the negative one.
     */
    private void showLogoutConfirm() {
        String posBtn = this.appContext.getString(R.string.sdk_confirm);
        String negBtn = this.appContext.getString(R.string.sdk_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(R.string.sdk_account_tips2);
        alertDialog.setButton(posBtn, this.logoutListener);
        alertDialog.setButton2(negBtn, this.logoutListener);
        alertDialog.show();
    }

    /**
     * Only the positive button acts; the negative one just lets the alert close and leaves the
     * account dialog open.
     */
    DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    Intent intent = new Intent(AccountDialog.this.activity, FirstLoginActivity.class);
                    // CLEAR_TOP removes activities stacked above an existing FirstLoginActivity,
                    // and NEW_TASK allows the start as a new task entry.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(StringResolver.decrypt(""), StringResolver.decrypt(""));
                    AccountDialog.this.activity.startActivity(intent);
                    // The account dialog is dismissed after the start, which also clears the
                    // cached instance.
                    AccountDialog.this.dismiss();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void dismiss() {
        // The static reference is cleared on every dismissal, so a dismissed dialog is not handed
        // out again and the static field stops holding the activity.
        if (instance != null) {
            instance = null;
        }
        super.dismiss();
    }
}
