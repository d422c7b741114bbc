/*
 * Gson target for exchangeCoin's reply; num_coins stays 0 when the key is absent.
 */
package com.norvifen.mseelive.module.recharge.entity;

import com.google.gson.annotations.SerializedName;

public class ExgCoinsResult {
	@SerializedName("num_coins")
	private int numCoins;

	public int getNumCoins() {
		return numCoins;
	}

	public void setNumCoins(int numCoins) {
		this.numCoins = numCoins;
	}
}
