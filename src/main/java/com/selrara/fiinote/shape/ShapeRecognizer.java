/*
 * Fits straight lines to freehand strokes and recognizes rectangles, arrows, triangles and
 * quadrilaterals among them. addStroke and addLineSegment cut a stroke's points into straight runs
 * with splitIntoLines, move the run boundaries with refineSplits, and fill one FittedLine per run
 * in the shared segments array, advancing count. recognize reads the segments from index 0,
 * picking the first ones longer than minLength, and builds a new PathShape whose sourceId is the
 * number of segments it consumed. The static draw methods paint small icons and share one static
 * Path.
 */
package com.selrara.fiinote.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.app.Theme;
import com.selrara.fiinote.app.Settings;
import com.selrara.fiinote.util.MathUtil;

public final class ShapeRecognizer {

	/**
	 * Number of filled slots in segments; slots at or beyond it are scratch and get overwritten by
	 * the next add.
	 */
	public int count;
	/**
	 * Holds up to ten fitted lines, and addStroke refuses a stroke whose runs would not fit. Each
	 * stroke's block ends with a slot whose closed flag is set, so recognize can take whole
	 * strokes only.
	 */
	public FittedLine[] segments = new FittedLine[10];
	/**
	 * Scratch list of the segments picked by recognize and recognizePolygon; it holds references
	 * into segments, so setting a picked line's angle or reversed flag changes the stored line
	 * too.
	 */
	public FittedLine[] corners = new FittedLine[4];
	/**
	 * Shared by the three icon methods, each of which rewinds it before building its outline.
	 */
	static private Path path;

	/**
	 * Every slot is filled up front so that fitTo and the field writes in addStroke reuse these
	 * objects.
	 */
	public ShapeRecognizer() {
		for (int i = 0; i < segments.length; i++) {
			segments[i] = new FittedLine();
		}
	}

	// Splits points[from..to] into at most maxParts straight runs; returns the
	// number of runs, or 0 when the points cannot be split that way.
	private int splitIntoLines(float[] points, int from, int to, int maxParts, int[] splits, int splitOffset,
			RegressionStats[] fits, int fitOffset, boolean loose, int stride) {
		// Loose mode, which both callers here pass, accepts a linearity error below 0.1; strict
		// mode accepts only below 0.015.
		float tolerance = loose ? 0.1F : 0.015F;
		RegressionStats fit = new RegressionStats();
		int start = 0;
		int end = 0;
		// An empty range yields no run, and a recursive call that gets one makes the caller fail
		// too.
		if (to == from) {
			return 0;
		}
		if (maxParts > 0) {
			// Fewer than five point gaps are not cut, so the whole range is tried as one slice.
			if (to - from < 5)
				maxParts = 1;
			int part = 0;
			for (part = 0; part < maxParts; part++) {
				// Slices the range evenly: for from 0, to 20 and maxParts 4 they are 0..5, 5..10,
				// 10..15 and 15..20, sharing end points. The loop stops at the first slice after
				// which the fit's linearity is below tolerance.
				start = from + (to - from) * part / maxParts;
				end = from + (part + 1) * (to - from) / maxParts;
				// addSegments stops before its count, so end + 1 takes in the slice's last point.
				fit.addSegments(points, start, end + 1, stride);
				if (fit.linearity() < tolerance)
					break;
			}
			// No slice was straight enough, so the range fails as a whole.
			if (part == maxParts)
				return 0;
			RegressionStats grownForward = null;
			RegressionStats grownBack = null;
			// grow the straight run point by point while it stays straight
			while (true) {
				float backError = 1.0F;
				// Each side grows a copy, so the side not taken leaves the run's fit unchanged.
				if (start > from) {
					grownBack = fit.copy();
					grownBack.addWeightedSegment(points[(start - 1) * stride], points[(start - 1) * stride + 1], points[start * stride],
							points[start * stride + 1], 1);
					backError = grownBack.linearity();
				}
				float forwardError = 1.0F;
				if (end < to) {
					grownForward = fit.copy();
					grownForward.addWeightedSegment(points[end * stride], points[end * stride + 1], points[(end + 1) * stride],
							points[(end + 1) * stride + 1], 1);
					forwardError = grownForward.linearity();
				}
				// The side with the smaller error wins, and only while that error is under
				// tolerance. Equal errors end the growth, as does reaching both from and to, where
				// both errors stay 1.
				if ((backError < forwardError) && (backError < tolerance)) {
					start--;
					fit = grownBack;
				} else {
					if ((!(forwardError < backError)) || (!(forwardError < tolerance)))
						break;
					end++;
					fit = grownForward;
				}
			}
			// When the run does not reach to, one part is held back for the right side: with
			// maxParts 4 and a run in the middle, the left side gets 2.
			int before = 0;
			if (start > from) {
				before = splitIntoLines(points, from, start, end == to ? maxParts - 1 : maxParts - 2, splits,
						splitOffset, fits, fitOffset, loose, stride);
				if (before == 0)
					return 0;
			}
			// Runs share boundary points: splits ends up with parts + 1 indices, run k spanning
			// splits[k]..splits[k+1] and fitted by fits[k].
			splits[(splitOffset + before)] = start;
			splits[(splitOffset + before + 1)] = end;
			fits[(fitOffset + before)] = fit;
			int after = 0;
			if (end < to) {
				// The right side gets the parts still unused; a zero budget makes it return 0,
				// which fails the whole split.
				after = splitIntoLines(points, end, to, maxParts - before - 1, splits, splitOffset + before + 1, fits,
						fitOffset + before + 1, loose, stride);
				if (after == 0)
					return 0;
			}
			return before + 1 + after;
		}
		return 0;
	}

	static {
		path = new Path();
	}

	/**
	 * Copies the source's type, colour, stroke width, flags and visibility into a new shape with
	 * pointCount zeroed floats, a fresh Path and empty bounds; callers then set the type and fill
	 * the points.
	 */
	public static PathShape allocShape(PathShape source, int pointCount) {
		PathShape shape = new PathShape(source.type, source.color, source.strokeWidth, source.styleFlags,
				new float[pointCount], source.visible, new Path(), false);
		shape.pointCount = pointCount;
		shape.bounds = new RectF();
		return shape;
	}

	private PathShape recognizePolygon(PathShape source, int sides, float minLength) {
		// Same selection as in recognize: the first sides segments, in stored order, whose x
		// extent plus y extent exceeds minLength.
		if (count < sides)
			return null;
		int found = 0;
		int index;
		for (index = 0; index < count; index++) {
			if ((!(Math.abs(segments[index].endX - segments[index].startX)
					+ Math.abs(segments[index].endY - segments[index].startY) > minLength)))
				continue;
			corners[(found++)] = segments[index];
			if (found == sides)
				break;
		}
		if (found != sides)
			return null;

		// Moves on to the first closed slot at or after the last chosen segment, so the shape ends
		// on a stroke boundary; used counts every segment up to that slot and becomes sourceId.
		for (; !segments[index].closed && index < count; index++) {
		}
		if (index == count)
			return null;
		int used = index + 1;

		float[] point = new float[2];
		// reversed marks a side whose start, rather than its end, lies nearer its corner with the
		// next side.
		for (int i = 0; i < sides; i++) {
			FittedLine seg = corners[i];
			seg.intersectLine(point, 0, corners[((i + 1) % sides)]);
			seg.reversed = MathUtil.length(point[0] - seg.startX, point[1] - seg.startY) < MathUtil
					.length(point[0] - seg.endX, point[1] - seg.endY);
		}
		for (int i = 0; i < sides; i++) {
			FittedLine seg = corners[i];
			FittedLine next = corners[((i + 1) % sides)];
			seg.intersectLine(point, 0, next);

			float ownX = seg.reversed ? seg.startX : seg.endX;
			float ownY = seg.reversed ? seg.startY : seg.endY;
			float ownGap = MathUtil.length(ownX - point[0], ownY - point[1]);
			float nextX = next.reversed ? next.endX : next.startX;
			float nextY = next.reversed ? next.endY : next.startY;
			float nextGap = MathUtil.length(nextX - point[0], nextY - point[1]);

			// Each corner's two gaps, from the nearer side ends to the intersection, may total at
			// most 32% of the two sides' summed lengths, or the sides are taken as not meeting.
			if (ownGap + nextGap > (seg.length + next.length) * 0.32F)
				return null;
		}

		PathShape shape = allocShape(source, sides * 2);
		shape.type = 11;
		shape.smooth = true;
		// When filling is on, arrowType keeps the RGB of the shape's colour and puts 0x10 in the
		// top byte.
		if (Settings.getInstance((Context) null).fillShapes)
			shape.arrowType = (shape.color & 0xFFFFFF | 0x10000000);
		shape.sourceId = used;
		for (int i = 0; i < sides; i++) {
			// Slot i receives the corner between side i and side i+1, so sides * 2 floats hold
			// every corner.
			corners[i].intersectLine(shape.points, i, corners[((i + 1) % sides)]);
		}
		return shape;
	}

	public static void drawArrowIcon(Canvas canvas, boolean vertical, float x, float y, float scale) {
		// f is 8 density units divided by scale, so the icon keeps its size on a canvas scaled by
		// scale; the f/7 terms shift the figure off center.
		float f = 8 * Settings.density / scale;
		Theme.iconPaint.setStrokeWidth(2 * Settings.density / scale);
		// Picks one of two stroke colours according to whether the theme background equals
		// -16777216.
		Theme.iconPaint.setColor(Theme.backgroundColor == -16777216 ? -986896 : -8355712);
		// Horizontal: the head is at the right end, a bar at the left end, the shaft between.
		// Vertical: the same figure with the head pointing down and the bar on top.
		if (!vertical) {
			path.rewind();
			path.moveTo(x + 5 * f / 6 + f / 7, y);
			path.lineTo(x + f / 7, y - 5 * f / 12);
			path.moveTo(x - 5 * f / 6 + f / 7, y - 5 * f / 6);
			path.lineTo(x - 5 * f / 6 + f / 7, y + 5 * f / 6);
			path.moveTo(x + f / 7, y + 5 * f / 12);
			path.lineTo(x + 5 * f / 6 + f / 7, y);
			path.lineTo(x - 5 * f / 6 + f / 7, y);

			canvas.drawPath(path, Theme.iconPaint);
		} else {
			path.rewind();

			path.moveTo(x, y + 5 * f / 6 + f / 7);
			path.lineTo(x - 5 * f / 12, y + f / 7);
			path.moveTo(x - 5 * f / 6, y - 5 * f / 6 + f / 7);
			path.lineTo(x + 5 * f / 6, y - 5 * f / 6 + f / 7);
			path.moveTo(x + 5 * f / 12, y + f / 7);
			path.lineTo(x, y + 5 * f / 6 + f / 7);
			path.lineTo(x, y - 5 * f / 6 + f / 7);

			canvas.drawPath(path, Theme.iconPaint);
		}
	}

	// Moves each split point while that lowers the summed fit error of the two
	// runs that meet there.
	private static void refineSplits(float[] points, int parts, int[] splits, RegressionStats[] fits, int stride) {
		for (int n = 1; n < parts; n++) {
			// The cost is the sum of the squared linearity of the two runs meeting at splits[n];
			// squaring weighs one large error above two moderate ones.
			float best = fits[(n - 1)].linearity() * fits[(n - 1)].linearity() + fits[n].linearity() * fits[n].linearity();

			RegressionStats left = fits[(n - 1)];
			RegressionStats right = fits[n];
			boolean moved = false;
			// Shifting the boundary one point left moves the gap splits[n]-1..splits[n] out of the
			// left fit (weight -1) into the right fit (weight +1); the boundary must stay at least
			// one point after splits[n-1].
			while (splits[n] > splits[(n - 1)] + 1) {
				// A move is tried on copies, so a rejected one leaves the fits as they were.
				left = fits[(n - 1)].copy();
				right = fits[n].copy();
				left.addWeightedSegment(points[((splits[n] - 1) * stride)], points[((splits[n] - 1) * stride + 1)],
						points[(splits[n] * stride)], points[(splits[n] * stride + 1)], -1);

				right.addWeightedSegment(points[((splits[n] - 1) * stride)], points[((splits[n] - 1) * stride + 1)],
						points[(splits[n] * stride)], points[(splits[n] * stride + 1)], 1);

				float error = left.linearity() * left.linearity() + right.linearity() * right.linearity();
				if (error >= best)
					break;
				splits[n] -= 1;
				fits[(n - 1)] = left;
				fits[n] = right;
				moved = true;
				best = error;
			}
			// The right direction is tried only when no left move helped, so each boundary moves
			// one way at most.
			if (moved)
				continue;
			left = fits[(n - 1)];
			right = fits[n];
			// Mirror of the left pass, bounded by splits[n+1]; for n = parts - 1 that bound is the
			// final end index.
			while (splits[n] < splits[(n + 1)] - 1) {
				left = fits[(n - 1)].copy();
				right = fits[n].copy();
				left.addWeightedSegment(points[(splits[n] * stride)], points[(splits[n] * stride + 1)],
						points[((splits[n] + 1) * stride)], points[((splits[n] + 1) * stride + 1)], 1);

				right.addWeightedSegment(points[(splits[n] * stride)], points[(splits[n] * stride + 1)],
						points[((splits[n] + 1) * stride)], points[((splits[n] + 1) * stride + 1)], -1);

				float error = left.linearity() * left.linearity() + right.linearity() * right.linearity();
				if (error >= best)
					break;
				splits[n] += 1;
				fits[(n - 1)] = left;
				fits[n] = right;
				best = error;
			}
		}
	}

	public static void drawBarArrowIcon(Canvas canvas, boolean vertical, float x, float y, float scale) {
		// Same sizing and colour as drawArrowIcon, but the bar sits at the right end with the head
		// at the left, or vertically, the bar at the bottom with the head pointing up.
		float f = 8 * Settings.density / scale;
		Theme.iconPaint.setStrokeWidth(2 * Settings.density / scale);
		Theme.iconPaint.setColor(Theme.backgroundColor == -16777216 ? -986896 : -8355712);
		if (!vertical) {
			path.rewind();
			path.moveTo(x + 5 * f / 6 + f / 7, y - 5 * f / 6);
			path.lineTo(x + 5 * f / 6 + f / 7, y + 5 * f / 6);

			path.moveTo(x + 5 * f / 6 + f / 7, y);
			path.lineTo(x - 5 * f / 6 + f / 7, y);

			path.moveTo(x - 5 * f / 6 + f / 7, y);
			path.lineTo(x + f / 7, y - 5 * f / 12);

			path.moveTo(x + f / 7, y + 5 * f / 12);
			path.lineTo(x - 5 * f / 6 + f / 7, y);

			canvas.drawPath(path, Theme.iconPaint);
		} else {
			path.rewind();
			path.moveTo(x - 5 * f / 6, y + 5 * f / 6 + f / 7);
			path.lineTo(x + 5 * f / 6, y + 5 * f / 6 + f / 7);

			path.moveTo(x, y + 5 * f / 6 + f / 7);
			path.lineTo(x, y - 5 * f / 6 + f / 7);

			path.moveTo(x, y - 5 * f / 6 + f / 7);
			path.lineTo(x - 5 * f / 12, y + f / 7);

			path.moveTo(x + 5 * f / 12, y + f / 7);
			path.lineTo(x, y - 5 * f / 6 + f / 7);

			canvas.drawPath(path, Theme.iconPaint);
		}
	}

	public static void drawShapeIcon(Canvas canvas, PathShape shape, float x, float y, float scale) {
		float f = 8 * Settings.density / scale;
		Theme.iconPaint.setStrokeWidth(2 * Settings.density / scale);
		Theme.iconPaint.setColor(Theme.backgroundColor == -16777216 ? -986896 : -8355712);
		// Type 2 draws an arrow when any bit of 0x38 is set (recognize adds 16 to arrows), else a
		// diagonal line; type 3 draws a square, type 4 a circle, and type 11 a triangle when
		// smooth with six floats, as recognizePolygon makes for three sides.
		switch (shape.type) {
		case 2:
			if ((shape.styleFlags & 0x38) != 0) {
				path.rewind();
				path.moveTo(x - f, y);
				path.lineTo(x + f, y);

				path.lineTo(x, y - f);

				path.moveTo(x + f, y);
				path.lineTo(x, y + f);

				canvas.drawPath(path, Theme.iconPaint);
			} else {
				path.rewind();
				path.moveTo(x - f, y + f);
				path.lineTo(x + f, y - f);
				canvas.drawPath(path, Theme.iconPaint);
			}
			break;
		case 3:
			canvas.drawRect(x - f, y - f, x + f, y + f, Theme.iconPaint);
			break;
		case 4:
			canvas.drawCircle(x, y, f, Theme.iconPaint);
			break;
		case 11:
			if ((shape.smooth) && (shape.pointCount == 6)) {
				path.rewind();
				path.moveTo(x, y - 5 * f / 6 - f / 7);
				path.lineTo(x - 5 * f / 6, y + 5 * f / 6 - f / 7);
				path.lineTo(x + 5 * f / 6, y + 5 * f / 6 - f / 7);
				path.lineTo(x, y - 5 * f / 6 - f / 7);
				canvas.drawPath(path, Theme.iconPaint);
				break;
			}
		// Type 11 shapes that are not triangles fall through to here and, like any other type, get
		// a skewed quadrilateral.
		default:
			path.rewind();
			path.moveTo(x - 3 * f / 4, y - 3 * f / 4);
			path.lineTo(x + 4 * f / 5, y - f);
			path.lineTo(x + f, y + f);
			path.lineTo(x - f, y + f);
			path.lineTo(x - 3 * f / 4, y - 3 * f / 4);
			canvas.drawPath(path, Theme.iconPaint);
		}
	}

	// Returns 1 for a horizontal line, 2 for a vertical one, else 0.
	public final int addLineSegment(PathShape stroke, float minLength) {
		// Points come in triples here, so there are pointCount / 3 points, and at least three are
		// needed.
		if (stroke.pointCount / 3 < 3)
			return 0;
		RegressionStats[] fits = new RegressionStats[4];
		int[] splits = new int[5];

		int parts = splitIntoLines(stroke.points, 0, stroke.pointCount / 3 - 1, 4, splits, 0, fits, 0, true, 3);

		// Only a stroke that forms exactly one straight run counts; for one run refineSplits has
		// no inner boundary to move.
		if (parts == 1) {
			refineSplits(stroke.points, parts, splits, fits, 3);
			FittedLine seg = segments[count];
			seg.fitTo(stroke.points, splits[0], splits[1], fits[0], 3);
			// A line that is too short is still fitted into segments[count], but count is not
			// advanced, so the slot gets reused.
			if ((Math.abs(seg.endX - seg.startX) + Math.abs(seg.endY - seg.startY) < minLength))
				return 0;
			count++;

			// 0.08726646 radians is 5 degrees and 1.4835 radians is 85 degrees.
			if (Math.abs(seg.angle) < 0.08726646F)
				return 1;
			if (Math.abs(seg.angle) > 1.4835298667338233D)
				return 2;
		}
		return 0;
	}

	// Tries a rectangle, then an arrow, then a triangle and a quadrilateral.
	public final PathShape recognize(PathShape source, float minLength) {
		// Rectangle: four long segments, ending at a stroke boundary, whose consecutive angles
		// differ by 90 degrees within 15 (0.2618 radians).
		rectangle: if (count >= 4) {
			int found = 0;
			int index;
			for (index = 0; index < count; index++) {
				if ((!(Math.abs(segments[index].endX - segments[index].startX)
						+ Math.abs(segments[index].endY - segments[index].startY) > minLength)))
					continue;
				corners[(found++)] = segments[index];
				if (found == 4)
					break;
			}
			if (found != 4)
				break rectangle;

			for (; (!(segments[index].closed)) && (index < count); index++) {
			}
			if (index == count) {
				break rectangle;
			}
			int used = index + 1;

			float angleSum = 0.0F;
			for (int n = 0; n <= 3; n++) {
				FittedLine seg = corners[n];
				FittedLine next = corners[((n + 1) % 4)];

				if (Math.abs(Math.abs(seg.angle - next.angle) - 1.5707963267948966D) > 0.2617993950843811D) {
					break rectangle;
				}
				// angleSum adds each side's angle shifted by (n + 1) quarter turns, signed by the
				// direction of the turn to the next side, so that dividing by four later gives one
				// orientation for the whole shape.
				angleSum += seg.angle;
				if (next.angle > seg.angle)
					angleSum += (n + 1) * 3.141592653589793D / 2.0D;
				else {
					angleSum -= (n + 1) * 3.141592653589793D / 2.0D;
				}
				// The dot product of this side's direction with the step from its center to the
				// next side's center is negative when the next side lies behind it, and then
				// reversed marks the start as the corner end.
				float dot = (seg.endX - seg.startX) * (next.centerX - seg.centerX);
				dot += (seg.endY - seg.startY) * (next.centerY - seg.centerY);
				seg.reversed = (dot < 0.0F);
			}

			for (int n = 0; n <= 3; n++) {
				FittedLine seg = corners[n];
				FittedLine next = corners[((n + 1) % 4)];

				float gap = MathUtil.length(
						(seg.reversed ? seg.startX : seg.endX) - (next.reversed ? next.endX : next.startX),
						(seg.reversed ? seg.startY : seg.endY) - (next.reversed ? next.endY : next.startY));

				// The gap between the two ends meeting at a corner may be at most 32% of the two
				// sides' summed lengths.
				if (gap > 0.32F * (seg.length + next.length)) {
					break rectangle;
				}
			}
			float angle = angleSum / 4.0F;
			boolean axisAligned = false;
			// Within 5 degrees of level or of upright, the rectangle is snapped to the axes.
			if (Math.abs(angle) < 0.08726646F) {
				axisAligned = true;
				angle = 0.0F;
			} else if (Math.abs(angle) > 1.4835298667338233D) {
				axisAligned = true;
				angle = 1.5707964F;
			}
			PathShape shape;
			if (axisAligned) {
				shape = allocShape(source, 4);
				// An axis-aligned rectangle is stored as two opposite corners: sides 0 and 1 meet
				// at one, sides 2 and 3 at the other.
				shape.type = 3;
				if (Settings.getInstance((Context) null).fillShapes)
					shape.arrowType = (shape.color & 0xFFFFFF | 0x10000000);
				shape.sourceId = used;
				for (int i = 0; i <= 3; i++) {
					// Each side's angle becomes the shared orientation plus i quarter turns before
					// the corners are intersected; this also rewrites the stored segments.
					corners[i].angle = (float) (angle + i * 3.141592653589793D / 2.0D);
				}
				corners[0].intersectLine(shape.points, 0, corners[1]);
				corners[2].intersectLine(shape.points, 1, corners[3]);
			} else {
				// A tilted rectangle becomes a type 11 polygon with four corners in eight floats.
				shape = allocShape(source, 8);
				shape.type = 11;
				shape.smooth = true;
				if (Settings.getInstance((Context) null).fillShapes)
					shape.arrowType = (shape.color & 0xFFFFFF | 0x10000000);
				shape.sourceId = used;
				for (int i = 0; i <= 3; i++) {
					corners[i].angle = (float) (angle + i * 3.141592653589793D / 2.0D);
				}
				corners[0].intersectLine(shape.points, 0, corners[1]);
				corners[1].intersectLine(shape.points, 1, corners[2]);
				corners[2].intersectLine(shape.points, 2, corners[3]);
				corners[3].intersectLine(shape.points, 3, corners[0]);
			}
			return shape;
		}

		boolean[] nearStart = new boolean[2];
		// Arrow: three long segments ending at a stroke boundary, with each head stroke at most
		// 80% as long as the shaft.
		arrow: if (count >= 3) {
			int found = 0;
			int index;
			for (index = 0; index < count; index++) {
				if ((!(Math.abs(segments[index].endX - segments[index].startX)
						+ Math.abs(segments[index].endY - segments[index].startY) > minLength)))
					continue;
				corners[(found++)] = segments[index];
				if (found == 3)
					break;
			}
			if (found != 3)
				break arrow;

			for (; (!(segments[index].closed)) && (index < count); index++) {
			}
			if (index == count) {
				break arrow;
			}
			int used = index + 1;

			// corners[2] is the shaft, corners[0] and corners[1] the two head strokes
			FittedLine shaft = corners[2];
			for (int n = 0; n <= 1; n++) {
				if (corners[n].length > 0.8F * shaft.length) {
					break arrow;
				}
				nearStart[n] = MathUtil.length(corners[n].centerX - shaft.startX, corners[n].centerY - shaft.startY)
						< MathUtil.length(corners[n].centerX - shaft.endX, corners[n].centerY - shaft.endY);
			}
			// Both head strokes must sit nearer the same end of the shaft; that end becomes the
			// tip, and direction points from tail to tip.
			if (nearStart[0] != nearStart[1]) {
				break arrow;
			}
			float tailX;
			float tailY;
			float tipX;
			float tipY;
			float direction;
			if (nearStart[0]) {
				tailX = shaft.endX;
				tailY = shaft.endY;
				tipX = shaft.startX;
				tipY = shaft.startY;
				direction = (float) (shaft.angle + 3.141592653589793D);
			} else {
				tailX = shaft.startX;
				tailY = shaft.startY;
				tipX = shaft.endX;
				tipY = shaft.endY;
				direction = shaft.angle;
			}
			float[] offsets = new float[2];
			// Each head stroke's angle relative to direction is folded into -90..90 degrees,
			// flipping reversed per half turn; for direction 0 and angle 2.8, subtracting pi gives
			// about -0.34 with reversed set. The result must lie between 5 and 50 degrees either
			// way.
			for (int n = 0; n <= 1; n++) {
				corners[n].reversed = false;
				offsets[n] = (corners[n].angle - direction);

				while (offsets[n] < -1.5707963267948966D) {
					offsets[n] = ((float) (offsets[n] + 3.141592653589793D));
					corners[n].reversed = (!corners[n].reversed);
				}
				while (offsets[n] > 1.5707963267948966D) {
					offsets[n] = ((float) (offsets[n] - 3.141592653589793D));
					corners[n].reversed = (!corners[n].reversed);
				}
				if ((Math.abs(offsets[n]) < 0.08726646F)
						|| (Math.abs(offsets[n]) > 0.87266463F)) {
					break arrow;
				}
			}
			// The strokes must lean to opposite sides, with offsets cancelling to within 30
			// degrees, and their lengths may differ by at most a factor of two.
			if ((offsets[0] * offsets[1] > 0.0F)
					|| (Math.abs(offsets[0] + offsets[1]) > 0.5235988F)) {
				break arrow;
			}
			if (corners[0].length / corners[1].length > 2.0F) {
				break arrow;
			}
			if (corners[1].length / corners[0].length > 2.0F) {
				break arrow;
			}
			float[] head = new float[2];
			corners[0].intersectLine(head, 0, corners[1]);

			// Each stroke's end nearest the head, as reversed selects it, must lie within 35% of
			// its length from the two strokes' intersection.
			for (int n = 0; n <= 1; n++) {
				float gap = MathUtil.length(head[0] - (corners[n].reversed ? corners[n].startX : corners[n].endX),
						head[1] - (corners[n].reversed ? corners[n].startY : corners[n].endY));

				if (gap > 0.35F * corners[n].length) {
					break arrow;
				}
			}
			// Cross and dot products of tip-to-head with direction give the head's offset across
			// and along the shaft, both scaled by the head strokes' summed length; across may
			// reach 0.25, along must stay within -0.42..0.7.
			float offset = (float) ((head[0] - tipX) * Math.sin(direction) - (head[1] - tipY) * Math.cos(direction));

			offset /= (corners[0].length + corners[1].length);
			if (Math.abs(offset) > 0.25F) {
				break arrow;
			}
			float along = (float) ((head[0] - tipX) * Math.cos(direction) + (head[1] - tipY) * Math.sin(direction));

			along /= (corners[0].length + corners[1].length);
			if ((along < -0.42F) || (along > 0.7F)) {
				break arrow;
			}
			// A shaft fitted from a drawn stroke is snapped level or upright within 5 degrees; one
			// copied from an existing line (filled) keeps its exact ends.
			if (!shaft.filled) {
				if (Math.abs(shaft.angle) < 0.08726646F) {
					tipY = tailY = shaft.centerY;
				}
				if (shaft.angle > 1.4835298667338233D) {
					tailX = tipX = shaft.centerX;
				}
				if (shaft.angle < -1.4835298667338233D) {
					tailX = tipX = shaft.centerX;
				}
			}
			PathShape shape = allocShape(source, 4);
			shape.type = 2;
			shape.sourceId = used;
			// Stored as tail then tip; drawShapeIcon later draws a type 2 shape with flag 16 as an
			// arrow.
			shape.points[0] = tailX;
			shape.points[1] = tailY;
			shape.points[2] = tipX;
			shape.points[3] = tipY;

			shape.styleFlags |= 16;
			return shape;
		}

		// With no rectangle or arrow found, a triangle is tried before a quadrilateral; null means
		// no shape.
		PathShape shape = recognizePolygon(source, 3, minLength);
		if (shape == null) {
			shape = recognizePolygon(source, 4, minLength);
			if (shape == null) {
				return null;
			}
		}
		return shape;
	}

	/**
	 * Appends a stroke's straight runs to segments and reports whether any were kept. A drawn
	 * stroke of x,y pairs is cut into up to four runs; a type 2 stroke is taken as one line from
	 * its first two points.
	 */
	public final boolean addStroke(PathShape stroke, float minLength) {
		if (stroke.type != 2) {
			if (stroke.pointCount / 2 < 3)
				return false;
			RegressionStats[] fits = new RegressionStats[4];
			int[] splits = new int[5];
			int parts = splitIntoLines(stroke.points, 0, stroke.pointCount / 2 - 1, 4, splits, 0, fits, 0, true, 2);

			if (parts > 0) {
				if (count + parts > segments.length)
					return false;
				refineSplits(stroke.points, parts, splits, fits, 2);
				int shortCount = 0;
				// segments of one stroke are stored in reverse order
				for (int i = 0; i < parts; i++) {
					// Storing in reverse puts the stroke's first run in the block's last slot, and
					// only that slot is marked closed, so recognize's closed scan stops at the end
					// of a stroke's block.
					FittedLine seg = segments[(count + parts - 1 - i)];
					seg.closed = false;
					seg.fitTo(stroke.points, splits[i], splits[(i + 1)], fits[i], 2);
					if ((Math.abs(seg.endX - seg.startX) + Math.abs(seg.endY - seg.startY) < minLength))
						shortCount++;
				}
				segments[(count + parts - 1)].closed = true;
				// If every run is shorter than minLength, count is not advanced and the slots are
				// overwritten later.
				if (shortCount == parts)
					return false;
				count += parts;
				return true;
			}
		} else {
			// An existing line needs one free slot, which becomes its whole block and is marked
			// closed.
			if (count + 1 > segments.length)
				return false;

			FittedLine seg = segments[(count++)];
			float[] points = stroke.points;
			seg.closed = true;
			seg.startX = points[0];
			seg.endX = points[2];
			seg.startY = points[1];
			seg.endY = points[3];
			seg.centerX = ((seg.startX + seg.endX) / 2.0F);
			seg.centerY = ((seg.startY + seg.endY) / 2.0F);
			seg.length = (MathUtil.length(seg.startX - seg.endX, seg.startY - seg.endY) / 2.0F);
			seg.angle = ((float) Math.atan2(seg.endY - seg.startY, seg.endX - seg.startX));
			// filled marks a segment copied from an existing line, which keeps an arrow shaft
			// built on it from being snapped to the axes.
			seg.filled = true;
			return true;
		}
		// Reached when splitIntoLines finds no straight runs.
		return false;
	}
}
