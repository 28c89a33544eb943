/*
 * Holds order, payment and role details for a purchase in public fields with getters and setters,
 * and shares one process-wide instance through getUserinfoInstance. It implements Parcelable so
 * the data can travel in an Intent or Bundle: the Parcel constructor reads fields back in exactly
 * the order writeToParcel writes them, and CREATOR builds new objects from a Parcel. toString
 * joins the field values after labels resolved at run time.
 */
package com.selroNex.sdk.Javabean;

import android.os.Parcel;
import android.os.Parcelable;

import com.selroNex.sdk.StringResolver;

/**
 * 用户信息单例
 */
public class UserInfo implements Parcelable {


    /**
     * Created on the first getUserinfoInstance call and reused after that.
     */
    private static UserInfo mInstance;

    /**
     * 产品id
     */
    public String productId;

    /**
     * 订单号
     */
    public String orderId;

    /**
     * 服务器id
     */
    public String serverId;

    /**
     * 支付时间
     */
    public long payTime;

    /**
     * 订单金额
     */
    public String orderMoney;

    /**
     * 用户id
     */
    public String userId;

    /**
     * 角色id
     */
    public String roleId;

    /**
     * 角色等级
     */
    public String roleLevel;

    public String payId;

    public String optorId;

    public String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getOptorId() {
        return optorId;
    }

    public void setOptorId(String optorId) {
        this.optorId = optorId;
    }

    /**
     * Returns the same object on every call after the first. The public constructor still lets
     * callers build separate instances that do not share this state.
     */
    public static UserInfo getUserinfoInstance(){
        if(mInstance == null){
            mInstance = new UserInfo();
        }

        return mInstance;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Payment time is held as a long, unlike the other values, which are Strings.
     */
    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    @Override
    public String toString() {
        // Each value is followed by a quote character and the result ends with a closing brace;
        // roleLevel and extra are not included.
        return StringResolver.decrypt("")+productId+ '\'' +
                StringResolver.decrypt("") +orderId+ '\'' +
                StringResolver.decrypt("") +serverId+ '\'' +
                StringResolver.decrypt("") +payTime+ '\'' +
                 StringResolver.decrypt("") +orderMoney+ '\'' +
                StringResolver.decrypt("") +userId+ '\'' +
                StringResolver.decrypt("") +roleId+ '\'' +
                StringResolver.decrypt("") +payId+ '\'' +
                StringResolver.decrypt("") +optorId+ '\'' +
                '}';
    }

    public UserInfo() {
    }

    /**
     * Must read productId, orderId, serverId, payTime (as a long), orderMoney, userId, roleId,
     * payId, optorId and roleLevel in this exact order; adding or moving a field here requires the
     * same change in writeToParcel, or later values are read into the wrong fields.
     */
    protected UserInfo(Parcel in) {
        productId = in.readString();
        orderId = in.readString();
        serverId = in.readString();
        payTime = in.readLong();
        orderMoney = in.readString();
        userId = in.readString();
        roleId = in.readString();
        payId = in.readString();
        optorId = in.readString();
        roleLevel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor above; keep both lists
        // identical.
        dest.writeString(productId);
        dest.writeString(orderId);
        dest.writeString(serverId);
        dest.writeLong(payTime);
        dest.writeString(orderMoney);
        dest.writeString(userId);
        dest.writeString(roleId);

        dest.writeString(payId);
        dest.writeString(optorId);
        dest.writeString(roleLevel);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written to the Parcel.
        return 0;
    }

    /**
     * Framework entry point for unparcelling; each call builds a new object, not the singleton.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
