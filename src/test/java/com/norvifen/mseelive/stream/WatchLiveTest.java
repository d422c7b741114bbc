/*
 * Drives a viewer through live rooms opened by tapping the host's row on the home list: video
 * through the player or the AV room, socket reconnects, the end page, chat and emoji, gifts,
 * hearts, following, and the member grid with its profile popup. Accounts, lives, gifts, chats and
 * other sockets are created through StandIns, and the app's reaction is read from views, toasts,
 * broadcast intents, recorded requests and frames the room received. watch registers a viewer,
 * logs in and taps the row through open; most tests then call waitInRoom, which blocks until that
 * viewer's socket is online in the host's room.
 */
package com.norvifen.mseelive.stream;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.home.entity.LiveEntity;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.stream.activity.LiveEndActivity;
import com.norvifen.mseelive.module.stream.activity.LiveStreamActivity;
import com.norvifen.mseelive.module.stream.control.QavsdkControl;
import com.norvifen.mseelive.module.stream.entity.CurLiveInfo;
import com.norvifen.mseelive.module.stream.presenter.EnterLiveHelper;
import com.norvifen.mseelive.module.stream.view.GivePresentPopup;
import com.norvifen.mseelive.module.emoj.emoji.People;
import com.tencent.av.sdk.AVContext;

import tv.garvoza.live.media.LivePlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.api.Store;
import standin.room.RoomClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A viewer watches a live from the home list, chats, gives gifts, likes, follows and sees the members (and cannot open another live from the room). */
public class WatchLiveTest extends AppTest {
	/**
	 * Shared and never reset across tests; newUser skips phones already registered.
	 */
	private static int seq;
	/**
	 * Extra room sockets a test opens through join; leave closes each after the test.
	 */
	private final List<RoomClient> clients = new ArrayList<RoomClient>();
	/**
	 * Uuid and nickname of the viewer that watch created or a test set; waitInRoom, frame counts
	 * and expected chat lines read them.
	 */
	private String me, myNick;

	@After
	public void leave() throws InterruptedException {
		// Sockets are closed first, then a room still on top is left through its stop button with
		// 300 ms to settle.
		for (RoomClient c : clients) c.leave();
		if (host.top() instanceof LiveStreamActivity) {
			click(host.top(), R.id.live_stream_ib_stop);
			host.run(300);
		}
	}

	/** A fresh account of this test (phone 13981xxxxxx); returns its phone. */
	private String newUser(String nick, long coins) {
		String phone;
		do {
			// Example: with seq at 0 the first phone tried is 13981000001.
			phone = String.format("13981%06d", ++seq);
		} while (StandIns.uuidOf(phone) != null);
		// Coins are set on the uuid addUser returns; the phone is what the method returns.
		StandIns.setCoins(StandIns.addUser(phone, StandIns.SEED_PASSWORD, nick), coins);
		return phone;
	}

	/** Logs in as a new viewer, taps the host's live on the home list and waits for the room's socket. */
	private LiveStreamActivity watch(String hostUuid, long coins) {
		// seq + 1 is the number newUser takes on its first try; the nick is passed to newUser, so
		// myNick always matches the account's nickname.
		myNick = "Fan" + (seq + 1);
		String phone = newUser(myNick, coins);
		me = StandIns.uuidOf(phone);
		return open(loginAs(phone, StandIns.SEED_PASSWORD), hostUuid);
	}

	/** Taps the host's live on the home list and waits for the room. */
	private LiveStreamActivity open(HomeActivity home, final String hostUuid) {
		final ListView list = (ListView) home.findViewById(R.id.list_view);
		// The home list has header views, so items are read from the wrapped adapter, where
		// position 0 is the first live.
		final ListAdapter lives = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A one-element array lets the anonymous supplier record the position; if the host appears
		// more than once, the last match wins.
		final int[] pos = {-1};
		waitFor("the live on the list and the AV context", new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (int i = 0; i < lives.getCount(); i++) {
					if (hostUuid.equals(((LiveEntity) lives.getItem(i)).getUuid())) pos[0] = i;
				}
				// The row is tapped only once the AV context exists as well.
				return pos[0] >= 0 && QavsdkControl.getInstance().hasAVContext();
			}
		});
		// Clicks the cover view of a freshly built row for that position.
		lives.getView(pos[0], null, list).findViewById(R.id.liveitem_cover).performClick();
		LiveStreamActivity room = host.runUntil(LiveStreamActivity.class, 10000);
		assertNotNull("the room opens", room);
		// 0 is the default if the stream_type extra is missing.
		assertEquals(LiveStreamActivity.TYPE_WATCH, room.getIntent().getIntExtra("stream_type", 0));
		return room;
	}

	/** The auth frames that sockets sent to the room. */
	private static int auths(int roomId) {
		int n = 0;
		for (String f : StandIns.roomReceived()) {
			// The body must start with the room id and a comma, so for room 12 a body beginning
			// "12," counts but one beginning "123," does not; frames from every room are scanned.
			if (f.contains("\"op\":7") && f.contains("\"body\":\"" + roomId + ",")) n++;
		}
		return n;
	}

	private static int memberListRequests() {
		int n = 0;
		for (String r : StandIns.requests()) {
			// Counts every request StandIns recorded whose text contains the members path, for any
			// room.
			if (r.contains("/room/members")) n++;
		}
		return n;
	}

	private void waitInRoom(final String hostUuid) {
		waitFor("in the room's socket", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Blocks until the logged-in viewer's uuid is among the online members of the
				// host's room.
				return StandIns.roomOnline(StandIns.roomOf(hostUuid)).contains(me);
			}
		});
	}

	private void waitForLine(final Activity a, final String text) {
		waitFor("chat line " + text, new BooleanSupplier() {
			public boolean getAsBoolean() {
				return RoomScreen.chatHas(a, text);
			}
		});
	}

	private static void clickItem(AdapterView<?> v, int pos) {
		// Builds a view for the position through the adapter and passes it with the position as
		// both position and id.
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
	}

	private void sendChat(Activity room, String text) {
		// Callers wait for the chat line themselves after the 100 ms run.
		type(room, R.id.live_stream_et_input, text);
		click(room, R.id.live_stream_tv_send);
		host.run(100);
	}

	private RoomClient join(String phone, String hostUuid) throws InterruptedException {
		// Opens a second socket in the host's room as that account and records it so leave closes
		// it.
		RoomClient c = StandIns.joinRoom(StandIns.uuidOf(phone), StandIns.roomOf(hostUuid));
		assertNotNull(c);
		clients.add(c);
		return c;
	}

	/** Counts the views added to a layout (hearts and gift bars are gone again as soon as their animators end). */
	private static List<View> added(ViewGroup g) {
		final List<View> l = new ArrayList<View>();
		// The listener replaces any the layout already had and ignores removals, so the list keeps
		// each added view after the layout drops it and its size counts every addition since the
		// call.
		g.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				l.add(child);
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		return l;
	}

	@Test
	public void aLiveWithAStreamUrlPlaysThroughThePlayerWithTheDetailShown() {
		String aria = StandIns.uuidOf(StandIns.SEED_ARIA);
		final LiveStreamActivity room = watch(aria, 0);
		waitInRoom(aria);
		final View surface = room.findViewById(R.id.live_stream_surface);
		waitFor("the player's video size", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// The video size is known once a positive width has been set on the surface.
				return surface.getLayoutParams().width > 0;
			}
		});
		String liveId = StandIns.currentLive(aria);
		assertEquals("美钻 " + StandIns.live(liveId).get("num_diamonds").getAsInt(), text(room, R.id.live_stream_dimond_num));
		assertEquals(View.VISIBLE, surface.getVisibility());
		assertEquals(View.GONE, room.findViewById(R.id.av_video_glview).getVisibility());
		assertEquals("connected hides the cover", View.GONE, room.findViewById(R.id.live_stream_iv_background).getVisibility());
		// 640x360 from the player, scaled to cover the screen
		DisplayMetrics dm = room.getResources().getDisplayMetrics();
		float ratio = Math.max(dm.widthPixels / 640f, dm.heightPixels / 360f);
		// Worked example: on a 480x800 screen, max(480/640, 800/360) is 2.22; 640 >= 480 and 360 <
		// 800 hold, so the ratio is 800/360, and the surface is expected at about 1422 by 800.
		if (640 >= dm.widthPixels && 360 < dm.heightPixels) ratio = dm.heightPixels / 360f;
		assertEquals((int) (640 * ratio), surface.getLayoutParams().width);
		assertEquals((int) (360 * ratio), surface.getLayoutParams().height);
		assertTrue("chat input enabled once in the IM group", room.findViewById(R.id.live_stream_ib_inputmsg).isClickable());
		assertTrue(room.findViewById(R.id.live_stream_ll_audience).isShown());

		// left and opened again: the shared player moves to the new room's surface and lets go of the old one
		click(room, R.id.live_stream_ib_stop);
		LiveStreamActivity again = open(host.runUntil(HomeActivity.class, 5000), aria);
		assertNotSame(room, again);
		SurfaceHolder.Callback player = LivePlayer.getSharedInstance(again);
		assertTrue(shadowOf((SurfaceView) again.findViewById(R.id.live_stream_surface)).getFakeSurfaceHolder().getCallbacks().contains(player));
		assertFalse(shadowOf((SurfaceView) surface).getFakeSurfaceHolder().getCallbacks().contains(player));
	}

	@Test
	public void aDroppedRoomSocketComesBackButNotOnceTheViewerHasLeft() {
		String bruno = StandIns.uuidOf(StandIns.SEED_BRUNO);
		LiveStreamActivity room = watch(bruno, 0);
		waitInRoom(bruno);
		final int roomId = StandIns.roomOf(bruno);
		StandIns.dropRoomSocket(roomId, me);
		waitFor("out of the room", () -> !StandIns.roomOnline(roomId).contains(me));
		waitInRoom(bruno); // the first drop reconnects at once
		StandIns.dropRoomSocket(roomId, me); // the next one after 3 s
		waitFor("out of the room", () -> !StandIns.roomOnline(roomId).contains(me));
		// Lets the drop settle 300 ms before the auth frames are counted.
		host.run(300);
		int auths = auths(roomId);
		click(room, R.id.live_stream_ib_stop);
		// 4000 ms outlasts the 3 s delay, so a pending reconnect would have sent its auth frame by
		// now.
		host.run(4000);
		assertEquals("no reconnect once left", auths, auths(roomId));
		assertFalse(StandIns.roomOnline(roomId).contains(me));
	}

	@Test
	public void aLiveWithoutAStreamUrlIsWatchedInTheAvRoom() {
		String hostUuid = StandIns.uuidOf(newUser("NoCdn", 0));
		String liveId = StandIns.startLive(hostUuid, "no cdn");
		Store s = StandIns.store();
		synchronized (s) {
			// Edited under the store's lock before the viewer opens the room, so the app sees a
			// live with an empty stream URL.
			s.live(liveId).streamUrl = "";
		}
		final LiveStreamActivity room = watch(hostUuid, 0);
		waitInRoom(hostUuid);
		final int roomId = StandIns.roomOf(hostUuid);
		waitFor("the AV room", new BooleanSupplier() {
			public boolean getAsBoolean() {
				AVContext av = QavsdkControl.getInstance().getAVContext();
				return av != null && av.getRoom() != null && av.getRoom().getRoomId() == roomId;
			}
		});
		host.run(300);
		assertTrue("chat input enabled once in the IM group", room.findViewById(R.id.live_stream_ib_inputmsg).isClickable());
		Intent camera = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The last matching broadcast wins; if none came, camera stays null and the next
			// assertion fails the test.
			if (EnterLiveHelper.ACTION_CAMERA_OPEN_IN_LIVE.equals(i.getAction())) camera = i;
		}
		assertEquals("the AV room tells of the host's camera", Arrays.asList(hostUuid), camera.getStringArrayListExtra("ids"));
		assertEquals("the host's video is requested", 1, CurLiveInfo.getCurrentRequestCount());
		assertEquals("the host's video hides the cover", View.GONE, room.findViewById(R.id.live_stream_iv_background).getVisibility());
		click(room, R.id.live_stream_ib_stop);
		host.run(300);
		assertEquals("leaving exits the AV room", null, QavsdkControl.getInstance().getAVContext().getRoom());
	}

	@Test
	public void aLiveThatHasEndedOpensTheEndPage() throws InterruptedException {
		String hostUuid = StandIns.uuidOf(newUser("Ended", 0));
		String liveId = StandIns.startLive(hostUuid, "short one");
		StandIns.sendGift(StandIns.uuidOf(newUser("Giver", 100)), liveId, 4, 3);
		String phone = newUser("Late", 0);
		me = StandIns.uuidOf(phone);
		HomeActivity home = loginAs(phone, StandIns.SEED_PASSWORD);
		ListView list = (ListView) home.findViewById(R.id.list_view);
		final ListAdapter lives = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A final copy of hostUuid for the anonymous supplier.
		final String hu = hostUuid;
		final int[] pos = {-1};
		waitFor("the live on the list", new BooleanSupplier() {
			public boolean getAsBoolean() {
				for (int i = 0; i < lives.getCount(); i++) {
					if (hu.equals(((LiveEntity) lives.getItem(i)).getUuid())) pos[0] = i;
				}
				return pos[0] >= 0 && QavsdkControl.getInstance().hasAVContext();
			}
		});
		// Stopped only after the row is on the list, so the tap below uses a row built while the
		// live was on air.
		StandIns.stopLive(liveId, true);
		lives.getView(pos[0], null, list).findViewById(R.id.liveitem_cover).performClick();
		LiveEndActivity end = host.runUntil(LiveEndActivity.class, 10000);
		assertNotNull("the end page opens", end);
		assertEquals("30", text(end, R.id.live_end_diamond_count));
		assertTrue(end.findViewById(R.id.live_end_layout_guest).isShown());
		assertFalse(host.top() instanceof LiveStreamActivity);
		host.run(1000);
		assertFalse("the ended room's socket is closed", StandIns.roomOnline(StandIns.roomOf(hostUuid)).contains(me));
	}

	@Test
	public void chatSendsTextPicksAnEmojiAndShowsEveryIncomingMessageOfABatch() throws InterruptedException {
		String bruno = StandIns.uuidOf(StandIns.SEED_BRUNO);
		LiveStreamActivity room = watch(bruno, 0);
		waitInRoom(bruno);
		click(room, R.id.live_stream_ib_inputmsg);
		assertTrue(room.findViewById(R.id.live_stream_ll_input_layout).isShown());
		sendChat(room, "hello room");
		waitForLine(room, myNick + "：hello room");

		click(room, R.id.live_stream_ib_emotion);
		host.run(100);
		assertTrue(room.findViewById(R.id.live_stream_ll_emoj).isShown());
		// The pager's first child is taken as its first emoji page.
		GridView emojis = (GridView) ((ViewGroup) room.findViewById(R.id.live_stream_emojis_pager)).getChildAt(0);
		clickItem(emojis, 0);
		String emoji = People.DATA[0].getEmoji();
		assertEquals(emoji, text(room, R.id.live_stream_et_input));

		// a second viewer's two lines reach the IM group together: both are shown
		String other = StandIns.uuidOf(newUser("Pal", 0));
		// The IM group id comes from the JSON of Bruno's current live.
		String group = StandIns.live(StandIns.currentLive(bruno)).get("group_id").getAsString();
		StandIns.chat(other, group, "first of two");
		StandIns.chat(other, group, "second of two");
		waitForLine(room, "Pal：first of two");
		waitForLine(room, "Pal：second of two");
	}

	@Test
	public void aGiftCostsCoinsShowsInChatAndItsLaneAndTooFewCoinsGivesTheServerMessage() {
		String bruno = StandIns.uuidOf(StandIns.SEED_BRUNO);
		LiveStreamActivity room = watch(bruno, 100);
		waitInRoom(bruno);
		// Recording starts before the gift, so the lane's effect view is caught even after it is
		// removed.
		List<View> lane = added((ViewGroup) room.findViewById(R.id.live_stream_ll_gift_1));
		click(room, R.id.live_stream_ib_gift);
		host.run(100);
		assertEquals("美币 100", ((TextView) RoomScreen.popup(room, R.id.popup_givegift_coins)).getText().toString());
		// The gift pager's first child is taken as its first page.
		GridView gifts = (GridView) ((ViewGroup) RoomScreen.popup(room, R.id.popup_givegift_pager)).getChildAt(0);
		clickItem(gifts, 3); // 香吻, 10 coins
		RoomScreen.popup(room, R.id.popup_givegift_send).performClick();
		waitForLine(room, myNick + "：送了1个香吻");
		assertEquals(90, StandIns.coins(me));
		// The popup's coin label is polled because it changes only once the server answers.
		waitFor("the server's answer", () -> "美币 90".equals(((TextView) RoomScreen.popup(room, R.id.popup_givegift_coins)).getText().toString()));
		assertEquals(90, UserManager.getInstance().getUser().getNumCoins());
		assertTrue("within the 3 s combo window while the gift shows", GivePresentPopup.isLian);
		assertEquals(1, lane.size());
		assertEquals(myNick, ((TextView) lane.get(0).findViewById(R.id.item_gift_effect_name)).getText().toString());
		assertEquals("送 香吻", ((TextView) lane.get(0).findViewById(R.id.item_gift_effect_gift)).getText().toString());

		StandIns.setCoins(me, 5);
		assertEquals("美币不足，请先充值", toastAfter(() -> RoomScreen.popup(room, R.id.popup_givegift_send).performClick(), 5000));
		assertEquals(5, StandIns.coins(me));
		host.run(3500); // the combo window ends
	}

	@Test
	public void tapsSendHeartsAndTheRoomsHeartsFloatUp() throws InterruptedException {
		String aria = StandIns.uuidOf(StandIns.SEED_ARIA);
		LiveStreamActivity room = watch(aria, 0);
		waitInRoom(aria);
		// Recording starts before the first tap, so hearts removed after their animation still
		// count.
		final List<View> hearts = added((ViewGroup) room.findViewById(R.id.live_stream_fun_layout));
		click(room, R.id.live_stream_fun_layout);
		waitForLine(room, myNick + "：点亮了");
		click(room, R.id.live_stream_fun_layout);
		waitFor("a heart for each tap", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return hearts.size() == 2;
			}
		});
		int mine = 0;
		for (String f : StandIns.roomReceived()) {
			// && binds tighter than ||, so a frame counts when it names the viewer and has either
			// command.
			if (f.contains("\"command\":9013") && f.contains(me) || f.contains("\"command\":9012") && f.contains(me)) mine++;
		}
		assertEquals(2, mine);
		// newUser returns a phone, which join turns into the uuid.
		RoomClient other = join(newUser("Liker", 0), aria);
		other.like();
		other.like();
		waitFor("the other viewer's hearts", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return hearts.size() == 4;
			}
		});
	}

	@Test
	public void followingTheHostHidesTheButtonAndTellsTheRoom() {
		String aria = StandIns.uuidOf(StandIns.SEED_ARIA);
		LiveStreamActivity room = watch(aria, 0);
		waitInRoom(aria);
		ImageButton follow = (ImageButton) room.findViewById(R.id.live_stream_ib_subscribe);
		assertTrue(follow.isShown());
		follow.performClick();
		waitForLine(room, myNick + "：关注了主播");
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIns.follows(me, aria));
		assertEquals(View.GONE, follow.getVisibility());

		// the host's profile toggles: now it unfollows, the button is back and the room hears nothing
		click(room, R.id.live_stream_header_layout);
		final LiveStreamActivity r = room;
		// Polled until the popup's label shows the followed text; popupText gives an empty string
		// while the view is absent.
		waitFor("the host's profile", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return popupText(r, R.id.popup_member_subscribe).equals("已关注");
			}
		});
		RoomScreen.popup(room, R.id.popup_member_subscribe).performClick();
		host.run(500);
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertFalse(StandIns.follows(me, aria));
		assertEquals(View.VISIBLE, follow.getVisibility());
		int told = 0;
		for (String f : StandIns.roomReceived()) {
			if (f.contains("\"command\":9015") && f.contains(me)) told++;
		}
		// Exactly one: the follow's frame; unfollowing must add none.
		assertEquals(1, told);
	}

	@Test
	public void membersShowInTheGridAndTheirProfileOpensTheirPageAtsThemAndReportsTheLive() throws InterruptedException {
		final String bruno = StandIns.uuidOf(StandIns.SEED_BRUNO);
		// Baseline taken before entering, so the wait below sees a request made after the room
		// opened.
		final int listed = memberListRequests();
		LiveStreamActivity room = watch(bruno, 0);
		waitInRoom(bruno);
		// the room's first member page replaces the grid, so the newcomer joins after it is shown
		waitFor("the member list", () -> memberListRequests() > listed);
		host.run(300);
		final int roomId = StandIns.roomOf(bruno);
		String palPhone = newUser("Mate", 0);
		String pal = StandIns.uuidOf(palPhone);
		// Mate is on air with their own live while also joining Bruno's room.
		String palLive = StandIns.startLive(pal, "Mate's own");
		RoomClient c = join(palPhone, bruno);
		waitForLine(room, "Mate：进入直播间");
		final GridView grid = (GridView) room.findViewById(R.id.live_stream_audiences);
		assertEquals(pal, ((UserInfo) grid.getAdapter().getItem(0)).getUuid());
		// The audience label must equal the room's online count in StandIns.
		assertEquals(String.valueOf(StandIns.roomOnline(roomId).size()), text(room, R.id.live_stream_audience_num));

		clickItem(grid, 0);
		host.run(300);
		RoomScreen.popup(room, R.id.popup_member_at).performClick();
		assertEquals("@Mate ", text(room, R.id.live_stream_et_input));
		// Sends the mention already in the input followed by hi.
		sendChat(room, text(room, R.id.live_stream_et_input) + "hi");
		waitForLine(room, myNick + "：@Mate hi");

		clickItem(grid, 0);
		host.run(300);
		RoomScreen.popup(room, R.id.popup_member_homepage).performClick();
		HostPageActivity page = host.runUntil(HostPageActivity.class, 5000);
		assertNotNull(page);
		assertEquals(pal, page.getIntent().getStringExtra("uuid"));
		// their own live, on air, is refused while this room is open: the room stays on Bruno's live
		firstRow(page, R.id.list_view);
		ListView lives = (ListView) page.findViewById(R.id.list_view);
		// Row 0 of the page's list must be Mate's live on air.
		assertEquals(palLive, ((LiveEntity) lives.getItemAtPosition(0)).getLiveId());
		assertEquals("请先结束当前直播，再观看其它直播", toastAfter(() -> clickItem(lives, 0), 5000));
		assertEquals(room, host.runUntil(LiveStreamActivity.class, 5000));
		assertEquals(StandIns.currentLive(bruno), CurLiveInfo.getLiveId());
		assertEquals(bruno, CurLiveInfo.getHostID());
		assertEquals(StandIns.currentLive(bruno), room.getIntent().getStringExtra("live_id"));
		// Stops Mate's live once the refusal is checked, with false as the flag.
		StandIns.stopLive(palLive, false);

		int reports;
		Store s = StandIns.store();
		synchronized (s) {
			// Report count read under the store's lock before the report.
			reports = s.live(StandIns.currentLive(bruno)).reports;
		}
		click(room, R.id.live_stream_header_layout);
		final LiveStreamActivity r = room;
		waitFor("the host's profile", new BooleanSupplier() {
			public boolean getAsBoolean() {
				View report = RoomScreen.popup(r, R.id.popup_member_report);
				// Both the report view and Bruno's nickname must be shown, so the popup tapped
				// next is the host's profile.
				return report != null && popupText(r, R.id.popup_member_nickname).equals("Bruno");
			}
		});
		RoomScreen.popup(room, R.id.popup_member_report).performClick();
		host.run(500);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		synchronized (s) {
			assertEquals(reports + 1, s.live(StandIns.currentLive(bruno)).reports);
		}

		c.leave();
		// Removed from clients so leave does not leave this socket a second time.
		clients.remove(c);
		waitFor("the member leaves the grid", new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Done when the grid is empty or its first entry is someone else.
				return grid.getAdapter().getCount() == 0 || !pal.equals(((UserInfo) grid.getAdapter().getItem(0)).getUuid());
			}
		});
		// The shown count is expected never to go below 1, hence the max with the online size.
		assertEquals(String.valueOf(Math.max(1, StandIns.roomOnline(roomId).size())), text(room, R.id.live_stream_audience_num));
		// join records the new socket in clients, so leave closes it.
		join(palPhone, bruno);
		waitFor("the member is back in the grid", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return grid.getAdapter().getCount() > 0 && pal.equals(((UserInfo) grid.getAdapter().getItem(0)).getUuid());
			}
		});
	}

	private static String popupText(Activity a, int id) {
		// Empty when the popup view is not shown, so callers can compare without a null check.
		View v = RoomScreen.popup(a, id);
		return v == null ? "" : ((TextView) v).getText().toString();
	}
}
