/*
 * Sends the registration-module POST requests: asking for a verification code, registering an
 * account and resetting a password. Each public method builds a fresh BaseParameter carrying the
 * shared GetDataHandler, the class tag, an arg code, a relative URL, a Gson result type and form
 * fields, then hands it to excuteHttp from BaseAPI. The handler given to the constructor is
 * attached to every request, so one handler receives all three kinds of result.
 */
package com.norvifen.mseelive.module.register.api;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.base.BaseAPI;
import com.norvifen.mseelive.base.BaseParameter;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.GetDataHandler;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 注册、重置密码
 * 
 */
public class RegisterApi extends BaseAPI {

	public static final String TAG = RegisterApi.class.getSimpleName();

	/**
	 * Set once by the constructor and attached to every request this class builds.
	 */
	private GetDataHandler mGetDataHandler;

	public RegisterApi(GetDataHandler getDataHandler) {
		mGetDataHandler = getDataHandler;
	}

	/**
	 * 获取验证码
	 * 
	 * @param tel
	 *            手机号
	 * @param type
	 *            验证码类型
	 */
	public void getVCode(String tel, int type) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler);
		bp.setTag(TAG);
		// Each method uses its own arg value (10001 here, 10000 for registration, 30000 for
		// reset), so the three requests carry distinct codes.
		bp.setArg(10001);

		bp.setUrl("/reg/vcode?");
		// The anonymous TypeToken subclass keeps the nested generic type at runtime for Gson; all
		// three methods expect the same nested BaseResult shape.
		Type t = new TypeToken<BaseResult<BaseResult<String>>>() {
		}.getType();
		bp.setType(t);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tel", tel);
		// The int type is sent as its decimal string, e.g. 2 becomes "2".
		map.put("type", type+"");
		bp.setPostParamsData(map);
		excuteHttp(bp);

	}

	/**
	 * 注册帐号
	 * 
	 * @param tel
	 *            手机号
	 * @param pwd
	 *            密码
	 * @param vCode
	 *            验证码
	 * @param channel
	 *            来源
	 * @param idfa
	 *            设备标识
	 */
	public void registAcount(String tel, String pwd, String vCode,
			String channel, String idfa) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler);
		bp.setTag(TAG);
		bp.setArg(10000);

		bp.setUrl("/reg/register?");

		Type t = new TypeToken<BaseResult<BaseResult<String>>>() {
		}.getType();
		bp.setType(t);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tel", tel);
		map.put("pwd", pwd);
		map.put("checkcode", vCode);
		map.put("channel", channel);
		map.put("idfa", idfa);
		bp.setPostParamsData(map);
		excuteHttp(bp);
	}

	/**
	 * 重置密码
	 * 
	 * @param tel
	 *            手机号
	 * @param pwd
	 *            密码
	 * @param vCode
	 *            验证码
	 */
	public void resetPwd(String tel, String pwd, String vCode) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler);
		bp.setTag(TAG);
		bp.setArg(30000);

		bp.setUrl("/reg/forget?");
		Type t = new TypeToken<BaseResult<BaseResult<String>>>() {
		}.getType();
		bp.setType(t);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tel", tel);
		// Reset sends the fields password and vcode, unlike pwd and checkcode in registration, so
		// the names are not interchangeable between the two methods.
		map.put("password", pwd);
		map.put("vcode", vCode);
		bp.setPostParamsData(map);
		excuteHttp(bp);
	}
}
