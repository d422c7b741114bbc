/*
 * Holds one user's profile and account data in a single object that serves as both a Gson JSON
 * model and an ORMLite row in tb_userinfo. Fields with @SerializedName map snake_case JSON keys,
 * and the rest use their Java names as keys. Two fields, followLive and isFollowed, have no
 * @DatabaseField, so they exist only in JSON. Counters start at -1 so an unfilled value differs
 * from a real zero, and four ranking getters swap empty strings for display defaults at read time.
 */
package com.norvifen.mseelive.module.hostpage.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvifen.mseelive.utils.StringUtils;

import java.io.Serializable;

/**
 * 用户信息
 */
@DatabaseTable(tableName = "tb_userinfo")
public class UserInfo implements Serializable {
	/**
	 * Fixed rather than computed, so Java serialization does not reject objects written before an
	 * unrelated change to the class's computed hash.
	 */
	private static final long serialVersionUID = 8113736862323260152L;

	@DatabaseField(columnName = "generated_id", generatedId = true)
	private long generatedId;

	@DatabaseField(columnName = "nickname")
	private String nickname;

	@DatabaseField(columnName = "uuid")
	private String uuid;

	@DatabaseField(columnName = "avatar")
	private String avatar;

	@DatabaseField(columnName = "sex")
	private int sex;

	@DatabaseField(columnName = "usersig")
	private String usersig;

	/**
	 * The JSON key and the column share the snake_case name, while the Java field is camelCase;
	 * the same pattern repeats for most fields below.
	 */
	@SerializedName(value = "storage_token")
	@DatabaseField(columnName = "storage_token")
	private String storageToken;

	@DatabaseField(columnName = "level")
	private int level;

	@DatabaseField(columnName = "glevel")
	private int glevel;

	@SerializedName(value = "follow_live")
	private String followLive;

	@DatabaseField(columnName = "signature")
	private String signature;

	@DatabaseField(columnName = "city")
	private String city;

	/* 钻石 */
	@SerializedName(value = "num_diamonds")
	@DatabaseField(columnName = "num_diamonds")
	private int numDiamonds = -1;

	/* 金币 */
	@SerializedName(value = "num_coins")
	@DatabaseField(columnName = "num_coins")
	private int numCoins = -1;

	@SerializedName(value = "live_cover")
	@DatabaseField(columnName = "live_cover")
	private String liveCover;

	/* 主播标识 */
	@DatabaseField(columnName = "isactor")
	private int isactor;

	/* 是否关注 */
	@SerializedName(value = "is_followed")
	private int isFollowed;

	/*
	 * 直播数
	 */
	@SerializedName(value = "live_number")
	@DatabaseField(columnName = "live_number")
	private int liveNumber = -1;

	/*
	 * 关注数
	 */
	@SerializedName(value = "follow_number")
	@DatabaseField(columnName = "follow_number")
	private int followNumber = -1;

	/*
	 * 粉丝数
	 */
	@SerializedName(value = "followme_nummber")
	@DatabaseField(columnName = "followme_nummber")
	private int followmeNummber = -1;

	/* 是否推送全天 */
	@DatabaseField(columnName = "isnotice")
	private int isnotice;

	/**
	 * Starts at 1, unlike isnotice, which starts at 0. A JSON response without isnotice_night
	 * therefore leaves this value at 1, because Gson builds the object through the no-argument
	 * constructor.
	 */
	@SerializedName(value = "isnotice_night")
	@DatabaseField(columnName = "isnotice_night")
	private int isnoticeNight = 1;

	@DatabaseField(columnName = "certified")
	private String certified;

	@SerializedName(value = "group_id")
	@DatabaseField(columnName = "group_id")
	private String groupId;

	@SerializedName(value = "room_id")
	@DatabaseField(columnName = "room_id")
	private int roomId;

	/**
	 * 魅力榜
	 */
	@SerializedName(value = "charm_rank")
	@DatabaseField(columnName = "charm_rank")
	private String charmRank;

	/**
	 * 新增魅力值
	 */
	@SerializedName(value = "charm_value")
	@DatabaseField(columnName = "charm_value")
	private String charmValue;

	/**
	 * 超过
	 */
	@SerializedName(value = "fortune_rank")
	@DatabaseField(columnName = "fortune_rank")
	private String fortuneRank;

	/**
	 * 总共幸运值
	 */
	@SerializedName(value = "total_fortune")
	@DatabaseField(columnName = "total_fortune")
	private String totalFortune;

	@SerializedName(value = "weibo_token")
	@DatabaseField(columnName = "weibo_token")
	private String weiboToken;

	@SerializedName(value = "qq_token")
	@DatabaseField(columnName = "qq_token")
	private String qqToken;

	@SerializedName(value = "weixin_token")
	@DatabaseField(columnName = "weixin_token")
	private String weixinToken;

	/**
	 * Separate from numDiamonds: it has its own long column and JSON key diamond_num, and it
	 * defaults to 0 rather than -1.
	 */
	@SerializedName(value = "diamond_num")
	@DatabaseField(columnName = "diamond_num")
	private long diamondNum;

	/* 歌手分类排序 */
	@SerializedName(value = "sort")
	@DatabaseField(columnName = "sort")
	private int sort;

	/* 登录源 */
	@SerializedName(value = "login_source")
	@DatabaseField(columnName = "login_source")
	private String loginSource;

	/* 是否绑定手机号 */
	@SerializedName(value = "mobile_bind")
	@DatabaseField(columnName = "mobile_bind")
	private String mobileBind;

	public long getGeneratedId() {
		return generatedId;
	}

	public void setGeneratedId(long generatedId) {
		this.generatedId = generatedId;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUsersig() {
		return usersig;
	}

	public void setUsersig(String usersig) {
		this.usersig = usersig;
	}

	public String getStorageToken() {
		return storageToken;
	}

	public void setStorageToken(String storageToken) {
		this.storageToken = storageToken;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getGlevel() {
		return glevel;
	}

	public void setGlevel(int glevel) {
		this.glevel = glevel;
	}

	public String getFollowLive() {
		return followLive;
	}

	public void setFollowLive(String followLive) {
		this.followLive = followLive;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getNumDiamonds() {
		// Returns -1 when nothing was loaded, because the field starts at -1. Callers can tell
		// that apart from a real zero; the coin, live, follow and follower counters behave the
		// same way.
		return numDiamonds;
	}

	public void setNumDiamonds(int numDiamonds) {
		this.numDiamonds = numDiamonds;
	}

	public int getNumCoins() {
		return numCoins;
	}

	public void setNumCoins(int numCoins) {
		this.numCoins = numCoins;
	}

	public String getLiveCover() {
		return liveCover;
	}

	public void setLiveCover(String liveCover) {
		this.liveCover = liveCover;
	}

	public int getIsactor() {
		return isactor;
	}

	public void setIsactor(int isactor) {
		this.isactor = isactor;
	}

	public int getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(int isFollowed) {
		this.isFollowed = isFollowed;
	}

	public int getLiveNumber() {
		return liveNumber;
	}

	public void setLiveNumber(int liveNumber) {
		this.liveNumber = liveNumber;
	}

	public int getFollowNumber() {
		return followNumber;
	}

	public void setFollowNumber(int followNumber) {
		this.followNumber = followNumber;
	}

	public int getFollowmeNummber() {
		// The field keeps the spelling of the JSON key and column followme_nummber; renaming the
		// annotation values breaks the mapping to existing data.
		return followmeNummber;
	}

	public void setFollowmeNummber(int followmeNummber) {
		this.followmeNummber = followmeNummber;
	}

	public int getIsnotice() {
		return isnotice;
	}

	public void setIsnotice(int isnotice) {
		this.isnotice = isnotice;
	}

	public int getIsnoticeNight() {
		return isnoticeNight;
	}

	public void setIsnoticeNight(int isnoticeNight) {
		this.isnoticeNight = isnoticeNight;
	}

	public String getCertified() {
		return certified;
	}

	public void setCertified(String certified) {
		this.certified = certified;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getCharmRank() {
		// The setter stores the raw value, so the fallback happens only here. When
		// StringUtils.isEmpty reports the stored value empty, callers get 0.00% while the column
		// itself stays empty.
		return StringUtils.isEmpty(charmRank) ? "0.00%" : charmRank;
	}

	public void setCharmRank(String charmRank) {
		this.charmRank = charmRank;
	}

	public String getCharmValue() {
		// Same read-time fallback, with "0" as the default. For example, a response lacking
		// charm_value yields "0".
		return StringUtils.isEmpty(charmValue) ? "0" : charmValue;
	}

	public void setCharmValue(String charmValue) {
		this.charmValue = charmValue;
	}

	public String getFortuneRank() {
		// Same fallback as getCharmRank, using the percentage default 0.00%.
		return StringUtils.isEmpty(fortuneRank) ? "0.00%" : fortuneRank;
	}

	public void setFortuneRank(String fortuneRank) {
		this.fortuneRank = fortuneRank;
	}

	public String getTotalFortune() {
		// Same fallback as getCharmValue, returning "0" for an empty total.
		return StringUtils.isEmpty(totalFortune) ? "0" : totalFortune;
	}

	public void setTotalFortune(String totalFortune) {
		this.totalFortune = totalFortune;
	}

	public String getWeiboToken() {
		return weiboToken;
	}

	public void setWeiboToken(String weiboToken) {
		this.weiboToken = weiboToken;
	}

	public String getQqToken() {
		return qqToken;
	}

	public void setQqToken(String qqToken) {
		this.qqToken = qqToken;
	}

	public String getWeixinToken() {
		return weixinToken;
	}

	public void setWeixinToken(String weixinToken) {
		this.weixinToken = weixinToken;
	}

	public long getDiamondNum() {
		return diamondNum;
	}

	public void setDiamondNum(long diamondNum) {
		this.diamondNum = diamondNum;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getLoginSource() {
		return loginSource;
	}

	public void setLoginSource(String loginSource) {
		this.loginSource = loginSource;
	}

	public String getMobileBind() {
		return mobileBind;
	}

	public void setMobileBind(String mobileBind) {
		this.mobileBind = mobileBind;
	}

}
