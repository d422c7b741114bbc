/*
 * Interpolates a point on a cubic Bézier curve for a property animation, using the animator's
 * start and end values as endpoints and the two constructor points as control points.
 */
package com.norvifen.mseelive.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF pointF1;
    private PointF pointF2;

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue,
                           PointF endValue) {

        //0<=fraction<=1,由这个范围限制
        final float t = 1 - fraction;
        PointF point = new PointF();//结果
        // At fraction 0.5, t is also 0.5 and the four weights are 0.125, 0.375, 0.375 and 0.125.
        point.x = t * t * t * (startValue.x) + 3 * t * t * fraction * (pointF1.x) + 3
                * t * fraction * fraction * (pointF2.x) + fraction * fraction
                * fraction * (endValue.x);

        point.y = t * t * t * (startValue.y) + 3 * t * t * fraction * (pointF1.y) + 3
                * t * fraction * fraction * (pointF2.y) + fraction * fraction
                * fraction * (endValue.y);
        return point;
    }
}
