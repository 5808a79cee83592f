/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, and carries the ciphertext
 * as Base64 text. The constructor hashes a secret string into the key and, if one is given, hashes
 * an IV string into the IV; otherwise the IV is all zeros. Each instance keeps one Cipher and
 * re-initialises it on every encrypt or decrypt call, so calls on the same instance must not
 * overlap. The static helpers build a fresh instance from fixed key and IV strings.
 * decryptWithFallback hands its input to decryptScriptPrefix when the first decryption throws.
 */
package com.melnodex.child.story.access;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.melnodex.base.utils.StringUtils;

public class AesCipher {
   private static final String ALGORITHM = "AES";
   private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
   /**
    * Sixteen zero bytes, used as the IV when no IV string is given.
    */
   private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[16]);

   private Key key;
   private IvParameterSpec iv;
   /**
    * Shared by encryptBytes and decryptBytes; each of them calls init before doFinal, so the mode
    * left by a previous call never carries over.
    */
   private Cipher cipher;

   public static String decryptWithFallback(String encryptedText) {
      // An empty input returns null without trying to decrypt.
      if (StringUtils.isEmpty(encryptedText)) {
         return null;
      } else {
         try {
            return new AesCipher("PLACEHOLDER_AES_KEY", 128, "PLACEHOLDER_AES_IV").decryptBase64(encryptedText);
         } catch (Exception e) {
            // Any failure of the first decryption, such as bad Base64 or bad padding, goes to the
            // script-prefix decryption, which itself returns null on failure.
            return decryptScriptPrefix(encryptedText);
         }
      }
   }

   public static String encryptWithDefaultKey(String plainText) {
      return new AesCipher("PLACEHOLDER_AES_KEY", 128, "PLACEHOLDER_AES_IV").encryptString(plainText);
   }

   public AesCipher(String secret) {
      this(secret, 128);
   }

   public AesCipher(String secret, int keyLength) {
      this(secret, keyLength, (String)null);
   }

   public AesCipher(String secret, int keyLength, String ivSecret) {
      // Only 256 selects SHA-256, which gives a 32-byte AES-256 key. Any other length, for example
      // 192, falls back to MD5 and gives a 16-byte AES-128 key.
      if (keyLength == 256) {
         this.key = new SecretKeySpec(hashUtf8("SHA-256", secret), "AES");
      } else {
         this.key = new SecretKeySpec(hashUtf8("MD5", secret), "AES");
      }

      if (ivSecret != null) {
         // The MD5 of the IV string gives exactly the 16 bytes that the AES block size requires.
         this.iv = new IvParameterSpec(hashUtf8("MD5", ivSecret));
      } else {
         this.iv = ZERO_IV;
      }

      this.initCipher();
   }

   private static byte[] hashUtf8(String algorithm, String data) {
      try {
         return hashBytes(algorithm, data.getBytes("UTF-8"));
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   private static byte[] hashBytes(String algorithm, byte[] data) {
      try {
         MessageDigest md = MessageDigest.getInstance(algorithm);
         md.update(data);
         return md.digest();
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   private void initCipher() {
      try {
         this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   // 解密 "<script" 之前的内容，失败时返回 null
   public static String decryptScriptPrefix(String parten) {
      String str = null;

      try {
         if (parten != null) {
            int i = parten.indexOf("<script");
            // The check needs a marker after index 0. Text with no "<script", or text that starts
            // with it, yields null. For "X<script>", only "X" is decrypted.
            if (i > 0) {
               String encrypted = parten.substring(0, i);
               str = new AesCipher("PLACEHOLDER_SCRIPT_AES_KEY", 128, "PLACEHOLDER_SCRIPT_AES_IV").decryptBase64(encrypted);
            }
         }
      } catch (Exception e) {
      }

      return str;
   }

   public String decryptBase64(String encryptedText) {
      try {
         return this.decryptBytes(Base64.decode(encryptedText, Base64.DEFAULT));
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   public String decryptBytes(byte[] encryptedData) {
      String plainText;
      try {
         // Initialising here on every call resets the CBC chain, so each message is decrypted on
         // its own.
         this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
         byte[] decryptedData = this.cipher.doFinal(encryptedData);
         plainText = new String(decryptedData, "UTF-8");
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
      return plainText;
   }

   public String encryptString(String plainText) {
      try {
         return this.encryptBytes(plainText.getBytes("UTF-8"));
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   public String encryptBytes(byte[] plainData) {
      try {
         this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
         byte[] encryptedData = this.cipher.doFinal(plainData);
         // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so the
         // returned text can contain newlines.
         return new String(Base64.encode(encryptedData, Base64.DEFAULT), "UTF-8");
      } catch (Exception e) {
         throw new RuntimeException(e.getMessage());
      }
   }
}
