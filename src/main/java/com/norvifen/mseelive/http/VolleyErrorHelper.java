/*
 * Maps a Volley error to user-facing text. Timeouts are checked first, then server or auth
 * failures, then network failures. Anything else gets a generic fallback, including objects that
 * are not a VolleyError.
 */
package com.norvifen.mseelive.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {

	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return "网络请求超时1";
		} else if (isServerProblem(error)) {
			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return "没有网络1";
		}
		return "请求错误1";
	}

	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	private static String handleServerError(Object err, Context context){
		VolleyError error = (VolleyError)err;
		NetworkResponse response = error.networkResponse;
		String message = "";

		// For 404, 422 and 401, the body is read as a flat JSON object of strings and its error
		// field is shown; a body whose error is "bad code" yields "bad code". Other statuses get a
		// fixed text, and a missing response gets another.
		if (response != null) {
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
				try {
					Gson gson = new Gson();
					Map<String, String> errmsg = gson.fromJson(new String(response.data),
							new TypeToken<Map<String, String>>() {
							}.getType());
					if (errmsg != null && errmsg.containsKey("error")) {
						message = errmsg.get("error");
					} else {
						message = error.getMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A body that is not a string map throws and falls back to the error's own
					// message, which may be null.
					message = error.getMessage();
				}
				break;
			default:
				message = "数据下载失败1";
			}
		} else {
			message = "请求数据错误2";
		}

		return message;
	}
}
