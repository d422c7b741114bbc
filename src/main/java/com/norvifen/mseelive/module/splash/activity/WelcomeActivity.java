/*
 * Full-screen splash screen. It sets up analytics, loads the cached user info, shows the last
 * cached splash ad from the local database and requests a fresh one. A roughly three-second
 * countdown then routes to the intro video, home or login screen. Tapping the ad stops the
 * countdown and opens it in a web view, and the app routes on when that page returns. Tapping the
 * countdown label skips the wait. Every path ends in jump(), which finishes this activity.
 */
package com.norvifen.mseelive.module.splash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.module.splash.api.SplashApi;
import com.norvifen.mseelive.module.splash.entity.SplashEntity;
import com.norvifen.mseelive.module.stream.activity.LiveStreamActivity;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.utils.ChannelUtil;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;

public class WelcomeActivity extends BaseActivity {
    public static final String TAG = WelcomeActivity.class.getSimpleName();
    @ViewInject(id = R.id.iv_splash_img, click = "onClick")
    private ImageView splashImg;
    @ViewInject(id = R.id.tv_timer, click = "onClick")
    private TextView tvTimer;
    /**
     * A Timer cannot be rescheduled once cancelled, so each path that leaves the countdown cancels
     * it for good: the label tap, opening the ad and onDestroy.
     */
    private Timer timer = new Timer();
    private TimerTask task;
    /**
     * Read and changed only inside runOnUiThread, so the timer thread never touches it directly.
     */
    private int time = 0;
    private SplashEntity mSplashEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去除状态栏
        setContentView(R.layout.activity_welcome);
        super.onCreate(savedInstanceState);
        UMGameAgent.init(this);
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        MySelfInfo.getInstance().getCache(this.getApplicationContext());
        // The analytics channel is overridden only when the channel lookup returns a non-empty
        // value.
        if (!TextUtils.isEmpty(ChannelUtil.getChannel(this))) {
            AnalyticsConfig.setChannel(ChannelUtil.getChannel(this));
        }

        loadAd();
        // This only sets the first label. The countdown itself starts from the time set in
        // startCount.
        setTime(2);
        startCount();
    }

    /**
     * 统计是否进入welcome页面
     */
    @Override
    public void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    private void loadAd() {
        mSplashEntity = getAd();
        // 0 is sent when no ad is cached; otherwise the cached ad's last time goes with the
        // request.
        long lasttime = 0;
        if (mSplashEntity != null) {
            handleAd();
            lasttime = mSplashEntity.getLastTime();
        }
        String channel = ChannelUtil.getChannel(this);
        String device = Utils.getDeviceId(this);
        // The response comes back through the base activity's handler to getDataForView or
        // getDataError.
        SplashApi sApi = new SplashApi(mGetDataHandler);
        sApi.getSplashAd(lasttime, device, channel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    private void startCount() {
        // Trace: ticks at 0, 1 and 2 s show 3, 2 and 1; the tick at 3 s shows 0 and jumps.
        task = new TimerTask() {
            @Override
            public void run() {
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick queued behind the jump (a stalled UI thread), or after Back.
                        if (isFinishing()) return;
                        if (time <= 0) {
                            setTime(0);
                            // Inside the Runnable this resolves to the enclosing TimerTask's
                            // cancel(), which stops further ticks of this task only.
                            cancel();
                            jump();
                        } else {
                            setTime(time);
                        }
                        time--;
                    }
                });
            }
        };
        time = 3;
        timer.schedule(task, 0, 1000);
    }

    private void setTime(int time) {
        tvTimer.setText(String.format("进入 %d s", time));
    }

    private void jump() {
        // The intro plays until the isPlayIntro flag is 1; after that the stored login status
        // chooses between home and login.
        if (SPUtils.getInt("isPlayIntro") != 1) {
            Utils.startActivity(this, IntroVideoActivity.class);
        } else {
            Boolean isLogin = SPUtils.getBoolean("login_status", false);
            if (isLogin) {
                Utils.startActivity(this, HomeActivity.class);
            } else {
                Utils.startActivity(this, LoginActivity.class);
            }
        }
        // Finishing removes the splash screen, so Back from the next screen does not return to it.
        this.finish();
    }

    private void toWebView() {
        // Cancelled here so the countdown cannot jump away while the ad page is open. Callers must
        // ensure mSplashEntity is non-null.
        timer.cancel();
        String url = mSplashEntity.getAdUrl();
        String title = mSplashEntity.getAdName();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        intent.putExtra("webTitle", title);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_splash_img:
                if (mSplashEntity != null) {
                    toWebView();
                }
                break;
            case R.id.tv_timer:
                timer.cancel();
                jump();
                break;
        }
    }

    private void saveAd(SplashEntity splashAd) {
        try {
            Dao<SplashEntity, Integer> splashDao = mDatabaseHelper.getDao(SplashEntity.class);
            // All rows are deleted before writing, so the table holds at most one ad.
            splashDao.deleteBuilder().delete();
            splashDao.createOrUpdate(splashAd);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first cached row, or null when the table is empty or the query throws.
     */
    private SplashEntity getAd() {
        SplashEntity cachedAd = null;
        try {
            Dao<SplashEntity, Integer> splashDao = mDatabaseHelper.getDao(SplashEntity.class);
            cachedAd = splashDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cachedAd;
    }

    private void handleAd() {
        // Called for both the cached ad and the fresh server ad, so the cached one is saved again
        // unchanged on startup.
        if (mSplashEntity != null) {
            saveAd(mSplashEntity);
            displayImage(mSplashEntity.getAdUrl(), splashImg, false);
        }
    }

    @Override
    public void getDataForView(Message msg) {
        super.getDataForView(msg);
        switch (msg.arg1) {
            case 60000:
                // The server result replaces the current ad even when its data is null. In that
                // case nothing is shown or saved, and tapping the image does nothing.
                mSplashEntity = ((BaseResult<SplashEntity>) msg.obj).getData();
                handleAd();
                break;

            default:
                break;
        }
    }

    @Override
    public void getDataError(Message msg) {
        super.getDataError(msg);
        switch (msg.arg1) {
            // A failed request is ignored, so the cached ad stays on screen.
            case 60000:
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After the ad page returns, whatever the result code, the app routes on as the
            // countdown would (intro, home or login).
            case 1001:
                jump();
                break;
        }
    }
}
