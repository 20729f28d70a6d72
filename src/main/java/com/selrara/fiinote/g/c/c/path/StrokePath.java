/*
 * Flattens a PathData into x,y pairs and adds one PathShape to the group. The given matrix is
 * copied into the shape and is not applied to the points.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.Matrix;

import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;

public final class StrokePath extends BasePath {

	public StrokePath() {
		super();
		kind2 = 3;
	}

	@Override
	public final void draw(GroupElement group, Matrix xform, PathData data) {
		// Flatten the point list into x/y pairs
		float[] p = new float[data.count * 2];
		PathPoint pt = data.first;
		int idx = 0;
		while (pt != null) {
			p[idx] = pt.x;
			p[idx + 1] = pt.y;
			idx += 2;
			pt = pt.next;
		}
		// Keeps the low 24 colour bits and sets alpha to opacity × 16 + 15, so opacity 15 gives
		// 255 and opacity 8 gives 143. Width is scaled by screen density.
		PathShape s = new PathShape(kind2, (color & 0xFFFFFF)
				| (((opacity << 4) + 15) << 24),
				width * AppSettings.density, 0, p, false, null, true);
		s.pointCount = p.length;
		s.matrix.set(xform);
		group.children.add(s);
	}

}
