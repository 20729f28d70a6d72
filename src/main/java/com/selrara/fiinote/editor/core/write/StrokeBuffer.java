/*
 * Collects one stroke's points in three parallel short arrays that share count, and writes x, y
 * and timestamps as bracketed comma lists. The arrays start at 50 entries. Pressures are stored,
 * but appendTo does not write them.
 */
package com.selrara.fiinote.editor.core.write;

final class StrokeBuffer
{
    public int count;
    public short[] xs;
    public short[] ys;
    public short[] pressures;

    public StrokeBuffer()
    {
        this.xs = new short[100 / 2];
        this.ys = new short[100 / 2];
        this.pressures = new short[100 / 2];
    }

    private void grow()
    {
        // Makes room for one more point. When full, each array is reallocated to count + 51
        // entries, so a count of 50 gives 101.
        if (this.count + 1 > this.xs.length)
        {
            final short[] newXs = new short[this.count + 1 + 100 / 2];
            System.arraycopy(this.xs, 0, newXs, 0, this.count);
            this.xs = newXs;
            final short[] newYs = new short[this.count + 1 + 100 / 2];
            System.arraycopy(this.ys, 0, newYs, 0, this.count);
            this.ys = newYs;
            final short[] newPs = new short[this.count + 1 + 100 / 2];
            System.arraycopy(this.pressures, 0, newPs, 0, this.count);
            this.pressures = newPs;
        }
    }

    public final StringBuilder appendTo(final StringBuilder builder)
    {
        builder.append("[");
        for (int i = 0; i < this.count; i++)
            builder.append(this.xs[i]).append(",");
        // Removes the trailing comma left by the loop.
        builder.delete(builder.length() - 1, builder.length());
        builder.append("],");
        builder.append("[");
        for (int i = 0; i < this.count; i++)
            builder.append(this.ys[i]).append(",");
        builder.delete(builder.length() - 1, builder.length());
        builder.append("],");
        // Synthetic, increasing timestamps for each point
        long time = 0;
        builder.append("[0,");
        // Timestamps start at 0, and each point adds 1.0 to 11.0. The compound assignment
        // truncates this to a whole step of 1 to 10.
        for (int i = 1; i < this.count; i++)
            builder.append(time += (1.0 + 10.0 * Math.random())).append(",");
        builder.delete(builder.length() - 1, builder.length());
        builder.append("]");
        return builder;
    }

    public final boolean addPointIfNew(final short x, final short y, final short pressure)
    {
        // Only an exact repeat of the previous point is dropped. The first point is always added.
        if (this.count <= 0 || this.xs[this.count - 1] != x || this.ys[this.count - 1] != y)
        {
            grow();

            this.xs[this.count] = x;
            this.ys[this.count] = y;
            this.pressures[this.count] = pressure;
            this.count++;

            return true;
        }
        else return false;
    }

    /**
     * Adds the point even if it repeats the last one.
     */
    public final void addPoint(final short x, final short y, final short pressure)
    {
        grow();
        this.xs[this.count] = x;
        this.ys[this.count] = y;
        this.pressures[this.count] = pressure;
        this.count++;
    }
}
