/*
 * Starts the login flow once the activity is created: it inflates its layout, runs SDK setup,
 * creates a Facebook app events logger and loads a stored account, password and boolean flag from
 * preferences. An intent extra that matches a resolved value opens the login dialog directly.
 * Otherwise a true flag goes straight to startLogin, and a false flag first shows the agreement
 * dialog, whose success callback calls startLogin. Activity results are forwarded to the
 * ConfigManager result handler, and the back key asks for confirmation before the activity
 * finishes.
 */
package com.selroNex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.selroNex.sdk.account.AgreementDialog;
import com.selroNex.sdk.account.LoginDialog;
import com.selroNex.sdk.account.LoginDialog2;
import com.selroNex.sdk.callback.ActivityResultListener;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.SdkSetup;
import com.selroNex.sdk.pay.ConfigManager;

public class FirstLoginActivity extends Activity {


	private final String logTag = SdkConfig.logTagValue;

	 AppEventsLogger appEventsLogger ;

	String statusText = "";

	String account;
	String password;

	/**
	 * Singleton taken when the activity is constructed; onActivityResult forwards results to its
	 * resultHandler.
	 */
	private ConfigManager thirdPartyBridge = ConfigManager.getInstance();




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View loadingLayoutContainer = LayoutInflater.from(getApplicationContext()).inflate(
				ResUtil.getLayoutId(getApplicationContext(), StringResolver.decrypt("")), null);
		setContentView(loadingLayoutContainer);
		// 初始化
		SdkSetup.setup(FirstLoginActivity.this);
		appEventsLogger = AppEventsLogger.newLogger(this);

		PrefsUtil.init(this);
		 // Defaults to an empty string, so when nothing is stored startLogin shows the login
		 // dialog instead of submitting.
		 account = (String) PrefsUtil.get(this, StringResolver.decrypt(""), "");

		PrefsUtil.init(this);
		 password = (String) PrefsUtil.get(this, StringResolver.decrypt(""), "");


	// May be null when the launching intent lacks the extra; calling equals on the resolved string
	// with a null argument returns false, so that case falls through to the flag check.
	String errorNo = getIntent().getStringExtra(StringResolver.decrypt(""));

		Logger.log(logTag, StringResolver.decrypt("") );

		PrefsUtil.init(this);
		// Defaults to false, so on a fresh install the agreement dialog is shown before any login
		// attempt.
		boolean isFirstLogin = (Boolean) PrefsUtil.get(this, StringResolver.decrypt(""), Boolean.valueOf(false));

		if (StringResolver.decrypt("").equals(errorNo)) {
			LoginDialog.getInstance(this).show();
			Logger.log(logTag,StringResolver.decrypt("") );
		} else{
			if (isFirstLogin){
				startLogin();
			}else {
				// Login starts only from onSuccess; onFailure does nothing here.
				AgreementDialog.getInstance(this, new ActivityResultListener() {
					@Override
					public void onSuccess(int i, String s) {
						startLogin();
					}

					@Override
					public void onFailure(int i, String s) {

					}
				}).show();

			}


		}

	}

	/**
	 * With no stored account the user gets the login dialog. Otherwise the stored account and
	 * password are submitted through the same dialog's phone login without asking.
	 */
	private void startLogin() {
		Logger.log(logTag, StringResolver.decrypt("") + account);
		if (TextUtils.isEmpty(account)) {
			LoginDialog.getInstance(this).show();
		} else {
			Logger.log(logTag, StringResolver.decrypt("") );
			LoginDialog.getInstance(this).submitPhoneLogin(account,password);
		}
	}







	@Override
	protected void onResume() {
		super.onResume();
		Logger.log(logTag, StringResolver.decrypt("") );
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(logTag, StringResolver.decrypt("") );
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.log(logTag, StringResolver.decrypt("") );

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses both login dialogs obtained with this activity before logging the destroy.
		LoginDialog2.getInstance(this).dismiss();
		LoginDialog.getInstance(this).dismiss();
		Logger.log(logTag, StringResolver.decrypt("") );
	}





	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks are needed because resultHandler may be unset; super is called either way.
		if (thirdPartyBridge != null && thirdPartyBridge.resultHandler != null) {
			thirdPartyBridge.resultHandler.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so pressing back never finishes the activity
		// without the dialog.
		String onKeyDown_message = getString(R.string.sdk_onKeyDown_message);
		String onKeyDown_confirm = getString(R.string.sdk_confirm);
		String onKeyDown_cancel = getString(R.string.sdk_cancel);
		AlertDialog dialog = new AlertDialog.Builder(FirstLoginActivity.this).create();
		dialog.setTitle(R.string.sdk_onKeyDown_title);
		dialog.setMessage(onKeyDown_message);
		dialog.setButton(onKeyDown_confirm, finishClickListener);
		// Both buttons share one listener, and only the positive button finishes, so cancel just
		// closes the dialog.
		dialog.setButton2(onKeyDown_cancel, finishClickListener);

		dialog.show();
	}

	DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {

			case AlertDialog.BUTTON_POSITIVE:
				finish();
				break;

			default:
				break;
			}
		}
	};

}
