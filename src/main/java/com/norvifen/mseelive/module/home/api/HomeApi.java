/*
 * Builds GET requests for the home screen's live lists and passes each one to the inherited
 * excuteHttp. Each method fills a BaseParameter with method, numeric arg, tag, handler, path,
 * query map and the Gson target type BaseResult<BaseListResult<LiveEntity>>. The handler given to
 * the constructor is attached to every request.
 */
package com.norvifen.mseelive.module.home.api;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.base.BaseAPI;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseParameter;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.module.home.entity.LiveEntity;

import java.lang.reflect.Type;
import java.util.HashMap;

public class HomeApi extends BaseAPI {

	/**
	 * Simple class name "HomeApi", used as the tag on both requests.
	 */
	public final static String TAG = HomeApi.class.getSimpleName();

	/**
	 * Leaves mGetDataHandler unassigned here.
	 */
	public HomeApi() {

	}

	public HomeApi(GetDataHandler getDataHandler) {
		this.mGetDataHandler = getDataHandler;
	}

	/**
	 * 获得直播列表
	 */
	public void getLiveList(int page, String lasttime) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(70000);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler);
		baseParameter.setUrl("/mobile/listall?");
		// page and lasttime go into the query map unchanged, including a null lasttime.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("lasttime", lasttime);
		baseParameter.setGetParamsData(map);
		// The anonymous TypeToken subclass keeps the full generic type at runtime, which erasure
		// would drop from a plain class literal.
		Type type = new TypeToken<BaseResult<BaseListResult<LiveEntity>>>() {
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}

    /**
     * 获得关注的直播列表
     */
    public void getFollowLiveList(int page) {
        BaseParameter baseParameter = new BaseParameter();
        baseParameter.setMethod(Request.Method.GET);
        baseParameter.setArg(70009);
        baseParameter.setUrl("/mobile/followlive?");
        baseParameter.setTag(TAG);
        baseParameter.setGetDataHandler(mGetDataHandler);
        // Only page is sent here, with no lasttime parameter.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        baseParameter.setGetParamsData(map);
        Type type = new TypeToken<BaseResult<BaseListResult<LiveEntity>>>() {}.getType();
        baseParameter.setType(type);
        excuteHttp(baseParameter);
    }

}
