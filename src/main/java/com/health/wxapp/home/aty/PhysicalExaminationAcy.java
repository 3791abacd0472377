/*
 * Shows one web page in an embedded WebView under a title bar with a back button. initView finds
 * the views and sets up the WebView, then doBusiness picks the address from the launching intent
 * and loads it, so doBusiness needs initView to have run first.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.wxapp.home.R;
import com.health.zc.commonlibrary.base.BaseStatusAty;

/**
 * @summary 网页: the page of the "Url" extra, or the page that the "key" extra names (url_yj
 * 检验检查项目, url_tj 健康体检: string resources of that name).
 */
public class PhysicalExaminationAcy extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private WebView webView;

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_physical_examination;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        // Back steps through pages visited inside the WebView and closes the screen only once
        // there is no earlier page.
        iv_back.setOnClickListener(v -> {
            if (webView.canGoBack()) webView.goBack();
            else finish();
        });
        tv_title = $(R.id.tv_title);
        webView = $(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("Url");
        String key = getIntent().getStringExtra("key");
        // A recognised key replaces any Url extra and sets the title; with the Url extra alone,
        // the title keeps whatever the layout gave it.
        if ("url_yj".equals(key)) {
            tv_title.setText("检验检查项目");
            url = getString(R.string.url_yj);
        } else if ("url_tj".equals(key)) {
            tv_title.setText("健康体检");
            url = getString(R.string.url_tj);
        }
        // A null or empty address loads nothing, leaving the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
