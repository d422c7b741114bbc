/*
 * Codes compared with Message.what and server errorcode values; 0 and -1 drive GetDataHandler's
 * success/failure split, and 604 and 614 trigger logout in ResponseListener.
 */
package com.norvifen.mseelive.http;

/**
 * 消息状态码
 * @ClassName: StatusCode 
 */
public class StatusCode {
	public static final int REQUEST_SUCCESS = 0;
	public static final int REQUEST_FAILED = -1;
	public static final int REQUEST_NET_ERROR = -2; 

	/**手机号错误代码*/
	public static final long ERROR_PHONE_NUM_ALREADY_USED = 601;
	public static final long ERROR_LOGIN_FAILED = 602;
	public static final long ERROR_VCODE_WRONG = 603;	
	public static final int ERROR_TOKEN_EXPIRED=604 ;//登录信息已到期，请重新登录
	public static final int ERROR_ACCOUNT_INACTIVE = 614;//用户未激活
}
