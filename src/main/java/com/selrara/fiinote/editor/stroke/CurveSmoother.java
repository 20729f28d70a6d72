/*
 * Turns a stream of points, each with x, y and a weight, into quadratic Bézier pieces that start
 * and end at midpoints between inputs and use the raw points as controls, so joined pieces bend
 * smoothly. addPoint or addSegment loads the four stored points, and evaluate then samples the
 * current piece at a fraction from 0 to 1.
 */
package com.selrara.fiinote.editor.stroke;

public final class CurveSmoother {
    private StrokePoint oldestPoint, olderPoint, recentPoint, latestPoint;

    public CurveSmoother() {
        oldestPoint = new StrokePoint();
        olderPoint = new StrokePoint();
        recentPoint = new StrokePoint();
        latestPoint = new StrokePoint();
    }

    // 贝塞尔点
    private static float quadraticPoint(float start, float control, float end, float fraction) {
        // Expands to start·(1-t)² + 2·control·t·(1-t) + end·t²; t=0 gives start, t=1 gives end,
        // and start 0, control 4, end 0 at t=0.5 gives 2.
        return (2 * control - 2 * start) * fraction + start + (start - 2 * control + end) * fraction * fraction;
    }

    public final void addPoint(float x, float y, float weight) {
        // Shifts the window: the old midpoint becomes the start, the old raw point the control and
        // the new midpoint the end; latest 10 and new 20 gives an end at 15.
        oldestPoint.set(recentPoint.y, recentPoint.z ,recentPoint.x);
        olderPoint.set(latestPoint.y, latestPoint.z , latestPoint.x);

        float ax = (latestPoint.y + x) / 2,
                ay = (latestPoint.z + y) / 2,
                aw = (latestPoint.x + weight) / 2;

        recentPoint.set(ax, ay, aw);
        latestPoint.set(x, y, weight);
    }


    public final void addSegment(float x1, float y1, float w1, float x2, float y2, float w2) {
        // Seeds a straight piece from p1 to the midpoint of p1 and p2, with the control at the
        // quarter point; p1 0 and p2 8 give control 2 and end 4, and latest keeps p2 for the next
        // addPoint.
        oldestPoint.set(x1, y1, w1);
        // 修正点
        float d0x = (x1 + x2) / 2, d0y = (y1 + y2) / 2, d0w = (w1 + w2) / 2;
        float d1x = (d0x + x1) / 2, d1y = (d0y + y1) / 2, d1w = (d0w + w1) / 2;
        recentPoint.set(d0x, d0y, d0w);
        olderPoint.set(d1x, d1y, d1w);
        latestPoint.set(x2, y2, w2);
    }

    public final void evaluate(StrokePoint outPoint, float fraction) {
        outPoint.set(
                quadraticPoint(oldestPoint.y, olderPoint.y, recentPoint.y, fraction),
                quadraticPoint(oldestPoint.z, olderPoint.z, recentPoint.z, fraction),
                quadraticPoint(oldestPoint.x, olderPoint.x, recentPoint.x, fraction)
        );
    }
}
