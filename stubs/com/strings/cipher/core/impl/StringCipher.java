// Stand-in for the runtime of the string hider (com.strings.cipher.core.impl.StringCipher).
// It decodes nothing: it hands back what it is given, so the SDK's strings stay hidden.
package com.strings.cipher.core.impl;

public class StringCipher {

    public String decrypt(String data, String key) {
        return data;
    }
}
