/*
 * Pages through the live broadcasts of the user whose id arrives as the "uuid" intent extra, and
 * opens the replay screen for a tapped entry. Requests go through MyApi, which is built on the
 * base class's mGetDataHandler. Replies come back to getDataForView or getDataError, keyed by
 * msg.arg1 70001. refreshType decides whether a progress dialog is shown and whether a page
 * replaces or extends the adapter's list. loadComplete is called at the end of every reply.
 */
package com.norvifen.mseelive.module.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseListActivity;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.my.adaper.MyLivesAdapter;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.stream.activity.StreamReplayActivity;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;

import java.util.List;

/**
 * 功能：我的直播列表
 */
public class MyLivesListActivity extends BaseListActivity {
	@ViewInject(id = R.id.list_view)
	private ListView list_view;
	private MyLivesAdapter myLivesAdapter;

	private MyApi myApi;
	/**
	 * Whose lives are listed; it is passed to every page request.
	 */
	private String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.generic_list);
		super.onCreate(savedInstanceState);
		setTitleName("我的直播");
		settingBtn.setVisibility(View.GONE);

		// MyApi gets the base class's data handler, so its results arrive in getDataForView or
		// getDataError.
		myApi = new MyApi(mGetDataHandler);
		uuid = this.getIntent().getStringExtra("uuid");

		// The first page is requested right away, using the base class's pageNum.
		sendRequest(pageNum);
	}

	@Override
	public void initView() {
		super.initView();
		myLivesAdapter = new MyLivesAdapter(this);
		myLivesAdapter.setBgcolor(this.getResources().getColor(R.color.white));
		list_view.setAdapter(myLivesAdapter);
		// A tap opens the replay screen for the tapped LiveEntity, passing its live id as
		// "live_id".
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LiveEntity entity = (LiveEntity) myLivesAdapter
						.getItem(position);
				toReplayActivity(entity);// 跳转到回放界面
			}
		});
	}

	/**
	 * 功能:跳转到回放界面
	 * 
	 * @param entity
	 */
	private void toReplayActivity(LiveEntity entity) {
		Intent intent = new Intent(this, StreamReplayActivity.class);
		intent.putExtra("live_id", entity.getLiveId());
		startActivity(intent);
	}

	@Override
	public void sendRequest(int pageNum) {
		// Only refreshType 0 shows the blocking progress dialog. Other values rely on the list's
		// own refresh indicator.
		if (refreshType == 0)
			showProgressDialog();
		myApi.getMyLiveList(pageNum, uuid);
	}

	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		dismissProgressDialog();
		nodata.setVisibility(View.GONE);
		// Only code 70001 (the live-list reply) is handled here; other codes fall through to
		// loadComplete.
		switch (msg.arg1) {
		case 70001:
			BaseResult<BaseListResult<LiveEntity>> result = (BaseResult<BaseListResult<LiveEntity>>) msg.obj;
			BaseListResult<LiveEntity> pageResult = result.getData();
			List<LiveEntity> lives = pageResult.getListContent();
			if (lives != null && lives.size() >= 1) {
				// A non-empty page replaces the list unless refreshType is 2, in which case it is
				// appended as the next page.
				if (refreshType != 2) {
					myLivesAdapter.setList(lives);// 刷新数据
				} else
					myLivesAdapter.addList(lives);// 加载更多
			} else {
				// On an empty page, the "no lives" text shows only when nothing is listed yet.
				// Otherwise, when loading more, a toast says the end was reached.
				if (myLivesAdapter.getCount() < 1) {
					nodata.setText("暂没有直播哦");
					nodata.setVisibility(View.VISIBLE);
				} else {
					if (refreshType == 2) {
						ToastUtils.ToastS("已经到头了。");
					}
				}
			}
			break;
		}
		// The list's loading state is closed on every successful reply, including ignored codes.
		loadComplete(true);
	}

	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		dismissProgressDialog();
		nodata.setVisibility(View.GONE);
		switch (msg.arg1) {
		case 70001:
			// On failure, the nodata text shows when the list is empty; otherwise a toast shows so
			// the existing items stay visible.
			if (myLivesAdapter.getCount() < 1) {
				nodata.setText("加载失败，请稍后再试");
				nodata.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.ToastS("加载失败，请稍后再试。");
			}
			break;
		}
		loadComplete(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}
}
