/*
 * Drives the live room through Robolectric: accounts, lives, room sockets and server state are
 * created and read through StandIns, while the app is driven through its own screens with
 * AppTest's host, click, waitFor and toastAfter. Each test registers fresh accounts with newUser.
 * Hosts put on air and sockets opened with joinRoom are recorded in the two lists so cleanUp can
 * close the sockets, end a room the app still shows and stop any host's live left on air. login
 * sets me and myNick, which the socket waits, frame counts and expected chat lines read later.
 */
package com.norvifen.mseelive.stream;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.stream.activity.LiveEndActivity;
import com.norvifen.mseelive.module.stream.activity.LiveStartActivity;
import com.norvifen.mseelive.module.stream.activity.LiveStreamActivity;
import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.presenter.LoginHelper;
import com.norvifen.mseelive.module.stream.utils.StreamUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.api.Store;
import standin.room.RoomClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Gag, share, the diamond board, the end of a live. */
public class RoomTest extends AppTest {
	/**
	 * Shared by every test of the class and never reset, so phone numbers keep counting up across
	 * tests; newUser still skips any number StandIns already knows.
	 */
	private static int seq;
	/**
	 * Room sockets a test opened through StandIns.joinRoom; cleanUp leaves each one.
	 */
	private final List<RoomClient> clients = new ArrayList<RoomClient>();
	/**
	 * Uuids of hosts a test put on air; cleanUp stops whatever live each of them still has.
	 */
	private final List<String> hosts = new ArrayList<String>();
	/**
	 * Uuid and nickname of the account the app is logged in as, set by login or directly by a
	 * test.
	 */
	private String me, myNick;

	/** The IM login and AV session of an earlier test's user end, as after a logout or a new process. */
	@Before
	public void endEarlierSession() {
		new LoginHelper(RuntimeEnvironment.getApplication()).imLogout();
		// Runs the host's loop for 50 ms so the logout is processed before the test logs in again.
		host.run(50);
	}

	@After
	public void cleanUp() throws InterruptedException {
		// Sockets are left first, then a room the app still shows is stopped from its own button,
		// and only then are host lives stopped on the server side with false as the flag.
		for (RoomClient c : clients) c.leave();
		if (host.top() instanceof LiveStreamActivity) {
			click(host.top(), R.id.live_stream_ib_stop);
			Dialog d = ShadowDialog.getLatestDialog();
			// The confirm dialog may not appear; only a showing one is accepted with its right
			// button.
			if (d != null && d.isShowing()) d.findViewById(R.id.dialog_type_ok_cancel_rightbtn).performClick();
			host.run(1000);
		}
		for (String h : hosts) {
			// currentLive returns null for a host with no live on air, so stopped or never-started
			// hosts are skipped.
			if (StandIns.currentLive(h) != null) StandIns.stopLive(StandIns.currentLive(h), false);
		}
		host.run(300);
	}

	/** A fresh account (phone 13982xxxxxx); returns its uuid. */
	private String newUser(String nick) {
		String phone;
		do {
			// Example: with seq at 0 the first number tried is 13982500001; a number already
			// registered makes the loop try the next one.
			phone = String.format("13982%06d", 500000 + ++seq);
		} while (StandIns.uuidOf(phone) != null);
		// Returns the uuid that addUser gives back, not the phone.
		return StandIns.addUser(phone, StandIns.SEED_PASSWORD, nick);
	}

	private static String nick(String uuid) {
		// Reads the nickname from the profile JSON that StandIns holds for the account.
		return StandIns.profile(uuid).get("nickname").getAsString();
	}

	/** A host of this test on air (through the stand-in); returns the live id. */
	private String liveOfNewHost() {
		// The nick takes seq before newUser increments it, while the live title below takes the
		// value after.
		String h = newUser("Host" + seq);
		hosts.add(h);
		return StandIns.startLive(h, "show " + seq);
	}

	private HomeActivity login(String uuid) {
		// Set before logging in, so every supplier and expected line built later in the test uses
		// this account.
		me = uuid;
		myNick = nick(uuid);
		HomeActivity home = loginAs(StandIns.store().user(uuid).phone, StandIns.SEED_PASSWORD);
		// Returns only once QavsdkControl reports an AV context, so later steps that open or start
		// a room run after it exists.
		waitFor("the AV context", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return QavsdkControl.getInstance().hasAVContext();
			}
		});
		return home;
	}

	/** Logs in as the viewer and opens the live as its row on the home list does; waits until on the room's socket. */
	private LiveStreamActivity watch(String viewer, String liveId) {
		HomeActivity home = login(viewer);
		// Builds the LiveEntity the home list would hold by parsing the live's JSON with Gson,
		// then opens it with 0 as the last argument.
		StreamUtil.toStreamActivity(home, new Gson().fromJson(StandIns.live(liveId), LiveEntity.class), 0);
		LiveStreamActivity room = host.runUntil(LiveStreamActivity.class, 5000);
		assertNotNull("the room opens", room);
		// Read from the same live JSON and kept final because the anonymous supplier below reads
		// it.
		final int roomId = StandIns.live(liveId).get("room_id").getAsInt();
		waitFor("on the room's socket", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return StandIns.roomOnline(roomId).contains(me);
			}
		});
		return room;
	}

	@Test
	public void theHostsSilenceTogglesAgainstTheGagListAndTheRoomHearsIt() throws InterruptedException {
		String member = newUser("Noisy" + seq);
		me = newUser("Boss" + seq);
		hosts.add(me);
		StandIns.store().user(me).liveCover = StandIns.profile(StandIns.uuidOf(StandIns.SEED_TESTER)).get("live_cover").getAsString();
		// Gags the member in the host's room before login, so the first tap has a gag to lift.
		StandIns.store().gag(StandIns.store().user(me), member, true);
		HomeActivity home = login(me);
		click(home, R.id.home_fabu_ib);
		final LiveStartActivity start = host.runUntil(LiveStartActivity.class, 5000);
		// The start button is tapped only once it has a click listener.
		waitFor("the live prepared", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return start.findViewById(R.id.live_start_ok).hasOnClickListeners();
			}
		});
		click(start, R.id.live_start_ok);
		LiveStreamActivity room = host.runUntil(LiveStreamActivity.class, 5000);
		assertNotNull(room);
		host.run(1000);
		RoomClient c = StandIns.joinRoom(member, StandIns.roomOf(me));
		clients.add(c);
		final GridView grid = (GridView) room.findViewById(R.id.live_stream_audiences);
		// Exactly one grid entry is expected: the member whose socket just joined.
		waitFor("the member in the grid", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return grid.getAdapter().getCount() == 1;
			}
		});

		silence(room, grid);
		assertFalse("gagged before: the tap lifts it", StandIns.store().gagged(StandIns.roomOf(me), member));
		// Waits at most 300 ms for a 9014 command; null means none came.
		assertNull("no silence line for a lift", c.await(9014, 300));

		silence(room, grid);
		assertTrue(StandIns.store().gagged(StandIns.roomOf(me), member));
		JsonObject heard = c.await(9014, 5000);
		assertNotNull("the room hears the silence", heard);
		assertEquals(member, heard.getAsJsonObject("args").get("owner").getAsString());
		waitForLine(room, nick(member) + " 被主播禁言");
		boolean sent = false;
		// Scans every frame StandIns received from room sockets, not only this room's.
		for (String f : StandIns.roomReceived()) sent |= f.contains("\"command\":9014") && f.contains(member);
		assertTrue("the app's frame carries 9014", sent);
	}

	private void silence(Activity room, GridView grid) {
		// Taps the first grid entry, which callers expect to be the member, then the silence item
		// of the newest shown popup; 800 ms follow so the request is handled before the caller
		// checks the store.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		host.run(100);
		RoomScreen.popup(room, R.id.popup_member_silence).performClick();
		host.run(800);
	}

	@Test
	public void aShareThroughTheSdkOrTheBoundWeiboTellsTheRoomAndAFailedOneDoesNot() {
		String liveId = liveOfNewHost();
		int roomId = StandIns.live(liveId).get("room_id").getAsInt();
		String viewer = newUser("Sharer" + seq);
		Store s = StandIns.store();
		s.bindThird(s.user(viewer), 1, "wb-" + viewer, "wbtoken-" + viewer, true);
		LiveStreamActivity room = watch(viewer, liveId);

		assertEquals("分享成功", share(room, R.id.popup_share_platform_weixin));
		waitForLine(room, myNick + "：分享了直播");
		assertEquals("分享成功", share(room, R.id.popup_share_platform_sina));
		// shares only counts server-side shares; the weixin share left it at 0.
		assertEquals("the server shared to Weibo", 1, s.live(liveId).shares);
		host.run(300);
		assertEquals(2, shareFrames(roomId));

		// Clears the binding: null id and token with the flag false.
		s.bindThird(s.user(viewer), 1, null, null, false);
		assertEquals("分享失败", share(room, R.id.popup_share_platform_sina));
		host.run(300);
		assertEquals(1, s.live(liveId).shares);
		assertEquals("a failed share is not announced", 2, shareFrames(roomId));
	}

	private String share(final Activity room, final int platform) {
		// Opens the share popup, gives it 100 ms, taps the platform item in it and returns the
		// text toastAfter reports within 5000 ms.
		return toastAfter(new Runnable() {
			public void run() {
				click(room, R.id.live_stream_ib_share);
				host.run(100);
				RoomScreen.popup(room, platform).performClick();
			}
		}, 5000);
	}

	private int shareFrames(int roomId) {
		int n = 0;
		// Counts this room's frames with command 9016 whose text contains the logged-in uuid
		// anywhere.
		for (String f : StandIns.roomFrames(roomId)) if (f.contains("\"command\":9016") && f.contains(me)) n++;
		return n;
	}

	@Test
	public void theOpenDiamondBoardRefreshesWhenTheRoomSaysSo() {
		String liveId = liveOfNewHost();
		String giver = newUser("Giver" + seq);
		StandIns.setCoins(giver, 100);
		final LiveStreamActivity room = watch(newUser("Fan" + seq), liveId);
		click(room, R.id.live_stream_ll_dimond_count);
		// Gives the board popup 500 ms to load before its empty view is checked.
		host.run(500);
		assertTrue("nobody gave yet", RoomScreen.popup(room, R.id.popup_donation_empty).isShown());

		StandIns.sendGift(giver, liveId, 4, 3);
		waitFor("the giver on the open board", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// The popup is looked up again on each poll, and a null list counts as not yet.
				ListView list = (ListView) RoomScreen.popup(room, R.id.popup_donation_list);
				return list != null && list.getAdapter().getCount() == 1;
			}
		});
		ListView list = (ListView) RoomScreen.popup(room, R.id.popup_donation_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(nick(giver), ((TextView) row.findViewById(R.id.item_donation_nickname)).getText().toString());
		assertEquals("贡献 30 美钻", ((TextView) row.findViewById(R.id.item_donation_diamonds)).getText().toString());
		assertEquals("美钻 30", text(room, R.id.live_stream_dimond_num));
	}

	@Test
	public void whenTheHostEndsAWatchingViewerGetsTheEndPageWithTheServersNumbersAndFollowsFromIt() {
		String liveId = liveOfNewHost();
		String hostUuid = hosts.get(0);
		String giver = newUser("Giver" + seq);
		StandIns.setCoins(giver, 100);
		StandIns.sendGift(giver, liveId, 4, 3);
		Store s = StandIns.store();
		synchronized (s) {
			// Moves the live's stime back by 3725 under the store's lock, so the reported online
			// time is at least that.
			s.live(liveId).stime -= 3725;
		}
		watch(newUser("Fan" + seq), liveId);

		JsonObject end = StandIns.stopLive(liveId, true);
		LiveEndActivity page = host.runUntil(LiveEndActivity.class, 5000);
		assertNotNull("the end page opens", page);
		int seconds = end.get("total_online_time").getAsInt();
		assertTrue(seconds >= 3725);
		// Worked example: 3725 seconds gives 3725/3600 = 1 hour and 3725%3600/60 = 125/60 = 2
		// minutes, so the label reads 直播总时长 1小时2分钟.
		assertEquals("直播总时长 " + seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟", text(page, R.id.live_end_tv_time));
		assertEquals("30", text(page, R.id.live_end_diamond_count));
		assertEquals(end.get("total_online_member").getAsString(), text(page, R.id.live_end_member_count));
		assertTrue(page.findViewById(R.id.live_end_layout_guest).isShown());
		assertFalse("the room was left", StandIns.roomOnline(end.get("room_id").getAsInt()).contains(me));
		assertFalse("the room screen is gone", MseeLiveApplication.isInStreamRoom);

		assertEquals("关注成功", toastAfter(clickOn(page, R.id.live_end_subscribe), 5000));
		assertTrue(StandIns.follows(me, hostUuid));
		assertEquals(page.getString(R.string.stream_end_guest_subscribed), text(page, R.id.live_end_subscribe));
		assertEquals("已取消关注", toastAfter(clickOn(page, R.id.live_end_subscribe), 5000));
		assertFalse(StandIns.follows(me, hostUuid));
		assertEquals(page.getString(R.string.stream_end_guest_subscribe), text(page, R.id.live_end_subscribe));
	}

	/**
	 * Wraps a click so toastAfter can run it.
	 */
	private static Runnable clickOn(final Activity a, final int id) {
		return new Runnable() {
			public void run() {
				click(a, id);
			}
		};
	}

	private void waitForLine(final Activity a, final String text) {
		// Polls RoomScreen.chatHas; a substring is enough, so a longer line also matches.
		waitFor("chat line " + text, new BooleanSupplier() {
			public boolean getAsBoolean() {
				return RoomScreen.chatHas(a, text);
			}
		});
	}
}
