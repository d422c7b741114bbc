/*
 * Bottom-anchored confirmation dialog for one entry of GagActivity's adapter. It shows that user's
 * avatar, nickname, sex icon, and charm and wealth level icons. Confirming calls
 * GagActivity.sendGag with the same position, and either button cancels the dialog. The context
 * must be a GagActivity, because both setValues and onClick cast it. The views are looked up in
 * onCreate, so setValues works only once the dialog has been created.
 */
package com.norvifen.mseelive.module.setup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.search.entity.SearchEntity;
import com.norvifen.mseelive.module.setup.activity.GagActivity;
import com.norvifen.mseelive.utils.LevelUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GagDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private TextView gag_ok,gag_no;
	private ImageView user_icon;
	private TextView user_name;
	private ImageView user_lvl_icon;
	private ImageView user_lvl;
	private ImageView user_sex_icon;
	private int position;
	private DisplayImageOptions options;
	
	
	public GagDialog(Context context,int position,DisplayImageOptions options) {
		super(context, R.style.BottomDialog);
		this.context = context;
		this.position=position;
		this.options=options;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gag);
		setCanceledOnTouchOutside(true);
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(dm);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();

		// Only height and gravity are changed; the width comes from the BottomDialog style, and
		// the content wraps its height at the screen bottom.
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(p);
		initView();
	}

	private void initView() {
		gag_ok = (TextView) findViewById(R.id.gag_ok);
		gag_no = (TextView) findViewById(R.id.gag_no);
		user_icon=(ImageView)findViewById(R.id.user_icon);
		user_name=(TextView)findViewById(R.id.user_name);
		user_lvl_icon=(ImageView)findViewById(R.id.user_lvl_icon);
		user_lvl=(ImageView)findViewById(R.id.user_lvl);
		user_sex_icon=(ImageView)findViewById(R.id.user_sex_icon);
		gag_ok.setOnClickListener(this);
		gag_no.setOnClickListener(this);
		
		setValues();
	} 
	
	public void setValues(){
		// The entry is read afresh by position on each call, so the adapter must still hold an
		// item at that index.
		SearchEntity searchEntity= (SearchEntity) ((GagActivity)context).adapter.getItem(position);
		if(searchEntity!=null){
			// A missing nickname shows as "--". A missing avatar leaves the icon as the layout
			// sets it.
			user_name.setText(searchEntity.getNickname()==null?"--":searchEntity.getNickname());
			if(!TextUtils.isEmpty(searchEntity.getAvatar())){
				user_icon.setTag(searchEntity.getAvatar());
				ImageLoader.getInstance().displayImage(searchEntity.getAvatar(), user_icon, options);
			}
			
			// A sex value of 0 selects the girl icon; any other value selects the man icon.
			if(searchEntity.getSex()==0){
				user_sex_icon.setBackgroundResource(R.drawable.my_girl_icon);
			}else{
				user_sex_icon.setBackgroundResource(R.drawable.my_man_icon);
			}
			user_lvl_icon.setBackgroundResource(LevelUtil.getCharmLevelDrawableRes(context, searchEntity.getGlevel()));
			user_lvl.setBackgroundResource(LevelUtil.getWealthLevelDrawableRes(context, searchEntity.getLevel()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gag_ok:
			((GagActivity)context).sendGag(position);
			cancel();
			break;
		case R.id.gag_no:
			cancel();
			break;

		default:
			break;
		}
	}
	
}
