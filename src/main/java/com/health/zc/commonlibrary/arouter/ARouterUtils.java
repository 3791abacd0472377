/*
 * Builds explicit Intents from a static table that maps route paths to Activity class names.
 * Because the class is named by a string, the caller needs no compile-time reference to the
 * target. Each navigation overload builds its Intent through intentOf and starts it only when a
 * route matched.
 */
package com.health.zc.commonlibrary.arouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a screen by its route path. The routes are kept in one table, path to Activity class
 * name; a path with no screen in this app gets the toast the router shows for it.
 */
public class ARouterUtils {
    /**
     * A path must match a key exactly, including the leading slash and its case.
     */
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        // home
        ROUTES.put("/wxhome/FindDoctorActivity", "com.health.wxapp.home.aty.FindDoctorActivity");
        ROUTES.put("/wxhome/HomeHosActivity", "com.health.wxapp.home.aty.HomeHosActivity");
        ROUTES.put("/wxhome/OnlineConsultActivity", "com.health.wxapp.home.aty.OnlineConsultActivity");
        ROUTES.put("/wxhome/PaymentClinicActivity", "com.health.wxapp.home.aty.PaymentClinicActivity");
        ROUTES.put("/wxhome/YYGHSucInfoActivity", "com.health.wxapp.home.aty.YYGHSucInfoActivity");
        ROUTES.put("/nim/P2PImActivity", "com.health.zc.nim.aty.ImActivity");
        // 我的
        ROUTES.put("/wxpersonal/NewFmemberActivity", "com.health.wxapp.personal.aty.NewFmemberActivity");
        // checkout
        ROUTES.put("/wxpersonal/PayActivity", "com.health.wxapp.personal.aty.PayActivity");
        // 我的
        ROUTES.put("/wxpersonal/MyPrescriptionActivity", "com.health.wxapp.personal.aty.MyPrescriptionActivity");
        ROUTES.put("/wxpersonal/MsgBoxActivity", "com.health.wxapp.personal.aty.MsgBoxActivity");
    }

    public static void navigation(String path) {
        navigation(path, null);
    }

    /**
     * Starts from the context that Utils.getContext returns, which need not be an Activity.
     * FLAG_ACTIVITY_NEW_TASK is added because Android requires it for a start from outside an
     * Activity.
     */
    public static void navigation(String path, Bundle bundle) {
        Context context = Utils.getContext();
        Intent intent = intentOf(context, path, bundle);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Starts from the given Activity, so the result comes back to it under requestCode. No
     * new-task flag is added here.
     */
    public static void navigation(String path, Bundle bundle, Activity activity, int requestCode) {
        Intent intent = intentOf(activity, path, bundle);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static Intent intentOf(Context context, String path, Bundle bundle) {
        String target = ROUTES.get(path);
        if (target == null) {
            ToastUtils.showShortToast("There's no route matched!\n Path = [" + path + "]");
            return null;
        }
        // setClassName with a Context takes the package from that context, so each target must be
        // a class in this app's package.
        Intent intent = new Intent().setClassName(context, target);
        if (bundle != null) intent.putExtras(bundle);
        return intent;
    }
}
