package com.norvifen.mseelive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical layout around a list (an AdapterView), declared as its child in XML.
 * Dragging down while the child shows its top pulls out a header; dragging up while it shows its
 * bottom pulls up a footer. Released past the full height of the header or footer, the matching
 * listener is called and the view stays in the refreshing state until onHeaderRefreshComplete /
 * onFooterRefreshComplete.
 * <p>
 * The header is the first child with a negative top margin of its own height; the content and the
 * footer follow it, so changing that margin slides everything: 0 shows the header, -(header +
 * footer) shows the footer under the content.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Called once, when a downward pull is released past the full header height.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * Called once, when an upward pull is released with the footer fully shown.
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * While either bar is REFRESHING, startPull refuses every new pull until the matching complete
     * call resets that bar.
     */
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    /**
     * The end the current gesture is pulling. Only startPull sets it, and down, up and cancel
     * clear it.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    /** Part of the finger's travel that moves the header/footer. */
    private static final float DRAG_RATE = 0.5f;

    private LinearLayout mHeaderView;
    private LinearLayout mFooterView;
    private TextView mHeaderText;
    private TextView mFooterText;
    private ProgressBar mHeaderProgress;
    private ProgressBar mFooterProgress;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;

    private View mContentView;
    private int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private int mPullState = PULL_NONE;
    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // 60dp rounded to whole pixels, e.g. density 2.0 gives 60 * 2 + 0.5 = 120.5, cast to 120
        // px. The header and footer share this height.
        int height = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
        mHeaderViewHeight = height;
        mFooterViewHeight = height;

        mHeaderView = newBar();
        mHeaderProgress = (ProgressBar) mHeaderView.getChildAt(0);
        mHeaderText = (TextView) mHeaderView.getChildAt(1);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        // Hides the header above the top edge. Every pull is done by changing this one margin.
        headerParams.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, 0, headerParams);

        mFooterView = newBar();
        mFooterProgress = (ProgressBar) mFooterView.getChildAt(0);
        mFooterText = (TextView) mFooterView.getChildAt(1);
        // Sets the first labels and hides both spinners. The footer is only added to the layout in
        // onFinishInflate.
        showHeaderState(PULL_TO_REFRESH);
        showFooterState(PULL_TO_REFRESH);
    }

    /** A centred row of a small spinner and a label. */
    private LinearLayout newBar() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        bar.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(getContext());
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gap of a sixth of the bar height, e.g. 20 px at 120 px. init sets the height before it
        // calls newBar.
        textParams.leftMargin = mHeaderViewHeight / 6;
        bar.addView(text, textParams);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The footer goes after the children from XML, and the list among them is the one whose
        // top and bottom are watched.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
        // Stops at the first AdapterView found. With none, mContentView stays null and both ends
        // count as reached.
        for (int i = 0; i < getChildCount() && mContentView == null; i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                mContentView = findScrollable(child);
            }
        }
    }

    /**
     * Depth-first search for the first AdapterView, the view itself included; null when there is
     * none.
     */
    private static View findScrollable(View view) {
        if (view instanceof AdapterView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture only once it becomes a pull, so taps and list scrolls still reach the
        // child.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getRawY();
            mLastY = mDownY;
            mPullState = PULL_NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            if (startPull(ev.getRawY() - mDownY)) {
                // Once this returns true, later events go to onTouchEvent. The margin moves from
                // here, so travel within the slop is not applied.
                mLastY = ev.getRawY();
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // No child took the touch; follow it in case it turns into a pull.
            mDownY = y;
            mLastY = y;
            mPullState = PULL_NONE;
            return true;
        case MotionEvent.ACTION_MOVE:
            // A pull can still start here when no child took the down event.
            if (mPullState == PULL_NONE && startPull(y - mDownY)) {
                mLastY = y;
            }
            if (mPullState == PULL_DOWN) {
                // Moves by the step since the last event, not by the distance since the down
                // event.
                headerPrepareToRefresh(y - mLastY);
            } else if (mPullState == PULL_UP) {
                footerPrepareToRefresh(y - mLastY);
            }
            mLastY = y;
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int topMargin = getHeaderTopMargin();
            if (mPullState == PULL_DOWN) {
                // 0 means the whole header is out. A release short of that slides the header back
                // out of sight.
                if (topMargin >= 0) {
                    headerRefreshing();
                } else {
                    setHeaderTopMargin(-mHeaderViewHeight);
                }
            } else if (mPullState == PULL_UP) {
                // Example: with 120 px bars, the margin must reach -240 before the footer counts
                // as fully shown.
                if (-topMargin >= mHeaderViewHeight + mFooterViewHeight) {
                    footerRefreshing();
                } else {
                    setHeaderTopMargin(-mHeaderViewHeight);
                }
            }
            mPullState = PULL_NONE;
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Decides whether a vertical move of deltaY from the touch-down starts a pull: down at the
     * child's top, up at its bottom, with a listener for that end and nothing refreshing yet.
     */
    private boolean startPull(float deltaY) {
        // A move within the touch slop is not yet a drag, so a tap never starts a pull.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        if (deltaY > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
            mPullState = PULL_DOWN;
            return true;
        }
        if (deltaY < 0 && mOnFooterRefreshListener != null && isContentAtBottom()) {
            mPullState = PULL_UP;
            return true;
        }
        return false;
    }

    private boolean isContentAtTop() {
        if (mContentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) mContentView;
            View first = list.getChildAt(0);
            // An empty list counts as at the top, so it can still be pulled to refresh.
            return first == null
                    || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
        }
        return true;
    }

    private boolean isContentAtBottom() {
        if (mContentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) mContentView;
            View last = list.getChildAt(list.getChildCount() - 1);
            // An empty list has nothing more to load.
            return last != null && list.getLastVisiblePosition() == list.getCount() - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return true;
    }

    private void headerPrepareToRefresh(float deltaY) {
        // Clamped at the hidden position: dragging back up stops there and never slides the
        // content up.
        int top = Math.max(-mHeaderViewHeight, changeTopMargin(deltaY));
        setHeaderTopMargin(top);
        showHeaderState(top >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
    }

    private void footerPrepareToRefresh(float deltaY) {
        // Clamped at the hidden position: dragging back down stops there and never shows the
        // header.
        int top = Math.min(-mHeaderViewHeight, changeTopMargin(deltaY));
        setHeaderTopMargin(top);
        showFooterState(-top >= mHeaderViewHeight + mFooterViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
    }

    private int changeTopMargin(float deltaY) {
        // The cast truncates toward zero, so a step adds up to one pixel less than the exact
        // product.
        return (int) (getHeaderTopMargin() + deltaY * DRAG_RATE);
    }

    /** Shows the header as refreshing and calls the header listener, as a completed drag does. */
    public void headerRefreshing() {
        // Set before the listener runs, so startPull already refuses new pulls during the
        // callback.
        showHeaderState(REFRESHING);
        setHeaderTopMargin(0);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    /** Shows the footer as loading and calls the footer listener, as a completed drag does. */
    public void footerRefreshing() {
        showFooterState(REFRESHING);
        // Lifts the content by the footer's height so the footer shows beneath it.
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /** Hides the header again once the refresh it started is over. */
    public void onHeaderRefreshComplete() {
        // The same margin places both bars, so this also hides a footer that is showing.
        setHeaderTopMargin(-mHeaderViewHeight);
        showHeaderState(PULL_TO_REFRESH);
    }

    /** Hides the footer again once the load it started is over. */
    public void onFooterRefreshComplete() {
        // Returns to the header-hidden position, the same place onHeaderRefreshComplete uses.
        setHeaderTopMargin(-mHeaderViewHeight);
        showFooterState(PULL_TO_REFRESH);
    }

    /**
     * Keeps the state, shows the spinner only while refreshing and picks the label for the state.
     */
    private void showHeaderState(int state) {
        mHeaderState = state;
        mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        mHeaderText.setText(state == REFRESHING ? "正在刷新..."
                : state == RELEASE_TO_REFRESH ? "松开后刷新" : "下拉刷新");
    }

    private void showFooterState(int state) {
        mFooterState = state;
        mFooterProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        mFooterText.setText(state == REFRESHING ? "正在加载..."
                : state == RELEASE_TO_REFRESH ? "松开后加载" : "上拉加载更多");
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        // Skips the relayout when a small move leaves the margin unchanged.
        if (params.topMargin != topMargin) {
            params.topMargin = topMargin;
            // Requests a new layout, which shifts the header, the content and the footer together.
            mHeaderView.setLayoutParams(params);
            invalidate();
        }
    }
}
