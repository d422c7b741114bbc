/*
 * Sends a GET request for the splash screen ad. It packs the request into a BaseParameter: method,
 * response handler, tag, arg value, path, the result type BaseResult<SplashEntity> and the idfa
 * and channel query values. It then passes that to the inherited excuteHttp.
 */
package com.norvifen.mseelive.module.splash.api;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.norvifen.mseelive.base.BaseAPI;
import com.norvifen.mseelive.base.BaseParameter;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.module.splash.entity.SplashEntity;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SplashApi extends BaseAPI {
    public static final String TAG = SplashApi.class.getSimpleName();


    private GetDataHandler mGetDataHandler;

    public SplashApi(GetDataHandler getDataHandler) {
        mGetDataHandler = getDataHandler;
    }

    public void getSplashAd(long lastOnlineTime, String idfa, String channel) {
        BaseParameter bp = new BaseParameter();
        bp.setMethod(Request.Method.GET);
        bp.setGetDataHandler(mGetDataHandler);
        bp.setTag(TAG);
        bp.setArg(60000);
        bp.setUrl("/info/adwelcome?");
        // The anonymous TypeToken subclass keeps the generic argument SplashEntity, so the
        // response can be parsed into BaseResult<SplashEntity> and not a raw BaseResult.
        Type type = new TypeToken<BaseResult<SplashEntity>>() {
        }.getType();
        bp.setType(type);

        // Only idfa and channel go into the query map, so lastOnlineTime has no effect on the
        // request.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("idfa", idfa);
        data.put("channel", channel);
        bp.setGetParamsData(data);


        excuteHttp(bp);
    }
}
