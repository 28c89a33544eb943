/*
 * Tests BillingHelper on a bare Activity, with Robolectric's service binding pointed at either
 * nothing or a PlayStoreStandIn whose getPurchases answer a test can replace through reply. setUp
 * calls startSetup and runs the main looper so the bind and setup finish before the test goes on.
 * Async results land in got, which each test resets to null before a call so that await sees only
 * the new result. The tests check setup without a store, parsing of owned purchases, several
 * malformed inventory replies, and a purchase flow that stays busy until endAsync.
 */
package com.selroNex.sdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The billing client's parsing and error branches against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * got[0] holds a callback's result; got[1] holds the inventory or purchase result.
     */
    private final Object[] got = new Object[2];
    private Bundle reply; // what the store below answers to getPurchases

    private final PlayStoreStandIn store = new PlayStoreStandIn(activity) {
        @Override
        public Bundle getPurchases(int api, String pkg, String type, String token) {
            return reply != null ? reply : super.getPurchases(api, pkg, type, token);
        }
    };

    /**
     * With s null no binder is handed over, which is how setupFailsWithoutTheStore leaves the
     * helper with no store.
     */
    private BillingHelper setUp(IInAppBillingService.Stub s) {
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingHelper.SERVICE_ACTION).setPackage(BillingHelper.STORE_PACKAGE),
                new ComponentName(BillingHelper.STORE_PACKAGE, "Billing"), s);
        BillingHelper helper = new BillingHelper(activity);
        helper.startSetup(r -> got[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    private static int code(Object result) {
        return ((BillingResult) result).response;
    }

    private void await() throws InterruptedException {
        // At most 300 polls with 10 ms sleeps, about three seconds, running main-thread work each
        // time.
        for (int i = 0; i < 300 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(got[0]);
    }

    @Test
    public void setupFailsWithoutTheStore() {
        BillingHelper helper = setUp(null); // no store bound, as on a device without Play
        assertEquals(BillingHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, code(got[0]));
        assertFalse(helper.isReady());
    }

    @Test
    public void inventoryParsesPurchasesAndItsErrors() throws Exception {
        BillingHelper helper = setUp(store);
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"quantity\":3,"
                + "\"developerPayload\":\"pl\",\"purchaseToken\":\"t1\"}";
        // One owned item; each field of json is expected back through the Purchase getters,
        // quantity 3 as an int.
        reply = owned(json);
        got[0] = null;
        helper.queryInventoryAsync((r, inv) -> { got[0] = r; got[1] = inv; });
        await();
        Purchase p = ((BillingInventory) got[1]).getAllPurchases().get(0);
        assertEquals(Arrays.asList("GPA.1", "gem", 3, "pl", "t1"), Arrays.asList(
                p.getOrderId(), p.getProductId(), p.getQuantity(), p.getDeveloperPayload(), p.getPurchaseToken()));

        Bundle badCode = owned(json);
        badCode.putString("RESPONSE_CODE", "0"); // wrong type: not trusted
        int bad = BillingHelper.HELPER_BAD_RESPONSE;
        // No parsable purchase data, an empty Bundle with no code, a code of the wrong type, and a
        // plain error code 6 that is expected to pass through unchanged; every case is expected to
        // give no inventory and to clear the busy flag.
        Object[][] cases = {{owned("not json"), bad}, {new Bundle(), bad}, {badCode, bad}, {response(6), 6}};
        for (Object[] c : cases) {
            reply = (Bundle) c[0];
            got[0] = null;
            helper.queryInventoryAsync((r, inv) -> { got[0] = r; got[1] = inv; });
            await();
            assertEquals(c[1], code(got[0]));
            assertNull(got[1]);
            assertFalse(helper.isAsyncInProgress());
        }
    }

    @Test
    public void purchaseFlowStaysBusyUntilEndAsync() throws Exception {
        BillingHelper helper = setUp(store);
        store.putProduct("gem", "$1");
        helper.launchPurchaseFlow(activity, "nope", 7, (r, p) -> got[1] = r, "pl");
        assertEquals(BillingHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, code(got[1]));
        // This callback must not run yet: the purchase screen stays open and request code 7 is
        // passed on to the intent-sender request.
        helper.launchPurchaseFlow(activity, "gem", 7, (r, p) -> fail(), "pl");
        assertEquals(7, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // While that flow is open, any other async call is expected to throw busy.
        assertThrows(BillingHelper.BillingBusyException.class, () -> helper.queryInventoryAsync((r, i) -> { }));
        helper.endAsync();
        assertFalse(helper.isAsyncInProgress());
    }

    /**
     * Builds a success reply with three parallel one-element lists, so item, data and signature
     * share an index.
     */
    private static Bundle owned(String data) {
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("gem")));
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(data)));
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("sig")));
        return b;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
