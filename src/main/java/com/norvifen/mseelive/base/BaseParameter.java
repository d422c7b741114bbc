package com.norvifen.mseelive.base;

import android.os.Bundle;
import android.os.Handler;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * One request for BaseAPI.excuteHttp: method (0 GET, 1 POST, as Volley's Request.Method), the
 * request id delivered as msg.arg1, the path ("/user/login?"), the Gson type of the reply, the
 * handler that gets it, the GET or POST parameters and a Bundle copied into the reply message.
 */
public class BaseParameter {

    private int method;
    private int arg;
    /**
     * Handed both to the JsonRequest and to RequestManager.addRequest.
     */
    private String tag;
    /**
     * Appended to BASE_URL. A GET's query follows it directly, so a GET path ends with "?".
     */
    private String url;
    private Type type;
    /**
     * Required: excuteHttp calls obtainMessage on it, so null throws NullPointerException.
     */
    private Handler getDataHandler;
    /**
     * Read only when the method is GET; values are sent through String.valueOf, and null is sent
     * as empty.
     */
    private HashMap<String, Object> getParamsData;
    /**
     * Null is sent as an empty map.
     */
    private HashMap<String, String> postParamsData;
    /**
     * Null leaves the reply message without data.
     */
    private Bundle bundle;

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getArg() {
        return arg;
    }

    public void setArg(int arg) {
        this.arg = arg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Handler getGetDataHandler() {
        return getDataHandler;
    }

    public void setGetDataHandler(Handler getDataHandler) {
        this.getDataHandler = getDataHandler;
    }

    public HashMap<String, Object> getGetParamsData() {
        return getParamsData;
    }

    public void setGetParamsData(HashMap<String, Object> getParamsData) {
        this.getParamsData = getParamsData;
    }

    public HashMap<String, String> getPostParamsData() {
        return postParamsData;
    }

    public void setPostParamsData(HashMap<String, String> postParamsData) {
        this.postParamsData = postParamsData;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
