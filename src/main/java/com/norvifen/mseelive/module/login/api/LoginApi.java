/*
 * Builds and sends login-related POST requests. Each method fills a BaseParameter with the method,
 * URL, request code, tag, result type and form fields, then passes it to excuteHttp. All three
 * methods attach the GetDataHandler given to the constructor, so every request carries that same
 * handler.
 */
package com.norvifen.mseelive.module.login.api;

import android.os.Bundle;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.base.BaseAPI;
import com.norvifen.mseelive.base.BaseParameter;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LoginApi extends BaseAPI {
    public final static String TAG = LoginApi.class.getSimpleName();

    private GetDataHandler mGetDataHandler;

    public LoginApi(GetDataHandler mGetDataHandler) {
        this.mGetDataHandler = mGetDataHandler;
    }

    public void login(String username, String pwd, String deviceid) {
        BaseParameter bp = new BaseParameter();
        bp.setMethod(Request.Method.POST);
        bp.setGetDataHandler(mGetDataHandler);
        bp.setTag(TAG);

        // Request code 20000 sets this call apart from 20001 and 20002, which the other two
        // methods use.
        bp.setArg(20000);
        bp.setUrl("/user/login?");
        // The anonymous TypeToken subclass records the full generic type BaseResult<UserInfo>,
        // which erasure would otherwise lose.
        Type type = new TypeToken<BaseResult<UserInfo>>() {
        }.getType();
        bp.setType(type);
        HashMap<String, String> params = new HashMap<String, String>();
        // The username argument is sent under the "tel" field and the device id under "idfa".
        params.put("tel", username);
        params.put("pwd", pwd);
        params.put("idfa", deviceid);
        bp.setPostParamsData(params);
        excuteHttp(bp);
    }
    
    /**
     * 第三方用户登录
     * @param postData
     */
    public void thirdplatformLogin(HashMap<String, String> postData){
    	// postData is sent as the caller built it; this method adds no fields of its own.
    	BaseParameter baseParameter = new BaseParameter();
    	baseParameter.setMethod(Request.Method.POST);
    	baseParameter.setArg(20001);
    	baseParameter.setUrl("/user/thirdlogin?");
    	baseParameter.setTag(TAG);
    	baseParameter.setGetDataHandler(mGetDataHandler);
    	Type type = new TypeToken<BaseResult<UserInfo>>() {
    	}.getType();
    	baseParameter.setType(type);
        baseParameter.setPostParamsData(postData);
        excuteHttp(baseParameter);
    }
    
    /**
     *  绑定、解除绑定第三方帐号
     * @param thirdType
     * @param thirdId
     * @param thirdToken
     * @param bindtype
     */
    public void bindOrUnbindThirdPlatform(int thirdType,String thirdId,String thirdToken,int bindtype) {
    	BaseParameter baseParameter = new BaseParameter();
    	baseParameter.setMethod(Request.Method.POST);
    	baseParameter.setArg(20002);
    	baseParameter.setUrl("/user/bindthird?");
    	baseParameter.setTag(TAG);
    	baseParameter.setGetDataHandler(mGetDataHandler);
    	// The bind type also travels in a Bundle on the request, separate from the "type" form
    	// field below.
    	Bundle b = new Bundle();
    	b.putInt("type", bindtype);
    	baseParameter.setBundle(b);
    	Type type = new TypeToken<BaseResult<String>>() {
    	}.getType();
    	baseParameter.setType(type);
        HashMap<String, String> postData = new HashMap<String, String>();
        // String concatenation turns each int into its decimal text, so a thirdType of 3 is sent
        // as "3".
        postData.put("third_type", thirdType+"");
        postData.put("third_id", thirdId);
        postData.put("third_token", thirdToken);
        postData.put("type", bindtype+"");
        baseParameter.setPostParamsData(postData);
        excuteHttp(baseParameter);
    }
    
}
