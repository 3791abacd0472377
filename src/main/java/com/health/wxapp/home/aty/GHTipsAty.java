/*
 * Shows an HTML notice, passed in the "content" extra, inside a WebView. The activity returns
 * RESULT_OK only after the user ticks the checkbox and presses the button. Before loading,
 * getNewContent rewrites every img tag so images scale to the view width.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.wxapp.home.R;
import com.health.zc.commonlibrary.base.BaseStatusAty;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GHTipsAty extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private WebView webView;
    private String content;
    private Button btn_ok;
    private CheckBox cbx;

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_aty_tips_info;
    }

    @Override
    protected void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("挂号须知");
        webView = findViewById(R.id.webView);
        btn_ok = findViewById(R.id.btn_ok);
        cbx = findViewById(R.id.cbx);

        // Single-column layout reflows the text to the screen width. All file and content URL
        // access is switched off, while JavaScript, DOM storage and media autoplay are enabled for
        // the loaded HTML.
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true); // 打开js支持
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setAppCacheEnabled(true); // 启用缓存
        webSettings.setDomStorageEnabled(true); // 使用localStorage则必须打开
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setMediaPlaybackRequiresUserGesture(false); // 支持自动播放
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null)
            content = getIntent().getStringExtra("content");
        // A null base URL means relative links or images in the content have no origin to resolve
        // against.
        webView.loadDataWithBaseURL(null, getNewContent(content), "text/html", "UTF-8", null);

        // The button's enabled state simply mirrors the checkbox; its starting state comes from
        // the layout.
        cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) btn_ok.setEnabled(true);
                else btn_ok.setEnabled(false);
            }
        });

        // Only this path sets RESULT_OK; leaving with the back icon finishes without setting a
        // result.
        btn_ok.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * Jsoup parses the fragment into a full document with html, head and body wrappers, sets width
     * 100% and height auto on each image, and returns the serialized document. Any exception
     * returns the input unchanged.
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
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }
}
