package com.norvifen.mseelive.http;

import com.android.volley.RequestQueue;

/**
 * Private constructor: no instances are made, and the queue is held only in a static field.
 */
public class RequestManager
{	
	private static RequestQueue mRequestQueue;//请求队列
	
	private static final String TAG = "RequestManager";
	
	private RequestManager() {}
		
}
