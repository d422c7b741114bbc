/*
 * Collapses and restores a title bar and a bottom tab bar when the user drags vertically over this
 * layout. onInterceptTouchEvent only watches the gesture and always returns false, so events still
 * go on to the children. An upward drag calls hideBars, which animates both bars' margins to minus
 * their heights; a downward drag calls showBars, which animates them back to zero. The isFull and
 * isMoving flags are shared by the touch handler and the animation listeners, and setLivesAdapter
 * and setHomeTab must both be called before the first drag.
 */
package com.norvifen.mseelive.module.home.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.home.adaper.LivesAdapter;

public class LivesLinearLayout extends LinearLayout {

	private Interpolator accdec = new AccelerateDecelerateInterpolator();
	private LivesAdapter livesAdapter;
	private RelativeLayout msee_title_rl, home_tab;
	
	private int mLastMotionX;
	private int mLastMotionY;
	
	/**
	 * isFull is true while the bars are hidden; isMoving stays true from the start of an animation
	 * to its onAnimationEnd and keeps another one from starting.
	 */
	private boolean isFull = false;
	private boolean isMoving = false;

	public LivesLinearLayout(Context context) {
		super(context);
	}

	public LivesLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setHomeTab(RelativeLayout homeTab){
		home_tab = homeTab;
	}
	
	public void setLivesAdapter(LivesAdapter livesAdapter) {
		this.livesAdapter = livesAdapter;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initContentView();
	}
	
	/**初始化View*/
	private void initContentView() {
		// Only direct children are searched, so the title view must be a direct child of this
		// layout or msee_title_rl stays null.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view.getId() == R.id.msee_title_rl) {
				msee_title_rl = (RelativeLayout) view;
			}
		}
	}
	
	
	/**判断是否拦截*/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The start point is stored only on ACTION_DOWN, so each delta is measured from where the
		// finger first touched, not from the previous move.
		int x = (int) ev.getRawX();  
        int y = (int) ev.getRawY(); 
        
        switch (ev.getAction()) {   
        case MotionEvent.ACTION_DOWN: {  
            mLastMotionX = x;  
            mLastMotionY = y;  
            break;  
        }
        case MotionEvent.ACTION_MOVE:{
        	int deltaX = x - mLastMotionX;
            int deltaY = y - mLastMotionY;
            int childNum = livesAdapter.getCount();
            
            //只有多于1个视频的时候，才收起或展开标题栏和底栏
            if(childNum > 1){
            	//竖直方向移动的距离大于10，并且竖直方向移动的距离大于水平方向
            	if (Math.abs(deltaY)>10 && Math.abs(deltaY)>Math.abs(deltaX)) {
            		// Example: a drag 30 px up and 5 px sideways gives deltaY -30, which passes
            		// both tests above, so hideBars starts if the bars are shown and no animation
            		// runs; later moves in the same gesture are skipped by isMoving and then by
            		// isFull.
            		if(deltaY < 0 && !isMoving && !isFull){
            			isMoving = true;
            			hideBars();
            		}
            		
            		// A downward drag from the press point only restores bars that are fully
            		// hidden.
            		if(deltaY > 0 && !isMoving && isFull){
                    	isMoving = true;
            			showBars();
            		}
            	}
            }
        }
		default:
			break;
		}
		
		return false;
	}
	
	/**
	 * Animates the title's topMargin and the tab's bottomMargin from minus their measured heights
	 * to 0, together over 300 ms; for a 120 px title the margin runs from -120 to 0. Both views
	 * need MarginLayoutParams for the casts in the listeners to work.
	 */
	public void showBars(){
		int titleHeight = msee_title_rl.getMeasuredHeight();
		int tabHeight = home_tab.getMeasuredHeight();
		
		ValueAnimator titleAnimator = ValueAnimator.ofInt(-titleHeight, 0);
		titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animatorValue = (Integer) animation.getAnimatedValue();
				MarginLayoutParams params = (MarginLayoutParams) msee_title_rl.getLayoutParams();
				params.topMargin = animatorValue;
				msee_title_rl.setLayoutParams(params);
			}
		});
		titleAnimator.setTarget(msee_title_rl);
		
		ValueAnimator tabAnimator = ValueAnimator.ofInt(-tabHeight, 0);
		tabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animatorValue = (Integer) animation.getAnimatedValue();
				MarginLayoutParams params = (MarginLayoutParams) home_tab.getLayoutParams();
				params.bottomMargin = animatorValue;
				home_tab.setLayoutParams(params);
			}
		});
		tabAnimator.setTarget(home_tab);
		
		AnimatorSet animatorSet = new AnimatorSet(); 
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Both flags are reset only at the end, so the next upward drag can hide the bars
				// again.
				isFull = false;
				isMoving = false;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(accdec);
		animatorSet.playTogether(titleAnimator,tabAnimator);  
		animatorSet.start();  
	}
	
	/**
	 * Reverse of showBars. It moves each margin from 0 to -height, pushing both bars
	 * off the visible area, and sets isFull when it finishes.
	 */
	public void hideBars(){
		// Heights are read at call time, so each bar is moved by its current measured height.
		int titleHeight = msee_title_rl.getMeasuredHeight();
		int tabHeight = home_tab.getMeasuredHeight();
		
		ValueAnimator titleAnimator = ValueAnimator.ofInt(0, -titleHeight);
		titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animatorValue = (Integer) animation.getAnimatedValue();
				MarginLayoutParams params = (MarginLayoutParams) msee_title_rl.getLayoutParams();
				params.topMargin = animatorValue;
				msee_title_rl.setLayoutParams(params);
			}
		});
		titleAnimator.setTarget(msee_title_rl);
		
		ValueAnimator tabAnimator = ValueAnimator.ofInt(0, -tabHeight);
		tabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animatorValue = (Integer) animation.getAnimatedValue();
				MarginLayoutParams params = (MarginLayoutParams) home_tab.getLayoutParams();
				params.bottomMargin = animatorValue;
				home_tab.setLayoutParams(params);
			}
		});
		tabAnimator.setTarget(home_tab);
		
		AnimatorSet animatorSet = new AnimatorSet(); 
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				isFull = true;
				isMoving = false;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(accdec);
		animatorSet.playTogether(titleAnimator,tabAnimator);  
		animatorSet.start();  
	}
	
}
