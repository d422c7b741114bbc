/*
 * Shows a contribution ranking in a half-screen bottom popup. The constructor keeps the caller's
 * list reference; show and refresh copy its current contents into mShown. mShown alone feeds the
 * adapter, the empty label and row clicks. Tapping a row passes that user to the
 * OnclickOperListener as ToPersonalPage, and the close button dismisses.
 */
package com.norvifen.mseelive.module.stream.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;
import com.norvifen.mseelive.utils.LevelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 美钻贡献榜: 显示调用者给的榜单(由 LiveStreamActivity 向服务端(40000)取得)。
 * 列表显示自己的副本, 调用者的榜单被替换后由 refresh() 更新正在显示的列表
 */
public class StreamDonationPop {

    private Context mContext;

    /** 调用者的榜单 **/
    private List<UserInfo> mData;

    /** 正在显示的榜单 **/
    private final List<UserInfo> mShown = new ArrayList<UserInfo>();

    private PopupWindow mPopup;

    /**
     * Shown instead of the list when mShown is empty, including when the caller's list is null.
     */
    private TextView mEmpty;

    private DonationAdapter mAdapter;

    /**
     * Optional; row taps are ignored while it is null.
     */
    private OnclickOperListener mListener;

    /** roomId 未使用: 榜单由调用者取得 **/
    public StreamDonationPop(Context context, List<UserInfo> data, int roomId) {
        mContext = context;
        // Kept by reference and never reassigned, so refresh only sees changes the caller makes to
        // this same list object.
        mData = data;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_live_donation, null);
        // Height fixed at half the screen height, e.g. a 1920 px screen gives 960 px.
        mPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2);
        mPopup.setBackgroundDrawable(new ColorDrawable(0));
        mPopup.setFocusable(true);
        mPopup.setOutsideTouchable(true);
        mPopup.setAnimationStyle(R.style.PopupAnimation);

        mEmpty = (TextView) contentView.findViewById(R.id.popup_donation_empty);
        ListView listView = (ListView) contentView.findViewById(R.id.popup_donation_list);
        mAdapter = new DonationAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // Indexes mShown, the list the rows were drawn from, so the user matches the
                    // tapped row even if the caller's list has changed since.
                    mListener.onclickOper(OnclickOperListener.OperType.ToPersonalPage, mShown.get(position));
                }
            }
        });
        contentView.findViewById(R.id.popup_donation_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnclickOperListener(OnclickOperListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public void dismiss() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /** 调用者的榜单已被替换: 正在显示时一并刷新 **/
    public void refresh() {
        // A hidden popup is skipped; show copies fresh data when it next opens.
        if (mPopup.isShowing()) {
            setShown(mData);
        }
    }

    public void show(View anchor) {
        // Already visible: no re-copy, so only refresh updates an open popup.
        if (mPopup.isShowing()) {
            return;
        }
        setShown(mData);
        mPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void setShown(List<UserInfo> list) {
        // Copying rather than sharing keeps the adapter apart from changes to the caller's list
        // between refreshes.
        mShown.clear();
        if (list != null) {
            mShown.addAll(list);
        }
        // The notify and the empty-label toggle both follow from the same mShown.
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(mShown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads mShown directly, so the notify in setShown is all it needs.
     */
    private class DonationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public Object getItem(int position) {
            return mShown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_donation, parent, false);
            }
            // Rank is position plus one, so the caller's list order is the ranking; the diamond
            // count below falls back and clamps, e.g. diamond_num 0 with num_diamonds −3 shows 0.
            UserInfo user = mShown.get(position);
            ((TextView) convertView.findViewById(R.id.item_donation_rank)).setText(String.valueOf(position + 1));
            ((TextView) convertView.findViewById(R.id.item_donation_nickname)).setText(user.getNickname());
            // 贡献数为 diamond_num, 没有时用 num_diamonds
            long diamonds = user.getDiamondNum() > 0 ? user.getDiamondNum() : Math.max(0, user.getNumDiamonds());
            ((TextView) convertView.findViewById(R.id.item_donation_diamonds)).setText("贡献 " + diamonds + " 美钻");
            // Rows are recycled, so empty avatars get the default image explicitly and an earlier
            // row's picture does not linger.
            ImageView avatar = (ImageView) convertView.findViewById(R.id.item_donation_avatar);
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance().displayImage(user.getAvatar(), avatar);
            } else {
                avatar.setImageResource(R.drawable.live_stream_default_avatar);
            }
            // The level icon is hidden when LevelUtil returns 0 and shown otherwise, which again
            // resets recycled rows.
            ImageView level = (ImageView) convertView.findViewById(R.id.item_donation_level);
            int levelRes = LevelUtil.getWealthLevelDrawableRes(mContext, user.getLevel());
            if (levelRes != 0) {
                level.setImageResource(levelRes);
                level.setVisibility(View.VISIBLE);
            } else {
                level.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
