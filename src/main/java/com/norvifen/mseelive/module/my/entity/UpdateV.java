/*
 * Gson target for the update check: each field is read from the snake_case key named in its
 * annotation.
 */
package com.norvifen.mseelive.module.my.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 版本更新信息（/info/update 的结果）
 */
public class UpdateV {

	@SerializedName("current_version")
	private String currentVersion;	// 最新版本号，如 1.2.0
	/**
	 * An absent key leaves this at 0, i.e. not forced.
	 */
	@SerializedName("is_force_update")
	private int isForceUpdate;		// 1 强制更新
	@SerializedName("update_log")
	private String updateLog;		// 更新说明
	@SerializedName("jump_url")
	private String jumpUrl;			// 安装包下载地址

	public String getCurrentVersion() {
		return currentVersion;
	}

	public int getIsForceUpdate() {
		return isForceUpdate;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}
}
