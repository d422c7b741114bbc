/*
 * Animates like-hearts inside this layout. addHeart adds a randomly chosen heart at the bottom
 * centre and plays a 150 ms fade-and-grow. It then moves the heart for 3000 ms along a curve
 * through two random control points to a random x on the top edge, fading it out, and removes the
 * view when the animation ends. Positions come from the layout's current size, and each heart's
 * image, curve and interpolator are drawn from one shared Random.
 */
package com.norvifen.mseelive.module.stream.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.view.BezierEvaluator;

import java.util.Random;

/**
 * 点赞的爱心: 每个爱心从底部中间出现, 沿一条随机的三阶贝塞尔曲线(BezierEvaluator)飘到顶部并淡出
 */
public class PeriscopeLayout extends RelativeLayout {

    private static final int[] HEARTS = {
            R.drawable.live_zan_1, R.drawable.live_zan_2, R.drawable.live_zan_3,
            R.drawable.live_zan_4, R.drawable.live_zan_5, R.drawable.live_zan_6};

    /**
     * One interpolator is picked per heart, so hearts rise at different paces.
     */
    private final Interpolator[] mInterpolators = {
            new LinearInterpolator(), new AccelerateInterpolator(),
            new DecelerateInterpolator(), new AccelerateDecelerateInterpolator()};

    private final Random mRandom = new Random();

    private Drawable[] mDrawables;

    private int mHeartWidth;

    private int mHeartHeight;

    private LayoutParams mHeartParams;

    public PeriscopeLayout(Context context) {
        super(context);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDrawables = new Drawable[HEARTS.length];
        for (int i = 0; i < HEARTS.length; i++) {
            mDrawables[i] = getResources().getDrawable(HEARTS[i]);
        }
        // The first heart's size is used for every heart when placing the start and end points.
        mHeartWidth = mDrawables[0].getIntrinsicWidth();
        mHeartHeight = mDrawables[0].getIntrinsicHeight();
        // One params object, shared by every heart, pins each new view to the bottom centre; all
        // motion after that is done with translation only.
        mHeartParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mHeartParams.addRule(CENTER_HORIZONTAL, TRUE);
        mHeartParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
    }

    /**
     * 加一个飘动的爱心
     */
    public void addHeart() {
        ImageView heart = new ImageView(getContext());
        // Random image among the six.
        heart.setImageDrawable(mDrawables[mRandom.nextInt(mDrawables.length)]);
        heart.setLayoutParams(mHeartParams);
        addView(heart);

        Animator animator = getAnimator(heart);
        animator.addListener(new AnimEndListener(heart));
        animator.start();
    }

    private Animator getAnimator(View target) {
        AnimatorSet enter = getEnterAnimator(target);
        ValueAnimator bezier = getBezierValueAnimator(target);
        AnimatorSet set = new AnimatorSet();
        // Enter runs first, then the curve, so the 150 ms pop-in plays in place before the 3000 ms
        // float.
        set.playSequentially(enter, bezier);
        // The random interpolator is set on the whole set, so it shapes both phases.
        set.setInterpolator(mInterpolators[mRandom.nextInt(mInterpolators.length)]);
        set.setTarget(target);
        return set;
    }

    /** 出现: 淡入并放大 **/
    private AnimatorSet getEnterAnimator(View target) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 0.2f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.2f, 1f);
        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(150);
        enter.setInterpolator(new LinearInterpolator());
        enter.playTogether(alpha, scaleX, scaleY);
        enter.setTarget(target);
        return enter;
    }

    /** 飘动: 从底部中间沿贝塞尔曲线到顶部随机位置 **/
    private ValueAnimator getBezierValueAnimator(View target) {
        // Sizes are read when the heart is added; before layout they are 0, and the Math.max(1, …)
        // guards keep every Random bound positive.
        int width = getWidth();
        int height = getHeight();
        // The lower control point is passed first and the upper one second.
        BezierEvaluator evaluator = new BezierEvaluator(getControlPoint(width, height, 2), getControlPoint(width, height, 1));
        // Bottom centre in this layout's coordinates, e.g. width 720, height 1000 and a 60 × 60
        // heart give (330, 940).
        PointF start = new PointF((width - mHeartWidth) / 2f, height - mHeartHeight);
        // Random x in [0, width − heart width) on the top edge; if the layout is narrower than a
        // heart, the bound becomes 1 and x is 0.
        PointF end = new PointF(mRandom.nextInt(Math.max(1, width - mHeartWidth)), 0);
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, start, end);
        animator.addUpdateListener(new BezierListener(target));
        animator.setTarget(target);
        animator.setDuration(3000);
        return animator;
    }

    /** 控制点: scale 2 落在下半部, 1 落在上半部 **/
    private PointF getControlPoint(int width, int height, int scale) {
        PointF point = new PointF();
        // x lies in [0, width − 100), or is 0 when that range would be empty.
        point.x = mRandom.nextInt(Math.max(1, width - 100));
        // scale 2 adds height/2: with height 1000 it gives y in 500..999, while scale 1 gives
        // 0..499.
        point.y = mRandom.nextInt(Math.max(1, height / 2)) + (scale == 2 ? height / 2 : 0);
        return point;
    }

    private static class BezierListener implements ValueAnimator.AnimatorUpdateListener {

        private final View target;

        BezierListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF point = (PointF) animation.getAnimatedValue();
            // 布局位置在底部中间, 曲线坐标换算成相对位移
            target.setTranslationX(point.x - target.getLeft());
            target.setTranslationY(point.y - target.getTop());
            // Fades from opaque to invisible as the curve completes.
            target.setAlpha(1 - animation.getAnimatedFraction());
        }
    }

    /**
     * Inner rather than static so it can call removeView on this layout.
     */
    private class AnimEndListener extends AnimatorListenerAdapter {

        private final View target;

        AnimEndListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removing each finished heart keeps views from piling up as likes stream in.
            removeView(target);
        }
    }
}
