/*
 * One withdrawal form, for Alipay or WeChat as its arguments say. initView reads the mode and
 * shows the stored diamond balance, which is shown again whenever the page becomes visible. A
 * submit checks the account and amount, sends the request and blocks the button until the reply.
 * On success the new balance from the server is stored locally and passed back as the activity
 * result.
 */
package com.norvifen.mseelive.module.income.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseFragment;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.recharge.api.RechargeApi;
import com.norvifen.mseelive.module.recharge.entity.PayChannels;
import com.norvifen.mseelive.utils.ToastUtils;

/**
 * 提现页：false 为支付宝提现，true 为微信提现。
 */
public class IncomeCashFragment extends BaseFragment {

	/**
	 * Argument key for the mode, read back in initView.
	 */
	private static final String KEY_WEIXIN = "isWeixin";

	private TextView cash_balance;
	private EditText cash_account;
	private EditText cash_num;
	private Button cash_submit;
	private int numDiamonds;
	private boolean isWeixin;
	private RechargeApi rechargeApi;

	public IncomeCashFragment() {
	}

	/**
	 * Without arguments, e.g. when made through the no-argument constructor, the page is the
	 * Alipay one.
	 */
	public IncomeCashFragment(boolean isWeixin) {
		// 放在 arguments 中，重建时不丢失
		Bundle args = new Bundle();
		args.putBoolean(KEY_WEIXIN, isWeixin);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls and detached from any old parent so it can be
		// returned again.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.fragment_incomecash, null);
			super.onCreateView(inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup)mRootView.getParent();
		if(parent != null){
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void initView() {
		cash_balance = (TextView) mRootView.findViewById(R.id.cash_balance);
		cash_account = (EditText) mRootView.findViewById(R.id.cash_account);
		cash_num = (EditText) mRootView.findViewById(R.id.cash_num);
		cash_submit = (Button) mRootView.findViewById(R.id.cash_submit);
		isWeixin = getArguments() != null && getArguments().getBoolean(KEY_WEIXIN);
		cash_account.setHint(isWeixin ? "请输入微信号" : "请输入支付宝账号");
		showBalance();
		cash_submit.setOnClickListener(this);
		rechargeApi = new RechargeApi(mGetDataHandler);
	}

	/** The stored user's diamonds, which the other tab may have changed since this page was made. */
	private void showBalance() {
		UserInfo userinfo = UserManager.getInstance().getUser();
		// A missing user or a negative count shows 0; the amount check in onClick uses this value.
		numDiamonds = userinfo == null ? 0 : Math.max(0, userinfo.getNumDiamonds());
		cash_balance.setText("可提现美钻：" + numDiamonds);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// cash_balance is null until initView has run.
		if(isVisibleToUser && cash_balance != null){
			showBalance();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() != R.id.cash_submit){
			return;
		}
		if(TextUtils.isEmpty(cash_account.getText().toString().trim())){
			ToastUtils.ToastS("请输入提现账号。");
			return;
		}
		// Anything that does not parse stays 0 and fails the check. With a balance of 50, "60" and
		// "0" are rejected and "50" is sent.
		int num = 0;
		try {
			num = Integer.parseInt(cash_num.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		if(num <= 0 || num > numDiamonds){
			ToastUtils.ToastS("请输入不超过可提现美钻的数量。");
			return;
		}
		// Blocks repeat submits; both reply callbacks enable the button again.
		cash_submit.setClickable(false);
		rechargeApi.applyCash(isWeixin ? PayChannels.WEI_XIN : PayChannels.ZHI_FU_BAO, cash_account.getText().toString().trim(), num + "");
	}

	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		cash_submit.setClickable(true);
		if(msg.arg1 == 70014){
			// Only the diamond count from the reply is copied into the stored user.
			UserInfo result = ((BaseResult<UserInfo>) msg.obj).getData();
			UserInfo userinfo = UserManager.getInstance().getUser();
			userinfo.setNumDiamonds(result.getNumDiamonds());
			UserManager.getInstance().updateUserInfo(userinfo);
			showBalance();
			// 收入管理 reads the new balance from the result, as after an exchange.
			mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("numDiamonds", numDiamonds));
			ToastUtils.ToastS("提现申请已提交。");
		}
	}

	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		cash_submit.setClickable(true);
		// Shows the server's message when there is one, else the fallback text.
		if(msg.arg1 == 70014){
			ToastUtils.ToastS(((BaseActivity) mActivity).getHttpReturnMsg(msg.obj, "提现失败。"));
		}
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container,
			Bundle saved) {
		return null;
	}
}
