/*
 * Makes an Activity full screen: the window flag hides the status bar, and sticky immersive flags
 * hide the navigation bar, which hides again after a swipe.
 */
package com.selroNex.sdk.common;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 每个游戏界面启动时的设置：全屏，隐藏导航栏
 */
public class SdkSetup {

    public static void setup(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
