/*
 * Static wrapper over greenrobot's default bus: activities are registered and unregistered around
 * their lifetime, and post delivers an event to every registered subscriber.
 */
package com.selroNex.sdk.common;

import android.app.Activity;

/**
 * 游戏页面与 SDK 之间的事件：页面所在的 Activity 在 greenrobot 的总线上登记
 */
public class EventBus {

    public static void onCreate(Activity activity) {
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        // greenrobot throws when the same subscriber registers twice, so a repeated onCreate is
        // skipped.
        if (!bus.isRegistered(activity)) {
            bus.register(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(activity);
    }

    public static void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
