/*
 * Builds GET requests for the hot-search list and for a keyword user search, and hands them to the
 * base class's excuteHttp. Each request is tagged with TAG and an arg code, 70004 for hot and
 * 70005 for search, which comes back with the reply so one handler can tell the replies apart.
 * Both requests expect a BaseResult wrapping a BaseListResult of SearchEntity.
 */
package com.norvifen.mseelive.module.search.api;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.base.BaseAPI;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseParameter;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.module.search.entity.SearchEntity;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SearchApi extends BaseAPI {
	public static final String TAG = SearchApi.class.getSimpleName();
	
	/**
	 * mGetDataHandler is not assigned here.
	 */
	public SearchApi() {

	}

	public SearchApi(GetDataHandler getDataHandler) {
		mGetDataHandler = getDataHandler;
	}
	
	/**
	@description: 热门列表
	@param: num
	 */
	public void getHotList(int num) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(70004);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler);
		baseParameter.setUrl("/search/hotsearch?");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("num", num);
		baseParameter.setGetParamsData(params);
		
		// The anonymous TypeToken subclass keeps the full generic type past erasure, so Gson can
		// parse the nested list.
		Type type = new TypeToken<BaseResult<BaseListResult<SearchEntity>>>() {}.getType();
		baseParameter.setType(type);
		
		excuteHttp(baseParameter);
	}
	
	/**
	@description: 搜索用户列表
	@param: key、page
	 */
	public void getSearchList(String key, int page) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(70005);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler);
		baseParameter.setUrl("/search/search?");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		params.put("page", page);
		baseParameter.setGetParamsData(params);
		
		Type type = new TypeToken<BaseResult<BaseListResult<SearchEntity>>>() {}.getType();
		baseParameter.setType(type);
		
		excuteHttp(baseParameter);
	}
}
