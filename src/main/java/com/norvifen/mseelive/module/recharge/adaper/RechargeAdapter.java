/*
 * Supplies the rows of a recharge list from a list of RechargeEntity items, one row per entry.
 * Each row fills three text views from its entity. The price view carries that entity as its tag
 * and gets the shared click listener, so the listener can read which item was tapped through
 * getTag. setList replaces the backing list and addList appends to it, and both refresh the list
 * view. Rows are recycled through a ViewHolder kept as each row view's tag.
 */
package com.norvifen.mseelive.module.recharge.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BAdapter;
import com.norvifen.mseelive.module.recharge.entity.RechargeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:充值Adapter
 * 
 */
public class RechargeAdapter extends BAdapter {

	/**
	 * Starts as an empty list so getCount returns 0 before any data arrives.
	 */
	private List<RechargeEntity> recharges = new ArrayList<RechargeEntity>();
	private Context context;
	private LayoutInflater inflater;
	private OnClickListener onclick;
	
	public RechargeAdapter(Context context, OnClickListener onclick) {
		super(context);
		this.context = context;
		this.onclick = onclick;
		setNeedFadeIn(false);
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<RechargeEntity> recharges) {
		// Keeps the caller's list itself, not a copy, so a later addList appends into that same
		// list; passing null makes getCount throw.
		this.recharges = recharges;
		notifyDataSetChanged();
	}

	public void addList(List<RechargeEntity> recharges) {
		// addAll throws if the list handed to setList cannot be modified.
		this.recharges.addAll(recharges);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recharges.size();
	}

	@Override
	public Object getItem(int position) {
		return recharges.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an item when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Views are inflated and looked up only when no recycled row is offered; otherwise the
		// holder saved in the tag is reused.
		if(null == convertView){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_rechargelist, null);
			
			holder.recharge_mbnum = (TextView)convertView.findViewById(R.id.recharge_mbnum);
			holder.recharge_desc = (TextView)convertView.findViewById(R.id.recharge_desc);
			holder.recharge_money = (TextView)convertView.findViewById(R.id.recharge_money);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		RechargeEntity rechargeEntity = (RechargeEntity) getItem(position);
		
		// String concatenation adds the fixed suffix to the raw value, e.g. mn "6" shows as "6元";
		// a null field prints as "null" plus the suffix.
		holder.recharge_mbnum.setText(rechargeEntity.getMb()+"美币");
		holder.recharge_desc.setText(rechargeEntity.getDesc());
		holder.recharge_money.setText(rechargeEntity.getMn()+"元");
		
		// The tag is reset on every call because a recycled row would otherwise still carry the
		// entity of the row it showed before.
		holder.recharge_money.setTag(rechargeEntity);
		holder.recharge_money.setOnClickListener(onclick);
		
		return convertView;
	}

	class ViewHolder {
		TextView recharge_mbnum;
		TextView recharge_desc;
		TextView recharge_money;
	}
}
