/*
 * Wraps one store purchase record whose fields are all final. The constructor parses the purchase
 * data JSON once and copies the order id, product id, payload, token and quantity into fields. It
 * keeps the raw JSON and the signature as given, so getOriginalJson and toString return exactly
 * what the store sent.
 */
package com.selroNex.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the store reports it: the purchase data JSON and its signature.
 */
public class Purchase {
    final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String productId;
    private final String developerPayload;
    private final String purchaseToken;
    private final int quantity;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        // Null data raises the same JSONException type that a malformed string raises from the
        // JSONObject constructor, so callers catch one failure type.
        if (json == null) throw new JSONException("purchase data is null");
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        JSONObject o = new JSONObject(json);
        // optString yields an empty string for a missing key, so these getters return "" rather
        // than null when the store omits a field.
        orderId = o.optString("orderId");
        productId = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        purchaseToken = o.optString("purchaseToken");
        // A record without a quantity counts as one item.
        quantity = o.optInt("quantity", 1);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + ", signature:" + signature + "):" + originalJson;
    }
}
