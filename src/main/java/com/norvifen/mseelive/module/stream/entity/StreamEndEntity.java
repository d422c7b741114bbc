/*
 * Carries the totals of an ended live to the end page. Gson fills the four annotated fields from
 * the stop reply or the close message, and the room screen sets the other four fields by hand. It
 * is Serializable, so the whole object can travel in an Intent extra or a Bundle.
 */
package com.norvifen.mseelive.module.stream.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Totals of an ended live, from the stop reply (40004) or the room's close message (9011/9021),
 * plus what the end page needs from the room screen (host or guest, followed, cover, host id).
 */
public class StreamEndEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The totals come back as strings, for example a total_online_time of "3600" stays text;
     * callers must parse before doing arithmetic.
     */
    @SerializedName("live_id")
    private String liveId;

    /** 美钻总数 **/
    @SerializedName("total_diamond")
    private String totalDiamond;

    /** 观众总数 **/
    @SerializedName("total_online_member")
    private String totalOnlineMember;

    /** 直播时长(秒) **/
    @SerializedName("total_online_time")
    private String totalOnlineTime;

    /**
     * This field and the three below have no SerializedName, so Gson would only fill them from
     * JSON keys spelled exactly like the field names.
     */
    private boolean subscribed;

    /**
     * true when the current user hosted this live; the end page can use it to tell a host's view
     * from a guest's.
     */
    private boolean host;

    private String cover;

    private String hostId;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getTotalDiamond() {
        return totalDiamond;
    }

    public void setTotalDiamond(String totalDiamond) {
        this.totalDiamond = totalDiamond;
    }

    public String getTotalOnlineMember() {
        return totalOnlineMember;
    }

    public void setTotalOnlineMember(String totalOnlineMember) {
        this.totalOnlineMember = totalOnlineMember;
    }

    public String getTotalOnlineTime() {
        return totalOnlineTime;
    }

    public void setTotalOnlineTime(String totalOnlineTime) {
        this.totalOnlineTime = totalOnlineTime;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }
}
