/*
 * Generic body of a command frame: a command number plus args, whose type T is chosen by whoever
 * parses it. The codes 9001 to 9022 are all above 9000, so WebSocketManager forwards each of them
 * to its callback. BODY_COMMAND is the JSON key read by hand both for the auth reply, where 1
 * means success, and for routing op 11 frames.
 */
package com.norvifen.mseelive.module.stream.websocket.message;

public class BaseWSBody<T> {
    public static final int SOCKET_ENTER = 9001;
    public static final int SOCKET_UPDATE_PROTECT = 9002;
    public static final int SOCKET_UPDATE_DONATION = 9003;
    public static final int SOCKET_UPDATE_NOTIFICATION = 9004;
    public static final int SOCKET_UPDATE_MEMBERCOUNT = 9005;
    public static final int SOCKET_UPDATE_SOFA = 9006;
    public static final int SOCKET_ROOM_COMMAND = 9007;
    public static final int SOCKET_UPDATE_DIMOND = 9008;
    public static final int SOCKET_PRESENT = 9009;
    public static final int SOCKET_PRESENT_LIAN = 9010;
    public static final int SOCKET_CLOSE_STREAM = 9011;
	public static final int SOCKET_CLICK_HEART_LIGHT = 9012; //  点亮爱心
    public static final int SOCKET_CLICK_HEART = 9013; // 点击一瞬间购买爱心
    public static final int SOCKET_SILENT_USER = 9014; // 禁言
    public static final int SOCKET_SUBSCRIBE = 9015; // 订阅
	public static final int SOCKET_SHARE = 9016; //  分享
	public static final int SOCKET_SYSTEM = 9017; // 系统通知
	public static final int SOCKET_USER_EXIT = 9018; // 用户离开
	public static final int SOCKET_STREAMER_FROM_BACKGROUND_TO_FOREGROUND = 9019; // 直播，从后台到前台
	public static final int SOCKET_STREAMER_FROM_FOREGROUND_TO_BACKGROUND = 9020; // 直播，从前台到后台
	public static final int SOCKET_ERROR_CLEAR_ROOM = 9021; // 错误，清空房间
	public static final int SOCKET_CLICK_HEART_FROM_WEIBO = 9022; // 微博点击爱心
	
    public static final String BODY_COMMAND = "command";
    
	public int command;
    /**
     * Gson fills this with whatever type the caller parses into; BaseWSListBody is the form for a
     * list.
     */
    public T args;
}
