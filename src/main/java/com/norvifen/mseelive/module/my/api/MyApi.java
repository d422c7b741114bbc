/*
 * Wraps user-related server endpoints in methods that each fill one BaseParameter and hand it to
 * the inherited excuteHttp. Each parameter holds the HTTP method, a numeric request code set
 * through setArg, the TAG, a result handler, a relative URL, query or form parameters, and a Gson
 * TypeToken for the expected reply shape. Every method returns nothing, and results go to the
 * handler set on the parameter, so callers tell replies apart by the request code. follow, gag and
 * updatev fall back to mGetDataHandler when given a null Handler. The no-argument constructor does
 * not assign mGetDataHandler.
 */
package com.norvifen.mseelive.module.my.api;

import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.base.BaseAPI;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseParameter;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.entity.MyCover;
import com.norvifen.mseelive.module.my.entity.UpdateV;
import com.norvifen.mseelive.module.search.entity.SearchEntity;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * @desc 我的信息API
 */
public class MyApi extends BaseAPI {
	/**
	 * Set on every request through setTag, with the simple class name as its value.
	 */
	public final static String TAG = MyApi.class.getSimpleName();

	public MyApi() {
		
	}
	
	/**
	 * Methods without a Handler parameter report through the handler stored here, and so do
	 * follow, gag and updatev when they are passed null.
	 */
	public MyApi(GetDataHandler handler) {
		this.mGetDataHandler = handler;
	}

	/**
	 * 获取个人信息
	 */
	@SuppressWarnings("unchecked")
	public void getUserInfo(String uuid) {
		BaseParameter baseParameter = new BaseParameter();
		// GET sends parameters as query data; POST sends them as form data, as the matching
		// setGetParamsData or setPostParamsData call shows.
		baseParameter.setMethod(Request.Method.GET);
		// Request code 80000 is shared by both getUserInfo overloads, so a handler cannot tell
		// their replies apart by code alone.
		baseParameter.setArg(80000);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler); // 回调
		baseParameter.setUrl("/user/userinfo?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", uuid);
		baseParameter.setGetParamsData(params); // 参数
		// The anonymous TypeToken subclass keeps the generic argument at runtime, so the reply
		// type given to the request is BaseResult wrapping UserInfo rather than an erased raw
		// type.
		Type type = new TypeToken<BaseResult<UserInfo>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}
	
	/**
	 * 获取个人信息
	 */
	@SuppressWarnings("unchecked")
	public void getUserInfo(Handler handler, String uuid) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(80000);
		baseParameter.setTag(TAG);
		// Unlike follow, gag and updatev, this overload does not fall back to mGetDataHandler, so
		// the Handler passed in is used even when it is null.
		baseParameter.setGetDataHandler(handler); // 回调
		baseParameter.setUrl("/user/userinfo?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uuid", uuid);
		baseParameter.setGetParamsData(params); // 参数
		Type type = new TypeToken<BaseResult<UserInfo>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}

	/**
	 * 获取我的直播
	 */
	@SuppressWarnings("unchecked")
	public void getMyLiveList(int page, String uuid) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(70001);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler); // 回调
		baseParameter.setUrl("/user/mylivelist?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		// page and uuid go as query parameters, and the page number is sent unchanged with no
		// bounds check.
		params.put("page", page);
		params.put("uuid", uuid);
		baseParameter.setGetParamsData(params); // 参数
		// Entries are parsed as LiveEntity, the type MyLivesAdapter displays.
		Type type = new TypeToken<BaseResult<BaseListResult<LiveEntity>>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}

	/**
	 * 获取关注列表
	 */
	@SuppressWarnings("unchecked")
	public void getMyFollowList(int page, String uuid) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(70002);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler); // 回调
		baseParameter.setUrl("/user/myfollowlist?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("uuid", uuid);
		baseParameter.setGetParamsData(params); // 参数
		Type type = new TypeToken<BaseResult<BaseListResult<SearchEntity>>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}

	/**
	 * 获取粉丝列表
	 */
	@SuppressWarnings("unchecked")
	public void getMyFansList(int page, String uuid) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		// 70002 for follows and 70003 for fans tell apart two requests that otherwise share the
		// same reply type, a list of SearchEntity.
		baseParameter.setArg(70003);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler); // 回调
		baseParameter.setUrl("/user/myfanslist?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("uuid", uuid);
		baseParameter.setGetParamsData(params); // 参数
		Type type = new TypeToken<BaseResult<BaseListResult<SearchEntity>>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}

	/**
	 * 修改个人信息
	 */
	@SuppressWarnings("unchecked")
	public void modiinfo(String nickname, String sex, String signature,
			String otype) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler); // 回调
		bp.setTag(TAG);
		bp.setArg(80001);
		bp.setUrl("/user/modiinfo?");

		// The reply type nests one BaseResult inside another, unlike the single BaseResult<String>
		// used by the other POST methods.
		Type type = new TypeToken<BaseResult<BaseResult<String>>>() {
		}.getType();
		bp.setType(type);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		params.put("sex", sex);
		params.put("signature", signature);
		// otype is sent under the key "type". All four values go as form fields exactly as given,
		// including any null.
		params.put("type", otype);
		bp.setPostParamsData(params);
		excuteHttp(bp);
	}

	/**
	 * 关注个人
	 */
	@SuppressWarnings("unchecked")
	public void follow(Handler handler, String uuid, int otype, int position) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		// A non-null Handler overrides mGetDataHandler for this one request only, and the stored
		// field is not changed.
		if (handler != null) {
			bp.setGetDataHandler(handler); // 回调
		} else {
			bp.setGetDataHandler(mGetDataHandler); // 回调
		}
		bp.setTag(TAG);
		bp.setArg(80002);
		bp.setUrl("/user/follow?");

		// A negative position attaches no Bundle, so neither position nor otype is stored on the
		// parameter. For example, position 3 with otype 1 puts both ints in the Bundle.
		if (position >= 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putInt("otype", otype);
			bp.setBundle(bundle);
		}
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		bp.setType(type);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		// otype goes as its decimal string, e.g. 1 becomes "1".
		params.put("type", otype + "");
		bp.setPostParamsData(params);
		excuteHttp(bp);
	}

	/**
	 * 禁言列表
	 */
	@SuppressWarnings("unchecked")
	public void getGaglist(int page) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(70006);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler); // 回调
		baseParameter.setUrl("/user/gaglist?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		baseParameter.setGetParamsData(params); // 参数
		Type type = new TypeToken<BaseResult<BaseListResult<SearchEntity>>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}

	/**
	 * 禁言
	 */
	@SuppressWarnings("unchecked")
	public void gag(Handler handler, String uuid, int otype, int position) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		if (handler != null) {
			bp.setGetDataHandler(handler); // 回调
		} else {
			bp.setGetDataHandler(mGetDataHandler); // 回调
		}
		bp.setTag(TAG);
		// gag uses the same request code 80003 and the same URL /user/gag as black, so replies to
		// both reach the handler under one code.
		bp.setArg(80003);
		bp.setUrl("/user/gag?");

		// Same rule as follow: the Bundle is attached only for a position of 0 or more.
		if (position >= 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putInt("otype", otype);
			bp.setBundle(bundle);
		}

		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		bp.setType(type);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("type", otype + "");
		bp.setPostParamsData(params);
		excuteHttp(bp);
	}

	/**
	 * 拉黑
	 */
	@SuppressWarnings("unchecked")
	public void black(int otype, UserInfo member) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler); // 回调
		bp.setTag(TAG);
		bp.setArg(80003);
		bp.setUrl("/user/gag?");

		// Unlike gag, the Bundle is always attached here. It carries the whole UserInfo as a
		// Serializable under "member" and otype under "type" rather than "otype". member must be
		// non-null, since its uuid is read for the form field.
		Bundle bundle = new Bundle();
		bundle.putInt("type", otype);
		bundle.putSerializable("member", member);
		bp.setBundle(bundle);
		
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		bp.setType(type);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", member.getUuid());
		params.put("type", otype + "");
		bp.setPostParamsData(params);
		excuteHttp(bp);
	}

	/**
	 * 黑名单列表
	 */
	@SuppressWarnings("unchecked")
	public void getBlackList(int page) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		// getBlackList uses the same code 70006 and the same URL as getGaglist. Only the TypeToken
		// differs, parsing entries as UserInfo instead of SearchEntity.
		baseParameter.setArg(70006);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler); // 回调
		baseParameter.setUrl("/user/gaglist?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		baseParameter.setGetParamsData(params); // 参数
		Type type = new TypeToken<BaseResult<BaseListResult<UserInfo>>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}

	/**
	 * 获取开启推送状态
	 */
	@SuppressWarnings("unchecked")
	public void getNoticeState() {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(80004);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler); // 回调
		baseParameter.setUrl("/user/get_notice_setting?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		baseParameter.setGetParamsData(params); // 参数
		// The notice settings are parsed into a UserInfo rather than a type of their own.
		Type type = new TypeToken<BaseResult<UserInfo>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}

	/**
	 * 开启推送
	 */
	@SuppressWarnings("unchecked")
	public void setNotice(int isnotice) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler); // 回调
		bp.setTag(TAG);
		bp.setArg(80005);
		bp.setUrl("/user/set_notice?");
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		bp.setType(type);
		HashMap<String, String> params = new HashMap<String, String>();
		// The flag is sent as a decimal string, and its value is not range-checked here.
		params.put("isnotice", isnotice + "");
		bp.setPostParamsData(params);
		excuteHttp(bp);
	}

	/**
	 * 开启夜间免打扰
	 */
	@SuppressWarnings("unchecked")
	public void setNoticeNight(int isnight) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler); // 回调
		bp.setTag(TAG);
		bp.setArg(80006);
		bp.setUrl("/user/set_notice_night?");
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		bp.setType(type);
		HashMap<String, String> params = new HashMap<String, String>();
		// The form key is "isnotice_night", which differs from the parameter name.
		params.put("isnotice_night", isnight + "");
		bp.setPostParamsData(params);
		excuteHttp(bp);
	}

	/**
	 * 获取七牛token
	 */
	@SuppressWarnings("unchecked")
	public void getQiniuToken() {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler); // 回调
		bp.setTag(TAG);
		// Sends an empty form. The token in the reply is parsed as a plain String.
		bp.setArg(70007);
		bp.setUrl("/qiniu/uptoken?");
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		bp.setType(type);
		HashMap<String, String> params = new HashMap<String, String>();
		bp.setPostParamsData(params);
		excuteHttp(bp);
	}

	/**
	 * 修改密码
	 */
	@SuppressWarnings("unchecked")
	public void modiPass(String oldPassword, String newPassword) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler); // 回调
		bp.setTag(TAG);
		bp.setArg(80008);
		bp.setUrl("/user/change_password?");
		Type type = new TypeToken<BaseResult<String>>() {
		}.getType();
		bp.setType(type);
		// Both passwords go as form fields in the POST body, keyed old_password and new_password.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("old_password", oldPassword);
		params.put("new_password", newPassword);
		bp.setPostParamsData(params);
		excuteHttp(bp);
	}

	/**
	 * 获取我的封面状态
	 */
	@SuppressWarnings("unchecked")
	public void getCoverStatus() {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(70010);
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler); // 回调
		baseParameter.setUrl("/room/cover_status?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		baseParameter.setGetParamsData(params); // 参数
		// The cover status reply is parsed into MyCover. Like getNoticeState, it sends an empty
		// query map.
		Type type = new TypeToken<BaseResult<MyCover>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}
	
	/**
	 * 获取更新信息
	 */
	@SuppressWarnings("unchecked")
	public void updatev(Handler handler) {
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setTag(TAG);
		baseParameter.setMethod(Request.Method.GET);
		// Same null fallback as follow and gag: a null Handler sends the update reply to
		// mGetDataHandler.
		if (handler != null) {
			baseParameter.setGetDataHandler(handler); // 回调
		} else {
			baseParameter.setGetDataHandler(mGetDataHandler); // 回调
		}
		baseParameter.setArg(80009);
		baseParameter.setUrl("/info/update?"); // URL
		HashMap<String, Object> params = new HashMap<String, Object>();
		baseParameter.setGetParamsData(params); // 参数
		// The update information is parsed into UpdateV under request code 80009.
		Type type = new TypeToken<BaseResult<UpdateV>>() { // 返回类型
		}.getType();
		baseParameter.setType(type);
		excuteHttp(baseParameter);
	}
}
