/*
 * One touch sample for the speed-based pressure path: position, timestamp, a speed slot and two
 * curve control points, one toward the previous sample and one toward the next. The constructor's
 * negative timestamp marks a sample unset, which PressureEstimator checks before use.
 */
package com.selrara.fiinote.editor.stroke;

import com.selrara.fiinote.config.AppSettings;

final class TouchSample {
    float posX;
    float posY;
    long timestamp;
    float speed;
    float ctrlX;
    float ctrlY;
    float ctrl2X;
    float ctrl2Y;

    TouchSample() {
        setSample(0, 0, -1);
    }

    private float distanceTo(TouchSample s) {
        float a = s.posX - posX, b = s.posY - posY;
        return (float) Math.sqrt(a * a + b * b);
    }

    final float speedTo(TouchSample s) {
        float distance = distanceTo(s);
        return 1000 * distance / (Math.abs(s.timestamp - timestamp) * AppSettings.speedScale);
    }

    final TouchSample setSample(float x, float y, long ts) {
        posX = x;
        posY = y;
        timestamp = ts;
        speed = 0;
        ctrlX = x;
        ctrlY = y;
        ctrl2X = x;
        ctrl2Y = y;
        return this;
    }

    // 根据相邻采样点计算两侧控制点
    final void smoothControl(TouchSample prev, TouchSample next) {
        if (prev == null && next == null)
            return;

        // With one neighbour, only that side's control moves 3/8 of the way toward it.
        float p = 0.75f;

        if (prev == null) {
            ctrl2X = posX + (next.posX - posX) * p / 2;
            ctrl2Y = posY + (next.posY - posY) * p / 2;
            return;
        }
        if (next == null) {
            ctrlX = posX + (prev.posX - posX) * p / 2;
            ctrlY = posY + (prev.posY - posY) * p / 2;
            return;
        }

        // Controls start at the midpoints, shift so their line passes through this point, then
        // move 25% toward the split point: prev 0, this 10, next 30 on one axis give 6.25 and
        // 17.5.
        ctrlX = (posX + prev.posX) / 2;
        ctrlY = (posY + prev.posY) / 2;
        ctrl2X = (posX + next.posX) / 2;
        ctrl2Y = (posY + next.posY) / 2;

        // 按距离比例平移控制点，使其经过本点
        float pp = this.distanceTo(prev) / (this.distanceTo(prev) + this.distanceTo(next)),
                newX1 = ctrlX + (ctrl2X - ctrlX) * pp,
                newY1 = ctrlY + (ctrl2Y - ctrlY) * pp,
                dx = posX - newX1,
                dy = posY - newY1;

        float r = 0.25f;

        ctrlX += (newX1 - ctrlX) * r + dx;
        ctrlY += (newY1 - ctrlY) * r + dy;
        ctrl2X = (newX1 - ctrl2X) * r + dx + ctrl2X;
        ctrl2Y = (newY1 - ctrl2Y) * r + dy + ctrl2Y;
    }
}
