/*
 * Shows short toasts on the context that Utils holds; showShortToastSafe shows the toast at once
 * on the main thread and otherwise posts it there.
 */
package com.health.zc.commonlibrary.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts on the application context. */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShortToast(String text) {
        Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the toast from any thread. */
    public static void showShortToastSafe(String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showShortToast(text);
        } else {
            // Off the main thread the call goes onto the main looper's queue and runs there later.
            MAIN.post(() -> showShortToast(text));
        }
    }
}
