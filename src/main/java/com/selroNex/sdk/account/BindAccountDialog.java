/*
 * Shows a dialog that lets the current user attach an email and password to their account.
 * getInstance keeps one dialog per Activity. onCreate inflates the layout and wires click handlers
 * onto views found by tag. onStart fills the account name and type from PrefsUtil, and locks the
 * form when a stored email is present. A click on the bind control checks the email, password and
 * confirmation, then bindAccount signs the fields and posts them with xUtils. On a zero result
 * code the email is saved, this dialog and the AccountDialog close, and a ValueHolder event is
 * posted through EventBus.
 */
package com.selroNex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.model.ValueHolder;
import com.selroNex.sdk.common.EventBus;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.ToastUtil;
import com.selroNex.sdk.common.Validator;
import com.selroNex.sdk.pay.SdkBootstrap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 绑定账号对话框
 */
public class BindAccountDialog extends KeyboardDismissDialog implements View.OnClickListener {
    private final String logTag = SdkConfig.logTagValue;
    /**
     * Single cached dialog used by getInstance. It is replaced whenever a different Activity asks
     * for it.
     */
    private static BindAccountDialog instance = null;
    /**
     * Application context, used for the toasts in this class.
     */
    private Context context = null;
    private Activity activity = null;
    /**
     * These are rebuilt on each bindAccount call. params keeps insertion order, which fixes the
     * order of fields in the signed string.
     */
    String deviceId = "";
    Map<String, String> params;
    List<String> keys;
    String appId = SdkConfig.appId;
    /**
     * Read once when the dialog object is built, so a later change to SdkBootstrap.bindEmailUrl
     * reaches only a newly built instance.
     */
    String bindUrl = SdkBootstrap.bindEmailUrl;
    /**
     * Track whether each password field currently shows plain text. onClick flips them together
     * with the toggle icons.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;
    private ImageView passwordToggle;
    private ImageView confirmToggle;
    private EditText emailField;
    private ImageView clearButton;
    private TextView accountNameText;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private TextView accountTypeText;
    private Button bindButton;

    /**
     * Private so that callers go through getInstance. The window style id is looked up by name
     * through ResUtil.
     */
    private BindAccountDialog(Activity activity) {
        super(activity, ResUtil.getStyleId(activity, StringResolver.decrypt("")));
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }

    /**
     * Returns the cached dialog when it was built for the same Activity, compared by reference;
     * otherwise it builds a new one that ignores touches outside its window. Example: opening
     * twice from Activity A reuses one object, then opening from B replaces it.
     */
    public static BindAccountDialog getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new BindAccountDialog(activity);
            instance.setCanceledOnTouchOutside(false);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(getContext())
                .inflate(ResUtil.getLayoutId(getContext(), StringResolver.decrypt("")), null);
        // Gives the root a fixed width and height read from dimension resources, instead of the
        // layout's own size.
        setContentView(view, new LinearLayout.LayoutParams(ResUtil.getDimension(getContext(), StringResolver.decrypt("")),
                ResUtil.getDimension(getContext(), StringResolver.decrypt(""))));

        // Views are located by tag rather than id. Each tag must exist in the inflated layout, or
        // the following setOnClickListener call throws NullPointerException.
        emailField = view.findViewWithTag(StringResolver.decrypt(""));
        emailField.setOnClickListener(this);

        // The two password fields get no listener; they are read only when the bind control is
        // clicked.
        passwordField = view.findViewWithTag(StringResolver.decrypt(""));
        confirmPasswordField = view.findViewWithTag(StringResolver.decrypt(""));

        accountTypeText = view.findViewWithTag(StringResolver.decrypt(""));
        accountNameText = view.findViewWithTag(StringResolver.decrypt(""));

        bindButton = view.findViewWithTag(StringResolver.decrypt(""));
        bindButton.setOnClickListener(this);

        View backButton = view.findViewWithTag(StringResolver.decrypt(""));
        backButton.setOnClickListener(this);

        clearButton = view.findViewWithTag(StringResolver.decrypt(""));
        clearButton.setOnClickListener(this);

        passwordToggle = view.findViewWithTag(StringResolver.decrypt(""));
        passwordToggle.setOnClickListener(this);

        confirmToggle = view.findViewWithTag(StringResolver.decrypt(""));
        confirmToggle.setOnClickListener(this);

        View closeButton = view.findViewWithTag(StringResolver.decrypt(""));
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Runs every time the dialog is shown, so the views are refreshed from PrefsUtil on each
        // show, not only on first creation.
        super.onStart();

        // PrefsUtil.init is called before each read, as throughout this class, and each read falls
        // back to an empty string when nothing is stored.
        PrefsUtil.init(activity);
        String userName = (String) PrefsUtil.get(activity, StringResolver.decrypt(""), "");
        PrefsUtil.init(activity);
        String userType = (String) PrefsUtil.get(activity, StringResolver.decrypt(""), "");
        PrefsUtil.init(activity);
        String email = (String) PrefsUtil.get(activity, StringResolver.decrypt(""), "");

        // Picks one of three account-type labels. If the stored type matches none of them, the
        // label keeps whatever text it already had.
        if (userType.equals(StringResolver.decrypt(""))) {
            accountTypeText.setText(R.string.sdk_account_guest_text);
        } else if (userType.equals(StringResolver.decrypt(""))) {
            accountTypeText.setText(R.string.sdk_account_90_text);
        } else if (userType.equals(StringResolver.decrypt(""))) {
            accountTypeText.setText(R.string.sdk_account_FB_text);
        }
        accountNameText.setText(userName);

        // A stored, non-empty email makes the form read-only: the field shows that email and takes
        // no input, and the button shows the bound state and stops taking clicks.
        if (!email.equals(StringResolver.decrypt("")) && !TextUtils.isEmpty(email)) {
            emailField.setText(email);
            emailField.setEnabled(false);
            emailField.setFocusable(false);
            emailField.setKeyListener(null);
            bindButton.setBackgroundResource(R.drawable.sdk_btn_no_bg);
            bindButton.setText(R.string.sdk_has_bind);
            bindButton.setClickable(false);
        } else {
            // Otherwise the email field is cleared and re-enabled, so any half-typed email is lost
            // each time the dialog is shown again.
            emailField.setText("");
            emailField.setEnabled(true);
            emailField.setFocusable(true);
            bindButton.setBackgroundResource(R.drawable.sdk_button_selector);
            bindButton.setText(R.string.sdk_user_bind);
            bindButton.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's tag. The first branch calls bindAccount only when all
        // three checks pass; otherwise it shows one toast for the first failing check, in the
        // order email, password, confirmation. Example: a valid email and password with a
        // different confirmation gives only the confirmation toast.
        if (v.getTag().equals(StringResolver.decrypt(""))) {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            String confirmPassword = confirmPasswordField.getText().toString();
            boolean isEmailValid = Validator.isValidEmail(email);
            boolean isPasswordValid = Validator.isValidPassword(password);
            boolean isPasswordsMatch = password.equals(confirmPassword);
            if (isEmailValid && isPasswordValid && isPasswordsMatch) {
                bindAccount(email, password);
            } else if (!isEmailValid) {
                ToastUtil.show(context, R.string.sdk_text_email_error);
            } else if (!isPasswordValid) {
                ToastUtil.show(context, R.string.register_user_pwd_error);
            } else if (!isPasswordsMatch) {
                ToastUtil.show(context, R.string.text_confirm_password_error);
            }
        } else if(v.getTag().equals(StringResolver.decrypt(""))){
            // Closes only this dialog.
            dismiss();
        } else if(v.getTag().equals(StringResolver.decrypt(""))){
            // Closes the AccountDialog for the same Activity as well as this one.
            AccountDialog.getInstance(activity).dismiss();
            dismiss();
        }else if(!v.getTag().equals(StringResolver.decrypt(""))){
            if (v.getTag().equals(StringResolver.decrypt(""))) {
                try {
                    // Switches between plain text (HideReturnsTransformationMethod) and masked
                    // text (PasswordTransformationMethod), keeping the icon's selected state in
                    // step with the flag.
                    if (!passwordVisible) {
                        passwordToggle.setSelected(true);
                        passwordVisible = true;

                        passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordToggle.setSelected(false);
                        passwordVisible = false;
                        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                
            } else if(v.getTag().equals(StringResolver.decrypt(""))){
                // Same toggle logic for the confirmation field, with its own flag so the two
                // fields switch independently.
                try {
                    if (!confirmPasswordVisible) {
                        confirmToggle.setSelected(true);
                        confirmPasswordVisible = true;

                        confirmPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        confirmToggle.setSelected(false);
                        confirmPasswordVisible = false;
                        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                
            }
        }
    }

    /**
     * Builds and posts the signed form for email binding. The user name and token come from
     * PrefsUtil. The password is encrypted with SdkConfig.encryptKey and then encoded through
     * Logger before it is sent.
     */
    private void bindAccount(String email, String password) {
        this.deviceId = Logger.getDeviceId(activity);
        PrefsUtil.init(this.context);
        String userName = (String) PrefsUtil.get(this.context, StringResolver.decrypt(""), "");
        PrefsUtil.init(this.context);
        String token = (String) PrefsUtil.get(this.context, StringResolver.decrypt(""), "");
        String newPassword = Logger.encode(Logger.encrypt(password, SdkConfig.encryptKey));
        // LinkedHashMap keeps insertion order, so the signed string lists the fields in the order
        // they are put here.
        params = new LinkedHashMap<>();
        this.params.put(StringResolver.decrypt(""), SdkConfig.channelId);
        this.params.put(StringResolver.decrypt(""), userName);
        this.params.put(StringResolver.decrypt(""), this.appId);
        this.params.put(StringResolver.decrypt(""), this.deviceId);
        this.params.put(StringResolver.decrypt(""), token);
        this.params.put(StringResolver.decrypt(""), email);
        this.params.put(StringResolver.decrypt(""), newPassword);

        // Copies the map's keys in that same insertion order.
        keys = new ArrayList<>();
        for (String key : this.params.keySet()) {
            this.keys.add(key);
        }
        StringBuffer data = new StringBuffer();
        // Each entry appends its key, a separator, its value and a trailing separator, in map
        // order.
        for (int i = 0; i < this.keys.size(); i++) {
            String key = this.keys.get(i);
            data.append(key + StringResolver.decrypt("") + this.params.get(key) + StringResolver.decrypt(""));
        }
        // The signature is a ResUtil.digest over the joined string followed by SdkConfig.signKey.
        String sign = ResUtil.digest(data.toString() + SdkConfig.signKey);
        Logger.log(this.logTag, StringResolver.decrypt("") + this.bindUrl);
        RequestParams param = new RequestParams(this.bindUrl);

        // The body fields carry the same values as the signed map, in the same order, with the
        // signature added last.
        param.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        param.addBodyParameter(StringResolver.decrypt(""), SdkConfig.channelId);
        param.addBodyParameter(StringResolver.decrypt(""), userName);
        param.addBodyParameter(StringResolver.decrypt(""), this.appId);
        param.addBodyParameter(StringResolver.decrypt(""), this.deviceId);
        param.addBodyParameter(StringResolver.decrypt(""), token);
        param.addBodyParameter(StringResolver.decrypt(""), email);
        param.addBodyParameter(StringResolver.decrypt(""), newPassword);
        param.addBodyParameter(StringResolver.decrypt(""), sign);

        // xUtils runs the post asynchronously, and the result arrives later through this callback.
        x.http().post(param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.log(BindAccountDialog.this.logTag, StringResolver.decrypt("") + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The code is cast straight to Integer. A missing key or a non-integer value
                    // throws into the catch below, which shows the network failure toast.
                    int resultCode = (Integer) jsonObject.get(StringResolver.decrypt(""));
                    Logger.log(BindAccountDialog.this.logTag, StringResolver.decrypt("") + jsonObject.toString());
                    // Zero means success. The email is stored so that the next onStart shows the
                    // form as bound, then both dialogs close and an event is posted.
                    if (resultCode == 0) {
                        PrefsUtil.init(BindAccountDialog.this.activity);
                        PrefsUtil.put(BindAccountDialog.this.activity, StringResolver.decrypt(""), email);
                        if ((AccountDialog.getInstance(BindAccountDialog.this.activity) != null) && AccountDialog.getInstance(BindAccountDialog.this.activity).isShowing()) {
                            AccountDialog.getInstance(BindAccountDialog.this.activity).dismiss();
                        }
                        BindAccountDialog.this.dismiss();
                        ToastUtil.show(BindAccountDialog.this.context, R.string.user_name_bindSuccess);

                        EventBus.post(new ValueHolder(StringResolver.decrypt("")));
                    } else if (resultCode == 100103) {
                        ToastUtil.show(BindAccountDialog.this.context, R.string.code100103_sdk_user_dot_exist);
                    } else if (resultCode == 100212) {
                        ToastUtil.show(BindAccountDialog.this.context, R.string.code100212_user_name_hasbind);
                    } else if (resultCode == 100213) {
                        ToastUtil.show(BindAccountDialog.this.context, R.string.code100213_email_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(BindAccountDialog.this.context, R.string.sdk_network_fail);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport failures are logged and reported with the same network failure toast
                // used for bad responses.
                Logger.log(BindAccountDialog.this.logTag, StringResolver.decrypt("") + throwable.toString());
                ToastUtil.show(BindAccountDialog.this.context, R.string.sdk_network_fail);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
