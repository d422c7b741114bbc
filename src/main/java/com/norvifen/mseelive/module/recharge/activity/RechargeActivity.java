/*
 * Shows the coin balance and the recharge items, and runs a purchase through Alipay or WeChat.
 * onCreate asks for the item list, and a tapped item opens the channel dialog. pay, given the item
 * and channel, requests an order. An Alipay order is paid through the SDK on a worker thread and
 * checked with the server before the local balance is raised. A WeChat order is handed to the
 * WeChat app, and the balance is reread from the stored user in onResume.
 */
package com.norvifen.mseelive.module.recharge.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.base.ListResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.recharge.adaper.RechargeAdapter;
import com.norvifen.mseelive.module.recharge.api.RechargeApi;
import com.norvifen.mseelive.module.recharge.entity.AliOrderResult;
import com.norvifen.mseelive.module.recharge.entity.PayChannels;
import com.norvifen.mseelive.module.recharge.entity.RechargeEntity;
import com.norvifen.mseelive.module.recharge.entity.WxOrderResult;
import com.norvifen.mseelive.module.recharge.view.PaySelDialog;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值中心：充值项列表，选择支付方式后下单并调起支付宝 / 微信支付
 */
public class RechargeActivity extends BaseActivity {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	@ViewInject(id = R.id.recharge_coin)
	private TextView recharge_coin;
	@ViewInject(id = R.id.recharge_list)
	private ListView recharge_list;

	private RechargeAdapter adapter;
	private RechargeApi rechargeApi;
	/**
	 * The balance shown on screen; it starts from the intent and is replaced by the stored user's
	 * count in onResume.
	 */
	private int numCoin;
	private String aliOrderId;	// 支付宝订单号
	private String aliMb;		// 支付宝订单的美币数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recharge);
		numCoin = getIntent().getIntExtra("numCoin", 0);
		super.onCreate(savedInstanceState);
		setTitleName("充值中心");
		settingBtn.setVisibility(View.GONE);
		rechargeApi = new RechargeApi(mGetDataHandler);
		showProgressDialog();
		rechargeApi.getPayInfos();
	}

	@Override
	public void initView() {
		super.initView();
		adapter = new RechargeAdapter(this, this);
		recharge_list.setAdapter(adapter);
		showCoins();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 微信支付结果由 WXPayEntryActivity 写入本地用户，回到此页时重新读取
		UserInfo userinfo = UserManager.getInstance().getUser();
		// A negative count is skipped, which keeps the current value.
		if (userinfo != null && userinfo.getNumCoins() >= 0) {
			numCoin = userinfo.getNumCoins();
		}
		showCoins();
	}

	private void showCoins() {
		// A negative balance shows as 0.
		recharge_coin.setText("美币余额：" + Math.max(0, numCoin));
	}

	/**
	 * 功能：按所选渠道为充值项下单
	 */
	public void pay(RechargeEntity entity, int channel) {
		showProgressDialog();
		if (channel == PayChannels.ZHI_FU_BAO) {
			// Kept for the Alipay result. The WeChat path passes the amount with the request
			// instead and gets it back in the reply's data.
			aliMb = entity.getMb();
			rechargeApi.getSign(PayChannels.ZHI_FU_BAO, entity.getIapCoin());
		} else if (channel == PayChannels.WEI_XIN) {
			rechargeApi.getWXSign(PayChannels.WEI_XIN, entity.getIapCoin(), entity.getMb());
		}
	}

	/**
	 * 支付宝 SDK 须在子线程调用，结果回到主线程处理
	 */
	private void aliPay(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(RechargeActivity.this).pay(orderInfo, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The page may have closed during payment; the result is then dropped.
						if (isFinishing()) {
							return;
						}
						// Only status "9000" goes on to the server check with the saved order id;
						// any other or missing status shows the failure toast.
						if ("9000".equals(getResultStatus(result))) {
							showProgressDialog();
							rechargeApi.getPayResult(aliOrderId, PayChannels.ZHI_FU_BAO);
						} else {
							ToastUtils.ToastS("支付失败。");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 从 "resultStatus={9000};memo={...};result={...}" 中取出 resultStatus
	 */
	private static String getResultStatus(String result) {
		String key = "resultStatus={";
		// Example: for "resultStatus={9000};memo={}", start is just after the key's brace and end
		// is the next "}", giving "9000". No key, or no closing brace, gives null.
		if (result == null || result.indexOf(key) < 0) {
			return null;
		}
		int start = result.indexOf(key) + key.length();
		int end = result.indexOf("}", start);
		return end < 0 ? null : result.substring(start, end);
	}

	private void wxPay(WxOrderResult order, String mb) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		PayReq req = new PayReq();
		req.appId = order.getAppId();
		req.partnerId = order.getPartnerId();
		req.prepayId = order.getPrepayId();
		req.packageValue = order.getPackageValue();
		req.nonceStr = order.getNonceStr();
		req.timeStamp = order.getTimeStamp();
		req.sign = order.getSign();
		// WXPayEntryActivity 按 "订单号;美币数" 拆分
		req.extData = order.getOrderId() + ";" + mb;
		api.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The item comes from the tapped view's tag; other views are ignored.
		if (v.getId() == R.id.recharge_money && v.getTag() instanceof RechargeEntity) {
			new PaySelDialog(this, (RechargeEntity) v.getTag()).show();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getDataForView(Message msg) {
		// Replies that arrive while the page is finishing are dropped before the base handling.
		if (isFinishing()) {
			return;
		}
		super.getDataForView(msg);
		dismissProgressDialog();
		switch (msg.arg1) {
		case 70011:// 充值列表
			List<RechargeEntity> list = ((ListResult<RechargeEntity>) msg.obj).getData();
			// A null list becomes an empty one, so the adapter always gets a list.
			adapter.setList(list == null ? new ArrayList<RechargeEntity>() : list);
			break;
		case 70008:// 支付宝订单
			AliOrderResult aliOrder = (AliOrderResult) ((BaseResult<?>) msg.obj).getData();
			// Saved for the result query in aliPay.
			aliOrderId = aliOrder.getOrderId();
			aliPay(aliOrder.getRequesetStr());
			break;
		case 70013:// 微信订单
			// The coin amount comes back in the message's bundle under "mb".
			wxPay((WxOrderResult) ((BaseResult<?>) msg.obj).getData(), msg.getData().getString("mb"));
			break;
		case 70012:// 支付宝支付结果：已支付
			try {
				UserInfo userinfo = UserManager.getInstance().getUser();
				if (userinfo != null) {
					// Stored coins, negative counted as 0, plus the ordered amount: 100 and "60"
					// make 160. A null or non-numeric aliMb throws, the exception is swallowed,
					// and the balance stays as it was, while the screen and toast still update.
					numCoin = Math.max(0, userinfo.getNumCoins()) + Integer.parseInt(aliMb);
					userinfo.setNumCoins(numCoin);
					UserManager.getInstance().updateUserInfo(userinfo);
				}
			} catch (Exception e) {
			}
			showCoins();
			ToastUtils.ToastS("充值成功。");
			break;
		}
	}

	@Override
	public void getDataError(Message msg) {
		if (isFinishing()) {
			return;
		}
		super.getDataError(msg);
		dismissProgressDialog();
		// Each request code gets its own message; other codes show nothing.
		switch (msg.arg1) {
		case 70011:
			ToastUtils.ToastS("获取充值列表失败。");
			break;
		case 70008:
		case 70013:
			ToastUtils.ToastS("下单失败，请稍后再试。");
			break;
		case 70012:
			ToastUtils.ToastS("获取支付结果失败。");
			break;
		}
	}
}
