/*
 * Same shape as PayListener: result string on success, message on failure.
 */
package com.selroNex.sdk.callback;

public interface SdkCallback {
    void onSuccess(String result);

    void onFailure(String message);
}
