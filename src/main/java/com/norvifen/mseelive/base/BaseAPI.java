package com.norvifen.mseelive.base;

import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.norvifen.mseelive.http.ErrorResponseListener;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.http.JsonRequest;
import com.norvifen.mseelive.http.RequestManager;
import com.norvifen.mseelive.http.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the api classes: sends a BaseParameter through Volley. The reply reaches the
 * parameter's handler as a Message with what = errorcode (-1 on a network failure), arg1 = the
 * request id, obj = the parsed BaseResult/ListResult and data = the parameter's Bundle.
 */
public class BaseAPI {

    /** The API server; the paths the api classes give start with "/". */
    public static final String BASE_URL = "https://secure.example";

    private static final int TIMEOUT_MS = 15000;

    protected GetDataHandler mGetDataHandler;

    protected void excuteHttp(BaseParameter bp) {
        Handler handler = bp.getGetDataHandler();
        // Made before the request is sent, so the request id and the Bundle travel with whatever
        // reply or failure comes back.
        Message template = handler.obtainMessage();
        template.arg1 = bp.getArg();
        if (bp.getBundle() != null) {
            template.setData(bp.getBundle());
        }

        StringBuilder url = new StringBuilder(BASE_URL).append(bp.getUrl());
        // No '?' is added: a GET path must already end with it. E.g. "/user/login?" with {a=1,
        // b="x y"} gives "/user/login?a=1&b=x+y", in HashMap order.
        if (bp.getMethod() == Request.Method.GET && bp.getGetParamsData() != null) {
            boolean first = true;
            for (Map.Entry<String, Object> e : bp.getGetParamsData().entrySet()) {
                if (!first) {
                    url.append('&');
                }
                first = false;
                url.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
        }
        HashMap<String, String> post = bp.getPostParamsData();
        // A null map is sent as an empty one, so JsonRequest always gets a map.
        if (post == null) {
            post = new HashMap<String, String>();
        }

        JsonRequest<Object> request = new JsonRequest<Object>(handler, bp.getMethod(), url.toString(),
                new ResponseListener<Object>(template), new ErrorResponseListener(), bp.getType(),
                post, bp.getTag());
        // No retry: a repeated POST (a gift, a room start) would be done twice by the server.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Replies are always fetched fresh (a cached reply's headers aren't the TreeMap JsonRequest
        // reads the token from).
        request.setShouldCache(false);
        RequestManager.addRequest(request, bp.getTag());
    }

    private static String encode(Object value) {
        try {
            // A null value is sent as an empty one, e.g. "k=".
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this is never reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
