/*
 * Binds a list of LiveEntity records to list rows, one inflated item_myliveslist row per entry,
 * showing a cover image, nickname, relative start time and viewer count. Callers supply data
 * through setList or addList, and both trigger a redraw. getView then reads the entry by position
 * and reuses row views through a ViewHolder kept in each view's tag.
 */
package com.norvifen.mseelive.module.my.adaper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BAdapter;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyLivesAdapter extends BAdapter {

	private Context context;
	private int bgcolor;
	private LayoutInflater inflater;
	/**
	 * Starts as an empty list, so getCount returns 0 and addList works before any setList call.
	 * setList replaces this reference with the caller's own list, and later addList calls append
	 * to that same list object.
	 */
	private List<LiveEntity> lives = new ArrayList<LiveEntity>();

	public MyLivesAdapter(Context context) {
		super(context);
		this.context = context;
		this.bgcolor = context.getResources().getColor(R.color.transparent);
		setNeedFadeIn(false);
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<LiveEntity> lives) {
		this.lives = lives;
		notifyDataSetChanged();
	}

	public void addList(List<LiveEntity> lives) {
		this.lives.addAll(lives);
		notifyDataSetChanged();
	}

	/**
	 * The color is only read when a row is first inflated, so a new value reaches rows created
	 * after this call, not rows already built.
	 */
	public void setBgcolor(int bgcolor) {
		this.bgcolor = bgcolor;
	}

	@Override
	public int getCount() {
		return lives.size();
	}

	@Override
	public Object getItem(int position) {
		return lives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A null parent means the row root's layout_* attributes are not applied by the
			// inflater.
			convertView = inflater.inflate(R.layout.item_myliveslist, null);
			holder.mylives_rl = (RelativeLayout) convertView.findViewById(R.id.mylives_rl);
			holder.mylives_rl.setBackgroundColor(bgcolor);
			holder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon); // 用户头像
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name); // 用户名
			holder.user_livetime = (TextView) convertView.findViewById(R.id.user_livetime); // 直播时间
			holder.user_livenum = (TextView) convertView.findViewById(R.id.user_livenum); // 观看人数
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveEntity liveEntity = (LiveEntity) getItem(position);
		// The cover URL is stored on the image view before loading, so a reused view carries the
		// URL of the row it now shows.
		holder.user_icon.setTag(liveEntity.getLiveCover());
		displayImage(liveEntity.getLiveCover(), holder.user_icon, "image");
		holder.user_name.setText(liveEntity.getNickname() == null ? "--" : liveEntity.getNickname());// 用户名
		// 直播时间
		if (!TextUtils.isEmpty(liveEntity.getCtime())) {
			try {
				long time = Long.parseLong(liveEntity.getCtime());
				holder.user_livetime.setText(StringUtils.getFriendlyTimeDiff2(
						time * 1000, new Date().getTime()));
			} catch (Exception e) {
				holder.user_livetime.setText("未知");
			}
		} else {
			holder.user_livetime.setText("未知");
		}
		// 观看人数
		holder.user_livenum
				.setText(liveEntity.getTotalOnlineMember() == null ? "--"
						: liveEntity.getTotalOnlineMember() + "人");

		return convertView;
	}

	class ViewHolder {
		RelativeLayout mylives_rl;
		ImageView user_icon;
		TextView user_name;// 用户名
		TextView user_livetime;// 直播时间
		TextView user_livenum;// 观看人数
	}
}
