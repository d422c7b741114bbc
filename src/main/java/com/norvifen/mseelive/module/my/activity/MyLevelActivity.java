/*
 * Shows the signed-in user's charm and wealth levels, each as a level icon, a split bar of points
 * earned against points still needed within the current level, and an optional "beaten X users"
 * line. initView reads the cached UserInfo and works out each level's progress percentage and bar
 * widths. It then starts mHandler, which animates both ProgressBars toward those percentages in 20
 * ms steps. The action-bar button opens a one-button help dialog, and onDestroy drops any pending
 * animation messages.
 */
package com.norvifen.mseelive.module.my.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.utils.LevelUtil;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;
import com.norvifen.mseelive.view.MyDialog;

/**
 * 功能：我的等级界面
 */
public class MyLevelActivity extends BaseActivity {
	@ViewInject(id = R.id.mlvl_love_icon)
	private ImageView mlvl_love_icon;
	@ViewInject(id = R.id.mlvl_money_icon)
	private ImageView mlvl_money_icon;
	@ViewInject(id = R.id.mlvl_love_prog_value)
	private TextView mlvl_love_prog_value;
	@ViewInject(id = R.id.mlvl_money_prog_value)
	private TextView mlvl_money_prog_value;
	@ViewInject(id = R.id.mlvl_love_prog_total)
	private TextView mlvl_love_prog_total;
	@ViewInject(id = R.id.mlvl_money_prog_total)
	private TextView mlvl_money_prog_total;
	@ViewInject(id = R.id.mlvl_love_desc)
	private TextView mlvl_love_desc;
	@ViewInject(id = R.id.mlvl_money_desc)
	private TextView mlvl_money_desc;
	@ViewInject(id = R.id.mlvl_love_prog)
	private ProgressBar mlvl_love_prog;
	@ViewInject(id = R.id.mlvl_money_prog)
	private ProgressBar mlvl_money_prog;
	@ViewInject(id = R.id.mlvl_love_prog_rl)
	private RelativeLayout mlvl_love_prog_rl;
	@ViewInject(id = R.id.mlvl_money_prog_rl)
	private RelativeLayout mlvl_money_prog_rl;

	/**
	 * One-button help dialog built once in initDialog and shown by setActionBarRight.
	 */
	private MyDialog helpDialog;

	private UserInfo userinfo;
	/**
	 * Message code for each animation tick handled by mHandler.
	 */
	private static final int PROGRESS_REFLESH = 0;

	/**
	 * Target percentages for the two bars, kept within 20..80 by initView; they stay 0 if parsing
	 * fails before they are set.
	 */
	private int charmProgress = 0;
	private int wealthProgress = 0;

	/**
	 * Shared animated position that both bars follow until each reaches its own target.
	 */
	private int tempProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mlvl);
		// initView reads userinfo, so it is fetched before the base setup runs.
		userinfo = UserManager.getInstance().getUser();
		super.onCreate(savedInstanceState);
		setTitleName("我的等级");
		settingBtn.setBackgroundResource(R.drawable.generic_help_icon);

		initDialog();
	}

	@Override
	public void initView() {
		super.initView();
		// Screen width less 94dp is the space the two text segments of each bar share.
		int width=widthPixels-Utils.dip2px(94);
		// ============================魅力部分==========================//
		mlvl_love_icon.setBackgroundResource(LevelUtil.getCharmLevelDrawableRes(
				this.getApplicationContext(), userinfo.getGlevel()));

		mlvl_money_icon.setBackgroundResource(LevelUtil
				.getWealthLevelDrawableRes(this.getApplicationContext(),
						userinfo.getLevel()));
		try {
			String charmRank=userinfo.getCharmRank();
			long charmValue = Long.parseLong(userinfo.getCharmValue());
			int glevel = userinfo.getGlevel();
			long glevel_v_curr = Long.parseLong(LevelUtil
					.getCharmValue(glevel));
			long glevel_v_next = Long.parseLong(LevelUtil
					.getCharmValue(glevel + 1));

			// Progress inside the level is (value - current threshold) * 100 / (next - current);
			// for example 150 points with thresholds 100 and 300 gives 50 * 100 / 200 = 25. A zero
			// or negative gap counts as full.
			if (glevel_v_next - glevel_v_curr > 0) {
				charmProgress = (int) (((charmValue - glevel_v_curr) * 100) / (glevel_v_next - glevel_v_curr));
			} else {
				charmProgress = 100;
			}
			if (charmProgress < 0) {
				charmProgress = 0;
			}
			if (charmProgress > 100) {
				charmProgress = 100;
			}
			// After clamping to 0..100, the value is pinned to 20..80, so 10 becomes 20 and 95
			// becomes 80, and neither text segment falls below a fifth of the width.
			if (charmProgress <= 20) {
				charmProgress = 20;
			} else if (charmProgress >= 80) {
				charmProgress = 80;
			}
			// The earned segment gets charmProgress percent of the width and the remaining segment
			// gets the rest, so at 25 they take a quarter and three quarters.
			mlvl_love_prog_value.getLayoutParams().width = charmProgress
					* width / 100;

			mlvl_love_prog_total.getLayoutParams().width = (100 - charmProgress)
					* width / 100;

			// With a valid gap, the labels show points earned and points needed in this level; the
			// earned label is left unchanged if the value is below the threshold. Without a gap,
			// both labels show the threshold.
			if (glevel_v_next - glevel_v_curr > 0) {
				if (charmValue - glevel_v_curr >= 0) {
					mlvl_love_prog_value.setText((charmValue - glevel_v_curr)
							+ "");
				}
				mlvl_love_prog_total.setText(glevel_v_next - glevel_v_curr + "");
			} else {
				mlvl_love_prog_value.setText(glevel_v_curr + "");
				mlvl_love_prog_total.setText(glevel_v_curr + "");
			}		
			// The rank text is shown only when the rank differs from "0.00%".
			if(!"0.00%".equals(charmRank)){
				mlvl_love_desc.setText(new StringBuilder("已打败")
				.append(charmRank).append("用户,继续努力吧!").toString());
			}

			// ============================财富部分==========================//
			String fortuneRank=userinfo.getFortuneRank();
			long fortuneValue = Long.parseLong(userinfo.getTotalFortune());
			int level = userinfo.getLevel();
			long level_v_curr = Long.parseLong(LevelUtil.getWealthValue(level));
			long level_v_next = Long.parseLong(LevelUtil
					.getWealthValue(level + 1));

			if (level_v_next - level_v_curr > 0) {
				// Same formula and clamping as the charm bar, using wealth thresholds and total
				// fortune.
				wealthProgress = (int) (((fortuneValue - level_v_curr) * 100) / (level_v_next - level_v_curr));
			} else {
				wealthProgress = 100;
			}
			if (wealthProgress < 0) {
				wealthProgress = 0;
			}
			if (wealthProgress > 100) {
				wealthProgress = 100;
			}

			if (wealthProgress <= 20) {
				wealthProgress = 20;
			} else if (wealthProgress >= 80) {
				wealthProgress = 80;
			}

			mlvl_money_prog_value.getLayoutParams().width = wealthProgress
					* width / 100;
			mlvl_money_prog_total.getLayoutParams().width = (100 - wealthProgress)
					* width / 100;

			if (level_v_next - level_v_curr > 0) {
				if (fortuneValue - level_v_curr >= 0) {
					mlvl_money_prog_value.setText((fortuneValue - level_v_curr)
							+ "");
				}

				mlvl_money_prog_total.setText(level_v_next - level_v_curr + "");
			} else {
				mlvl_money_prog_value.setText(level_v_curr + "");
				mlvl_money_prog_total.setText(level_v_curr + "");
			}
			if(!"0.00%".equals(fortuneRank)){
				mlvl_money_desc.setText(new StringBuilder("已打败")
				.append(fortuneRank).append("用户,继续努力吧!").toString());
			}
		} catch (Exception e) {
		}
		// Starts the bar animation; charmProgress and wealthProgress are already set by this point.
		mHandler.sendEmptyMessageDelayed(PROGRESS_REFLESH, 100);
	}

	private void initDialog() {
		// The message lists how charm and wealth levels are raised.
		helpDialog = new MyDialog(this, null, "帮助",
				"1.发布直播可以增加魅力等级,收到的礼物越多升级越快!\n"
						+ "2.关注你的人越多魅力值增长越快哦\n"
						+ "3.送礼物可以增加财富等级哦!");
		helpDialog.setOneBtn(true);
	}

	@Override
	protected void setActionBarRight() {
		// The action-bar right button, whose icon was set to help in onCreate, opens the help
		// dialog.
		if (helpDialog != null)
			helpDialog.show();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_REFLESH:
				// Once tempProgress has reached both targets, both bars are set to their exact
				// targets and no further tick is scheduled.
				if (tempProgress >= charmProgress && tempProgress >= wealthProgress) {// 直接设置为后台时候经验值
					mlvl_love_prog.setProgress(charmProgress);
					mlvl_money_prog.setProgress(wealthProgress);
					break;
				} else {
					// The step is a tenth of the larger target. With charm 40 and wealth 25,
					// tempProgress goes 4, 8, … 40, and the final tick then sets both bars, so
					// each tick moves both bars at the same speed.
					if (charmProgress >= wealthProgress) {
						tempProgress = tempProgress + (charmProgress / 10);
					} else {
						tempProgress = tempProgress + (wealthProgress / 10);
					}
				}

				// Each bar moves only while it is below its own target, so the smaller bar waits
				// at its last step until the final exact set.
				if (tempProgress < charmProgress)
					mlvl_love_prog.setProgress(tempProgress);
				if (tempProgress < wealthProgress)
					mlvl_money_prog.setProgress(tempProgress);

				sendEmptyMessageDelayed(PROGRESS_REFLESH, 20);
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending ticks are removed so the handler no longer touches views after destroy.
		mHandler.removeCallbacksAndMessages(null);
		tempProgress = 0;
	}
}
