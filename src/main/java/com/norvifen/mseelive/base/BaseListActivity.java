package com.norvifen.mseelive.base;

import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.view.PullToRefreshView;

/**
 * A screen with a paged list in a PullToRefreshView (R.id.list_pull_refresh, as in generic_list)
 * and an empty-list text (R.id.nodata). Pulling down reloads page 1, pulling up loads the next
 * page; subclasses call loadComplete after every reply.
 */
public abstract class BaseListActivity extends BaseActivity
        implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /** The page last asked for, from 1. */
    protected int pageNum = 1;

    /** 0 first load or idle, 1 pull-down refresh, 2 load more (the page is appended). */
    protected int refreshType = 0;

    protected TextView nodata;

    private PullToRefreshView pullRefresh;

    @Override
    public void initView() {
        // Runs after BaseActivity has bound the views. A subclass that overrides initView must
        // call super, or the pull listeners are never set.
        super.initView();
        nodata = (TextView) findViewById(R.id.nodata);
        pullRefresh = (PullToRefreshView) findViewById(R.id.list_pull_refresh);
        // Without this view there are no pull callbacks, and loadComplete only resets the
        // counters.
        if (pullRefresh != null) {
            pullRefresh.setOnHeaderRefreshListener(this);
            pullRefresh.setOnFooterRefreshListener(this);
        }
    }

    /** Asks for the page. */
    public abstract void sendRequest(int pageNum);

    /** A reply came: stops the pull animations; a failed load-more is asked again next time. */
    public void loadComplete(boolean ok) {
        if (pullRefresh != null) {
            pullRefresh.onHeaderRefreshComplete();
            pullRefresh.onFooterRefreshComplete();
        }
        // E.g. load-more of page 3 fails: pageNum goes back to 2, so the next pull-up asks for 3
        // again.
        if (!ok && refreshType == 2 && pageNum > 1) {
            pageNum--;
        }
        refreshType = 0;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = 1;
        pageNum = 1;
        sendRequest(pageNum);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = 2;
        // Increments before asking, e.g. 2 becomes 3.
        sendRequest(++pageNum);
    }
}
