/*
 * Income screen that shows the diamond count passed in the "numDiamonds" extra. It opens the
 * exchange or cash-out screen, both with request code 0. When one of them returns RESULT_OK, it
 * shows the count that screen sent back.
 */
package com.norvifen.mseelive.module.income.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.utils.ViewInject;

public class IncomeMagActivity extends BaseActivity {
	@ViewInject(id=R.id.income_num)
	private TextView income_num;
	@ViewInject(id=R.id.income_exg_b,click="onClick")
	private Button income_exg_b;
	@ViewInject(id=R.id.income_cash_b,click="onClick")
	private Button income_cash_b;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_incomemag);
		super.onCreate(savedInstanceState);
		setTitleName("收入管理");
		settingBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void initView() {
		super.initView();
		// A caller that sends no extra gets 0 shown.
		int numDiamonds = getIntent().getIntExtra("numDiamonds", 0);
		income_num.setText(""+numDiamonds);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.income_exg_b:
			Intent exchangeIntent=new Intent();
			exchangeIntent.setClass(this, IncomeExgActivity.class);
			// Both screens share request code 0, so onActivityResult treats their results the same
			// way.
			startActivityForResult(exchangeIntent, 0);
			break;
		case R.id.income_cash_b:
			startActivityForResult(new Intent(this, IncomeCashActivity.class), 0);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a finished exchange or cash-out returns RESULT_OK with data; a cancelled one leaves data null,
		// hence the result check first.
		if(resultCode == RESULT_OK && requestCode==0){
			// A result that lacks the extra shows 0.
			income_num.setText(""+data.getIntExtra("numDiamonds", 0));
		}
	}
}
