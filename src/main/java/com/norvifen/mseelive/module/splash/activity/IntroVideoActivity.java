/*
 * The layout is set before BaseActivity's onCreate, and the action bar is then hidden. The
 * shown-flag is written as soon as the page is created, so leaving without tapping enter still
 * counts as seen. Only the enter tap leads on, by way of enter().
 */
package com.norvifen.mseelive.module.splash.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;

/**
 * 首次启动的介绍页。显示后记下 SP isPlayIntro=1（WelcomeActivity 据此不再进入本页），
 * 点“进入”后按登录状态去首页或登录页。
 */
public class IntroVideoActivity extends BaseActivity {
    @ViewInject(id = R.id.intro_enter, click = "onClick")
    private TextView enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_intro_video);
        super.onCreate(savedInstanceState);
        hideActionBar();
        SPUtils.putInt("isPlayIntro", 1);
    }

    private void enter() {
        // login_status defaults to false, so a missing flag sends the user to LoginActivity.
        if (SPUtils.getBoolean("login_status", false)) {
            Utils.startActivity(this, HomeActivity.class);
        } else {
            Utils.startActivity(this, LoginActivity.class);
        }
        // finish keeps the intro off the back stack after either route.
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.intro_enter) {
            enter();
        }
    }
}
