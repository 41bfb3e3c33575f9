package com.veltatro.luckycash.utils;

import android.graphics.Point;

public class BezierUtil {

    /**
     * The point at t on the Bezier curve of the given control points (any order), by de
     * Casteljau's construction. t is normally in [0, 1]; 0 gives the first point and 1 the last.
     */
    public static Point calculatePoint(Point[] controlPoints, float t) {
        int n = controlPoints.length;
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = controlPoints[i].x;
            ys[i] = controlPoints[i].y;
        }
        for (int level = n - 1; level > 0; level--) {
            for (int i = 0; i < level; i++) {
                xs[i] += (xs[i + 1] - xs[i]) * t;
                ys[i] += (ys[i + 1] - ys[i]) * t;
            }
        }
        return new Point(Math.round(xs[0]), Math.round(ys[0]));
    }
}
