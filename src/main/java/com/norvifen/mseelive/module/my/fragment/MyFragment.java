/*
 * Builds the signed-in user's profile screen: counts of lives, follows and fans, the avatar with a
 * blurred copy as background, a two-page pager of detail fragments, and links to related screens.
 * The user is first read from UserManager in onCreate. Each onResume shows the stored user and
 * then asks MyApi for a fresh copy by uuid. The reply arrives in getDataForView, which merges it
 * into UserManager, copies it into MySelfInfo and redraws through setValues. Both refresh paths
 * keep the last shown user in the userinfo field and read and swap it under the same class lock.
 */
package com.norvifen.mseelive.module.my.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseFragment;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.edit.activity.EditActivity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.income.activity.IncomeMagActivity;
import com.norvifen.mseelive.module.my.activity.MyFansListActivity;
import com.norvifen.mseelive.module.my.activity.MyFollowsListActivity;
import com.norvifen.mseelive.module.my.activity.MyLevelActivity;
import com.norvifen.mseelive.module.my.activity.MyLivesListActivity;
import com.norvifen.mseelive.module.my.adaper.FragmentPagerAdapter;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.recharge.activity.RechargeActivity;
import com.norvifen.mseelive.module.setup.activity.SetupActivity;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.utils.GBlurPic;
import com.norvifen.mseelive.utils.ImageUtil;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment{
	
	private ImageView my_bg;
	private CircularImage my_icon;
	private ImageView my_icon_v;
	private ViewPager my_pagerinfo;
	private TextView my_lives;
	private TextView my_follows;
	private TextView my_fans;
	private RelativeLayout my_chat_rl;
	private RelativeLayout my_in_rl;
	private RelativeLayout my_edit_rl;
	private RelativeLayout my_level_rl;
	private RelativeLayout my_set_rl;
	private MyFragmentInfo1 myFragmentInfo1;
	private MyFragmentInfo2 myFragmentInfo2;
	
	private MyApi myApi;
	private UserInfo userinfo;
	/**
	 * True only until the first onResume, which shows the user read in onCreate and forces the
	 * avatar to load.
	 */
	private boolean isfirst = true;;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	userinfo = UserManager.getInstance().getUser();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused when the view is recreated, so the fields
		// bound in initView stay valid.
		if(mRootView == null){
			// The info fragments are created before the base call, because initView adds them to
			// the pager and needs them to be non-null.
			myFragmentInfo1 = new MyFragmentInfo1(userinfo);
			myFragmentInfo2 = new MyFragmentInfo2(userinfo);
			mRootView = inflater.inflate(R.layout.fragment_my, null);
			super.onCreateView(inflater, container, savedInstanceState);
			// The data handler is passed to MyApi, and its messages are read back in
			// getDataForView and getDataError.
			myApi = new MyApi(mGetDataHandler);
		}else{
        	// A reused root view may still be attached to its old container, and it must be
        	// detached before it is returned.
        	ViewGroup parent = (ViewGroup)mRootView.getParent();
	        if(parent != null){
	        	parent.removeView(mRootView);
	        }
		}
		return mRootView;
	}

	@Override
	public void initView() {
		my_bg = (ImageView) mRootView.findViewById(R.id.my_bg);
		my_icon = (CircularImage) mRootView.findViewById(R.id.my_icon);
		my_icon_v = (ImageView) mRootView.findViewById(R.id.my_icon_v);
		my_pagerinfo = (ViewPager) mRootView.findViewById(R.id.my_pagerinfo);
		my_lives = (TextView) mRootView.findViewById(R.id.my_lives);
		my_follows = (TextView) mRootView.findViewById(R.id.my_follows);
		my_fans = (TextView) mRootView.findViewById(R.id.my_fans);
		my_chat_rl = (RelativeLayout) mRootView.findViewById(R.id.my_chat_rl);
		my_in_rl = (RelativeLayout) mRootView.findViewById(R.id.my_in_rl);
		my_edit_rl = (RelativeLayout) mRootView.findViewById(R.id.my_edit_rl);
		my_level_rl = (RelativeLayout) mRootView.findViewById(R.id.my_level_rl);
		my_set_rl = (RelativeLayout) mRootView.findViewById(R.id.my_set_rl);
		
		List<Fragment> infoFragments = new ArrayList<Fragment>();
		infoFragments.add(myFragmentInfo1);
		infoFragments.add(myFragmentInfo2);
		FragmentPagerAdapter infoFragmentsAdapter = new FragmentPagerAdapter(
				getActivity().getSupportFragmentManager(), infoFragments);
		my_pagerinfo.setAdapter(infoFragmentsAdapter);
		infoFragmentsAdapter.notifyDataSetChanged();
		final ImageView myinfo_dot1 = (ImageView) mRootView.findViewById(R.id.myinfo_dot1);
		final ImageView myinfo_dot2 = (ImageView) mRootView.findViewById(R.id.myinfo_dot2);
		my_pagerinfo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only pages 0 and 1 exist, so each of the two dots takes the navg_dot2 background
				// when its page is selected and navg_dot1 otherwise.
				if (position == 0) {
					myinfo_dot1.setBackgroundResource(R.drawable.navg_dot2);
					myinfo_dot2.setBackgroundResource(R.drawable.navg_dot1);
				} else if (position == 1) {
					myinfo_dot1.setBackgroundResource(R.drawable.navg_dot1);
					myinfo_dot2.setBackgroundResource(R.drawable.navg_dot2);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		my_lives.setOnClickListener(this);
		my_follows.setOnClickListener(this);
		my_fans.setOnClickListener(this);
		my_chat_rl.setOnClickListener(this);
		my_in_rl.setOnClickListener(this);
		my_edit_rl.setOnClickListener(this);
		my_level_rl.setOnClickListener(this);
		my_set_rl.setOnClickListener(this);
	}
	
	public void setValues(UserInfo userinfo,boolean isfirst){
		if(userinfo != null){
			// A count below 1 shows as "0", so -1 and 0 both show "0", while 5 shows "5".
			my_lives.setText(userinfo.getLiveNumber() < 1 ? "0" :""+userinfo.getLiveNumber());
			my_follows.setText(userinfo.getFollowNumber() < 1 ? "0" :""+userinfo.getFollowNumber());
			my_fans.setText(userinfo.getFollowmeNummber() < 1 ? "0" :""+userinfo.getFollowmeNummber());
			// INVISIBLE hides my_icon_v but keeps its layout space.
			if(TextUtils.isEmpty(userinfo.getCertified())){
				my_icon_v.setVisibility(View.INVISIBLE);
			}else{
				my_icon_v.setVisibility(View.VISIBLE);
			}
			myFragmentInfo1.setValues(userinfo);
			myFragmentInfo2.setValues(userinfo);
			// On the first call the avatar is always loaded. Later calls load it only when the
			// path differs from the one in this.userinfo, so callers must pass the new user before
			// they replace that field.
			if(!TextUtils.isEmpty(userinfo.getAvatar())){
				if(isfirst){
					setUserIcon(userinfo.getAvatar());
				}else{
					if(!userinfo.getAvatar().equals(this.userinfo.getAvatar())){
						setUserIcon(userinfo.getAvatar());
					}
				}
				
			}
		}
	}
	
	/**
	 * 设置用户头像及模糊背景
	 */
	private void setUserIcon(String path){
		// Loads the avatar into my_icon. When the load completes, a blurred copy is set as the
		// background.
		ImageLoader.getInstance().displayImage(path, my_icon, avatarOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri,View view){
			}

			@Override
			public void onLoadingFailed(String imageUri,View view,FailReason failReason){
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				try {
					// The blur reads the disk-cached file for the path just loaded.
					String iconPath = imageLoader.getDiskCache().get(imageUri).getPath();
					if(!TextUtils.isEmpty(iconPath)){
						GBlurPic gBlurPic = new GBlurPic(mContext);
						// The cached file is passed to ImageUtil.reduce with 25 and 25, and the
						// result is blurred by GBlurPic with 4.0f. The background is then
						// stretched to widthPixels by heightPixels. Any exception here leaves the
						// current background unchanged.
						Bitmap blurredBitmap = gBlurPic.gBlurBitmap(ImageUtil.reduce(iconPath, 25, 25), 4.0f);
						my_bg.getLayoutParams().width = widthPixels;
						my_bg.getLayoutParams().height = heightPixels;
						my_bg.setImageBitmap(blurredBitmap);
					}
				} catch (Exception e) {}
			}

			@Override
			public void onLoadingCancelled(String imageUri,View view){

			}
		});
	}
	
	/**
	 * 缓存用户信息
	 */
	private void saveToCache(UserInfo userinfo){
		 // Copies the profile into the MySelfInfo singleton.
		 MySelfInfo myselfinfo = MySelfInfo.getInstance();
		 myselfinfo.setId(userinfo.getUuid());
		 myselfinfo.setNickName(userinfo.getNickname());
		 myselfinfo.setAvatar(userinfo.getAvatar());
		 // Room id and group id are copied only when they are present, so a reply without them
		 // keeps the values already stored.
		 if(userinfo.getRoomId() > 0){
			 myselfinfo.setMyRoomNum(userinfo.getRoomId());
		 }
		 if(!TextUtils.isEmpty(userinfo.getGroupId())){
			 myselfinfo.setChatRoomId(userinfo.getGroupId());
		 }
		 myselfinfo.updatePersonInfo(getActivity());
	}
	

	@Override
	public void getDataForView(Message msg) {
		// Once the activity is finishing, replies are dropped, so no view is touched.
		if(!mActivity.isFinishing()){
			super.getDataForView(msg);
			// msg.arg1 selects the request, and only 80000 is handled. For it, msg.obj is a
			// BaseResult whose data is a UserInfo.
			switch(msg.arg1){
				case 80000:
					// 用户信息
					BaseResult baseResult = (BaseResult)msg.obj;
					UserInfo userinfo = (UserInfo) baseResult.getData();
					// A reply with no uuid takes the current user's uuid, so the uuid-keyed update
					// below addresses the right record.
					if(TextUtils.isEmpty(userinfo.getUuid())){
						userinfo.setUuid(this.userinfo.getUuid());
					}
					synchronized (MyFragment.class) {
						UserManager.getInstance().updateUserInfo(userinfo);
						// After the full update, sex and both notice flags are written again
						// through the uuid-keyed call.
						UserManager.getInstance().updateUserInfo(userinfo.getUuid(), userinfo.getSex(), userinfo.getIsnotice(), userinfo.getIsnoticeNight());
						// The merged user is read back from UserManager, and that copy is what
						// gets cached and shown.
						UserInfo u = UserManager.getInstance().getUser();
						saveToCache(u);
						// setValues runs before this.userinfo is replaced, so the avatar
						// comparison sees the previous path.
						setValues(u,false);
						this.userinfo = u;
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void getDataError(Message msg) {
		if(!mActivity.isFinishing()){
			super.getDataError(msg);
			switch(msg.arg1){
				default:
					break;
			}
		}
	}
	
    @Override
    public void onClick(View v) {
    	super.onClick(v);
		switch(v.getId()){
			case R.id.my_lives:	
				// 所有直播
				Intent livesIntent = new Intent();
				// Each list screen receives the user's uuid under the extra key "uuid".
				livesIntent.putExtra("uuid", userinfo.getUuid());
				livesIntent.setClass(mActivity, MyLivesListActivity.class);
				mActivity.startActivity(livesIntent);
				break;
			case R.id.my_follows:	
				// 我的关注
				Intent followsIntent = new Intent();
				followsIntent.putExtra("uuid", userinfo.getUuid());
				followsIntent.setClass(mActivity, MyFollowsListActivity.class);
				mActivity.startActivity(followsIntent);
				break;
			case R.id.my_fans:	
				// 我的粉丝
				Intent fansIntent = new Intent();
				fansIntent.putExtra("uuid", userinfo.getUuid());
				fansIntent.setClass(mActivity, MyFansListActivity.class);
				mActivity.startActivity(fansIntent);
				break;
			case R.id.my_chat_rl:	
				// 充值中心
				Intent rechargeIntent = new Intent();
				// The recharge screen gets the current coin count under "numCoin", and the income
				// screen gets diamonds under "numDiamonds".
				rechargeIntent.putExtra("numCoin", userinfo.getNumCoins());
				rechargeIntent.setClass(mActivity, RechargeActivity.class);
				mActivity.startActivity(rechargeIntent);
				break;
			case R.id.my_in_rl:	
				// 收入管理
				Intent incomeIntent = new Intent();
				incomeIntent.putExtra("numDiamonds", userinfo.getNumDiamonds());
				incomeIntent.setClass(mActivity, IncomeMagActivity.class);
				mActivity.startActivity(incomeIntent);
				break;
			case R.id.my_edit_rl:	
				// 编辑资料
				Utils.startActivity(mActivity, EditActivity.class);
				break;
			case R.id.my_level_rl:	
				// 我的等级
				Utils.startActivity(mActivity, MyLevelActivity.class);
				break;
			case R.id.my_set_rl:
				// 设置中心
				Utils.startActivity(mActivity, SetupActivity.class);
				break;
			default:
				break;
		}
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(isfirst){
        	setValues(userinfo,true);
        	isfirst = false;
        }else{
        	// Later resumes reread the stored user, which EditActivity or a server reply may have
        	// changed. The read and the swap share the lock with getDataForView.
        	synchronized (MyFragment.class) {
        		UserInfo userinfo = UserManager.getInstance().getUser();
        		setValues(userinfo,false);
        		this.userinfo = userinfo;
			}
        }
        // The server refresh is requested on every resume. Its reply goes through getDataForView.
        if(userinfo != null){
        	myApi.getUserInfo(userinfo.getUuid());
        }
    }
    @Override
    public void onDestroy() {
    	// Passing null removes every pending message, so a late reply never reaches getDataForView
    	// after destroy.
    	if(mGetDataHandler != null){
   		 mGetDataHandler.removeCallbacksAndMessages(null);
    	}
    	super.onDestroy();
    }

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container,
			Bundle saved) {
		// Returns null because the view is built in onCreateView.
		return null;
	}
	
}
