/*
 * Turns a parsed response into a Message for the Handler that owns the template message given at
 * construction. The new message carries over the template's arg1, arg2 and data bundle so the
 * screen can tell which request answered. Its what holds the server errorcode or REQUEST_FAILED.
 * Token-expired and inactive-account codes are consumed here and never reach the handler.
 */
package com.norvifen.mseelive.http;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.base.ListResult;
import com.norvifen.mseelive.module.stream.presenter.LoginHelper;
import com.norvifen.mseelive.utils.L;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseListener<T> implements Response.Listener<T> {
	private Message msg ;
	
	private Handler handler;

	private static final String TAG = "ResponseListener";
	
	public ResponseListener(Message message){
		msg = message ;
		handler = message.getTarget();
	}
	
	@Override
	public void onResponse(T response) {
		BaseResult<T> entity=null;
		ListResult<T>  listEntity=null;
		Log.e("", "=======数据返回时间======"+Utils.getDetailTime2(System.currentTimeMillis()+""));
		//开辟一个消息空间
		Message message = new Message();
		// Only the identifying fields come from the template; what and obj are filled in by each
		// branch below.
		message.arg1 = msg.arg1;
		message.arg2 = msg.arg2;
		message.setData(msg.getData());
		
		if(null != response && response instanceof BaseResult){
			//单个实体
			entity = (BaseResult<T>)response;
			int msgWhat = entity.getErrorcode();
			// The branch is empty, so a handled code sends nothing and the screen gets neither
			// callback.
			if(checkErrorCode(msgWhat)){
			}else{
				message.what = msgWhat;
				message.obj = response;
				handler.sendMessage(message);	
			}
		}else if(null != response && response instanceof ListResult){
			//实体
			listEntity = (ListResult<T>)response;
			int msgWhat = listEntity.getErrorcode();
			if(checkErrorCode(msgWhat)){
			}else{
				message.what = msgWhat;
				message.obj = response;
				handler.sendMessage(message);	
			}
		}else if(null != response && response instanceof JSONObject){
			try {
				// For raw JSON, errorcode becomes what and the data field, read as a string,
				// becomes obj; for example, errorcode 0 gives what 0 and GetDataHandler's success
				// path.
				int errorcode = ((JSONObject) response).getInt("errorcode") ;
				L.v(TAG, "response", response.toString());
				if(checkErrorCode(errorcode)){
					return;
				}else{
					message.what = errorcode;
					String data = ((JSONObject) response).getString("data");
					message.obj = data;
					
				}
			} catch (JSONException e) {
				// A missing errorcode or data field still sends a message, with what now set to
				// REQUEST_FAILED.
				message.what = StatusCode.REQUEST_FAILED ;
				e.printStackTrace();
			}
			handler.sendMessage(message);
		}else{
			// A null response or any unrecognised type ends here with a fixed connection message;
			// this includes the VolleyError that JsonRequest forwards.
			message.what = StatusCode.REQUEST_FAILED ;
			message.obj = "连接超时，请检查网络！" ;
			handler.sendMessage(message);	
		}
	}
	
	/**
	 * Returns true only for 604 and 614, after a toast, an IM logout and a jump to the login
	 * screen; every other code returns false.
	 */
	private boolean checkErrorCode(int errorCode){
		boolean handled = true ;
		if (errorCode == StatusCode.ERROR_TOKEN_EXPIRED) {
			ToastUtils.ToastS(R.string.token_expired);
			new LoginHelper(MseeLiveApplication.getInstance()).imLogout();
			MseeLiveApplication.getInstance().logoutToLogin();
		} else if(errorCode == StatusCode.ERROR_ACCOUNT_INACTIVE){
			ToastUtils.ToastS(R.string.account_not_active);
			new LoginHelper(MseeLiveApplication.getInstance()).imLogout();
			MseeLiveApplication.getInstance().logoutToLogin();
		}else{
			handled = false ;
		}
		return handled;
	}

}
