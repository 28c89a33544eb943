/*
 * Static helpers for logging, app and device facts, a per-install client id, store links, a
 * message dialog and text encoding. Logging stays off until setEnabled(true), and no other method
 * reads that flag. getClientId keeps its id through PrefsUtil, and encrypt formats its output
 * through ResUtil.toHex.
 */
package com.selroNex.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.selroNex.sdk.R;
import com.selroNex.sdk.StringResolver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 日志与设备、应用信息工具
 */
public class Logger {
    /**
     * Renaming this key makes every install generate a new client id.
     */
    private static final String CLIENT_ID_KEY = "sdk_client_id";
    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // A null message is printed as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * manifest 中 application 的 meta-data 值，没有时为 ""
     */
    public static String getConfigValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // GET_META_DATA is what fills metaData; a null value counts as absent, and numbers
            // come back as text, e.g. 12 as "12".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; it becomes "" so callers never see null.
        return id == null ? "" : id;
    }

    /**
     * 设备号的数字形式
     */
    public static int getDevId(Context context) {
        // The same id always gives the same number, but it can be negative and two ids can share
        // one value.
        return getDeviceId(context).hashCode();
    }

    /**
     * 网络状态码：-1 无网络，-101 wifi，1/2/3 为 2G/3G/4G，0 未知
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return -1;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return -101;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any connected non-Wi-Fi type, Ethernet included, takes this path; with no
        // TelephonyManager the mapper gets 0.
        return NetworkUtils.mapNetworkType(telephony == null ? 0 : telephony.getNetworkType());
    }

    /**
     * 渠道号（manifest meta-data）
     */
    public static String getChannel(Context context) {
        return getConfigValue(context, StringResolver.decrypt(""));
    }

    /**
     * 本次安装的客户端标识，首次使用时生成
     */
    public static String getClientId(Context context) {
        PrefsUtil.init(context);
        String clientId = (String) PrefsUtil.get(context, CLIENT_ID_KEY, "");
        // get returns the "" default for anything not stored as a String, so the cast holds; a
        // missing or empty id is replaced by a random UUID and saved, so later calls repeat it
        // until the preferences are cleared.
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            PrefsUtil.put(context, CLIENT_ID_KEY, clientId);
        }
        return clientId;
    }

    public static String formatTime(long millis) {
        // Fourteen digits, year first down to seconds, in the default time zone; Locale.US keeps
        // the digits Latin.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }

    /**
     * 打开应用商店中的详情页，packageName 为空时为本应用
     */
    public static void goToRating(Activity activity, String packageName) {
        String pkg = packageName == null ? activity.getPackageName() : packageName;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // Used only when no app handles the market scheme; a failure of this second start is
            // not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public static void showMessage(Activity activity, int messageId) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(R.string.sdk_confirm, null)
                .show();
    }

    /**
     * AES 加密，密钥取 key 的 MD5（任何 key，空的也可），结果为十六进制
     */
    public static String encrypt(String text, String key) {
        try {
            // The 16-byte MD5 makes this AES-128 whatever the key's length.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // ECB with PKCS5 padding rounds the UTF-8 length up to the next 16-byte block, adding
            // a whole block when already aligned: "abc" gives 16 bytes, so 32 hex characters;
            // equal texts under one key encrypt to equal output.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return ResUtil.toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any failure, a null text or key included, becomes an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 编码，用于表单中发送
     */
    public static String encode(String text) {
        // NO_WRAP leaves out all line breaks; "abc" becomes "YWJj".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
