/*
 * Holds the payment order reply that Gson fills from JSON: the merchant order id plus the app id,
 * partner id, prepay id, package, nonce, timestamp and signature that are passed on to launch a
 * payment. Fields have getters only.
 */
package com.norvifen.mseelive.module.recharge.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单结果：调起微信支付所需的参数及商户订单号
 */
public class WxOrderResult {
	@SerializedName("order_id")
	private String orderId;
	@SerializedName("appid")
	private String appId;
	@SerializedName("partnerid")
	private String partnerId;
	@SerializedName("prepayid")
	private String prepayId;
	/**
	 * The JSON key "package" is a Java keyword, so it is mapped onto packageValue.
	 */
	@SerializedName("package")
	private String packageValue;
	@SerializedName("noncestr")
	private String nonceStr;
	@SerializedName("timestamp")
	private String timeStamp;
	@SerializedName("sign")
	private String sign;

	public String getOrderId() {
		return orderId;
	}

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSign() {
		return sign;
	}
}
