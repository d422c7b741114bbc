/*
 * Shows a paged list of the live streams the user follows and opens the one chosen. onCreate sets
 * the layout, builds a HomeApi bound to mGetDataHandler and requests the first page. pageNum,
 * refreshType, nodata and loadComplete come from BaseListActivity. Replies return through
 * getDataForView or getDataError with arg1 70009, where the adapter is filled or extended and the
 * empty or failure message is shown. Tapping an item goes to StreamUtil.toStreamActivity, while
 * onLiveClicked sets CurLiveInfo itself and opens LiveStreamActivity in watch mode.
 */
package com.norvifen.mseelive.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseListActivity;
import com.norvifen.mseelive.base.BaseListResult;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.module.home.adaper.LivesAdapter;
import com.norvifen.mseelive.module.home.api.HomeApi;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.stream.activity.LiveStreamActivity;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;
import com.norvifen.mseelive.module.stream.utils.StreamUtil;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;

import java.util.List;

/**
 * 我关注的直播
 */
public class MyFollowLivesActivity extends BaseListActivity {

    @ViewInject(id = R.id.list_view)
    private ListView list_view;//直播列表
    private LivesAdapter livesAdapter;//直播列表适配器
    private HomeApi homeApi;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // The layout is set before super.onCreate, and homeApi has to exist before sendRequest
        // runs, because sendRequest uses it.
        setContentView(R.layout.generic_list);
        super.onCreate(savedInstanceState);
        setTitleName("我关注的直播");
        settingBtn.setVisibility(View.GONE);
        homeApi = new HomeApi(mGetDataHandler);
        sendRequest(pageNum);
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        super.initView();
        list_view.setDividerHeight(Utils.dip2px(0));
        list_view.setDivider(null);
        livesAdapter = new LivesAdapter(this);
        list_view.setAdapter(livesAdapter);
        // Only ToStream operations are handled; the object passed is cast to LiveEntity and opened
        // with mode 0.
        livesAdapter.setOnclickOperListener(new OnclickOperListener() {

            @Override
            public void onclickOper( OperType type, Object obj ) {
                if (type == OperType.ToStream) {
                    LiveEntity live = (LiveEntity) obj;
                    StreamUtil.toStreamActivity(MyFollowLivesActivity.this, live, 0);
                }

            }
        });
    }

    /**
     * Fills CurLiveInfo first, so LiveStreamActivity starts in TYPE_WATCH with the host details
     * already set.
     */
    public void onLiveClicked( LiveEntity live ) {
        Intent intent = new Intent(this, LiveStreamActivity.class);
        intent.putExtra("live_id", live.getLiveId());
        intent.putExtra("stream_type", LiveStreamActivity.TYPE_WATCH);
        setCurrentLiveInfo(live);
        startActivity(intent);
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    //      设置当前直播信息
    //
    /////////////////////////////////////////////////////////////////////////////////
    private void setCurrentLiveInfo( LiveEntity live ) {
        // Id status 0 is set, then each host value is copied from the chosen LiveEntity into the
        // static CurLiveInfo.
        MySelfInfo.getInstance().setIdStatus(0);
        CurLiveInfo.setHostID(live.getUuid());
        CurLiveInfo.setLiveId(live.getLiveId());
        CurLiveInfo.setHostName(live.getNickname());
        CurLiveInfo.setHostAvatar(live.getAvatar());
        CurLiveInfo.setRoomNum(live.getRoomId());
        CurLiveInfo.setChatRoomId(live.getGroupId());
        // For example, 5 members online gives 6.
        CurLiveInfo.setMembers(live.getOnlineMember() + 1); //把自己也算进去
    }

    /**
     * 发送直播列表请求
     * @param page 页码
     */
    @Override
    public void sendRequest( int page ) {
        // The progress dialog is shown only when refreshType is 0, though dismissProgressDialog
        // still runs on every reply.
        if (refreshType == 0) {
            showProgressDialog();
        }
        homeApi.getFollowLiveList(page);
    }

    /**
     * 获取请求的数据
     */
    @Override
    public void getDataForView( Message msg ) {
        super.getDataForView(msg);
        // The dialog is dismissed and nodata is hidden on every reply, before the branch below
        // decides whether to show nodata again.
        dismissProgressDialog();
        nodata.setVisibility(View.GONE);
        switch (msg.arg1) {
            // 直播列表
            case 70009:
                BaseListResult<LiveEntity> livesResult = (BaseListResult<LiveEntity>) ((BaseResult) msg.obj).getData();
                List<LiveEntity> lives = livesResult.getListContent();
                // A non-empty page replaces the adapter contents unless refreshType is 2, in which
                // case it is appended as the next page.
                if (lives != null && lives.size() >= 1) {
                    if (refreshType != 2) {
                        livesAdapter.setList(lives);
                    } else {
                        livesAdapter.addList(lives);
                    }
                    livesAdapter.notifyDataSetChanged();
                } else {
                    // An empty page shows the no-data text only when the adapter holds nothing;
                    // with items already listed and refreshType 2, it means there are no more
                    // pages, and a toast says so.
                    if (livesAdapter.getCount() < 1) {
                        nodata.setText("没有找到数据。");
                        nodata.setVisibility(View.VISIBLE);
                    } else {
                        if (refreshType == 2) {
                            ToastUtils.ToastS("已经到头了。");
                        }

                    }
                }
                break;

        }
        // Runs for any arg1, 70009 or not, and reports success with true.
        loadComplete(true);
    }

    /**
     * 请求数据失败
     */
    @Override
    public void getDataError( Message msg ) {
        super.getDataError(msg);
        dismissProgressDialog();
        nodata.setVisibility(View.GONE);
        switch (msg.arg1) {
            // 直播列表
            case 70009:
                // With nothing listed, the error goes into nodata; otherwise the current items
                // stay and a toast reports the failure.
                if (livesAdapter.getCount() < 1) {
                    nodata.setText("加载失败，请稍后再试。");
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.ToastS("加载失败，请稍后再试。");
                }
                break;

        }
        // loadComplete gets false here and true in getDataForView.
        loadComplete(false);
    }

}
