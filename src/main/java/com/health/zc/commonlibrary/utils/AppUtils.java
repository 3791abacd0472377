package com.health.zc.commonlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.constants.NetConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** App-wide helpers: sign-in, image urls, installed apps, keyboard, views. */
public class AppUtils {
    /** taps closer together than this, in milliseconds, count as one */
    private static final long FAST_CLICK_DELAY = 500;
    private static long lastClickTime;

    /** the session has expired (code 401): opens the sign-in screen */
    public static void reLogin() {
        ARouterUtils.navigation("/login/LoginActivity");
    }

    /** 1 gives "男", 2 "女", any other value "未知" */
    public static String getGender(int gender) {
        switch (gender) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "未知";
        }
    }

    /** an image url: a path relative to the image server gets its host in front; "" for none */
    public static String loadUrl(String url) {
        if (StringUtils.isEmpty(url)) return "";
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        return NetConstants.HOST_IMG + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** the url of a thumbnail of the image, scaled by the image server to 200 pixels wide */
    public static String loadSmallUrl(String url) {
        String full = loadUrl(url);
        if (full.isEmpty()) return full;
        return full + (full.contains("?") ? "&" : "?") + "x-oss-process=image/resize,w_200";
    }

    /** true when the last accepted tap was less than FAST_CLICK_DELAY ago; else records this one */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_DELAY) return true;
        lastClickTime = now;
        return false;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    /** true when the location service is on, through GPS or the network */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** true for an 11-digit mainland mobile number */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** hides the soft keyboard when a touch lands outside the focused text box */
    public static void hideKeyboard(MotionEvent ev, View focus, Context context) {
        if (!(focus instanceof EditText)) return;
        int[] location = new int[2];
        focus.getLocationInWindow(location);
        float x = ev.getX();
        float y = ev.getY();
        if (x > location[0] && x < location[0] + focus.getWidth()
                && y > location[1] && y < location[1] + focus.getHeight()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** sets the alpha of the view and of every view inside it */
    public static void setAlphaAllView(View view, float alpha) {
        view.setAlpha(alpha);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setAlphaAllView(group.getChildAt(i), alpha);
            }
        }
    }

    /** shows a Base64 image (with or without a "data:image/...;base64," prefix) in the view */
    public static void Base64Img(ImageView imageView, String base64) {
        if (StringUtils.isEmpty(base64)) return;
        String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imageView.setImageBitmap(bitmap);
    }

    /** the text of an asset file, read as UTF-8 */
    public static String getJson(String fileName, Context context) throws IOException {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        }
        return builder.toString();
    }
}
