/*
 * A callback for one kind of event, e.g. the phone's call state (PhoneCallStateObserver).
 */
package com.health.wxapp.online.nelive.receiver;

public interface Observer<T> {
    void onEvent(T t);
}
