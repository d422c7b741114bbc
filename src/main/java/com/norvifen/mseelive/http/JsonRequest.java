/*
 * Volley request that sends form parameters and token/version headers, saves any token the server
 * returns, and turns the body into T. URLs with the checked prefix are parsed with Gson into the
 * given type, and all other URLs are parsed into an org.json JSONObject. Success and failure both
 * reach the same Response.Listener, so a listener such as ResponseListener must tell them apart by
 * runtime type. parseNetworkResponse writes the token under the same SPUtils key that getHeaders
 * reads, so later requests carry it.
 */
package com.norvifen.mseelive.http;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.utils.L;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class JsonRequest<T> extends Request<T>
{
	private final Response.Listener<T> mListener;
	
	private Handler handler;
	
	private String tag ;
	
	private String url ;
	
	/**
	 * Target type for Gson; it is not used for responses parsed as JSONObject.
	 */
	private Type type ;//gson解析用到
	
	private Map<String,String> postdata ;
	
	private Object entity ;
	
	/**
	 * @param method
	 *            请求类型。Method.POST/GET/PUT/DELETE
	 * @param url
	 *            请求路径。
	 * @param listener
	 *            请求成功返回监听。
	 * @param errorListener
	 *            请求异常的监听。
	 * @param type
	 *            用于Gson解析的，开始写可以设置为T.class
	 */
	public JsonRequest(Handler handler, int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener,Type type,Map<String,String> postData,String tag)
	{
		super(method, url, errorListener);
		this.handler = handler;
		this.mListener = listener;
		this.type = type;
		this.url = url;
		this.tag = tag;
		this.postdata = postData;
	}

	/**
	 * 重写获取参数
	 * */
	@Override
	protected Map<String, String> getParams()throws AuthFailureError{

		// Only logs each pair whose key and value are non-null; the map is returned as given, so
		// postdata must be non-null whenever Volley builds a body from it.
		Iterator<Map.Entry<String, String>> iter = postdata.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			if(key != null && val != null){
				L.v("", "-------key------" + key.toString());
				L.v("", "------val-------" + val.toString());
			}
		}
		return postdata;
	}


	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError{
		Map<String,String> headMap =new HashMap<String, String>();
		// The token is only logged masked; each header is added only when its value is non-empty,
		// so the returned map may be empty.
		String x_auth_token = SPUtils.getString("X-MSee-Token");
		String os_and_version = Utils.getOSAndVersion(MseeLiveApplication.getInstance());
		L.v("JsonRequest","X-MSee-Token",TextUtils.isEmpty(x_auth_token) ? "" : "******");
		L.v("JsonRequest","os_and_version",os_and_version);
		if(!TextUtils.isEmpty(x_auth_token)){
			headMap.put("X-MSee-Token", x_auth_token);
		}
		if(!TextUtils.isEmpty(os_and_version)){
			headMap.put("X-MSee-Version", os_and_version);
		}
		return headMap;
	}
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		// The headers are cast to TreeMap to read the token, so any other map type throws; every
		// exception in this block becomes a ParseError.
		try
		{
			//获取Token
			String x_auth_token = ((TreeMap<String, String>) response.headers).get("X-MSee-Token");
			Log.e("", "==X-MSee-Token=="+(TextUtils.isEmpty(x_auth_token) ? "" : "******")+"=");
			if(!TextUtils.isEmpty(x_auth_token)){
				SPUtils.putString("X-MSee-Token", x_auth_token);
			}
						
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			L.v("JsonRequest",tag+"=="+url+"==",json);
			//该域名的返回用Gson解析，其余解析为JSONObject
			if(url.startsWith("https://secure.example")){
				// Gson with the stored type is used only for URLs with the checked prefix; the
				// other branch always produces a JSONObject, whatever T is.
				Gson gson = new Gson();
				entity = gson.fromJson(json, type);
			}else{
				entity = new JSONObject(json);
			}
			
			return Response.success((T)entity, HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (Exception e)
		{
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response)
	{
		// Null results are dropped silently.
		if (mListener != null && null != response )
		{
			mListener.onResponse(response);
		}
	}
	
	@Override
	public void deliverError(VolleyError error)
	{
		if(null != mListener && error != null)
		{
			// Forwards the VolleyError itself through the success callback; ResponseListener then
			// matches none of its entity types and reports REQUEST_FAILED.
			mListener.onResponse((T) error); 
		}
	}
}
