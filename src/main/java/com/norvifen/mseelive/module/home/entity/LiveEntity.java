/*
 * Holds one row of the live list as parsed by Gson, and is Serializable. @SerializedName maps
 * snake_case JSON keys to fields, while unannotated fields use their own names as keys under
 * Gson's default naming. Keys absent from the JSON leave Java defaults, so a missing type or
 * ad_type reads as 0 and a missing string reads as null. LivesAdapter reads type, adType, subject,
 * certified, onlineMember, liveStatus, avatar, nickname, liveCover and streamUrl to draw rows.
 */
package com.norvifen.mseelive.module.home.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after class changes that stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Read by LivesAdapter only for type 1 rows: 0 opens streamUrl in WebActivity, 1 goes to the
	 * stream listener, and any other value adds no new tap action.
	 */
	@SerializedName("ad_type")
	private int adType;

	// 列表项类型，1 为广告
	private int type;

	// 直播ID
	@SerializedName("live_id")
	private String liveId;

	// 创建时间
	@SerializedName("ctime")
	private String ctime;

	/**
	 * Shown as the card title; a null or empty value hides the title.
	 */
	private String subject;

	// 直播封面
	@SerializedName("live_cover")
	private String liveCover;

	// 用户昵称
	private String nickname;

	// 用户id
	private String uuid;

	// 头像
	private String avatar;

	// Websocket地址
	@SerializedName("ws_addr")
	private String wsAddr;

	// 群id
	@SerializedName("group_id")
	private String groupId;

	// 流地址
	@SerializedName("stream_url")
	private String streamUrl;

	// 开始时间
	@SerializedName("live_stime")
	private String liveStime;

	// hub号
	private String hub;

	// 在线人数
	@SerializedName("online_member")
	private int onlineMember;

	// 认证
	private String certified;

	// livekey
	@SerializedName("live_key")
	private String liveKey;

	// 累计在线时间
	@SerializedName("total_online_time")
	private String totalOnlineTime;

	// 累计在线人数
	@SerializedName("total_online_member")
	private String totalOnlineMember;

	// 开播来源
	@SerializedName("live_source")
	private int liveSource;

	// 等级
	@SerializedName("glevel")
	private int glevel;

	@SerializedName("room_id")
	private int roomId;

	/**
	 * LivesAdapter draws 1 with the live watermark and any other value with the other watermark.
	 */
	@SerializedName("live_status")
	private int liveStatus;

	@SerializedName("total_time")
	private int totalTime;

	@SerializedName("num_diamonds")
	private int numDiamonds;
	
	@SerializedName("is_followed")
	private int isFollowed;

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLiveCover() {
		return liveCover;
	}

	public void setLiveCover(String liveCover) {
		this.liveCover = liveCover;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getWsAddr() {
		return wsAddr;
	}

	public void setWsAddr(String wsAddr) {
		this.wsAddr = wsAddr;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getLiveStime() {
		return liveStime;
	}

	public void setLiveStime(String liveStime) {
		this.liveStime = liveStime;
	}

	public String getHub() {
		return hub;
	}

	public void setHub(String hub) {
		this.hub = hub;
	}

	public String getLiveKey() {
		return liveKey;
	}

	public void setLiveKey(String liveKey) {
		this.liveKey = liveKey;
	}

	/**
	 * 1 makes LivesAdapter draw an ad; any other value draws a live card, and exactly 0 at
	 * position 0 also shows the top divider.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getLiveSource() {
		return liveSource;
	}

	public void setLiveSource(int liveSource) {
		this.liveSource = liveSource;
	}

	public int getGlevel() {
		return glevel;
	}

	public void setGlevel(int glevel) {
		this.glevel = glevel;
	}

	/**
	 * Received as an int and shown by LivesAdapter as a text count.
	 */
	public int getOnlineMember() {
		return onlineMember;
	}

	public String getTotalOnlineTime() {
		return totalOnlineTime;
	}

	public void setTotalOnlineTime(String totalOnlineTime) {
		this.totalOnlineTime = totalOnlineTime;
	}

	public String getTotalOnlineMember() {
		return totalOnlineMember;
	}

	public void setTotalOnlineMember(String totalOnlineMember) {
		this.totalOnlineMember = totalOnlineMember;
	}

	/**
	 * Non-empty text is shown as the card description together with the certified badge.
	 */
	public String getCertified() {
		return certified;
	}

	public void setCertified(String certified) {
		this.certified = certified;
	}

	public void setOnlineMember(int onlineMember) {
		this.onlineMember = onlineMember;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	/**
	 * total_time is an int here, while total_online_time is kept as a String.
	 */
	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getNumDiamonds() {
		return numDiamonds;
	}

	public void setNumDiamonds(int numDiamonds) {
		this.numDiamonds = numDiamonds;
	}

	/**
	 * The raw is_followed int as received; the list binding does not read it.
	 */
	public int getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(int isFollowed) {
		this.isFollowed = isFollowed;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	
}
