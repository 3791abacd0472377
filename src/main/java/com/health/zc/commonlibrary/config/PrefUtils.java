/*
 * Keeps string values in one private SharedPreferences file, reached through a single lazily made
 * instance. Every getter gives "" for a key never written, and the setters store with apply.
 */
package com.health.zc.commonlibrary.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.health.zc.commonlibrary.utils.Utils;

/** The signed-in user's values and the picked hospital, kept in SharedPreferences. */
public class PrefUtils {
    private static PrefUtils instance;
    private final SharedPreferences sp;

    private PrefUtils(Context context) {
        sp = context.getSharedPreferences("wxapp", Context.MODE_PRIVATE);
    }

    public static synchronized PrefUtils getInstance() {
        // Because getInstance is synchronized, two threads calling it first still make only one
        // instance; that instance keeps the context Utils.getContext() returned.
        if (instance == null) instance = new PrefUtils(Utils.getContext());
        return instance;
    }

    private String get(String key) {
        return sp.getString(key, "");
    }

    private void put(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get right after a put sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public String getToken() { return get("token"); }
    public String getRandmId() { return get("randmId"); }
    public String getHospitalId() { return get("hospitalId"); }
    public void setHospitalId(String hospitalId) { put("hospitalId", hospitalId); }
    public String getHospitalName() { return get("hospitalName"); }
    public void setHospitalName(String hospitalName) { put("hospitalName", hospitalName); }
    public void setHospitalLogo(String hospitalLogo) { put("hospitalLogo", hospitalLogo); }
    public String getDoctorId() { return get("doctorId"); }
}
