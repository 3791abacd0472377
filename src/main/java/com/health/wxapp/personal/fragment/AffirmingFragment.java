/*
 * Fetches the agreement HTML for the id given through setProtocolId and shows it in a WebView.
 * doBusiness starts getProtocol, whose callback decrypts the response object and reads its
 * "protocol" string. It then widens images through getNewContent and loads the result.
 * setProtocolId has to be called before doBusiness runs, otherwise the id is sent as JSON null.
 */
package com.health.wxapp.personal.fragment;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.zc.commonlibrary.base.BaseFragment;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AffirmingFragment extends BaseFragment {
    private Long protocolId;
    private WebView webView;

    @Override
    public int bindLayout() {
        return R.layout.wxpersonal_fragment_affirming;
    }

    @Override
    public void initView(View parent) {
        webView = $(parent, R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        webSettings.setAllowFileAccess(false);//禁止访问本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);//禁止文件URL中的JS访问其他文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);//禁止文件URL中的JS访问任意来源
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JavaScript弹窗
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setAppCacheEnabled(true);// 启用或禁用H5应用缓存程序
        webSettings.setDomStorageEnabled(true);// 启用或禁用DOM缓存
        webSettings.setLoadsImagesAutomatically(true); // 加载图片
        webSettings.setMediaPlaybackRequiresUserGesture(false);// 播放音频，多媒体需要用户手动？设置为false为可自动播放
    }

    private String content;

    @Override
    public void doBusiness(Context mContext) {
        getProtocol();
    }

    //设置协议id
    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    /**
     * @description:让html中的图片宽度适应屏幕
     */
    public static String getNewContent(String htmltext) {
        // Jsoup wraps the input in a full document and sets width="100%" height="auto" on every
        // img, so <img src=a.png> becomes <img src="a.png" width="100%" height="auto">. The whole
        // document HTML is returned, and the input comes back unchanged if parsing throws.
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

    private void getProtocol() {
        JsonObject body = new JsonObject();
        // A null protocolId is written as JSON null by addProperty.
        body.addProperty("protocolId", protocolId);
        ComJsonBean bean = ComJsonBean.getInstance().setUri(NetConstants.findProtocol).setBody(body);
        PostRequest<String> postRequest = OkGo.<String>post("https://service.example/api").headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(bean.toString()));

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The raw response body is logged before it is parsed.
                    LogUtils.printJson("-->", response.body(), "user");
                    JsonObject root = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(root, "code").getAsInt();
                    // Only codes 1 and 401 are handled; any other code leaves the WebView blank
                    // with no message to the user.
                    if (code == 1) {
                        JsonObject status = EncryptUtils.deObject(root, "object");
                        content = GsonUtils.getKeyValue(status, "protocol").getAsString();
                        // With a null base URL, relative links and image paths in the HTML have no
                        // origin to resolve against.
                        webView.loadDataWithBaseURL(null, getNewContent(content), "text/html", "UTF-8",null);
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    }
                } catch (Exception e) {
                    // A missing "protocol" field or a decrypt failure is only printed, and the
                    // page stays blank.
                    e.printStackTrace();
                }
            }
        });
    }

}
