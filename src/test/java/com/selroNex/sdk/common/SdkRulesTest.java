package com.selroNex.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selroNex.sdk.Javabean.UserInfo;
import com.selroNex.sdk.StringResolver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The rules the account and payment flows rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emailAndPasswordRules() {
        assertTrue(Validator.isValidEmail("angel.player@mail.example.com"));
        assertFalse(Validator.isValidEmail("angel.player@"));
        assertFalse(Validator.isValidEmail(""));
        assertTrue(Validator.isValidPassword("abc123"));
        assertTrue(Validator.isValidPassword("abcdefghij0123456789"));
        assertFalse(Validator.isValidPassword("abc12"));
        assertFalse(Validator.isValidPassword("abcdefghij01234567890"));
        assertFalse(Validator.isValidPassword("abc 123"));
    }

    @Test
    public void requestDigestAndPasswordEncryption() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ResUtil.digest("abc"));
        assertEquals("6a11de827355c5720421c3cb9bd88721", ResUtil.digest("\u5929\u4f7f"));
        // the password key is hidden (""): encryption still works with it, and depends on it
        String hidden = Logger.encrypt("abc123", SdkConfig.shareHost);
        assertEquals(hidden, Logger.encrypt("abc123", ""));
        assertNotEquals(hidden, Logger.encrypt("abc123", "key"));
        assertTrue(Logger.encode(hidden).matches("[A-Za-z0-9+/=]+"));
    }

    @Test
    public void preferencesAreReadByTheTypeOfTheDefault() {
        String key = StringResolver.decrypt("");
        PrefsUtil.put(context, key, true);
        assertEquals(true, PrefsUtil.get(context, key, false));
        assertEquals("", PrefsUtil.get(context, key, ""));
        PrefsUtil.put(context, key, "angel");
        assertEquals("angel", PrefsUtil.get(context, key, ""));
        assertEquals(false, PrefsUtil.get(context, key, false));
        PrefsUtil.put(context, "level", 12);
        assertEquals(12, PrefsUtil.get(context, "level", 0));
        PrefsUtil.clear(context);
        assertEquals("", PrefsUtil.get(context, key, ""));
        assertEquals("", Logger.getConfigValue(context, key));
    }

    @Test
    public void orderJsonCarriesTheOrder() throws Exception {
        UserInfo order = new UserInfo();
        order.setProductId("gem_pack_1");
        order.setOrderId("A1001");
        order.setServerId("s3");
        order.setOrderMoney("4.99");
        order.setRoleId("r77");
        order.setRoleLevel("12");
        order.setPayId("p1");
        JSONObject json = new JSONObject(OrderSerializer.toJson(order));
        assertEquals("gem_pack_1", json.getString("productId"));
        assertEquals("A1001", json.getString("orderId"));
        assertEquals("4.99", json.getString("orderMoney"));
        assertEquals("12", json.getString("roleLevel"));
        assertFalse(json.has("userId"));
    }

    @Test
    public void networkCodes() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(-1, Logger.getNetworkState(context));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(-101, Logger.getNetworkState(context));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        int[][] mobile = {{TelephonyManager.NETWORK_TYPE_EDGE, 1}, {TelephonyManager.NETWORK_TYPE_HSPAP, 2},
                {TelephonyManager.NETWORK_TYPE_LTE, 3}, {TelephonyManager.NETWORK_TYPE_NR, 0}};
        for (int[] type : mobile) {
            shadowOf(telephony).setNetworkType(type[0]);
            assertEquals(type[1], Logger.getNetworkState(context));
        }
    }
}
