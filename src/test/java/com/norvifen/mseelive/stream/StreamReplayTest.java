/*
 * Plays back a recorded live in the replay activity and checks its video, time labels, pause,
 * seek, follow and host-page controls, and checks that a live still on air closes the replay. A
 * recording is made by starting a live through StandIns and stopping it at once with true. Each
 * test registers a fresh viewer, logs in and opens the replay from the home activity with
 * StreamUtil.toReplayActivity.
 */
package com.norvifen.mseelive.stream;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.home.activity.HomeActivity;
import com.norvifen.mseelive.module.hostpage.activity.HostPageActivity;
import com.norvifen.mseelive.module.stream.activity.StreamReplayActivity;
import com.norvifen.mseelive.module.stream.utils.StreamUtil;

import org.junit.Test;


import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A recorded live played back, with its controls. */
public class StreamReplayTest extends AppTest {
	/**
	 * Shared across tests and never reset; newUser skips any phone already registered.
	 */
	private static int seq;

	private String newUser(String nick) {
		String phone;
		do {
			// Example: with seq at 0 the first phone tried is 13982000001.
			phone = String.format("13982%06d", ++seq);
		} while (StandIns.uuidOf(phone) != null);
		StandIns.addUser(phone, StandIns.SEED_PASSWORD, nick);
		// Returns the phone, so callers that need the uuid look it up with StandIns.uuidOf.
		return phone;
	}

	/** A host of this test with one recorded live; returns the live id. */
	private String recordedLive(String nick) {
		String hostUuid = StandIns.uuidOf(newUser(nick));
		String liveId = StandIns.startLive(hostUuid, "recorded");
		// Stopped right away with true, so the replay opens an ended live.
		StandIns.stopLive(liveId, true);
		return liveId;
	}

	private StreamReplayActivity openReplay(String liveId) {
		HomeActivity home = loginAs(newUser("Rv" + seq), StandIns.SEED_PASSWORD);
		StreamUtil.toReplayActivity(home, liveId);
		StreamReplayActivity replay = host.runUntil(StreamReplayActivity.class, 5000);
		assertNotNull("the replay opens", replay);
		// Gives playback 1000 ms to prepare before the tests check it.
		host.run(1000);
		return replay;
	}

	@Test
	public void theReplayPlaysItsRecordingPausesSeeksFollowsAndOpensTheHostPage() {
		String liveId = recordedLive("Recorder");
		String hostUuid = StandIns.live(liveId).get("uuid").getAsString();
		StreamReplayActivity replay = openReplay(liveId);
		// The logged-in viewer's uuid, compared in the follow check.
		String me = UserManager.getInstance().getUser().getUuid();

		VideoView video = (VideoView) replay.findViewById(R.id.stream_replay_video);
		assertEquals(StandIns.live(liveId).get("stream_url").getAsString(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		assertEquals("prepared: the loading spinner goes", View.GONE, replay.findViewById(R.id.stream_replay_loading).getVisibility());
		assertEquals("01:00", text(replay, R.id.stream_replay_time_remain));
		assertEquals("精彩回放", text(replay, R.id.live_stream_type));

		click(replay, R.id.stream_replay_ib_play);
		assertFalse("paused", video.isPlaying());
		click(replay, R.id.stream_replay_ib_play);
		assertTrue("playing again", video.isPlaying());

		SeekBar bar = (SeekBar) replay.findViewById(R.id.stream_replay_progress);
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		int percent = bar.getProgress();
		assertTrue(percent > 0);
		assertEquals("seeks to the dragged share of the video", 60000 * percent / 100, video.getCurrentPosition());
		host.run(1200);
		assertEquals(percent, bar.getProgress());
		assertEquals(String.format("00:%02d", 60 * percent / 100), text(replay, R.id.stream_replay_time_past));

		View follow = replay.findViewById(R.id.live_stream_ib_subscribe);
		assertTrue(follow.isShown());
		follow.performClick();
		host.run(500);
		assertTrue(StandIns.follows(me, hostUuid));
		assertEquals(View.GONE, follow.getVisibility());

		click(replay, R.id.live_stream_header_layout);
		HostPageActivity page = host.runUntil(HostPageActivity.class, 5000);
		assertNotNull(page);
		assertEquals(hostUuid, page.getIntent().getStringExtra("uuid"));
		assertFalse("the replay pauses under the host page", video.isPlaying());
	}

	@Test
	public void aLiveThatIsNotARecordingClosesTheReplay() {
		String hostUuid = StandIns.uuidOf(newUser("OnAir"));
		String liveId = StandIns.startLive(hostUuid, "on air");
		try {
			HomeActivity home = loginAs(newUser("Rv" + seq), StandIns.SEED_PASSWORD);
			StreamUtil.toReplayActivity(home, liveId);
			host.run(2000);
			// requests() is matched as one joined string, so the query only has to appear
			// somewhere in it.
			assertTrue("the detail was asked", StandIns.requests().toString().contains("/room/detail?live_id=" + liveId));
			assertTrue("the replay closed", host.top() instanceof HomeActivity);
		} finally {
			StandIns.stopLive(liveId, false);
		}
	}
}
