package com.norvifen.mseelive.module.splash.activity;

import com.norvifen.mseelive.module.web.WebActivity;

/**
 * 网页（启动页广告、用户协议）。extras: webUrl 地址，webTitle 标题。
 * WelcomeActivity 以 startActivityForResult 打开，返回后不看结果码，所以这里不设结果。
 */
public class WebViewActivity extends WebActivity {
    /**
     * Tells WebActivity which extra holds the page title.
     */
    @Override
    protected String titleKey() {
        return "webTitle";
    }
}
