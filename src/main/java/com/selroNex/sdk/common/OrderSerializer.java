/*
 * Copies eleven UserInfo getters into a JSONObject under fixed key names and returns its compact,
 * single-line text.
 */
package com.selroNex.sdk.common;

import com.selroNex.sdk.Javabean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息转为 JSON，随购买一起交给商店（developer payload）
 */
public class OrderSerializer {

    public static String toJson(UserInfo order) throws JSONException {
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null, so a getter returning null leaves its key out;
        // renaming a key changes the JSON every consumer sees.
        json.put("productId", order.getProductId());
        json.put("orderId", order.getOrderId());
        json.put("serverId", order.getServerId());
        json.put("payTime", order.getPayTime());
        json.put("orderMoney", order.getOrderMoney());
        json.put("userId", order.getUserId());
        json.put("roleId", order.getRoleId());
        json.put("roleLevel", order.getRoleLevel());
        json.put("payId", order.getPayId());
        json.put("optorId", order.getOptorId());
        json.put("extra", order.getExtra());
        return json.toString();
    }
}
