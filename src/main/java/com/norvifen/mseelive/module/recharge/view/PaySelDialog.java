/*
 * Bottom dialog that lets the user choose a pay channel for one RechargeEntity. onCreate sets the
 * layout and allows dismissal by touching outside. It pins the window to the bottom of the screen
 * at wrap-content height, then makes this dialog the click listener of three rows. Choosing a
 * channel calls pay on the hosting activity with the entity and the PayChannels code, then cancels
 * the dialog. The context passed in must be a RechargeActivity, or the cast in onClick throws
 * ClassCastException.
 */
package com.norvifen.mseelive.module.recharge.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.recharge.activity.RechargeActivity;
import com.norvifen.mseelive.module.recharge.entity.PayChannels;
import com.norvifen.mseelive.module.recharge.entity.RechargeEntity;

/**
 * @Description:支付方式选择对话框
 * 
 */
public class PaySelDialog extends Dialog implements OnClickListener {

	private Context context;

	private RelativeLayout pay_zifubao;// 支付宝
	private RelativeLayout pay_weixin;// 微信
	private RelativeLayout pay_cancel;// 取消

	/**
	 * Given at construction; the same entity goes to pay for either channel.
	 */
	private RechargeEntity rechargeEntity;

	public PaySelDialog(Context context, RechargeEntity rechargeEntity) {
		super(context, R.style.BottomDialog);
		this.context = context;
		this.rechargeEntity = rechargeEntity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_paysel);
		setCanceledOnTouchOutside(true);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		Window window = getWindow();
		// The existing attributes are edited and then written back, because setAttributes is what
		// applies the change to the window.
		LayoutParams windowParams = window.getAttributes();
		windowParams.height = LayoutParams.WRAP_CONTENT;
		windowParams.gravity = Gravity.BOTTOM;
		window.setAttributes(windowParams);

		// Runs after setContentView, since findViewById needs the inflated content.
		initView();
	}

	private void initView() {
		pay_zifubao = (RelativeLayout) findViewById(R.id.pay_zifubao);
		pay_weixin = (RelativeLayout) findViewById(R.id.pay_weixin);
		pay_cancel = (RelativeLayout) findViewById(R.id.pay_cancel);

		pay_zifubao.setOnClickListener(this);
		pay_weixin.setOnClickListener(this);
		pay_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_zifubao:
			((RechargeActivity) context).pay(rechargeEntity,PayChannels.ZHI_FU_BAO);
			// pay is called before cancel, so the activity receives the choice even though the
			// dialog then closes.
			cancel();
			break;
		case R.id.pay_weixin:
			((RechargeActivity) context).pay(rechargeEntity,PayChannels.WEI_XIN);
			cancel();
			break;
		case R.id.pay_cancel:
			cancel();
			break;
		default:
			break;
		}
	}
}
