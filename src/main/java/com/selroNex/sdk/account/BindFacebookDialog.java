/*
 * Shows a dialog that links the current account to a Facebook login. getInstance keeps one dialog
 * per Activity, onCreate wires handlers onto views found by tag, and onStart shows the bound or
 * unbound state from the stored user type. The bind control starts a Facebook login through
 * ConfigManager. On success the access token and user id are saved to PrefsUtil, the dialog
 * closes, and bindFacebookAccount signs the stored fields and posts them with xUtils. A zero
 * result code stores a fixed value in PrefsUtil, closes the AccountDialog and posts a ValueHolder
 * event.
 */
package com.selroNex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.model.ValueHolder;
import com.selroNex.sdk.common.EventBus;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.ToastUtil;
import com.selroNex.sdk.pay.ConfigManager;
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
 * 绑定facebook帐号对话框
 */
public class BindFacebookDialog extends KeyboardDismissDialog implements View.OnClickListener {
    private final String logTag = SdkConfig.logTagValue;

    /**
     * Single cached dialog used by getInstance. It is replaced whenever a different Activity asks
     * for it.
     */
    private static BindFacebookDialog instance = null;
    private Context context = null;
    private Activity activity = null;
    /**
     * Shared ConfigManager instance that runs the Facebook login flow.
     */
    private ConfigManager facebookLoginHelper = ConfigManager.getInstance();

    /**
     * Filled from the current AccessToken after a successful login, and also written to PrefsUtil.
     */
    String facebookUserId = "";
    String facebookToken = "";

    /**
     * Read once when the dialog object is built, from SdkBootstrap.bindFacebookUrl.
     */
    String bindUrl = SdkBootstrap.bindFacebookUrl;
    /**
     * Copies of stored values, refreshed at the start of each bindFacebookAccount call.
     */
    String savedUserName = "";
    String savedEmail = "";

    String appId = SdkConfig.appId;
    String deviceId = "";
    /**
     * Rebuilt on each bindFacebookAccount call. params keeps insertion order, which fixes the
     * order of fields in the signed string.
     */
    Map<String, String> params;
    List<String> keys;
    private TextView accountNameText;
    private TextView bindStateText;
    private Button bindButton;

    /**
     * Private so that callers go through getInstance. The window style id is looked up by name
     * through ResUtil.
     */
    private BindFacebookDialog(Activity activity) {
        super(activity, ResUtil.getStyleId(activity, StringResolver.decrypt("")));
        this.context = activity.getApplicationContext();
        this.activity = activity;
    }


    /**
     * Reuses the cached dialog only for the same Activity, compared by reference; otherwise it
     * builds a new one that ignores touches outside its window.
     */
    public static BindFacebookDialog getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new BindFacebookDialog(activity);
            instance.setCanceledOnTouchOutside(false);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(getContext())
                .inflate(ResUtil.getLayoutId(getContext(), StringResolver.decrypt("")), null);
        setContentView(view, new LinearLayout.LayoutParams(ResUtil.getDimension(getContext(), StringResolver.decrypt("")),
                ResUtil.getDimension(getContext(), StringResolver.decrypt(""))));

        // None of these lookups is null-checked, so each tag must exist in the layout or the
        // listener calls below throw.
        this.accountNameText = view.findViewWithTag(StringResolver.decrypt(""));
        this.bindStateText = view.findViewWithTag(StringResolver.decrypt(""));
        this.bindButton = view.findViewWithTag(StringResolver.decrypt(""));
        this.bindButton.setOnClickListener(this);
        View backButton = view.findViewWithTag(StringResolver.decrypt(""));
        backButton.setOnClickListener(this);
        View closeButton = view.findViewWithTag(StringResolver.decrypt(""));
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Runs on every show. The name is set only when one is stored; otherwise the label keeps
        // its previous text.
        super.onStart();
        PrefsUtil.init(this.activity);
        String userName = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");

        if (!TextUtils.isEmpty(userName)) {
            this.accountNameText.setText(userName);
        }
        PrefsUtil.init(this.activity);
        String userType = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");

        // Two stored types are handled: one shows the unbound state with a clickable button, the
        // other shows the bound state with the button disabled. Any other type leaves these views
        // unchanged.
        if (userType.equals(StringResolver.decrypt(""))) {
            this.bindStateText.setText(R.string.sdk_no_bind);
            this.bindButton.setBackgroundResource(R.drawable.sdk_button_selector);
            this.bindButton.setText(R.string.sdk_bind);
            this.bindButton.setClickable(true);
        } else if (userType.equals(StringResolver.decrypt(""))) {
            this.bindStateText.setText(R.string.sdk_has_bind);
            this.bindButton.setBackgroundResource(R.drawable.sdk_btn_no_bg);
            this.bindButton.setText(R.string.sdk_has_bind);
            this.bindButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The first branch starts the Facebook login, the next closes both this dialog and the
        // AccountDialog, and the last closes only this dialog. Other tags do nothing.
        if (v.getTag().equals(StringResolver.decrypt(""))) {
            loginWithFacebook();
        } else if(v.getTag().equals(StringResolver.decrypt(""))){
            AccountDialog.getInstance(activity).dismiss();
            dismiss();
        } else if (v.getTag().equals(StringResolver.decrypt(""))) {
            dismiss();
        }
    }

    /**
     * Passes the bind button, the Activity and a callback to ConfigManager.facebookLogin. Results
     * come back later through that callback.
     */
    public void loginWithFacebook() {
        Logger.log(logTag, StringResolver.decrypt(""));
        facebookLoginHelper.facebookLogin(this.bindButton, this.activity, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                handleLoginResult(result);
            }

            // Takes the token and user id from AccessToken.getCurrentAccessToken rather than from
            // loginResult, so it relies on the Facebook SDK having set the current token by the
            // time onSuccess runs.
            public void handleLoginResult(LoginResult loginResult) {
                Logger.log(BindFacebookDialog.this.logTag, StringResolver.decrypt(""));
                // A null result skips everything, including the bind request.
                if (loginResult != null) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    facebookToken = accessToken.getToken();
                    facebookUserId = accessToken.getUserId();

                    // Both values are stored before bindFacebookAccount runs, because that method
                    // reads its request fields from PrefsUtil and not from these instance fields.
                    PrefsUtil.init(BindFacebookDialog.this.activity);
                    PrefsUtil.put(BindFacebookDialog.this.activity, StringResolver.decrypt(""), facebookToken);
                    PrefsUtil.init(BindFacebookDialog.this.activity);
                    PrefsUtil.put(BindFacebookDialog.this.activity, StringResolver.decrypt(""), facebookUserId);

                    // Dismissing does not stop the request that follows; its callback still acts
                    // on this dialog instance.
                    BindFacebookDialog.this.dismiss();
                    bindFacebookAccount();

                    Logger.log(logTag, StringResolver.decrypt("") + facebookUserId);

                    for (String permission : loginResult.getRecentlyGrantedPermissions()) {
                        Logger.log(logTag, StringResolver.decrypt("") + permission);
                    }
                }
            }

            @Override
            public void onCancel() {
                Logger.log(logTag, StringResolver.decrypt(""));
            }

            @Override
            public void onError(FacebookException e) {
                Logger.log(logTag, StringResolver.decrypt("") + e);
            }
        });
    }


    /**
     * Builds and posts the signed form for Facebook binding. Every value comes from PrefsUtil,
     * SdkConfig or the device id, so it takes no arguments and depends on a login having stored
     * its results first.
     */
    public void bindFacebookAccount() {
        PrefsUtil.init(this.activity);
        this.savedUserName = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");

        PrefsUtil.init(this.activity);
        this.savedEmail = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");

        this.deviceId = Logger.getDeviceId(this.activity);
        PrefsUtil.init(this.activity);
        String token = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");

        PrefsUtil.init(this.activity);
        String logger = (String) PrefsUtil.get(this.activity, StringResolver.decrypt(""), "");

        this.deviceId = Logger.getDeviceId(this.activity);
        // Insertion order here sets the order of fields in the signed string. The body parameters
        // below list the same fields in the same order.
        this.params = new LinkedHashMap<>();
        this.params.put(StringResolver.decrypt(""), SdkConfig.channelId);
        this.params.put(StringResolver.decrypt(""), this.savedUserName);
        this.params.put(StringResolver.decrypt(""), this.appId);
        this.params.put(StringResolver.decrypt(""), this.deviceId);
        this.params.put(StringResolver.decrypt(""), token);
        this.params.put(StringResolver.decrypt(""), logger);
        this.params.put(StringResolver.decrypt(""), savedEmail);
        this.keys = new ArrayList<>();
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
        Logger.log(this.logTag, StringResolver.decrypt("") + data.toString());
        RequestParams param = new RequestParams(this.bindUrl);
        // The body carries the signed values in map order, with the signature added last.
        param.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
        param.addBodyParameter(StringResolver.decrypt(""), SdkConfig.channelId);
        param.addBodyParameter(StringResolver.decrypt(""), this.savedUserName);
        param.addBodyParameter(StringResolver.decrypt(""), this.appId);
        param.addBodyParameter(StringResolver.decrypt(""), this.deviceId);
        param.addBodyParameter(StringResolver.decrypt(""), token);
        param.addBodyParameter(StringResolver.decrypt(""), logger);
        param.addBodyParameter(StringResolver.decrypt(""), savedEmail);
        param.addBodyParameter(StringResolver.decrypt(""), sign);

        // xUtils runs the post asynchronously, and the result arrives later through this callback.
        x.http().post(param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.log(BindFacebookDialog.this.logTag, StringResolver.decrypt("") + result);
                try {
                    // A missing key or a non-integer code throws into the catch below, which shows
                    // the network failure toast.
                    int resultCode = (Integer) new JSONObject(result).get(StringResolver.decrypt(""));
                    Logger.log(BindFacebookDialog.this.logTag, StringResolver.decrypt("") + resultCode);
                    // Zero means success. A fixed value is stored in PrefsUtil, the AccountDialog
                    // and this dialog close, a toast confirms the binding and an event is posted.
                    if (resultCode == 0) {
                        PrefsUtil.init(BindFacebookDialog.this.activity);
                        PrefsUtil.put(BindFacebookDialog.this.activity, StringResolver.decrypt(""), StringResolver.decrypt(""));
                        if ((AccountDialog.getInstance(BindFacebookDialog.this.activity) != null) && AccountDialog.getInstance(BindFacebookDialog.this.activity).isShowing()) {
                            AccountDialog.getInstance(BindFacebookDialog.this.activity).dismiss();
                        }
                        BindFacebookDialog.this.dismiss();
                        ToastUtil.show(BindFacebookDialog.this.activity, R.string.sdk_FBBindSuccess);

                        EventBus.post(new ValueHolder(StringResolver.decrypt("")));
                    } else if(resultCode == 100103){
                        ToastUtil.show(BindFacebookDialog.this.activity, R.string.code100103_sdk_user_dot_exist);;
                    } else if (resultCode == 100104){
                        Logger.log(BindFacebookDialog.this.logTag, StringResolver.decrypt(""));
                        Logger.showMessage(BindFacebookDialog.this.activity, R.string.code100104_sdk_user_isBindFB);
                    } else if (resultCode == 100105){
                        Logger.log(BindFacebookDialog.this.logTag, StringResolver.decrypt(""));
                        ToastUtil.show(BindFacebookDialog.this.activity, R.string.code100105_sdk_user_bindFBfaile);
                    } else if (resultCode == 100106){
                        ToastUtil.show(BindFacebookDialog.this.activity, R.string.code100106_sdk_user_invalidFB);;
                        Logger.log(BindFacebookDialog.this.logTag, StringResolver.decrypt(""));
                    } else if (resultCode == 100107){
                        Logger.log(BindFacebookDialog.this.logTag, StringResolver.decrypt(""));
                        ToastUtil.show(BindFacebookDialog.this.activity, R.string.code100107_sdk_user_FBIDHasBind);;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(BindFacebookDialog.this.logTag, StringResolver.decrypt(""));
                    ToastUtil.show(BindFacebookDialog.this.activity, R.string.sdk_network_fail);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Logger.log(BindFacebookDialog.this.logTag, StringResolver.decrypt("") + throwable.toString());
                ToastUtil.show(BindFacebookDialog.this.activity, R.string.sdk_network_fail);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
