/*
 * Shows a paged list of one user's fans, using the uuid held by the host HostPageActivity. The
 * root view is built once; at that point MyApi is created on mGetDataHandler and the first page is
 * requested. Results come back through getDataForView or getDataError, keyed by msg.arg1 70003. A
 * refreshType of 2 appends a page, and any other value replaces the rows. The values pageNum,
 * refreshType, pullRefresh and mRootView and the loadComplete method come from BaseFragment.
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

public class HostFansFragment extends BaseFragment {
	private ListView list_view;
	private SearchAdapter adapter;
	private TextView nodata;
	private MyApi myApi;
	private String uuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the host activity to be HostPageActivity, or the cast throws. The uuid is read
		// once, before any view exists, and every page request uses it.
		uuid=((HostPageActivity)getActivity()).uuid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept. Later calls after a view teardown return the
		// same view without sending a new request, so the list keeps its rows.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.generic_list, null);
			super.onCreateView(inflater, container, savedInstanceState);
			// myApi must exist before sendRequest, because sendRequest calls through it.
			myApi = new MyApi(mGetDataHandler);
			sendRequest(pageNum);
		}
		// A kept view may still be attached to its previous container. Android throws when a view
		// that has a parent is added again, so it is detached first.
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
		adapter = new SearchAdapter((BaseActivity) mActivity, 4);
		list_view.setAdapter(adapter);
	}

	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		dismissProgressDialog();
		nodata.setVisibility(View.GONE);
		// Only code 70003 is handled; any other code still reaches loadComplete(true) below.
		switch (msg.arg1) {
		case 70003:
			BaseListResult<SearchEntity> fansResult = ((BaseResult<BaseListResult<SearchEntity>>) msg.obj).getData();
			List<SearchEntity> fans = fansResult.getListContent();
			// Empty page: if no rows are shown, the placeholder appears. If rows are shown, a
			// footer load reports the end with a toast, and a header refresh leaves the old rows
			// untouched, because break skips setList.
			if (fans == null || fans.size() < 1) {
				if (adapter.getCount() < 1) {
					nodata.setText("暂没有粉丝哦");
					nodata.setVisibility(View.VISIBLE);
				} else {
					// 2: footer (load more) refresh
					if (refreshType == 2) {
						ToastUtils.ToastS("已经到头了。");
					}
				}
				break;
			}
			// A header refresh or the first load replaces the rows, while a footer load appends
			// the next page.
			if (refreshType != 2) {
				adapter.setList(fans);
			} else {
				adapter.addList(fans);
			}
			break;
		}
		loadComplete(true);
	}

	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		dismissProgressDialog();
		nodata.setVisibility(View.GONE);
		switch (msg.arg1) {
		case 70003:
			// The placeholder is used only when the list is empty; otherwise a toast is shown, so
			// existing rows stay visible.
			if (adapter.getCount() < 1) {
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
	protected void sendRequest(int pageNum) {
		myApi.getMyFansList(pageNum, uuid);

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
		// Returns null; the layout is built in onCreateView instead.
		return null;
	}

}
