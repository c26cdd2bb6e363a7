package com.velsadex.slib.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption with a code as key: AES-GCM with a 128-bit key taken from SHA-256 of the code.
 * The output is Base64 of (12-byte IV + cipher text) without line breaks, so each result is one
 * line. GCM checks the key, so a wrong code fails instead of giving garbage.
 */
public class SEncryption {
    private static final String TAG = "SEncryption";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static SecretKeySpec key(String code) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /** Null when encryption fails. */
    public static String encryptBase64(String plain, String code) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(code), new GCMParameterSpec(TAG_BITS, iv));
            byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + enc.length);
            System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            log("encrypt: " + e.getMessage());
            return null;
        }
    }

    /** Null for a wrong code or input that encryptBase64 did not make. */
    public static String decryptBase64(String cipherText, String code) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(code), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] dec = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(dec, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log("decrypt: " + e.getMessage());
            return null;
        }
    }
}
