/*
 * Follows the phone's call state through TelephonyManager and tells its observers 1 when a call
 * rings or is taken and 0 when the phone is idle again, so a player can stop during a call and
 * start after it. Only changes are told.
 */
package com.health.wxapp.online.nelive.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.health.zc.commonlibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallStateObserver {
    private static PhoneCallStateObserver instance;
    private final List<Observer<Integer>> localPhoneObservers = new ArrayList<>();
    private PhoneStateListener listener;
    private int state = 0;

    public static synchronized PhoneCallStateObserver getInstance() {
        if (instance == null) instance = new PhoneCallStateObserver();
        return instance;
    }

    public void observeLocalPhoneObserver(Observer<Integer> observer, boolean register) {
        ObserverUtils.registerObservers(localPhoneObservers, observer, register);
        if (!register) {
            if (listener != null && localPhoneObservers.isEmpty()) {
                TelephonyManager tm = (TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            return;
        }
        if (listener == null) {
            listener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int callState, String phoneNumber) {
                    int now = callState == TelephonyManager.CALL_STATE_IDLE ? 0 : 1;
                    if (now == state) return;
                    state = now;
                    ObserverUtils.notifyObservers(localPhoneObservers, now);
                }
            };
        }
        TelephonyManager tm = (TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
