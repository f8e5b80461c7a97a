/*
 * Declares a decrypt method with the checked exceptions of a key-based cipher, but every call
 * fails.
 */
package me.selsarel.upgradeablehoppers.core.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Part of the background validation. This copy holds no key, so nothing can be decrypted.
 */
public class StringCipher {

   public String decrypt(String key, String data) throws InvalidAlgorithmParameterException, InvalidKeySpecException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException {
      // Both arguments are ignored. Callers always get InvalidKeyException and must treat it like
      // any other decryption failure.
      throw new InvalidKeyException("No key available.");
   }
}
