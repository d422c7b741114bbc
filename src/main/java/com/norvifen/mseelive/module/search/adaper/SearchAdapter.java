/*
 * Binds a list of SearchEntity users to rows showing nickname, avatar, sex, charm and wealth level
 * icons and a follow button. Tapping a row opens HostPageActivity, and tapping the button follows
 * or unfollows the user. listType is fixed at construction and picks the row styling once for each
 * inflated view. The follow button sends a request through MyApi with this adapter's handler, and
 * the reply's position and otype flow back through refresh, which changes the stored isFollowed
 * flag and redraws. The adapter owns its list and changes it only through setList, addList and
 * remove.
 */
package com.norvifen.mseelive.module.search.adaper;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BAdapter;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.http.StatusCode;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.search.entity.SearchEntity;
import com.norvifen.mseelive.utils.LevelUtil;
import com.norvifen.mseelive.utils.NetUtils;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.view.CircularImage;
import com.norvifen.mseelive.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BAdapter{
	/**
	 * Callers' items are copied in with clear and addAll, so later structural changes to a
	 * caller's list do not reach the adapter.
	 */
	private List<SearchEntity> users = new ArrayList<SearchEntity>();
	private BaseActivity context;
	private int listType;
	private String myuuid;

	public SearchAdapter(BaseActivity context, int listType) {
		super(context);
		this.context = context;
		this.listType = listType;
		// The signed-in user's uuid is read once here; the follow button compares it to the row's
		// uuid to refuse a self-follow.
		myuuid = SPUtils.getString("X-MSee-UUID");
		this.setNeedFadeIn(false);
	}

	public void setList(List<SearchEntity> users) {
		this.users.clear();
		this.users.addAll(users);
		this.notifyDataSetChanged();
	}

	public void addList(List<SearchEntity> users) {
		this.users.addAll(users);
		this.notifyDataSetChanged();
	}

	/**
	 * Takes an index, not an entity, so an index out of range throws from List.remove.
	 */
	public void remove(int position){
		users.remove(position);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Layout tweaks depend only on listType, so they run once at inflation and survive
		// recycling, while per-item data is rebound below on every call.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_searchlist, null);
			holder.theuserRl = (RelativeLayout) view.findViewById(R.id.theuser_rl);
			holder.userName = (TextView) view.findViewById(R.id.user_name);
			holder.userIcon = (CircularImage) view.findViewById(R.id.user_icon);
			holder.userLvlIcon = (ImageView) view.findViewById(R.id.user_lvl_icon);
			holder.userLvl = (ImageView) view.findViewById(R.id.user_lvl);
			holder.user_sex_icon = (ImageView) view.findViewById(R.id.user_sex_icon);
			holder.attentionBtn = (ImageView) view.findViewById(R.id.attention_btn);
			holder.userLineIv = (ImageView) view.findViewById(R.id.user_line_iv);
			// Type 0 aligns the divider with the user info block, types 3 and 4 clear the row
			// background, and type 5 hides the follow button; types 1, 2 and any other value keep
			// the layout as inflated.
			if(listType == 0){
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.userLineIv.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.user_info_ll);
			} else if (listType == 1) {
				
			} else if (listType == 2) {
				
			} else if (listType == 3) {
				holder.theuserRl.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			} else if (listType == 4) {
				holder.theuserRl.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			} else if (listType == 5){ //黑名单
				holder.attentionBtn.setVisibility(View.GONE);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// handleData reassigns every image and listener, so a recycled view never keeps the
		// previous user's state.
		final SearchEntity searchEntity = (SearchEntity) getItem(position);
		handleData(holder, view, searchEntity, position);
		
		// The gag list's rows go to GagActivity's item click (unmute).
		if (listType != 5) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is read again at click time rather than taken from the captured entity,
				// so the click uses whatever sits at that position then.
				SearchEntity entity = (SearchEntity)getItem(position);
				Intent intent = new Intent(context, HostPageActivity.class);
				intent.putExtra("uuid", entity.getUuid());
				context.startActivity(intent);
			}
		});
		}
		
		return view;
	}
	
	private void handleData(final ViewHolder holder ,View view, final SearchEntity searchEntity, final int position) {
		// A null nickname shows as "--".
		holder.userName.setText(searchEntity.getNickname() == null ? "--" : searchEntity.getNickname());
		holder.userIcon.setTag(searchEntity.getAvatar());
		displayImage(searchEntity.getAvatar(), holder.userIcon, "icon");
		// Sex 0 gets the female icon and any other value gets the male icon.
		if (searchEntity.getSex() == 0) { //女
			holder.user_sex_icon.setBackgroundResource(R.drawable.my_girl_icon);
		} else {
			holder.user_sex_icon.setBackgroundResource(R.drawable.my_man_icon);
		}
		holder.userLvlIcon.setBackgroundResource(LevelUtil.getCharmLevelDrawableRes(context, searchEntity.getGlevel()));
		holder.userLvl.setBackgroundResource(LevelUtil.getWealthLevelDrawableRes(context, searchEntity.getLevel()));
		
		if (searchEntity.getIsFollowed() == 0) {
			holder.attentionBtn.setImageResource(R.drawable.generic_gz_icon);
		} else if (searchEntity.getIsFollowed() == 1) {
			holder.attentionBtn.setImageResource(R.drawable.generic_ygz_icon);
		}

		// The checks run in this order: network first, then self-follow, then the current flag. A
		// followed row (isFollowed 1) asks for confirmation and sends otype 0, while any other row
		// sends otype 1 at once. Both paths show the progress dialog, which the handler dismisses.
		holder.attentionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetUtils.isNetworkConnected(context)) {
					ToastUtils.ToastS("请检查手机网络。");
				} else {
					if (myuuid.equals(searchEntity.getUuid())) {
						ToastUtils.ToastS("不能关注自己。");
					} else {
						if (searchEntity.getIsFollowed() == 1) { //取消关注
							final MyDialog myDialog = new MyDialog(context, handler, "确定要取消关注Ta吗？", null);
							myDialog.setTitleHeight(89);
							myDialog.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									myDialog.cancel();
									context.showProgressDialog();
									MyApi myApi = new MyApi();
									// For example, unfollowing row 3 sends follow(handler, uuid,
									// 0, 3); a success reply carrying position 3 and otype 0 makes
									// refresh set the flag to 0, and the follow icon is redrawn.
									myApi.follow(handler, searchEntity.getUuid(), 0, position);
								}
							});
							myDialog.show();
							
						} else { //关注
							context.showProgressDialog();
							MyApi myApi = new MyApi();
							myApi.follow(handler, searchEntity.getUuid(), 1, position);
						}	
					}
				}
			}
		});
	}
	
	class ViewHolder {
		RelativeLayout theuserRl;
		TextView userName;
		CircularImage userIcon;
		ImageView userLvlIcon, userLvl, user_sex_icon;
		ImageView attentionBtn;
		ImageView userLineIv;
	}
	
	/**
	 * Skips the redraw when the flag already equals otype; otype is stored as given, so it has to
	 * be the 0 or 1 follow value.
	 */
	public void refresh(int position, int otype) {
		SearchEntity searchEntity = (SearchEntity)getItem(position);
		if (searchEntity != null && searchEntity.getIsFollowed() != otype) {
			searchEntity.setIsFollowed(otype);
			notifyDataSetChanged();
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Replies can arrive after the activity has started finishing; returning early keeps
			// the dialog calls and toasts away from it.
			if (context.isFinishing()) { // 当activity不存在时不执行下面的代码。避免报错误。
				return;
			}
			super.handleMessage(msg);
			context.dismissProgressDialog();
			switch (msg.what) {
			// Only arg1 80002, the follow reply, is handled: a failure shows a toast chosen by
			// otype, and a success updates the row.
			case StatusCode.REQUEST_FAILED:
				switch (msg.arg1) {
				case 80002:
					int otype = msg.getData().getInt("otype");
					if (otype == 1) {
						ToastUtils.ToastS("关注失败。");
					} else if (otype == 0) {
						ToastUtils.ToastS("取消关注失败。");
					}
					break;

				default:
					break;
				}
				break;
			case StatusCode.REQUEST_SUCCESS:
				switch (msg.arg1) {
				case 80002:
					int position = msg.getData().getInt("position");
					int otype = msg.getData().getInt("otype");
					refresh(position, otype);
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};
}
