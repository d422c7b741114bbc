/*
 * Shows a paged list of the accounts one user follows, using the uuid held by the host
 * HostPageActivity. It follows the same flow as the fans list: the root view is built once, the
 * first page is requested through MyApi on mGetDataHandler, and results return keyed by msg.arg1
 * 70002. A refreshType of 2 appends a page, and any other value replaces the rows. Unlike the fans
 * list, both result callbacks stop early once the host activity is finishing.
 */
package com.norvifen.mseelive.module.hostpage.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseFragment;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.search.adaper.SearchAdapter;
import com.norvifen.mseelive.module.search.entity.SearchEntity;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.view.PullToRefreshView;

import java.util.List;

public class HostFollowsFragment extends BaseFragment {
	private ListView list_view;
	private SearchAdapter adapter;
	private TextView nodata;
	private MyApi myApi;
	private String uuid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a HostPageActivity host; the uuid read here is used for every request.
		uuid=((HostPageActivity)getActivity()).uuid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and requests only on the first call, so a recreated view keeps its loaded rows.
		if (mRootView == null) {
			mRootView =  inflater.inflate(
					R.layout.generic_list, null);
			super.onCreateView(inflater, container, savedInstanceState);
			myApi = new MyApi(mGetDataHandler);
			// Runs after myApi is assigned, since sendRequest calls through it.
			sendRequest(pageNum);
		}
		// The kept view must leave its old parent before it is returned, or adding it again
		// throws.
		ViewGroup p = (ViewGroup) mRootView.getParent();
		if (p != null) {
			p.removeView(mRootView);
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
		list_view.setDividerHeight(0);
		adapter = new SearchAdapter((BaseActivity) mActivity, 3);
		list_view.setAdapter(adapter);
	}

	@Override
	public void getDataForView(Message msg) {
		// Once the activity is finishing, a late response changes nothing; loadComplete is skipped
		// as well, so the pull-refresh state is left as is.
		if (mActivity.isFinishing()) {
			return;
		}
		super.getDataForView(msg);
		dismissProgressDialog();
		nodata.setVisibility(View.GONE);
		switch (msg.arg1) {
		// Only code 70002 is handled; any other code falls through to loadComplete(true).
		case 70002:
			BaseListResult<SearchEntity> followsResult = ((BaseResult<BaseListResult<SearchEntity>>) msg.obj).getData();
			List<SearchEntity> follows = followsResult.getListContent();
			// An empty result shows the placeholder only when the list has no rows. With rows
			// present, only a footer load toasts the end, and a header refresh keeps the old rows.
			if (follows == null || follows.size() < 1) {
				if (adapter.getCount() < 1) {
					nodata.setText("暂没有关注任何人哦");
					nodata.setVisibility(View.VISIBLE);
				} else {
					// 2: footer (load more) refresh
					if (refreshType == 2) {
						ToastUtils.ToastS("已经到头了。");
					}
				}
				break;
			}
			// A footer load (refreshType 2) appends; anything else replaces the whole list.
			if (refreshType != 2) {
				adapter.setList(follows);
			} else {
				adapter.addList(follows);
			}
			break;
		}
		loadComplete(true);
	}

	@Override
	public void getDataError(Message msg) {
		if (mActivity.isFinishing()) {
			return;
		}
		super.getDataError(msg);
		dismissProgressDialog();
		nodata.setVisibility(View.GONE);
		switch (msg.arg1) {
		case 70002:
			// The placeholder is used only when no rows are shown; otherwise a toast keeps the
			// existing rows visible.
			if (adapter.getCount() < 1) {
				nodata.setText("加载失败，请稍后再试");
				nodata.setVisibility(View.VISIBLE);
			} else {
				ToastUtils.ToastS("加载失败，请稍后再试。");
			}

			break;

		}
		// Passes false, unlike the success path, which passes true.
		loadComplete(false);

	}

	@Override
	protected void sendRequest(int pageNum) {
		// Requests page pageNum of the follow list for the stored uuid; the reply arrives on
		// mGetDataHandler.
		myApi.getMyFollowList(pageNum, uuid);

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
	@Override
	public View getRootView(LayoutInflater inflater, ViewGroup container,
			Bundle saved) {
		// Returns null; the view comes from onCreateView.
		return null;
	}

}
