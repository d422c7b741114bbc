/*
 * Binds a list of LiveEntity rows into list item views. Each row is drawn either as a full-width
 * advertisement banner or as a square live-stream card with host details. Callers fill the adapter
 * through setList, addList or clearList, and the list view then calls getView for each row.
 * getView reuses or inflates a row view, caches its child views in a LivesHolder and hands the
 * entity to setView. getView, setView and showLive share the holder field, so setView and showLive
 * act on whichever row getView bound last, and cover taps go either to WebActivity or to the
 * registered OnclickOperListener.
 */
package com.norvifen.mseelive.module.home.adaper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BAdapter;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;
import com.norvifen.mseelive.module.web.WebActivity;
import com.norvifen.mseelive.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class LivesAdapter extends BAdapter {

	/**
	 * Row most recently bound by getView; the click listeners capture setView's final parameter
	 * instead, so each keeps its own row's entity after this field moves on.
	 */
	private LiveEntity liveListItem;
	/**
	 * Adapter-owned list; setList and addList copy element references into it, so later changes to
	 * the caller's list do not reach the adapter.
	 */
	private List<LiveEntity> liveListItems = new ArrayList<LiveEntity>();
	/**
	 * Holder of the row being bound; getView sets it before setView and showLive read it, so they
	 * must not run before a getView call.
	 */
	private LivesHolder holder;
	/**
	 * Receives ToStream taps; while it is null, those taps do nothing.
	 */
	private OnclickOperListener mListener;

	public LivesAdapter(Context context) {
		super(context);
	}

	public void setOnclickOperListener(OnclickOperListener listener) {
		this.mListener = listener;
	}

	/**
	 * Clears, then copies the given rows in; none of the list methods notify the list view, so the
	 * caller must do that after changing data. A null argument makes addAll throw after the list
	 * has already been emptied.
	 */
	public void setList(List<LiveEntity> liveListItems) {
		this.liveListItems.clear();
		this.liveListItems.addAll(liveListItems);
	}

	/**
	 * Appends after the existing rows, for example a next page; duplicates are not filtered out.
	 */
	public void addList(List<LiveEntity> liveListItems) {
		this.liveListItems.addAll(liveListItems);
	}

	public void clearList() {
		liveListItems.clear();
	}

	@Override
	public int getCount() {
		return liveListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return liveListItems.get(position);
	}

	/**
	 * Position doubles as the id, so a row's id shifts when rows are inserted before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a fresh view is inflated and searched; a recycled view already carries its holder
		// as its tag, which saves the findViewById calls on every scroll.
		if (convertView == null) {
			holder = new LivesHolder();
			convertView = inflater.inflate(R.layout.item_liveslist, null);
			// Each cast must match the view type in item_liveslist, or a ClassCastException is
			// thrown here.
			holder.liveitem_divider_top = (ImageView) convertView.findViewById(R.id.liveitem_divider_top);
			holder.liveitem_top = (LinearLayout) convertView.findViewById(R.id.liveitem_top);
			holder.liveitem_icon_rl = (RelativeLayout) convertView.findViewById(R.id.liveitem_icon_rl);
			holder.liveitem_icon = (CircularImage) convertView.findViewById(R.id.liveitem_icon);
			holder.liveitem_certified = (ImageView) convertView.findViewById(R.id.liveitem_certified);
			holder.liveitem_cover = (ImageView) convertView.findViewById(R.id.liveitem_cover);
			holder.liveitem_wm = (ImageView) convertView.findViewById(R.id.liveitem_wm);
			holder.liveitem_name = (TextView) convertView.findViewById(R.id.liveitem_name);
			holder.liveitem_desc = (TextView) convertView.findViewById(R.id.liveitem_desc);
			holder.liveitem_num = (TextView) convertView.findViewById(R.id.liveitem_num);
			holder.liveitem_loc_rl = (RelativeLayout) convertView.findViewById(R.id.liveitem_loc_rl);
			holder.liveitem_loc = (TextView) convertView.findViewById(R.id.liveitem_loc);
			holder.liveitem_title = (TextView) convertView.findViewById(R.id.liveitem_title);
			convertView.setTag(holder);
		} else {
			holder = (LivesHolder) convertView.getTag();
		}

		liveListItem = liveListItems.get(position);
		// The top divider shows only above a first row whose type is exactly 0; an ad at position
		// 0 gets none, and no later row ever does.
		if (position == 0 && liveListItem.getType() == 0) {
			holder.liveitem_divider_top.setVisibility(View.VISIBLE);
		} else {
			holder.liveitem_divider_top.setVisibility(View.GONE);
		}
		setView(liveListItem);
		return convertView;
	}

	/**
	 * Sizes the cover and sets visibility on every call, because the holder may come from a
	 * recycled row that showed the other kind of item.
	 */
	private void setView(final LiveEntity liveListItem) {
		// Clears the recycled row's old cover so it is not shown while the new image loads.
		holder.liveitem_cover.setImageBitmap(null);
		holder.liveitem_cover.getLayoutParams().width = widthPixels;
		// Type 1 rows are ads and any other type is a live card; ad covers keep a 750:182 width
		// ratio, e.g. widthPixels 1080 gives 1080*182/750 = 196560/750 = 262 after integer
		// division.
		if (liveListItem.getType() == 1) {
			// 广告
			holder.liveitem_cover.getLayoutParams().height = widthPixels * 182 / 750;
			showLive(false);

			setNeedFadeIn(false);
			holder.liveitem_cover.setTag(liveListItem.getLiveCover());
			displayImage(liveListItem.getLiveCover(), holder.liveitem_cover, "image");
			// adType 0 opens the entity's streamUrl in WebActivity under the key webUrl with an
			// empty titleName; adType 1 passes the entity to the listener as ToStream; other
			// values set no new listener here.
			if (liveListItem.getAdType() == 0) {
				// 广告跳转web
				holder.liveitem_cover.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, WebActivity.class);
						intent.putExtra("webUrl", liveListItem.getStreamUrl());
						intent.putExtra("titleName", "");
						context.startActivity(intent);
					}
				});
			} else if (liveListItem.getAdType() == 1) {
				// 广告跳转直播流
				holder.liveitem_cover.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onclickOper(OnclickOperListener.OperType.ToStream, liveListItem);
						}
					}
				});
			}
		} else {
			// 主播直播
			showLive(true);
			// Live covers are square: the height equals the width.
			holder.liveitem_cover.getLayoutParams().height = widthPixels;
			holder.liveitem_name.setText(liveListItem.getNickname());

			// The location text is fixed, and its container stays hidden because showLive(true)
			// sets it to GONE.
			holder.liveitem_loc.setText("日本");
			// This check runs after showLive(true) has made the title visible, so a null or empty
			// subject still ends up hidden.
			if (TextUtils.isEmpty(liveListItem.getSubject())) {
				holder.liveitem_title.setVisibility(View.GONE);
			} else {
				holder.liveitem_title.setVisibility(View.VISIBLE);
				holder.liveitem_title.setText(liveListItem.getSubject());
			}

			// Non-empty certified text becomes the description and shows the badge; otherwise a
			// fixed fallback text is used and the badge is INVISIBLE, keeping its layout space.
			if (!TextUtils.isEmpty(liveListItem.getCertified())) {
				holder.liveitem_desc.setText(liveListItem.getCertified());
				holder.liveitem_certified.setVisibility(View.VISIBLE);
			} else {
				holder.liveitem_desc.setText("曾经很有名");
				holder.liveitem_certified.setVisibility(View.INVISIBLE);
			}

			// Concatenation turns the count into a string, because TextView.setText(int) would
			// treat the number as a string resource id.
			holder.liveitem_num.setText(liveListItem.getOnlineMember() + "");
			// liveStatus 1 gets generic_live_wm; every other value, including 3, gets
			// generic_hf_wm.
			if (liveListItem.getLiveStatus() == 1) {
				holder.liveitem_wm.setBackgroundResource(R.drawable.generic_live_wm);
			} else if (liveListItem.getLiveStatus() == 3) {
				holder.liveitem_wm.setBackgroundResource(R.drawable.generic_hf_wm);
			} else {
				holder.liveitem_wm.setBackgroundResource(R.drawable.generic_hf_wm);
			}
			// The avatar is loaded with "icon" and the cover with "image" as the last argument to
			// displayImage.
			holder.liveitem_icon.setTag(liveListItem.getAvatar());
			displayImage(liveListItem.getAvatar(), holder.liveitem_icon, "icon");

			holder.liveitem_cover.setTag(liveListItem.getLiveCover());
			setNeedFadeIn(false);
			displayImage(liveListItem.getLiveCover(), holder.liveitem_cover, "image");
			// Live covers always report ToStream with this row's entity.
			holder.liveitem_cover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onclickOper(OnclickOperListener.OperType.ToStream, liveListItem);
					}
				}
			});
		}

	}

	/**
	 * Switches the live-card parts on or off while keeping the location container GONE both ways;
	 * does nothing if no holder has been bound yet.
	 */
	private void showLive(boolean isLive) {
		if (holder != null) {
			if (isLive) {
				holder.liveitem_top.setVisibility(View.VISIBLE);
				holder.liveitem_icon_rl.setVisibility(View.VISIBLE);
				holder.liveitem_wm.setVisibility(View.VISIBLE);
				holder.liveitem_loc_rl.setVisibility(View.GONE);
				holder.liveitem_title.setVisibility(View.VISIBLE);
			} else {
				holder.liveitem_top.setVisibility(View.GONE);
				holder.liveitem_icon_rl.setVisibility(View.GONE);
				holder.liveitem_wm.setVisibility(View.GONE);
				holder.liveitem_loc_rl.setVisibility(View.GONE);
				holder.liveitem_title.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cached child views of one row, stored as that row view's tag.
	 */
	private class LivesHolder {
		public ImageView liveitem_divider_top;
		private LinearLayout liveitem_top;
		public RelativeLayout liveitem_icon_rl;
		private CircularImage liveitem_icon;
		public ImageView liveitem_certified;
		public ImageView liveitem_cover, liveitem_wm;
		public TextView liveitem_name, liveitem_desc, liveitem_num;
		public RelativeLayout liveitem_loc_rl;
		public TextView liveitem_loc;
		public TextView liveitem_title;
	}
}
