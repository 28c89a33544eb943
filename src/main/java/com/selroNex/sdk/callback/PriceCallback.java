package com.selroNex.sdk.callback;

/**
 * Hands the price of a product (formatted by the store) to the game page.
 */
public interface PriceCallback {
    void onCurrency(String price);
}
