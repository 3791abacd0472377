package com.health.zc.commonlibrary.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * The device's position from Android's LocationManager: the newest last known fix of the GPS and
 * network providers, else the first update of one of them. Without the permission or an enabled
 * provider, or with no update in time, the callback gets onFail.
 */
public class LocationUtil {
    /** how long the first update of a provider is waited for */
    private static final long TIMEOUT_MS = 30_000;

    public interface LocationCallBack {
        void onSuccess(Location location);

        void onFail(String msg);
    }

    @SuppressLint("MissingPermission")
    public static void getCurrentLocation(Context context, final LocationCallBack callBack) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callBack.onFail("没有定位权限");
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        Location best = null;
        for (String name : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(name)) continue;
            if (provider == null || LocationManager.NETWORK_PROVIDER.equals(name)) provider = name;
            Location last = manager.getLastKnownLocation(name);
            if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
        }
        if (best != null) {
            callBack.onSuccess(best);
        } else if (provider == null) {
            callBack.onFail("定位服务未开启");
        } else {
            // A provider that gives no fix within TIMEOUT_MS (GPS indoors) is let go again, and
            // the callback gets onFail.
            final Handler timeout = new Handler(Looper.getMainLooper());
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(@NonNull Location location) {
                    timeout.removeCallbacksAndMessages(null);
                    manager.removeUpdates(this);
                    callBack.onSuccess(location);
                }
            };
            manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            timeout.postDelayed(() -> {
                manager.removeUpdates(listener);
                callBack.onFail("定位超时");
            }, TIMEOUT_MS);
        }
    }
}
