package com.norvifen.mseelive.module.splash.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.utils.ViewInject;

/**
 * 网页（启动页广告、用户协议）。extras: webUrl 地址，webTitle 标题。
 * WelcomeActivity 以 startActivityForResult 打开，返回后不看结果码，所以这里不设结果。
 */
public class WebViewActivity extends BaseActivity {
    @ViewInject(id = R.id.webview_wv)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        hideSettingBtn();
        String title = getIntent().getStringExtra("webTitle");
        setTitleName(title == null ? "" : title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("webUrl");
        if (url != null) {
            webView.loadUrl(url);
        }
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
