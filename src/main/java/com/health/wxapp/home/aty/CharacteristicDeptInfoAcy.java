/*
 * Shows one department's HTML details in a WebView. doBusiness reads the id extra and calls
 * getData, which posts an encrypted request and shows a loading dialog that onFinish closes. On
 * success the decrypted object becomes menu, and a Success message goes to handler, which loads
 * the HTML after getNewContent has stretched every image to the page width. Any failure to parse
 * or decrypt sends Fail, which shows a toast instead.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.Menu;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CharacteristicDeptInfoAcy extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private WebView webView;
    /**
     * Stays null when the intent has no extras, and that null is still passed to getData as the
     * id.
     */
    private Long pageId;
    private static final int Success = 1;
    private static final int Fail = 2;
    /**
     * Written by the network callback and read by handler when the Success message arrives.
     */
    private Menu menu;

    /**
     * A Handler made without a Looper uses the looper of the thread that creates it, which for an
     * activity field is the main thread, so the WebView and Toast calls run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // No base URL is given, so the HTML is loaded as is after its img tags are
                    // rewritten.
                    webView.loadDataWithBaseURL(null, getNewContent(menu.getDeptDetails()), "text/html", "UTF-8", null);
                    break;
                case Fail:
                    Toast.makeText(CharacteristicDeptInfoAcy.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;

            }
            return true;
        }
    });
    @Override
    protected int bindLayout() {
        return R.layout.wxhome_aty_characteristic_dept_info;
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (getIntent().getExtras()!=null){
            // Falls back to 0 when extras exist but carry no "id".
            pageId = getIntent().getLongExtra("id",0);
        }
        getData(pageId);
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("特色科室");
        webView = findViewById(R.id.webView);
        //解决页面适应屏幕宽度
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //允许使用js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        // 支持缩放
        settings.setSupportZoom(true);
        // 启用缓存
        settings.setAppCacheEnabled(true);
        // 启用 DOM 存储 API
        settings.setDomStorageEnabled(true);
        //允许自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //设置自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    private void getData(Long id){
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id",id);
        jsonObject.addProperty("hospitalId",PrefUtils.getInstance().getHospitalId());
        // The body and the endpoint uri travel together in ComJsonBean, which is encrypted as a
        // whole and posted to the single service address.
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(jsonObject).setUri(NetConstants.findSpecialDeptInfo);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject repJson = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(repJson, "code").getAsInt();
                            // Code 1 means success, 401 sends the user to log in again, and any
                            // other code shows the server's message. If code is 1 but there is no
                            // "object", nothing is loaded and no Fail message is sent.
                            if (code == 1) {
                                if (repJson.has("object")) {
                                    JsonObject object = EncryptUtils.deObject(repJson,"object");
                                    menu = GsonUtils.JsonObjectToBean(object,Menu.class);
                                    handler.sendEmptyMessage(Success);
                                }
                            } else if (code ==401){
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(repJson, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);

                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and error, so the dialog opened in
                        // getData always closes.
                        closeLoadingDialog();
                    }
                });

    }

    /**
     * Parses the HTML with Jsoup and sets width="100%" and height="auto" on every img. For
     * example, <img src=a width=800> becomes <img src=a width="100%" height="auto">, so images
     * scale to the WebView's width. If anything throws, the original text is returned unchanged.
     */
    public static String getNewContent(String htmltext) {

        try {
            Document doc = Jsoup.parse(htmltext);
            Elements elements = doc.getElementsByTag("img");

            for (Element element : elements) {
                element.attr("width", "100%").attr("height", "auto");
            }

            return doc.toString();

        } catch (Exception e) {
            return htmltext;
        }
    }

    @Override
    public boolean isSetStatusBar() {
        return true;

    }
    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }
}
