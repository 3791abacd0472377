/* Stand-in for the NetEase NIM SDK's event callback (an IM and sign-in service, not rebuilt). */
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
