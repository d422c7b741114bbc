/*
 * Gson model for one entry of the list returned by getPayInfos. Every field is a String, amounts
 * included, so values arrive as text and RechargeAdapter shows them unparsed. PaySelDialog hands
 * one of these to the activity's pay call.
 */
package com.norvifen.mseelive.module.recharge.entity;

import com.google.gson.annotations.SerializedName;

/**
 * @Description:充值列表相关信息
 * 
 */
public class RechargeEntity {

	/**
	 * Keys missing from the reply leave their fields null; the adapter would then print "null"
	 * before its suffix.
	 */
	@SerializedName("msee_coin")
	private String mb;			//美币
	@SerializedName("first_info")
	private String desc;		//市场价格
	@SerializedName("money")
	private String mn;			//售出价格
	@SerializedName("iap_coin")
	private String iapCoin;		//苹果项目标识
	@SerializedName("discount")
	private String discount;	// 折扣率
	@SerializedName("give")
	private String give;		// 赠送美币
	
	public String getMb() {
		return mb;
	}
	public void setMb(String mb) {
		this.mb = mb;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getMn() {
		return mn;
	}
	public void setMn(String mn) {
		this.mn = mn;
	}
	public String getIapCoin() {
		return iapCoin;
	}
	public void setIapCoin(String iapCoin) {
		this.iapCoin = iapCoin;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getGive() {
		return give;
	}
	public void setGive(String give) {
		this.give = give;
	}
}
