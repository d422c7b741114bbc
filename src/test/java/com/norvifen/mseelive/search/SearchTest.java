/*
 * Drives the search screen end to end: it seeds users whose nicknames share a random keyword, logs
 * in, opens search from home, and then checks the hot list, paged keyword results and the follow
 * button. Pages hold 20 rows, and a footer pull appends the next page. The empty-keyword hint, a
 * failed request and a cancel are each followed by a search that still works. The follow icon
 * changes only after the server agrees. openSearch must come before search, because search types
 * into and reads views of the activity that openSearch returns.
 */
package com.norvifen.mseelive.search;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.home.Screens;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.search.activity.SearchActivity;
import com.norvifen.mseelive.module.search.entity.SearchEntity;
import com.norvifen.mseelive.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandIns;
import standin.api.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Hot searches, keyword search with paging, cancel; follow and unfollow from a user row. */
public class SearchTest extends Screens {

	/** n new users whose nicknames contain key. */
	static void users(String key, int n) {
		// Each nickname is key, a dash and the index, so a search for key matches all n users. For
		// example, key Quill123 with n 22 gives Quill123-0 through Quill123-21.
		for (int i = 0; i < n; i++) newUser(key + "-" + i);
	}

	static String key(String what) {
		// The random suffix below one million keeps this run's keyword from matching users left by
		// other tests. The int cast truncates: 0.4567891 times 1e6 gives 456789.
		return what + (int) (Math.random() * 1e6);
	}

	/** Logs in, taps the search icon of the hot list and opens the search panel. */
	SearchActivity openSearch(String phone) {
		HomeActivity home = loginAs(phone, PW);
		click(home, R.id.setting_btn);
		SearchActivity search = host.runUntil(SearchActivity.class, 5000);
		assertNotNull(search);
		// Tapping the field switches from the hot list to the search panel, which the first test
		// checks through the visibilities of the hot list and search_list_ll.
		click(search, R.id.editText1);
		return search;
	}

	void search(final SearchActivity s, String key, final int rows) throws Exception {
		type(s, R.id.editText1, key);
		click(s, R.id.search_btn);
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		// Waits until the result list holds exactly rows items, so a caller passing 20 expects a
		// full first page and leaves the rest to a footer pull.
		waitFor("results for " + key, () -> rows(list) == rows);
	}

	@Test
	public void hotSearchesAndAPagedKeywordSearchThatCancelsAndStartsAgain() throws Exception {
		// With 22 and 21 matches, each keyword fills a first page of 20 and leaves 2 or 1 rows for
		// page 2.
		String a = key("Quill"), b = key("Sable");
		users(a, 22);
		users(b, 21);
		final SearchActivity s = openSearch(newUser("Seeker"));
		final ListView hot = (ListView) s.findViewById(R.id.recommend_list), found = (ListView) s.findViewById(R.id.search_list);
		TextView total = (TextView) s.findViewById(R.id.search_list_num);
		PullToRefreshView pull = (PullToRefreshView) s.findViewById(R.id.list_pull_refresh);
		// The hot list is filled even while the panel hides it, and its 8 rows must match the
		// store's 8 hottest users in order, compared by uuid.
		waitFor("hot searches", () -> rows(hot) == 8);
		List<Store.User> hot8 = StandIns.store().hot(8);
		for (int i = 0; i < 8; i++) assertEquals(hot8.get(i).uuid, ((SearchEntity) hot.getItemAtPosition(i)).getUuid());
		assertEquals(View.GONE, hot.getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.search_list_ll).getVisibility());

		// Counting search requests before and after the tap proves that an empty keyword sends
		// nothing.
		int searches = count("/search/search?");
		click(s, R.id.search_btn); // no keyword: a hint, no request
		assertEquals("请输入查询内容.", ShadowToast.getTextOfLatestToast());
		assertEquals(searches, count("/search/search?"));

		// Only the next search request fails with status 500, so the later search for the same
		// keyword goes through.
		StandIns.failNext("/search/search", 500, "busy");
		type(s, R.id.editText1, a);
		click(s, R.id.search_btn);
		waitFor("the failure", () -> "加载失败，请稍后再试".equals(text(s, R.id.nodata)));
		search(s, a, 20); // the same word again after a failure
		// The count view shows the server's total of 22 matches, not the 20 rows loaded so far.
		assertEquals("22", total.getText().toString());
		pull.footerRefreshing();
		waitFor("second page appended", () -> rows(found) == 22);

		search(s, b, 20); // a new keyword starts again at page 1
		assertEquals("21", total.getText().toString());
		pull.footerRefreshing();
		waitFor("its second page", () -> rows(found) == 21);
		// Exactly one page-2 request must have been sent for the second keyword, and either order
		// of the query parameters is accepted.
		assertEquals(1, count("key=" + b + "&page=2") + count("page=2&key=" + b));

		// Cancel empties the results, resets the count to 0 and shows the hot list again. The
		// fixed 500 ms run gives the screen time to settle, since no condition is awaited here.
		click(s, R.id.cancel_btn);
		host.run(500);
		assertEquals(0, rows(found));
		assertEquals("0", total.getText().toString());
		assertEquals(View.VISIBLE, hot.getVisibility());
		// The field is tapped again to reopen the search panel before the next search.
		click(s, R.id.editText1);
		search(s, b, 20); // the same word again after a cancel
	}

	@Test
	public void followAndUnfollowFromARowAfterConfirmingTheIconFollowsTheServer() throws Exception {
		String k = key("Wren");
		// Both users share keyword k, so the search returns exactly two rows, and the host,
		// created first, is expected in row 0.
		final String target = StandIns.uuidOf(newUser(k + "-host"));
		String phone = newUser(k + "-me");
		final String me = StandIns.uuidOf(phone);
		SearchActivity s = openSearch(phone);
		ListView list = (ListView) s.findViewById(R.id.search_list);
		search(s, k, 2); // the host's row, then my own
		assertEquals(target, ((SearchEntity) list.getItemAtPosition(0)).getUuid());
		// In these checks, generic_gz_icon is the icon before a follow and generic_ygz_icon the
		// icon after one.
		assertEquals(R.drawable.generic_gz_icon, image(row(list, 0).findViewById(R.id.attention_btn)));

		// The network stays off only inside the try, so a failing wait still restores it for the
		// steps and tests that follow.
		offline(true); // a follow that fails leaves the icon as it was
		try {
			row(list, 0).findViewById(R.id.attention_btn).performClick();
			waitFor("failure", () -> "关注失败。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			offline(false);
		}
		assertEquals(R.drawable.generic_gz_icon, image(row(list, 0).findViewById(R.id.attention_btn)));

		row(list, 0).findViewById(R.id.attention_btn).performClick();
		waitFor("followed", () -> StandIns.follows(me, target));
		// follows turns true once the server has stored the follow, and the extra 200 ms lets the
		// row apply the answer before its icon is read.
		host.run(200);
		assertEquals(R.drawable.generic_ygz_icon, image(row(list, 0).findViewById(R.id.attention_btn)));

		row(list, 0).findViewById(R.id.attention_btn).performClick(); // unfollow asks first
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定要取消关注Ta吗？", ((TextView) ask.findViewById(R.id.dialog_my_title)).getText().toString());
		ask.findViewById(R.id.dialog_my_no).performClick();
		host.run(300);
		// Choosing no closes the dialog, and the follow and its icon stay as they were.
		assertFalse(ask.isShowing());
		assertTrue(StandIns.follows(me, target));
		assertEquals(R.drawable.generic_ygz_icon, image(row(list, 0).findViewById(R.id.attention_btn)));

		row(list, 0).findViewById(R.id.attention_btn).performClick();
		ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_my_ok).performClick();
		waitFor("unfollowed", () -> !StandIns.follows(me, target));
		host.run(200);
		assertEquals(R.drawable.generic_gz_icon, image(row(list, 0).findViewById(R.id.attention_btn)));

		// Row 1 is the logged-in user's own row. The toast is read right after the click with no
		// wait, so it must be shown at once.
		row(list, 1).findViewById(R.id.attention_btn).performClick();
		assertEquals("不能关注自己。", ShadowToast.getTextOfLatestToast());
	}
}
