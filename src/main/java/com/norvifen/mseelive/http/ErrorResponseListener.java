/*
 * Volley error listener that shows a short toast for any failed request, with a fixed prefix plus
 * the text VolleyErrorHelper derives from the error, using the application context.
 */
package com.norvifen.mseelive.http;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.utils.ToastUtils;

/**
 * 网络请求异常监听
 */
public class ErrorResponseListener implements Response.ErrorListener{
	
	private Message msg ;
	private Handler handler ;
	

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.ToastS("========网络异常==========="+VolleyErrorHelper.getMessage(error, MseeLiveApplication.getInstance().getApplicationContext()));
	}

}
