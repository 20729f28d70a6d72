/*
 * Records the live stroke in static state. addPoint keeps recent points in a 19-slot ring and
 * writes a smoothed point to lastX/lastY; smoothAll finishes the pending points at stroke end.
 * beginStroke, appendLine and appendQuad build a Path that drawPending paints, while covered areas
 * collect in two rectangles that flushDirty invalidates and swaps. estimatePoint asks the pen
 * engine for a predicted point, using event objects recycled between two NodePools until reset.
 */
package com.selrara.fiinote.editor.stroke;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;

import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.StrokeAttributes;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.Editor;
import com.huawei.stylus.penengine.estimate.HwMotionEventInfo;
import com.huawei.stylus.penengine.estimate.HwMotionEventQueue;
import com.huawei.stylus.penengine.estimate.HwStrokeEstimate;

import java.math.BigDecimal;
import java.util.LinkedList;

public final class StrokeRecorder {

    /**
     * startIndex is the oldest slot, endIndex the newest, and startIndex -1 marks the ring empty.
     */
    public static final int[] historyX;           // Ring
    public static final int[] historyY;
    public static final long[] historyTime;

    public static int startIndex, endIndex, pendingCount, lastX, lastY; // 点集索引
    public static int estimateX, estimateY;       // 预测点
    public static boolean smoothing, hasStroke;

    static {
        historyX = new int[19];
        historyY = new int[historyX.length];
        historyTime = new long[historyX.length];
    }

    private static final float[] pointBuffer = new float[4];
    private static Path path = new Path();
    private static long startTime;                // 时间戳
    private static float pathX, pathY;
    private static float anchorX, anchorY;

    /**
     * right == Integer.MIN_VALUE marks a rectangle empty.
     */
    public static Rect dirtyRect = new Rect();
    public static Rect pendingRect = new Rect();
    private static final Paint paint = new Paint();
    static {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    // 华为笔能评预测点
    private static HwMotionEventQueue eventQueue; // For Estimate
    private static LinkedList<HwMotionEventInfo> eventList;
    private static boolean initialized, estimateEnabled;

    private static NodePool freePool, activePool;
    static {
        freePool = new NodePool();
        activePool = new NodePool();
    }

    public static void reset() {
        hasStroke = false;
        dirtyRect.right = Integer.MIN_VALUE;
        startIndex = -1;
        pendingCount = 0;
        startTime = 0;

        if (eventQueue != null) {
            eventQueue.clear();
            // activePool must be cleared afterward or both pools would hand out the same nodes.
            freePool.appendPool(activePool);
            activePool.clearPool();
        }
    }

    public static void addPoint(final DrawTool d, final float x, final float y, final long time) {
        // Runs only for a null tool or a StrokeAttributes.
        if (!(d != null && !(d instanceof StrokeAttributes)))  { // 初始化环形点集
            if (startIndex == -1) {
                startTime = time;
                lastX = historyX[endIndex = startIndex = 0] = (int) x;
                lastY = historyY[0] = (int) y;
                historyTime[0] = time;
                smoothing = true;
            } else {
                // Wrapped case: start 17 and end 2 give 19 - 17 + 2 + 1 = 5 points.
                int range = endIndex >= startIndex
                        ? endIndex - startIndex + 1 : historyTime.length - startIndex + endIndex + 1; // range
                // When full, moving startIndex drops the oldest point; otherwise the count grows
                // to include the new one.
                if (range == historyTime.length) {
                    if (++startIndex == historyTime.length)
                        startIndex = 0;
                } else range++;
                if (++endIndex == historyTime.length)
                    endIndex = 0;
                historyX[endIndex] = (int) x;    // last
                historyY[endIndex] = (int) y;
                historyTime[endIndex] = time;

                // Up to 9 points: a plain average of all, so x 0, 10, 20 gives 10.
                if (range <= historyX.length / 2) {
                    smoothing = true;
                    int sumX = 0, sumY = 0;
                    for (int i = 0; i < range; i++) {
                        sumX += historyX[startIndex + i < historyTime.length ? startIndex + i : startIndex + i - historyTime.length];
                        sumY += historyY[startIndex + i < historyTime.length ? startIndex + i : startIndex + i - historyTime.length];
                    }
                    lastX = sumX / range;
                    lastY = sumY / range;
                }
                else if (range < historyX.length) {
                    // 10 to 18 points: no output yet; points past the first 9 wait as pending.
                    smoothing = false;
                    pendingCount = range - historyX.length / 2;
                }
                else {
                    // Full ring: the point 9 slots before the newest has 9 on each side and is
                    // smoothed now; strokes younger than 100 ms use the looser timing.
                    smoothing = true;
                    smoothAt(pendingCount = historyX.length / 2, time - startTime < 100);
                }
            }
        }
    }

    private static void smoothAt(int range, final boolean fast) {
        int index = endIndex >= range ? endIndex - range
                : endIndex - range + historyTime.length, sumX = historyX[index], sumY = historyY[index];
        // Shrinks the half-width until both neighbours lie under 40 ms (fast) or 20 ms apart; at
        // 10 ms spacing, fast stops at width 1 for a 3-point average, while 20 ms reaches 0 and
        // leaves the point unchanged.
        for (; range > 0; range--) { // 节奏检测
            int id1 = index >= range ? index - range : index - range + historyTime.length,
                    id2 = index + range < historyTime.length ? index + range : index + range - historyTime.length;
            if (historyTime[id2] - historyTime[id1] < (fast ? 40 : 20)) {
                break;
            }
        }
        for (int i = 1, id1, id2; i < range + 1; i++) {
            id1 = index >= i ? index - i : index - i + historyTime.length;
            id2 = index + i < historyTime.length ? index + i : index + i - historyTime.length;

            sumX += historyX[id1] + historyX[id2];
            sumY += historyY[id1] + historyY[id2];
        }
        // Written back, so later windows average already smoothed values.
        historyX[index] = lastX = sumX / (range + range + 1);
        historyY[index] = lastY = sumY / (range + range + 1);
    }

    public static boolean smoothAll(final DrawTool d) {
        if (!(d instanceof StrokeAttributes && pendingCount > 0))
            return false;
        // Points nearer the end get half-widths no larger than their distance to the newest; i
        // stops at 1, so the newest stays raw, and with a full ring smoothAt(9) already ran.
        for (int i = pendingCount - 1; i > 0; i--) // Fast
            smoothAt(i, true);
        return true;
    }

    public static void initEstimate(final Activity activity) {
        if (initialized)
            return;
        // Set before any check, so a failed setup is not retried.
        initialized = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // Api
            return;
        try {
            if (!(estimateEnabled = HwStrokeEstimate.isFeatureEnable()))
                return;

            if (activity != null && activity.getWindowManager() != null) {
                float rate = activity.getWindowManager().getDefaultDisplay().getRefreshRate();

                BigDecimal decimal = BigDecimal.valueOf(rate);
                // Passes the frame period in ms minus one: 60 Hz gives 15, 120 Hz gives 7.
                if (BigDecimal.ZERO.compareTo(decimal) != 0) {
                    HwStrokeEstimate.setRefreshRate((int) Math.floor(1000 / (rate)) - 1);
                }
            }
        } catch (Throwable ignore) {
            // Any Throwable from the pen-engine calls switches prediction off.
            estimateEnabled = false;
        }
    }

    public static void drawPending(final Canvas canvas, final DrawTool d, final float zoom, final Element o) {
        if (!(d instanceof StrokeAttributes && hasStroke))
            return;
        canvas.save();
        // Shifts by a fixed 14 plus the scaled left margin, in density units, and up by the scaled
        // top offset; save and restore keep the caller's matrix.
        canvas.translate(
                (14 + AppSettings.currentNote.getLeftMargin() * zoom) * AppSettings.density,
                0 * AppSettings.density - AppSettings.currentNote.getTopOffset() * zoom
        );
        canvas.scale(zoom, zoom);

        int color = ((StrokeAttributes) d).getColorOf(o);
        float width = ((StrokeAttributes) d).getWidthOf(o);

        if (width < 1)
            width = 1;

        paint.setColor(color);
        paint.setStrokeWidth(width);

        canvas.drawPath(path, paint);

        canvas.restore();
    }

    public static void flushDirty(final Editor e, final DrawTool d, final int width,
                                  final int height, final int scrollX, final int scrollY, final float scale) {
        if (!(d instanceof StrokeAttributes) || !hasStroke)
            return;
        // Only the visible overlap is invalidated; the swap makes each flush cover two intervals:
        // s1, then s1 with s2, then s2 with s3.
        if (dirtyRect.right != Integer.MIN_VALUE) {
            float offsetX = AppSettings.currentNote.getLeftMargin() * AppSettings.density;
            if (dirtyRect.intersect((int) (scrollX / scale - offsetX), (int) (scrollY / scale + AppSettings.currentNote.getTopOffset()),
                    (int) (width / e.zoom / scale + scrollX / scale - offsetX),
                    (int) (height / e.zoom / scale + scrollY / scale + AppSettings.currentNote.getTopOffset())))
                e.invalidateScaledRegion(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom, scale);
            dirtyRect.right = Integer.MIN_VALUE;
            // Exchange.DIRTY & PEND
            Rect t = dirtyRect;
            dirtyRect = pendingRect;
            pendingRect = t;
        }
    }

    public static void appendLine(float x, float y, float width) {
        hasStroke = true;
        path.lineTo(x, y);

        // Bounded from the anchor, which stays put, padded by half width rounded: width 5 gives r
        // 3.
        float minX = Math.min(anchorX, x), maxX = Math.max(anchorX, x),
                minY = Math.min(anchorY, y), maxY = Math.max(anchorY, y),
                radius = width / 2;
        int r = (int) (radius + 0.5f);
        if (pendingRect.right == Integer.MIN_VALUE)
            pendingRect.set((int) (minX - r), (int) (minY - r),
                    (int) (r + maxX), (int) (r + maxY));
        else
            pendingRect.union(
                    (int) (minX - r), (int) (minY - r),
                    (int) (r + maxX), (int) (r + maxY)
            );
        if (dirtyRect.right == Integer.MIN_VALUE)
            dirtyRect.set((int) (minX - r), (int) (minY - r),
                    (int) (maxX + r), (int) (maxY + r));
        else
            dirtyRect.union(
                    (int) (minX - r), (int) (minY - r), (int) (maxX + r), (int) (maxY + r));
        pathX = x;
        pathY = y;
    }// end Line

    public static void appendQuad(float x, float y, float width, final boolean overlay) {
        // The previous point is the control and the midpoint the end, so curves join at midpoints;
        // overlay also draws straight to the raw point.
        float cx = (pathX + x) / 2, cy = (pathY + y) / 2;

        hasStroke = true;
        path.quadTo(pathX, pathY, cx, cy);

        if (overlay)
            path.lineTo(x, y);

        float minX = Math.min(pathX, cx), maxX = Math.max(pathX, cx),
                minY = Math.min(pathY, cy), maxY = Math.max(pathY, cy),
                radius = width / 2;

        // While pendingRect is empty the anchor, where this curve starts, is folded in; otherwise
        // earlier bounds already hold it.
        if (pendingRect.right == Integer.MIN_VALUE) {
            if (!(minX < anchorX))
                minX = anchorX;
            if (!(maxX > anchorX))
                maxX = anchorX;
            if (!(minY < anchorY))
                minY = anchorY;
            if (!(maxY > anchorY))
                maxY = anchorY;
        }

        int r = (int) (radius + 0.5f);

        if (pendingRect.right == Integer.MIN_VALUE)
            pendingRect.set((int) (minX - r), (int) (minY - r),
                    (int) (r + maxX), (int) (r + maxY));
        else
            pendingRect.union(
                    (int) (minX - r), (int) (minY - r),
                    (int) (r + maxX), (int) (r + maxY)
            );

        if (dirtyRect.right == Integer.MIN_VALUE)
            dirtyRect.set((int) (minX - r), (int) (minY - r),
                    (int) (maxX + r), (int) (maxY + r));
        else
            dirtyRect.union(
                    (int) (minX - r), (int) (minY - r),
                    (int) (maxX + r), (int) (maxY + r)
            );

        pathX = x;
        pathY = y;
        anchorX = cx;
        anchorY = cy;
    }// end Quad

    public static boolean beginStroke(DrawTool d) {
        if (d instanceof StrokeAttributes) {
            ((StrokeAttributes) d).writeBounds(pointBuffer);
            // The path restarts at the anchor, and hasStroke stays false until the first append,
            // so drawPending and flushDirty skip.
            pathX = pointBuffer[0];
            pathY = pointBuffer[1];
            anchorX = pointBuffer[2];
            anchorY = pointBuffer[3];
            path.rewind();
            path.moveTo(anchorX, anchorY);
            hasStroke = false;
            pendingRect.right = Integer.MIN_VALUE;
            return true;
        }

        return false;
    }

    private static HwMotionEventInfo obtainEvent(float x, float y, long time) {
        // Reused or new, each node stays in activePool until reset returns it.
        EventNode n = freePool.takeNode();
        if (n != null) {
            n.info.setX(x);
            n.info.setY(y);
            n.info.setEventTime(time);
        } else {
            n = new EventNode();
            n.info = new HwMotionEventInfo(x, y, 0, 0, time);
        }
        activePool.pushNode(n);
        return n.info;
    }

    public static boolean estimatePoint(final MotionEvent event, final int hisSize, final int index,
                                        final float x, final float y, final long time) {
        if (!estimateEnabled)
            return false;
        if (eventList == null) {
            eventList = new LinkedList<>();
        } else {
            eventList.clear();
        }
        // The chosen pointer's history (-1 for the default) comes first, then the current point.
        for (int i = 0; i < hisSize; i++) {
            HwMotionEventInfo info = obtainEvent(
                    index == -1 ? event.getHistoricalX(i) : event.getHistoricalX(index, i),
                    index == -1 ? event.getHistoricalY(i) : event.getHistoricalY(index, i),
                    event.getHistoricalEventTime(i));
            eventList.add(info);
        }
        eventList.add(obtainEvent(x, y, time));
        if (eventQueue == null) {
            eventQueue = new HwMotionEventQueue();
        }
        eventQueue.fill(eventList);
        // The list is reused for the output; a 0 result with at least one event succeeds, and the
        // last is taken, truncated.
        eventList.clear();
        if (HwStrokeEstimate.getEstimateEvent(eventQueue.getQueue(), eventList) == 0
                && eventList.size() > 0) {
            HwMotionEventInfo info = eventList.getLast();
            estimateX = (int) info.getX();
            estimateY = (int) info.getY();
            return true;
        }
        return false;
    }
}
