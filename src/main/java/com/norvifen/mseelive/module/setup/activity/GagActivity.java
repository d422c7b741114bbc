/*
 * Lists muted users page by page and lets each one be unmuted. Requests go through a MyApi built
 * with mGetDataHandler, and replies reach getDataForView or getDataError keyed by arg1: 70006 for
 * a page of the list and 80003 for an unmute. Rows use SearchAdapter type 5, which hides the
 * follow button and leaves row taps to this activity's item listener, and that listener opens
 * GagDialog.
 */
package com.norvifen.mseelive.module.setup.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseListActivity;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.search.adaper.SearchAdapter;
import com.norvifen.mseelive.module.search.entity.SearchEntity;
import com.norvifen.mseelive.module.setup.view.GagDialog;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;

import java.util.List;

public class GagActivity extends BaseListActivity {
	@ViewInject(id = R.id.list_view)
	private ListView list_view;
	public SearchAdapter adapter;
	private MyApi myApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.generic_list);

		super.onCreate(savedInstanceState);
		setTitleName("禁言名单");
		settingBtn.setVisibility(View.GONE);
		myApi = new MyApi(mGetDataHandler);
		// The first page loads as soon as the screen is created, using the inherited pageNum.
		sendRequest(pageNum);
	}

	@Override
	public void initView() {
		super.initView();
		list_view.setDividerHeight(0);
		adapter = new SearchAdapter(GagActivity.this, 5);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() { //取消禁言操作按钮
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GagDialog gagDialog = new GagDialog(GagActivity.this, position, avatarOptions);
				gagDialog.show();
			}
		});
	}

	@Override
	public void sendRequest(int pageNum) {
		// Only refreshType 0 shows the progress dialog; other refresh types load without it.
		if (refreshType == 0) {
			showProgressDialog();
		}
		myApi.getGaglist(pageNum);
	}
	
	//取消禁言
	public void sendGag(int position) {
		showProgressDialog();
		SearchEntity searchEntity = (SearchEntity)adapter.getItem(position);
		// Sends otype 0 with the row position; the 80003 reply below reads that position back to
		// drop the row.
		myApi.gag(null, searchEntity.getUuid(), 0, position);
	}

	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		dismissProgressDialog();
		switch (msg.arg1) {
		case 70006:
			nodata.setVisibility(View.GONE);
			@SuppressWarnings("unchecked")
			BaseListResult<SearchEntity> gagsResult = (BaseListResult<SearchEntity>) ((BaseResult<Object>) msg.obj).getData();

			List<SearchEntity> gags = gagsResult.getListContent();
			// On an empty page with no rows yet, the nodata text is shown. When rows already exist
			// and refreshType is 2, an end-of-list toast is shown instead.
			if (gags == null || gags.size() < 1) { // 没有数据时
				if (adapter.getCount() < 1) {
					nodata.setText("黑名单一片空白");
					nodata.setVisibility(View.VISIBLE);
				} else {
					if (refreshType == 2) {
						ToastUtils.ToastS("已经到头了。");
					}
				}
			} else {
				// refreshType 2 appends the page, and any other type replaces the list.
				if (refreshType == 2) { // 加载更多
					adapter.addList(gags);
				} else {
					adapter.setList(gags);
				}
			}
			break;
		case 80003:
			int position = msg.getData().getInt("position");
			adapter.remove(position);
			break;

		default:
			break;
		}
		// loadComplete runs for every reply code, with true here and false on errors.
		loadComplete(true);
	}

	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		dismissProgressDialog();
		switch (msg.arg1) {
		case 70006:
			nodata.setVisibility(View.GONE);
			// An empty list shows the failure in the nodata text; otherwise a toast reports it and
			// the existing rows stay visible.
			if (adapter.getCount() < 1) {
				nodata.setText("加载失败，请稍后再试");
				nodata.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.ToastS("加载失败，请稍后再试。");
			}
			break;
		case 80003:
			ToastUtils.ToastS("解除禁言失败。");
			break;

		default:
			break;
		}
		loadComplete(false);
	}
}
