/*
 * Shows another user's profile page, chosen by the uuid passed in the launching intent. onCreate
 * requests the user's data through MyApi, whose replies come back through getDataForView or
 * getDataError, told apart by msg.arg1. The 80000 branch fills the avatar, blurred background,
 * follow label and two pagers of fragments; the 80002 branch finishes a follow or unfollow started
 * from onClick. The follow state lives in userInfo.isFollowed and is flipped only when the call
 * succeeds, while the labels are swapped ahead of time and restored on failure.
 */
package com.norvifen.mseelive.module.hostpage.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.hostpage.adaper.HostPageAdpater;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.hostpage.fragment.HostFansFragment;
import com.norvifen.mseelive.module.hostpage.fragment.HostFollowsFragment;
import com.norvifen.mseelive.module.hostpage.fragment.HostLivesFragment;
import com.norvifen.mseelive.module.my.adaper.FragmentPagerAdapter;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.my.fragment.MyFragmentInfo1;
import com.norvifen.mseelive.module.my.fragment.MyFragmentInfo2;
import com.norvifen.mseelive.utils.GBlurPic;
import com.norvifen.mseelive.utils.ImageUtil;
import com.norvifen.mseelive.utils.NetUtils;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.CircularImage;
import com.norvifen.mseelive.view.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HostPageActivity extends BaseActivity {

    /**
     * Read from the intent extra "uuid" in onCreate; it is both the profile requested and the
     * target of follow calls.
     */
    public String uuid;

    @ViewInject(click = "onClick", id = R.id.mpage_back)
    private ImageView mpage_back;
    @ViewInject(id = R.id.mpage_bg)
    private ImageView mpage_bg;
    @ViewInject(id = R.id.mpage_icon)
    private CircularImage mpage_icon;
    @ViewInject(click = "onClick",id = R.id.mpage_gz)
    private LinearLayout mpage_gz;
    @ViewInject(id = R.id.mpage_gz_tv1)
    private TextView mpage_gz_tv1;
    @ViewInject(id = R.id.mpage_gz_tv2)
    private TextView mpage_gz_tv2;

    @ViewInject(id = R.id.mpage_vp)
    private ViewPager mpage_vp;
    @ViewInject(id = R.id.mpage_indicator)
    private PagerSlidingTabStrip mpage_indicator;

    @ViewInject(id = R.id.mpage_infos_vp)
    private ViewPager mpage_infos_vp;

    private UserInfo userInfo;

    private MyApi myApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and uuid are set before super.onCreate, so both already exist when the base
        // class's onCreate code runs.
        setContentView(R.layout.activity_mpage);
        getActionBar().hide();
        uuid = getIntent().getStringExtra("uuid");
        super.onCreate(savedInstanceState);
        // Replies go to mGetDataHandler and reach getDataForView or getDataError, and both of
        // those dismiss the progress dialog shown next.
        myApi = new MyApi(mGetDataHandler);
        showProgressDialog();
        myApi.getUserInfo(uuid);
    }

    @Override
    public void initView() {

        final ImageView mpage_dot1 = (ImageView) findViewById(R.id.mpage_dot1);
        final ImageView mpage_dot2 = (ImageView) findViewById(R.id.mpage_dot2);

        // Two dots track the two-page info pager: the selected page's dot gets navg_dot2 and the
        // other gets navg_dot1.
        mpage_infos_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mpage_dot1.setBackgroundResource(R.drawable.navg_dot2);
                    mpage_dot2.setBackgroundResource(R.drawable.navg_dot1);
                } else if (position == 1) {
                    mpage_dot1.setBackgroundResource(R.drawable.navg_dot1);
                    mpage_dot2.setBackgroundResource(R.drawable.navg_dot2);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void getDataForView(Message msg) {
        super.getDataForView(msg);
        dismissProgressDialog();
        switch (msg.arg1) {
            case 80000:
                BaseResult result = (BaseResult) msg.obj;
                userInfo = (UserInfo) result.getData();
                // A null data object ends the activity with a toast; break leaves the switch, so
                // none of the pagers below are built.
                if (userInfo == null) {
                    ToastUtils.ToastS("无效用户。");
                    finish();
                    break;
                }
                setValues(userInfo);

                // Only the values 0 and 1 show a label; any other value leaves both labels as the
                // layout set them.
                if(userInfo.getIsFollowed() == 0){
                    mpage_gz_tv1.setVisibility(View.VISIBLE);
                }else if(userInfo.getIsFollowed() == 1){
                    mpage_gz_tv2.setVisibility(View.VISIBLE);
                }

                MyFragmentInfo1 myFragmentInfo1 = new MyFragmentInfo1(userInfo);
                MyFragmentInfo2 myFragmentInfo2 = new MyFragmentInfo2(userInfo);
                List<Fragment> infoFragments = new ArrayList<>();
                infoFragments.add(myFragmentInfo1);
                infoFragments.add(myFragmentInfo2);

                FragmentPagerAdapter infoFragmentsAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), infoFragments);
                mpage_infos_vp.setAdapter(infoFragmentsAdapter);

                List<Fragment> fragments = new ArrayList<>();
                HostLivesFragment hostLivesFragment = new HostLivesFragment();
                HostFollowsFragment hostFollowsFragment = new HostFollowsFragment();
                HostFansFragment hostFansFragment = new HostFansFragment();
                fragments.add(hostLivesFragment);
                fragments.add(hostFollowsFragment);
                fragments.add(hostFansFragment);

                // Counts are turned into strings for the adapter, in the same order as the three
                // fragments; a live count of 12 gives the text "12".
                String liveNumber = userInfo.getLiveNumber() + "";
                String followNumber = userInfo.getFollowNumber() + "";
                String fansNumber = userInfo.getFollowmeNummber() + "";
                HostPageAdpater adapter = new HostPageAdpater(this, getSupportFragmentManager(), fragments, new String[]{liveNumber, followNumber, fansNumber});
                mpage_vp.setAdapter(adapter);
                // A limit of 3 keeps all three pages alive once created, since each is within
                // three pages of any other.
                mpage_vp.setOffscreenPageLimit(3);
                mpage_indicator.setViewPager(mpage_vp);
                mpage_indicator.notifyDataSetChanged();
                break;
            case 80002:
                // Success flips isFollowed to match the labels already swapped in onClick, and
                // re-enables the button that onClick disabled.
                if(userInfo.getIsFollowed() == 0){
                    userInfo.setIsFollowed(1);
                }else if(userInfo.getIsFollowed() == 1){
                    userInfo.setIsFollowed(0);
                }
                mpage_gz.setClickable(true);
                break;
        }
    }

    @Override
    public void getDataError(Message msg) {
        super.getDataError(msg);
        dismissProgressDialog();
        switch (msg.arg1) {
            // This error only shows a toast; the page stays open with its pagers left without
            // adapters.
            case 80000:
                ToastUtils.ToastS("获取用户信息失败。");
                break;
            case 80002:
                // isFollowed was not changed, so it still holds the state from before the click: 0
                // means a follow failed and tv1 is shown again, 1 means an unfollow failed and tv2
                // is shown again.
                if(userInfo.getIsFollowed() == 0){
                    mpage_gz_tv1.setVisibility(View.VISIBLE);
                    mpage_gz_tv2.setVisibility(View.GONE);
                    ToastUtils.ToastS("关注失败。");
                }else if(userInfo.getIsFollowed() == 1){
                    mpage_gz_tv1.setVisibility(View.GONE);
                    mpage_gz_tv2.setVisibility(View.VISIBLE);
                    ToastUtils.ToastS("取消关注失败。");
                }
                mpage_gz.setClickable(true);
                break;
        }
    }

    /**
     * 设置值
     */
    public void setValues(final UserInfo userinfo) {

        // 头像
        if (userinfo != null) {
            // Loads the avatar into mpage_icon; once it completes, the same image is taken from
            // the loader's disk cache, reduced with ImageUtil.reduce(path, 25, 25), blurred by
            // GBlurPic at 6f and set on mpage_bg, which is sized to widthPixels by heightPixels.
            // Nothing happens for a null userinfo.
            ImageLoader.getInstance().displayImage(userinfo
                    .getAvatar(), mpage_icon, avatarOptions,
                    new ImageLoadingListener() {
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                        }

                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                        }

                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // Any exception from the cache lookup, the reduce or the blur is
                            // caught and ignored, and the background is left as it was.
                            try {
                                DiskCache imgCache = imageLoader
                                        .getDiskCache();
                                String iconPath = imgCache.get(
                                        userinfo.getAvatar())
                                        .getPath();
                                if (!TextUtils.isEmpty(iconPath)) {
                                    // 模糊背景
                                    GBlurPic blur = new GBlurPic(
                                            HostPageActivity.this);
                                    Bitmap gBitmap = blur.gBlurBitmap(ImageUtil.reduce(iconPath, 25, 25), 6f);
                                    mpage_bg
                                            .getLayoutParams().width = widthPixels;
                                    mpage_bg
                                            .getLayoutParams().height = heightPixels;
                                    mpage_bg.setImageBitmap(gBitmap);
                                }
                            } catch (Exception e) {
                            }
                        }

                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mpage_back:
                finish();
                break;
            case R.id.mpage_gz:
                // Taps do nothing until user info has arrived, and also, with no message, when
                // there is no network.
                if(userInfo != null) {
                    if(!NetUtils.isNetworkConnected(getApplicationContext())){
                        return;
                    }
                    // The profile uuid is compared with the one stored under X-MSee-UUID in
                    // SPUtils, so a user cannot follow their own page.
                    if(uuid.equals(SPUtils.getString("X-MSee-UUID"))){
                        ToastUtils.ToastS("不能关注自己。");
                        return;
                    }
                    // Example: with isFollowed 0, follow is called with 1 and tv2 replaces tv1 at
                    // once, before the server answers; if the call fails, getDataError swaps the
                    // labels back.
                    if (userInfo.getIsFollowed() == 0) {
                        myApi.follow(null,uuid,1,-1);
                        mpage_gz_tv1.setVisibility(View.GONE);
                        mpage_gz_tv2.setVisibility(View.VISIBLE);
                    } else if (userInfo.getIsFollowed() == 1) {
                        myApi.follow(null,uuid,0,-1);
                        mpage_gz_tv1.setVisibility(View.VISIBLE);
                        mpage_gz_tv2.setVisibility(View.GONE);
                    }
                    // The button stays disabled until an 80002 reply, success or error, re-enables
                    // it.
                    mpage_gz.setClickable(false);
                }
                break;
        }
    }
}
