/*
 * Lets a banner pager keep its horizontal swipes while letting the parent take clearly downward
 * drags. Both dispatchTouchEvent and onTouchEvent record the press point in shared fields and set
 * isTouch, which is passed to requestDisallowInterceptTouchEvent on every event. onTouchEvent runs
 * inside super.dispatchTouchEvent, so when an event reaches it, its decision is the one applied
 * last.
 */
package com.norvifen.mseelive.module.home.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyBannerViewPager extends ViewPager {
    float x1, y1, x2, y2;
    boolean isTouch;
    public MyBannerViewPager(Context context) {
        super(context);
    }
    
    public MyBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时候的坐标
                y1 = ev.getY();
                x1 = ev.getX();
                // Each new press first blocks the parent from intercepting, so every gesture
                // starts owned by the pager.
                getParent().requestDisallowInterceptTouchEvent(true);	
                isTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // 记录移动的时候的坐标
                y2 = ev.getY();
                x2 = ev.getX();
                // 向下滑动
                if (y2 - y1 > 100) {
                    isTouch = false;
                } else {
                    isTouch =  true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //do nothing
                break;
            default:
                break;
        }
        getParent().requestDisallowInterceptTouchEvent(isTouch);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // 手指按下的时候，记录起始点坐标，X轴和Y轴
            case MotionEvent.ACTION_DOWN:
                // 记录按下时候的坐标
                y1 = ev.getY();
                x1 = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // 动出去屏幕滑动的时候，继续记录坐标，判断本次滑动的方向
            case MotionEvent.ACTION_MOVE:
                // 记录移动的时候的坐标
                y2 = ev.getY();
                x2 = ev.getX();

                // 从左往右
                if (x2 - x1 > 50) {
                    isTouch = true;
                    // 右往左
                } else if (x1 - x2 > 50) {
                    isTouch = true;
                } else if (y2 - y1 < 100) {
                    isTouch = true;
                    // 向下滑动
                } else {
                    isTouch = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //do nothing
                break;
            default:
                break;
        }
        getParent().requestDisallowInterceptTouchEvent(isTouch);
        return super.onTouchEvent(ev);
    }
}
