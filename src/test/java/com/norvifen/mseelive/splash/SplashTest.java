/*
 * Tests the welcome screen. It shows the stored ad, fetches and stores a new one, and counts down
 * on a Timer thread. It then goes to the intro on the first start, to login after that, and to
 * home when the user is logged in. Tapping the ad opens its page and holds the countdown until
 * back is pressed. timers and newTimers find the splash's Timer threads by diffing thread sets,
 * and assertEnded checks that they stop along with it. A home list row for an ad live opens its
 * URL in WebActivity.
 */
package com.norvifen.mseelive.splash;

import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.DatabaseHelper;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.login.activity.LoginActivity;
import com.norvifen.mseelive.module.splash.activity.IntroVideoActivity;
import com.norvifen.mseelive.module.splash.activity.WebViewActivity;
import com.norvifen.mseelive.module.splash.activity.WelcomeActivity;
import com.norvifen.mseelive.module.splash.entity.SplashEntity;
import com.norvifen.mseelive.module.web.WebActivity;
import com.norvifen.mseelive.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandIns;
import standin.api.Store;

import static com.norvifen.mseelive.login.LoginTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash (cached and new ad, countdown, intro once, routing) and the ad pages. */
public class SplashTest extends AppTest {
	private static final String SERVER_AD = "MSee Live", SERVER_AD_URL = "http://uploads.example/seed/splash.png";

	@Test
	public void splashShowsTheCachedAdFetchesANewOneThenIntroOnceThenLoginOrHome() throws Exception {
		StandIns.setSplash("Cached ad", "http://uploads.example/gone.png"); // missing, so never cached
		long start = System.currentTimeMillis();
		// The set of threads taken before the launch is subtracted afterwards, so only the Timer
		// threads this splash started are checked.
		Set<Thread> timers = timers();
		WelcomeActivity welcome = host.launch(WelcomeActivity.class);
		timers = newTimers(timers);
		assertTrue(((TextView) welcome.findViewById(R.id.tv_timer)).getText().toString().matches("进入 \\d s"));
		IntroVideoActivity intro = host.runUntil(IntroVideoActivity.class, 8000);
		assertNotNull("the first start goes on to the intro", intro);
		// At least 2.5 s must pass, so the intro opens only after the countdown.
		assertTrue("after the countdown", System.currentTimeMillis() - start >= 2500);
		assertEquals(1, SPUtils.getInt("isPlayIntro"));
		assertEnded(timers);

		click(intro, R.id.intro_enter);
		LoginActivity login = host.runUntil(LoginActivity.class, 3000);
		assertNotNull(login);
		login.finish();
		StandIns.setSplash(SERVER_AD, SERVER_AD_URL);
		// Requests made before this launch are skipped, so the check sees only what this start
		// asked for.
		int seen = StandIns.requests().size();
		host.launch(WelcomeActivity.class);
		LoginActivity next = host.runUntil(LoginActivity.class, 8000);
		assertNotNull("a next start skips the intro", next);
		assertNotSame(login, next);
		// A request for the old image proves that the ad stored earlier was the one shown on this
		// start.
		assertTrue("the cached ad was shown", StandIns.requests().stream().skip(seen).anyMatch(r -> r.contains("gone.png")));
		List<SplashEntity> ads = splashDao().queryForAll();
		// After the fetch, the table holds exactly one ad, the server's.
		assertEquals("the new ad replaces the cached one", 1, ads.size());
		assertEquals(SERVER_AD, ads.get(0).getAdName());

		HomeActivity home = loginAs("13900000001", StandIns.SEED_PASSWORD);
		home.finish();
		host.launch(WelcomeActivity.class);
		HomeActivity again = host.runUntil(HomeActivity.class, 8000);
		assertNotNull("logged in, the splash goes home", again);
		assertNotSame(home, again);
	}

	@Test
	public void theSplashAdOpensItsPageAndTheSplashWaits() throws Exception {
		host.launch(LoginActivity.class).finish(); // a first screen loads the view classes, which can take the whole countdown
		Set<Thread> timers = timers();
		host.launch(WelcomeActivity.class); // keeps the server's ad
		timers = newTimers(timers);
		// Polls up to 40 times at 50 ms, about 2 s, until the fetched ad is stored. It then backs
		// out of the splash so its timer ends.
		for (int i = 0; i < 40 && splashDao().countOf() == 0; i++) host.run(50);
		host.top().onBackPressed();
		host.run(200);
		assertEnded(timers);
		// A fresh splash now shows the stored ad, and a tap on it opens the ad's page.
		WelcomeActivity welcome = host.launch(WelcomeActivity.class);
		click(welcome, R.id.iv_splash_img);
		WebViewActivity page = host.runUntil(WebViewActivity.class, 3000);
		assertNotNull(page);
		assertEquals(SERVER_AD, title(page));
		assertEquals(SERVER_AD_URL, shadowOf((WebView) page.findViewById(R.id.web_wv)).getLastLoadedUrl());
		// After 4 s, longer than the countdown, the ad page must still be on top.
		host.run(4000);
		assertSame("the countdown stopped while the ad page is open", page, host.top());

		page.onBackPressed();
		assertNotNull("back from the ad the splash goes on", host.runUntil(IntroVideoActivity.class, 3000));
	}

	@Test
	public void aHomeAdRowOpensWebActivity() {
		String uuid = StandIns.addUser("13941000030", "adpass1", "Advertiser");
		// A live is started and stopped, and then its fields are set in the server store so home
		// lists it as an ad row that links to streamUrl.
		Store.Live ad = StandIns.store().live(StandIns.startLive(uuid, "Spring sale"));
		StandIns.stopLive(ad.id, false);
		ad.type = 1;
		ad.adType = 0;
		ad.streamUrl = "http://www.streamapp.example/ad/spring";
		ad.status = 3;
		try {
			HomeActivity home = loginAs("13900000001", StandIns.SEED_PASSWORD);
			ListView list = (ListView) home.findViewById(R.id.list_view);
			// A fixed 2 s lets the home list load.
			host.run(2000);
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
			int pos = -1;
			// The adapter wraps the list with headers, so pos counts header rows too; setSelection
			// takes positions counted the same way.
			for (int i = 0; i < adapter.getCount() && pos < 0; i++) {
				Object item = adapter.getItem(i);
				if (item instanceof LiveEntity && ad.id.equals(((LiveEntity) item).getLiveId())) pos = i;
			}
			assertTrue("the ad row is listed", pos >= 0);
			list.setSelection(pos);
			host.run(200);
			// getChildAt takes an index among the visible children. For example, pos 5 with first
			// visible position 3 gives child 2.
			View row = list.getChildAt(pos - list.getFirstVisiblePosition());
			row.findViewById(R.id.liveitem_cover).performClick();
			WebActivity page = host.runUntil(WebActivity.class, 3000);
			assertNotNull(page);
			assertEquals("", title(page));
			assertEquals(ad.streamUrl, shadowOf((WebView) page.findViewById(R.id.web_wv)).getLastLoadedUrl());
		} finally {
			ad.status = 2; // out of the lists other tests read
		}
	}

	/** The countdown threads that run now. */
	private static Set<Thread> timers() {
		Set<Thread> s = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads Timer- followed by a number by default.
			if (t.getName().startsWith("Timer-")) s.add(t);
		}
		return s;
	}

	private static Set<Thread> newTimers(Set<Thread> before) {
		Set<Thread> s = timers();
		s.removeAll(before);
		assertFalse("the splash counts down", s.isEmpty());
		return s;
	}

	private static void assertEnded(Set<Thread> timers) throws InterruptedException {
		for (Thread t : timers) {
			// Waits up to 1 s for each thread before checking that it has ended.
			t.join(1000);
			assertFalse("the countdown's thread ends with the splash", t.isAlive());
		}
	}

	private static Dao<SplashEntity, Integer> splashDao() throws Exception {
		return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDao(SplashEntity.class);
	}
}
