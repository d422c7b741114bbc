/*
 * Receives a WeChat payment result, confirms it with the server, then credits coins to the locally
 * cached user. onCreate and onNewIntent pass their intent to the WeChat API, which calls back
 * onResp. On success, the order ID and coin amount are parsed from the response's extra data, a
 * progress dialog is shown and a result query is sent. Its outcome is handled in getDataForView
 * and getDataError, both keyed on request code 70012. A failed payment or failed query shows a
 * toast and closes the screen.
 */
package com.norvifen.mseelive.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.recharge.api.RechargeApi;
import com.norvifen.mseelive.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private String orderId;
	private String mb;
	private IWXAPI api;
	/**
	 * Closes the activity when any message arrives; used to close the screen after a short delay
	 * instead of at once.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay_result);
		super.onCreate(savedInstanceState);
		setTitleName("微信支付结果查询");
		settingBtn.setVisibility(View.GONE);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Dispatches the launching intent so the WeChat API can call onResp with the payment
		// result.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest result rather than
		// the one that started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types are ignored and leave the screen open.
		if (resp.getType() == 5) { // pay response
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			if (resp.errCode == 0) { // 支付成功
				try {
					// Extra data is expected as orderId;coins, e.g. A1;60 gives order A1 and 60
					// coins. If parsing fails, both fields keep their earlier values (null on
					// first use) and the query below still runs.
					orderId = bundle.getString("_wxapi_payresp_extdata").split(";")[0];
					mb = bundle.getString("_wxapi_payresp_extdata").split(";")[1];
				} catch (Exception e) {
				}
				showProgressDialog();
				RechargeApi rechargeApi = new RechargeApi(mGetDataHandler);
				// The reply is handled under request code 70012 in the methods below.
				rechargeApi.getPayResult(orderId, 2);
			} else {// 支付失败
				ToastUtils.ToastS("支付失败。");
				// Closes the screen 500 ms later via mHandler, after the toast is raised.
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}

	@Override
	public void getDataForView(Message msg) {
		// Once the activity is finishing, a late reply is ignored entirely.
		if (!isFinishing()) {
			super.getDataForView(msg);
			dismissProgressDialog();
			switch (msg.arg1) {
			case 70012:// 微信支付结果。
				try {
					UserInfo userInfo = UserManager.getInstance().getUser();
					if (userInfo != null) {
						int user_mb = userInfo.getNumCoins();
						// Adds purchased coins to the cached balance, e.g. 100 held plus mb 60
						// gives 160. A null or non-numeric mb throws, is caught below, and leaves
						// the balance unchanged.
						user_mb += Integer.parseInt(mb);
						// Only a positive total is stored and persisted.
						if (user_mb > 0) {
							userInfo.setNumCoins(user_mb);
							UserManager.getInstance().updateUserInfo(userInfo);
						}
					}
				} catch (Exception e) {
				}
				// Closes whether or not the balance was updated.
				finish();
				break;

			}
		}
	}

	@Override
	public void getDataError(Message msg) {
		if (!isFinishing()) {
			super.getDataError(msg);
			dismissProgressDialog();
			switch (msg.arg1) {
			case 70012:// 微信支付结果。
				// A failed query closes the screen right after the toast, with no delay.
				ToastUtils.ToastS("获取支付结果失败。");
				finish();
				break;
			}
		}
	}
}
