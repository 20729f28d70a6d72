/*
 * Groups segments of a PenStrokeWriter by index and packs their point data into a single short
 * array. Each segment has a 9-int record in owner.segmentInfo. Offset 0 holds the value copied
 * into order, offsets 1 and 2 the start and end in owner.points, offsets 3 to 6 minX, minY, maxX
 * and maxY, and offset 8 the colour. The group widens its bounds to cover every added segment.
 * encode sorts the indices, copies each segment's points in that order, and inserts colour markers
 * where the colour differs from the group's base colour.
 */
package com.selrara.fiinote.editor.core.write;

import java.util.Arrays;

final class StrokeGroup
{
    final PenStrokeWriter owner;
    /**
     * Fixed capacity set by the constructor. addIndex does not grow the array.
     */
    int[] indices;
    short[] data;
    int size;
    transient StrokeGroup prev, next;
    int minX, maxX, minY, maxY;
    int baseColor;
    boolean colorChanged;

    public StrokeGroup(final PenStrokeWriter owner, final int capacity, final int i)
    {
        this.owner = owner;
        this.indices = new int[capacity];
        this.size = 1;
        this.indices[0] = i;
        int k = i * 9;
        this.minX = owner.segmentInfo[k + 3];
        this.maxX = owner.segmentInfo[k + 5];
        this.minY = owner.segmentInfo[k + 4];
        this.maxY = owner.segmentInfo[k + 6];
    }

    int[] order;

    public final void encode()
    {
        // Sorting makes the data follow segment index order.
        Arrays.sort(this.indices, 0, this.size);

        this.order = new int[this.size];

        // The first pass only measures the length of data and records order.
        int l = 0;
        int lastColor = 0;
        for (int i = 0; i < this.size; i++)
        {
            int idx = this.indices[i];
            int j = idx * 9;
            int color = this.owner.segmentInfo[j + 8];
            // The base colour is the first nonzero segment colour. Segments in that colour count
            // as colour 0 and need no marker.
            if (this.baseColor == 0)
                this.baseColor = color;
            if (color == this.baseColor)
                color = 0;
            if (lastColor != color)
            {
                // A switch back to base costs 2 shorts (32001, 4), and a switch to another colour
                // costs 5 (32001, 8, r, g, b). With base A and colours A, B, A, that adds 7
                // shorts.
                l += (color == 0 ? 2 : 5);
                lastColor = color;
                // colorChanged becomes true once any marker is needed.
                this.colorChanged = true;
            }
            l += this.owner.segmentInfo[j + 2] - this.owner.segmentInfo[j + 1];
            this.order[i] = this.owner.segmentInfo[j + 0];
        }

        this.data = new short[l];
        int l2 = 0;
        lastColor = 0;
        for (int i = 0; i < this.size; i++)
        {
            int idx = this.indices[i];
            int j = idx * 9;
            int color = this.owner.segmentInfo[j + 8];
            if (color == this.baseColor)
                color = 0;
            if (lastColor != color)
            {
                // Color switch marker, followed by a reset code or an RGB triple
                this.data[l2++] = (short) 32001;
                if (color == 0)
                    this.data[l2++] = 4;
                else
                {
                    this.data[l2++] = 8;
                    // Only the RGB bytes are written; alpha is dropped.
                    this.data[l2++] = (short) ((color >> 16) & 0xff);
                    this.data[l2++] = (short) ((color >> 8) & 0xff);
                    this.data[l2++] = (short) (color & 0xff);
                }

                lastColor = color;
            }
            int l1 = this.owner.segmentInfo[j + 2] - this.owner.segmentInfo[j + 1];
            System.arraycopy(this.owner.points, this.owner.segmentInfo[j + 1], this.data, l2, l1);
            l2 += l1;
        }
    }

    public final void addIndex(final int i)
    {
        this.indices[this.size++] = i;
        int k = i * 9;
        this.minX = Math.min(this.minX, this.owner.segmentInfo[k + 3]);
        this.maxX = Math.max(this.maxX, this.owner.segmentInfo[k + 5]);
        this.minY = Math.min(this.minY, this.owner.segmentInfo[k + 4]);
        this.maxY = Math.max(this.maxY, this.owner.segmentInfo[k + 6]);
    }

    public final void mergeFrom(final StrokeGroup other)
    {
        // Copies every index from the other group and widens the bounds. The other group is left
        // unchanged.
        for (int i = 0; i < other.size; i++)
            this.addIndex(other.indices[i]);
    }
}
