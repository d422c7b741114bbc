/*
 * Shows a paged list of the people followed by the user whose uuid comes from the launching
 * Intent. The first page is requested from onCreate, and later pages go through sendRequest to
 * MyApi. Replies tagged 70002 fill the SearchAdapter or show the empty-list or failure text, and
 * every reply ends with loadComplete. It mirrors the fans screen except for the request code, the
 * adapter argument and the texts.
 */
package com.norvifen.mseelive.module.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseListActivity;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.search.adaper.SearchAdapter;
import com.norvifen.mseelive.module.search.entity.SearchEntity;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;

import java.util.List;

/**
 * 我关注的人Activity
 */
public class MyFollowsListActivity extends BaseListActivity {

    @ViewInject(id = R.id.list_view)
    private ListView list_view;

    private MyApi myApi;
    private SearchAdapter adapter;

    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.generic_list);
        super.onCreate(savedInstanceState);

        setTitleName("我的关注");
        settingBtn.setVisibility(View.GONE);

        myApi = new MyApi(mGetDataHandler);

        // The value is null when the "uuid" extra is missing, and it is forwarded as-is with each
        // page.
        uuid = getIntent().getStringExtra("uuid");
        sendRequest(pageNum);

    }

    @Override
    public void initView() {
        super.initView();

        list_view.setDividerHeight(0);

        // The adapter gets 1 here, where the fans screen passes 2.
        adapter = new SearchAdapter(this, 1);
        list_view.setAdapter(adapter);
    }

    @Override
    public void sendRequest(int pageNum) {
        // The progress dialog appears only when refreshType is 0.
        if (refreshType == 0) {
            showProgressDialog();
        }
        myApi.getMyFollowList(pageNum, uuid);
    }

    @Override
    public void getDataForView(Message msg) {
        super.getDataForView(msg);
        dismissProgressDialog();
        // The no-data text starts hidden and reappears only if the list would otherwise be empty.
        nodata.setVisibility(View.GONE);

        switch (msg.arg1) {
            case 70002:
                BaseListResult<SearchEntity> followsResult = (BaseListResult<SearchEntity>) ((BaseResult) msg.obj).getData();
                List<SearchEntity> follows = followsResult.getListContent();
                // For example, a null or empty page while 15 rows are shown keeps them, and with
                // refreshType 2 a toast says there is nothing more. With no rows at all, the "not
                // following anyone" text is shown.
                if (follows == null || follows.size() < 1) {
                    if (adapter.getCount() < 1) {
                        nodata.setText("暂没有关注任何人哦");
                        nodata.setVisibility(View.VISIBLE);
                    } else if (refreshType == 2) {
                        ToastUtils.ToastS("已经到头了。");
                    }
                } else if (refreshType != 2) {
                    adapter.setList(follows);
                } else {
                    adapter.addList(follows);
                }

                break;
            default:
                break;
        }
        // Runs after every reply, whatever its arg1, reporting success to the base list.
        loadComplete(true);
    }

    @Override
    public void getDataError(Message msg) {
        super.getDataError(msg);
        dismissProgressDialog();
        nodata.setVisibility(View.GONE);

        switch (msg.arg1) {
            case 70002:
                // Existing rows are kept on failure and only a toast is shown; an empty list shows
                // the failure text in their place.
                if (adapter.getCount() < 1) {
                    nodata.setText("加载失败，请稍后再试");
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.ToastS("加载失败，请稍后再试。");
                }
                break;
            default:
                break;
        }
        loadComplete(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

}
