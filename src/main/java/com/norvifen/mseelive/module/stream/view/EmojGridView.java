/*
 * Shows one page of emoji in a grid of COLUMNS columns. The grid keeps its own list that the inner
 * adapter reads. A tap looks up the emoji by its position in that list and passes it to the
 * current listener. setEmojicons replaces both the list and the listener and then refreshes the
 * grid.
 */
package com.norvifen.mseelive.module.stream.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.emoj.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页表情: 表情按格子排列, 点击把所选表情交给 OnEmojiconClickedListener
 */
public class EmojGridView extends GridView {

    /** 每行表情数 **/
    public static final int COLUMNS = 7;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * A copy owned by the grid: later changes to the caller's list do not show until setEmojicons
     * is called again.
     */
    private final List<Emojicon> mEmojicons = new ArrayList<Emojicon>();

    private OnEmojiconClickedListener mListener;

    private final EmojAdapter mAdapter = new EmojAdapter();

    public EmojGridView(Context context, List<Emojicon> emojicons, OnEmojiconClickedListener listener) {
        super(context);
        // Field initializers run before the constructor body, so mAdapter already exists when init
        // attaches it.
        init();
        setEmojicons(emojicons, listener);
    }

    private void init() {
        setNumColumns(COLUMNS);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null listener means taps are ignored. Adapter positions equal indexes in
                // mEmojicons, so position is used directly.
                if (mListener != null) {
                    mListener.onEmojiconClicked(mEmojicons.get(position));
                }
            }
        });
    }

    public void setEmojicons(List<Emojicon> emojicons, OnEmojiconClickedListener listener) {
        mEmojicons.clear();
        // A null list leaves the page empty.
        if (emojicons != null) {
            mEmojicons.addAll(emojicons);
        }
        mListener = listener;
        mAdapter.notifyDataSetChanged();
    }

    private class EmojAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEmojicons.size();
        }

        @Override
        public Object getItem(int position) {
            return mEmojicons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when there is none to reuse. The text is set every time
            // because a reused view still shows its previous emoji.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_live_stream_emoji, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.item_live_emoji_text);
            tv.setText(mEmojicons.get(position).getEmoji());
            return convertView;
        }
    }
}
