/*
 * Tests a seeded host's page, reached through the search screen. A new visitor searches for Chen
 * by id and opens the one row. The test then checks the header pager, toggles follow against
 * StandIns.follows, and goes through the three tabs, whose titles and row counts come from Chen's
 * profile read beforehand. The two static helpers reach into the tab adapter for a tab's title
 * text and the list inside its fragment.
 */
package com.norvifen.mseelive.hostpage;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.home.Screens;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.hostpage.adaper.HostPageAdpater;
import com.norvifen.mseelive.module.search.activity.SearchActivity;
import com.norvifen.mseelive.module.search.entity.SearchEntity;
import com.norvifen.mseelive.module.stream.activity.StreamReplayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A host's page, opened from a search row. */
public class HostPageTest extends Screens {

	/**
	 * The title view of tab i; the tabs here are titled with counts.
	 */
	static String tabTitle(HostPageAdpater tabs, int i) {
		return ((TextView) tabs.getPageTitleView(i).findViewById(R.id.title_name)).getText().toString();
	}

	/**
	 * The list inside the fragment the adapter holds for tab i.
	 */
	static ListView tabList(HostPageAdpater tabs, int i) {
		return (ListView) tabs.getItem(i).getView().findViewById(R.id.list_view);
	}

	@Test
	public void hostPageShowsTheHostFollowsAndUnfollowsAndListsLivesFollowsAndFans() throws Exception {
		final String chen = StandIns.uuidOf(StandIns.SEED_CHEN);
		String phone = newUser("Visitor");
		final String me = StandIns.uuidOf(phone);
		HomeActivity home = loginAs(phone, PW);
		click(home, R.id.setting_btn);
		SearchActivity search = host.runUntil(SearchActivity.class, 5000);
		click(search, R.id.editText1);
		// Searching by user id rather than by name, so exactly one row is expected.
		type(search, R.id.editText1, chen); // a search by id
		click(search, R.id.search_btn);
		final ListView found = (ListView) search.findViewById(R.id.search_list);
		waitFor("Chen's row", () -> rows(found) == 1);
		assertEquals(chen, ((SearchEntity) found.getItemAtPosition(0)).getUuid());
		// Read before the page opens; the tab titles and row counts are compared with it.
		JsonObject profile = StandIns.profile(chen);
		row(found, 0).performClick();

		final HostPageActivity page = host.runUntil(HostPageActivity.class, 5000);
		assertNotNull(page);
		final ViewPager tabsPager = (ViewPager) page.findViewById(R.id.mpage_vp);
		waitFor("profile", () -> tabsPager.getAdapter() != null);
		final ImageView bg = (ImageView) page.findViewById(R.id.mpage_bg);
		// Waits until the background image has a drawable, and only then checks the header.
		waitFor("avatar and blurred background", () -> bg.getDrawable() != null);
		ViewPager info = (ViewPager) page.findViewById(R.id.mpage_infos_vp);
		// Two info pages: name and room id first, the signature on page 1.
		assertEquals(2, info.getAdapter().getCount());
		assertEquals("Chen", ((TextView) page.findViewById(R.id.mpage_name)).getText().toString());
		assertEquals("(ID:" + StandIns.roomOf(chen) + ")", ((TextView) page.findViewById(R.id.mpage_id)).getText().toString());
		info.setCurrentItem(1);
		host.run(200);
		assertEquals("Travel diaries", ((TextView) page.findViewById(R.id.mpage_sign)).getText().toString());

		View tv1 = page.findViewById(R.id.mpage_gz_tv1), tv2 = page.findViewById(R.id.mpage_gz_tv2);
		// tv1 shows while not following and tv2 while following.
		assertEquals(View.VISIBLE, tv1.getVisibility());
		click(page, R.id.mpage_gz);
		waitFor("followed", () -> StandIns.follows(me, chen));
		assertEquals(View.VISIBLE, tv2.getVisibility());
		assertEquals(View.GONE, tv1.getVisibility());
		// 200 ms between the taps, so each toggle settles before the next.
		host.run(200);
		click(page, R.id.mpage_gz);
		waitFor("unfollowed", () -> !StandIns.follows(me, chen));
		assertEquals(View.VISIBLE, tv1.getVisibility());
		assertEquals(View.GONE, tv2.getVisibility());
		host.run(200);
		offline(true); // a follow that fails puts the label back
		try {
			click(page, R.id.mpage_gz);
			// The label switches to tv2 at once. When the request fails it goes back to tv1, with
			// a toast.
			assertEquals(View.VISIBLE, tv2.getVisibility());
			waitFor("failure", () -> "关注失败。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			offline(false);
		}
		assertEquals(View.VISIBLE, tv1.getVisibility());
		assertEquals(View.GONE, tv2.getVisibility());

		final HostPageAdpater tabs = (HostPageAdpater) tabsPager.getAdapter();
		assertEquals(profile.get("live_number").getAsString(), tabTitle(tabs, 0));
		assertEquals(profile.get("follow_number").getAsString(), tabTitle(tabs, 1));
		// The fans count is read under the key followme_nummber, spelled as the profile has it.
		assertEquals(profile.get("followme_nummber").getAsString(), tabTitle(tabs, 2));
		ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.mpage_indicator)).getChildAt(0);
		// The indicator's first child is a strip holding the adapter's title views in tab order.
		assertEquals(tabs.getPageTitleView(1), strip.getChildAt(1));

		final int lives = profile.get("live_number").getAsInt();
		// The lives tab must list as many rows as the profile's live_number.
		waitFor("lives", () -> rows(tabList(tabs, 0)) == lives);
		strip.getChildAt(1).performClick();
		host.run(200);
		assertEquals(1, tabsPager.getCurrentItem());
		waitFor("follows", () -> rows(tabList(tabs, 1)) == 1);
		// Chen follows exactly one user, the seeded Aria.
		assertEquals(StandIns.uuidOf(StandIns.SEED_ARIA), ((SearchEntity) tabList(tabs, 1).getItemAtPosition(0)).getUuid());
		strip.getChildAt(2).performClick();
		host.run(200);
		final int fans = profile.get("followme_nummber").getAsInt();
		waitFor("fans", () -> rows(tabList(tabs, 2)) == fans);

		strip.getChildAt(0).performClick();
		host.run(200);
		ListView livesList = tabList(tabs, 0);
		LiveEntity replay = (LiveEntity) livesList.getItemAtPosition(0);
		// Chen's first live has ended (status 3), so it opens as a replay.
		assertEquals(3, replay.getLiveStatus());
		// Clicks the item through the list, not through the cover view, with position 0.
		livesList.performItemClick(row(livesList, 0), 0, 0);
		StreamReplayActivity rp = host.runUntil(StreamReplayActivity.class, 5000);
		assertEquals(replay.getLiveId(), rp.getIntent().getStringExtra("live_id"));
		pressBack(rp);
		// The page that opened the replay must be the same instance back on top.
		assertTrue(page == host.runUntil(HostPageActivity.class, 3000));
	}
}
