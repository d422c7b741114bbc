/*
 * Holds one cover status integer, which Gson fills from the JSON key cover_status.
 */
package com.norvifen.mseelive.module.my.entity;

import com.google.gson.annotations.SerializedName;

public class MyCover {

	@SerializedName("cover_status")
	private int coverStatus;

	public int getCoverStatus() {
		return coverStatus;
	}

	public void setCoverStatus(int coverStatus) {
		this.coverStatus = coverStatus;
	}
}
