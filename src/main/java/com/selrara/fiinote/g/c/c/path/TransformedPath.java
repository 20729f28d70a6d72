/*
 * Turns a stored header path into a TimedStroke in the group. copyStyle must run first, because it
 * stores the header and copies its type and weight into color and width. Draw ignores its data
 * argument and reads the header's path. It casts every node to TimedPathPoint, so the path must
 * have been read in timed mode. The matrix is applied to the points themselves, and the stroke
 * keeps the last point's time.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.Matrix;

import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.TimedStroke;
import com.selrara.fiinote.util.CommonUtils;

public final class TransformedPath extends StrokeBase {
	private PathHeader data;

	public TransformedPath() {
		super();
		kind2 = 6;
	}

	@Override
	public final void draw(GroupElement group, Matrix xform, PathData data) {
		// Needs a header with a non-null path; a header stored with mode 0 has none.
		float[] p = new float[this.data.path.count * 2];
		int idx = 0;
		long timestamp = 0;
		TimedPathPoint pt = (TimedPathPoint) this.data.path.first;
		while (pt != null) {
			p[idx] = pt.x;
			p[idx + 1] = pt.y;
			idx += 2;
			// Overwritten on each step, so it ends as the last point's time, or 0 for an empty
			// path.
			timestamp = pt.time;
			pt = (TimedPathPoint) pt.next;
		}
		// Points are mapped here, unlike StrokePath, which keeps the matrix on the shape.
		xform.mapPoints(p);
		TimedStroke s = new TimedStroke(kind2, CommonUtils.withAlpha(51, color),
				p, null);
		s.pointCount = p.length;
		s.timestamp = timestamp;
		group.children.add(s);
	}

	@Override
	public final void copyStyle(Object header) {
		// Take color and width from the header
		this.data = (PathHeader) header;
		if (data != null) {
			// The header's type becomes the colour and its weight becomes the width; a null header
			// leaves both unchanged.
			this.color = data.type;
			this.width = data.weight;
		}
	}
}
