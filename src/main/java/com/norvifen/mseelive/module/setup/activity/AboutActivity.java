/*
 * Shows a titled about screen with the settings button hidden, and puts the app version name, read
 * through ChannelUtil in initView, into mseetv_version.
 */
package com.norvifen.mseelive.module.setup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.utils.ChannelUtil;
import com.norvifen.mseelive.utils.ViewInject;

public class AboutActivity extends BaseActivity {
	@ViewInject(id = R.id.mseetv_version)
	private TextView mseetv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		setTitleName("关于我们");
		settingBtn.setVisibility(View.GONE);
	}

	@Override
	public void initView() {
		super.initView();
		String vname = ChannelUtil.getVersionName(getApplicationContext());
		mseetv_version.setText(vname);
	}

	/**
	 * Adds no handling of its own; clicks go to BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
