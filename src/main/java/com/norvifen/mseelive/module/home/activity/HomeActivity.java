/*
 * Hosts the two-tab home screen (the live list and the user's own page) and, on each resume, stops
 * streams that stored records show as still running. onCreate builds the tabs, requests the shared
 * documents and starts an update check. onStart logs into IM when QavsdkControl has no AV context.
 * onResume refreshes the live list and cleans up the stream records. Server replies come back
 * through mGetDataHandler into getDataForView and getDataError, keyed by msg.arg1. The publish
 * button opens either cover selection or stream start, and Back must be pressed twice to exit.
 */
package com.norvifen.mseelive.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.StreamRecordManager;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.fragment.LiveListFragment;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.fragment.MyFragment;
import com.norvifen.mseelive.module.setup.activity.PhotoChooseActivity;
import com.norvifen.mseelive.module.setup.service.UpdateHelp;
import com.norvifen.mseelive.module.stream.activity.LiveStartActivity;
import com.norvifen.mseelive.module.stream.api.StreamApi;
import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.module.stream.entity.ShareDocument;
import com.norvifen.mseelive.module.stream.entity.StreamEndEntity;
import com.norvifen.mseelive.module.stream.entity.StreamRecord;
import com.norvifen.mseelive.module.stream.presenter.InitBusinessHelper;
import com.norvifen.mseelive.module.stream.presenter.LoginHelper;
import com.norvifen.mseelive.utils.L;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.ShareDocumentUtil;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;
import com.tencent.TIMCallBack;
import com.tencent.av.TIMAvManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    @ViewInject(id = R.id.home_tab)
    public RelativeLayout home_tab;
    @ViewInject(click = "onClick", id = R.id.home_fabu_ib)
    private ImageButton home_fabu_ib;
    @ViewInject(id = R.id.tab_rg_menu)
    private RadioGroup mTabRg;
    private FragmentTabHost mTabHost;//tabHost
    @ViewInject(id = R.id.tab_rb_1)
    private RadioButton tab_rb_1;
    @ViewInject(id = R.id.tab_rb_2)
    private RadioButton tab_rb_2;
    //是否可以执行刷新直播列表的操作
    private boolean isCanRefreshLives = true;
    //调用腾讯的视频框架
    private QavsdkControl mQavsdkControl;

    private LoginHelper mLoginHelper;
    /**
     * Read once in onCreate; onStart uses its uuid and usersig for the IM login, so onCreate must
     * have run before it.
     */
    private UserInfo mUser;
    public static final int START_STREAM = 1;
    /**
     * Screen size in pixels, filled in by initialTabs.
     */
    public int screenHeight;
    public int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; initialTabs below uses the @ViewInject fields,
        // so they must already be bound by the time it runs.
        setContentView(R.layout.activity_home);
        // 隐藏窗口顶部的操作条
        getActionBar().hide();
        super.onCreate(savedInstanceState);

        mQavsdkControl = QavsdkControl.getInstance();
        // 初始化底部按钮
        initialTabs();
        // 获取文档数据
        getData();
        // app版本检测
        UpdateHelp help = new UpdateHelp(HomeActivity.this, false);
        help.start();
        mUser = UserManager.getInstance().getUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset each time this screen comes back, so the application-wide flag says the user is
        // not inside a stream room.
        MseeLiveApplication.isInStreamRoom = false;
        MySelfInfo.getInstance().getCache(getApplicationContext());
        // 刷新直播列表
        refreshList();
        // Runs on every resume, so streams recorded by an earlier session are stopped once the
        // home screen is shown again.
        checkStreamStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Initialisation and IM login run only while there is no AV context; each such start
        // creates a new LoginHelper.
        if (QavsdkControl.getInstance().getAVContext() == null) {
            InitBusinessHelper.initApp(getApplicationContext());
            mLoginHelper = new LoginHelper(this);
            mLoginHelper.imLogin(mUser.getUuid(), mUser.getUsersig());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the context of the shared QavsdkControl singleton held in mQavsdkControl.
        mQavsdkControl.stopContext();
    }

    /**
     * 刷新直播列表
     */
    private void refreshList() {
        // Looks up the fragment by the "live" tag given in initialTabs; the null check covers the
        // case where the tab host has not created it yet.
        Fragment f = getSupportFragmentManager().findFragmentByTag("live");
        if (f != null && f instanceof LiveListFragment) {
         ((LiveListFragment) f).sendRequest();
        }
    }

    /**
     * 获取所有的分享文档
     */
    private void getData( ) {
        // The reply arrives on mGetDataHandler and reaches getDataForView with arg1 100000, where
        // the list is saved.
        StreamApi sa = new StreamApi(mGetDataHandler);
        sa.getAllShareDocument();

    }

    /**
     * 检测推流和录像状态
     */
    private void checkStreamStatus(){
        Log.v("Alex","checkStreamStatus: ");
        // Without an AV context the records are left untouched and stay stored until a later
        // resume finds one.
        if (mQavsdkControl != null && mQavsdkControl.hasAVContext()){
            StreamRecordManager manager = StreamRecordManager.getInstance();
            List<StreamRecord> streamRecords = manager.getStreamRecord();
            for (StreamRecord streamRecord : streamRecords){
               // Each such record gets two stop calls: the push through TIMAvManager and the
               // recording through the server.
               if (streamRecord!=null && streamRecord.getStatus() != 3){ // 如果未停止推流，则停止之.
                   stopPush(streamRecord) ;
                   // 通知服务器停止录像
                   stopRecord(streamRecord);
               }
                // Every non-null record is removed locally at once, without waiting for either
                // stop call; the 40004 reply in getDataForView removes the same liveId again.
                if (streamRecord != null) manager.removeRecord(streamRecord.getLiveId());
            }
        }
    }
    /**停止推流*/
    private void stopPush(StreamRecord streamRecord) {
        // The push room id and the stream channel id select what to stop, and the record's roomId
        // is passed as the relation id.
        int pushRoomId = streamRecord.getPushRoomId();
        long streamChannelId= streamRecord.getStreamChannelId();
        Log.i("Alex", "stopPush StreamRecord : " + streamRecord.toString());
        TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
        roomInfo.setRoomId(pushRoomId);
        roomInfo.setRelationId(streamRecord.getRoomId());    /* 互动直播房间号 */
        List<Long> streamChannelIds = new ArrayList<Long>();
        streamChannelIds.add(streamChannelId);
        // The call is asynchronous, and both outcomes are only logged.
        TIMAvManager.getInstance().requestMultiVideoStreamerStop(roomInfo,streamChannelIds, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                L.v("Alex", "stopPush onError:" + code + ",reason:" + desc);
            }

            @Override
            public void onSuccess() {
                L.v("Alex", "stopPush:onSuccess");
            }
        });

    }
    /**停止录制  */
    private void stopRecord(StreamRecord streamRecord){
        // 通知服务器停止录像
        StreamApi api = new StreamApi(mGetDataHandler);
        // The reply comes back to getDataForView or getDataError with arg1 40004.
        api.stopStream(streamRecord.getLiveId(), "", 1, 0);
    }

    /**
     * 存储文档
     * @param list
     */
    private void saveDocument( List<ShareDocument> list ) {
        ShareDocumentUtil.saveDocument(this,list);

    }
    @Override
    public void getDataForView( Message msg ) {
        super.getDataForView(msg);
        // msg.arg1 says which request answered: 40004 for stopStream and 100000 for
        // getAllShareDocument, as the log texts below show.
        switch (msg.arg1) {
        case 40004:
            L.v(TAG,"getDataForView STREAM_STOP");
            // The reply carries the liveId that was stopped, and the local record for it is
            // removed.
            StreamEndEntity endEntity = (StreamEndEntity) ((BaseResult) msg.obj).getData();
            String liveId = endEntity.getLiveId();
            StreamRecordManager.getInstance().removeRecord(liveId);
            break;
        case 100000:
            List<ShareDocument> list =  (List<ShareDocument> )((BaseResult) msg.obj).getData();
            saveDocument(list);
            break;
        default:
            break;
        }
    }
    @Override
    public void getDataError( Message msg ) {
        super.getDataError(msg);
        // Failures are only logged; for 40004 the record was already removed in checkStreamStatus.
        switch (msg.arg1) {
            case 40004:
                L.v(TAG,"getDataError STREAM_STOP");
                break;
            case 100000:
                L.v(TAG,"getDataError GET_SHARE_DOCUMENT");
                break;
            default:
                break;
        }
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick( View v ) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.home_fabu_ib:
            Intent intent = new Intent();
            UserInfo userinfo = UserManager.getInstance().getUser();
            // Stream start is reached when the profile has a live cover or the stored isHasCover
            // flag equals 1; only when both are missing does the user pick a photo first, with
            // "from" set to 0.
            if (TextUtils.isEmpty(userinfo.getLiveCover()) && SPUtils.getInt("isHasCover") != 1) {// 没有直播封面
                intent.putExtra("from", 0);
                intent.setClass(this, PhotoChooseActivity.class);
                startActivity(intent);
            }else{
                intent.setClass(this, LiveStartActivity.class);
                startActivity(intent);
            }
            break;
        default:
            break;
        }

    }
    /**
     * 初始化tab
     */
    private void initialTabs() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;  // 屏幕高度（像素）
        // measure(0,0) uses an unspecified measure spec, giving the button's natural width before
        // any layout pass has happened.
        home_fabu_ib.measure(0,0);
        int home_fabu_ib_width = home_fabu_ib.getMeasuredWidth(); // 发布按钮宽度
        // Each side tab gets padding of a quarter of the width left beside the button, less 22 px;
        // for example, a width of 1080 and a button of 200 give (1080 - 200) / 4 - 22 = 198, set
        // on the left of the first tab and on the right of the second.
        int pad = (screenWidth-home_fabu_ib_width)/4 - 22;
        tab_rb_1.setPadding(pad, 0, 0, 0);
        tab_rb_2.setPadding(0, 0, pad, 0);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // The tags "live" and "my" are the ones refreshList and getFragment look up; tab indexes 0
        // and 1 match the radio buttons below.
        mTabHost.addTab(mTabHost.newTabSpec("live").setIndicator("live"), LiveListFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("my").setIndicator("my"), MyFragment.class, null);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            public void onTabChanged( String tabId ) {
            }
        });
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                // The radio group drives the tab host; picking tab_rb_2 also marks that the next
                // tab_rb_1 click is only a switch back.
                switch (checkedId) {
                case R.id.tab_rb_1:
                    mTabHost.setCurrentTab(0);
                    break;
                case R.id.tab_rb_2:
                    mTabHost.setCurrentTab(1);
                    isCanRefreshLives = false;
                    break;

                }
            }
        });

        tab_rb_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // A radio button changes its checked state before its click listener runs, so when
                // coming back from "my" the tab has already switched and this click only re-arms
                // the flag. For example: rb2, then rb1 switches back with no refresh, then rb1
                // again re-requests the list.
                if (!isCanRefreshLives) {
                    isCanRefreshLives = true;
                } else {
                    LiveListFragment fragment = (LiveListFragment)getFragment("live");
                    fragment.sendRequest();
                }
            }
        });

    }
    /**
     * Returns null when no fragment with that tag has been added yet.
     */
    public Fragment getFragment(String tag){
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Only Back is acted on, yet every key, Back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * Set by the first Back press and cleared by the timer; while it is true, the next Back press
     * exits.
     */
    private boolean isExit = false;

    private void exitBy2Click() {

        if (!isExit) {
            isExit = true;
            ToastUtils.ToastS("再按一次退出程序");
            final Timer tExit = new Timer();
            // A second Back within 500 ms exits the app; otherwise the timer resets the flag. The
            // flag is reset on the timer thread, which then ends.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    tExit.cancel();
                }
            }, 500);
        } else {
            MseeLiveApplication.getInstance().exitApp(false);
        }
    }

}
