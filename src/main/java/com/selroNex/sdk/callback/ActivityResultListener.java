/*
 * Reports an outcome as a code and message, one method per result.
 */
package com.selroNex.sdk.callback;

public interface ActivityResultListener {
    void onSuccess(int code, String message);

    void onFailure(int code, String message);
}
