/*
 * Shows one health lecture article. doBusiness reads the article id from the intent and calls
 * getData, which posts an encrypted request and stores the decrypted reply in healthLecture. The
 * network callback only sends a message code to handler, which fills the title, source, time and
 * favourite icon, then loads the article HTML into the WebView after getNewContent widens its
 * images. The favourite icon calls operate with the opposite of the current isConcern flag; on
 * success handler flips the flag and icon, so the next tap reverses it. healthLecture is shared
 * state, written by callbacks and read by handler and the click listener.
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
import com.health.wxapp.home.bean.HealthLecture;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HealthLectureInfoActivity extends BaseStatusAty {

    /**
     * Message codes for handler: Success and Fail come from getData, while Unfollowed and Followed
     * come from operate after an unfollow or follow succeeds.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int Unfollowed = 3;
    private static final int Followed = 4;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_newsTitle;
    private TextView tv_source;
    private TextView tv_time;
    private ImageView iv_shoucang;
    private WebView webView;
    /**
     * Article id sent as articleId in both requests. It stays null when the intent has no extras,
     * and it becomes 0 when extras exist but hold no "id" entry.
     */
    private Long pageId;
    /**
     * Article decoded by the last successful getData. Its isConcern value (1 followed, 0 not) is
     * the toggle state that the favourite click listener reads.
     */
    private HealthLecture healthLecture;


    @Override
    protected int bindLayout() {
        return R.layout.wxhome_aty_recom_info;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("文章详情");
        tv_newsTitle = findViewById(R.id.tv_newsTitle);
        iv_shoucang = findViewById(R.id.iv_shoucang);
        tv_source = findViewById(R.id.tv_source);
        webView = findViewById(R.id.webView);
        tv_time = findViewById(R.id.tv_time);

        WebSettings settings = webView.getSettings();
        // SINGLE_COLUMN fits content to the view width, which pairs with getNewContent stretching
        // every image to 100% width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        //播放视频相关设置
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            pageId = getIntent().getLongExtra("id", 0);
        }

        getData(pageId);

        // Each tap requests the opposite of the current state: isConcern 0 sends concern 1 (add),
        // and any other value sends concern 0 (delete).
        iv_shoucang.setOnClickListener(v -> {
            if (healthLecture == null) {
                return;
            }
            if (healthLecture.getIsConcern() == 0) {
                operate(pageId, 1);
            } else {
                operate(pageId, 0);
            }
        });
    }

    /**
     * Builds {"articleId": id} and wraps it with the findPageByArticleId uri in ComJsonBean. The
     * serialized string is encrypted with EncryptUtils.enData and posted as JSON, with the stored
     * token in the Authorization header.
     */
    private void getData(Long id) {
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("articleId", id);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(jsonObject).setUri(NetConstants.findPageByArticleId);
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken());
        request.upJson(EncryptUtils.enData(comJsonBean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject body = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(body, "code").getAsInt();
                    // Code 1 means success and carries the payload in an encrypted "object" field.
                    // Code 401 sends the user to log in again, and any other code shows the
                    // server's message without changing the screen.
                    if (code == 1) {
                        JsonObject obj = EncryptUtils.deObject(body, "object");
                        healthLecture = GsonUtils.JsonObjectToBean(obj, HealthLecture.class);
                        handler.sendEmptyMessage(Success);
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(body, "message").getAsString());
                    }
                } catch (Exception e) {
                    // Any parse or decrypt failure, including a missing code field, ends in the
                    // Fail toast.
                    e.printStackTrace();
                    handler.sendEmptyMessage(Fail);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and error, so the loading dialog opened at the
                // start of getData always closes.
                closeLoadingDialog();
            }
        });
    }


    /**
     * Created while the activity is constructed, so it binds to that thread's looper and every
     * case below updates views on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    tv_newsTitle.setText(FormatUtils.checkEmpty(healthLecture.getTitle()));
                    tv_source.setText("来源：" + FormatUtils.checkEmpty(healthLecture.getSource(), "未知"));
                    tv_time.setText(FormatUtils.checkEmpty(healthLecture.getCreateTime()));
                    if (healthLecture.getIsConcern() == 1) {
                        iv_shoucang.setImageResource(R.mipmap.ic_shoucang_p);
                    } else {
                        iv_shoucang.setImageResource(R.mipmap.ic_shoucang);
                    }
                    // A null base URL and null history URL make the WebView render this string
                    // directly instead of fetching a page.
                    webView.loadDataWithBaseURL(null, getNewContent(healthLecture.getContent()),
                            "text/html", "UTF-8", null);
                    break;
                case Fail:
                    Toast.makeText(HealthLectureInfoActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                // Unfollowed and Followed update the local flag as well as the icon, so the next tap
                // in doBusiness sends the opposite request.
                case Unfollowed:
                    healthLecture.setIsConcern(0);
                    iv_shoucang.setImageResource(R.mipmap.ic_shoucang);
                    break;
                case Followed:
                    healthLecture.setIsConcern(1);
                    iv_shoucang.setImageResource(R.mipmap.ic_shoucang_p);
                    break;
            }
            return true;
        }
    });


    /**
     * 自适应解析图片，宽度填充满屏幕，高度自适应
     */
    public static String getNewContent(String htmltext) {
        // Jsoup.parse builds a full document, so the output gains html, head and body wrappers.
        // For example, <img src="a.png"> comes back inside a body with width="100%" and
        // height="auto". Any exception returns the input unchanged.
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
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    /**
     * concern selects the endpoint: 0 posts to delConcern and any other value to addConcern. The
     * body always carries type 1 alongside the article id.
     */
    private void operate(long id, int concern) {
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("articleId", id);
        jsonObject.addProperty("type", 1);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(jsonObject)
                .setUri(concern == 0 ? NetConstants.delConcern : NetConstants.addConcern);
        PostRequest<String> request = OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken());
        request.upJson(EncryptUtils.enData(comJsonBean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject body = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(body, "code").getAsInt();
                    // Only a code 1 reply changes the icon. Other codes leave healthLecture and
                    // the icon as they were, and exceptions are only logged.
                    if (code == 1) {
                        if (concern == 0) {
                            handler.sendEmptyMessage(Unfollowed);
                        } else {
                            handler.sendEmptyMessage(Followed);
                        }
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    } else {
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(body, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }
        });
    }
}
