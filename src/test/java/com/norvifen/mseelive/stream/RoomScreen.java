package com.norvifen.mseelive.stream;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvifen.mseelive.R;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** What the room tests read off the live room's screen. */
final class RoomScreen {
	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private RoomScreen() {
	}

	/** Whether a line of the room's chat holds the text. */
	static boolean chatHas(Activity a, String text) {
		ListView lv = (ListView) a.findViewById(R.id.live_stream_lv_msg_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so lines scrolled out of the list's
			// visible part are checked too.
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.item_live_chat_text)).getText().toString().contains(text)) return true;
		}
		return false;
	}

	/** A view of the newest shown popup window of the activity. */
	static View popup(Activity a, int id) {
		// Popups are windows of their own, outside the activity's view tree, so they are found
		// through the window manager's shadow.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		// Searches from the last added window back, so the newest popup wins if an older one still
		// holds the id; gives null when none shows it.
		for (int i = views.size() - 1; i >= 0; i--) {
			View v = views.get(i).findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		return null;
	}
}
