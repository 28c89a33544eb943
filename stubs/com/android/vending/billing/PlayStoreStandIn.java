// Stands in for the Google Play Store's in-app billing service (and its purchase screen),
// which is not rebuilt here. Plain and unpaid by default: it knows the products a test puts
// in, owns nothing, and its purchase screen ends cancelled. Only a test's own call to
// setPaid(true) makes a purchase go through. No class of the app refers to it; a test binds it.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> prices = new LinkedHashMap<>();
    private final Map<String, String[]> owned = new LinkedHashMap<>(); // sku -> {data, signature, token}
    private boolean paid = false;
    private String[] pendingBuy; // {packageName, sku, payload}
    private int orderCount = 0;

    public PlayStoreStandIn(Context context) {
        this.context = context;
    }

    public void putProduct(String sku, String price) {
        prices.put(sku, price);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** What the store's purchase screen hands back to the buying activity for the last buy intent. */
    public Instrumentation.ActivityResult finishPurchase() throws JSONException {
        if (pendingBuy == null) throw new IllegalStateException("no purchase screen open");
        String[] buy = pendingBuy;
        pendingBuy = null;
        Intent data = new Intent();
        if (!paid) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        orderCount++;
        String json = new JSONObject()
                .put("orderId", "GPA.0000-0000-0000-" + orderCount)
                .put("packageName", buy[0])
                .put("productId", buy[1])
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", buy[2])
                .put("purchaseToken", "token-" + orderCount)
                .put("quantity", 1)
                .toString();
        // A fixed text, not a signature made with the app's key as the Play Store's would be.
        String signature = "stand-in-signature-" + orderCount;
        owned.put(buy[1], new String[]{json, signature, "token-" + orderCount});
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", signature);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" counts as supported here, while the Play Store can also support "subs".
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            reply.putInt("RESPONSE_CODE", 5);
            return reply;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                if (prices.containsKey(sku)) {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", prices.get(sku)).put("title", sku).toString());
                }
            }
        } catch (JSONException e) {
            reply.putInt("RESPONSE_CODE", 6);
            return reply;
        }
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        if (!prices.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", 4);
            return reply;
        }
        if (owned.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", 7);
            return reply;
        }
        pendingBuy = new String[]{packageName, sku, developerPayload};
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        reply.putInt("RESPONSE_CODE", 0);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue()[0]);
            signatures.add(e.getValue()[1]);
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            if (e.getValue()[2].equals(purchaseToken)) {
                owned.remove(e.getKey());
                return 0;
            }
        }
        return 8;
    }
}
