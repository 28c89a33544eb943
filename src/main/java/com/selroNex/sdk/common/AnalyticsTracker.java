package com.selroNex.sdk.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selroNex.sdk.StringResolver;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private static FirebaseAnalytics firebaseAnalytics;

    private String logTag = SdkConfig.logTagValue;

    String purchaseEventName = StringResolver.decrypt("");
    String basicEventName = StringResolver.decrypt("");
    String secondEventName = StringResolver.decrypt("");
    String thirdEventName = StringResolver.decrypt("");
    String fourthEventName = StringResolver.decrypt("");
    String fifthEventName = StringResolver.decrypt("");
    String fourParamEventName = StringResolver.decrypt("");
    String twoParamEventName = StringResolver.decrypt("");
    String threeParamEventName = StringResolver.decrypt("");
    String fourParamEventNameB = StringResolver.decrypt("");
    String threeParamEventNameB = StringResolver.decrypt("");
    String fourParamEventNameC = StringResolver.decrypt("");
    String fourParamEventNameD = StringResolver.decrypt("");
    String sixParamEventName = StringResolver.decrypt("");
    String fourParamEventNameE = StringResolver.decrypt("");
    String fourParamEventNameF = StringResolver.decrypt("");
    String fourParamEventNameG = StringResolver.decrypt("");
    String extraEventNameA = StringResolver.decrypt("");
    String extraEventNameB = StringResolver.decrypt("");


    public static AnalyticsTracker getInstance(Activity activity) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        return instance;
    }

    public void onEventPay(String value) {
        float revenue = Float.valueOf(value);
        AdjustEvent event = new AdjustEvent(
                StringResolver.decrypt(""));
        event.setRevenue(revenue,
                StringResolver.decrypt(""));
        Adjust.trackEvent(event);
    }

    public void trackPurchase(String type, String currency, String valueTo, String market, String revenueValueStr, String transactionID, String token) {
        float revenue = Float.valueOf(revenueValueStr);
        AdjustEvent event = new AdjustEvent(purchaseEventName);
        event.setRevenue(revenue,
                StringResolver.decrypt(""));
        event.setOrderId(transactionID);
        event.addCallbackParameter(StringResolver.decrypt(""), type);
        event.addCallbackParameter(StringResolver.decrypt(""), currency);
        event.addCallbackParameter(StringResolver.decrypt(""), token);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        event.addCallbackParameter(StringResolver.decrypt(""), market);
        event.addCallbackParameter(StringResolver.decrypt(""),
                StringResolver.decrypt(""));
        Adjust.trackEvent(event);

        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), type);
        bundle.putString(StringResolver.decrypt(""), currency);
        bundle.putString(StringResolver.decrypt(""), token);
        bundle.putString(StringResolver.decrypt(""), valueTo);
        bundle.putString(StringResolver.decrypt(""), market);
        bundle.putString(StringResolver.decrypt(""),
                StringResolver.decrypt(""));
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);

    }

    public void trackBasicEvent() {
        Adjust.trackEvent(new AdjustEvent(basicEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackSecondEvent() {
        Adjust.trackEvent(new AdjustEvent(secondEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackThirdEvent() {
        Adjust.trackEvent(new AdjustEvent(thirdEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackFourthEvent() {
        Adjust.trackEvent(new AdjustEvent(fourthEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""),bundle);
    }

    public void trackFifthEvent() {
        Adjust.trackEvent(new AdjustEvent(fifthEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""),bundle);
    }

    public void trackFourParamEvent(String eventGroup, String eventType, String valueTo, String eventOrigin) {
        AdjustEvent event = new AdjustEvent(
                fourParamEventName);
        event.addCallbackParameter(StringResolver.decrypt(""), eventGroup);
        event.addCallbackParameter(StringResolver.decrypt(""), eventType);
        event.addCallbackParameter(StringResolver.decrypt(""), eventOrigin);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        event.addCallbackParameter(StringResolver.decrypt(""),
                StringResolver.decrypt(""));
        Adjust.trackEvent(event);

        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), eventGroup);
        bundle.putString(StringResolver.decrypt(""), eventType);
        bundle.putString(StringResolver.decrypt(""), eventOrigin);
        bundle.putString(StringResolver.decrypt(""), valueTo);
        bundle.putString(StringResolver.decrypt(""),
                StringResolver.decrypt(""));
        firebaseAnalytics.logEvent(StringResolver.decrypt(""),bundle);
    }

    public void trackTwoParamEvent(String orderId, String valueTo) {
        AdjustEvent event = new AdjustEvent(
                twoParamEventName);
        event.addCallbackParameter(StringResolver.decrypt(""), orderId);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        Adjust.trackEvent(event);
        Bundle bundle = new Bundle();

        bundle.putString(StringResolver.decrypt(""), orderId);
        bundle.putString(StringResolver.decrypt(""), valueTo);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""),bundle);
    }


    public void trackThreeParamEvent(String orderId, String eventType, String market) {
        Logger.log(logTag,StringResolver.decrypt(""));

        AdjustEvent event = new AdjustEvent(
                threeParamEventName);
        event.addCallbackParameter(StringResolver.decrypt(""), orderId);
        event.addCallbackParameter(StringResolver.decrypt(""), eventType);
        event.addCallbackParameter(StringResolver.decrypt(""), market);
        Adjust.trackEvent(event);
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), orderId);
        bundle.putString(StringResolver.decrypt(""), eventType);
        bundle.putString(StringResolver.decrypt(""), market);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);

    }

    public void trackFourParamEventB(String orderId, String eventType, String eventTypeTween, String marketValueId) {
        AdjustEvent event = new AdjustEvent(
                fourParamEventNameB);
        event.addCallbackParameter(StringResolver.decrypt(""), orderId);
        event.addCallbackParameter(StringResolver.decrypt(""), eventType);
        event.addCallbackParameter(StringResolver.decrypt(""), marketValueId);
        event.addCallbackParameter(StringResolver.decrypt(""), eventTypeTween);
        Adjust.trackEvent(event);
        Bundle bundle = new Bundle();

        bundle.putString(StringResolver.decrypt(""), orderId);
        bundle.putString(StringResolver.decrypt(""), eventType);
        bundle.putString(StringResolver.decrypt(""), marketValueId);
        bundle.putString(StringResolver.decrypt(""), eventTypeTween);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackConditionalEvent(String param1 , String param2, String servicePlace, String param3) {
        String eventName = "";
        String label = StringResolver.decrypt("") + servicePlace;
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), param1);
        bundle.putString(StringResolver.decrypt(""), param2);
        bundle.putString(StringResolver.decrypt(""), param3);
        if(label.equals(StringResolver.decrypt(""))) {
            eventName = StringResolver.decrypt("");
            firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
        } else if(label.equals(StringResolver.decrypt(""))) {
            eventName = StringResolver.decrypt("");
            firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
        } else if(label.equals(StringResolver.decrypt(""))) {
            eventName = StringResolver.decrypt("");
            firebaseAnalytics.logEvent(StringResolver.decrypt(""),bundle);
        }

        // The Adjust event is only sent when one of the labels above matched
        if (!TextUtils.isEmpty(eventName)) {
            AdjustEvent event = new AdjustEvent(
                    eventName);
            event.addCallbackParameter(StringResolver.decrypt(""), param1);
            event.addCallbackParameter(StringResolver.decrypt(""), param2);
            event.addCallbackParameter(StringResolver.decrypt(""), param3);
            Adjust.trackEvent(event);
        }
    }

    public void trackThreeParamEventB(String placementId, String channelId, String market_id) {
        AdjustEvent event = new AdjustEvent(
                threeParamEventNameB);
        event.addCallbackParameter(StringResolver.decrypt(""), placementId);
        event.addCallbackParameter(StringResolver.decrypt(""), channelId);
        event.addCallbackParameter(StringResolver.decrypt(""), market_id);
        Adjust.trackEvent(event);

        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), placementId);
        bundle.putString(StringResolver.decrypt(""), channelId);
        bundle.putString(StringResolver.decrypt(""), market_id);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackFourParamEventC(String category, String orderId, String valueTo, String market) {
        AdjustEvent event = new AdjustEvent(
                fourParamEventNameC);
        event.addCallbackParameter(StringResolver.decrypt(""), category);
        event.addCallbackParameter(StringResolver.decrypt(""), orderId);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        event.addCallbackParameter(StringResolver.decrypt(""), market);
        Adjust.trackEvent(event);

        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), category);
        bundle.putString(StringResolver.decrypt(""), orderId);
        bundle.putString(StringResolver.decrypt(""), valueTo);
        bundle.putString(StringResolver.decrypt(""), market);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackFourParamEventD(String category, String orderId, String market, String valueTo) {
        AdjustEvent event = new AdjustEvent(
                fourParamEventNameD);
        event.addCallbackParameter(StringResolver.decrypt(""), category);
        event.addCallbackParameter(StringResolver.decrypt(""), orderId);
        event.addCallbackParameter(StringResolver.decrypt(""), market);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        Adjust.trackEvent(event);

        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), category);
        bundle.putString(StringResolver.decrypt(""), orderId);
        bundle.putString(StringResolver.decrypt(""), market);
        bundle.putString(StringResolver.decrypt(""), valueTo);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackSixParamEvent(String eventId, String messageType, String conditionTrigger, String eventType, String market_id, String type) {
        AdjustEvent event = new AdjustEvent(
                sixParamEventName);
        event.addCallbackParameter(StringResolver.decrypt(""), eventId);
        event.addCallbackParameter(StringResolver.decrypt(""), messageType);
        event.addCallbackParameter(StringResolver.decrypt(""), eventType);
        event.addCallbackParameter(StringResolver.decrypt(""), conditionTrigger);
        event.addCallbackParameter(StringResolver.decrypt(""), market_id);
        event.addCallbackParameter(StringResolver.decrypt(""), type);
        Adjust.trackEvent(event);

        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), eventId);
        bundle.putString(StringResolver.decrypt(""), messageType);
        bundle.putString(StringResolver.decrypt(""), eventType);
        bundle.putString(StringResolver.decrypt(""), conditionTrigger);
        bundle.putString(StringResolver.decrypt(""), market_id);
        bundle.putString(StringResolver.decrypt(""), type);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackFourParamEventE(String category, String orderId, String market, String valueTo) {
        AdjustEvent event = new AdjustEvent(
                fourParamEventNameE);
        event.addCallbackParameter(StringResolver.decrypt(""), category);
        event.addCallbackParameter(StringResolver.decrypt(""), orderId);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        event.addCallbackParameter(StringResolver.decrypt(""), market);
        Adjust.trackEvent(event);

        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), category);
        bundle.putString(StringResolver.decrypt(""), orderId);
        bundle.putString(StringResolver.decrypt(""), valueTo);
        bundle.putString(StringResolver.decrypt(""), market);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackFourParamEventF(String category, String orderId, String market, String valueTo) {
        AdjustEvent event = new AdjustEvent(
                fourParamEventNameF);
        event.addCallbackParameter(StringResolver.decrypt(""), category);
        event.addCallbackParameter(StringResolver.decrypt(""), orderId);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        event.addCallbackParameter(StringResolver.decrypt(""), market);
        Adjust.trackEvent(event);

        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), category);
        bundle.putString(StringResolver.decrypt(""), orderId);
        bundle.putString(StringResolver.decrypt(""), valueTo);
        bundle.putString(StringResolver.decrypt(""), market);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    public void trackFourParamEventG(String category, String orderId, String market, String valueTo) {

        AdjustEvent event = new AdjustEvent(
                fourParamEventNameG);
        event.addCallbackParameter(StringResolver.decrypt(""), category);
        event.addCallbackParameter(StringResolver.decrypt(""), orderId);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        event.addCallbackParameter(StringResolver.decrypt(""), market);
        Adjust.trackEvent(event);

        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), category);
        bundle.putString(StringResolver.decrypt(""), orderId);
        bundle.putString(StringResolver.decrypt(""), valueTo);
        bundle.putString(StringResolver.decrypt(""), market);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

}
