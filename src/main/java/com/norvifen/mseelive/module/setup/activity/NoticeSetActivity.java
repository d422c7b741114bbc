/*
 * Shows two switches, one for receiving push notifications and one for night do-not-disturb, and
 * saves each change through a network request. initView sets the switches from the cached user's
 * 0/1 flags. onClick flips the switch at once, sends the opposite value through MyApi and locks
 * the switch. The reply arrives in getDataForView or getDataError, keyed by msg.arg1 (80005 for
 * notices, 80006 for night mode). The cached flag keeps its old value until a success reply, so an
 * error can restore the switch from it.
 */
package com.norvifen.mseelive.module.setup.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ToggleButton;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.utils.NetUtils;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;

/**
 * 推送通知设置
 */
public class NoticeSetActivity extends BaseActivity {
    /** 是否接收通知 */
    @ViewInject(id = R.id.notice_offon, click = "onClick")
    private ToggleButton notice_offon;

    /** 夜间免打扰 */
    @ViewInject(id = R.id.notice_darao_offon, click = "onClick")
    private ToggleButton notice_darao_offon;

    private UserInfo userinfo;

    private MyApi myApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_set);

        // initView reads userinfo, so it is set here before super.onCreate.
        this.userinfo = UserManager.getInstance().getUser();

        super.onCreate(savedInstanceState);
        setTitleName("推送通知");
        settingBtn.setVisibility(View.GONE);
        // Passing mGetDataHandler sends the request results to that handler.
        myApi = new MyApi(mGetDataHandler);
    }

    @Override
    public void initView() {
        super.initView();
        // A flag other than 0 or 1 leaves the switch in its layout state.
        if (userinfo.getIsnotice() == 0) {
            notice_offon.setChecked(false);
        } else if (userinfo.getIsnotice() == 1) {
            notice_offon.setChecked(true);
        }
        if (userinfo.getIsnoticeNight() == 0) {
            notice_darao_offon.setChecked(false);
        } else if (userinfo.getIsnoticeNight() == 1) {
            notice_darao_offon.setChecked(true);
        }
    }

    @Override
    public void getDataForView(Message msg) {
        // Once the activity is finishing, late replies are ignored and touch no views or stored
        // data.
        if (!this.isFinishing()) {
            super.getDataForView(msg);
            switch (msg.arg1) {
                case 80005:
                    // The cached flag changes only here, after the server accepts the change. For
                    // example, with flag 0 the click requests 1, and this branch then stores 1.
                    if (userinfo.getIsnotice() == 0) {
                        userinfo.setIsnotice(1);
                    } else if (userinfo.getIsnotice() == 1) {
                        userinfo.setIsnotice(0);
                    }
                    // Only the changed flag is passed in its own position. The other numeric
                    // arguments are -1 in both calls.
                    UserManager.getInstance().updateUserInfo(userinfo.getUuid(), -1, userinfo.getIsnotice(), -1);
                    // This unlocks the switch that onClick locked while the request was pending.
                    notice_offon.setClickable(true);
                    break;
                case 80006:
                    if (userinfo.getIsnoticeNight() == 0) {
                        userinfo.setIsnoticeNight(1);
                    } else if (userinfo.getIsnoticeNight() == 1) {
                        userinfo.setIsnoticeNight(0);
                    }
                    UserManager.getInstance().updateUserInfo(userinfo.getUuid(), -1, -1, userinfo.getIsnoticeNight());
                    notice_darao_offon.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void getDataError(Message msg) {
        if (!this.isFinishing()) {
            super.getDataError(msg);
            switch (msg.arg1) {
                case 80005:
                    // The flag was not changed when the request was sent, so setting the switch
                    // from it undoes the early flip made in onClick.
                    if (userinfo.getIsnotice() == 0) {
                        notice_offon.setChecked(false);
                    } else if (userinfo.getIsnotice() == 1) {
                        notice_offon.setChecked(true);
                    }
                    notice_offon.setClickable(true);
                    ToastUtils.ToastS("消息提示设置失败。");
                    break;
                case 80006:
                    if (userinfo.getIsnoticeNight() == 0) {
                        notice_darao_offon.setChecked(false);
                    } else if (userinfo.getIsnoticeNight() == 1) {
                        notice_darao_offon.setChecked(true);
                    }
                    notice_darao_offon.setClickable(true);
                    ToastUtils.ToastS("夜间免打扰设置失败。");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.notice_offon:// 是否接收通知
                // With no network, nothing is sent and the switch is not locked.
                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                    // The switch shows the opposite of the stored flag, and that value is
                    // requested. The flag itself waits for the reply.
                    if (userinfo.getIsnotice() == 0) {
                        notice_offon.setChecked(true);
                        myApi.setNotice(1);
                    } else if (userinfo.getIsnotice() == 1) {
                        notice_offon.setChecked(false);
                        myApi.setNotice(0);
                    }
                    // Locking the switch stops a second request for the same setting until a reply
                    // unlocks it.
                    notice_offon.setClickable(false);
                }
                break;
            case R.id.notice_darao_offon:// 夜间免打扰
                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                    // This follows the same early-flip and lock steps as the notice switch, but
                    // for the night flag under reply code 80006.
                    if (userinfo.getIsnoticeNight() == 0) {
                        notice_darao_offon.setChecked(true);
                        myApi.setNoticeNight(1);
                    } else if (userinfo.getIsnoticeNight() == 1) {
                        notice_darao_offon.setChecked(false);
                        myApi.setNoticeNight(0);
                    }
                    notice_darao_offon.setClickable(false);
                }
                break;
            default:
                break;
        }
    }

}
