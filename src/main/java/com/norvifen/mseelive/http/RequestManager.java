/*
 * Holds one process-wide Volley queue built from the application context; init must run before
 * addRequest, because the queue field is null until then.
 */
package com.norvifen.mseelive.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager
{	
	private static RequestQueue mRequestQueue;//请求队列
	
	private static final String TAG = "RequestManager";
	
	private RequestManager() {}

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static void addRequest(Request<?> request, Object tag) {
		// A tag lets the queue cancel matching requests later through cancelAll.
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}
		
}
