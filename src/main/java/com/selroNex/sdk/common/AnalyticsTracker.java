/*
 * Reports app and game events to two analytics services: Adjust, through an AdjustEvent that
 * carries callback parameters, and Firebase Analytics, through a Bundle passed to logEvent.
 * Callers get one shared tracker from getInstance(activity), which must run before any track
 * method because the Firebase handle it sets is static and starts out null. Most track methods
 * send the Adjust event first and then log a Firebase event with the same argument values.
 * onEventPay sends only to Adjust. trackRoleLevelUp sends to either service only when its computed
 * label matches.
 */
package com.selroNex.sdk.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selroNex.sdk.StringResolver;

public class AnalyticsTracker {
    /**
     * Created lazily on the first getInstance call and then reused by every later caller.
     */
    private static AnalyticsTracker instance;
    /**
     * Static and replaced on every getInstance call, so all track methods log through the handle
     * for the most recent activity passed in; before the first call it is null and every Firebase
     * logEvent would throw.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Read only by trackRegisterSuccess, for its Logger call.
     */
    private String logTag = SdkConfig.logTagValue;

    /**
     * The event-name fields are resolved through StringResolver once, when the single instance is
     * constructed, and are then passed as the AdjustEvent token by the matching track method.
     */
    String purchaseDetailsEventName = StringResolver.decrypt("");
    String basicEventName = StringResolver.decrypt("");
    String emailLoginEventName = StringResolver.decrypt("");
    String quickLoginEventName = StringResolver.decrypt("");
    String facebookLoginEventName = StringResolver.decrypt("");
    String registerStartEventName = StringResolver.decrypt("");
    String purchaseEventName = StringResolver.decrypt("");
    String loginEventName = StringResolver.decrypt("");
    String registerSuccessEventName = StringResolver.decrypt("");
    String enterGameEventName = StringResolver.decrypt("");
    String storeProductEventName = StringResolver.decrypt("");
    String shareEventName = StringResolver.decrypt("");
    String shareSuccessEventName = StringResolver.decrypt("");
    String assetChangeEventName = StringResolver.decrypt("");
    String achieveEventNameE = StringResolver.decrypt("");
    String achieveEventNameF = StringResolver.decrypt("");
    String achieveEventNameG = StringResolver.decrypt("");
    String extraEventNameA = StringResolver.decrypt("");
    String extraEventNameB = StringResolver.decrypt("");


    /**
     * Returns the shared tracker and refreshes the static Firebase handle from the given activity
     * on every call, even when the tracker already exists.
     */
    public static AnalyticsTracker getInstance(Activity activity) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        return instance;
    }

    /**
     * The value must parse as a float, for example "9.99" gives 9.99f, otherwise Float.valueOf
     * throws NumberFormatException (or NullPointerException for null) before any event is built;
     * nothing is logged to Firebase here.
     */
    public void onEventPay(String value) {
        float revenue = Float.valueOf(value);
        AdjustEvent event = new AdjustEvent(
                StringResolver.decrypt(""));
        event.setRevenue(revenue,
                StringResolver.decrypt(""));
        Adjust.trackEvent(event);
    }

    /**
     * Parses revenueValueStr first, so a non-numeric string aborts the whole call before either
     * service sees an event; transactionID becomes the Adjust order id, while type, currency,
     * token, valueTo and market become callback parameters.
     */
    public void trackPurchaseDetails(String type, String currency, String valueTo, String market, String revenueValueStr, String transactionID, String token) {
        float revenue = Float.valueOf(revenueValueStr);
        AdjustEvent event = new AdjustEvent(purchaseDetailsEventName);
        event.setRevenue(revenue,
                StringResolver.decrypt(""));
        event.setOrderId(transactionID);
        event.addCallbackParameter(StringResolver.decrypt(""), type);
        event.addCallbackParameter(StringResolver.decrypt(""), currency);
        event.addCallbackParameter(StringResolver.decrypt(""), token);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        event.addCallbackParameter(StringResolver.decrypt(""), market);
        // A fixed key and value, both resolved through StringResolver, that do not depend on any
        // argument.
        event.addCallbackParameter(StringResolver.decrypt(""),
                StringResolver.decrypt(""));
        Adjust.trackEvent(event);

        // The Firebase copy carries the same five argument values and fixed pair, but not the
        // revenue or the transaction id, which reach Adjust only.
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

    /**
     * Parameterless events: the Adjust event carries no callback parameters and Firebase receives
     * an empty Bundle under its own resolved name.
     */
    public void trackBasicEvent() {
        Adjust.trackEvent(new AdjustEvent(basicEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    /**
     * Same shape as trackBasicEvent, using the emailLoginEventName token.
     */
    public void trackEmailLogin() {
        Adjust.trackEvent(new AdjustEvent(emailLoginEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    /**
     * Same shape as trackBasicEvent, using the quickLoginEventName token.
     */
    public void trackQuickLogin() {
        Adjust.trackEvent(new AdjustEvent(quickLoginEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""), bundle);
    }

    /**
     * Same shape as trackBasicEvent, using the facebookLoginEventName token.
     */
    public void trackFacebookLogin() {
        Adjust.trackEvent(new AdjustEvent(facebookLoginEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""),bundle);
    }

    /**
     * Same shape as trackBasicEvent, using the registerStartEventName token.
     */
    public void trackRegisterStart() {
        Adjust.trackEvent(new AdjustEvent(registerStartEventName));
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringResolver.decrypt(""),bundle);
    }

    /**
     * Unlike trackPurchaseDetails this sets no revenue or order id; the four arguments plus one
     * fixed pair go unchanged to both services.
     */
    public void trackPurchase(String eventGroup, String eventType, String valueTo, String eventOrigin) {
        AdjustEvent event = new AdjustEvent(
                purchaseEventName);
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

    /**
     * Sends the two arguments as parameters to Adjust, then the same two to Firebase.
     */
    public void trackLogin(String orderId, String valueTo) {
        AdjustEvent event = new AdjustEvent(
                loginEventName);
        event.addCallbackParameter(StringResolver.decrypt(""), orderId);
        event.addCallbackParameter(StringResolver.decrypt(""), valueTo);
        Adjust.trackEvent(event);
        Bundle bundle = new Bundle();

        bundle.putString(StringResolver.decrypt(""), orderId);
        bundle.putString(StringResolver.decrypt(""), valueTo);
        firebaseAnalytics.logEvent(StringResolver.decrypt(""),bundle);
    }


    /**
     * Writes a log line under logTag before either analytics event is sent.
     */
    public void trackRegisterSuccess(String orderId, String eventType, String market) {
        Logger.log(logTag,StringResolver.decrypt(""));

        AdjustEvent event = new AdjustEvent(
                registerSuccessEventName);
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

    /**
     * The parameters are added in the order orderId, eventType, marketValueId, eventTypeTween,
     * which differs from the argument order; both services receive them in that same order.
     */
    public void trackEnterGame(String orderId, String eventType, String eventTypeTween, String marketValueId) {
        AdjustEvent event = new AdjustEvent(
                enterGameEventName);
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

    /**
     * Chooses one of three Firebase and Adjust event names from a label built from servicePlace;
     * the Bundle is filled before the choice and is simply discarded when no label matches.
     */
    public void trackRoleLevelUp(String param1 , String param2, String servicePlace, String param3) {
        // Starts empty so the later TextUtils.isEmpty check can tell whether any branch assigned a
        // name.
        String eventName = "";
        // String concatenation turns a null servicePlace into the text "null", so a null argument
        // yields a label rather than an exception.
        String label = StringResolver.decrypt("") + servicePlace;
        Bundle bundle = new Bundle();
        bundle.putString(StringResolver.decrypt(""), param1);
        bundle.putString(StringResolver.decrypt(""), param2);
        bundle.putString(StringResolver.decrypt(""), param3);
        // The labels are compared in order and only the first equal one runs, so at most one
        // Firebase event is logged per call.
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
            // Uses the name picked by the matching branch as the token and reuses param1, param2
            // and param3 as parameters, the same values that went into the Firebase bundle.
            AdjustEvent event = new AdjustEvent(
                    eventName);
            event.addCallbackParameter(StringResolver.decrypt(""), param1);
            event.addCallbackParameter(StringResolver.decrypt(""), param2);
            event.addCallbackParameter(StringResolver.decrypt(""), param3);
            Adjust.trackEvent(event);
        }
    }

    /**
     * Sends placementId, channelId and market_id as parameters to both services, in that order.
     */
    public void trackStoreProduct(String placementId, String channelId, String market_id) {
        AdjustEvent event = new AdjustEvent(
                storeProductEventName);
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

    /**
     * Parameters are added as category, orderId, valueTo, market, matching the argument order.
     */
    public void trackShare(String category, String orderId, String valueTo, String market) {
        AdjustEvent event = new AdjustEvent(
                shareEventName);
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

    /**
     * Unlike trackShare, the signature takes market before valueTo and the parameters follow that
     * order, so callers moving between the two must swap the last two arguments.
     */
    public void trackShareSuccess(String category, String orderId, String market, String valueTo) {
        AdjustEvent event = new AdjustEvent(
                shareSuccessEventName);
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

    /**
     * eventType is added before conditionTrigger, the reverse of their positions in the signature;
     * the Bundle keeps the same order.
     */
    public void trackAssetChange(String eventId, String messageType, String conditionTrigger, String eventType, String market_id, String type) {
        AdjustEvent event = new AdjustEvent(
                assetChangeEventName);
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

    /**
     * The signature takes market before valueTo, but valueTo is added first, for example a call
     * (c, o, m, v) sends c, o, v, m to both services.
     */
    public void trackAchieveE(String category, String orderId, String market, String valueTo) {
        AdjustEvent event = new AdjustEvent(
                achieveEventNameE);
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

    /**
     * Identical to trackAchieveE except that it uses the achieveEventNameF token and its own
     * Firebase name.
     */
    public void trackAchieveF(String category, String orderId, String market, String valueTo) {
        AdjustEvent event = new AdjustEvent(
                achieveEventNameF);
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

    /**
     * Identical to trackAchieveE except that it uses the achieveEventNameG token and its own
     * Firebase name.
     */
    public void trackAchieveG(String category, String orderId, String market, String valueTo) {

        AdjustEvent event = new AdjustEvent(
                achieveEventNameG);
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
