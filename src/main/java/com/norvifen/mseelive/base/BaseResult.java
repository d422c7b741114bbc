/*
 * Parsed by Gson into the reply Message's obj; BaseActivity.getHttpReturnMsg shows errormsg unless
 * it is null or empty.
 */
package com.norvifen.mseelive.base;

/**
 * A server reply: {"errorcode":int,"errormsg":String,"data":T}. errorcode 0 is success.
 */
public class BaseResult<T> {

    private int errorcode;

    private String errormsg;

    private T data;

    public int getErrorcode() {
        return errorcode;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public T getData() {
        return data;
    }
}
