package com.health.wxapp.personal.aty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class PayActivity extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Order number from the "code" extra, or null when the intent has no extras; it is sent both
     * in the page URL and in every status query.
     */
    private String code;
    private WebView webView;
    /**
     * Message id that the handler takes to mean "query the payment status again".
     */
    private static final int Success = 1;

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_aty_pay;
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            code = getIntent().getStringExtra("code");
        }

        // Needs webView to be assigned by initView already. JavaScript, DOM storage and automatic
        // window opening are switched on so the checkout page's scripts can run.
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setBlockNetworkImage(false);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            // Returning true stops the WebView from loading the link itself once a payment app has
            // been started. When the matching app is not installed, the call falls through to the
            // default client, which lets the WebView handle the link.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //判断是否加载手机里的微信或者支付宝小程序
                if(url.startsWith("weixin://wap/pay?")) {
                    if (AppUtils.isWeixinAvilible(PayActivity.this)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        startActivity(intent);
                        return true;
                    }
                } else if(url.contains("alipays://platformapi")){
                    if (AppUtils.isAliPayInstalled(PayActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Removing "/api" from the base address leaves only the host root. For order number 123,
        // the path /paytwo/index.html?orderNumber=123 is appended to it. A null order number is
        // appended as the text null.
        String provinceUrl = "https://hospital.example/api".replace("/api","");
        String url = provinceUrl + "/paytwo/index.html?orderNumber=" + code;
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // count starts at 1, so the first resume right after creation skips the query and only
        // zeroes it. Later resumes, such as returning from a payment app, find 0 and query once. A
        // resume while the handler is still counting sees a non-zero value, skips the query, and
        // resets it.
        if(count == 0){
            getInfo();
        }
        count = 0;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == Success) {
                count++;
                if(count < 5){
                    getInfo();
                } else {
                    ToastUtils.showShortToastSafe("请耐心等待");
                }
            }
            return true;
        }
    });

    /**
     * Although it is declared after the handler, it is set to 1 when the activity object is built,
     * before onResume first runs.
     */
    private int count = 1;

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener((View v) -> {
                finish();
        });

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("订单支付");

        webView = findViewById(R.id.webView);
    }

    /**
     * Posts the order number as JSON, with the saved token, to the payment-notification endpoint
     * and acts on the numeric code in the reply. Code 2 is the only result that schedules another
     * query, 3000 ms later through the handler.
     */
    private void getInfo() {
        JsonObject params = new JsonObject();
        params.addProperty("orderNumber", code);

        String url = "https://hospital.example/api".replace("/api", "") + "/weixinapi/zchealth/order/findNotifyPayment";

        OkGo.<String>post(url)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .headers("WXAPP-USER", null)
                .headers("FORM-ENCODE", "")
                .upJson(params.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Any exception while reading the reply is printed and swallowed, so the
                        // screen stays open and no further query is scheduled.
                        try {
                            LogUtils.printJson("-->", response.body(), "appointInfo");
                            JsonObject root = GsonUtils.getRootJsonObject(response.body());
                            // This local code hides the order-number field only inside this
                            // callback.
                            int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                            if (code == 1) {
                                //1支付成功，2支付中，3支付失败，4 院内异常 5院内系统异常
                                ToastUtils.showShortToastSafe("支付成功");
                                finish();
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else if(code == 2){
                                if (!isDestroyed()) handler.sendEmptyMessageDelayed(Success, 3000);
                            } else if(code == 3){
                                ToastUtils.showShortToastSafe("支付失败，请重新挂号");
                                finish();
                            } else if(code == 4){
                                ToastUtils.showShortToastSafe("院内号源异常，请重新挂号");
                                finish();
                            } else if(code == 5){
                                ToastUtils.showShortToastSafe("院内系统正忙，挂号数据处理中，请稍等");
                                finish();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(root, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                });
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }
}
