package com.norvifen.mseelive.module.search.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One user row of the search, hot-search, follow, fan and gag lists, filled by Gson from the list
 * responses.
 */
public class SearchEntity {

	// 用户id
	private String uuid;

	// 昵称
	private String nickname;

	// 头像
	private String avatar;

	// 性别，0 为女
	private int sex;

	// 财富等级
	private int level;

	// 魅力等级
	private int glevel;

	// 是否已关注，1 为已关注
	@SerializedName("is_followed")
	private int isFollowed;

	public String getUuid() {
		return uuid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getSex() {
		return sex;
	}

	public int getLevel() {
		return level;
	}

	public int getGlevel() {
		return glevel;
	}

	public int getIsFollowed() {
		return isFollowed;
	}

	/**
	 * isFollowed is the only field with a setter, so a row's follow state can change after
	 * parsing; 1 means followed.
	 */
	public void setIsFollowed(int isFollowed) {
		this.isFollowed = isFollowed;
	}
}
