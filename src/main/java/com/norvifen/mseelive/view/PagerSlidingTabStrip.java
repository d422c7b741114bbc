/*
 * Builds one tab per adapter page in a horizontal container and keeps that row in step with a
 * ViewPager. setViewPager must come first: it installs the inner listener on the pager and calls
 * notifyDataSetChanged, which reads the adapter. The listener records the page position and the
 * scroll fraction that onDraw uses to place the sliding line, scrolls the row so the current tab
 * stays in view, restyles the tabs on selection, and then forwards each event to the optional
 * delegate.
 */
package com.norvifen.mseelive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one per page, sharing the width, with a line under the current tab
 * that follows the pager while it scrolls. A tab click shows its page. When the adapter is a
 * ViewTabProvider its views are the tabs and their first ImageView shows the selected or the
 * unselected image; otherwise each tab is the page title as text.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Lets an adapter supply its own tab views; as the selection changes, the two image resources
     * are set on the first ImageView found in the tab, searching depth first.
     */
    public interface ViewTabProvider {
        View getPageTitleView(int position);

        int getSelectedImageResource(int position);

        int getUnselectedImageResource(int position);
    }

    /**
     * The indicator and the selected text share one colour; the underline is a translucent black
     * drawn across the whole container.
     */
    private static final int INDICATOR_COLOR = 0xFFFF5A78;
    private static final int UNDERLINE_COLOR = 0x1A000000;
    private static final int TEXT_COLOR_SELECTED = 0xFFFF5A78;
    private static final int TEXT_COLOR = 0xFF666666;

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;
    /**
     * Gets every pager event after the strip has handled it, since the pager itself holds only the
     * strip's listener.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * Set by notifyDataSetChanged and by onPageScrolled; onDraw reads these to place the
     * indicator.
     */
    private int tabCount;
    private int currentPosition;
    private float currentPositionOffset;

    private final int indicatorHeight;
    private final int underlineHeight;
    private final int scrollOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the strip's width, so the weighted tabs share
        // that width when they would not fill it alone.
        setFillViewport(true);
        // Without this a ViewGroup with no background may skip onDraw, and neither line would
        // appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // At density 3: indicator 6 px, underline 1 px (1.5 truncated), scroll offset 156 px.
        indicatorHeight = (int) (2 * density + 0.5f);
        underlineHeight = Math.max(1, (int) (0.5f * density));
        scrollOffset = (int) (52 * density + 0.5f);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // This replaces any listener already set on the pager; other code should listen through
        // this strip's setOnPageChangeListener instead.
        pager.setOnPageChangeListener(pageListener);
        // The pager must have its adapter before this call, since the rebuild reads it.
        notifyDataSetChanged();
    }

    /** The listener gets the pager's page changes after the strip has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab;
            if (adapter instanceof ViewTabProvider) {
                // A view can have only one parent, so a view the provider reuses is detached below
                // before addTab adds it again.
                tab = ((ViewTabProvider) adapter).getPageTitleView(i);
                // A provider may hand back the same view on every call.
                if (tab.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tab.getParent()).removeView(tab);
                }
            } else {
                TextView text = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                text.setText(title == null ? "" : title);
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tab = text;
            }
            addTab(i, tab);
        }
        // Adopts the pager's current page with no scroll fraction, so the indicator starts under
        // that tab.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles(currentPosition);
        // Posted so the scroll runs after the new tabs have been laid out and their left edges are
        // known.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the container.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    /** Marks the tab at position as selected and every other one as not. */
    private void updateTabStyles(int position) {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Selection goes by child index, which matches the page position because the tabs are
            // added in page order.
            boolean selected = i == position;
            tab.setSelected(selected);
            if (adapter instanceof ViewTabProvider) {
                ImageView icon = findImageView(tab);
                if (icon != null) {
                    ViewTabProvider provider = (ViewTabProvider) adapter;
                    icon.setImageResource(selected ? provider.getSelectedImageResource(i)
                            : provider.getUnselectedImageResource(i));
                }
            } else if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(selected ? TEXT_COLOR_SELECTED : TEXT_COLOR);
            }
        }
    }

    private static ImageView findImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Keeps the target tab scrollOffset pixels from the left edge: at density 3 a tab at left
        // 400 with offset 0 scrolls to 244; only the first tab at rest scrolls to its own left
        // edge.
        int newScrollX = tab.getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or before any tabs exist.
        if (isInEditMode() || tabCount == 0 || tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(UNDERLINE_COLOR);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        // The line runs under the current tab, sliding towards the next one as the pager scrolls.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend towards the next tab: with the current tab at 0 to 200, the next at 200
            // to 400 and offset 0.25, the line runs from 50 to 250.
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        paint.setColor(INDICATOR_COLOR);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls by the same fraction of the current tab's width, so the row moves along
                // with the pager.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, snaps the row to the settled page with no fraction.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only a selection changes the tab styles; scrolling just moves the indicator.
            updateTabStyles(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
