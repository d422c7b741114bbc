/*
 * Search screen: on creation it asks SearchApi for a hot list shown in a recommendation list, and
 * tapping the edit box swaps in a result panel paged through BaseListActivity. search() starts a
 * new query only when refreshType is 0 and the trimmed keyword differs from the stored one;
 * sendRequest then asks SearchApi for one page. getDataForView routes replies by msg.arg1, with
 * 70004 filling the recommendations and 70005 replacing or appending results. The cancel button
 * clears the keyword and restores the recommendation layout after a delay posted on the same
 * handler whose pending work onDestroy clears.
 */
package com.norvifen.mseelive.module.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseListActivity;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.login.entity.ShareEntity;
import com.norvifen.mseelive.module.search.adaper.SearchAdapter;
import com.norvifen.mseelive.module.search.api.SearchApi;
import com.norvifen.mseelive.module.search.entity.SearchEntity;
import com.norvifen.mseelive.view.ShareDialog;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseListActivity {
	
	@ViewInject(id = R.id.recommend_list)
	private ListView recommendList;
	
	@ViewInject(id = R.id.search_list)
	private ListView searchList;
	
	@ViewInject(id = R.id.search_list_num)
	private TextView search_list_num;
	
	@ViewInject(id = R.id.search_list_ll)
	private LinearLayout search_list_ll;
	
	@ViewInject(id = R.id.search_icon)
	private ImageView search_icon;
	
	@ViewInject(id = R.id.search_del_icon)
	private ImageView search_del_icon;
	
	@ViewInject(id = R.id.search_hint)
	private TextView search_hint;
	
	@ViewInject(id = R.id.cancel_btn, click = "onClick")
	private TextView cancelBtn;
	
	@ViewInject(id = R.id.search_btn, click = "onClick")
	private TextView searchBtn;
	
	@ViewInject(id = R.id.editText1, click = "onClick")
	private EditText searchEdit;
	
	private SearchAdapter recommendAdapter;
	private SearchAdapter adapter;

	private String keyword;

	private SearchApi searchApi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		setTitleName("找朋友");
		settingBtn.setVisibility(View.INVISIBLE);
		okTv.setVisibility(View.VISIBLE);
		okTv.setTextColor(getResources().getColor(R.color.text_color_mlivered));
		okTv.setText("邀请朋友");
		okTv.setVisibility(View.GONE);
		
		searchApi = new SearchApi(mGetDataHandler);
		// The reply is picked up by the 70004 case in getDataForView, which fills
		// recommendAdapter.
		searchApi.getHotList(8);
	}

	@Override
	public void initView() {
		super.initView();
		
		// 默认隐藏光标，点击输入框后再显示
		searchEdit.setCursorVisible(false);
	
		recommendAdapter = new SearchAdapter(this, 0);
		recommendList.setAdapter(recommendAdapter);
		
		// Touching the result list closes the keyboard; returning false leaves the touch to the
		// list so scrolling still works.
		searchList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});
		adapter = new SearchAdapter(this, 0);
		searchList.setAdapter(adapter);
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action starts a query; returning false lets the
				// editor carry on with its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideSoftInput();
					search();
				}
				return false;
			}
		});
		
		search_del_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
	};
	
	@Override
	public void sendRequest(int pageNum) {
		// Uses the stored keyword, not the current box text, so later pages keep the query that
		// search() accepted.
		searchApi.getSearchList(keyword, pageNum);
	}
	
	private void search() {
		hideSoftInput();

		// 仅在首次加载状态下发起新的搜索
		if (refreshType == 0) {
			String keyword = searchEdit.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				ToastUtils.ToastS("请输入查询内容.");
			} else {
				// Repeating the same keyword sends nothing, e.g. searching "abc" twice makes one
				// request; cancel and a failed new search set keyword to null so the word can be
				// sent again.
				if (!keyword.equals(this.keyword)) {
					this.keyword = keyword;
					// Paging restarts so the new query begins at page 1.
					pageNum = 1;
					showProgressDialog();
					sendRequest(1);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel_btn:
			searchEdit.setText("");
			keyword = null;
			search_list_num.setText("0");
			nodata.setVisibility(View.GONE);
			// The three controls stay disabled until the delayed runnable re-enables them, so taps
			// cannot interleave with the 300 ms reset.
			searchEdit.setClickable(false);
			cancelBtn.setClickable(false);
			searchBtn.setClickable(false);
			hideSoftInput();
			// Posted on mGetDataHandler, so onDestroy's removeCallbacksAndMessages also drops it
			// if the screen closes within 300 ms.
			mGetDataHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					adapter.setList(new ArrayList<SearchEntity>());
					cancelBtn.setVisibility(View.GONE);
					searchBtn.setVisibility(View.GONE);
					search_icon.setVisibility(View.GONE);
					search_del_icon.setVisibility(View.GONE);
					search_hint.setVisibility(View.VISIBLE);
					recommendList.setVisibility(View.VISIBLE);
					search_list_ll.setVisibility(View.GONE);
					searchEdit.setCursorVisible(false);
					getActionBar().show();
					searchEdit.setClickable(true);
					cancelBtn.setClickable(true);
					searchBtn.setClickable(true);
				}
			}, 300);
			break;
		case R.id.editText1:
			// Entering search mode hides the action bar and shows the result panel; the delayed
			// runnable in the cancel branch reverses each of these changes.
			getActionBar().hide();
			cancelBtn.setVisibility(View.VISIBLE);
			searchBtn.setVisibility(View.VISIBLE);
			search_icon.setVisibility(View.VISIBLE);
			search_del_icon.setVisibility(View.VISIBLE);
			search_hint.setVisibility(View.GONE);
			recommendList.setVisibility(View.GONE);
			search_list_ll.setVisibility(View.VISIBLE);
			searchEdit.setCursorVisible(true);
			break;
		case R.id.search_btn:
			hideSoftInput();
			search();
			break;

		default:
			break;
		}
	}
	
	private void hideSoftInput() {
		Utils.closeKeyboard(searchEdit);
	}
	@Override
	public void getDataForView(Message msg) {
		// Replies that arrive once the activity is finishing are ignored, so no view is touched.
		if (!isFinishing()) {
			super.getDataForView(msg);
			dismissProgressDialog();
			switch (msg.arg1) {

			case 70004:// 热门搜索
				@SuppressWarnings("unchecked")
				BaseListResult<SearchEntity> hotsResult = ((BaseResult<BaseListResult<SearchEntity>>) msg.obj)
						.getData();
				List<SearchEntity> hots = hotsResult.getListContent();
				recommendAdapter.setList(hots);
				break;

			case 70005:// 搜索结果
				nodata.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				BaseListResult<SearchEntity> searchsResult = ((BaseResult<BaseListResult<SearchEntity>>) msg.obj)
						.getData();
				int total = searchsResult.getTotal();
				List<SearchEntity> searchs = searchsResult.getListContent();
				// A non-empty page replaces the list unless refreshType is 2, in which case it is
				// appended; only a replacing page updates the shown total.
				if (null != searchs && searchs.size() >= 1) {
					if (refreshType != 2) {
						adapter.setList(searchs);
						search_list_num.setText(total +"");
					} else {
						adapter.addList(searchs);
					}
				} else {
					// An empty page on an empty list shows the no-data view and a count of 0; on a
					// non-empty list it only toasts, with the end-of-list message when refreshType
					// is 2.
					if (adapter.getCount() < 1) {
						nodata.setText("没有搜索到数据");
						nodata.setVisibility(View.VISIBLE);
						search_list_num.setText("0");
					} else {
						if (refreshType == 2) {
							ToastUtils.ToastS("已经到头了。");
						} else if (refreshType == 0) {
							ToastUtils.ToastS("没有搜索到数据。");
						}
					}
				}
				break;
			}

			// Runs for every reply, including the hot list, so the base class always leaves its
			// loading state.
			loadComplete(true);
		}
	}
	
	@Override
	public void getDataError(Message msg) {
		if (!isFinishing()) {
			super.getDataError(msg);
			dismissProgressDialog();
			switch (msg.arg1) {
			// Only search failures change the view; any other failed request just dismisses the
			// dialog and ends loading.
			case 70005:
				nodata.setVisibility(View.GONE);
				// A failed new search leaves no keyword, so the same word can be searched again.
				if (refreshType == 0) keyword = null;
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
	}
	

	@Override
	public void setActionBarRight() {
		hideSoftInput();
		String shareContent = "我正在使用【MseeTV】App，宇宙最火爆直播平台，快来MseeTV找我吧！";
		ShareEntity shareEntity = new ShareEntity();
		shareEntity.setShareTitle("美兮直播");
		shareEntity.setShareImageUrl("");
		shareEntity.setShareContent(shareContent);
		shareEntity.setShareUrl("http://www.baidu.com");
		// The built share entity is never passed on; the dialog is opened with no listener.
		ShareDialog shareDialog = new ShareDialog(SearchActivity.this, null);
		shareDialog.show(okTv);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears every message and runnable still queued on the handler, including the cancel
		// reset, so none touch views after destruction.
		mGetDataHandler.removeCallbacksAndMessages(null);
	}
}
