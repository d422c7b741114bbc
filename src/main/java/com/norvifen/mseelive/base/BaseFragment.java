package com.norvifen.mseelive.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's fragments. A subclass may inflate mRootView itself before calling
 * super.onCreateView, which otherwise takes it from getRootView, then calls initView(). Paged
 * lists set pullRefresh in initView and call loadComplete after every reply.
 */
public abstract class BaseFragment extends Fragment
        implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    protected View mRootView;

    protected Activity mActivity;

    protected Context mContext;

    protected LayoutInflater inflater;

    protected GetDataHandler mGetDataHandler;

    protected ImageLoader imageLoader;

    /** Options for avatars and icons. */
    protected DisplayImageOptions avatarOptions;

    protected int widthPixels;

    protected int heightPixels;

    protected PullToRefreshView pullRefresh;

    /** The page last asked for, from 1. */
    protected int pageNum = 1;

    /** 0 first load or idle, 1 pull-down refresh, 2 load more (the page is appended). */
    protected int refreshType = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = activity;
        // Made in onAttach, before onCreateView, so initView can send requests; every attach gets
        // a new handler.
        mGetDataHandler = new GetDataHandler(this);
        imageLoader = ImageLoader.getInstance();
        avatarOptions = BaseActivity.imageOptions(R.drawable.default_avatar);
        widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // A root kept from an earlier onCreateView (e.g. coming back from the back stack) is
        // reused instead of being inflated again.
        if (mRootView == null) {
            mRootView = getRootView(inflater, container, savedInstanceState);
        }
        // Runs on every onCreateView, including when the root is reused, so initView must tolerate
        // running twice on the same views.
        initView();
        return mRootView;
    }

    public abstract View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void initView() {
    }

    /** Asks for the page; list fragments override it. */
    protected void sendRequest(int pageNum) {
    }

    /** A reply came: stops the pull animations; a failed load-more is asked again next time. */
    public void loadComplete(boolean ok) {
        if (pullRefresh != null) {
            pullRefresh.onHeaderRefreshComplete();
            pullRefresh.onFooterRefreshComplete();
        }
        // E.g. load-more of page 3 fails: pageNum goes back to 2, so the next pull-up asks for 3
        // again. Page 1 is never decremented.
        if (!ok && refreshType == 2 && pageNum > 1) {
            pageNum--;
        }
        refreshType = 0;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = 1;
        // A refresh always starts again from the first page.
        pageNum = 1;
        sendRequest(pageNum);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = 2;
        // Increments before asking, e.g. 1 becomes 2 and page 2 is requested.
        sendRequest(++pageNum);
    }

    /** A request answered with errorcode 0. */
    public void getDataForView(Message msg) {
    }

    /** A request answered with another errorcode, or failed (what -1, obj a String). */
    public void getDataError(Message msg) {
    }

    @Override
    public void onClick(View v) {
    }

    public void showProgressDialog() {
        // Only a BaseActivity host can show the dialog; with any other host this does nothing.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).dismissProgressDialog();
        }
    }

    /** Shows the avatar at url in iv; the fragments show only avatars (isAvatar true). */
    public void displayImage(String url, ImageView iv, boolean isAvatar) {
        imageLoader.displayImage(url, iv, avatarOptions);
    }
}
