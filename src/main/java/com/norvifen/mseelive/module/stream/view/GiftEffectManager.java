/*
 * Builds the bar shown for one gift. getEffectHolder inflates the layout, keeps its parts in an
 * EffectViewHolder and fills in the sender, gift name and picture. The combo count is filled
 * separately by addContinue, which the caller can call again on the holder's llContinue to update
 * it.
 */
package com.norvifen.mseelive.module.stream.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.stream.websocket.message.WSPresent;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 礼物通道里的礼物条: 送礼人头像/昵称, "送 礼物名", 礼物图, 连击数 "x N"
 */
public class GiftEffectManager {

    /** 一个礼物条 **/
    public static class EffectViewHolder {
        public View root;
        public ImageView avatar;
        public TextView name;
        public TextView gift;
        public ImageView picture;
        /** 连击数 **/
        public LinearLayout llContinue;
    }

    private Context mContext;

    public GiftEffectManager(Context context) {
        mContext = context;
    }

    public EffectViewHolder getEffectHolder(WSPresent present) {
        EffectViewHolder holder = new EffectViewHolder();
        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied;
        // the caller adds root to its own container.
        holder.root = LayoutInflater.from(mContext).inflate(R.layout.item_live_gift_effect, null);
        holder.avatar = (ImageView) holder.root.findViewById(R.id.item_gift_effect_avatar);
        holder.name = (TextView) holder.root.findViewById(R.id.item_gift_effect_name);
        holder.gift = (TextView) holder.root.findViewById(R.id.item_gift_effect_gift);
        holder.picture = (ImageView) holder.root.findViewById(R.id.item_gift_effect_picture);
        holder.llContinue = (LinearLayout) holder.root.findViewById(R.id.item_gift_effect_continue);

        holder.name.setText(present.getFromName());
        // A null gift name gives just "送 ".
        holder.gift.setText("送 " + (present.getGiftName() == null ? "" : present.getGiftName()));
        // The avatar is loaded only when there is a portrait address; otherwise the layout's image
        // stays.
        if (!TextUtils.isEmpty(present.getFromPortrait())) {
            ImageLoader.getInstance().displayImage(present.getFromPortrait(), holder.avatar);
        }
        setPicture(holder.picture, present);
        return holder;
    }

    /**
     * 礼物图: 网络地址则加载, 否则按图片名或礼物 id 取本地图
     */
    private void setPicture(ImageView iv, WSPresent present) {
        String picture = present.getGiftPicture();
        // Any name starting with "http", including https, is loaded over the network and stops
        // here.
        if (!TextUtils.isEmpty(picture) && picture.startsWith("http")) {
            ImageLoader.getInstance().displayImage(picture, iv);
            return;
        }
        int res = 0;
        if (!TextUtils.isEmpty(picture)) {
            // Otherwise the name is looked up as a drawable in lower case (for example "Rose"
            // looks up "rose"); getIdentifier gives 0 when there is no such drawable.
            res = mContext.getResources().getIdentifier(picture.toLowerCase(), "drawable", mContext.getPackageName());
        }
        if (res == 0) {
            // The fallback is the icon that GivePresentPopup gives for the gift id.
            res = GivePresentPopup.getPresentIconRes(present.getGiftId());
        }
        // If both lookups gave 0, the image view is left unchanged.
        if (res != 0) {
            iv.setImageResource(res);
        }
    }

    /**
     * 连击数 "x N"
     */
    public void addContinue(int count, LinearLayout llContinue) {
        // The old count is removed first, so repeated calls replace it instead of stacking.
        llContinue.removeAllViews();
        // Inflated against llContinue for its layout params but not attached, then added by hand
        // below.
        TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_live_gift_continue, llContinue, false);
        // The count is at least 1: for example, 0 or -2 shows "x1" and 5 shows "x5".
        tv.setText("x" + Math.max(1, count));
        llContinue.addView(tv);
    }
}
