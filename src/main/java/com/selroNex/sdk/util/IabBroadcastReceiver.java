package com.selroNex.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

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

    /** Registers for the store's broadcast, which comes from another app (Android 13+ asks to say so). */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
