package com.selroNex.sdk.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.PlayStoreStandIn;
import com.brireren.idleangelandroid.MainActivity;
import com.brireren.idleangelandroid.R;
import com.selroNex.sdk.Javabean.UserInfo;
import com.selroNex.sdk.ads.SdkCore;
import com.selroNex.sdk.common.JsBridge;
import com.selroNex.sdk.common.SdkConfig;
import com.selroNex.sdk.util.IabBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Payment and price with billing set up on the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String ORDER = "{\"\":\"gem_1\"}"; // every hidden key is ""
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayStoreStandIn store;
    private MainActivity activity;
    private PayManager pay;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{JsBridge.class, PayManager.class, SdkCore.class}) {
            field(c, "instance").set(null, null); // singletons from earlier tests in this sandbox
        }
        field(UserInfo.class, "mInstance").set(null, null);
        SdkConfig.paymentInProgress = false;
        store = new PlayStoreStandIn(app);
        store.putProduct("gem_1", "US$0.99");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pay = PayManager.getInstance();
        pay.initBilling(activity);
        await(() -> pay.billingHelper.isReady() && !pay.billingHelper.isAsyncInProgress());
    }

    @Test
    public void unpaidOrderGoesToOrderRequestAndPurchaseEndsCancelled() throws Exception {
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(IabBroadcastReceiver.ACTION)));
        assertNull(pay.paramMap);
        JsBridge.getInstance(activity, null).hwApplePay(ORDER);
        await(() -> pay.paramMap != null); // nothing owned: createOrder built the order request
        // its URL is hidden, so the order server never answers; play its answer:
        pay.launchPurchase("gem_1", "order-payload");
        assertEquals(Activity.RESULT_CANCELED, buyAndReturn());
        assertEquals("", reportMessage()); // SdkCore's cancel report
    }

    @Test
    public void paidPurchaseReachesOnPayActivityResult() throws Exception {
        store.setPaid(true);
        pay.launchPurchase("gem_1", "order-payload");
        assertEquals(Activity.RESULT_OK, buyAndReturn());
        // the store's data is under INAPP_PURCHASE_DATA, SdkCore reads extra "": the error report, not the cancel report's ""
        assertNotEquals("", reportMessage());

        // the store announces the change, but nothing ended the purchase flow: refused as busy
        activity.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.billingHelper.isAsyncInProgress());
        // the next order finds the owned purchase; that branch stops at the hidden JSON keys
        JsBridge.getInstance(activity, null).hwApplePay(ORDER);
        await(() -> !pay.billingHelper.isAsyncInProgress());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pay.paramMap); // neither reportPurchase nor createOrder ran
    }

    @Test
    public void currencyHandsTheStorePriceToThePage() throws Exception {
        WebView webView = activity.findViewById(R.id.mWebview);
        JsBridge.getInstance(activity, webView).hwGetCurrency(ORDER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("US$0.99", shadowOf(webView).getLastEvaluatedJavascript());
    }

    private int buyAndReturn() throws Exception {
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(10001, buy.requestCode);
        Instrumentation.ActivityResult result = store.finishPurchase();
        activity.onActivityResult(buy.requestCode, result.getResultCode(), result.getResultData());
        return result.getResultCode();
    }

    @SuppressWarnings("unchecked")
    private String reportMessage() throws Exception {
        // SdkCore.reportPayResult's parameters: all its keys are "", so the last one (msg) is left
        Map<String, String> params = (Map<String, String>) field(SdkCore.class, "signParams").get(SdkCore.getInstance());
        assertNotNull(params);
        return params.get("");
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
