/*
 * Shows a non-cancelable dialog in which the user accepts or declines an agreement, and reports
 * the choice through an ActivityResultListener. getInstance keeps one static dialog and rebuilds
 * it only when the activity changes. onCreate finds the check box and buttons by view tag, and
 * onStart checks the box each time the dialog is shown. A click opens the agreement page, reports
 * success (saving a flag in prefs and dismissing), or reports failure.
 */
package com.selroNex.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selroNex.sdk.R;
import com.selroNex.sdk.ShowWebActivity;
import com.selroNex.sdk.StringResolver;
import com.selroNex.sdk.callback.ActivityResultListener;
import com.selroNex.sdk.common.PrefsUtil;
import com.selroNex.sdk.common.ResUtil;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.common.ToastUtil;
import com.selroNex.sdk.pay.SdkBootstrap;

/**
 * 用户协议对话框
 *
 */
public class AgreementDialog extends Dialog implements
		android.view.View.OnClickListener {

	private static AgreementDialog instance;
	private Button confirmButton;
	private Activity activity = null;
	private final String logTag = SdkConfig.logTagValue;
	private Button cancelButton;
	CheckBox agreeCheckBox;
	private ActivityResultListener callback;
	

	private AgreementDialog(Activity activity,ActivityResultListener callback) {
		super(activity, ResUtil.getStyleId(activity, StringResolver.decrypt("")));

		this.activity = activity;
		this.callback= callback;
	}

	public static AgreementDialog getInstance(Activity activity,ActivityResultListener callback) {
		// A dialog built for another activity is replaced. Cancellation by outside touch and by
		// the back key is turned off, so only the buttons end it.
		if (instance == null || instance.activity != activity) {
			instance = new AgreementDialog(activity,callback);
			instance.setCanceledOnTouchOutside(false);
			instance.setCancelable(false);
		}
		// Replaced even when the dialog is reused, so the result goes to the latest caller rather
		// than to the one that built the dialog.
		instance.callback = callback;
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置对话框布局
		View view = LayoutInflater.from(getContext()).inflate(
				ResUtil.getLayoutId(getContext(), StringResolver.decrypt("")), null);
		setContentView(view, new LinearLayout.LayoutParams(ResUtil.getDimension(getContext(), StringResolver.decrypt("")),
				ResUtil.getDimension(getContext(), StringResolver.decrypt(""))));

		
		
		
		// check box
		agreeCheckBox = view.findViewWithTag(StringResolver.decrypt(""));
		view.findViewWithTag(StringResolver.decrypt("")).setOnClickListener(
				this);
		confirmButton = view.findViewWithTag(StringResolver.decrypt(""));
		confirmButton.setOnClickListener(this);
		cancelButton = view.findViewWithTag(StringResolver.decrypt(""));
		cancelButton.setOnClickListener(this);
		
		// Checking restores the active background and clickability of the confirm button;
		// unchecking swaps only the background.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						confirmButton.setBackgroundResource(R.drawable.sdk_button_selector);
						confirmButton.setClickable(true);
					}else{
						confirmButton.setBackgroundResource(R.drawable.sdk_btn_no_bg);
					}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every show, so the box starts checked even if the user cleared it before; the
		// listener fires only when the state actually changes.
		agreeCheckBox.setChecked(true);
		
	}

	@Override
	public void onClick(View v) {
		
		// Each clicked view must carry a tag, since getTag() is dereferenced; the branches are
		// tried in order and the first match wins.
		if (v.getTag().equals(StringResolver.decrypt(""))) {
			String url = SdkBootstrap.agreementUrl;
			Intent intent = new Intent(activity, ShowWebActivity.class);
			intent.putExtra(StringResolver.decrypt(""), url);
			activity.startActivity(intent); 
		}else if(v.getTag().equals(StringResolver.decrypt(""))){
			// Confirm is honoured only while the box is checked; otherwise it acts like declining.
			if(agreeCheckBox.isChecked()){
				callback.onSuccess(1, StringResolver.decrypt(""));
				//同意协议
				PrefsUtil.init(activity);
				PrefsUtil.put(activity, StringResolver.decrypt(""), true);
				// Dismissal is posted to the UI thread and skipped once the activity is finishing.
				if (activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							AgreementDialog.this.dismiss();
						}
					});
				}
			}else{
				//不同意协议
				ToastUtil.show(activity, R.string.sdk_xiyi_status_cancel);;
				callback.onFailure(-1, StringResolver.decrypt(""));
				
			}
		}else if(v.getTag().equals( StringResolver.decrypt(""))){
			//不同意协议
			ToastUtil.show(activity, R.string.sdk_xiyi_status_cancel);
			// Neither decline path dismisses, so the dialog stays open after a failure is
			// reported.
			callback.onFailure(-1, StringResolver.decrypt(""));
			
		}
	}
}
