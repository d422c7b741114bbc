/*
 * Shows a paged, pull-to-refresh list of live streams beneath a list header that holds a rotating
 * banner and a row of followed-stream avatars. onCreateView inflates the layout once, builds
 * HomeApi around the inherited mGetDataHandler and sends the first request; replies arrive in
 * getDataForView or getDataError, keyed by msg.arg1, with 70000 for the live list and 70009 for
 * followed lives. Each non-empty followed-lives reply schedules the next fetch through mHandler.
 * Banner rotation is driven by a Timer whose ticks are passed to adHandler, while BannerListener
 * pauses rotation during a drag and keeps the dots in step with the pager. The inherited
 * refreshType chooses between replacing the list and appending a page.
 */
package com.norvifen.mseelive.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseFragment;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.home.activity.MyFollowLivesActivity;
import com.norvifen.mseelive.module.home.adaper.BannerAdapter;
import com.norvifen.mseelive.module.home.adaper.LivesAdapter;
import com.norvifen.mseelive.module.home.api.HomeApi;
import com.norvifen.mseelive.module.home.entity.BannerEntity;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.home.view.LivesLinearLayout;
import com.norvifen.mseelive.module.home.view.MyBannerViewPager;
import com.norvifen.mseelive.module.search.activity.SearchActivity;
import com.norvifen.mseelive.module.stream.activity.LiveStreamActivity;
import com.norvifen.mseelive.module.stream.activity.StreamReplayActivity;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;
import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.module.stream.utils.StreamUtil;
import com.norvifen.mseelive.module.web.WebActivity;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Desc 首页-热门
 */
public class LiveListFragment extends BaseFragment {

    /**
     * List header inflated in initView; it carries the banner pager, the dot row and the
     * followed-lives row.
     */
    private View bannerView;

    private LinearLayout bannerLayout;

    private ListView liveList;

    /**
     * One indicator per banner image, created only when there are at least two images;
     * onPageSelected indexes it by pager position.
     */
    private List<ImageView> dots;

    /**
     * Images handed to BannerAdapter; its size is the count that the timer sends to adHandler as
     * the rotation modulus.
     */
    private List<ImageView> mImageList;

    private BannerAdapter bannerAdapter;

    /**
     * True from the moment a live-list request goes out until its 70000 result or error arrives;
     * the no-argument sendRequest does nothing while it is set.
     */
    private boolean isLoading = false;

    private HomeApi homeApi;

    private LivesAdapter livesAdapter;

    private TextView nodata;

    private MyBannerViewPager mBannerViewPager;

    private TextView pageName;

    private ImageView backBtn, settingBtn;

    private TimerTask bannerTask;

    private Timer bannerTimer;

    /**
     * Message 0 fetches page 1 of followed lives; it is posted with a delay after each non-empty
     * follow reply, so one reply leads to one later fetch.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    homeApi.getFollowLiveList(1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private LinearLayout follow_go_layout, follow_go_ll;

    private LivesLinearLayout home_live_list_ll;

    /**
     * Milliseconds between followed-lives fetches, passed to sendEmptyMessageDelayed.
     */
    private static int POLL_FOLLOW_LIVE = 300000;// 轮询频率定为5分钟

    /**
     * Returns no view; this fragment inflates its own layout in onCreateView.
     */
    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is built once per fragment instance and reused when the view is recreated,
        // so inflation, adapters and the first request happen only on the first call; mRootView is
        // assigned before super.onCreateView and homeApi before sendRequest uses it.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_livelist, null);
            super.onCreateView(inflater, container, savedInstanceState);
            homeApi = new HomeApi(mGetDataHandler);
            sendRequest(pageNum);
        }
        // A reused root may still be attached to the previous container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup p = (ViewGroup) mRootView.getParent();
        if (p != null) {
            p.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Binds the title bar, builds the banner header and the list; the header is added before
     * setAdapter and becomes row 0 of the ListView.
     */
    public void initView() {
        super.initView();
        home_live_list_ll = (LivesLinearLayout) mRootView
                .findViewById(R.id.home_live_list_ll);
        // Casting mActivity means this fragment must be hosted by HomeActivity.
        home_live_list_ll.setHomeTab(((HomeActivity) mActivity).home_tab);
        nodata = (TextView) mRootView.findViewById(R.id.nodata);
        backBtn = (ImageView) mRootView.findViewById(R.id.back_btn);
        backBtn.setVisibility(View.GONE);
        settingBtn = (ImageView) mRootView.findViewById(R.id.setting_btn);
        pageName = (TextView) mRootView.findViewById(R.id.page_name);
        pageName.setText("热门");
        settingBtn.setImageResource(R.drawable.generic_ss_icon);
        int pad = Utils.dip2px(5);
        settingBtn.setPadding(pad, pad, pad, pad);
        backBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);

        bannerView = inflater.inflate(R.layout.banner, null);
        follow_go_layout = (LinearLayout) bannerView
                .findViewById(R.id.follow_go_layout);
        follow_go_ll = (LinearLayout) bannerView
                .findViewById(R.id.follow_go_ll);
        bannerLayout = (LinearLayout) bannerView
                .findViewById(R.id.bannerlayout);
        mBannerViewPager = (MyBannerViewPager) bannerView
                .findViewById(R.id.viewPager);
        mBannerViewPager.setOnPageChangeListener(new BannerListener());
        bannerAdapter = new BannerAdapter();
        mBannerViewPager.setAdapter(bannerAdapter);
        // ViewPager raises limits below 1 to its default of 1, so one page on each side is still
        // kept.
        mBannerViewPager.setOffscreenPageLimit(0);
        follow_go_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startActivity(mActivity, MyFollowLivesActivity.class);
            }
        });

        pullRefresh = (PullToRefreshView) mRootView
                .findViewById(R.id.list_pull_refresh);
        pullRefresh.setOnHeaderRefreshListener(this);
        pullRefresh.setOnFooterRefreshListener(this);
        liveList = (ListView) mRootView.findViewById(R.id.list_view);
        liveList.addHeaderView(bannerView);
        livesAdapter = new LivesAdapter(mActivity);
        liveList.setAdapter(livesAdapter);
        home_live_list_ll.setLivesAdapter(livesAdapter);
        livesAdapter.setOnclickOperListener(new OnclickOperListener() {

            @Override
            public void onclickOper(OperType type, Object obj) {
                // A liveStatus of 1 opens the live player; any other status opens the replay for
                // that liveId.
                if (type == OperType.ToStream) {
                    LiveEntity live = (LiveEntity) obj;
                    if (live.getLiveStatus() == 1) {
                        StreamUtil.toStreamActivity(mActivity, live, 0);
                    }
                    else{
                        StreamUtil.toReplayActivity(mActivity, live.getLiveId());
                    }
                }
            }
        });

        nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets pageNum to 1 and reloads; the view is disabled while a request is running
                // and enabled again by both result handlers.
                sendRequest(pageNum = 1);
            }
        });
    }

    /**
     * Opens the watch screen only when the QAV context exists, filling CurLiveInfo with the host
     * and room details before the activity starts.
     */
    private void toStreamActivity(LiveEntity live) {
        if (QavsdkControl.getInstance().hasAVContext()) {
            Intent intent = new Intent(mContext, LiveStreamActivity.class);
            intent.putExtra("live_id", live.getLiveId());
            intent.putExtra("stream_type", LiveStreamActivity.TYPE_WATCH);
            setCurrentLiveInfo(live);
            startActivity(intent);
        }
        else{
            ToastUtils.ToastS(R.string.stream_watch_error);
        }
    }

    /**
     * Stores the chosen live in the shared CurLiveInfo, with a member count one above the reported
     * online count, e.g. 10 online becomes 11.
     */
    private void setCurrentLiveInfo(LiveEntity live) {
        MySelfInfo.getInstance().setIdStatus(0);
        CurLiveInfo.setHostID(live.getUuid());
        CurLiveInfo.setLiveId(live.getLiveId());
        CurLiveInfo.setHostName(live.getNickname());
        CurLiveInfo.setHostAvatar(live.getAvatar());
        CurLiveInfo.setRoomNum(live.getRoomId());
        CurLiveInfo.setChatRoomId(live.getGroupId());
        CurLiveInfo.setMembers(live.getOnlineMember() + 1);
    }

    private void toStreamReplayActivity(LiveEntity live) {
        Intent intent = new Intent(mActivity, StreamReplayActivity.class);
        intent.putExtra("live_id", live.getLiveId());
        startActivity(intent);
    }

    /**
     * Sends the live-list request with the current time in milliseconds as a string; the
     * followed-lives fetch is repeated only when refreshType is 0 or 1, so appending a page leaves
     * it alone.
     */
    protected void sendRequest(int pageNum) {
        nodata.setEnabled(false);
        if (refreshType == 0) {
            showProgressDialog();
        }
        isLoading = true;
        homeApi.getLiveList(pageNum, System.currentTimeMillis() + "");
        if (refreshType == 0 || refreshType == 1) {
            // Pending poll messages are dropped before a new follow fetch, so a reload does not
            // start a second polling chain next to the one already waiting.
            mHandler.removeCallbacksAndMessages(null);
            homeApi.getFollowLiveList(1);
        }
    }

    /**
     * Reloads page 1 unless a live-list request is already in flight.
     */
    public void sendRequest() {
        if (!isLoading) {
            sendRequest(pageNum = 1);
        }
    }

    /**
     * Skips all view updates once the activity is finishing.
     */
    public void getDataForView(Message msg) {
        if (mActivity != null && mActivity.isFinishing()) {
            return;
        }
        super.getDataForView(msg);

        dismissProgressDialog();
        nodata.setEnabled(true);
        switch (msg.arg1) {
            case 70000:
                nodata.setVisibility(View.GONE);
                @SuppressWarnings("unchecked")
                BaseListResult<LiveEntity> livesResult = (BaseListResult<LiveEntity>) ((BaseResult) msg.obj)
                        .getData();

                List<LiveEntity> lives = livesResult.getListContent();
                
                // A non-empty page replaces the adapter contents unless refreshType is 2, in which
                // case it is appended.
                if (lives != null && lives.size() >= 1) {
                    if (refreshType != 2) {
                        // 更新
                        livesAdapter.setList(lives);
                    }
                    else {
                        livesAdapter.addList(lives);
                    }
                    livesAdapter.notifyDataSetChanged();
                }
                else {
                    // An empty page shows the tappable message only when the list holds nothing;
                    // when appending to a list that has rows, it shows an end-of-list toast
                    // instead.
                    if (livesAdapter.getCount() < 1) {
                        nodata.setText("无数据，点击刷新");
                        nodata.setVisibility(View.VISIBLE);
                    }
                    else if (refreshType == 2) {
                        ToastUtils.ToastS("已经到头了。");
                    }
                }
                // Cleared only for the live list, so follow replies do not unblock sendRequest.
                isLoading = false;
                break;

            // Followed lives fill the avatar row under the banner; an empty or null list hides the
            // row.
            case 70009:
                @SuppressWarnings("unchecked")
                BaseListResult<LiveEntity> followLivesResult = (BaseListResult<LiveEntity>) ((BaseResult) msg.obj)
                        .getData();
                List<LiveEntity> followLives = followLivesResult.getListContent();
                if (followLives != null && followLives.size() >= 1) {
                    if (follow_go_layout.getVisibility() == View.GONE)
                        follow_go_layout.setVisibility(View.VISIBLE);
                    follow_go_ll.removeAllViews();
                    // Only the first three followed lives are drawn.
                    if (followLives.size() > 3) {
                        followLives = followLives.subList(0, 3);
                    }
                    for (int i = 0; i < followLives.size(); i++) {
                        ImageView iv = new ImageView(mActivity
                                .getApplicationContext());
                        final int w, h;
                        // Avatars are 38dp squares and every one after the first overlaps its left
                        // neighbour by 12dp, e.g. three avatars span 38 + 26 + 26 = 90dp.
                        w = h = Utils.dip2px(38);
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
                        if (i != 0)
                            llp.leftMargin = Utils.dip2px(-12);
                        iv.setLayoutParams(llp);
                        displayImage(followLives.get(i).getAvatar(), iv, true);
                        follow_go_ll.addView(iv);
                    }
                    // The next fetch is scheduled only after a non-empty reply.
                    mHandler.sendEmptyMessageDelayed(0, POLL_FOLLOW_LIVE);
                }
                else {
                    // No poll is scheduled here, so polling stops until sendRequest runs again
                    // with refreshType 0 or 1.
                    follow_go_layout.setVisibility(View.GONE);
                }
                break;
        }
        // The pull-to-refresh state is finished only for live-list replies.
        if (msg.arg1 == 70000) loadComplete(true);
    }

    /**
     * Only live-list failures are handled; a failed follow fetch changes no view and schedules no
     * poll.
     */
    public void getDataError(Message msg) {
        if (mActivity != null && mActivity.isFinishing()) {
            return;
        }
        super.getDataError(msg);

        dismissProgressDialog();
        nodata.setEnabled(true);
        switch (msg.arg1) {
            case 70000:
                nodata.setVisibility(View.GONE);
                // With an empty list the failure is shown as tappable text; with rows already
                // shown, only a toast appears and the rows stay.
                if (livesAdapter.getCount() < 1) {
                    nodata.setText("加载失败，点击刷新");
                    nodata.setVisibility(View.VISIBLE);
                }
                else {
                    ToastUtils.ToastS("加载失败，请稍后再试。");
                }
                isLoading = false;
                break;
        }
        if (msg.arg1 == 70000) loadComplete(false);
    }

    /**
     * The settings icon, which initView sets to a search image, opens SearchActivity; the back
     * button finishes the host activity.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                getActivity().finish();
                break;
            case R.id.setting_btn:
                Utils.startActivity(getActivity(), SearchActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 设置banner
     * 
     * @param aList
     */
    private void setBanner(List<BannerEntity> aList) {
        // Rotation is stopped before the lists are rebuilt so no tick runs against a half-built
        // banner.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        bannerLayout.removeAllViews();
        if (dots != null) {
            dots.clear();
        }
        else {
            dots = new ArrayList<ImageView>();
        }
        if (mImageList != null) {
            mImageList.clear();
        }
        else {
            mImageList = new ArrayList<ImageView>();
        }
        if (aList != null && aList.size() > 0) {
            mBannerViewPager.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.VISIBLE);
            // Rotation restarts from the first image whenever the banner is rebuilt.
            currentItem = 0;
            isAutoPlay = true;
            for (int i = 0; i < aList.size(); i++) {
                BannerEntity ad = aList.get(i);
                ImageView mImageView = new ImageView(mContext);
                android.support.v4.view.ViewPager.LayoutParams layoutp = new android.support.v4.view.ViewPager.LayoutParams();
                layoutp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                layoutp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                mImageView.setLayoutParams(layoutp); // 设置第imageview一个广告的位置
                mImageView.setBackgroundResource(R.drawable.banner_default);
                mImageView.setTag(ad);
                mImageView.setOnClickListener(bannerOnClickListener);
                mImageList.add(mImageView); // 放入imageview到imagelist去
                // A single image gets no dots, which leaves dots empty for onPageSelected.
                if (aList.size() > 1) {
                    ImageView mDot = new ImageView(mContext);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    int margin = Utils.dip2px(2);
                    params.setMargins(margin, margin, margin, margin);
                    mDot.setLayoutParams(params);

                    mDot.setBackgroundResource(R.drawable.navg_dot1);

                    dots.add(mDot);
                    bannerLayout.addView(mDot);
                }
            }
            // Exceptions from updating the adapter or pager are swallowed, and the code below
            // still runs.
            try {
                bannerAdapter.setmImageList(mImageList);
                bannerAdapter.notifyDataSetChanged();
                mBannerViewPager.setCurrentItem(0);
            }
            catch (Exception e) {
            }
            // The first dot is highlighted to match page 0, and rotation starts only when there
            // are at least two images.
            if (aList.size() > 1) {
                dots.get(0).setBackgroundResource(R.drawable.navg_dot2);
                startBanner();
            }

        }
        else {
            // With no banners the adapter is given the emptied list, and the pager and dots are
            // hidden.
            bannerAdapter.setmImageList(mImageList);
            bannerAdapter.notifyDataSetChanged();
            mBannerViewPager.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 开始轮播
     */
    private void startBanner() {
        // Fewer than two images means nothing to rotate.
        if (mImageList == null || mImageList.size() < 2) {
            return;
        }
        // Any previous timer and task are cancelled so only one rotation runs at a time.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        if (bannerTask != null) {
            bannerTask.cancel();
        }

        bannerTimer = new Timer();
        bannerTask = new TimerTask() {

            @Override
            public void run() {
                if (isAutoPlay) {
                    if (mImageList != null && mImageList.size() > 0) {
                        // Advances one slide per tick and wraps to the first, e.g. with 4 images,
                        // 3 goes to 0. The slide and the view are changed on adHandler, not on
                        // the timer thread.
                        adHandler.obtainMessage(0, mImageList.size(), 0).sendToTarget();
                    }
                }
            }
        };
        // First tick after 10 seconds, then one every 8 seconds.
        bannerTimer.schedule(bannerTask, 10000, 8000);
    }

    /**
     * Every banner image opens WebActivity with the same fixed title and address.
     */
    private View.OnClickListener bannerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebActivity.class);
            intent.putExtra("titleName", "MseeTV");
            intent.putExtra("webUrl", "http://www.baidu.com");
            getActivity().startActivity(intent);
        }
    };

    /**
     * Lets a drag past either end wrap around and pauses auto rotation while the user touches the
     * pager.
     */
    private class BannerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Reaching idle without settling means the drag did not move the page; on the
                    // last page it jumps to 0, and on page 0 it jumps to the last, e.g. with 4
                    // images a drag from page 3 leads to 0.
                    if (mBannerViewPager.getCurrentItem() == mBannerViewPager
                            .getAdapter().getCount() - 1
                            && !isPageChanged) {
                        mBannerViewPager.setCurrentItem(0);
                    }
                    else if (mBannerViewPager.getCurrentItem() == 0
                            && !isPageChanged) {
                        mBannerViewPager.setCurrentItem(mBannerViewPager
                                .getAdapter().getCount() - 1);
                    }
                    // Idle resumes auto rotation and re-arms isPageChanged for the next drag.
                    isAutoPlay = true;
                    isPageChanged = true;
                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:
                    // A drag pauses rotation and marks that no page change has happened yet.
                    isAutoPlay = false;
                    isPageChanged = false;
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    // Settling means the page will change, so the wrap check at idle is skipped.
                    isAutoPlay = false;
                    isPageChanged = true;
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // All dots are reset, then the selected one is highlighted; the size check covers the
            // single-image case where there are no dots.
            for (int i = 0; i < dots.size(); i++) {
                dots.get(i).setBackgroundResource(R.drawable.navg_dot1);
            }
            if (dots.size() > 0) {
                dots.get(pos).setBackgroundResource(R.drawable.navg_dot2);
            }
            // Keeping currentItem in step lets the next tick continue from the page the user
            // chose.
            currentItem = pos;
        }
    }

    /**
     * False between the start of a drag and the point it settles; read at idle to detect a drag
     * that did not move the page.
     */
    private boolean isPageChanged = true;

    /**
     * Position the next tick advances from, shared by BannerListener and adHandler.
     */
    private int currentItem = 0;

    /**
     * Read by the timer task; while false, ticks post nothing.
     */
    private boolean isAutoPlay = true;

    /**
     * banner广告显示handler
     */
    private Handler adHandler = new Handler() {
        // The modulus is the image count at the time of the tick, passed in arg1.
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Runs on the handler's thread, where the user's swipes also set currentItem.
            currentItem = (currentItem + 1) % msg.arg1;
            mBannerViewPager.setCurrentItem(currentItem);
        }

    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops banner rotation when the fragment is destroyed, so the timer thread does not keep
        // posting to the pager, and drops the pending follow poll.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        mHandler.removeMessages(0);
    }
}
