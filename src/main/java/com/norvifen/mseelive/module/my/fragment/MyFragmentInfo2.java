/*
 * Shows a user's signature and certification on the second info page. The user can arrive through
 * the constructor or through setValues before the view exists. Either way it is stored and drawn
 * once initView has found the text views.
 */
package com.norvifen.mseelive.module.my.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseFragment;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;

/**
 * 个人信息第二页：个性签名与认证信息
 */
public class MyFragmentInfo2 extends BaseFragment{

	private TextView mpage_sign;
	private TextView mpage_certified;
	private UserInfo userinfo;

	public MyFragmentInfo2() {
	}

	public MyFragmentInfo2(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and detached from its old parent before it is returned again.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.fragment_myinfo2, null);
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
		mpage_sign = (TextView) mRootView.findViewById(R.id.mpage_sign);
		mpage_certified = (TextView) mRootView.findViewById(R.id.mpage_certified);
		if(userinfo != null){
			setValues(userinfo);
		}
	}

	public void setValues(UserInfo userinfo){
		if(userinfo == null){
			return;
		}
		// 视图未创建时先记下，initView 时显示最新的资料
		this.userinfo = userinfo;
		// mpage_sign is null until initView has run, so before that only the stored copy changes.
		if(mpage_sign != null){
			// A null or empty signature shows "--".
			mpage_sign.setText(TextUtils.isEmpty(userinfo.getSignature()) ? "--" : userinfo.getSignature());
			// Without a certification the line is hidden rather than shown as an empty label.
			if(TextUtils.isEmpty(userinfo.getCertified())){
				mpage_certified.setVisibility(View.GONE);
			}else{
				mpage_certified.setText("认证："+userinfo.getCertified());
				mpage_certified.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container,
			Bundle saved) {
		return null;
	}
}
