/*
 * Builds the live-room HTTP requests. Each public method packs its arguments into a map and passes
 * it to get or post, together with a request number, a path and the Gson type of the expected
 * reply. Those two helpers fill a BaseParameter with the HTTP method, this class's TAG and the
 * GetDataHandler given at construction, then hand it to excuteHttp from BaseAPI. No method returns
 * a value itself. GET calls take a map of objects and POST calls a map of strings, so numbers are
 * turned into text only for posts.
 */
package com.norvifen.mseelive.module.stream.api;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.base.BaseAPI;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseParameter;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.stream.entity.SendGiftResult;
import com.norvifen.mseelive.module.stream.entity.ShareDocument;
import com.norvifen.mseelive.module.stream.entity.StreamEndEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * @desc 直播API: 发起/结束直播, 直播详情, 成员, 贡献榜, 送礼, 举报, 分享
 */
public class StreamApi extends BaseAPI {
	/**
	 * Set as the tag of every request built here, so all of them share this one tag.
	 */
	public final static String TAG = StreamApi.class.getSimpleName();

	/**
	 * The handler goes into the BaseAPI field and is attached to every request this instance
	 * makes, so one handler serves all the calls below.
	 */
	public StreamApi(GetDataHandler handler) {
		this.mGetDataHandler = handler;
	}

	/**
	 * 发起直播: 开一个直播(live_id, group_id, room_id ...)
	 */
	public void startStream(String title) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", nullToEmpty(title));
		// A null title is sent as an empty string, not left out, because nullToEmpty runs on every
		// string argument before it enters a map.
		post(40001, "/room/start?", map, new TypeToken<BaseResult<LiveEntity>>() {}.getType());
	}

	/**
	 * 直播详情
	 */
	public void getLiveDetail(String liveId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The id is kept as text here even though the map takes objects, so a null id still
		// becomes an empty string.
		map.put("live_id", nullToEmpty(liveId));
		get(40005, "/room/detail?", map, new TypeToken<BaseResult<LiveEntity>>() {}.getType());
	}

	/**
	 * 设置当前直播的标题, 推流成功后调用(开始直播)
	 */
	public void updateStreamTitle(String title) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", nullToEmpty(title));
		post(40009, "/room/title?", map, new TypeToken<BaseResult<LiveEntity>>() {}.getType());
	}

	/**
	 * 推流地址回调
	 */
	public void setStreamCallBack(String liveId, String roomId, String rtmpUrl, String flvUrl) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("live_id", nullToEmpty(liveId));
		map.put("room_id", nullToEmpty(roomId));
		map.put("rtmp_url", nullToEmpty(rtmpUrl));
		map.put("flv_url", nullToEmpty(flvUrl));
		// The reply is read as a plain string payload, with no entity behind it.
		post(40003, "/room/callback?", map, new TypeToken<BaseResult<String>>() {}.getType());
	}

	/**
	 * 结束直播
	 * @param vids 录像文件id, 逗号分隔
	 * @param type 0 主播结束, 1 异常退出后清理
	 * @param totalTime 直播时长(秒)
	 */
	public void stopStream(String liveId, String vids, int type, int totalTime) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("live_id", nullToEmpty(liveId));
		map.put("vids", nullToEmpty(vids));
		// The int arguments become decimal text, for example type 1 and totalTime 3600 become "1"
		// and "3600", because post maps carry only strings.
		map.put("type", String.valueOf(type));
		map.put("total_time", String.valueOf(totalTime));
		post(40004, "/room/stop?", map, new TypeToken<BaseResult<StreamEndEntity>>() {}.getType());
	}

	/**
	 * 直播间成员列表
	 */
	public void getMemberList(int roomId, int page) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Ints go in unconverted since get takes a map of objects; roomId here is an int, while
		// getDonationList takes it as a String.
		map.put("room_id", roomId);
		map.put("page", page);
		get(40002, "/room/members?", map, new TypeToken<BaseResult<BaseListResult<UserInfo>>>() {}.getType());
	}

	/**
	 * 贡献榜
	 */
	public void getDonationList(String roomId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The same room_id key as getMemberList, but taken as a String and cleaned with
		// nullToEmpty.
		map.put("room_id", nullToEmpty(roomId));
		get(40000, "/room/donations?", map, new TypeToken<BaseResult<BaseListResult<UserInfo>>>() {}.getType());
	}

	/**
	 * 送礼物
	 */
	public void givePresent(String roomId, String liveId, String giftId, int num, int numType, int lianCount) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("room_id", nullToEmpty(roomId));
		map.put("live_id", nullToEmpty(liveId));
		map.put("gift_id", nullToEmpty(giftId));
		map.put("num", String.valueOf(num));
		map.put("num_type", String.valueOf(numType));
		// All six values go out as strings, for example giftId "12", num 1, numType 0 and
		// lianCount 3 become "12", "1", "0" and "3"; the reply carries the new coin balance.
		map.put("lian_count", String.valueOf(lianCount));
		post(40008, "/room/gift?", map, new TypeToken<BaseResult<SendGiftResult>>() {}.getType());
	}

	/**
	 * 举报直播
	 */
	public void reportLive(String liveId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("live_id", nullToEmpty(liveId));
		post(40006, "/room/report?", map, new TypeToken<BaseResult<String>>() {}.getType());
	}

	/**
	 * 通过已绑定的微博分享直播
	 * @param type 2 开始直播, 3 直播中/结束/回放
	 */
	public void shareToWeibo(String liveId, int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("live_id", nullToEmpty(liveId));
		map.put("type", String.valueOf(type));
		post(40010, "/room/share_weibo?", map, new TypeToken<BaseResult<String>>() {}.getType());
	}

	/**
	 * 所有分享文案
	 */
	public void getAllShareDocument() {
		get(100000, "/info/share_document?", null, new TypeToken<BaseResult<List<ShareDocument>>>() {}.getType());
	}

	/**
	 * Shared GET builder. The params map goes to setGetParamsData and may be null, as
	 * getAllShareDocument passes.
	 */
	private void get(int arg, String url, HashMap<String, Object> params, Type type) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.GET);
		bp.setArg(arg);
		bp.setTag(TAG);
		bp.setGetDataHandler(mGetDataHandler);
		bp.setUrl(url);
		bp.setGetParamsData(params);
		bp.setType(type);
		excuteHttp(bp);
	}

	/**
	 * Shared POST builder. It matches get except for the method and setPostParamsData, which takes
	 * a string-only map.
	 */
	private void post(int arg, String url, HashMap<String, String> params, Type type) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setArg(arg);
		bp.setTag(TAG);
		bp.setGetDataHandler(mGetDataHandler);
		bp.setUrl(url);
		bp.setPostParamsData(params);
		bp.setType(type);
		excuteHttp(bp);
	}

	/**
	 * Turns null into an empty string so no request map ever holds a null string value.
	 */
	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
