/*
 * Lets a user sign in with email and password and, on success, stores the returned account data
 * and closes the hosting activity. getInstance caches one dialog per activity, and the overridden
 * dismiss clears that cache so the next call builds a fresh one. onCreate inflates the layout and
 * wires views by tag, and onStart fills in any email and password saved from an earlier attempt. A
 * valid login click saves both values, then login signs the request and posts a form through
 * xUtils. A zero result code writes the account fields to prefs, posts a ValueHolder carrying a
 * URL on EventBus and finishes the activity.
 */
package com.selroNex.sdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.common.AnalyticsTracker;
import com.selroNex.sdk.common.EventBus;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.ToastUtil;
import com.selroNex.sdk.common.Validator;
import com.selroNex.sdk.model.ValueHolder;
import com.selroNex.sdk.pay.ConfigManager;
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

/**
 * 用户登录对话框
 *
 */
public class LoginDialog2 extends KeyboardDismissDialog implements
		android.view.View.OnClickListener {

	private static LoginDialog2 instance;

	private Activity activity = null;

	WebView webView = null;
	RelativeLayout rootLayout = null;
	private final String logTag = SdkConfig.logTagValue;

	String appKey = SdkConfig.signKey;
	String nickname = "";
	String phoneNumber = "";
	String countryCode = "";
	String deviceId = "";
	String savedToken = "";
	String appSecret = SdkConfig.signKey;
	String loginUrl = SdkBootstrap.loginUrl;
	String channelName = SdkConfig.channelId;
	String platform = SdkConfig.channelId;
	String pendingEmail = "";
	String pendingPassword = "";
	String pendingCode = "";
	String appVersion = SdkConfig.appVersion;
	String channelCode = SdkConfig.channelId;
	private EditText emailInput;
	private EditText passwordInput;
	/**
	 * Built anew by each login call: the signed parameters in insertion order, and their keys
	 * copied into a list for the signing loop.
	 */
	Map<String, String> postParams;
	List<String> paramKeys;

	AppEventsLogger eventLogger;
	private Button loginButton;
	private String savedEmail;
	private String savedPassword;
	private ImageView passwordToggle;
	private boolean passwordVisible = false;
	private ConfigManager facebookHelper = ConfigManager.getInstance();
	/**
	 * Advertising id from Adjust, read when the view is created and read again before each
	 * request.
	 */
	private String adid;

	private LoginDialog2(Activity activity) {
		super(activity, ResUtil.getStyleId(activity, StringResolver.decrypt("")));

		this.activity = activity;
		eventLogger = AppEventsLogger.newLogger(this.activity);
	}

	/**
	 * Only outside touches are blocked, so the back key can still cancel this dialog.
	 */
	public static LoginDialog2 getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new LoginDialog2(activity);
			instance.setCanceledOnTouchOutside(false);
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(logTag, StringResolver.decrypt("")  + activity.toString());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置对话框布局
		View view = LayoutInflater.from(getContext()).inflate(
				ResUtil.getLayoutId(getContext(), StringResolver.decrypt("")), null);
		setContentView(view, new LinearLayout.LayoutParams(ResUtil.getDimension(getContext(), StringResolver.decrypt("")),
				ResUtil.getDimension(getContext(), StringResolver.decrypt(""))));

		PrefsUtil.init(activity);
		savedToken = (String) PrefsUtil.get(activity,StringResolver.decrypt(""), "");

		emailInput = view.findViewWithTag(StringResolver.decrypt(""));
		passwordInput = view.findViewWithTag(StringResolver.decrypt(""));
		view.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(
				this);
		view.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(
				this);
		loginButton = view.findViewWithTag(StringResolver.decrypt(""));
		loginButton.setOnClickListener(this);
		view.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(
				this);
		view.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);

		passwordToggle = view.findViewWithTag(StringResolver.decrypt(""));
		passwordToggle.setOnClickListener(this);
		adid = Adjust.getAdid();
	}

	@Override
	public void onClick(View v) {
		// Each clicked view must carry a tag, since getTag() is dereferenced; the branches are
		// tried in order and the first match wins.
		if (v.getTag().equals(StringResolver.decrypt("")) || v.getTag().equals(StringResolver.decrypt(""))) {
			// 这些视图点击后无操作
		} else if (v.getTag().equals(StringResolver.decrypt(""))) {
			new PasswordResetDialog(activity).show();
		} else if (v.getTag().equals(StringResolver.decrypt(""))) {
			// The email is trimmed but the password is not, so leading or trailing spaces count in
			// validation and in the value sent.
			String email = emailInput.getText().toString().trim();
			String password = passwordInput.getText().toString();
			boolean emailOk = Validator.isValidEmail(email);
			boolean pwdOk = Validator.isValidPassword(password);
			// Both values are stored before the request goes out, so they persist even when login
			// fails, and onStart restores them the next time the dialog shows.
			if(emailOk && pwdOk){
				PrefsUtil.init(activity);
				PrefsUtil.put(activity, StringResolver.decrypt(""), email);
				PrefsUtil.init(activity);
				PrefsUtil.put(activity, StringResolver.decrypt(""), password);
				login(email, password);
			}else {
				// Only one toast appears: an email error takes precedence over a password error.
				if(!emailOk){
					ToastUtil.show(activity, R.string.sdk_text_email_error);
					
				}else if(!pwdOk){
					ToastUtil.show(activity, R.string.register_user_pwd_error);
				}
			}
            
		} else if (v.getTag().equals(StringResolver.decrypt(""))) {
			RegisterDialog.getInstance(activity).show();
		}else if(v.getTag().equals(StringResolver.decrypt(""))){
			// 此视图点击后无操作
		}else if(v.getTag().equals(StringResolver.decrypt(""))){
			dismiss();
		}else if(v.getTag().equals(StringResolver.decrypt(""))){
			dismiss();
		}else if(v.getTag().equals( StringResolver.decrypt(""))){
			try{
				// passwordVisible mirrors the toggle's selected state;
				// HideReturnsTransformationMethod shows the text plainly and
				// PasswordTransformationMethod masks it again.
				if(!passwordVisible){
					passwordToggle.setSelected(true);
					passwordVisible=true;
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					passwordToggle.setSelected(false);
					passwordVisible=false;
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.log(logTag, StringResolver.decrypt(""));
		PrefsUtil.init(activity);
		savedEmail = (String) PrefsUtil.get(activity, StringResolver.decrypt(""), "");
		PrefsUtil.init(activity);
		savedPassword = (String) PrefsUtil.get(activity, StringResolver.decrypt(""), "");
		
		//设置邮箱和密码
		if (!TextUtils.isEmpty(savedEmail)) {
			emailInput.setText(savedEmail);
		}
		if(!TextUtils.isEmpty(savedPassword)){
			passwordInput.setText(savedPassword);
		}
	}

	private void login(String email, String password) {
		
		AnalyticsTracker.getInstance(activity).trackEmailLogin();
		
		// Device id and adid are read fresh on each call, so the request carries current values
		// rather than the ones from onCreate.
		deviceId = Logger.getDeviceId(activity);
		adid = Adjust.getAdid();
		int verCode = Logger.getVersionCode(activity);
		// The password is encrypted with SdkConfig.encryptKey and then encoded; this encoded form
		// is what gets both signed and sent, never the plain text.
		String pwd = Logger.encrypt(password, SdkConfig.encryptKey);
		password = Logger.encode(pwd);
		// LinkedHashMap keeps insertion order, which fixes the order in which the pairs enter the
		// signature string; a different order would produce a different sign.
		postParams = new LinkedHashMap<String, String>();
		postParams.put(StringResolver.decrypt(""), email);
		postParams.put(StringResolver.decrypt(""), password);
		postParams.put(StringResolver.decrypt(""), SdkConfig.appId);
		postParams.put(StringResolver.decrypt(""), appVersion);
		postParams.put(StringResolver.decrypt(""), deviceId);
		
		paramKeys = new ArrayList<String>();
		Iterator<String> it = postParams.keySet().iterator();
		while(it.hasNext()){
			paramKeys.add(it.next());
		}

		// 按插入顺序拼接参数，再加上签名密钥计算签名
		StringBuffer stringBuffer = new StringBuffer();
		// Each pair adds key, separator, value and terminator in map order. With email, password,
		// app id, version and device id, that makes five segments; SdkConfig.signKey is then
		// appended and the whole string is digested.
		for (int i = 0; i < paramKeys.size(); i++) {
			String key = paramKeys.get(i);
			stringBuffer.append(key + StringResolver.decrypt("") + postParams.get(key) + StringResolver.decrypt(""));
		}
		// The sign key enters only the digest and is never placed in the request body.
		String alignedParams = stringBuffer.toString() + SdkConfig.signKey;
		String sign = ResUtil.digest(alignedParams);
		
		Logger.log(logTag, StringResolver.decrypt("") + stringBuffer.toString());
		Logger.log(logTag, StringResolver.decrypt("") + loginUrl);

		// The body repeats the five signed values and adds the sign. Push token, adid, Google ad
		// id and version code are sent as well, but they are outside the signature.
		RequestParams params = new RequestParams(loginUrl);
		params.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
		params.addBodyParameter(StringResolver.decrypt(""),
				email);
		params.addBodyParameter(StringResolver.decrypt(""), password);
		params.addBodyParameter(StringResolver.decrypt(""), SdkConfig.appId);
		params.addBodyParameter(StringResolver.decrypt(""), appVersion);
		params.addBodyParameter(StringResolver.decrypt(""), deviceId);
		params.addBodyParameter(StringResolver.decrypt(""), sign);
		params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.pushToken);
		params.addBodyParameter(StringResolver.decrypt(""), adid);
		params.addBodyParameter(StringResolver.decrypt(""), SdkBootstrap.googleAdId);
		params.addBodyParameter(StringResolver .decrypt(""), ""+verCode);
		// The response is handled asynchronously; login returns without waiting for it.
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {

				Logger.log(logTag, StringResolver.decrypt("") + result);
				eventLogger.logEvent(StringResolver.decrypt(""));

				JSONObject json;
				try {
					json = new JSONObject(result);
					// A code that is not an Integer throws ClassCastException, which is caught
					// below without telling the user; codes other than 0 and 300004 also end
					// silently.
					final int code = (Integer) json.get(StringResolver.decrypt(""));
					if (code == 0) {
						// All seven fields are read with getString before anything is stored, so a
						// missing key throws and nothing is saved.
						final JSONObject data = (JSONObject) json.get(StringResolver.decrypt(""));
						final String accountId = data.getString(StringResolver.decrypt(""));
						final String nickName = data.getString(StringResolver.decrypt(""));
						final String phoneNumber = data.getString(StringResolver.decrypt(""));
						final String email = data.getString(StringResolver.decrypt(""));
						final String sessionKey = data.getString(StringResolver.decrypt(""));
						final String token = data.getString(StringResolver.decrypt(""));
						final String secretKey = data.getString(StringResolver.decrypt(""));
						PrefsUtil.init(activity);
						PrefsUtil.put(activity, StringResolver.decrypt(""), token);
						PrefsUtil.init(activity);
						PrefsUtil.put(activity, StringResolver.decrypt(""), secretKey);
						AnalyticsTracker.getInstance(activity).trackLogin(nickName, StringResolver.decrypt(""));

						Logger.log(logTag, StringResolver.decrypt("") + data.toString());
						// 保存用户的登录信息
						PrefsUtil.init(activity);
						PrefsUtil.put(activity, StringResolver.decrypt(""), accountId);
						PrefsUtil.init(activity);
						PrefsUtil.put(activity, StringResolver.decrypt(""), sessionKey);
						PrefsUtil.init(activity);
						PrefsUtil.put(activity, StringResolver.decrypt(""), nickName);
						PrefsUtil.init(activity);
						PrefsUtil.put(activity, StringResolver.decrypt(""), phoneNumber);
						
						PrefsUtil.init(activity);
						PrefsUtil.put(activity, StringResolver.decrypt(""), email);


						PrefsUtil.init(activity);
						PrefsUtil.put(activity, StringResolver.decrypt(""), StringResolver.decrypt(""));
						// Read only after the account fields are saved, so a missing URL leaves
						// them saved but skips the event and the finish.
						String gameUrl = data.getString(StringResolver.decrypt(""));
						EventBus.post(new ValueHolder(gameUrl));
						// Both dialogs are closed only while the activity is still alive, but
						// finish() runs in either case.
						if (activity != null && !activity.isFinishing()) {
							dismiss();
							LoginDialog.getInstance(activity).dismiss();
						}
						activity.finish();
					} else if (code == 300004) {
						ToastUtil.show(activity, R.string.code300004_login_error);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On a network or server failure the error is logged and a toast shown; the dialog
				// stays open for another attempt.
				Logger.log(logTag, StringResolver.decrypt("") + ex.toString());
				ToastUtil.show(activity, R.string.sdk_login_fail);

			}

			// Cancellation and completion need no handling here.
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	@Override
	public void dismiss() {
		// Clearing the static reference makes the next getInstance build a new dialog, so onCreate
		// runs again and the old activity is no longer held by the cache.
		if (instance != null) {
			instance = null;
		}
		super.dismiss();
	}
	
}
