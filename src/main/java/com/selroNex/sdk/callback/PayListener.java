/*
 * Reports a result string on success or a message on failure.
 */
package com.selroNex.sdk.callback;

public interface PayListener {
    void onSuccess(String result);

    void onFailure(String message);
}
