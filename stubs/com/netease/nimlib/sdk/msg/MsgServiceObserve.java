/*
 * Stand-in for the NetEase NIM SDK's message observer service (an IM service, not rebuilt).
 * It keeps the observers it is given; deliverReceiveMessage hands a batch of received messages
 * to them on the main thread, as the SDK does when messages arrive.
 */
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgServiceObserve {
    private final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();

    public synchronized void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register) {
            if (!receiveObservers.contains(observer)) receiveObservers.add(observer);
        } else {
            receiveObservers.remove(observer);
        }
    }

    /** Delivers received messages to every registered observer on the main thread. */
    public void deliverReceiveMessage(List<IMMessage> messages) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> deliverReceiveMessage(messages));
            return;
        }
        List<Observer<List<IMMessage>>> copy;
        synchronized (this) {
            copy = new ArrayList<>(receiveObservers);
        }
        for (Observer<List<IMMessage>> observer : copy) {
            observer.onEvent(messages);
        }
    }
}
