/*
 * Model of a gift payload that Gson maps from the short JSON keys given in each @SerializedName;
 * the fields are private and reached through plain getters and setters. Two static tables convert
 * between a gift type and a combo count.
 */
package com.norvifen.mseelive.module.stream.websocket.message;

import com.google.gson.annotations.SerializedName;

public class WSPresent {
    /**
     * Each JSON key differs from the Java name, so renaming a field is harmless but changing a key
     * breaks parsing.
     */
    @SerializedName("roomid") private int roomId;
	@SerializedName("gi") private int giftId;
	@SerializedName("gn") private String giftName;
	@SerializedName("gp") private String giftPicture;
	@SerializedName("gc") private int giftCount;
	@SerializedName("gl") private int giftLian;
	@SerializedName("fn") private String fromName;
	@SerializedName("fu") private String fromUuid;
	@SerializedName("ct") private long createTime;
	@SerializedName("fp") private String fromPortrait;
	@SerializedName("tn") private String toName;
	@SerializedName("tu") private String toUuid;
	@SerializedName("tp") private String toPortrait;
	@SerializedName("gt") private int giftType;
	@SerializedName("py") private String giftPinyin;
	@SerializedName("num_diamonds") private int numDiamonds;
	@SerializedName("ac") private int giftLianCount;
	
	/**
	 * Maps type 0 to 6 onto the counts 1, 10, 21, 66, 188, 521 and 1314; any other type, e.g. 7,
	 * gives 0.
	 */
	public static int getGiftNumByType(int type) {
		switch (type) {
		case 0:
			return 1;
		case 1:
			return 10;
		case 2:
			return 21;
		case 3:
			return 66;
		case 4:
			return 188;
		case 5:
			return 521;
		case 6:
			return 1314;
		default:
			return 0;
		}
	}
	
	/** 获取礼物连击种类 */
	public static int getGiftTypeByNum(int num) {
		// Inverse of getGiftNumByType: 66 gives 3 and 3 gives back 66. Any unlisted count, e.g.
		// 50, gives 0, the same as a count of 1, so converting 50 to a type and back yields 1.
		switch (num) {
		case 1:
			return 0;
		case 10:
			return 1;
		case 21:
			return 2;
		case 66:
			return 3;
		case 188:
			return 4;
		case 521:
			return 5;
		case 1314:
			return 6;
		default:
			return 0;
		}
	}
	
	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftPicture() {
		return giftPicture;
	}

	public void setGiftPicture(String giftPicture) {
		this.giftPicture = giftPicture;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public int getGiftLian() {
		return giftLian;
	}

	public void setGiftLian(int giftLian) {
		this.giftLian = giftLian;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromUuid() {
		return fromUuid;
	}

	public void setFromUuid(String fromUuid) {
		this.fromUuid = fromUuid;
	}

	public String getFromPortrait() {
		return fromPortrait;
	}

	public void setFromPortrait(String fromPortrait) {
		this.fromPortrait = fromPortrait;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getToUuid() {
		return toUuid;
	}

	public void setToUuid(String toUuid) {
		this.toUuid = toUuid;
	}

	public String getToPortrait() {
		return toPortrait;
	}

	public void setToPortrait(String toPortrait) {
		this.toPortrait = toPortrait;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getNumDiamonds() {
		return numDiamonds;
	}

	public void setNumDiamonds(int numDiamonds) {
		this.numDiamonds = numDiamonds;
	}

	public int getGiftType() {
		return giftType;
	}

	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	public String getGiftPinyin() {
		return giftPinyin;
	}

	public void setGiftPinyin(String giftPinyin) {
		this.giftPinyin = giftPinyin;
	}

	public int getGiftLianCount() {
		return giftLianCount;
	}

	public void setGiftLianCount(int giftLianCount) {
		this.giftLianCount = giftLianCount;
	}
}
