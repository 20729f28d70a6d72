/*
 * Produces stroke pressure on a 0–10000 scale from shared static state, either from the hardware
 * pressure in a MotionEvent (hw true) or from pen speed, where faster movement gives lower values.
 * computePressure starts a stroke and estimatePressure handles each later point. resetRange loads
 * the saved range beforehand and applyRange writes the observed one back. The speed path rotates
 * three TouchSamples, and feedSample and computeTiltPressure share the settings' touch tracker.
 */
package com.selrara.fiinote.editor.stroke;

import android.content.Context;
import android.view.MotionEvent;

import com.selrara.fiinote.config.AppSettings;

public final class PressureEstimator {
    private static TouchSample sampleA, sampleB, sampleC;
    private static short lastStableValue, smoothedPressure;
    private static float maxPressure, minPressure;   // Max/Min 压力
    private static float peakPressure, floorPressure; // 实测压力范围

    static {
        sampleA = new TouchSample();
        sampleB = new TouchSample();
        sampleC = new TouchSample();
        lastStableValue = -1;
    }

    public static float adjustWidth(float srcWidth, float speed, boolean pressure, float scale) {
        if (speed == 0)
            return srcWidth;

        // 0.137 with pressure; otherwise 0.675 - 0.045·(scale-1) for positive scale (0.675 at 1,
        // 0.585 at 3), or 0.45.
        float e = pressure ? 0.137f
                : (scale > 0 ? 0.675f - 0.045f * (scale - 1) : 0.45f), newWidth;

        if (srcWidth > 0.75f / e * AppSettings.density)
            newWidth = e * srcWidth;
        else
            newWidth = 0.75f * AppSettings.density;

        // Speed widens the result toward 1.37·srcWidth: density 1, srcWidth 10 and scale 1 give
        // 6.75, d 6.95, and speed 2000 adds 1.39 for 8.14.
        float d = 1.37f * srcWidth - newWidth;
        if (d > 0)
            newWidth += d * speed / 10000;

        return newWidth;
    }// end adw


    public static short estimatePressure(final MotionEvent event, final int histPos,
                                         final float x, final float y, final boolean hw, final long time, final int index) {
        if (hw) {
            float pressure;
            if (index == -1)
                pressure = histPos == -1 ? event.getPressure(): event.getHistoricalPressure(histPos);
            else pressure = histPos == -1 ? event.getPressure(index): event.getHistoricalPressure(index, histPos);

            if (pressure <= 0)
                return 0;

            // peakPressure leaves the -Float.MAX_VALUE set by resetRange only when computePressure
            // found maxPressure below zero, so the measured range is tracked only then.
            if (peakPressure > 0) {
                peakPressure = Math.max(peakPressure, pressure);
                floorPressure = Math.min(floorPressure, pressure);
            }

            maxPressure = Math.max(maxPressure, pressure);
            minPressure = Math.min(minPressure, pressure);

            // Min 0, max 0.9 and pressure 0.3 give 3333; in this path a positive pressure never
            // yields 0.
            short value = (short) (((pressure - minPressure) / (maxPressure - minPressure)) * 10000);

            if (value <= 0)
                return 1;

            return value;
        }

        // sampleC unset means this is the stroke's second point: its speed from the start sample
        // is half added to the start's speed, and no rotation happens, so the next call takes the
        // other branch.
        if (sampleC.timestamp < 0) { // 1st sample
            sampleC.setSample(x, y, time);

            sampleC.speed = sampleB.speedTo(sampleC);
            sampleB.speed += sampleC.speed / 2;
            sampleB.smoothControl(null, sampleC);

            // Speed 7 or more gives 0; speed 3.5 gives 5000.
            float s = Math.min(sampleB.speed / 7, 1.f);
            smoothedPressure = (short) ((1 - s) * 10000);
        } else {
            sampleA.setSample(x, y, time);
            sampleC.smoothControl(sampleB, sampleA);
            sampleA.speed = sampleC.speedTo(sampleA);

            // Nearly still pen: the held value returns before rotation, so the next point
            // overwrites sampleA again.
            if (sampleA.speed < 1) {
                if (lastStableValue != -1)
                    return lastStableValue;
            } else {
                lastStableValue = -1;
            }

            // m is the blend weight, 0.22 for equal speeds, rising with the change in speed per
            // unit time up to 1.
            float m = Math.min(Math.abs((sampleC.speed - sampleB.speed) / (sampleC.timestamp - sampleB.timestamp)) * 0.1f / 2 + 0.22f, 1.f);
            float v = m * (1 - Math.min(sampleC.speed / 7, 1.f)) * 10000;

            // With m 0.22, speed 3.5 and a previous 5000, v is 1100 and the result stays 5000.
            smoothedPressure = (short) (v + (1 - m) * smoothedPressure);

            if (sampleA.speed < 1)
                lastStableValue = smoothedPressure;

            // Exchange and Re-push
            TouchSample sample = sampleA;
            // After rotation sampleB holds the previous point and sampleC the newest.
            sampleA = sampleB;
            sampleB = sampleC;
            sampleC = sample;
        }

        return smoothedPressure;
    }// end epf

    // 笔画起点的压力值
    public static short computePressure(final MotionEvent event, final boolean hw) {
        AppSettings.touchTracker.reset();
        AppSettings.touchTracker.addSample(event.getX(), event.getY(), event.getEventTime());

        if (hw) {
            float pressure = event.getPressure();
            if (pressure <= 0) {
                return 0;
            } else {
                // The range is seeded as 0 to three times the first pressure, so the first touch
                // maps to about 3333.
                if (maxPressure < 0) {
                    maxPressure = 3.f * pressure;
                    minPressure = 0;
                    peakPressure = Math.max(peakPressure, pressure);
                    floorPressure = Math.min(floorPressure, pressure);
                } else {
                    maxPressure = Math.max(maxPressure, pressure);
                    minPressure = Math.min(minPressure, pressure);
                }

                if (minPressure == maxPressure) {
                    return 0;
                } else {
                    short value = (short) (((pressure - minPressure) / (maxPressure - minPressure)) * (10000));
                    if (value <= 0) {
                        value = 1;
                    }
                    return value;
                }
            }
        } else {
            // Rearranges so sampleA holds the previous stroke's last point and sampleC stays
            // unset, sending the next estimatePressure into its second-point branch.
            if (sampleC.timestamp < 0) {
                TouchSample sample = sampleA;
                sampleA = sampleB;
                sampleB = sample;
                sample.timestamp = -1;
            } else {
                TouchSample sampleT = sampleA;
                sampleA = sampleC;
                sampleC = sampleT;
                sampleB.timestamp = -1;
                sampleC.timestamp = -1;
            }
            lastStableValue = -1;
            sampleB.setSample(event.getX(), event.getY(), event.getEventTime());
            // A quick follow-up stroke starts at a lower value; with no earlier point speed is
            // 1.4, giving 8000.
            sampleB.speed = sampleA.timestamp > 0 ? sampleA.speedTo(sampleB) / 2 : 1.4f;

            smoothedPressure = (short) ((1 - Math.min(sampleB.speed / 7, 1.f)) * (10000));

            return smoothedPressure;
        }
    }

    public static short computeTiltPressure(boolean hw) {
        AppSettings.touchTracker.updateVelocity(AppSettings.maxVelocity);
        int x = AppSettings.touchTracker.getVelocityX(), y = AppSettings.touchTracker.getVelocityY();

        // 0 unless a velocity component exceeds minVelocity; min 50, max 8000 and speed 4000 give
        // 21, which becomes 3 with hw (half, capped at 3) or 10 otherwise (clamped to 5..10).
        if (Math.abs(y) > AppSettings.minVelocity || Math.abs(x) > AppSettings.minVelocity) {
            short value = (short) ((43 * (Math.sqrt(x * x + y * y) - AppSettings.minVelocity)) / (AppSettings.maxVelocity - AppSettings.minVelocity));
            if (value > 0) {
                short value1 = 0;
                if (hw) {
                    value1 = (short) (value / 2);
                    if (value1 > 3)
                        value1 = 3;
                } else {
                    if (value < 5)
                        value1 = 5;
                    else if (value > 10)
                        value1 = 10;
                    else value1 = value;
                }
                return value1;
            }
        }

        return 0;
    }// end tpf

    public static void resetRange() {
        maxPressure = AppSettings.getSettings((Context) null).max_pressure;
        minPressure = AppSettings.getSettings((Context) null).min_pressure;
        // Sentinels that the first real sample replaces.
        peakPressure = -Float.MAX_VALUE;
        floorPressure = Float.MAX_VALUE;
    }

    public static void feedSample(final MotionEvent e, int index) {
        if (index == -1)
            AppSettings.touchTracker.addSample(e.getX(), e.getY(), e.getEventTime());
        else AppSettings.touchTracker.addSample(e.getX(index), e.getY(index), e.getEventTime());
    }

    public static void applyRange() {
        // 保存压力范围
        float min, max;
        if (peakPressure > 0) {
            min = floorPressure;
            max = peakPressure;
        } else {
            min = minPressure;
            max = maxPressure;
        }
        AppSettings.setPressureRange(min, max);
    }
}
