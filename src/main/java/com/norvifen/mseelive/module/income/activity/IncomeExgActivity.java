/*
 * Exchanges diamonds for coins for the user held by UserManager. initView shows that user's
 * profile and enables the button only while the typed amount fits the diamond balance. onClick
 * blocks the button and sends the trimmed amount through RechargeApi, and both reply callbacks
 * make it clickable again. On success (code 80007), the coin count from the reply and the diamond
 * count computed here are saved to UserManager. The new diamond count is then returned to the
 * caller as the "numDiamonds" extra with RESULT_OK.
 */
package com.norvifen.mseelive.module.income.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.recharge.api.RechargeApi;
import com.norvifen.mseelive.module.recharge.entity.ExgCoinsResult;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.TextWatcherImp;

import org.apache.http.util.TextUtils;

public class IncomeExgActivity extends BaseActivity{
	@ViewInject(id=R.id.my_icon)
	private ImageView my_icon;
	@ViewInject(id=R.id.my_nick)
	private TextView my_nick;
	@ViewInject(id=R.id.my_id)
	private TextView my_id;
	@ViewInject(id=R.id.my_income)
	private TextView my_income;
	@ViewInject(id=R.id.income_exg_num)
	private EditText income_exg_num;
	@ViewInject(id=R.id.income_exg_b,click="onClick")
	private Button income_exg_b;
	private UserInfo userinfo;
	private RechargeApi rechargeApi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_incomeexg);
		// Read before super.onCreate so initView has it, and initView checks it for null.
		userinfo=UserManager.getInstance().getUser();
		super.onCreate(savedInstanceState);
		setTitleName("兑换美币");
		settingBtn.setVisibility(View.GONE);
		// Replies to the exchange request come back through mGetDataHandler to getDataForView or
		// getDataError.
		rechargeApi = new RechargeApi(mGetDataHandler);
	}
	
	@Override
	public void initView() {
		super.initView();
		if(userinfo != null){
			displayImage(userinfo.getAvatar(),my_icon, true);
			// An empty nickname shows "--", and a room id below 1 shows "(ID:--)".
			my_nick.setText(TextUtils.isEmpty(userinfo.getNickname())?"--":userinfo.getNickname());
			my_id.setText(userinfo.getRoomId() < 1?"(ID:--)":"(ID:"+userinfo.getRoomId()+")");
			my_income.setText("当前美钻："+userinfo.getNumDiamonds());
		}
		// Enable the exchange button only for an amount within the current diamond balance
		income_exg_num.addTextChangedListener(new TextWatcherImp(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				super.onTextChanged(s, start, before, count);
				// Blank or whitespace-only input disables the button.
				if(TextUtils.isEmpty(income_exg_num.getText().toString().trim())){
					income_exg_b.setBackgroundResource(R.drawable.btn_disable);
					income_exg_b.setTextColor(getResources().getColor(R.color.edit_text_color_normal));
					income_exg_b.setEnabled(false);
				}else{
					int numDiamonds = userinfo.getNumDiamonds();
					// With a balance of 50, input "30" enables the button and "60" disables it,
					// and a balance of 0 disables it for any amount.
					int inputNum=Integer.parseInt(income_exg_num.getText().toString().trim());
					if(numDiamonds>0&&inputNum<=numDiamonds){
						income_exg_b.setBackgroundResource(R.drawable.income_exg_btn);
						income_exg_b.setTextColor(getResources().getColor(R.color.white));
						income_exg_b.setEnabled(true);
					}else{
						income_exg_b.setBackgroundResource(R.drawable.btn_disable);
						income_exg_b.setTextColor(getResources().getColor(R.color.edit_text_color_normal));
						income_exg_b.setEnabled(false);
					}			
				}
			}    
		});
	}
	
	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		dismissProgressDialog();
		// Reset for every reply so the button can be used again.
		income_exg_b.setClickable(true);
		switch (msg.arg1) {
		case 80007:
			ExgCoinsResult exgCoinsResult = ((BaseResult<ExgCoinsResult>) msg.obj).getData();
			int numCoins_new=exgCoinsResult.getNumCoins();
			// A negative coin count in the reply is ignored and the stored value is kept.
			if(numCoins_new>=0){
				userinfo.setNumCoins(numCoins_new);
			}
			// The new balance is worked out here from the typed amount, so 50 diamonds minus 30
			// leaves 20, and any result below 0 is clamped to 0.
			int numDiamonds_new=userinfo.getNumDiamonds()-Integer.parseInt(income_exg_num.getText().toString().trim());
			if(numDiamonds_new<0){
				numDiamonds_new=0;
			}
			userinfo.setNumDiamonds(numDiamonds_new);
			// Saved before finishing, so the stored user matches the count handed back to the
			// caller.
			UserManager.getInstance().updateUserInfo(userinfo);
			setResult(RESULT_OK, new Intent().putExtra("numDiamonds", numDiamonds_new));
			finish();
			break;
		}
	}
	
	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		dismissProgressDialog();
		// The button becomes clickable again so the user can retry after a failure.
		income_exg_b.setClickable(true);
		switch (msg.arg1) {
		case 80007:
			ToastUtils.ToastS("兑换失败。");
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.income_exg_b:
			// Blocked until a reply arrives, so repeated taps cannot send the exchange twice.
			income_exg_b.setClickable(false);
			showProgressDialog();
			rechargeApi.exchangeCoin(income_exg_num.getText().toString().trim());
			break;
		}
	}
}
