/*
 * Keeps stroke points in a doubly linked list and reads them from a stream. Read takes a mode byte
 * and a point count stored as an unsigned 16-bit value, then two 4-byte floats per point. In timed
 * mode an 8-byte long time follows each point, which makes every node a TimedPathPoint. The
 * caller's buffer is reused for each field and needs at least 8 bytes.
 */
package com.selrara.fiinote.g.c.c.path;

import com.selrara.fiinote.util.CommonUtils;

import java.io.InputStream;

public final class PathData {
	public PathPoint first, last;
	public int count;

	public PathData() {
	}

	/**
	 * The first point resets count to 1 and clears its links, so a node reused from another list
	 * carries no stale neighbours.
	 */
	private void append(PathPoint point) {
		if (first == null) {
			first = last = point;
			count = 1;
			point.next = point.prev = null;
		} else {
			last.next = point;
			point.prev = last;
			point.next = null;
			last = point;
			count++;
		}
	}

	// Mode 0: no path; mode 1: plain points; otherwise each point is followed by a timestamp(long)
	public static PathData read(InputStream in, byte[] buffer) throws Exception {
		int dense = in.read();
		if (dense == 0)
			return null;
		// Any read shorter than requested throws, and partial reads are not retried.
		if (2 != in.read(buffer, 0, 2))
			throw new Exception();
		PathData data = new PathData();
		// A count of 0 yields an empty PathData whose first and last are null.
		int count = CommonUtils.getUnsignedShort(buffer, 0);
		for (int i = 0; i < count; i++) {
			if (dense == 1) {
				if (8 != in.read(buffer, 0, 8))
					throw new Exception();
				data.append(new PathPoint(CommonUtils.readFloat(buffer, 0),
						CommonUtils.readFloat(buffer, 4)));
			} else {
				if (8 != in.read(buffer, 0, 8))
					throw new Exception();
				TimedPathPoint point = new TimedPathPoint(CommonUtils.readFloat(
						buffer, 0), CommonUtils.readFloat(buffer, 4));
				if (8 != in.read(buffer, 0, 8))
					throw new Exception();
				point.time = CommonUtils.readLong(buffer, 0);
				data.append(point);
			}
		}
		return data;
	}

}
