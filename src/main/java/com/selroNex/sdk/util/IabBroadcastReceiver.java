package com.selroNex.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's broadcast that the purchases changed outside the app
 * (e.g. a purchase finished while the app was away) and tells the listener to query again.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface ReceiverListener {
        void onBroadcastReceived();
    }

    private final ReceiverListener listener;

    public IabBroadcastReceiver(ReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
