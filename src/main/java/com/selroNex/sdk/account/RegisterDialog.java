/*
 * Shows a modal sign-up form inside the given activity, checks the email, password, confirmation
 * and agreement box locally, and then posts a signed form to the registration URL. getInstance
 * keeps one dialog per activity, and onCreate must run before onStart, onClick or a submission,
 * because those use the views and logger it sets up. On a success status the returned tokens and
 * account data are written to preferences and the game URL is posted on the event bus. After that
 * this dialog, both login dialogs and the host activity are closed, and dismiss clears the shared
 * instance so the next getInstance builds a new dialog.
 */
package com.selroNex.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.selroNex.sdk.R;
import com.selroNex.sdk.ShowWebActivity;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.model.ValueHolder;
import com.selroNex.sdk.common.AnalyticsTracker;
import com.selroNex.sdk.common.EventBus;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.ToastUtil;
import com.selroNex.sdk.common.Validator;
import com.selroNex.sdk.pay.SdkBootstrap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterDialog extends KeyboardDismissDialog implements View.OnClickListener {

    /**
     * Host activity, compared by identity in getInstance and used for toasts, preferences, the
     * agreement screen and the final finish().
     */
    private Activity activity = null;

    private final String logTag = SdkConfig.logTagValue;

    EditText emailInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    CheckBox agreementCheckBox;

    /**
     * Empty until the first submission, when submitRegistration fills it from Logger.getChannel.
     */
    String channel = "";
    /**
     * Read once when the dialog is constructed, so later changes to SdkConfig.appId do not reach a
     * dialog that already exists.
     */
    String appId = SdkConfig.appId;

    /**
     * Also captured at construction, unlike the agreement URL, which onClick reads fresh on each
     * tap.
     */
    String registerUrl = SdkBootstrap.registerUrl;

    AppEventsLogger eventLogger;

    /**
     * Both are rebuilt on every submission; formKeys holds the key order of the LinkedHashMap so
     * the signature string follows insertion order.
     */
    Map<String, String> formParams;
    List<String> formKeys;
    /**
     * One shared dialog across the process; it is replaced when a different activity asks for it
     * and cleared by dismiss.
     */
    private static RegisterDialog instance;

    private ImageView passwordToggle;
    private ImageView confirmPasswordToggle;
    /**
     * False means the next tap on the matching toggle reveals the text; each field keeps its own
     * flag.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;

    /**
     * Returns the cached dialog only when it belongs to the same activity. For example, a call
     * with activity A and then one with activity B stores a new dialog for B, and a second call
     * with B returns that same object.
     */
    public static RegisterDialog getInstance(Activity activity) {
        if (null == instance || instance.activity != activity) {
            instance = new RegisterDialog(activity);
            // Taps outside the window do not close the form; only the close controls or a
            // successful registration do.
            instance.setCanceledOnTouchOutside(false);
        }
        return instance;
    }

    private RegisterDialog(Activity activity) {
        super(activity, ResUtil.getStyleId(activity, StringResolver.decrypt("")));
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Created here and used in the HTTP success callback, so a submission depends on onCreate
        // having run.
        eventLogger = AppEventsLogger.newLogger(activity);
        View registerDialogView = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), StringResolver.decrypt("")), null);

        // The window size comes from two dimension resources rather than from the layout's own
        // parameters.
        setContentView(registerDialogView, new LinearLayout.LayoutParams(
                ResUtil.getDimension(getContext(), StringResolver.decrypt("")),
                ResUtil.getDimension(getContext(), StringResolver.decrypt(""))));

        // Views are found by tag, not by id, so these tag values must match the inflated layout.
        emailInput = registerDialogView.findViewWithTag(StringResolver.decrypt(""));
        passwordInput = registerDialogView.findViewWithTag(StringResolver.decrypt(""));
        confirmPasswordInput = registerDialogView.findViewWithTag(StringResolver.decrypt(""));
        agreementCheckBox = registerDialogView.findViewWithTag(StringResolver.decrypt(""));

        // These four controls send their clicks to onClick, which tells them apart only by tag.
        registerDialogView.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);
        registerDialogView.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);
        registerDialogView.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);
        registerDialogView.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);

        passwordToggle = registerDialogView.findViewWithTag(StringResolver.decrypt(""));
        passwordToggle.setOnClickListener(this);
        confirmPasswordToggle = registerDialogView.findViewWithTag(StringResolver.decrypt(""));
        confirmPasswordToggle.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog is shown, so an unchecked agreement box is checked again on
        // the next show.
        agreementCheckBox.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag().equals(StringResolver.decrypt(""))) {
            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();

            // All four checks are computed first. Submission happens only if all pass; otherwise
            // only the first failure in the order password, confirmation, email, agreement is
            // toasted. For example, a bad email plus a mismatched confirmation shows only the
            // confirmation message.
            boolean isEmailValid = !TextUtils.isEmpty(email) && Validator.isValidEmail(email);
            boolean isAgreedToTerms = agreementCheckBox.isChecked();
            boolean isPasswordValid = Validator.isValidPassword(password);
            // An empty password counts as a failed confirmation even when both fields are empty.
            boolean isConfirmPasswordValid = !TextUtils.isEmpty(password) && password.equals(confirmPassword);

            if (isEmailValid && isPasswordValid && isAgreedToTerms && isConfirmPasswordValid) {
                submitRegistration(email, password);
            } else if (!isPasswordValid) {
                ToastUtil.show(activity, R.string.register_user_pwd_error);
            } else if (!isConfirmPasswordValid) {
                ToastUtil.show(activity, R.string.text_confirm_password_error);
            } else if (!isEmailValid) {
                ToastUtil.show(activity, R.string.sdk_text_email_error);
            } else if (!isAgreedToTerms) {
                ToastUtil.show(activity, R.string.text_user_agreement1_error);
            }
        } else if (v.getTag().equals(StringResolver.decrypt(""))) {
            // This tag and the next both just close the dialog, which also clears the shared
            // instance.
            dismiss();
        } else if (v.getTag().equals(StringResolver.decrypt(""))) {
            dismiss();
        } else if (v.getTag().equals(StringResolver.decrypt(""))) {
            String userAgreementUrl = SdkBootstrap.agreementUrl;
            Intent intent = new Intent(activity, ShowWebActivity.class);
            // NEW_TASK lets the agreement page open as its own task while the dialog stays up.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(StringResolver.decrypt(""), userAgreementUrl);
            activity.startActivity(intent);
        } else if (v.getTag().equals(StringResolver.decrypt(""))) {
            try {
                if (!passwordVisible) {
                    // The toggle's selected state mirrors the flag.
                    // HideReturnsTransformationMethod shows the plain text and
                    // PasswordTransformationMethod masks it again.
                    passwordToggle.setSelected(true);
                    passwordVisible = true;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordToggle.setSelected(false);
                    passwordVisible = false;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getTag().equals(StringResolver.decrypt(""))) {
            try {
                if (!confirmPasswordVisible) {
                    // Same toggle logic for the confirmation field, with its own independent flag
                    // and icon.
                    confirmPasswordToggle.setSelected(true);
                    confirmPasswordVisible = true;
                    confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirmPasswordToggle.setSelected(false);
                    confirmPasswordVisible = false;
                    confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Collects the device id, attribution id and channel, and records the registration start
     * before any request is sent.
     */
    private void submitRegistration(String userName, String password) {
        String adjustId = Adjust.getAdid();
        int devId = Logger.getDevId(activity);
        AnalyticsTracker.getInstance(activity).trackRegisterStart();
        channel = Logger.getChannel(activity);

        // The password is encrypted with SdkConfig.encryptKey and then encoded, and this same
        // value goes into both the signature and the body.
        String encryptedPassword = Logger.encode(Logger.encrypt(password, SdkConfig.encryptKey));

        // Only these five fields are signed, in the order username, password, channel id, app id,
        // channel.
        formParams = new LinkedHashMap<String, String>();
        formParams.put(StringResolver.decrypt(""), userName);
        formParams.put(StringResolver.decrypt(""), encryptedPassword);
        formParams.put(StringResolver.decrypt(""), SdkConfig.channelId);
        formParams.put(StringResolver.decrypt(""), appId);
        formParams.put(StringResolver.decrypt(""), channel);

        formKeys = new ArrayList<String>();
        Iterator<String> it = formParams.keySet().iterator();
        while (it.hasNext()) {
            formKeys.add(it.next());
        }

        // The signature covers the form fields in insertion order, followed by the sign key
        StringBuffer formParamString = new StringBuffer();
        // For two entries a=1 and b=2, the string is a, separator, 1, separator, b, separator, 2,
        // separator, with the sign key appended after the loop.
        for (int k = 0; k < formKeys.size(); k++) {
            String key = formKeys.get(k);
            formParamString.append(key + StringResolver.decrypt("") + formParams.get(key) + StringResolver.decrypt(""));
        }
        String params_text = formParamString.toString() + SdkConfig.signKey;
        String sign = ResUtil.digest(params_text);
        // The body repeats the five signed fields with the same values. The sign, device id, push
        // token, attribution id and ad id are added after them but are not part of the signed
        // string.
        RequestParams params = new RequestParams(registerUrl);
        params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        params.addBodyParameter(StringResolver.decrypt(""), userName);
        params.addBodyParameter(StringResolver.decrypt(""), encryptedPassword);
        params.addBodyParameter(StringResolver.decrypt(""), SdkConfig.channelId);
        params.addBodyParameter(StringResolver.decrypt(""), appId);
        params.addBodyParameter(StringResolver.decrypt(""), channel);
        params.addBodyParameter(StringResolver.decrypt(""), sign);
        // The device id is sent as its decimal string.
        params.addBodyParameter(StringResolver.decrypt(""), "" + devId);
        params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.pushToken);
        params.addBodyParameter(StringResolver.decrypt(""), adjustId);
        params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.googleAdId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // This event is logged for every response the server delivers, before the status
                // code is checked.
                eventLogger.logEvent(StringResolver.decrypt(""));
                try {
                    JSONObject json = new JSONObject(result);
                    // Status 0 means success. Any parse, missing-key or cast error jumps to the
                    // catch below, which only prints the trace and shows no toast.
                    int status_code = (int) json.get(StringResolver.decrypt(""));
                    if (status_code == 0) {
                        JSONObject data = (JSONObject) json.get(StringResolver.decrypt(""));
                        String userName = data.getString(StringResolver.decrypt(""));
                        String uid = data.getString(StringResolver.decrypt(""));
                        String accessToken = data.getString(StringResolver.decrypt(""));
                        String encryptedPassword = data.getString(StringResolver.decrypt(""));
                        String secret = data.getString(StringResolver.decrypt(""));
                        String encodeAccessToken = data.getString(StringResolver.decrypt(""));
                        String encodeUid = data.getString(StringResolver.decrypt(""));

                        // init is called before each put throughout this block.
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), encodeAccessToken);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), encodeUid);
                        // The login is tracked once the encoded token and uid have been stored.
                        AnalyticsTracker.getInstance(activity).trackLogin(uid, StringResolver.decrypt(""));

                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), accessToken);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), secret);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), uid);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), userName);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), encryptedPassword);
                        PrefsUtil.init(activity);
                        PrefsUtil.put(activity, StringResolver.decrypt(""), StringResolver.decrypt(""));

                        // The game URL is read after all preference writes, so if it is missing
                        // the account data is already saved but no dialog is closed.
                        String gameUrl = data.getString(StringResolver.decrypt(""));

                        // Subscribers on the event bus receive the game URL wrapped in a
                        // ValueHolder.
                        EventBus.post(new ValueHolder(gameUrl));

                        // Closes this dialog, both login dialogs and then the host activity, in
                        // that order.
                        dismiss();
                        LoginDialog2.getInstance(activity).dismiss();
                        LoginDialog.getInstance(activity).dismiss();
                        activity.finish();
                    } else if (status_code == 100214) {
                        ToastUtil.show(activity, R.string.code100214_user_name_error);
                    } else if (status_code == 100213) {
                        ToastUtil.show(activity, R.string.code100213_email_error);
                    } else if (status_code == 100212) {
                        ToastUtil.show(activity, R.string.code100212_user_name_hasbind);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure reported by the HTTP client shows the same network-failure
                // toast.
                ToastUtil.show(activity, R.string.sdk_network_fail);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != instance) {
            instance = null;
        }
    }

}
