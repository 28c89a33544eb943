/*
 * Shows a modal dialog in which a user requests an emailed verification code and then sets a new
 * password. onCreate inflates the layout and wires views found by tag to onClick, which dispatches
 * on the clicked view's tag. The code button path validates the email and calls
 * sendVerificationCode, and the submit path validates every field and calls submitPasswordReset.
 * Both build a signed form POST through xUtils and map the server's integer status to toasts. A
 * CodeCountdown created in onStart is started only after a successful code request, and dismiss
 * cancels it and drops it.
 */
package com.selroNex.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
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
import com.selroNex.sdk.common.Logger;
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

public class PasswordResetDialog extends KeyboardDismissDialog implements View.OnClickListener {
	private final String logTag = SdkConfig.logTagValue;
	private Context context = null;
	private Activity activity = null;
	String deviceId = "";
	String appId = SdkConfig.appId;
	/**
	 * Both URLs are copied from SdkBootstrap when the dialog is constructed, so later changes
	 * there do not reach an existing dialog.
	 */
	String codeUrl = SdkBootstrap.passwordCodeUrl;
	String resetUrl = SdkBootstrap.passwordResetUrl;

	/**
	 * Rebuilt by each request; paramKeys holds the map's keys in insertion order so the signature
	 * string is built in a fixed order.
	 */
	Map<String, String> extraParams;
	List<String> paramKeys;
	private TextView codeButton;
	private CodeCountdown countdownTimer;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText confirmInput;
	private ImageView passwordToggle;
	private ImageView confirmToggle;
	private Button submitButton;
	private EditText codeInput;

	/**
	 * Tracks whether the password field currently shows plain text; onClick flips it together with
	 * the toggle's selected state.
	 */
	private boolean passwordVisible = false;
	private boolean confirmVisible = false;

	/**
	 * 
	 * Constructor: Custom initialization, setting layout style.
	 * 
	 **/
	public PasswordResetDialog(Activity activity) {
		// The dialog style is looked up by name at runtime through ResUtil rather than through a
		// compiled R constant.
		super(activity,
				ResUtil.getStyleId(activity, StringResolver.decrypt("")));
		// The application context is used for most toasts, while the activity is kept for strings,
		// the loading dialog and the device id.
		context = activity.getApplicationContext();
		this.activity = activity;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View rootView = LayoutInflater.from(getContext())
				.inflate(ResUtil.getLayoutId(getContext(), StringResolver.decrypt("")), null);
		// The root view gets a width and height read from two dimension resources instead of the
		// inflated layout's own size.
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				ResUtil.getDimension(getContext(), StringResolver.decrypt("")),
				ResUtil.getDimension(getContext(), StringResolver.decrypt("")));
		setContentView(rootView, rootParams);
		emailInput = rootView.findViewWithTag(StringResolver.decrypt(""));
		passwordInput = rootView.findViewWithTag(StringResolver.decrypt(""));
		confirmInput = rootView.findViewWithTag(StringResolver.decrypt(""));
		passwordToggle = rootView.findViewWithTag(StringResolver.decrypt(""));
		passwordToggle.setOnClickListener(this);
		confirmToggle = rootView.findViewWithTag(StringResolver.decrypt(""));
		confirmToggle.setOnClickListener(this);
		codeInput = rootView.findViewWithTag(StringResolver.decrypt(""));
		// These two views are registered only for clicks, so they are not kept in fields.
		rootView.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);
		rootView.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(this);
		codeButton = rootView.findViewWithTag(StringResolver.decrypt(""));
		codeButton.setOnClickListener(this);
		submitButton = rootView.findViewWithTag(StringResolver.decrypt(""));
		submitButton.setOnClickListener(this);

	}

	protected void onStart() {
		// A new timer is created on every start because dismiss sets the field to null.
		super.onStart();
		// Initialize a 60-second countdown.
		countdownTimer = new CodeCountdown(59999, 1000);

		// Reset the button state to the initial state.
		if (codeButton != null) {
			// Restores the button in case a previous showing left it disabled mid-countdown.
			codeButton.setText(R.string.sdk_get_verification_code);
			codeButton.setClickable(true);
			codeButton.setEnabled(true);
		}
	};

	// Create a custom Countdown class that inherits from CountDownTimer.
	class CodeCountdown extends CountDownTimer {

		// Total countdown duration and tick interval, in milliseconds.
		public CodeCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// Override the callback method when the countdown finishes
		@Override
		public void onFinish() {
			// Reset the button state.
			if (codeButton != null) {
				codeButton.setText(R.string.sdk_get_verification_code);
				codeButton.setClickable(true);
				codeButton.setEnabled(true);

			}
			cancel(); // Stop the timer.

		}

		// Override the callback method at intervals.
		@Override
		public void onTick(long millisUntilFinished) {
			// Show the remaining seconds while counting down.
			if (codeButton != null) {
				// Re-applied on every tick so the button stays locked for the whole countdown.
				codeButton.setClickable(false);
				codeButton.setEnabled(false);

				// Integer division drops the fraction: 59999 ms shows 59 on the first tick, and
				// 1500 ms would show 1; the resolved suffix string follows the number.
				codeButton.setText((millisUntilFinished / 1000) + StringResolver.decrypt(""));
				codeButton.setGravity(Gravity.CENTER);

			}
		}
	}

	// Handle click events.
	@Override
	public void onClick(View view) {
		// Tags are compared in order and the first match wins; every view given this listener was
		// found by its tag, so getTag is non-null here.
		if (view.getTag().equals(StringResolver.decrypt(""))) {
			String loadingMessage = activity.getString(R.string.sdk_loading);
			// The loading dialog appears before validation, so the invalid-email branch must hide
			// it again.
			LoadingDialog.showLoading(activity, loadingMessage);
			String email = emailInput.getText().toString();
			if (Validator.isValidEmail(email)) {
				sendVerificationCode(email);
			} else {
				LoadingDialog.hideLoading();
				ToastUtil.show(context, R.string.sdk_text_email_error);
			}

		} else if (view.getTag().equals(StringResolver.decrypt(""))) {
			dismiss();

		} else if (view.getTag().equals(StringResolver.decrypt(""))) {
			dismiss();

		} else if (view.getTag().equals(StringResolver.decrypt(""))) { // password display/hide
			try {
				// HideReturnsTransformationMethod shows the text in plain form, and
				// PasswordTransformationMethod masks it again.
				if (passwordVisible == false) {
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
		} else if (view.getTag().equals(StringResolver.decrypt(""))) { // Confirm Password Display/Hide
			try {
				if (confirmVisible == false) {
					confirmToggle.setSelected(true);
					confirmVisible = true;
					confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					confirmToggle.setSelected(false);
					confirmVisible = false;
					confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view.getTag().equals(StringResolver.decrypt(""))) {
			String email = emailInput.getText().toString();
			String code = codeInput.getText().toString();
			String pwd = passwordInput.getText().toString();
			String confirmPwd = confirmInput.getText().toString();

			boolean isValidPassword = Validator.isValidPassword(pwd);
			// An empty password never counts as matching, even when the confirmation is also
			// empty.
			boolean isPasswordsMatch = !TextUtils.isEmpty(pwd) && pwd.equals(confirmPwd);
			boolean isValidEmail = Validator.isValidEmail(email);
			// Submission needs a valid email, a valid password, a matching confirmation and a code
			// of at least 4 characters, so "123" is rejected.
			if (isValidEmail == true && isValidPassword == true && isPasswordsMatch == true && !TextUtils.isEmpty(code) && (code.length() >= 4)) {
				submitPasswordReset(email, code, pwd);
			} else if (!isValidEmail) {
				ToastUtil.show(context, R.string.sdk_text_email_error);
			} else if (TextUtils.isEmpty(code) || code.length() < 4) {
				ToastUtil.show(context, R.string.sdk_text_getcode_error);
			} else if (!isValidPassword) {
				ToastUtil.show(activity, R.string.register_user_pwd_error);
			} else if (!isPasswordsMatch) {
				ToastUtil.show(activity, R.string.text_confirm_password_error);
			}

		}
	}

	private void sendVerificationCode(String email) {

		deviceId = Logger.getDeviceId(activity);
		// LinkedHashMap keeps insertion order, which fixes the order of entries in the signed
		// string.
		extraParams = new LinkedHashMap<>();
		extraParams.put(StringResolver.decrypt(""), SdkConfig.channelId);
		extraParams.put(StringResolver.decrypt(""), email);
		extraParams.put(StringResolver.decrypt(""), appId);
		paramKeys = new ArrayList<>();
		for (String key : extraParams.keySet()) {
			paramKeys.add(key);
		}
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < paramKeys.size(); i++) {
			String key = paramKeys.get(i);
			// Each entry is appended as key, separator, value, separator, so three entries give
			// three such groups in a row.
			stringBuffer.append(key).append(StringResolver.decrypt("")).append(extraParams.get(key)).append(StringResolver.decrypt("")).toString();
		}
		// The SDK sign key is appended after all entries before digesting; the body parameters
		// below must carry the same values, or the digest will not correspond to what is sent.
		String signKey = stringBuffer.toString() + SdkConfig.signKey;
		String sign = ResUtil.digest(signKey);

		Logger.log(logTag, StringResolver.decrypt("") + stringBuffer.toString());

		Logger.log(logTag, StringResolver.decrypt("") + codeUrl);
		RequestParams codeParams = new RequestParams(codeUrl);
		codeParams.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
		codeParams.addBodyParameter(StringResolver.decrypt(""), SdkConfig.channelId);
		codeParams.addBodyParameter(StringResolver.decrypt(""), email);
		codeParams.addBodyParameter(StringResolver.decrypt(""), appId);
		codeParams.addBodyParameter(StringResolver.decrypt(""), sign);
		// The request runs asynchronously; the click handler returns right away and the result
		// arrives in these callbacks.
		x.http().post(codeParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Logger.log(logTag, StringResolver.decrypt("") + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					// The cast throws if the status field is missing or not an integer; the catch
					// swallows it and finally still hides the loading dialog.
					int code = (Integer) jsonObject.get(StringResolver.decrypt(""));

					// Only status 0 starts the countdown; each other listed status shows its
					// toast, and an unlisted non-zero status shows nothing.
					if (code == 0) { // Successfully retrieved verification code.
						ToastUtil.show(context, R.string.sdk_text_getcode);
						// The field is null if the dialog was dismissed before the response
						// arrived.
						if (countdownTimer != null) { // If the timer exists, start the countdown.
							countdownTimer.start();
						}
					} else if (code == 100213) {
						ToastUtil.show(context, R.string.sdk_text_email_error);
					} else if (code == 100207) {
						ToastUtil.show(context, R.string.code100103_sdk_user_dot_exist);
					} else if (code == 400001) {
						ToastUtil.show(context, R.string.code400001_sdk);
					} else if (code == 400002) {
						ToastUtil.show(context, R.string.code400002_sdk);
					} else if (code == 400004) {
						ToastUtil.show(activity, R.string.register_user_pwd_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LoadingDialog.hideLoading();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On transport failure the loading dialog is hidden and a generic network toast is
				// shown; onCancelled and onFinished do nothing.
				Logger.log(logTag, StringResolver.decrypt("") + ex.toString());
				LoadingDialog.hideLoading();
				ToastUtil.show(context, R.string.sdk_network_fail);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});

	}

	/**
	 * Signs and posts the same way as sendVerificationCode, with the code and new password added
	 * as the fourth and fifth entries.
	 */
	private void submitPasswordReset(String email, String code, String pwd) {

		deviceId = Logger.getDeviceId(activity);
		extraParams = new LinkedHashMap<>();
		extraParams.put(StringResolver.decrypt(""), SdkConfig.channelId);
		extraParams.put(StringResolver.decrypt(""), email);
		extraParams.put(StringResolver.decrypt(""), appId);
		extraParams.put(StringResolver.decrypt(""), code);
		extraParams.put(StringResolver.decrypt(""), pwd);
		paramKeys = new ArrayList<>();
		for (String key : extraParams.keySet()) {
			paramKeys.add(key);
		}
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < paramKeys.size(); i++) {
			String key = paramKeys.get(i);
			stringBuffer.append(key).append(StringResolver.decrypt("")).append(extraParams.get(key)).append(StringResolver.decrypt("")).toString();
		}
		String signKey = stringBuffer.toString() + SdkConfig.signKey;
		String sign = ResUtil.digest(signKey);

		Logger.log(logTag, StringResolver.decrypt("") + resetUrl);
		RequestParams resetParams = new RequestParams(resetUrl);
		resetParams.addHeader(StringResolver.decrypt(""), StringResolver.decrypt(""));
		resetParams.addBodyParameter(StringResolver.decrypt(""), SdkConfig.channelId);
		resetParams.addBodyParameter(StringResolver.decrypt(""), email);
		resetParams.addBodyParameter(StringResolver.decrypt(""), appId);
		resetParams.addBodyParameter(StringResolver.decrypt(""), code);
		resetParams.addBodyParameter(StringResolver.decrypt(""), pwd);
		resetParams.addBodyParameter(StringResolver.decrypt(""), sign);
		x.http().post(resetParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Logger.log(logTag, StringResolver.decrypt("") + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = (Integer) jsonObject.get(StringResolver.decrypt(""));

					// On success the timer is stopped before dismiss so no tick touches the button
					// after the dialog closes.
					if (code == 0) { // Submitted successfully.
						ToastUtil.show(context, R.string.sdk_update_success);
						if (countdownTimer != null) { // If the timer exists, cancel it.
							countdownTimer.cancel();
						}
						dismiss();
					} else if (code == 400001) {
						ToastUtil.show(context, R.string.code400001_sdk);
					} else if (code == 100207) {
						ToastUtil.show(context, R.string.code100103_sdk_user_dot_exist);
					} else if (code == 400003) {
						ToastUtil.show(context, R.string.code400003_sdk);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after every parsed or failed response, so the loading indicator never
					// outlives this callback.
					LoadingDialog.hideLoading();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Logger.log(logTag, StringResolver.decrypt("") + ex.toString());
				LoadingDialog.hideLoading();
				ToastUtil.show(context, R.string.sdk_network_fail);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});

	}

	/**
	 * Cancelling and clearing the timer stops pending ticks, and onStart builds a fresh one if the
	 * dialog is shown again.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

}
