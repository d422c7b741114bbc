/*
 * Shows a web page in an in-app WebView, with the title and the address taken from the launching
 * intent's extras. Subclasses can read the title from another extra by overriding titleKey. The
 * back key walks back through the page history before it closes the screen.
 */
package com.norvifen.mseelive.module.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.utils.ViewInject;

/**
 * 首页广告位/横幅打开的网页。extras: titleName 标题，webUrl 地址。
 */
public class WebActivity extends BaseActivity {
    @ViewInject(id = R.id.web_wv)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate binds the
        // @ViewInject fields, so webView is only usable after both calls.
        setContentView(R.layout.activity_web);
        super.onCreate(savedInstanceState);
        hideSettingBtn();
        String title = getIntent().getStringExtra(titleKey());
        setTitleName(title == null ? "" : title);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("webUrl");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** The extra that holds the page's title. */
    protected String titleKey() {
        return "titleName";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
