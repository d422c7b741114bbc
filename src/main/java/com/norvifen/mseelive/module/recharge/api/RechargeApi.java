/*
 * Builds and sends the payment requests. Each public method fills a BaseParameter with the HTTP
 * method, a numeric arg, the shared tag, a path, request parameters and the Gson type to parse the
 * reply into, then passes it to excuteHttp. Replies go to mGetDataHandler, which only the
 * one-argument constructor sets here. getSign and getWXSign post to the same order-creation path.
 * They differ in arg, in result type and in the Bundle carrying mb.
 */
package com.norvifen.mseelive.module.recharge.api;

import android.os.Bundle;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.base.BaseAPI;
import com.norvifen.mseelive.base.BaseParameter;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.base.ListResult;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.recharge.entity.AliOrderResult;
import com.norvifen.mseelive.module.recharge.entity.ExgCoinsResult;
import com.norvifen.mseelive.module.recharge.entity.RechargeEntity;
import com.norvifen.mseelive.module.recharge.entity.WxOrderResult;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * @Description:充值API
 * 
 */

public class RechargeApi extends BaseAPI {

	/**
	 * Every request in this class is given this same tag.
	 */
	public static final String TAG = RechargeApi.class.getSimpleName();

	public RechargeApi() {
	}

	public RechargeApi(GetDataHandler mGetDataHandler) {
		this.mGetDataHandler = mGetDataHandler;
	}

	/**
	 * 功能：获取商户订单信息
	 * @param ptype 支付的渠道
	 * @param identifier 充值项id
	 */
	public void getSign(final int ptype, final String identifier) {
		
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.POST);
		// 70008 tells this order reply apart from getWXSign's 70013, which goes to the same path.
		baseParameter.setArg(70008);
		
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler);
		baseParameter.setUrl("/pay/pay_order_create?");
		
		HashMap<String, String> postParamsData = new HashMap<String, String>();
		// The channel code is sent as decimal text, e.g. PayChannels.ZHI_FU_BAO 1 becomes "1".
		postParamsData.put("type", ptype+"");
		postParamsData.put("identifier", identifier);
		
		baseParameter.setPostParamsData(postParamsData);
		
		// The anonymous TypeToken subclass keeps the full generic type, which erasure would
		// otherwise lose, so Gson can build BaseResult<AliOrderResult>.
		Type type = new TypeToken<BaseResult<AliOrderResult>>() {
		}.getType();
		
		baseParameter.setType(type);
		
		excuteHttp(baseParameter);
	}
	
	/**
	 * 功能：获取商户订单信息
	 * @param ptype 支付的渠道 （微信支付）
	 * @param identifier 充值项id
	 */
	public void getWXSign(final int ptype,final String identifier,final String mb) {
		
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.POST);
		baseParameter.setArg(70013);
		
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler);
		baseParameter.setUrl("/pay/pay_order_create?");
		
		// mb is not one of the POST fields; it travels only in the parameter's Bundle.
		Bundle bundle = new Bundle();
		bundle.putString("mb", mb);
		baseParameter.setBundle(bundle);
		
		HashMap<String, String> postParamsData = new HashMap<String, String>();
		postParamsData.put("type", ptype+"");
		postParamsData.put("identifier", identifier);
		
		baseParameter.setPostParamsData(postParamsData);
		
		Type type = new TypeToken<BaseResult<WxOrderResult>>() {
		}.getType();
		
		baseParameter.setType(type);
		
		excuteHttp(baseParameter);
	}
	
	/**
	 * 功能：获取充值列表
	 * 
	 */
	public void getPayInfos() {
		
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(70011);
		baseParameter.setUrl("/pay/doc?");
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler);

		// The request carries an empty parameter map rather than none.
		HashMap<String, Object> getPramsData = new HashMap<String, Object>();
		
		baseParameter.setGetParamsData(getPramsData);

		// The list reply is parsed into ListResult of RechargeEntity, the same type
		// RechargeAdapter displays.
		Type type = new TypeToken<ListResult<RechargeEntity>>() {
		}.getType();
		
		baseParameter.setType(type);
		
		excuteHttp(baseParameter);
	}
	
	/**
	 * 功能：查询支付结果
	 * 
	 */
	public void getPayResult(String order_id,int type) {
		
		BaseParameter baseParameter = new BaseParameter();
		baseParameter.setMethod(Request.Method.GET);
		baseParameter.setArg(70012);
		baseParameter.setUrl("/pay/query_order?");
		baseParameter.setTag(TAG);
		baseParameter.setGetDataHandler(mGetDataHandler);

		HashMap<String, Object> getPramsData = new HashMap<String, Object>();
		getPramsData.put("order_id", order_id);
		// type goes in as an Integer in this Object map, unlike the string values of the POST
		// maps.
		getPramsData.put("type", type);
		
		baseParameter.setGetParamsData(getPramsData);

		// Named type1 because the int parameter already uses the name type.
		Type type1 = new TypeToken<BaseResult<String>>() {
		}.getType();
		
		baseParameter.setType(type1);
		
		excuteHttp(baseParameter);
	}

	/**
	 * 功能：钻石换美币
	 * 
	 */
	public void exchangeCoin(String num_diamonds) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler);
		bp.setTag(TAG);
		bp.setArg(80007);
		bp.setUrl("/pay/exchange_coin?");
		
		Type type = new TypeToken<BaseResult<ExgCoinsResult>>() {
		}.getType();
		
		bp.setType(type);

		HashMap<String, String> params = new HashMap<String, String>();
		// num_diamonds is passed through as given, with no check that it is numeric.
		params.put("num_diamonds", num_diamonds);
		bp.setPostParamsData(params);
		
		excuteHttp(bp);
	}

	/**
	 * 功能：申请提现
	 * @param ptype 提现的渠道（1 支付宝，2 微信）
	 * @param account 提现账号
	 * @param num_diamonds 提现的美钻数
	 */
	public void applyCash(int ptype, String account, String num_diamonds) {
		BaseParameter bp = new BaseParameter();
		bp.setMethod(Request.Method.POST);
		bp.setGetDataHandler(mGetDataHandler);
		bp.setTag(TAG);
		bp.setArg(70014);
		bp.setUrl("/pay/cash_apply?");
		
		Type type = new TypeToken<BaseResult<UserInfo>>() {
		}.getType();
		
		bp.setType(type);

		HashMap<String, String> params = new HashMap<String, String>();
		// Converted the same way as in getSign, e.g. 2 becomes "2".
		params.put("type", ptype+"");
		params.put("account", account);
		params.put("num_diamonds", num_diamonds);
		bp.setPostParamsData(params);
		
		excuteHttp(bp);
	}
}
