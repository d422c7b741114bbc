/*
 * Gson target for getSign's order reply. It maps the JSON keys order_id and requeset_str, spelled
 * exactly as the server sends them, onto two strings.
 */
package com.norvifen.mseelive.module.recharge.entity;

import com.google.gson.annotations.SerializedName;

public class AliOrderResult {
	@SerializedName("order_id")
	private String orderId;
	@SerializedName("requeset_str")
	private String requesetStr;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getRequesetStr() {
		return requesetStr;
	}

	public void setRequesetStr(String requesetStr) {
		this.requesetStr = requesetStr;
	}
	
	
}
