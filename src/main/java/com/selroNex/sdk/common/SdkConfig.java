/*
 * Static settings shared across the SDK, plus the mutable paymentInProgress flag that JsBridge's
 * purchase entry sets and its timers and order callbacks clear.
 */
package com.selroNex.sdk.common;

import com.selroNex.sdk.StringResolver;

public class SdkConfig {
    public static boolean paymentInProgress = false;
    public static String signKey = StringResolver.decrypt("");
    public static String channelId = StringResolver.decrypt("");
    public static String appVersion = StringResolver.decrypt("");
    public static String appId = StringResolver.decrypt("");
    public static String payHost = StringResolver.decrypt("");
    public static String encryptKey = StringResolver.decrypt("");
    public static String logTagValue = StringResolver.decrypt("");//日志开头
}
