/*
 * Sends one POST to /user/follow through BaseAPI's excuteHttp, with uuid and type as form values,
 * and routes the reply to the given handler under arg 90000. The reply body is parsed as
 * BaseResult<String>.
 */
package com.norvifen.mseelive.module.stream.api;

import android.os.Bundle;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.base.BaseAPI;
import com.norvifen.mseelive.base.BaseParameter;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.GetDataHandler;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * @desc 直播间关注/取消关注
 */
public class FollowApi extends BaseAPI {
	public final static String TAG = FollowApi.class.getSimpleName();

	public FollowApi(GetDataHandler handler) {
		this.mGetDataHandler = handler;
	}

	/**
	 * 关注(type 1)或取消关注(type 0); 回复的 msg.getData() 带回 type 和 uuid
	 */
	public void follow(int type, String uuid) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setArg(90000);
		bp.setTag(TAG);
		bp.setGetDataHandler(mGetDataHandler);
		bp.setUrl("/user/follow?");
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("uuid", uuid);
		bp.setBundle(bundle);
		HashMap<String, String> map = new HashMap<String, String>();
		// A null uuid is posted as an empty string, while the bundle keeps the null.
		map.put("uuid", uuid == null ? "" : uuid);
		map.put("type", String.valueOf(type));
		bp.setPostParamsData(map);
		Type t = new TypeToken<BaseResult<String>>() {
		}.getType();
		bp.setType(t);
		excuteHttp(bp);
	}
}
