/*
 * Tests the my page on home's tab_rb_2, plus the lists and the level screen reached from it, while
 * the StandIns server is changed behind the app's back. Fields of Store.User are written inside
 * synchronized(StandIns.store()), so each change is made under the store's lock. The app sees
 * these changes only when it asks the server again, so the tests wait with until or waitFor for
 * the page to show them. Opening another screen and finishing it brings home back on top, and the
 * page then asks again.
 */
package com.norvifen.mseelive.my;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.activity.MyFansListActivity;
import com.norvifen.mseelive.module.my.activity.MyFollowsListActivity;
import com.norvifen.mseelive.module.my.activity.MyLevelActivity;
import com.norvifen.mseelive.module.my.activity.MyLivesListActivity;
import com.norvifen.mseelive.module.stream.activity.StreamReplayActivity;
import com.norvifen.mseelive.module.stream.entity.MySelfInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import standin.StandIns;
import standin.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my page, my lives / follows / fans, my level. */
public class MyPageTest extends AppTest {
	private static final String PW = StandIns.SEED_PASSWORD;

	@Test
	public void myPageRefreshesTheUserIntoTheDatabaseAndShowsCountsBadgeAvatarAndInfoPager() {
		// Mia logs in first, so every change below can reach the page only through its refresh.
		String me = StandIns.addUser("13760600001", PW, "Mia");
		HomeActivity home = loginAs("13760600001", PW);
		// Changed on the server after login: only the /user/userinfo refresh can bring these.
		Store.User u = StandIns.store().user(me);
		synchronized (StandIns.store()) {
			u.nickname = "Mia Star";
			u.certified = "Singer";
			u.signature = "La la la";
			u.diamonds = 77;
			// Borrows the seeded Aria's avatar URL so the page has a real image to blur.
			u.avatar = StandIns.profile(StandIns.uuidOf(StandIns.SEED_ARIA)).get("avatar").getAsString();
		}
		// Mia follows Ann and Ben, and Cal follows Mia: 2 follows and 1 fan.
		StandIns.follow(me, StandIns.addUser("13760600011", PW, "Ann"), true);
		StandIns.follow(me, StandIns.addUser("13760600012", PW, "Ben"), true);
		StandIns.follow(StandIns.addUser("13760600013", PW, "Cal"), me, true);

		click(home, R.id.tab_rb_2);
		// Waits for both the refreshed name and the background image, which shows only once the
		// avatar has been loaded and blurred.
		until(() -> "Mia Star".equals(text(home, R.id.mpage_name))
				&& ((ImageView) home.findViewById(R.id.my_bg)).getDrawable() != null); // the blurred avatar

		// Mia has no lives, so the count is 0.
		assertEquals("0", text(home, R.id.my_lives));
		assertEquals("2", text(home, R.id.my_follows));
		assertEquals("1", text(home, R.id.my_fans));
		// Shown because the user now has a certification.
		assertEquals(View.VISIBLE, home.findViewById(R.id.my_icon_v).getVisibility());
		assertEquals("La la la", text(home, R.id.mpage_sign));
		// The refresh is also written to UserManager's stored user and to MySelfInfo.
		UserInfo stored = UserManager.getInstance().getUser();
		assertEquals("Mia Star", stored.getNickname());
		assertEquals(77, stored.getNumDiamonds());
		assertEquals("Singer", stored.getCertified());
		assertEquals("Mia Star", MySelfInfo.getInstance().getNickName());

		// The info pager's dots follow the page.
		((ViewPager) home.findViewById(R.id.my_pagerinfo)).setCurrentItem(1);
		host.run(100);
		// With page 1 selected, each dot's background must come from these drawables.
		assertEquals(R.drawable.navg_dot1, bgRes(home, R.id.myinfo_dot1));
		assertEquals(R.drawable.navg_dot2, bgRes(home, R.id.myinfo_dot2));

		// The avatar becomes Bruno's and then Aria's again, which the page has shown before: the
		// background is blurred from the avatar shown each time.
		Bitmap aria = bg(home);
		// Kept as this same String object, so the loop's == test is true only for the second
		// element.
		String ariaUrl = u.avatar;
		for (String avatar : new String[] {StandIns.profile(StandIns.uuidOf(StandIns.SEED_BRUNO)).get("avatar").getAsString(), ariaUrl}) {
			synchronized (StandIns.store()) {
				u.avatar = avatar;
			}
			// Opening the level screen and closing it puts home back on top, so the page fetches
			// the user again.
			click(home, R.id.my_level_rl);
			host.runUntil(MyLevelActivity.class, 5000).finish();
			// Bruno's avatar must give a background that differs from Aria's bitmap. Going back to
			// Aria's avatar must give a bitmap equal to it by sameAs.
			waitFor("the background of " + avatar, () -> aria.sameAs(bg(home)) == (avatar == ariaUrl));
		}
	}

	/**
	 * The cast assumes the background drawable is a BitmapDrawable; any other drawable makes it
	 * throw.
	 */
	private static Bitmap bg(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.my_bg)).getDrawable()).getBitmap();
	}

	@Test
	public void myLivesRowOpensItsReplay() {
		String me = StandIns.addUser("13760600002", PW, "Leo");
		// A finished live, so Leo's lives count becomes 1 and the row opens a replay.
		String live = StandIns.startLive(me, "Leo's first show");
		StandIns.stopLive(live, true);
		HomeActivity home = loginAs("13760600002", PW);
		click(home, R.id.tab_rb_2);
		until(() -> "1".equals(text(home, R.id.my_lives)));

		click(home, R.id.my_lives);
		MyLivesListActivity lives = host.runUntil(MyLivesListActivity.class, 5000);
		ListView list = (ListView) lives.findViewById(R.id.list_view);
		until(() -> list.getChildCount() == 1);
		assertEquals("Leo", ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
		// Clicks the single row at position 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		StreamReplayActivity replay = host.runUntil(StreamReplayActivity.class, 5000);
		assertNotNull("the row opens the replay", replay);
		// The replay receives the live's id in the "live_id" extra.
		assertEquals(live, replay.getIntent().getStringExtra("live_id"));
	}

	@Test
	public void myFollowsAndFansFollowAndUnfollowAndOpenTheHostPage() {
		String me = StandIns.addUser("13760600003", PW, "Ola");
		// Ola follows Finn and Gail follows Ola, so each list has one row.
		String finn = StandIns.addUser("13760600031", PW, "Finn"), gail = StandIns.addUser("13760600032", PW, "Gail");
		StandIns.follow(me, finn, true);
		StandIns.follow(gail, me, true);
		HomeActivity home = loginAs("13760600003", PW);
		click(home, R.id.tab_rb_2);
		until(() -> "1".equals(text(home, R.id.my_fans)));

		click(home, R.id.my_follows);
		MyFollowsListActivity follows = host.runUntil(MyFollowsListActivity.class, 5000);
		View row = firstRow(follows, R.id.list_view);
		assertEquals("Finn", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		ImageView btn = (ImageView) row.findViewById(R.id.attention_btn);
		// A followed row shows generic_ygz_icon; after unfollowing it shows generic_gz_icon.
		assertEquals(R.drawable.generic_ygz_icon, shadowOf(btn.getDrawable()).getCreatedFromResId());
		btn.performClick(); // unfollow asks first
		Dialog ask = ShadowDialog.getLatestDialog();
		// Unfollowing needs the confirm dialog's OK; the server is then polled until the follow is
		// gone.
		ask.findViewById(R.id.dialog_my_ok).performClick();
		until(() -> !StandIns.follows(me, finn));
		// Gives the button time to swap its image after the server's answer.
		host.run(300);
		assertEquals(R.drawable.generic_gz_icon, shadowOf(btn.getDrawable()).getCreatedFromResId());
		follows.finish();
		until(() -> "0".equals(text(home, R.id.my_follows))); // back on top, the page asks again

		click(home, R.id.my_fans);
		MyFansListActivity fans = host.runUntil(MyFansListActivity.class, 5000);
		View fan = firstRow(fans, R.id.list_view);
		assertEquals("Gail", ((TextView) fan.findViewById(R.id.user_name)).getText().toString());
		// The server is polled until the follow-back is stored.
		fan.findViewById(R.id.attention_btn).performClick(); // follow back, no question
		until(() -> StandIns.follows(me, gail));
		fan.performClick();
		HostPageActivity page = host.runUntil(HostPageActivity.class, 5000);
		// The host page opens for the fan's uuid.
		assertEquals(gail, page.getIntent().getStringExtra("uuid"));
		until(() -> page.findViewById(R.id.mpage_gz_tv2).getVisibility() == View.VISIBLE);
	}

	@Test
	public void myLevelShowsLevelsAndProgressFromTheStoredUserAndHelp() {
		String me = StandIns.addUser("13760600004", PW, "Kai");
		Store.User u = StandIns.store().user(me);
		synchronized (StandIns.store()) {
			u.received = 30000; // charm level 2: 10000 -> 50000
			u.spent = 20000; // wealth level 1: 10000 -> 50000
		}
		HomeActivity home = loginAs("13760600004", PW);
		click(home, R.id.tab_rb_2);
		host.run(300);
		click(home, R.id.my_level_rl);
		MyLevelActivity level = host.runUntil(MyLevelActivity.class, 5000);
		// Gives the screen time to fill its views before they are read.
		host.run(800);

		assertEquals(R.drawable.charm_level2, bgRes(level, R.id.mlvl_love_icon));
		assertEquals(R.drawable.wealth_level1, bgRes(level, R.id.mlvl_money_icon));
		// Charm: 30000 - 10000 = 20000 into a span of 50000 - 10000 = 40000, so the bar is at 50.
		assertEquals("20000", text(level, R.id.mlvl_love_prog_value));
		assertEquals("40000", text(level, R.id.mlvl_love_prog_total));
		// Wealth: 20000 - 10000 = 10000 into the same 40000 span, so the bar is at 25.
		assertEquals("10000", text(level, R.id.mlvl_money_prog_value));
		assertEquals(50, ((ProgressBar) level.findViewById(R.id.mlvl_love_prog)).getProgress());
		assertEquals(25, ((ProgressBar) level.findViewById(R.id.mlvl_money_prog)).getProgress());
		// The description carries a percentage with two decimals.
		assertTrue(text(level, R.id.mlvl_love_desc).matches("已打败\\d+\\.\\d\\d%用户,继续努力吧!"));

		// The help button belongs to the action bar, so it is looked up from the window's decor
		// view.
		level.getWindow().getDecorView().findViewById(R.id.actionbar_setting).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(((TextView) help.findViewById(R.id.dialog_my_text)).getText().toString().contains("魅力等级"));
	}

	/**
	 * Returns the resource id the view's background drawable was created from, read through
	 * Robolectric's shadow.
	 */
	private static int bgRes(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
