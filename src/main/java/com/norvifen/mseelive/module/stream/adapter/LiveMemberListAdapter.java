/*
 * Binds each UserInfo in the caller's member list to a recycled row holding an avatar and a level
 * badge. The holder is stored as the view's tag, so findViewById runs only when a row is first
 * inflated. Avatars load through Universal Image Loader, with a local default image when the URL
 * is empty.
 */
package com.norvifen.mseelive.module.stream.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.utils.LevelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播间顶部的观众头像列表(单行 GridView), 头像右下角为财富等级
 */
public class LiveMemberListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference; changes to the caller's list show after notifyDataSetChanged.
     */
    private List<UserInfo> mMembers;

    public LiveMemberListAdapter(Context context, List<UserInfo> members) {
        mContext = context;
        mMembers = members;
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_stream_member, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_live_member_avatar);
            holder.level = (ImageView) convertView.findViewById(R.id.item_live_member_level);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo member = mMembers.get(position);
        if (!TextUtils.isEmpty(member.getAvatar())) {
            ImageLoader.getInstance().displayImage(member.getAvatar(), holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.live_stream_default_avatar);
        }
        int levelRes = LevelUtil.getStreamChatLevelResNum(mContext, member.getLevel());
        // A zero resource id means no badge for this level, so the view is hidden rather than left
        // showing a recycled row's badge.
        if (levelRes != 0) {
            holder.level.setImageResource(levelRes);
            holder.level.setVisibility(View.VISIBLE);
        } else {
            holder.level.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        ImageView level;
    }
}
