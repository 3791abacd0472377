/*
 * Adds an optional encryption layer: each method checks the static isEncrypt flag, which defaults
 * to false, and while it is off it returns its input or the plain field unchanged. When the flag
 * is on, strings go through AESEncrypt using either the caller's key or PrefUtils' getRandmId
 * value. enData wraps the result as a JSON object with one data field. deObject and deArray
 * decrypt a string field of a JSON object and parse the resulting text.
 */
package com.health.zc.commonlibrary.utils;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.zc.commonlibrary.config.PrefUtils;

public class EncryptUtils {
    public static boolean isEncrypt;

    public static String en(String data, String key) {
        Log.d("EncryptUtils", "en");
        if (!isEncrypt) {
            return data;
        }
        return AESEncrypt.encrypt(data, key);
    }

    @Deprecated
    public static String en(String data) {
        Log.d("EncryptUtils", "en: key2");
        if (!isEncrypt) {
            return data;
        }
        return AESEncrypt.encrypt(data, PrefUtils.getInstance().getRandmId());
    }


    public static String enData(String data) {
        if (!isEncrypt) {
            return data;
        }
        return "{\"data\":\""+en(data)+"\"}";
    }

    public static String enData(String data, String key) {
        if (!isEncrypt) {
            return data;
        }
        return "{\"data\":\""+en(data, key)+"\"}";
    }

    public static String de(String data, String key) {
        Log.d("EncryptUtils", "de");
        if (!isEncrypt) {
            return data;
        }
        return AESEncrypt.decrypt(data, key);
    }

    public static String de(String data) {
        if (!isEncrypt) {
            return data;
        }
        return AESEncrypt.decrypt(data, PrefUtils.getInstance().getRandmId());
    }

    public static JsonObject deObject(JsonObject jsonObject, String key) {
        if (!isEncrypt) {
            return GsonUtils.getJsonObject(jsonObject, key);
        }
        // The field named by key must hold a string; its decrypted text is parsed as the root
        // object.
        return GsonUtils.getRootJsonObject(de(GsonUtils.getKeyValue(jsonObject, key).getAsString(), PrefUtils.getInstance().getRandmId()));
    }

    public static JsonArray deArray(JsonObject jsonObject, String key) {
        if (!isEncrypt) {
            return GsonUtils.getJsonArray(jsonObject, key);
        }
        return GsonUtils.getRootJsonArray(de(GsonUtils.getKeyValue(jsonObject, key).getAsString()));
    }
}
