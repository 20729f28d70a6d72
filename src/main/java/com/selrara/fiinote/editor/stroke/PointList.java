/*
 * Stores points as flat float triples of x, y and pressure, growing by 300 floats when full; size
 * counts floats, not points.
 */
package com.selrara.fiinote.editor.stroke;

public final class PointList {
    public int size;
    public float[] data;
    
    public final void add(float x, float y, int pressure) {
        if (data == null || size==data.length) {
            float[] newData = new float[size + 300];
            if (data != null) {
                System.arraycopy(data, 0, newData, 0, size);
            }
            data = newData;
        }
        data[size] = x;
        data[size+1] = y;
        data[size+2] = pressure;
        size+=3;
    }
}
