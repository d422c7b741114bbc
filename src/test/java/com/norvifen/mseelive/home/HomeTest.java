/*
 * Tests the home screen against StandIns data. Each test logs in, then drives the tabs, the centre
 * button, the hot list, the followed strip or the back key, and checks fragments, the screens
 * launched and their intent extras. Request counts taken from StandIns prove that a reload or an
 * update check ran. Tests that put hosts on air or go offline undo it in finally blocks, so later
 * tests see the seeded lists and a working connection.
 */
package com.norvifen.mseelive.home;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.DatabaseHelper;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.home.activity.MyFollowLivesActivity;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.home.fragment.LiveListFragment;
import com.norvifen.mseelive.module.my.fragment.MyFragment;
import com.norvifen.mseelive.module.setup.activity.PhotoChooseActivity;
import com.norvifen.mseelive.module.stream.activity.LiveStartActivity;
import com.norvifen.mseelive.module.stream.activity.LiveStreamActivity;
import com.norvifen.mseelive.module.stream.activity.StreamReplayActivity;
import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.entity.ShareDocument;
import com.norvifen.mseelive.module.web.WebActivity;
import com.norvifen.mseelive.utils.ShareDocumentUtil;
import com.norvifen.mseelive.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandIns;
import standin.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Home tabs and centre button, the hot live list, opening rows, followed lives, start housekeeping. */
public class HomeTest extends Screens {
	@Test
	public void tabsShowTheirFragmentsAndTheCentreButtonGoesLiveWithACover() {
		HomeActivity home = loginAs(StandIns.SEED_TESTER, PW);
		ViewGroup content = (ViewGroup) home.findViewById(R.id.realtabcontent);
		Fragment live = home.getSupportFragmentManager().findFragmentByTag("live");
		assertTrue(live instanceof LiveListFragment);
		// On start the live tab's fragment view is the only child of the tab content.
		assertEquals(live.getView(), content.getChildAt(0));

		click(home, R.id.tab_rb_2);
		host.run(200);
		Fragment my = home.getSupportFragmentManager().findFragmentByTag("my");
		assertTrue(my instanceof MyFragment);
		// Switching tabs detaches the other fragment, so the content still holds exactly one
		// child.
		assertTrue(live.isDetached());
		assertEquals(1, content.getChildCount());
		assertEquals(my.getView(), content.getChildAt(0));

		click(home, R.id.tab_rb_1);
		host.run(200);
		assertTrue(my.isDetached());
		assertEquals(1, content.getChildCount());
		assertEquals(live.getView(), content.getChildAt(0));
		// count gives how many recorded requests contain this path. A rise of exactly one after
		// the second tap proves a single reload.
		int loads = count("/mobile/listall?");
		click(home, R.id.tab_rb_1); // a tap on the tab it shows reloads the list
		host.run(500);
		assertEquals(loads + 1, count("/mobile/listall?"));

		click(home, R.id.home_fabu_ib); // Tester has a live cover
		assertNotNull(host.runUntil(LiveStartActivity.class, 5000));
	}

	@Test
	public void withoutACoverTheCentreButtonAsksForOneAndBackTwiceExits() {
		// newUser makes a fresh account, which has no live cover.
		HomeActivity home = loginAs(newUser("NoCover"), PW);
		click(home, R.id.home_fabu_ib);
		PhotoChooseActivity photo = host.runUntil(PhotoChooseActivity.class, 5000);
		assertNotNull(photo);
		// The picker gets the extra from = 0 from the centre button. The -1 default makes a
		// missing extra fail.
		assertEquals(0, photo.getIntent().getIntExtra("from", -1));
		pressBack(photo);
		assertEquals(home, host.runUntil(HomeActivity.class, 2000));

		pressBack(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		host.run(800); // a second press only counts within 500 ms
		pressBack(home);
		// The 800 ms wait made this press a first press again. The next press comes at once and so
		// finishes home.
		assertFalse(home.isFinishing());
		pressBack(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void hotListPagesRefreshesAndSlidesTheBarsAwayOnDrags() throws Exception {
		// 22 hosts: one full page of 20 plus two more, enough to need a second page.
		List<String> lives = onAir(22, null);
		try {
			HomeActivity home = loginAs(StandIns.SEED_TESTER, PW);
			final ListView list = (ListView) home.findViewById(R.id.list_view);
			// rows leaves out header and footer views, so a full first page is exactly 20.
			waitFor("first page", () -> rows(list) == 20);
			final String first = liveAt(list, 0);
			// Position 1 is row 0 here, so this line takes the list to have one header view.
			assertEquals(((LiveEntity) list.getItemAtPosition(1)).getNickname(), ((TextView) row(list, 0).findViewById(R.id.liveitem_name)).getText().toString());
			// The second page fills up to 40 rows, or fewer if fewer lives are on air, e.g. 30 on
			// air gives 30.
			final int total = StandIns.store().allLives(0).size();
			PullToRefreshView pull = (PullToRefreshView) home.findViewById(R.id.list_pull_refresh);

			pull.footerRefreshing(); // what a drag up at the end of the list does
			waitFor("second page appended", () -> rows(list) == Math.min(40, total));
			assertEquals(first, liveAt(list, 0));

			// The first live is ended, so the refresh must bring a different live to the top of a
			// new 20-row page.
			StandIns.stopLive(first, false);
			list.setSelection(0);
			host.run(100);
			// A downward drag from y 120 to 400 at the top of the list pulls the header and
			// refreshes.
			drag(pull, 120, 400);
			waitFor("first page again", () -> rows(list) == 20 && !first.equals(liveAt(list, 0)));

			View bars = home.findViewById(R.id.home_live_list_ll);
			View title = home.findViewById(R.id.msee_title_rl), tab = home.findViewById(R.id.home_tab);
			assertTrue(title.getHeight() > 0 && tab.getHeight() > 0);
			// An upward drag slides both bars out: after 600 ms the title's top margin and the
			// tab's bottom margin are minus their heights. The downward drag below brings them
			// back to 0.
			drag(bars, 300, 250);
			host.run(600);
			assertEquals(-title.getHeight(), margin(title, true));
			assertEquals(-tab.getHeight(), margin(tab, false));
			drag(bars, 200, 260);
			host.run(600);
			assertEquals(0, margin(title, true));
			assertEquals(0, margin(tab, false));
		} finally {
			// Runs even when an assertion fails, so the 22 hosts never stay on air.
			end(lives);
		}
	}

	@Test
	public void aFailedFirstPageOffersATapToRetryAndAFailedRefreshKeepsTheRows() throws Exception {
		HomeActivity home = loginAs(StandIns.SEED_TESTER, PW);
		final ListView list = (ListView) home.findViewById(R.id.list_view);
		waitFor("first page", () -> rows(list) > 1);
		final int shown = rows(list);
		// offline swaps the default SSL socket factory, so each HTTPS connection fails with an
		// IOException.
		offline(true);
		try {
			((PullToRefreshView) home.findViewById(R.id.list_pull_refresh)).headerRefreshing();
			waitFor("failure toast", () -> "加载失败，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
			// The failed refresh keeps the rows already shown.
			assertEquals(shown, rows(list));

			// A new home with no rows yet shows the nodata view, and tapping it retries the load.
			HomeActivity again = host.launch(HomeActivity.class); // the app opened again, still offline
			final TextView nodata = (TextView) again.findViewById(R.id.nodata);
			waitFor("tap to retry", () -> nodata.getVisibility() == View.VISIBLE);
			assertEquals("加载失败，点击刷新", nodata.getText().toString());
			offline(false);
			nodata.performClick();
			final ListView list2 = (ListView) again.findViewById(R.id.list_view);
			waitFor("rows after retry", () -> rows(list2) > 1);
			assertEquals(View.GONE, nodata.getVisibility());
		} finally {
			// The connection is put back even if the test fails, since the factory is shared by
			// every later test.
			offline(false);
		}
	}

	@Test
	public void rowsOpenALiveAReplayOrAnAdPage() throws Exception {
		// An ad live: type 1, adType 0 and a stream URL. Its row hides the top marker and opens
		// the web page at that URL.
		String adLive = StandIns.startLive(StandIns.uuidOf(newUser("Ad")), "");
		Store.Live ad = StandIns.store().live(adLive);
		ad.type = 1;
		ad.adType = 0;
		ad.streamUrl = "http://www.streamapp.example/ad";
		try {
			HomeActivity home = loginAs(newUser("Watcher"), PW);
			final ListView list = (ListView) home.findViewById(R.id.list_view);
			waitFor("rows", () -> rows(list) > 1);
			waitFor("AV context", () -> QavsdkControl.getInstance().hasAVContext());

			String aria = StandIns.currentLive(StandIns.uuidOf(StandIns.SEED_ARIA));
			row(list, indexOf(list, aria)).findViewById(R.id.liveitem_cover).performClick();
			LiveStreamActivity stream = host.runUntil(LiveStreamActivity.class, 5000);
			assertEquals(aria, stream.getIntent().getStringExtra("live_id"));
			assertEquals(LiveStreamActivity.TYPE_WATCH, stream.getIntent().getIntExtra("stream_type", -1));
			// Opening a live sets CurLiveInfo's host id to that live's host.
			assertEquals(StandIns.uuidOf(StandIns.SEED_ARIA), CurLiveInfo.getHostID());
			pressBack(stream);
			assertTrue(stream.isFinishing());

			// Finds the first row whose live status is 3, which opens the replay screen. The i + 1
			// again takes one header view.
			int replay = -1;
			for (int i = 0; i < rows(list) && replay < 0; i++) {
				if (((LiveEntity) list.getItemAtPosition(i + 1)).getLiveStatus() == 3) replay = i;
			}
			row(list, replay).findViewById(R.id.liveitem_cover).performClick();
			StreamReplayActivity rp = host.runUntil(StreamReplayActivity.class, 5000);
			assertEquals(liveAt(list, replay), rp.getIntent().getStringExtra("live_id"));
			pressBack(rp);
			assertEquals(home, host.runUntil(HomeActivity.class, 2000));

			View adRow = row(list, indexOf(list, adLive));
			assertEquals(View.GONE, adRow.findViewById(R.id.liveitem_top).getVisibility());
			adRow.findViewById(R.id.liveitem_cover).performClick();
			WebActivity web = host.runUntil(WebActivity.class, 5000);
			assertEquals("http://www.streamapp.example/ad", web.getIntent().getStringExtra("webUrl"));
		} finally {
			// Only the ad live is ended; the user made for it stays.
			StandIns.stopLive(adLive, false);
		}
	}

	@Test
	public void followedLivesShowInTheStripAndTheirPagedList() throws Exception {
		String fan = newUser("Fan");
		// The fan follows all 22 new hosts.
		List<String> lives = onAir(22, fan);
		try {
			HomeActivity home = loginAs(fan, PW);
			final View strip = home.findViewById(R.id.follow_go_layout);
			waitFor("strip", () -> strip.getVisibility() == View.VISIBLE);
			ViewGroup avatars = (ViewGroup) home.findViewById(R.id.follow_go_ll);
			// The strip holds 3 avatars although 22 followed hosts are on air.
			assertEquals(3, avatars.getChildCount());

			avatars.performClick();
			MyFollowLivesActivity followed = host.runUntil(MyFollowLivesActivity.class, 5000);
			final ListView list = (ListView) followed.findViewById(R.id.list_view);
			// The followed list pages by 20 too: 20 first, and 22 after the footer load.
			waitFor("first page", () -> rows(list) == 20);
			String first = liveAt(list, 0);
			((PullToRefreshView) followed.findViewById(R.id.list_pull_refresh)).footerRefreshing();
			waitFor("second page appended", () -> rows(list) == 22);
			assertEquals(first, liveAt(list, 0));
			String last = liveAt(list, 21);
			row(list, 21).findViewById(R.id.liveitem_cover).performClick();
			LiveStreamActivity stream = host.runUntil(LiveStreamActivity.class, 5000);
			assertEquals(last, stream.getIntent().getStringExtra("live_id"));
			pressBack(stream);
			assertEquals(followed, host.runUntil(MyFollowLivesActivity.class, 2000));
			pressBack(followed);
			assertEquals(home, host.runUntil(HomeActivity.class, 2000));
			host.run(500); // the reload that coming back starts is answered first

			end(lives); // none of the followed hosts is on air any more: the strip goes
			((PullToRefreshView) home.findViewById(R.id.list_pull_refresh)).headerRefreshing();
			waitFor("strip gone", () -> strip.getVisibility() == View.GONE);
		} finally {
			end(lives);
		}
	}

	@Test
	public void startSavesTheShareDocumentsAndChecksForAnUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Deleting every saved document first means a count of 3 proves they were saved during
		// this login.
		final RuntimeExceptionDao<ShareDocument, Integer> docs = DatabaseHelper.getInstance(app).getRuntimeExceptionDao(ShareDocument.class);
		docs.deleteBuilder().delete();
		int updateChecks = count("/info/update?");
		loginAs(StandIns.SEED_TESTER, PW);
		waitFor("documents saved", () -> docs.countOf() == 3);
		// The document with key 2 holds the go-live share text.
		assertEquals("I'm going live on MSee Live, come and watch!", ShareDocumentUtil.getShareDocument(app, 2).getContent());
		// Exactly one update check is added by this login's start.
		assertEquals(updateChecks + 1, count("/info/update?"));
	}
}
