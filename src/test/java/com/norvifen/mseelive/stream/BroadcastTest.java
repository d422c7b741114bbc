/*
 * Tests a host's broadcast from preparation to the summary screen. newHost makes a fresh user with
 * a cover and an optional Weibo binding, then waits for the AV context. prepare waits until the
 * server has created the live. broadcast types a title, starts, and waits for the stored record
 * and the stream URL. end answers the stop dialog. me holds the current host's uuid and clients
 * the viewers joined through join; the After hook cleans up both. The Before hook logs out of IM
 * so that no test inherits an earlier session.
 */
package com.norvifen.mseelive.stream;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.StreamRecordManager;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.search.activity.SearchActivity;
import com.norvifen.mseelive.module.stream.activity.LiveEndActivity;
import com.norvifen.mseelive.module.stream.activity.LiveStartActivity;
import com.norvifen.mseelive.module.stream.activity.LiveStreamActivity;
import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.entity.StreamRecord;
import com.norvifen.mseelive.module.stream.presenter.LoginHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvifen.mseelive.start.Host;
import com.norvifen.mseelive.view.DialogOkCancel;
import com.tencent.TIMManager;
import com.tencent.av.TIMAvManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.room.RoomClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A host prepares, starts, runs and ends a broadcast; crash recovery; re-opening their own live from their page. */
public class BroadcastTest extends AppTest {
	/**
	 * Shared by newHost and user across the whole class, so each new phone number differs from the
	 * last.
	 */
	private static int seq;
	private final List<RoomClient> clients = new ArrayList<RoomClient>();
	/**
	 * Set by newHost and read by cleanUp, which stops any live the server still lists for this
	 * user.
	 */
	private String me;

	/** The IM login and AV session of an earlier test's user end, as after a logout or a new process. */
	@Before
	public void endEarlierSession() {
		new LoginHelper(RuntimeEnvironment.getApplication()).imLogout();
		host.run(50);
	}

	@After
	public void cleanUp() throws InterruptedException {
		// Viewers leave first. Then a room still open is ended with confirmation, and any live
		// still listed is stopped, so the next test starts with none on air.
		for (RoomClient c : clients) c.leave();
		if (host.top() instanceof LiveStreamActivity) end((LiveStreamActivity) host.top(), true);
		if (me != null && StandIns.currentLive(me) != null) StandIns.stopLive(StandIns.currentLive(me), false);
	}

	/** Logs in a new host with a live cover (Tester's picture) and, if asked, a bound Weibo account. */
	private HomeActivity newHost(boolean weibo) {
		String phone;
		// Numbers advance with seq until one is unregistered. For example, seq 4 gives
		// 13977000004.
		do {
			phone = String.format("13977%06d", ++seq);
		} while (StandIns.uuidOf(phone) != null);
		me = StandIns.addUser(phone, StandIns.SEED_PASSWORD, "Host7_" + seq);
		// The seed tester's live cover URL is copied onto the new host in the store.
		String cover = StandIns.profile(StandIns.uuidOf(StandIns.SEED_TESTER)).get("live_cover").getAsString();
		StandIns.store().user(me).liveCover = cover;
		ImageLoader.getInstance().loadImageSync(cover); // this phone has shown the cover before: it is in the image loader's cache
		// The binding's ids are derived from the uuid, as wb- and wbtoken- followed by it.
		if (weibo) StandIns.store().bindThird(StandIns.store().user(me), 1, "wb-" + me, "wbtoken-" + me, true);
		HomeActivity home = loginAs(phone, StandIns.SEED_PASSWORD);
		// Returns only once the AV context exists, since the broadcast steps need it.
		waitFor("the AV context", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return QavsdkControl.getInstance().hasAVContext();
			}
		});
		return home;
	}

	/** Taps the publish button on home and waits until the server has created the live. */
	private LiveStartActivity prepare(HomeActivity home) {
		click(home, R.id.home_fabu_ib);
		final LiveStartActivity start = host.runUntil(LiveStartActivity.class, 5000);
		assertNotNull("the prepare screen opens", start);
		// The OK button is waited on until it has a listener, which this test takes as the sign
		// that the live was created.
		waitFor("the live created", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return start.findViewById(R.id.live_start_ok).hasOnClickListeners();
			}
		});
		return start;
	}

	/** Prepares, types the title, taps OK and waits until the live is on air and stored. */
	private LiveStreamActivity broadcast(String title, boolean weibo) {
		LiveStartActivity start = prepare(newHost(weibo));
		type(start, R.id.live_start_title, title);
		click(start, R.id.live_start_ok);
		LiveStreamActivity room = host.runUntil(LiveStreamActivity.class, 5000);
		assertNotNull("the room opens", room);
		final String liveId = StandIns.currentLive(me);
		// The wait needs both the local record at status 2 and a non-empty stream_url on the
		// server.
		waitFor("the live on air and its record stored", new BooleanSupplier() {
			public boolean getAsBoolean() {
				StreamRecord r = record(liveId);
				return r != null && r.getStatus() == 2 && !live(liveId).get("stream_url").getAsString().isEmpty();
			}
		});
		return room;
	}

	/** Taps stop, answers the dialog (right: end) and, when ending, waits for the summary. */
	private LiveEndActivity end(LiveStreamActivity room, boolean confirm) {
		click(room, R.id.live_stream_ib_stop);
		Dialog asks = ShadowDialog.getLatestDialog();
		assertTrue("stop asks", asks != null && asks.isShowing());
		// The right button confirms and the left cancels. Only confirming leads to the summary, so
		// a cancel returns null.
		asks.findViewById(confirm ? R.id.dialog_type_ok_cancel_rightbtn : R.id.dialog_type_ok_cancel_leftbtn).performClick();
		return confirm ? host.runUntil(LiveEndActivity.class, 5000) : null;
	}

	@Test
	public void preparingCreatesTheLiveShowsTheCoverAndChoosesShareTargets() {
		HomeActivity home = newHost(true);
		LiveStartActivity start = prepare(home);

		String liveId = StandIns.currentLive(me);
		assertNotNull("the server prepared a live", liveId);
		assertEquals(0, live(liveId).get("live_status").getAsInt());
		Bitmap shown = ((BitmapDrawable) ((ImageView) start.findViewById(R.id.live_start_cover)).getDrawable()).getBitmap();
		// The cover is shown portrait, narrower than it is tall.
		assertTrue("cropped to the screen's shape", shown.getWidth() < shown.getHeight());

		// The Sina icon starts chosen because the host has a bound Weibo, and each click flips it.
		assertEquals("bound Weibo starts chosen", R.drawable.icon_share_sina3, iconOf(start, R.id.live_start_share_sina));
		click(start, R.id.live_start_share_sina);
		assertEquals(R.drawable.share_sina_btn, iconOf(start, R.id.live_start_share_sina));
		click(start, R.id.live_start_share_sina);
		assertEquals(R.drawable.icon_share_sina3, iconOf(start, R.id.live_start_share_sina));
	}

	@Test
	public void aStartAnsweredWithoutALiveOnlyOffersToClose() {
		HomeActivity home = newHost(false);
		// Status 0 with an empty body makes the start answer look successful while carrying no
		// live.
		StandIns.failNext("/room/start", 0, ""); // answered as done, but with no live
		click(home, R.id.home_fabu_ib);
		LiveStartActivity start = host.runUntil(LiveStartActivity.class, 5000);
		waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogOkCancel && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(start.getString(R.string.stream_start_check_network), ((TextView) d.findViewById(R.id.dialog_type_ok_cancel_title)).getText().toString());
		// The left button is hidden, so closing is the only choice.
		assertEquals(View.GONE, d.findViewById(R.id.dialog_type_ok_cancel_leftbtn).getVisibility());
		// Every other share target is tapped while the dialog shows; after that, the test only
		// checks that closing finishes the screen.
		for (int share : new int[] {R.id.live_start_share_wxhy, R.id.live_start_share_wxpyq, R.id.live_start_share_qq, R.id.live_start_share_qqkj}) {
			click(start, share);
		}
		d.findViewById(R.id.dialog_type_ok_cancel_rightbtn).performClick();
		assertTrue(start.isFinishing());
	}

	@Test
	public void okStartsTheBroadcastWithTheTypedTitleAndStoresIt() {
		LiveStreamActivity room = broadcast("Cooking at seven", true);
		assertEquals(LiveStreamActivity.TYPE_BROADCAST, room.getIntent().getIntExtra("stream_type", 0));
		String liveId = StandIns.currentLive(me);
		int roomId = StandIns.roomOf(me);
		JsonObject live = live(liveId);
		assertEquals(1, live.get("live_status").getAsInt());
		assertEquals("the typed title reached the server", "Cooking at seven", live.get("subject").getAsString());
		assertEquals("the push address reached the server", "http://127.0.0.1/live/" + roomId + ".flv",
				live.get("stream_url").getAsString());
		// broadcast was called with Weibo, so its share target was chosen and one share was
		// counted.
		assertEquals("the chosen Weibo share was made", 1, StandIns.store().live(liveId).shares);
		assertEquals("the AV room entered", roomId, QavsdkControl.getInstance().getAVContext().getRoom().getRoomId());
		assertTrue("pushing", TIMAvManager.getInstance().pushingRooms().contains(roomId));
		assertEquals("camera video shown over the cover", View.GONE, room.findViewById(R.id.live_stream_iv_background).getVisibility());
		assertEquals("the detail's diamonds", "美钻 0", text(room, R.id.live_stream_dimond_num));
		assertEquals(roomId, record(liveId).getRoomId());
	}

	@Test
	public void hostTogglesBeautyAndSeesViewersComeAndGo() throws InterruptedException {
		LiveStreamActivity room = broadcast("Controls", false);
		// iconOf reads the resource id the drawable was created from, so the selector shown is
		// compared directly.
		assertEquals("beauty is on", R.drawable.selector_live_stream_beautify, iconOf(room, R.id.live_stream_ib_beautify));
		click(room, R.id.live_stream_ib_beautify);
		assertEquals(R.drawable.selector_live_stream_closebeautify, iconOf(room, R.id.live_stream_ib_beautify));
		click(room, R.id.live_stream_ib_beautify);
		assertEquals(R.drawable.selector_live_stream_beautify, iconOf(room, R.id.live_stream_ib_beautify));

		final GridView members = (GridView) room.findViewById(R.id.live_stream_audiences);
		RoomClient a = join(user("Ann"));
		join(user("Bob"));
		// Bob joined after Ann and is expected first in the grid.
		waitFor("both viewers in the grid", gridIs(members, "Bob", "Ann"));
		assertEquals("2", text(room, R.id.live_stream_audience_num));
		a.leave();
		waitFor("Ann gone from the grid", gridIs(members, "Bob"));
		assertEquals("1", text(room, R.id.live_stream_audience_num));
	}

	@Test
	public void endingShowsTheServersSummaryAndStopsPushRecordAndRecord() throws InterruptedException {
		LiveStreamActivity room = broadcast("Short show", false);
		String liveId = StandIns.currentLive(me);
		int roomId = StandIns.roomOf(me);
		String giver = user("Giver");
		join(giver);
		// The giver gets 1000 coins and sends one of the first listed gift, and 1.5 s lets the
		// room receive it.
		StandIns.setCoins(giver, 1000);
		StandIns.sendGift(giver, liveId, StandIns.gifts().get(0).getAsJsonObject().get("gift_id").getAsInt(), 1);
		host.run(1500);

		// Cancelling leaves the room on top and the live status at 1.
		assertNull("not ended without confirming", end(room, false));
		assertSame(room, host.top());
		assertEquals(1, live(liveId).get("live_status").getAsInt());
		LiveEndActivity end = end(room, true);
		assertNotNull("the summary opens", end);
		JsonObject live = live(liveId);
		assertEquals("ended with the recording's files (a replay)", 3, live.get("live_status").getAsInt());
		// A run of a few seconds reports at least 1 second to the server, while the summary text
		// shows zero hours and zero minutes.
		assertTrue("the app's seconds reached the server", live.get("total_time").getAsInt() >= 1);
		assertEquals("直播总时长 0小时0分钟", text(end, R.id.live_end_tv_time));
		assertEquals(live.get("num_diamonds").getAsString(), text(end, R.id.live_end_diamond_count));
		// One viewer joined, so the member count is 1.
		assertEquals("1", text(end, R.id.live_end_member_count));
		assertEquals(View.VISIBLE, end.findViewById(R.id.live_end_layout_host).getVisibility());
		assertNull("record removed", record(liveId));
		assertFalse("push stopped", TIMAvManager.getInstance().pushingRooms().contains(roomId));
		assertNull("AV room left", QavsdkControl.getInstance().getAVContext().getRoom());
	}

	@Test
	public void aRecordLeftByACrashIsStoppedAndRemovedWhenHomeResumesWithTheAvSession() {
		broadcast("Crashing", false);
		String liveId = StandIns.currentLive(me);
		int roomId = StandIns.roomOf(me);
		// The process dies mid-broadcast: its screens (with their host), IM login and AV session go; the push service and server keep the live.
		QavsdkControl.getInstance().stopContext();
		TIMManager.getInstance().logout(null);
		// A new Host drops all earlier screens, and print is turned off for it.
		host = new Host();
		host.print = false;
		HomeActivity home = host.launch(HomeActivity.class);
		host.run(200);
		assertNotNull("home's first resume comes before the IM login has started the AV session", record(liveId));
		assertTrue(QavsdkControl.getInstance().hasAVContext());
		// Leaving home for search and finishing search makes home resume, now with the AV session,
		// and that resume stops the push and removes the record.
		click(home, R.id.setting_btn); // the user leaves home and comes back
		host.runUntil(SearchActivity.class, 5000).finish();
		host.run(500);
		assertNull("record removed", record(liveId));
		assertEquals("the server ended it", 2, live(liveId).get("live_status").getAsInt());
		assertFalse("push stopped", TIMAvManager.getInstance().pushingRooms().contains(roomId));
	}

	@Test
	public void theHostsOwnLiveTappedOnTheirPageLeavesThemTheHost() {
		final LiveStreamActivity room = broadcast("Reopen", false);
		String liveId = StandIns.currentLive(me);
		click(room, R.id.live_stream_header_layout);
		// Tapping the header opens the profile popup. The wait needs its nickname filled before
		// the homepage link is used.
		waitFor("the host's own profile", () -> RoomScreen.popup(room, R.id.popup_member_nickname) != null
				&& ((TextView) RoomScreen.popup(room, R.id.popup_member_nickname)).getText().length() > 0);
		RoomScreen.popup(room, R.id.popup_member_homepage).performClick();
		HostPageActivity page = host.runUntil(HostPageActivity.class, 5000);
		View onAir = firstRow(page, R.id.list_view);
		((ListView) page.findViewById(R.id.list_view)).performItemClick(onAir, 0, 0);
		// The same room activity comes back to the top, still holding the live id, and the current
		// live info agrees.
		assertSame(room, host.runUntil(LiveStreamActivity.class, 5000));
		assertEquals(liveId, room.getIntent().getStringExtra("live_id"));
		assertEquals(liveId, CurLiveInfo.getLiveId());
		LiveEndActivity end = end(room, true);
		assertNotNull("the summary shows", end);
		assertEquals(View.VISIBLE, end.findViewById(R.id.live_end_layout_host).getVisibility());
	}

	private static String user(String nick) {
		// Viewer phones use prefix 13978 and host phones 13977, both numbered from seq, so they
		// can't collide.
		return StandIns.addUser(String.format("13978%06d", ++seq), StandIns.SEED_PASSWORD, nick + seq);
	}

	/** The user joins the host's room from another phone. */
	private RoomClient join(String uuid) throws InterruptedException {
		RoomClient c = StandIns.joinRoom(uuid, StandIns.roomOf(me));
		assertNotNull(c);
		clients.add(c);
		return c;
	}

	/** Whether the member grid shows these nicknames (without their numbers), in this order. */
	private static BooleanSupplier gridIs(final GridView grid, final String... nicks) {
		return new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Nicknames end with seq, so startsWith matches Ann12 against Ann. The count must
				// match too, and so must the order.
				if (grid.getAdapter().getCount() != nicks.length) return false;
				for (int i = 0; i < nicks.length; i++) {
					if (!((UserInfo) grid.getAdapter().getItem(i)).getNickname().startsWith(nicks[i])) return false;
				}
				return true;
			}
		};
	}

	private static StreamRecord record(String liveId) {
		// Scans the stored records for the live id and returns null when none matches.
		for (StreamRecord r : StreamRecordManager.getInstance().getStreamRecord()) {
			if (r.getLiveId().equals(liveId)) return r;
		}
		return null;
	}

	private static JsonObject live(String liveId) {
		return StandIns.live(liveId);
	}

	private static int iconOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
