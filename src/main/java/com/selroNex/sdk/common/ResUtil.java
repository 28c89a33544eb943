/*
 * Finds this package's resources by name and type, reports the default locale as language-country,
 * and hashes text into lowercase hex MD5; toHex is also used by Logger.encrypt.
 */
package com.selroNex.sdk.common;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 按名字查找资源，语言，请求签名
 */
public class ResUtil {

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    /**
     * 尺寸资源的像素值
     */
    public static int getDimension(Context context, String name) {
        return context.getResources().getDimensionPixelSize(getId(context, name, "dimen"));
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier gives 0 for an unknown name or type, so the id getters return 0 and
        // getDimension fails with Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 系统语言，如 "zh-CN"
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // An empty country leaves a trailing dash, such as "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * 请求签名：UTF-8 文本的 MD5，小写十六进制
     */
    public static String digest(String text) {
        try {
            // For example, "abc" gives 900150983cd24fb0d6963f7d28e17f72.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns a negative byte into 0 to 255 so %02x always writes two digits: -1
            // gives "ff", 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
