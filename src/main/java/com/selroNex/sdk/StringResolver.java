/*
 * Resolves encoded strings by passing each one, with a fixed key, to StringCipher.decrypt.
 */
package com.selroNex.sdk;

import com.strings.cipher.core.impl.StringCipher;

public final class StringResolver {
  private static final StringCipher cipher = new StringCipher();

  public static String decrypt(String s) {
    return cipher.decrypt(s, "STRING_CIPHER_KEY_PLACEHOLDER");
  }
}
