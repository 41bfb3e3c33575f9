package com.veltatro.luckycash.encrypt.utlis;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the keys sent to the server. The server decrypts with the request's uuid.
 */
public class EncryptUtils {

    /**
     * A random UUID, made on first use and stored, so it stays the same for this install.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("encrypt", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * The key requests encrypt with: the uuid.
     */
    public static String getKey(Context context) {
        return getUuid(context);
    }

    /**
     * AES/ECB/PKCS5Padding with the MD5 of key as the AES key, as Base64 without line wraps.
     */
    public static String encrypt(String data, String key) throws Exception {
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
