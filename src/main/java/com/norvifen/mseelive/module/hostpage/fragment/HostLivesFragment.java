/*
 * Lists the live sessions of the host whose uuid is read from the hosting HostPageActivity,
 * filling a MyLivesAdapter one page at a time. onCreate takes the uuid, and onCreateView builds
 * the view once, creates MyApi on the base handler and requests the first page. Replies come back
 * to getDataForView or getDataError under arg1 code 70001. refreshType 2 appends a page and any
 * other value replaces the list. Tapping a row opens the live stream or the replay, depending on
 * its status.
 */
package com.norvifen.mseelive.module.hostpage.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseFragment;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.my.adaper.MyLivesAdapter;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.stream.utils.StreamUtil;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.view.PullToRefreshView;

import java.util.List;

public class HostLivesFragment extends BaseFragment {
	private MyLivesAdapter myLivesAdapter;
	private ListView list_view;
	private MyApi myApi;
	private TextView nodata;
	private String uuid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast expects HostPageActivity as host, and uuid must be set here because
		// onCreateView sends the first request with it.
		uuid=((HostPageActivity)getActivity()).uuid;
	}

	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container,
			Bundle saved) {
		// This fragment's view comes from onCreateView, not from this hook.
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once and reused; detach it from any old parent
		if (mRootView == null) {
			// Inflated without a parent because the same view is kept and attached again on each
			// later onCreateView.
			mRootView = inflater.inflate(R.layout.generic_list, null);
			// Comes after the inflate, so the base setup sees a non-null mRootView.
			super.onCreateView(inflater, container, savedInstanceState);
			// MyApi must exist before sendRequest, which calls it directly, and its replies go
			// through the base mGetDataHandler.
			myApi = new MyApi(mGetDataHandler);
			sendRequest(pageNum);
		}
		// A reused view may still belong to the old container, and adding it again would fail, so
		// it is removed first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void initView() {
		pullRefresh = (PullToRefreshView) mRootView
				.findViewById(R.id.list_pull_refresh);
		pullRefresh.setOnHeaderRefreshListener(this);
		pullRefresh.setOnFooterRefreshListener(this);

		list_view = (ListView) mRootView.findViewById(R.id.list_view);
		nodata = (TextView) mRootView.findViewById(R.id.nodata);
		myLivesAdapter = new MyLivesAdapter(mActivity);
		list_view.setAdapter(myLivesAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LiveEntity entity = (LiveEntity) myLivesAdapter
						.getItem(position);
				// Status 1 opens the live stream with 0 as the last argument, and any other status
				// opens the replay by live id.
				if (entity.getLiveStatus() == 1) {
					StreamUtil.toStreamActivity(mActivity,
							entity, 0);
				} else {
					StreamUtil
							.toReplayActivity(mActivity, entity.getLiveId());
				}
			}
		});
	}

	@Override
	protected void sendRequest(int pageNum) {
		// The host's uuid picks whose lives are listed for this page number.
		myApi.getMyLiveList(pageNum,uuid);
	}
	
	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		dismissProgressDialog();
		// The placeholder is hidden first, so each reply decides again whether it shows.
		nodata.setVisibility(View.GONE);
		switch (msg.arg1) {
		case 70001:
			BaseListResult<LiveEntity> livesResult = ((BaseResult<BaseListResult<LiveEntity>>) msg.obj)
					.getData();
			List<LiveEntity> lives=livesResult.getListContent();
			// For a non-empty page, a load-more (refreshType 2) adds to the rows and any other
			// refresh replaces them.
			if( lives!= null&& lives.size() >= 1){
				if(refreshType != 2){
					myLivesAdapter.setList(lives);
				}else{
					myLivesAdapter.addList(lives);
				}
			}else{			
				// For an empty page, an empty adapter shows the no-lives text, and load-more with
				// rows already shown only toasts that the end is reached.
				if(myLivesAdapter.getCount()<1){
					nodata.setText("暂没有直播哦");
					nodata.setVisibility(View.VISIBLE);
				}else{
					if(refreshType == 2){
						ToastUtils.ToastS("已经到头了。");
					}
				}
			}
			break;
		}
		// Runs after every reply, including ones with other arg1 codes.
		loadComplete(true);
	}

	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		dismissProgressDialog();
		nodata.setVisibility(View.GONE);
		switch (msg.arg1) {
		case 70001:
			// With no rows the error text replaces the list, and otherwise the rows stay and a
			// toast reports the failure.
			if(myLivesAdapter.getCount() < 1 ){
				nodata.setText("加载失败，请稍后再试");
				nodata.setVisibility(View.VISIBLE);
			}else{
				ToastUtils.ToastS("加载失败，请稍后再试。");
			}
			break;	
		}
		loadComplete(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
