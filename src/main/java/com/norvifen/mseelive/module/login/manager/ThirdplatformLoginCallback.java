/*
 * Reports the outcome of a third-party login: a data map on success, otherwise failure or
 * cancellation.
 */
package com.norvifen.mseelive.module.login.manager;

import java.util.HashMap;

public interface ThirdplatformLoginCallback {
	public void onSuccess(HashMap<String, String> data);
	public void onFailed();
	public void onCanceled();
}
