/*
 * Checks email and password format; null or empty input fails both checks.
 */
package com.selroNex.sdk.common;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * 邮箱与密码的格式检查
 */
public class Validator {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 密码：6 到 20 位字母或数字
     */
    public static boolean isValidPassword(String password) {
        // The whole string must match, so "abc12" (five characters) or any space fails.
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }
}
