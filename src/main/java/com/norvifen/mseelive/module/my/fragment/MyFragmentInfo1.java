/*
 * Fills the first info page with nickname, room id, sex icon, and charm and wealth level icons.
 * The user can arrive through the constructor or through setValues before the views exist. It is
 * kept in userinfo and applied in initView, and setValues applies it at once when the views are
 * already bound.
 */
package com.norvifen.mseelive.module.my.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseFragment;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.utils.LevelUtil;

import org.apache.http.util.TextUtils;

public class MyFragmentInfo1 extends BaseFragment{
	
	private TextView mpage_name;
	private TextView mpage_id;
	private ImageView mpage_sex;
	private ImageView mpage_lvl_icon;
	private ImageView mpage_lvl;
	private UserInfo userinfo;
	
	/**
	 * Android recreates fragments through the public no-argument constructor. In that case
	 * userinfo stays null until setValues is called.
	 */
	public MyFragmentInfo1() {
	}
	
	public MyFragmentInfo1(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated once. Reuse works like the parent fragment's, but the detach runs
		// on every call, including the first.
		if(mRootView == null){
			mRootView =  inflater.inflate(R.layout.fragment_myinfo1, null);
			super.onCreateView(inflater, container, savedInstanceState);
		}
    	ViewGroup parent = (ViewGroup)mRootView.getParent();
        if(parent != null){
        	parent.removeView(mRootView);
        }
		return mRootView;
	}

	@Override
	public void initView() {
		mpage_name = (TextView) mRootView.findViewById(R.id.mpage_name);
		mpage_id = (TextView) mRootView.findViewById(R.id.mpage_id);
		mpage_sex = (ImageView) mRootView.findViewById(R.id.mpage_sex);
		mpage_lvl_icon = (ImageView) mRootView.findViewById(R.id.mpage_lvl_icon);
		mpage_lvl = (ImageView) mRootView.findViewById(R.id.mpage_lvl);
		// The user kept from the constructor or an earlier setValues is shown here, since the
		// parent may call setValues before the views exist.
		if(userinfo != null){
			setValues(userinfo);
		}
	}
	
	public void setValues(UserInfo userinfo){
		// Views are null until initView has run; until then the user is kept for initView.
		if(userinfo != null) this.userinfo = userinfo;
		// mpage_name serves as the check that initView has bound all five views.
		if(mpage_name != null && userinfo != null){
			// An empty nickname shows "--". A room id below 1 shows "(ID:--)", and a room id of
			// 1234 shows "(ID:1234)".
			mpage_name.setText(TextUtils.isEmpty(userinfo.getNickname()) ? "--" : userinfo.getNickname());
			mpage_id.setText(userinfo.getRoomId() < 1 ? "(ID:--)" : "(ID:"+userinfo.getRoomId()+")");
			// Sex 0 selects my_girl_icon, and any other value selects my_man_icon.
			if(userinfo.getSex() == 0){
				mpage_sex.setBackgroundResource(R.drawable.my_girl_icon);
			}else{
				mpage_sex.setBackgroundResource(R.drawable.my_man_icon);
			}
			// getGlevel selects the charm-level drawable, and getLevel selects the wealth-level
			// drawable. Both are resolved through LevelUtil with mContext.
			mpage_lvl_icon.setBackgroundResource(LevelUtil.getCharmLevelDrawableRes(mContext, userinfo.getGlevel()));
			mpage_lvl.setBackgroundResource(LevelUtil.getWealthLevelDrawableRes(mContext, userinfo.getLevel()));
		}
	}
	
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
    }

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container,
			Bundle saved) {
		// Returns null because the view is built in onCreateView.
		return null;
	}
	
}
