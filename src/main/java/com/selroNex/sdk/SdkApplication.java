/*
 * Runs at process start to set up third-party services before any activity. It initializes xUtils,
 * configures Adjust with an app token and an environment read from config, and starts OneSignal
 * push. It then stores the application context in a static field, initializes ConfigManager with
 * it, and asynchronously fetches the Firebase instance ID token, which is handed to Adjust. Last,
 * it initializes Google Mobile Ads with an app id from config. A registered lifecycle tracker
 * reports every activity's resume and pause to Adjust.
 */
package com.selroNex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.selroNex.sdk.pay.ConfigManager;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.SdkConfig;
import com.onesignal.OneSignal;

import org.xutils.x;

/**
 * 自定义Application
 */
public class SdkApplication extends Application {

	private final String logTag = SdkConfig.logTagValue;
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();

		// xUtils is initialized first so later code can use it.
		x.Ext.init(this);
		
		// 初始化Adjust
		initAdjust();

		// 初始化推送通知
		initPushNotifications();

		// Assigned only after Adjust and OneSignal are set up, so getAppContext returns null until
		// this point.
		appContext =getApplicationContext();

		//初始化sdk设置
		ConfigManager.getInstance().init(appContext);
		
		// 获取推送通知 token
		fetchPushToken();
		
		// 初始化GoogleMobileAds
		initMobileAds();


	}
	
	/**
	 * 初始化GoogleMobileAds
	 */
	private void initMobileAds() {

		// The Mobile Ads app id comes from config under a key resolved at run time.
		String appid = Logger.getConfigValue(this, StringResolver.decrypt(""));
		Logger.log(logTag, StringResolver.decrypt("")+appid );
		MobileAds.initialize(this, appid);
	}

	/**
	 * Returns null if called before onCreate has assigned the context.
	 */
	public  static Context getAppContext(){
		return appContext;
	}


	/**
	 * 初始化推送通知
	 */
	private void initPushNotifications() {
		// Foreground notifications are shown as system notifications, and the device unsubscribes
		// when the user disables notifications.
		OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
		.unsubscribeWhenNotificationsAreDisabled(true)
		.init();
	}
	
	/**
	 * 获取推送通知 token
	 */
	private void fetchPushToken(){
		// The catch covers only exceptions thrown while starting the request; a failed task is
		// reported through onComplete.
		try {
			FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

				@Override
				public void onComplete(@NonNull Task<InstanceIdResult> task) {
					// Returning early avoids calling getResult on a failed task, which would
					// throw.
					if (!task.isSuccessful()) {
						Logger.log(logTag, StringResolver.decrypt("")+task.getException());
						return;
					}

					// Get new Instance ID token
					String token = task.getResult().getToken();

					Logger.log(logTag, StringResolver.decrypt("")+token);

					// Links the push token to Adjust through the static context, which onCreate
					// has already set.
					Adjust.setPushToken(token, appContext);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 初始化Adjust
	 */
    private void initAdjust() {

		String appToken = Logger.getConfigValue(getApplicationContext(), StringResolver.decrypt(""));
		// Compares a config value with a resolved string: a match selects the first resolved
		// environment name, anything else the second.
		String environment = Logger.getConfigValue(getApplicationContext(), StringResolver.decrypt("")).equals(StringResolver.decrypt("")) ? StringResolver.decrypt("") : StringResolver.decrypt("");

		AdjustConfig config = new AdjustConfig(this, appToken, environment);

		// The listener only logs the attribution's string form; the extracted fields are not
		// passed anywhere.
		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {
				String trackerToken = attribution.trackerToken; // the global Adjust tracker token
				String trackerName = attribution.trackerName; // the tracker name from the dashboard
				String network = attribution.network; // the network grouping level
				String campaign = attribution.campaign; // the campaign grouping level
				String adgroup = attribution.adgroup; // the ad group grouping level
				String creative = attribution.creative; // the creative grouping level
				String clickLabel = attribution.clickLabel; // the click label from the dashboard
				String adid = attribution.adid; // the Adjust device identifier

				String attStr = attribution.toString();
				Logger.log(logTag,StringResolver.decrypt("")+attStr);
			}
		});

		// Adjust app secret (placeholder values)
		config.setAppSecret(1, 0L, 0L, 0L, 0L);
		// Adjust logs at verbose level.
		config.setLogLevel(LogLevel.VERBOSE);
		Adjust.onCreate(config);
		// Tracking is switched on explicitly after Adjust.onCreate.
		Adjust.setEnabled(true);

		// Registered after Adjust.onCreate so every later activity's resume and pause reach
		// Adjust.
		registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
	}

    /**
     * Only the resumed and paused callbacks do any work; the rest are empty.
     */
    private static final class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Adjust is told about the resume before the activity is logged.
			Adjust.onResume();
			Logger.log(SdkConfig.logTagValue, StringResolver.decrypt("")+activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
