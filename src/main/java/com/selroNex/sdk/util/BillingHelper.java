/*
 * Talks to the Play Store's in-app billing service over its AIDL interface, for one-time products
 * only. startSetup binds the service and checks API 3 support; once it succeeds, querySkuPrice
 * runs a blocking query on the caller's thread, while queryInventoryAsync, launchPurchaseFlow and
 * consumeAsync are flagged operations, at most one at a time, guarded by asyncLock. Inventory and
 * consume work runs on a new thread with the service captured up front, and its result is posted
 * to the main thread unless dispose has run. launchPurchaseFlow leaves its operation open, so
 * whoever handles the purchase result must call endAsync before the next operation.
 */
package com.selroNex.sdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.selroNex.sdk.callback.PriceCallback;
import com.selroNex.sdk.common.Logger;
import com.selroNex.sdk.common.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API v3) through the Play Store's billing service.
 * Queries and consumption run on a worker thread, their listeners on the main thread.
 * The purchase screen's result goes back to the activity's onActivityResult.
 */
public class BillingHelper {
    /**
     * Copied from SdkConfig once, when the class loads.
     */
    static final String logTag = SdkConfig.logTagValue;

    // Play in-app billing protocol
    static final int API_VERSION = 3;
    /**
     * Every typed store call here uses this type, so subscriptions are never queried or bought.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * bindService refuses implicit service intents on current Android, so the intent is pinned to
     * the Play Store package.
     */
    static final String STORE_PACKAGE = "com.android.vending";
    /**
     * Reply key for the result code; getResponseCodeFromBundle reads a missing key as OK.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present in a getPurchases reply while more pages remain; queryPurchases loops until it is
     * empty.
     */
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    // helper's own codes
    static final int HELPER_REMOTE_EXCEPTION = -1001;
    static final int HELPER_BAD_RESPONSE = -1002;
    static final int HELPER_SEND_INTENT_FAILED = -1004;
    static final int HELPER_MISSING_TOKEN = -1007;
    static final int HELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Indexed by store code 0 to 8; other non-negative codes are described as "n:Unknown".
     */
    private static final String[] RESPONSE_NAMES = {"0:OK", "1:User Canceled", "2:Service Unavailable",
            "3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
            "7:Item Already Owned", "8:Item not owned"};
    /**
     * Ten entries, -1001 down to -1010 in order; inserting one would shift every later
     * description.
     */
    private static final String[] HELPER_NAMES = {"-1001:Remote exception during initialization",
            "-1002:Bad response received", "-1003:Purchase signature verification failed",
            "-1004:Send intent failed", "-1005:User cancelled", "-1006:Unknown purchase response",
            "-1007:Missing token", "-1008:Unknown error", "-1009:Subscriptions not available",
            "-1010:Invalid consumption attempt"};

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface PurchaseListener {
        /**
         * launchPurchaseFlow calls this only when the launch fails, with info null.
         */
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** Another asynchronous operation has not ended yet. */
    public static class BillingBusyException extends Exception {
        public BillingBusyException(String message) {
            super(message);
        }
    }

    /** A failed store call, with its result. */
    public static class BillingException extends Exception {
        /**
         * The failing result; async callers hand it to their listener instead of rethrowing.
         */
        final BillingResult result;

        BillingException(int response, String message) {
            this(new BillingResult(response, message));
        }

        BillingException(BillingResult result) {
            super(result.toString());
            this.result = result;
        }
    }

    /**
     * Application context only, so no Activity is held; dispose sets it to null.
     */
    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the service connects, and again after a disconnect or dispose; isReady checks it.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean debugLog = false;
    /**
     * True only after a successful support check; startSetup refuses a second call once it is set.
     */
    private boolean setupDone = false;
    /**
     * volatile because worker threads and main-thread runnables read it after dispose may have run
     * elsewhere.
     */
    private volatile boolean disposed = false;
    /**
     * asyncInProgress and asyncOperation are read and written only under asyncLock, endAsync on
     * worker threads included.
     */
    private boolean asyncInProgress = false;
    private String asyncOperation = "";
    private final Object asyncLock = new Object();

    public BillingHelper(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final SetupListener listener) {
        // A disposed helper cannot be set up again; a new instance is needed.
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("Billing is already set up.");
        logDebug("Starting in-app billing setup.");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored and the listener never hears.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks whether API 3 one-time products are supported for this package; any
                    // non-OK code ends setup with that code.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(HELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set only here, after the check passes, so isReady stays false on every failed
                // path.
                setupDone = true;
                logDebug("In-app billing version 3 supported for " + context.getPackageName());
                listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // isReady turns false until the system reconnects; setupDone is kept, so a
                // reconnection reruns the check and calls the listener again.
                service = null;
            }
        };
        Intent serviceIntent = new Intent(SERVICE_ACTION).setPackage(STORE_PACKAGE);
        boolean bound;
        try {
            // BIND_AUTO_CREATE starts the service as needed; on success the listener hears later
            // from onServiceConnected.
            bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // A refused bind counts as billing unavailable.
            bound = false;
        }
        if (!bound) {
            serviceConnection = null;
            // On this path the listener is called before startSetup returns.
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isReady() {
        // Setup must have finished, dispose must not have run, and the service must be connected
        // right now.
        return setupDone && !disposed && service != null;
    }

    public boolean isAsyncInProgress() {
        synchronized (asyncLock) {
            return asyncInProgress;
        }
    }

    public void queryInventoryAsync(final InventoryListener listener) throws BillingBusyException {
        checkReady("queryInventory");
        flagStartAsync("refresh inventory");
        // Captured on the calling thread so the worker never reads fields that dispose clears.
        final IInAppBillingService store = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                BillingInventory inventory = new BillingInventory();
                try {
                    queryPurchases(store, packageName, inventory);
                    result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (BillingException e) {
                    result = e.result;
                    // On failure the listener gets the error result and a null inventory, never a
                    // partial one.
                    inventory = null;
                }
                // endAsync runs before the result is posted, so the listener can start the next
                // operation, such as consumeAsync, without BillingBusyException.
                endAsync();
                final BillingResult finalResult = result;
                final BillingInventory finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After dispose the result is dropped and the listener never runs.
                        if (!disposed) listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the store for the price of one product; the price goes to the callback and is returned.
     * Runs on the calling thread (a store call, not for the main thread).
     */
    public String querySkuPrice(String sku, PriceCallback callback) throws BillingException {
        // Not flagged as an async operation, so it may overlap others and never throws
        // BillingBusyException; it blocks on the service call.
        checkReady("querySkuPrice");
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(sku);
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle details;
        try {
            details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        } catch (RemoteException e) {
            throw new BillingException(HELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details.");
        }
        int response = getResponseCodeFromBundle(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new BillingException(response, "getSkuDetails() failed.");
        }
        List<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        if (list == null) {
            throw new BillingException(HELPER_BAD_RESPONSE, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
        }
        for (String json : list) {
            try {
                JSONObject o = new JSONObject(json);
                // The first entry whose productId matches and that has a price wins; the price is
                // the store's formatted text, such as "$0.99", given to the callback and then
                // returned.
                if (sku.equals(o.optString("productId")) && o.has("price")) {
                    String price = o.getString("price");
                    logDebug("Price of " + sku + ": " + price);
                    callback.onCurrency(price);
                    return price;
                }
            } catch (JSONException e) {
                // One malformed entry fails the whole query, even if a later entry would match.
                throw new BillingException(HELPER_BAD_RESPONSE, "Failed to parse sku details: " + json);
            }
        }
        // No match, an empty list included, ends as item unavailable (4).
        throw new BillingException(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "No details for sku " + sku + ".");
    }

    /**
     * Public because launchPurchaseFlow leaves its operation open; with nothing in progress it
     * just resets the fields.
     */
    public void endAsync() {
        synchronized (asyncLock) {
            if (asyncInProgress) logDebug("Ending async operation: " + asyncOperation);
            asyncOperation = "";
            asyncInProgress = false;
        }
    }

    /**
     * Opens the store's purchase screen for the sku. The screen's result comes back to
     * act.onActivityResult with requestCode; the listener hears only of a launch that failed.
     * The operation stays in progress until endAsync().
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String payload)
            throws BillingBusyException {
        checkReady("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        BillingResult failure;
        try {
            logDebug("Constructing buy intent for " + sku);
            // Play keeps payload with the purchase and returns it in the purchase data.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            // Read before the code is checked; the code decides first, and an OK reply without an
            // intent counts as a bad response.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                failure = new BillingResult(response, "Unable to buy item");
            } else if (pendingIntent == null) {
                failure = new BillingResult(HELPER_BAD_RESPONSE, "Store returned no buy intent");
            } else {
                // The purchase screen's result goes only to act.onActivityResult under
                // requestCode; returning here leaves the operation marked in progress.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (BillingException e) {
            // Errors from getResponseCodeFromBundle, such as a null bundle.
            failure = e.result;
        } catch (IntentSender.SendIntentException e) {
            failure = new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        logError("Purchase flow for " + sku + " failed: " + failure);
        // Each caught failure clears the busy flag before the listener runs, synchronously on the
        // calling thread, so it can retry at once.
        endAsync();
        listener.onPurchaseFinished(failure, null);
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) throws BillingBusyException {
        checkReady("consume");
        flagStartAsync("consume");
        final IInAppBillingService store = service;
        final String packageName = context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    consume(store, packageName, purchase);
                    result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getProductId());
                } catch (BillingException e) {
                    result = e.result;
                }
                // Cleared before posting, as in queryInventoryAsync.
                endAsync();
                final BillingResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        logDebug("Disposing.");
        // Cleared first so isReady is false before the unbind.
        setupDone = false;
        if (serviceConnection != null && context != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection it does not know;
                // that is logged and otherwise ignored.
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                logError("Billing service was not bound: " + e);
            }
        }
        // From here on posted results are dropped and checkReady fails; the helper can't be
        // reused.
        disposed = true;
        context = null;
        serviceConnection = null;
        service = null;
        // A worker thread still running then finds nothing left to end.
        endAsync();
    }

    private static void queryPurchases(IInAppBillingService store, String packageName, BillingInventory inventory)
            throws BillingException {
        // null asks for the first page.
        String continueToken = null;
        do {
            Bundle owned;
            try {
                owned = store.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
            } catch (RemoteException e) {
                throw new BillingException(HELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            }
            int response = getResponseCodeFromBundle(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new BillingException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The item list must be present and the data and signature lists must pair one to one,
            // or the whole query fails.
            if (!owned.containsKey(RESPONSE_INAPP_ITEM_LIST) || dataList == null || signatureList == null
                    || dataList.size() != signatureList.size()) {
                throw new BillingException(HELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                try {
                    // Data entry i pairs with signature entry i; Purchase parses the JSON.
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                } catch (JSONException e) {
                    throw new BillingException(HELPER_BAD_RESPONSE, "Failed to parse purchase data: " + dataList.get(i));
                }
            }
            // A null or empty token ends the loop; each page is added before the next is
            // requested.
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
    }

    private static void consume(IInAppBillingService store, String packageName, Purchase purchase) throws BillingException {
        // Only one-time products can be consumed; any other itemType fails before any store call.
        if (!ITEM_TYPE_INAPP.equals(purchase.itemType)) {
            throw new BillingException(HELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.itemType + "' can't be consumed.");
        }
        String token = purchase.getPurchaseToken();
        if (TextUtils.isEmpty(token)) {
            throw new BillingException(HELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getProductId());
        }
        int response;
        try {
            // A successful consume lets the same product be bought again.
            response = store.consumePurchase(API_VERSION, packageName, token);
        } catch (RemoteException e) {
            throw new BillingException(HELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getProductId());
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new BillingException(response, "Error consuming sku " + purchase.getProductId());
        }
    }

    /** The response code of a store reply; Play leaves it out when it is OK. */
    static int getResponseCodeFromBundle(Bundle b) throws BillingException {
        if (b == null) throw new BillingException(HELPER_BAD_RESPONSE, "Store returned no bundle.");
        Object o = b.get(RESPONSE_CODE);
        // Missing means OK (0); a Long is narrowed, 7L giving 7, and any other type, such as a
        // String, is a bad response.
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        throw new BillingException(HELPER_BAD_RESPONSE, "Unexpected type for bundle response code: " + o.getClass().getName());
    }

    static String getResponseDesc(int code) {
        if (code <= -1001) {
            // Helper codes count down, so -1001 gives index 0 and -1010 gives 9, while -1011 gives
            // 10, past the table, and so "-1011:Unknown Helper Error".
            int index = -1001 - code;
            return index < HELPER_NAMES.length ? HELPER_NAMES[index] : code + ":Unknown Helper Error";
        }
        // Codes 0 to 8 index RESPONSE_NAMES; anything else, -5 or 12 say, gives "-5:Unknown" or
        // "12:Unknown".
        return code >= 0 && code < RESPONSE_NAMES.length ? RESPONSE_NAMES[code] : code + ":Unknown";
    }

    private void flagStartAsync(String operation) throws BillingBusyException {
        // Check and set share one synchronized block, so two threads can't both get past the
        // check.
        synchronized (asyncLock) {
            if (asyncInProgress) {
                throw new BillingBusyException("Can't start async operation (" + operation
                        + ") because another async operation (" + asyncOperation + ") is in progress.");
            }
            asyncOperation = operation;
            asyncInProgress = true;
            logDebug("Starting async operation: " + operation);
        }
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
    }

    private void checkReady(String operation) {
        checkNotDisposed();
        // Unchecked, unlike BillingBusyException: a call before setup, after dispose or while
        // disconnected fails in the caller.
        if (!isReady()) {
            throw new IllegalStateException("Billing not set up (or service gone); can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        // Printed only when both debugLog and Logger's own switch are on.
        if (debugLog) Logger.log(logTag, msg);
    }

    private void logError(String msg) {
        // Errors skip debugLog but still need Logger's switch, so they are silent while logging is
        // off.
        Logger.log(logTag, "In-app billing error: " + msg);
    }
}
