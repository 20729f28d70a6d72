/*
 * A mutable three-float point whose set method takes y, z, x order.
 */
package com.selrara.fiinote.editor.stroke;

public final class StrokePoint {
    public float x;
    public float y;
    public float z;
    public final void set(float y1, float z1, float x1) {
        y = y1;
        z = z1;
        x = x1;
    }
}
