/*
 * Keeps parent views from intercepting touches while the pager is swiped, and hands touches back
 * to the parent once the finger moves more than 100 pixels down from where it went down. Both
 * dispatchTouchEvent and onTouchEvent record the down point. Both recompute the shared isTouch
 * flag before passing it to the parent.
 */
package com.norvifen.mseelive.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	boolean isTouch;
	float y1, y2;
	float x1, x2;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Other actions reuse the last isTouch.
		case MotionEvent.ACTION_DOWN:
			y1 = ev.getY();
			x1 = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			isTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			y2 = ev.getY();
			x2 = ev.getX();
			if (y2 - y1 > 100) {
				isTouch = false;
			} else {
				isTouch = true;
			}
			break;
		}
		getParent().requestDisallowInterceptTouchEvent(isTouch);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y1 = ev.getY();
			x1 = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			y2 = ev.getY();
			x2 = ev.getX();
			// Here a horizontal move of more than 50 pixels either way, or any vertical move short
			// of 100 pixels downward, keeps the parent blocked.
			if (x2 - x1 > 50 || x1 - x2 > 50 || y2 - y1 < 100) {
				isTouch = true;
			} else {
				isTouch = false;
			}
			break;
		}
		getParent().requestDisallowInterceptTouchEvent(isTouch);
		return super.onTouchEvent(ev);
	}
}
