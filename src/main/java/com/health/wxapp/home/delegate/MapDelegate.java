package com.health.wxapp.home.delegate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.MapBean;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.AppUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapDelegate extends AdapterDelegate<IData> {
    private List<MapBean> list = new ArrayList<>();
    private Context context;
    /**
     * Last inflated row view. ViewHolder looks up its children from this field, so it must be
     * assigned before the holder is built, as onCreateViewHolder does.
     */
    private View view;
    /**
     * Marker position in degrees, set by setMap; both stay 0.0 if setMap was never called.
     */
    private double mLat,mLng;
    private String mAddressStr,title;
    @Override
    protected boolean isForViewType(List<IData> items, int position) {
        // Claims only MapBean items, so other IData rows fall to other delegates.
        return items.get(position) instanceof MapBean;
    }

    public MapDelegate(Context context) {
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxhome_item_map, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(List<IData> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ViewHolder itemHolder = (ViewHolder) holder;
        // These settings are reapplied on every bind. JavaScript, window opening from scripts and
        // DOM storage are switched on for the loaded page.
        WebSettings settings = itemHolder.webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 可用js打开窗口
        settings.setJavaScriptEnabled(true);// 支持js
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // The page address is rebuilt from the current fields at bind time. Title and address are
        // percent-encoded before concatenation; a null value is inserted as the text "null".
        String  url= " https://apis.map.qq.com/uri/v1/marker?marker=coord:"
                + mLat
                + ","
                + mLng
                + ";title:"
                + Uri.encode(title)
                + ";addr:"
                + Uri.encode(mAddressStr)
                + "&referer=myapp";

        itemHolder.webView.loadUrl(url);
        itemHolder.webView.setWebViewClient(new WebViewClient() {
            // Returning true keeps the WebView from loading the link itself. Returning false lets
            // it load normally, which happens only for links starting with http.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //覆盖shouldOverrideUrlLoading 方法
                try {
                    //拦截intent://开头的链接
                    if (url.startsWith("intent://")) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= 15) {
                                intent.setSelector(null);
                            }
                            // The activity starts only when something resolves the intent, which
                            // avoids ActivityNotFoundException; the link is consumed either way.
                            List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
                            if (resolves.size() > 0) {
                                context.startActivity(intent);

                            }
                            return true;

                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    // Any non-http link, whatever its scheme, opens a navigation app rather than
                    // the link. The checks give priority to com.tencent.map, then
                    // com.autonavi.minimap, then com.baidu.BaiduMap.
                    if (!url.startsWith("http")) { //如果不是http开头的我们才处理，如 tencent:// baidumap等
                        //有协议的跳转
                        Log.e("-->", "处理自定义scheme-->" + url);
                        try {
                            if (AppUtils.isInstalled(context, "com.tencent.map")) {
                                goToTencentMap();
                            } else if (AppUtils.isInstalled(context, "com.autonavi.minimap")) {
                                goToGaodeMap();
                            } else if (AppUtils.isInstalled(context, "com.baidu.BaiduMap")) {
                                goToBaiduMap();
                            } else {
                                Toast.makeText(context, "请先安装地图客户端！", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            // A launch that throws, for example when no activity is found, shows
                            // the same install prompt as having no app.
                            e.printStackTrace();
                            Toast.makeText(context, "请先安装地图客户端！", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }
        });
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_map;
        private WebView webView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Children come from the delegate's view field, which onCreateViewHolder set to the
            // same view that is passed in here.
            iv_map = view.findViewById(R.id.iv_map);
            webView = view.findViewById(R.id.webView);
        }
    }

    private void goToBaiduMap() {
        // Only this launcher converts the point with GCJ2BD; the other two pass mLat and mLng
        // unchanged.
        LatLng bdLatLng = GCJ2BD(new LatLng(mLat, mLng));

        Intent intent = new Intent();
        intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:"
                +bdLatLng.latitude +","
                +bdLatLng.longitude
                +"|name:"+Uri.encode(mAddressStr)+
                "&mode=driving&src="
                +context.getPackageName()));
        context.startActivity(intent); // 启动调用
    }

    private void goToGaodeMap() {
        LatLng bdLatLng = new LatLng(mLat, mLng);
        // Builds a route-plan URI with an empty did, the destination as dlat, dlon and dname, and
        // dev and t both 0.
        StringBuffer stringBuffer = new StringBuffer("amapuri://route/plan/?did=")
                .append("&dlat=").append(bdLatLng.latitude)
                .append("&dlon=").append(bdLatLng.longitude)
                .append("&dname=" + Uri.encode(mAddressStr))
                .append("&dev=").append(0)
                .append("&t=").append(0);
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(stringBuffer.toString()));
        intent.addCategory("android.intent.category.DEFAULT");
        // setPackage limits the VIEW intent to com.autonavi.minimap, the same package checked
        // before this method is called.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    private void goToTencentMap() {
        LatLng bdLatLng = new LatLng(mLat, mLng);
        // Uses the drive route type with tocoord written as latitude,longitude. No package is set,
        // so any app handling the qqmap scheme can receive the intent.
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?type=drive")
                .append("&tocoord=").append(bdLatLng.latitude).append(",")
                .append(bdLatLng.longitude).append("&to=" + Uri.encode(mAddressStr));
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(stringBuffer.toString()));
        context.startActivity(intent);
    }

    /**
     * Runs GCJ2BD backwards: it removes the 0.0065 and 0.006 offsets first, then applies the
     * radius and angle corrections with the opposite sign.
     */
    public LatLng BD2GCJ(LatLng source) {
        double gg_lat, gg_lng;
        double x = source.longitude - 0.0065, y = source.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
        gg_lng = z * Math.cos(theta);
        gg_lat = z * Math.sin(theta);
        return new LatLng(gg_lat, gg_lng);
    }

    /**
     * Converts to polar form around the origin and nudges the radius by 0.00002·sin(lat·π·3000/180)
     * and the angle by 0.000003·cos(lng·π·3000/180). It then adds fixed offsets. Example: source
     * (0, 0) gives z = 0 and theta = 0.000003, so the result is (0.006, 0.0065).
     */
    public LatLng GCJ2BD(LatLng source) {
        double bd_lat, bd_lng;
        double z = Math.sqrt(source.longitude * source.longitude + source.latitude * source.latitude)
                + 0.00002 * Math.sin(source.latitude * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(source.latitude, source.longitude) + 0.000003 * Math.cos(source.longitude * Math.PI * 3000.0 / 180.0);
        bd_lng = z * Math.cos(theta) + 0.0065;
        bd_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(bd_lat, bd_lng);
    }

    /**
     * A non-empty input replaces the list. A null or empty input instead appends one blank
     * MapBean, so repeated empty calls grow the list.
     */
    public void setData(List<MapBean> mapBeans) {
        if (mapBeans != null && mapBeans.size() > 0) {
            list.clear();
            list.addAll(mapBeans);
        } else {
            list.add(new MapBean());
        }
    }

    /**
     * Stores values that are read at the next bind. It triggers no rebind, so a row already shown
     * keeps its old page until the adapter binds it again.
     */
    public void setMap(double mLat, double mLng,String mAddressStr,String title) {
        this.mLat = mLat;
        this.mLng = mLng;
        this.mAddressStr = mAddressStr;
        this.title=title;
    }

    /**
     * Plain value pair; the enclosing class reads its private fields directly, which Java allows
     * for nested classes.
     */
    public class LatLng {
        private double latitude;
        private double longitude;

        public LatLng(double lat, double lng) {
            this.latitude = lat;
            this.longitude = lng;
        }
    }

}
