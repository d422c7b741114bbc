/*
 * Splits the emoji list into pages of PAGE_SIZE and builds a new EmojGridView for a page each time
 * the pager asks for one. Each grid gets a sublist view of that page and the shared click
 * listener. destroyItem removes the page view. getCount rounds up and never returns less than one,
 * so an empty list still gives one empty page.
 */
package com.norvifen.mseelive.module.stream.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norvifen.mseelive.module.emoj.emoji.Emojicon;
import com.norvifen.mseelive.module.stream.view.EmojGridView;

import java.util.List;

/**
 * 表情分页: 每页一个 EmojGridView (3 行 x 7 列), 至少一页
 */
public class EmojisPagerAdapter extends PagerAdapter {

    /** 每页表情数 **/
    public static final int PAGE_SIZE = EmojGridView.COLUMNS * 3;

    private Context mContext;

    private List<Emojicon> mEmojicons;

    private EmojGridView.OnEmojiconClickedListener mListener;

    public EmojisPagerAdapter(Context context, List<Emojicon> emojicons, EmojGridView.OnEmojiconClickedListener listener) {
        mContext = context;
        mEmojicons = emojicons;
        mListener = listener;
    }

    @Override
    public int getCount() {
        int size = mEmojicons == null ? 0 : mEmojicons.size();
        // With PAGE_SIZE 21, for example, 22 emojis give (22+20)/21 = 2 pages, and 0 emojis give
        // max(1, 0) = 1.
        return Math.max(1, (size + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Both ends are clamped to the list size, so the last page takes the remainder and the
        // page of an empty list gets an empty sublist.
        int from = Math.min(position * PAGE_SIZE, mEmojicons.size());
        int to = Math.min(from + PAGE_SIZE, mEmojicons.size());
        EmojGridView page = new EmojGridView(mContext, mEmojicons.subList(from, to), mListener);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
