/*
 * Handler that routes request results to a screen on the handler's thread: messages whose what
 * equals StatusCode.REQUEST_SUCCESS go to getDataForView, and any other what goes to getDataError,
 * on whichever fragment or activity was passed in.
 */
package com.norvifen.mseelive.http;

import android.os.Handler;
import android.os.Message;

import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseFragment;

/**
 * get数据手柄
 * @ClassName: GetDataHandler
 */
public class GetDataHandler extends Handler
{
	private BaseFragment baseFragment ;
	private BaseActivity baseActivity ;
	
	public GetDataHandler(BaseFragment context)
	{
		this.baseFragment = context;
	}
	
	public GetDataHandler(BaseActivity context)
	{
		this.baseActivity = context;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		
		// A server errorcode of 0 arrives as what 0 and counts as success; for example, errorcode
		// 603 goes to getDataError.
		if(msg.what==StatusCode.REQUEST_SUCCESS){
			//请求成功
			if(null != baseFragment){
				baseFragment.getDataForView(msg);
			}
			if(baseActivity != null){
				baseActivity.getDataForView(msg);
			}
		}else{
			//请求失败
			if(null != baseFragment){
				baseFragment.getDataError(msg);
			}
			if(baseActivity != null){
				baseActivity.getDataError(msg);
			}
		}
		
		
		super.handleMessage(msg);
	}
}
