package com.norvifen.mseelive.home;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvifen.mseelive.AppTest;
import com.norvifen.mseelive.module.home.entity.LiveEntity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/** What the home, search and host page tests share: new users and lives, lists, drags, keys, going offline. */
public abstract class Screens extends AppTest {
	protected static final String PW = StandIns.SEED_PASSWORD;

	/** A new account with a unique phone; returns the phone. */
	protected static String newUser(String nickname) {
		while (true) {
			// 1555 followed by seven random digits, 0000000 to 9999999.
			String phone = "1555" + String.format("%07d", (long) (Math.random() * 1e7));
			// A phone that is already taken draws again; the loop ends only on a free one.
			if (StandIns.uuidOf(phone) == null) {
				StandIns.addUser(phone, PW, nickname);
				return phone;
			}
		}
	}

	/** n new hosts on air (newest first in the hot list), followed by the given user if any; their live ids. */
	protected static List<String> onAir(int n, String followerPhone) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Each host is a new user. A host started later is newer, so the last one heads the
			// hot list.
			String uuid = StandIns.uuidOf(newUser("OnAir" + i));
			ids.add(StandIns.startLive(uuid, "Live " + i));
			if (followerPhone != null) StandIns.follow(StandIns.uuidOf(followerPhone), uuid, true);
		}
		return ids;
	}

	/** Ends the lives a test put on air, so other tests see the seeded lists. */
	protected static void end(List<String> liveIds) {
		for (String id : liveIds) StandIns.stopLive(id, false);
	}

	protected static int count(String request) {
		int n = 0;
		for (String r : StandIns.requests()) if (r.contains(request)) n++;
		return n;
	}

	protected static int rows(ListView list) {
		// Counts data rows only, leaving out headers and footers.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static String liveAt(ListView list, int i) {
		// i counts data rows; adding the header count gives the adapter position.
		return ((LiveEntity) list.getItemAtPosition(i + list.getHeaderViewsCount())).getLiveId();
	}

	protected static int indexOf(ListView list, String liveId) {
		for (int i = 0; i < rows(list); i++) if (liveAt(list, i).equals(liveId)) return i;
		throw new AssertionError("no row for live " + liveId);
	}

	/** The view of row i, scrolled into sight. */
	protected View row(ListView list, int i) {
		int p = i + list.getHeaderViewsCount();
		// A ListView makes views only for visible rows, so the row is selected into sight first.
		list.setSelection(p);
		host.run(100);
		// Child indexes count from the first visible position.
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	/** A finger drag on the view, from fromY to toY. */
	protected static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Down, then ten moves of a tenth each 10 ms apart, then up at 120 ms, with x kept at 100.
		// For example, 120 to 400 moves 28 px a step.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** No connection to the servers (every TLS connection fails) while on. */
	protected static void offline(boolean on) {
		// Each socket the factory is asked for throws, so HTTPS requests fail as they would with
		// no network.
		HttpsURLConnection.setDefaultSSLSocketFactory(on ? new SSLSocketFactory() {
			public String[] getDefaultCipherSuites() { return new String[0]; }
			public String[] getSupportedCipherSuites() { return new String[0]; }
			public Socket createSocket(Socket s, String h, int p, boolean c) throws IOException { throw new IOException("offline"); }
			public Socket createSocket(String h, int p) throws IOException { throw new IOException("offline"); }
			public Socket createSocket(String h, int p, InetAddress l, int lp) throws IOException { throw new IOException("offline"); }
			public Socket createSocket(InetAddress h, int p) throws IOException { throw new IOException("offline"); }
			public Socket createSocket(InetAddress h, int p, InetAddress l, int lp) throws IOException { throw new IOException("offline"); }
		} : ONLINE);
	}

	/**
	 * The factory in place when the class loads; offline(false) puts it back.
	 */
	protected static final SSLSocketFactory ONLINE = HttpsURLConnection.getDefaultSSLSocketFactory();

	/** The back key pressed and let go. */
	protected static void pressBack(Activity a) {
		// Back is sent as a key down and then a key up, as a real press would be.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	protected static int margin(View v, boolean top) {
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		return top ? p.topMargin : p.bottomMargin;
	}

	/** The drawable resource an image view shows. */
	protected static int image(View v) {
		// The resource id the drawable was made from, as Robolectric records it.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}
}
