package com.norvifen.mseelive.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import com.tencent.TIMManager;
import com.tencent.TIMTextElem;

import standin.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The host's part under Robolectric, and no more: it launches the activities the app asks for,
 * runs the main looper while the app's own threads (timers, Volley) work, and shows each screen
 * (its activity, visible texts and a PNG under target/screens).
 */
public class Host {
	/**
	 * In launch order and never removed. Entry 0 is the task's base, and top() searches from the
	 * end.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();
	private final File shots = new File("target/screens");
	private int shot;
	/**
	 * The path last prepared for each view. Weak keys let views of destroyed activities go.
	 */
	private final Map<VideoView, String> prepared = new WeakHashMap<VideoView, String>();
	public boolean print = true;
	/** The activity on top and resumed, and those that are stopped below it. */
	private Activity resumed;
	/**
	 * An activity in this set gets restart() before it resumes again, and settle does not stop it
	 * a second time.
	 */
	private final Set<Activity> stopped = new HashSet<Activity>();
	/** The requests for a result, by the activity that answers; and one asked of an app outside this one. */
	private final Map<Activity, Ask> asks = new HashMap<Activity, Ask>();
	/**
	 * A request code >= 0 means the app waits for a result, and settle resumes nothing below it
	 * meanwhile.
	 */
	private Ask outside;

	/** An activity's request for a result: who asked, with which intent and request code. */
	private static final class Ask {
		final Activity from;
		final Intent intent;
		final int code;

		Ask(Activity from, Intent intent, int code) {
			this.from = from;
			this.intent = intent;
			this.code = code;
		}
	}

	/** The real time up to which the looper's clock has gone on. */
	private long clock = System.currentTimeMillis();

	/** Frames are drawn as the clock goes on, not the clock moved on by each frame. */
	public Host() {
		// With the choreographer paused, frames are drawn only as far as frame() moves the looper
		// clock.
		ShadowChoreographer.setPaused(true);
		// The service map is static, so a new host must not see services from an earlier test.
		HostServices.stopAll();
	}

	/**
	 * Starts the stand-ins, and carries the chat that a second user sends through the API stand-in
	 * into the IM stand-in's group, as the IM service would.
	 */
	public static void startStandIns() {
		StandIns.start();
		// Every video the stand-ins serve (replays) is a one-minute clip to Robolectric's media player.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Duration 60000 ms, with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		StandIns.setChatRelay(new StandIns.ChatRelay() {
			@Override
			public void chat(final String fromUuid, String nickname, String avatar, final String groupId, final String text) {
				// Posted, so the IM manager gets the message on the main thread whichever thread
				// calls the relay.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						TIMTextElem elem = new TIMTextElem();
						elem.setText(text);
						TIMManager.getInstance().receiveGroupMessage(groupId, fromUuid, elem);
					}
				});
			}
		});
	}

	/** Starts the activity on top: the one resumed before is paused, and stopped once the new one shows. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		Activity below = resumed;
		// As on Android: the old top pauses before the new one is created, and stops only after a
		// frame has drawn the new one.
		if (below != null) controller(below).pause();
		started.add(c);
		c.setup();
		resumed = c.get();
		frame();
		// An activity already finishing is not stopped here; settle stops and destroys it.
		if (below != null && !below.isFinishing()) stop(below);
		showTask();
		show(c.get());
		return c.get();
	}

	/** Tells ActivityManager which activity of this app's task is on top, as Android does. */
	private void showTask() {
		Activity top = top();
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (top != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = top.getComponentName();
			// The first launched activity is taken as the base even after it finishes.
			task.baseActivity = started.get(0).get().getComponentName();
			tasks.add(task);
		}
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		Shadows.shadowOf(am).setTasks(tasks);
	}

	public <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/**
	 * Runs the main looper for the given real time, its clock going on with the real one, and
	 * launches each activity the app starts and closes each one that finishes.
	 */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// The looper idles after each launch, because a new activity's onCreate may start
			// another one straight away.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			for (IntentForResult next = nextStarted(); next != null; next = nextStarted()) {
				launchStarted(next);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			settle();
			showTask();
			// Only the top activity's videos are prepared.
			if (top() != null) prepareVideos(top().getWindow().getDecorView());
			frame();
		} while (System.currentTimeMillis() < end);
		// Runs what the last frame posted. The do-while means run(0) still goes through the loop
		// once.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** A frame's time goes by: the looper's clock goes on as far as the real one has, drawing what is due. */
	private void frame() {
		try {
			// About 20 ms per pass; the looper then moves by the real time that passed, the loop's
			// own work included.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		long now = System.currentTimeMillis();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
		clock = now;
	}

	/**
	 * Android's part when activities finish: each is paused, the activity now on top is restarted if
	 * it was stopped, the activities that asked for their results get them, the top one is resumed,
	 * and the finished ones are stopped and destroyed.
	 */
	private void settle() {
		List<ActivityController<? extends Activity>> done = new ArrayList<ActivityController<? extends Activity>>();
		for (ActivityController<? extends Activity> c : started) {
			// Finishing but not yet destroyed. Each one is handled only once, because it is
			// destroyed at the end.
			if (c.get().isFinishing() && !c.get().isDestroyed()) done.add(c);
		}
		for (ActivityController<? extends Activity> c : done) {
			if (c.get() == resumed) {
				c.pause();
				resumed = null;
			}
		}
		// While an outside app owes a result, nothing below it is restarted or resumed.
		Activity top = outside != null && outside.code >= 0 ? null : top();
		// Restart, then results, then resume: the order in which onActivityResult arrives on
		// Android.
		if (top != null && top != resumed) restart(top);
		for (ActivityController<? extends Activity> c : done) {
			Ask ask = asks.remove(c.get());
			if (ask != null) answer(ask, Shadows.shadowOf(c.get()).getResultCode(), Shadows.shadowOf(c.get()).getResultIntent());
		}
		if (top != null && top != resumed) {
			controller(top).resume();
			resumed = top;
		}
		for (ActivityController<? extends Activity> c : done) {
			// A stopped activity is not stopped again. The others are stopped here before they are
			// destroyed.
			if (!stopped.remove(c.get())) c.stop();
			c.destroy();
		}
	}

	private void stop(Activity a) {
		controller(a).stop();
		stopped.add(a);
	}

	private void restart(Activity a) {
		if (stopped.remove(a)) controller(a).restart();
	}

	private void answer(Ask ask, int resultCode, Intent data) {
		// A destroyed activity gets no result.
		if (!ask.from.isDestroyed()) Shadows.shadowOf(ask.from).internalCallDispatchActivityResult(null, ask.code, resultCode, data);
	}

	private ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : started) {
			if (c.get() == a) return c;
		}
		// Only activities started through launch have a controller.
		throw new IllegalArgumentException("not started by the host: " + a);
	}

	/**
	 * The user closes every screen: each activity is finished, paused, stopped and destroyed, and the
	 * windows it leaves (dialogs, pop-ups) are removed, as Android does with a leaked window.
	 */
	public void close() {
		for (ActivityController<? extends Activity> c : started) {
			if (!c.get().isFinishing()) c.get().finish();
		}
		outside = null;
		settle();
		// Runs after settle, so only windows left by destroyed activities remain to be closed.
		WindowManagerGlobal.getInstance().closeAll(null, "Host", "Activity");
	}

	/** The newest intent that the app sent to an app outside it (a picker, an installer), or null. */
	public Intent askedOutside() {
		return outside == null ? null : outside.intent;
	}

	/**
	 * The outside app that was asked for a result closes with this one, as the user leaves it: the
	 * activity that asked gets it and comes back on top.
	 */
	public void answerOutside(int resultCode, Intent data) {
		// Needs askedOutside() to be non-null, or ask.from throws a NullPointerException.
		Ask ask = outside;
		outside = null;
		restart(ask.from);
		answer(ask, resultCode, data);
		// Runs one pass, which launches anything the result handler started.
		run(0);
	}

	/** Runs until the app shows an activity of the given class on top, resumed (or the time is out). */
	public <T extends Activity> T runUntil(Class<T> cls, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Polls in 50 ms runs and returns null when the time runs out.
		while (!(cls.isInstance(resumed) && !resumed.isFinishing()) && System.currentTimeMillis() < end) {
			run(50);
		}
		return cls.isInstance(resumed) && !resumed.isFinishing() ? cls.cast(resumed) : null;
	}

	/** The next activity the app started, with its request code (-1 when it asked for no result). */
	private IntentForResult nextStarted() {
		if (started.isEmpty()) return null;
		// Null when nothing new was started; each start is taken only once.
		IntentForResult next = Shadows.shadowOf(started.get(0).get()).getNextStartedActivityForResult();
		if (next != null) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start's plain record
		return next;
	}

	@SuppressWarnings("unchecked")
	private void launchStarted(IntentForResult next) {
		Intent intent = next.intent;
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			if (print) System.out.println("[host] intent with no activity of this app: " + intent);
			// Kept even when no result is asked, so askedOutside can return it. Only a request
			// code >= 0 covers the activity that asked.
			outside = new Ask(resumed, intent, next.requestCode);
			if (next.requestCode >= 0 && resumed != null) { // the outside app covers the one that asked
				controller(resumed).pause();
				stop(resumed);
				resumed = null;
			}
			return;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
			if (!started.isEmpty()) {
				Activity last = started.get(started.size() - 1).get();
				if (print && !last.isFinishing() && !last.isDestroyed()) show(last); // the screen the user leaves, if still shown
			}
			// An open singleTop or singleTask target gets onNewIntent instead of a new instance.
			if (deliverToOpen(cls, cn, intent)) {
				return;
			}
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				// Every open activity finishes before the new one is launched. The next settle
				// stops and destroys them.
				for (ActivityController<? extends Activity> c : started) {
					if (!c.get().isFinishing()) c.get().finish();
				}
			}
			Activity from = resumed;
			Activity a = launch(cls, intent);
			// Kept under the new activity; settle answers the asker when that activity finishes.
			if (next.requestCode >= 0 && from != null) asks.put(a, new Ask(from, intent, next.requestCode));
		} catch (ClassNotFoundException e) {
			if (print) System.out.println("[host] not an activity of this app: " + cn);
		}
	}

	/**
	 * The media framework's part for VideoViews (Robolectric's VideoView has no player): each new path
	 * is opened with Robolectric's MediaPlayer, and the view's prepared (or error) listener is told.
	 */
	private void prepareVideos(View v) {
		if (v instanceof VideoView) {
			ShadowVideoView video = Shadows.shadowOf((VideoView) v);
			String path = video.getVideoPath();
			// Each path is prepared once per view, and only after a prepared listener is set. A
			// listener set later is served on a later pass.
			if (path != null && !path.equals(prepared.get(v)) && video.getOnPreparedListener() != null) {
				prepared.put((VideoView) v, path);
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(path);
					mp.prepare();
				} catch (Exception e) {
					// The failed path stays recorded, so it is not tried again.
					if (video.getOnErrorListener() != null) video.getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					return;
				}
				video.setDuration(mp.getDuration());
				video.getOnPreparedListener().onPrepared(mp);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) prepareVideos(g.getChildAt(i));
		}
	}

	/** A singleTask or singleTop activity that is open gets the intent through onNewIntent, as Android does. */
	private boolean deliverToOpen(Class<? extends Activity> cls, ComponentName cn, Intent intent) {
		int mode;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(cn, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		// singleTop counts only when the top activity is of this class. singleTask and
		// singleInstance search the whole list.
		boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP && cls.isInstance(top());
		if (!singleTop && mode != ActivityInfo.LAUNCH_SINGLE_TASK && mode != ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
			return false;
		}
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = started.get(i);
			if (cls.isInstance(c.get()) && !c.get().isFinishing()) {
				// Every activity above the one found is finished, clearing the task above it.
				for (int j = started.size() - 1; j > i; j--) {
					if (!started.get(j).get().isFinishing()) started.get(j).get().finish();
				}
				if (c.get() == resumed) {
					c.pause();
					resumed = null;
				}
				// Paused first, so onNewIntent arrives to a paused activity as on Android.
				c.newIntent(intent);
				settle();
				showTask();
				return true;
			}
		}
		return false;
	}

	/** The newest activity that is not finishing. */
	public Activity top() {
		for (int i = started.size() - 1; i >= 0; i--) {
			Activity a = started.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** Prints the activity and its visible texts and saves a PNG of its window. */
	public void show(Activity a) {
		if (!print) return;
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("[screen] " + a.getClass().getSimpleName() + " " + texts);
		try {
			// Uses 480 x 800 when the window has no size yet.
			int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			shots.mkdirs();
			// Numbered in the order shown, e.g. 03-WelcomeActivity.png. The count starts again
			// with each host.
			File f = new File(shots, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
			FileOutputStream out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("[screen] saved " + f.getPath());
		} catch (Exception e) {
			System.out.println("[screen] no picture: " + e);
		}
	}

	private static void collect(View v, List<String> texts) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
		}
	}
}
