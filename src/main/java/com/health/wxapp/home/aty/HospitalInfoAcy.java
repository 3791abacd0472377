/*
 * Loads one hospital's details from the backend and displays its HTML introduction in a WebView.
 * doBusiness reads the hospital id from the intent and calls getHosInfo. getHosInfo shows a
 * loading dialog, posts an encrypted request and stores the decoded HosBean in a field. It then
 * signals the handler, which passes the introduction through getNewContent before loading it into
 * the WebView. The dialog is closed in onFinish whatever the outcome.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.HosBean;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 机构详情介绍
 */
public class HospitalInfoAcy extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;
    private WebView webView;
    private static final int Success = 1;
    private static final int Fail = 2;
    /**
     * Runs on the looper of the constructing thread, which is the main thread for an activity, so
     * WebView calls made here stay on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // Reads hosBean set just before the Success message was sent. A null base URL
                    // means the cleaned HTML is loaded without any base address for resolving
                    // links.
                    webView.loadDataWithBaseURL(null, getNewContent(hosBean.getHosIntroduction()), "text/html", "UTF-8", null);
                    break;
                // Fail is sent when a reply cannot be handled; other failures show the server
                // message instead.
                case Fail:
                    Toast.makeText(HospitalInfoAcy.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });
    /**
     * Filled by the network callback and read only after the Success message it triggers.
     */
    private HosBean hosBean;
    /**
     * The hospital id its callers put as text (HosBean's); null when the intent carries none.
     */
    private String hospitalId;

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_aty_characteristic_dept_info;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener((v) -> {
            finish();
        });
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("医院简介");
        // The settings below make the page fit a single column, allow zoom, and let scripts, DOM
        // storage and media playback run without a user gesture.
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        settings.setMediaPlaybackRequiresUserGesture(false);

    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Without extras hospitalId remains null, which Gson's addProperty writes as a JSON null
        // in the request body.
        if (getIntent().getExtras() != null) {
            hospitalId = getIntent().getStringExtra("id");
        }
        getHosInfo();
    }

    private void getHosInfo() {
        // Must be balanced by closeLoadingDialog; onFinish handles that, so success, error codes
        // and exceptions all dismiss the dialog.
        showLoadingDialog();
        JsonObject object = new JsonObject();
        object.addProperty("hospitalId", hospitalId);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(object).setUri(NetConstants.findHosInfo);
        OkGo.<String>post("https://app.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "hos");
                            JsonObject object = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(object, "code").getAsInt();
                            // Only code 1 updates hosBean and the page; 401 sends the user to log
                            // in again and any other code shows the server's message.
                            if (code == 1) {
                                JsonObject object1 = EncryptUtils.deObject(object, "object");
                                // Overwrites any previous bean, so a repeated call replaces the
                                // displayed hospital.
                                hosBean = GsonUtils.JsonObjectToBean(object1, HosBean.class);
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                String msg = GsonUtils.getKeyValue(object, "message").getAsString();
                                ToastUtils.showShortToastSafe(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after onSuccess, and also when the request fails, so the dialog
                        // cannot stay open after the request ends.
                        closeLoadingDialog();
                    }
                });
    }

    /**
     * Sanitises HTML with a relaxed whitelist, then makes every image full-width. For example, an
     * input of an img tag with width="300" comes back with width="100%" and height="auto", wrapped
     * in a full html and body document.
     */
    public static String getNewContent(String htmltext) {
        try {
            // Extends the relaxed set so style and class attributes survive on every tag, and so
            // img src may use the data protocol for inline images.
            Whitelist whitelist = Whitelist.relaxed()
                    .addAttributes(":all", "style", "class")
                    .addProtocols("img", "src", "data")
                    .preserveRelativeLinks(true);
            // Cleaning returns only a body fragment, so the result is parsed again to get a
            // Document that can be searched and edited.
            Document doc = Jsoup.parse(Jsoup.clean(htmltext, whitelist));
            Elements elements = doc.getElementsByTag("img");
            // Fixed pixel sizes are replaced so images scale to the WebView width instead of
            // overflowing the single-column layout.
            for (Element element : elements) {
                element.attr("width", "100%").attr("height", "auto");
            }
            return doc.toString();
        } catch (Exception e) {
            // Any parse or clean exception returns null for null input and an empty string
            // otherwise, so callers never get uncleaned HTML back.
            return htmltext == null ? null : "";
        }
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
