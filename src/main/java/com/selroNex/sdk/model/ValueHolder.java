/*
 * Wraps one string set at construction; it offers only a getter.
 */
package com.selroNex.sdk.model;

public class ValueHolder {
    private String value;

    public ValueHolder(String data) {
        this.value = data;
    }

    public String getValue() {
        return value;
    }
}
