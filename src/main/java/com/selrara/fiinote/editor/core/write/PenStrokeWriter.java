/*
 * Records handwritten ink as one flat short buffer of markers and points plus a table of nine ints
 * per segment, draws that ink live while the pen moves, and turns it into laid-out text spans. Ink
 * enters in two ways: addPoint, continueStroke and extendStroke append and draw one segment at a
 * time, while loadAligned and loadFitted decode a stored InkStroke and scale it into place. Both
 * ways keep points, segmentInfo, the ink bounds and activeCount in step. Hiding segments only
 * flips a flag in the table and recomputes the bounds from the visible segments. The layout
 * builders group visible segments by horizontal overlap, rescale each group and chain the results
 * as WriteSpans. lastX/lastY, penPoint, the anchor, path and vertexBuffer carry drawing state from
 * beginSegment through drawQuadSegment to drawSegment, so a segment must be begun before it is
 * continued or ended.
 */
package com.selrara.fiinote.editor.core.write;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.core.write.undo.UndoHistory;
import com.selrara.fiinote.editor.stroke.CurveSmoother;
import com.selrara.fiinote.editor.stroke.PressureEstimator;
import com.selrara.fiinote.editor.stroke.StrokePathBuilder;
import com.selrara.fiinote.editor.stroke.StrokePoint;
import com.selrara.fiinote.text.CharStyle;
import com.selrara.fiinote.text.WriteSpan;
import com.selrara.fiinote.util.CommonUtils;

import java.util.LinkedList;

/**
 * Manages pen drawing operations
 * Handles drawing live pen strokes and stroke modifications
 */
public final class PenStrokeWriter {
	/**
	 * Encoded ink: 32000 starts a segment and is followed by x, y and a value; 32001 is followed
	 * by a flag, 4 for reset to base color or 8 followed by r, g and b; 32002 is followed by one
	 * pressure value; any other entry begins an x, y, value triple. Coordinates must stay below
	 * 32000 or they are read as markers.
	 */
	public short[] points;
	/**
	 * Nine ints per segment: point count, start index, end index, min x, min y, max x, max y,
	 * hidden flag (0 visible, 1 hidden) and color. Segment i lives at offset i * 9.
	 */
	int[] segmentInfo = new int[80];
	public int pointCount;
	public int segmentCount;
	protected Path path;
	private CurveSmoother curveSmoother;
	/**
	 * Start of the next curve piece drawn by drawQuadSegment and drawSegment outside speed mode;
	 * each quad moves it to the midpoint just reached.
	 */
	private float anchorX, anchorY;
	/**
	 * Number of segments whose hidden flag is 0; isEmpty and buildChunks rely on it matching the
	 * table.
	 */
	private int activeCount;
	/**
	 * Color adopted from the first addPoint after reset or from the loaded CharStyle; segments
	 * with no color of their own use it.
	 */
	public int baseColor;
	/**
	 * Bounds of the ink. reset and recomputeBounds set them to MAX_VALUE/MIN_VALUE so the first
	 * point replaces them; they stay that way when no segment is visible.
	 */
	public int minX, maxX;
	protected int minY, maxY;
	/**
	 * Last color written into the buffer by addPoint, with 0 meaning base color; a marker is
	 * written only when this changes.
	 */
	private int lastColor;
	/**
	 * Passed on as colorChanged when the whole buffer is copied into one group.
	 */
	private boolean hasColor;
	public short lastX, lastY;
	/**
	 * Current drawing color, after resolveColor when requested; also picks the overlay color.
	 */
	private int color;
	private float penWidth;
	private Paint strokePaint;
	StrokePathBuilder vertexBuffer;
	private StrokePoint penPoint;
	/**
	 * Six per-vertex colors for the triangle strip drawn in speed mode without hardware
	 * acceleration.
	 */
	int vertexColors[];
	/**
	 * Passed to PressureEstimator.adjustWidth and stored in each InkStroke built here.
	 */
	private boolean penMode;

	/**
	 * Starts with room for 300 shorts and 80 table ints (eight segments after the first growth
	 * check), and reset puts colors, counts and bounds into their empty state.
	 */
	public PenStrokeWriter() {
		penPoint = new StrokePoint();
		vertexBuffer = new StrokePathBuilder();
		vertexColors = new int[6];
		strokePaint = new Paint(0);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		curveSmoother = new CurveSmoother();
		path = new Path();
		points = new short[300];
		reset();
	}

	/**
	 * Decodes the stored run, whose markers are -32768, -32767 and -32766, into this buffer's
	 * 32000, 32001 and 32002 form. Each point is scaled by charScale and shifted by (x, y), and a
	 * segment table entry is opened or extended for it.
	 */
	private void addPoints(InkStroke run, int x, int y, float charScale) {
		boolean inSegment = false;
		int colorVal = 0;
		int startCount = segmentCount;

		for (int i = 0; i < run.pointCount;) {
			short val = run.points[i++];
			// A negative short is a marker; meeting one inside a segment closes it. For a pressure
			// marker the end index includes the two entries written next, so at pointCount 40 the
			// end becomes 42.
			if ((val & 0xffff) > 32767 && inSegment) {
				inSegment = false;
				int ofs = (segmentCount - 1) * 9 + 2; // end index
				if (val == -32766)
					segmentInfo[ofs] = pointCount + 2;
				else
					segmentInfo[ofs] = pointCount;
			}

			switch (val) {
			case -32768:
				break; // segment start
			case -32767: // color change or reset
				// The flag after a color marker decides between a two-entry reset and a five-entry
				// color.
				val = run.points[i++];
				if ((val & 4) == 4) { // reset to default color
					colorVal = 0;
					ensurePointCapacity(2);
					appendResetColor();
				} else if ((val & 8) == 8) {
					// The three color components are read only if all of them are present, but the
					// index still skips three entries so parsing keeps its place.
					if (i + 2 < run.pointCount) {
						colorVal = CommonUtils.makeOpaqueColor(run.points[i], run.points[i + 1], run.points[i + 2]);
						ensurePointCapacity(5);
						appendColor(colorVal);
					}
					i += 3;
				}
				break;
			case -32766: // pressure change
				ensurePointCapacity(2);
				// The pressure value is copied unchanged behind a 32002 marker.
				points[pointCount++] = 32002;
				points[pointCount++] = run.points[i++];
				break;
			default: // actual point
				// A point needs its y and value too; a lone trailing coordinate is dropped.
				if (i + 1 >= run.pointCount) {
					++i;
					continue;
				}

				// Stored units are scaled and then offset: a value of 10 with charScale 1.5 and x
				// 200 becomes 215, truncated to a short.
				lastX = (short) (val * charScale + x);
				lastY = (short) (run.points[i++] * charScale + y);
				val = run.points[i++];

				// Inside a segment only the triple is written and the table entry grows; otherwise
				// a 32000 marker opens a new entry.
				if (inSegment) {
					ensurePointCapacity(3);
					points[pointCount++] = lastX;
					points[pointCount++] = lastY;
					points[pointCount++] = val;

					int ofs = (segmentCount - 1) * 9;
					segmentInfo[ofs + 0]++; // point count
					segmentInfo[ofs + 2] = pointCount; // end index
					segmentInfo[ofs + 3] = Math.min(segmentInfo[ofs + 3], lastX); // min x
					segmentInfo[ofs + 5] = Math.max(segmentInfo[ofs + 5], lastX); // max x
					segmentInfo[ofs + 4] = Math.min(segmentInfo[ofs + 4], lastY); // min y
					segmentInfo[ofs + 6] = Math.max(segmentInfo[ofs + 6], lastY); // max y

					minX = Math.min(minX, lastX);
					minY = Math.min(minY, lastY);
					maxX = Math.max(maxX, lastX);
					maxY = Math.max(maxY, lastY);
				} else {
					ensurePointCapacity(4);
					int ofs = segmentCount * 9;
					segmentInfo[ofs + 0] = 1; // point count
					segmentInfo[ofs + 3] = lastX; // min x
					segmentInfo[ofs + 5] = lastX; // max x
					segmentInfo[ofs + 4] = lastY; // min y
					segmentInfo[ofs + 6] = lastY; // max y
					segmentInfo[ofs + 7] = 0; // visible
					// A segment loaded after a color marker keeps that color; before one, or after
					// a reset, it takes baseColor.
					segmentInfo[ofs + 8] = colorVal == 0 ? baseColor : colorVal; // color
					segmentInfo[ofs + 1] = pointCount; // start index

					points[pointCount++] = 32000; // marker
					points[pointCount++] = lastX;
					points[pointCount++] = lastY;
					points[pointCount++] = val;

					segmentInfo[ofs + 2] = pointCount; // end index
					inSegment = true;
					segmentCount++;
					// Growing here, after segmentCount is raised, keeps room for the next entry
					// before it is written.
					ensureSegmentCapacity(1);

					minX = Math.min(minX, lastX);
					minY = Math.min(minY, lastY);
					maxX = Math.max(maxX, lastX);
					maxY = Math.max(maxY, lastY);
				}
			}
		}

		// A run that ends without a closing marker still gets its final end index.
		if (inSegment) {
			int ofs = (segmentCount - 1) * 9;
			segmentInfo[ofs + 2] = pointCount; // end
		}
		// Every segment loaded here starts visible, so activeCount grows by the number of segments
		// added.
		activeCount += segmentCount - startCount;
	}

	/**
	 * Same walk as addPoints, but each segment becomes its own StrokeBuffer in list and bounds is
	 * widened to every accepted point; color and pressure entries are skipped and not kept.
	 */
	private static void collectSegments(InkStroke run, int x, int y, float charScale, LinkedList<StrokeBuffer> list,
			Rect bounds) {
		boolean inSegment = false;
		StrokeBuffer lastChunk;
		short val = 0, lx = 0, ly = 0;
		boolean added = false;

		lastChunk = new StrokeBuffer();

		for (int i = 0; i < run.pointCount;) {
			val = run.points[i++];
			// Closing a segment on a marker: when it received only its first point, that point is
			// added a second time before the buffer is stored.
			if ((val & 0xffff) > 32767 && inSegment) {
				inSegment = false;
				if (added)
					lastChunk.addPoint(lx, ly, val);
				list.add(lastChunk);
				lastChunk = new StrokeBuffer();
			}

			switch (val) {
			case -32768: // segment start
				break;
			case -32767: // color change or reset
				val = run.points[i++];
				// Only a color flag that is not a reset carries three component values to skip.
				if ((val & 4) != 4 && (val & 8) == 8)
					i += 3; // skip the rgb values
				break;
			case -32766: // pressure change
				++i;
				break;
			default:
				if (i + 1 >= run.pointCount) {
					++i;
					continue;
				}

				lx = (short) (val * charScale + x);
				ly = (short) (run.points[i++] * charScale + y);
				val = run.points[i++];

				if (inSegment) {
					// Points that addPointIfNew rejects do not widen bounds.
					if (lastChunk.addPointIfNew(lx, ly, val)) {
						added = false;
						bounds.left = Math.min(bounds.left, lx);
						bounds.top = Math.min(bounds.top, ly);
						bounds.right = Math.max(bounds.right, lx);
						bounds.bottom = Math.max(bounds.bottom, ly);
					}
				} else {
					lastChunk.addPointIfNew(lx, ly, val);
					inSegment = true;
					added = true;

					bounds.left = Math.min(bounds.left, lx);
					bounds.top = Math.min(bounds.top, ly);
					bounds.right = Math.max(bounds.right, lx);
					bounds.bottom = Math.max(bounds.bottom, ly);
				}
			}
		}

		// A run that ends inside a segment still stores that last buffer.
		if (inSegment) {
			if (added)
				lastChunk.addPoint(lx, ly, val);
			list.add(lastChunk);
		}
	}

	/**
	 * Converts a group into stored-run form: x becomes relative to the group's minX, y is shifted
	 * by yOffset, both are scaled and rounded by adding 0.5. Example: minX 50, x 60, scale 1.5
	 * gives 15; y 20 with yOffset -10 gives 15. maxX becomes the scaled width and minX ends at 0.
	 */
	private static void scaleChunk(StrokeGroup chunk, int yOffset, float scale) {
		chunk.maxX = (short) (((chunk.maxX - chunk.minX) * scale) + 0.5f);
		chunk.minY = (short) (((chunk.minY + yOffset) * scale) + 0.5f);
		chunk.maxY = (short) (((chunk.maxY + yOffset) * scale) + 0.5f);

		for (int i = 0; i < chunk.data.length;) {
			// Markers are mapped back to the stored form: 32000 becomes -32768, 32001 becomes
			// -32767 and 32002 becomes -32766.
			if (chunk.data[i] >= 32000) {
				chunk.data[i] = (short) (chunk.data[i] - 32000 + (-32768));
				i++;
				switch (chunk.data[i - 1]) {
				case -32766: // pressure change
					// Pressure values are scaled with the coordinates.
					chunk.data[i] = (short) (chunk.data[i] * scale + 0.5f);
					i++;
					break;
				case -32767: // color change
					if ((chunk.data[i++] & 8) == 8)
						i += 3;
					break;
				case -32768: // segment start
					break;
				}
			} else {
				// Stops when fewer than three entries remain for a point.
				if (i + 2 >= chunk.data.length)
					break;
				chunk.data[i] = (short) (((chunk.data[i] - chunk.minX) * scale) + 0.5f);
				// x values that round below zero are clamped to 0.
				if (chunk.data[i] < 0)
					chunk.data[i] = 0;

				chunk.data[i + 1] = (short) (((chunk.data[i + 1] + yOffset) * scale) + 0.5f);
				i += 3;
			}
		}

		chunk.minX = 0;
	}

	/**
	 * Scales a stored run so it fits maxWidth by maxHeight and centers it, like loadFitted, but
	 * collects one StrokeBuffer per segment instead of filling this writer.
	 */
	public static void collectFitWidth(CharStyle cs, int maxWidth, int maxHeight, LinkedList<StrokeBuffer>list, Rect bounds) {
		float charScale = (1f - AppSettings.getInstance(null).writeAreaAbove) * AppSettings.getInstance(null).writeAreaHeight
				/ cs.run.refSize / 1.4084507f;
		int dw = cs.run.widthUnits;
		int dh = cs.run.depthUnits - cs.run.heightUnits;
		// Each limit can only shrink charScale, and the height test runs second, so it wins when
		// both apply.
		if (((float) dw) * charScale > maxWidth)
			charScale = ((float) ((float) maxWidth)) / ((float) dw);
		if (((float) dh) * charScale > maxHeight)
			charScale = ((float) ((float) maxHeight)) / ((float) dh);
		// The x offset centers the scaled width. The y offset centers the scaled
		// depth-minus-height span and then subtracts heightUnits so the top of the run lands at
		// that position.
		collectSegments(cs.run, (int) ((((float) maxWidth) - ((float) dw) * charScale) / 2), (int) ((((float) maxHeight - ((float) dh) * charScale) / 2) - cs.run.heightUnits
				* charScale), charScale, list, bounds);
	}

	/**
	 * Places a stored run at viewWidth, or for rtl one scaled width to the left of it, with its
	 * origin at writeAreaHeight; each segment is collected as a StrokeBuffer.
	 */
	public static void collectAligned(CharStyle cs, int viewWidth, boolean rtl, LinkedList<StrokeBuffer>list, Rect bounds) {
		float charScale = (1f - AppSettings.getInstance(null).writeAreaAbove) * AppSettings.getInstance(null).writeAreaHeight
				/ cs.run.refSize;
		// Example for rtl: viewWidth 500, widthUnits 100 and charScale 2 put the run at x 300.
		int lowX = rtl ? (int) (viewWidth - (cs.run.widthUnits * charScale)) : viewWidth;
		collectSegments(cs.run, lowX, AppSettings.getInstance(null).writeAreaHeight, charScale, list, bounds);
	}

	/**
	 * Hands the current path to the caller and starts a new one, so later drawing never changes
	 * the returned Path.
	 */
	public final Path takePath() {
		final Path out = this.path;
		this.path = new Path();
		return out;
	}

	/**
	 * Chooses a vertical shift and a scale for the visible ink from its height relative to the
	 * available writing height, then builds one WriteSpan per stroke group and links them through
	 * next. Returns the first span, or null when buildChunks yields no groups.
	 */
	public final WriteSpan buildTextLayout(int lowY, boolean topAligned, boolean rtl,
			boolean forceSolid, boolean hwSync, boolean hwAnchor) {
		WriteSpan head = null;
		WriteSpan tail = null;
		final float userTextScale = ((float) AppSettings.textScalePercent) / 100;
		int availHeight = (int) (AppSettings.getInstance(null).writeAreaHeight
				* (1f - AppSettings.getInstance(null).writeAreaAbove));
		// Half of lowY, computed by shifting, used as the middle baseline when hwSync is set.
		int baseTop = lowY >> 1;
		boolean useMidBase = hwSync;

		// The middle baseline is kept only when the ink lies wholly above or below baseTop, and
		// then availHeight is capped at baseTop. Example: lowY 200 gives baseTop 100; ink from y
		// 20 to 80 keeps it and an availHeight of 150 drops to 100.
		if (hwSync) {
			if (!(maxY < baseTop || minY > baseTop))
				useMidBase = false;
			else if (availHeight > baseTop)
				availHeight = baseTop;
		}

		float baselineU = LineBitmapCache.getSharedInstance().getZoomFactor() * userTextScale
				* 26.28f * AppSettings.density / availHeight;
		int originShiftX = 0;
		float fitScale = 1.0f;
		// originShiftX is handed to scaleChunk as its yOffset; this and the topAligned case keep
		// the scale at 1.
		if (hwAnchor) {
			originShiftX = (int) ((-availHeight / 2) - (lowY * AppSettings.getInstance(null).hwBaselineMidK));
		} else if (topAligned) {
			originShiftX = -AppSettings.getInstance(null).writeAreaHeight;
		} else {
			// Vertical padding from the bold stroke width converted by baselineU, plus one unit,
			// added on both sides of the ink height.
			int vPad = (int) (AppSettings.getInstance(null).boldWidth * 1.37f * AppSettings.density / baselineU
					/ 2);
			vPad++;
			int inkH = maxY - minY + vPad + vPad;
			// Ink under half the available height keeps scale 1 and is only shifted; the shift
			// depends on minY, the padding and whether the middle baseline is in use.
			if ((inkH + inkH) < availHeight) {
				if (useMidBase) {
					if (maxY >= baseTop)
						originShiftX = -availHeight
								- (int) ((minY - (baseTop) - vPad) * (1f - (float) availHeight / (baseTop)))
								- (baseTop);
					else
						originShiftX = -availHeight - (int) ((1f - (float) availHeight / (baseTop))
								* (minY - vPad));
				} else
					originShiftX = -availHeight
							- (int) ((minY - vPad) * (1f - ((float) availHeight / lowY)));
			} else if (inkH <= availHeight) {
				// Ink up to the full height is scaled by 0.75 × availHeight / inkH: availHeight
				// 100 and inkH 80 give 0.9375.
				fitScale = 0.75f * availHeight / inkH;
				originShiftX = (int) (-maxY);
			} else {
				// Taller ink above 1.467 × availHeight is scaled to fit and enlarged by 1.1, so
				// availHeight 100 and inkH 200 give 0.55; otherwise the scale is fixed at 0.75.
				// Both cases center the ink in 1.25 × availHeight at that scale.
				if (inkH > availHeight * 1.467f) {
					fitScale = ((float) availHeight) / inkH;
					fitScale *= 1.1f;
					originShiftX = (int) ((availHeight * 1.25f / fitScale - inkH) / 2
							+ (-minY + -availHeight / fitScale));
				} else {
					fitScale = 0.75f;
					originShiftX = (int) ((availHeight * 1.25f / 0.75f - inkH) / 2
							+ (-minY + -availHeight / 0.75f));
				}
			}
		}

		// The groups are built with fitScale, so the word-gap allowance is measured at this scale.
		StrokeGroup[] groups = buildChunks(fitScale, rtl, forceSolid);

		for (StrokeGroup chunk : groups) {
			scaleChunk(chunk, originShiftX, fitScale);
			WriteSpan span;
			// Both branches build the same span; only the linking differs, with the first span
			// becoming head and later ones attached to tail.next.
			if (head == null) {
				span = new WriteSpan(
						LineBitmapCache.getSharedInstance().createNode(
								new InkStroke(null, chunk.data,
										chunk.data.length, chunk.order, chunk.order.length,
										this.penMode, availHeight, baselineU, userTextScale,
										chunk.colorChanged, chunk.maxX, chunk.minY, chunk.maxY),
								chunk.baseColor, false,
								0, false,
								false, false));
				head = span;
			} else {
				span = new WriteSpan(
						LineBitmapCache.getSharedInstance().createNode(
								new InkStroke(null, chunk.data,
										chunk.data.length, chunk.order, chunk.order.length,
										this.penMode, availHeight, baselineU, userTextScale,
										chunk.colorChanged, chunk.maxX, chunk.minY, chunk.maxY),
								chunk.baseColor, false,
								0, false,
								false, false));
				tail.next = span;
			}

			tail = span;
		}

		return head;
	}

	/**
	 * True when every segment is hidden or none exists.
	 */
	public final boolean isEmpty() {
		return activeCount == 0;
	}

	/** Whether the ink lies entirely above or below the band of the given height around centerY. */
	public final boolean isOutsideBand(float centerY, float bandHeight) {
		return minY > bandHeight / 2.0f + centerY || maxY < centerY - bandHeight / 2.0f;
	}

	/**
	 * Builds a single span from all visible ink with a fixed scale, shifting it so its lowest
	 * point maps to 0 before scaling. forceSolid stops buildChunks from splitting the ink by gaps.
	 */
	public final WriteSpan buildSingleLayout() {
		StrokeGroup head = null;
		final float userTextScale = ((float) AppSettings.textScalePercent) / 100;
		int availHeight = (int) (AppSettings.getInstance(null).writeAreaHeight
				* (1f - AppSettings.getInstance(null).writeAreaAbove));
		float baselineU = LineBitmapCache.getSharedInstance().getZoomFactor() * userTextScale
				* 26.28f * AppSettings.density / availHeight;
		int originShiftX = -maxY;
		float fitScale = 1.4084507f;
		StrokeGroup[] groups = buildChunks(fitScale, false, true);

		if (groups.length == 0)
			return null;
		head = groups[0];
		scaleChunk(head, originShiftX, fitScale);
		WriteSpan span = new WriteSpan(LineBitmapCache.getSharedInstance().createNode(
				new InkStroke(null, head.data, head.data.length,
						head.order, head.order.length, this.penMode, availHeight, baselineU,
						userTextScale, head.colorChanged, head.maxX, head.minY, head.maxY),
				head.baseColor, false, 0,
				false, false, false));
		return span;
	}

	/**
	 * Replays the whole buffer onto canvas, skipping hidden segments while still parsing their
	 * entries. When disk is set no fill paint is used, and each segment is drawn with strokePaint
	 * in a color that encodes its index. transform passes colors through resolveColor.
	 */
	public final void draw(Canvas canvas, Canvas scrollCanvas, float scroll, boolean disk, float smooth,
			boolean transform) {
		Paint fillPaint = null;
		if (!disk)
			fillPaint = Paints.fillPaint;
		if (fillPaint != null) {
			color = transform ? CommonUtils.resolveColor(this.baseColor)
					: this.baseColor;
			fillPaint.setColor(color);
		}
		short lastPressure = 0;
		boolean insideSegment = false;
		boolean onFirstPoint = false;
		int currentSegment = -1;
		boolean segmentVisible = false;
		for (int i = 0; i < this.pointCount;) {
			short val = this.points[i];
			// Any marker met inside a segment ends it. If that marker is a pressure entry, its
			// value is handed to drawSegment as segType.
			if (val >= 32000 && insideSegment) {
				if (segmentVisible) {
					if (val == 32002 && i + 1 < this.pointCount)
						lastPressure = this.points[i + 1];
					else
						lastPressure = 0;
					drawSegment(onFirstPoint, canvas, scrollCanvas, scroll, fillPaint, smooth, lastPressure, true,
							false, 0.8f, false);
				}
				insideSegment = false;
			}

			// The index moves past the marker or coordinate before the switch; a marker in the
			// last slot has no payload and ends the loop.
			i++;
			if (i >= this.pointCount)
				break;
			switch (val) {
			case 32000: // segment start
				currentSegment++;
				break;
			case 32001: // color change or reset
				val = this.points[i++];
				// A reset flag restores the base color on the fill paint; color flags carry three
				// components that are skipped even when no paint is set.
				if ((val & 4) == 4) {
					if (fillPaint != null) {
						color = transform
								? CommonUtils.resolveColor(this.baseColor)
								: this.baseColor;
						fillPaint.setColor(color);
					}
				} else if ((val & 8) == 8) {
					if (fillPaint != null && i + 2 < this.pointCount) {
						color = CommonUtils.makeOpaqueColor(this.points[i], this.points[i + 1], this.points[i + 2]);
						color = transform
								? CommonUtils.resolveColor(color)
								: color;
						fillPaint.setColor(color);
					}
					i += 3;
				}
				break;
			case 32002: // pressure change
				lastPressure = this.points[i++];
				break;
			default:
				// x needs y and the value behind it; otherwise the trailing entry is dropped.
				if (i + 1 >= this.pointCount) {
					++i;
					continue;
				}
				// Later points in a segment draw a quad whose end is the midpoint between the
				// previous and current point.
				if (insideSegment) {
					float midX = (this.lastX + val) / 2;
					float midY = (this.lastY + this.points[i]) / 2;
					if (segmentVisible) {
						drawQuadSegment(onFirstPoint, canvas, scrollCanvas, val, this.points[i], this.points[i + 1],
								midX, midY, scroll, fillPaint, true, false, 0.8f, false);
					}
					onFirstPoint = false;
				} else {
					// Points before any 32000 marker, or past the end of the table, count as
					// visible.
					if (currentSegment == -1 || ((currentSegment * 9) + 7 >= this.segmentInfo.length)) {
						segmentVisible = true;
					} else {
						segmentVisible = this.segmentInfo[(currentSegment * 9) + 7] == 0;
					}
					// With fillPaint null the segment index goes to beginSegment, which colors
					// strokePaint 0xff000000 + index + 1, so segment 0 is drawn in 0xff000001.
					if (segmentVisible)
						beginSegment(val, this.points[i], this.points[i + 1], fillPaint == null ? currentSegment : -1,
								fillPaint, true, false, 0.8f);
					insideSegment = true;
					onFirstPoint = true;
				}
				i += 2;
			}
		}

		// The last segment has no closing marker, so it is ended here.
		if (insideSegment) {
			if (segmentVisible)
				drawSegment(onFirstPoint, canvas, scrollCanvas, scroll, fillPaint, smooth, lastPressure, true, false,
						0.8f, false);
		}
	}

	/**
	 * Starts a new segment at (x, y): writes the marker and first point, opens its table entry,
	 * makes it visible and begins drawing it. continueStroke and extendStroke then extend this
	 * latest segment.
	 */
	public final void addPoint(short x, short y, short durationMs, boolean highSamplingRate, int newColor,
			boolean useHardwareOffset, boolean inScrollWriter, boolean onlyDrawHeader, float extralargeSize,
			int viewColor) {
		// The first color after reset becomes baseColor, and a color equal to it is stored as 0,
		// meaning base color.
		if (this.baseColor == 0)
			this.baseColor = newColor;
		if (newColor == this.baseColor)
			newColor = 0;

		this.penMode = highSamplingRate;

		// Nine slots cover the largest case: a five-entry color marker plus marker, x, y and
		// duration.
		ensurePointCapacity(9);
		ensureSegmentCapacity(1);
		int ofs = this.segmentCount * 9;
		segmentInfo[ofs + 0] = 1; // point count
		segmentInfo[ofs + 3] = x; // min x
		segmentInfo[ofs + 5] = x; // max x
		segmentInfo[ofs + 4] = y; // min y
		segmentInfo[ofs + 6] = y; // max y
		segmentInfo[ofs + 7] = 0; // visible
		segmentInfo[ofs + 8] = newColor == 0 ? this.baseColor : newColor; // color

		// Markers appear only on change. With base red, a red stroke writes none, a blue stroke
		// writes the blue color, and red again writes a reset because 0 differs from the last
		// blue.
		if (newColor != this.lastColor) {
			this.lastColor = newColor;
			if (newColor != 0) {
				this.hasColor = true;
				this.appendColor(newColor);
				this.color = useHardwareOffset ? CommonUtils.resolveColor(newColor) : newColor;
			} else {
				this.appendResetColor();
				this.color = useHardwareOffset ? CommonUtils.resolveColor(this.baseColor) : this.baseColor;
			}
		} else if (!useHardwareOffset && viewColor != 0) {
			this.color = viewColor;
		} else if (this.color == 0) {
			this.color = useHardwareOffset ? CommonUtils.resolveColor(this.baseColor) : this.baseColor;
		}

		// beginSegment receives this shared paint, so its color must be set first.
		Paints.fillPaint.setColor(this.color);
		segmentInfo[ofs + 1] = pointCount;
		this.points[this.pointCount++] = 32000;
		this.points[this.pointCount++] = x;
		this.points[this.pointCount++] = y;
		this.points[this.pointCount++] = durationMs;

		segmentInfo[ofs + 2] = this.pointCount;
		// The new segment is visible at once, so both counters rise together.
		this.segmentCount++;
		this.activeCount++;
		minX = Math.min(minX, x);
		minY = Math.min(minY, y);
		maxX = Math.max(maxX, x);
		maxY = Math.max(maxY, y);

		beginSegment(x, y, durationMs, -1, Paints.fillPaint, inScrollWriter, onlyDrawHeader, extralargeSize);
	}

	/**
	 * Ends the latest segment: an optional pressure entry is appended, the segment end is drawn,
	 * and the bounds and inputRect are widened around the end point. Does nothing before addPoint
	 * has opened a segment.
	 */
	public final void extendStroke(boolean scrollLine, Rect inputRect, Canvas canvas, Canvas scrollCanvas, float scroll,
			short segType, boolean inScrollWriter, boolean onlyDrawHeader, float extralargeSize) {
		if (this.segmentCount > 0) {
			int ofs = (this.segmentCount - 1) * 9;
			if (segType > 0) {
				this.ensurePointCapacity(2);
				this.points[this.pointCount++] = 32002;
				this.points[this.pointCount++] = segType;
				this.segmentInfo[ofs + 2] = this.pointCount;
			}

			// In speed mode drawSegment can push lastX/lastY past the last point by segType, so
			// the bounds below are updated after drawing and include that extension.
			drawSegment(scrollLine, canvas, scrollCanvas, scroll, Paints.fillPaint, 0, segType, inScrollWriter,
					onlyDrawHeader, extralargeSize, true);

			float rad = inScrollWriter ? AppSettings.getInstance(null).pencilWidth / 1.7f * extralargeSize
					: AppSettings.getInstance(null).pencilWidth * extralargeSize;
			// Half the pen width in pixels, rounded, used to inflate the dirty rectangle.
			int maxWidth = (int) ((rad * AppSettings.density * 1.37f) / 2 + 0.5f);

			this.minX = Math.min(this.minX, this.lastX);
			this.minY = Math.min(this.minY, this.lastY);
			this.maxX = Math.max(this.maxX, this.lastX);
			this.maxY = Math.max(this.maxY, this.lastY);

			this.segmentInfo[ofs + 3] = Math.min(segmentInfo[ofs + 3], this.lastX); // min x
			this.segmentInfo[ofs + 5] = Math.max(segmentInfo[ofs + 5], this.lastX); // max x
			this.segmentInfo[ofs + 4] = Math.min(segmentInfo[ofs + 4], this.lastY); // min y
			this.segmentInfo[ofs + 6] = Math.max(segmentInfo[ofs + 6], this.lastY); // max y

			// The dirty rectangle spans lastX/lastY and penPoint.y/penPoint.z.
			int x = (int) Math.min(this.lastX, this.penPoint.y);
			int y = (int) Math.min(this.lastY, this.penPoint.z);
			int r = (int) Math.max(this.lastX, this.penPoint.y);
			int b = (int) Math.max(this.lastY, this.penPoint.z);
			// inputRect.right at Integer.MIN_VALUE marks an empty rectangle, which is set rather
			// than unioned.
			if (inputRect.right == Integer.MIN_VALUE)
				inputRect.set(x - maxWidth, y - maxWidth, r + maxWidth, b + maxWidth);
			else
				inputRect.union(x - maxWidth, y - maxWidth, r + maxWidth, b + maxWidth);
		}
	}

	/**
	 * Appends a point to the current segment and draws the curve towards it.
	 * Returns false when there is no segment or the point repeats the last one.
	 */
	public final boolean continueStroke(boolean isFirst, short x, short y, short pressure, Rect inputRect,
			Canvas canvas, Canvas scrollCanvas, float scroll, boolean inScrollWriter, boolean onlyDrawHeader,
			float extralargeSize) {
		boolean added;
		// A point equal to the previous one, or a call made before any segment exists, adds
		// nothing.
		if (this.segmentCount > 0 && (x != this.lastX || y != this.lastY)) {
			ensurePointCapacity(3);
			this.points[this.pointCount++] = x;
			this.points[this.pointCount++] = y;
			this.points[this.pointCount++] = pressure;

			int ofs = (this.segmentCount - 1) * 9;
			segmentInfo[ofs + 0]++; // point count
			segmentInfo[ofs + 2] = this.pointCount; // end index
			segmentInfo[ofs + 3] = Math.min(segmentInfo[ofs + 3], x); // min x
			segmentInfo[ofs + 5] = Math.max(segmentInfo[ofs + 5], x); // max x
			segmentInfo[ofs + 4] = Math.min(segmentInfo[ofs + 4], y); // min y
			segmentInfo[ofs + 6] = Math.max(segmentInfo[ofs + 6], y); // max y

			// The new quad ends halfway to this point; lastX/lastY act as its control point.
			float midX = (this.lastX + x) / 2.0f;
			float midY = (this.lastY + y) / 2.0f;
			int left = Math.min(this.lastX, (int) midX);
			int top = Math.min(this.lastY, (int) midY);
			int right = (int) (Math.max(this.lastX, midX) + 0.5f);
			int bottom = (int) (Math.max(this.lastY, midY) + 0.5f);
			// Example: pencilWidth 3, extralargeSize 1, density 2, outside the scroll writer gives
			// 3 × 2 × 1.37 / 2 + 0.5 = 4.61, so 4.
			int inflate = (int) ((inScrollWriter ? AppSettings.getInstance(null).pencilWidth / 1.7f
					: AppSettings.getInstance(null).pencilWidth) * extralargeSize * AppSettings.density * 1.37f / 2.0f
					+ 0.5f);
			// The first rectangle also takes in penPoint.y and penPoint.z so the start of the
			// curve is covered; later ones add only the new piece.
			if (inputRect.right == Integer.MIN_VALUE) {
				int l = left < this.penPoint.y ? left : (int) this.penPoint.y;
				int r = right > this.penPoint.y ? right : (int) this.penPoint.y;
				inputRect.set(l - inflate, (top < this.penPoint.z ? top : (int) this.penPoint.z) - inflate,
						r + inflate, (bottom > this.penPoint.z ? bottom : (int) this.penPoint.z) + inflate);
			} else {
				inputRect.union(left - inflate, top - inflate, right + inflate, bottom + inflate);
			}

			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			maxX = Math.max(maxX, x);
			maxY = Math.max(maxY, y);

			drawQuadSegment(isFirst, canvas, scrollCanvas, x, y, pressure, midX, midY, scroll, Paints.fillPaint,
					inScrollWriter, onlyDrawHeader, extralargeSize, true);
			added = true;
		} else {
			added = false;
		}
		return added;
	}

	/**
	 * Flips the hidden flag of each listed segment and adjusts activeCount to match, so calling it
	 * twice with the same indices restores the previous state. Indices are expected to be below
	 * segmentCount.
	 */
	public final void toggleIndices(int[] indices, int count) {
		for (int i = 0; i < count; i++) {
			int ofs = indices[i] * 9;
			if (segmentInfo[ofs + 7] == 0) {
				segmentInfo[ofs + 7] = 1;
				activeCount--;
			} else {
				segmentInfo[ofs + 7] = 0;
				activeCount++;
			}
		}
		recomputeBounds();
	}

	/**
	 * Same flip as toggleIndices for count consecutive segments from start; bounds are recomputed
	 * from the visible segments afterwards.
	 */
	public final void toggleRange(int start, int count) {
		for (int i = 0; i < count; i++) {
			int ofs = (start + i) * 9;
			if (segmentInfo[ofs + 7] == 0) {
				segmentInfo[ofs + 7] = 1;
				activeCount--;
			} else {
				segmentInfo[ofs + 7] = 0;
				activeCount++;
			}
		}
		recomputeBounds();
	}

	/**
	 * Hides each listed visible segment and records it in undoHistory before the flag changes.
	 * Indices at or above segmentCount and segments already hidden are ignored.
	 */
	public final void eraseIndices(UndoHistory undoHistory, int hwMode, short[] indices, int count) {
		for (int i = 0; i < count; i++) {
			short idx = indices[i];
			if (idx >= this.segmentCount)
				continue;
			int ofs = idx * 9;
			if (this.segmentInfo[ofs + 7] == 0) {
				undoHistory.recordMulti(hwMode, idx, this.segmentCount);
				this.segmentInfo[ofs + 7] = 1; // hide
				this.activeCount--;
			}
		}
		this.recomputeBounds();
	}

	/**
	 * Only X moves. Segment bounds are updated for every segment, and every point in the buffer is
	 * shifted.
	 */
	public final void shiftX(int deltaX) {
		minX += deltaX;
		maxX += deltaX;
		minY += 0;
		maxY += 0;
		for (int i = 0; i < segmentCount; i++) {
			int ofs = i * 9;
			segmentInfo[ofs + 3] += deltaX;
			segmentInfo[ofs + 5] += deltaX;
			segmentInfo[ofs + 4] += 0;
			segmentInfo[ofs + 6] += 0;
		}
		// Points are found by walking the markers, so color components and pressure values are
		// never shifted.
		for (int i = 0; i < this.pointCount;) {
			short val = this.points[i++];
			if (i >= this.pointCount)
				break;
			switch (val) {
			case 32000: // begin segment
				break;
			case 32001: // color change or reset
				if ((this.points[i++] & 8) == 8) {
					i += 3;
				}
				break;
			case 32002: // pressure change
				++i;
				break;
			default:
				if (i + 1 >= this.pointCount) {
					++i;
					continue;
				}
				// i already points past x, so x sits at i - 1.
				this.points[i - 1] += deltaX;
				this.points[i] += 0;
				i += 2;
			}
		}
	}

	/**
	 * Empties the writer but keeps the arrays, so their capacity carries over to the next stroke.
	 */
	public final void reset() {
		this.baseColor = 0;
		this.color = 0;
		this.lastColor = 0;
		this.hasColor = false;
		this.penWidth = 0;

		this.path.rewind();
		this.pointCount = 0;
		this.activeCount = 0;
		this.segmentCount = 0;

		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
	}

	/**
	 * Loads a stored run into this writer with the same placement as collectAligned. The text
	 * color becomes baseColor and the run's pressure setting becomes penMode.
	 */
	public final void loadAligned(CharStyle cs, int viewWidth, boolean rtl) {
		this.penMode = cs.run.usePressure;
		// Once set, hasColor stays true across loads until reset.
		if (!hasColor)
			hasColor = cs.run.segmented;

		this.baseColor = cs.textColor;
		ensurePointCapacity(cs.run.pointCount);
		// Capacity is reserved up front from the run's point count and kind.
		ensureSegmentCapacity(cs.run.kind);

		// charScale maps the run's refSize onto the writing height below the top margin.
		float charScale = (1f - AppSettings.getInstance(null).writeAreaAbove) * AppSettings.getInstance(null).writeAreaHeight
				/ cs.run.refSize;

		int lowX = rtl ? (int) (viewWidth - (cs.run.widthUnits * charScale)) : viewWidth;
		addPoints(cs.run, lowX, AppSettings.getInstance(null).writeAreaHeight, charScale);
	}

	/**
	 * Loads a stored run scaled to fit maxWidth by maxHeight. Example: width 100 at charScale 2
	 * exceeds 150, so the scale becomes 1.5; a depth span of 80 then gives 120 > 100, so it
	 * becomes 1.25 and x is centered at (150 − 125) / 2 = 12.
	 */
	public final void loadFitted(CharStyle cs, int maxWidth, int maxHeight) {
		this.penMode = cs.run.usePressure;
		if (!hasColor)
			hasColor = cs.run.segmented;

		this.baseColor = cs.textColor;
		ensurePointCapacity(cs.run.pointCount);
		ensureSegmentCapacity(cs.run.kind);

		float charScale = (1f - AppSettings.getInstance(null).writeAreaAbove) * AppSettings.getInstance(null).writeAreaHeight
				/ cs.run.refSize / 1.4084507f;

		int w = cs.run.widthUnits;
		int h = cs.run.depthUnits - cs.run.heightUnits;
		if (((float) w) * charScale > maxWidth)
			charScale = ((float) ((float) maxWidth)) / ((float) w);
		if (((float) h) * charScale > maxHeight)
			charScale = ((float) ((float) maxHeight)) / ((float) h);
		addPoints(cs.run, (int) ((((float) maxWidth) - ((float) w) * charScale) / 2), (int) ((((float) maxHeight - ((float) h) * charScale) / 2) - cs.run.heightUnits
				* charScale), charScale);
	}

	/**
	 * Writes five entries, marker, flag 8, then red, green and blue; callers must have reserved
	 * them.
	 */
	private void appendColor(int color) {
		points[pointCount++] = 32001;
		points[pointCount++] = 8; // color marker
		points[pointCount++] = (short) ((color >> 16) & 255); // r
		points[pointCount++] = (short) ((color >> 8) & 255); // g
		points[pointCount++] = (short) (color & 255); // b
	}

	/**
	 * Writes two entries, marker and reset flag 4; callers must have reserved them.
	 */
	private void appendResetColor() {
		points[pointCount++] = 32001;
		points[pointCount++] = 4; // reset
	}

	/**
	 * Grows to the needed size plus 200 and copies only the used prefix.
	 */
	private void ensurePointCapacity(int count) {
		if (pointCount + count > points.length) {
			final short[] old = points;
			points = new short[pointCount + count + 200];
			System.arraycopy(old, 0, points, 0, pointCount);
		}
	}

	/**
	 * Grows by 20 extra segments beyond the need and copies only the used table entries.
	 */
	private void ensureSegmentCapacity(int count) {
		if ((segmentCount + count) * 9 > segmentInfo.length) {
			final int[] old = segmentInfo;
			segmentInfo = new int[(segmentCount + count + 20) * 9];
			System.arraycopy(old, 0, segmentInfo, 0, segmentCount * 9);
		}
	}

	/**
	 * Rebuilds the bounds from the visible table entries only; hidden segments no longer count.
	 */
	private void recomputeBounds() {
		minX = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		minY = Integer.MAX_VALUE;
		maxY = Integer.MIN_VALUE;
		for (int i = 0; i < segmentCount; i++) {
			int ofs = i * 9;
			if (segmentInfo[ofs + 7] == 0) {
				minX = Math.min(minX, segmentInfo[ofs + 3]);
				minY = Math.min(minY, segmentInfo[ofs + 4]);
				maxX = Math.max(maxX, segmentInfo[ofs + 5]);
				maxY = Math.max(maxY, segmentInfo[ofs + 6]);
			}

		}
	}

	/**
	 * Sets lastX/lastY and penPoint at the segment start. When onlyDrawHeader is set it only moves
	 * the path there. Otherwise it picks the stroke width, optionally writes the segment index
	 * into the paint color, and seeds vertexBuffer and the anchor.
	 */
	private void beginSegment(short x, short y, short zip, int segIdx, Paint paint, boolean inScroll,
			boolean onlyDrawHeader, float extraScales) {
		this.lastX = x;
		this.lastY = y;
		if (onlyDrawHeader) {
			this.penPoint.set(x, y, this.penWidth);
			this.path.moveTo(x, y);
		} else {
			if (paint == null)
				paint = strokePaint;
			// Base width is pencilWidth, divided by 1.7 inside the scroll writer, times
			// extraScales and density.
			float v = (inScroll ? AppSettings.getInstance(null).pencilWidth / 1.7f
					: AppSettings.getInstance(null).pencilWidth)
					* extraScales * AppSettings.density;
			// Pressure adjusts the width unless speed mode is on or the value is 0; values above
			// 10000 are replaced by 3333.
			if (zip != 0 && !AppSettings.getInstance(null).speedMode) {
				this.penWidth = PressureEstimator.adjustWidth(v, zip > 10000
						? (short) (10000 / 3)
						: zip, this.penMode, 0);
			} else
				this.penWidth = v;
			if (segIdx != -1)
				paint.setColor(0xff000000 + segIdx + 1);
			// The start point is added twice so the strip starts with zero length.
			this.vertexBuffer.pointCount = 0;
			this.vertexBuffer.addPoint(x, y);
			this.vertexBuffer.addPoint(x, y);
			this.penPoint.set(x, y, this.penWidth);
			this.anchorX = x;
			this.anchorY = y;
		}
	}

	/**
	 * Draws the end of the current segment. noMove only extends path with a line; a null paint
	 * draws with strokePaint; otherwise the end is drawn on canvas and, when a scroll position is
	 * given, also on scrollCanvas.
	 */
	private void drawSegment(boolean onlyDrawHeader, Canvas canvas, Canvas scrollCanvas, float scroll, Paint paint,
			float smooth, short segType, boolean inScroll, boolean noMove, float extraScales, boolean isIncremental) {
		// Nothing is drawn and no state changes without a canvas.
		if (canvas == null)
			return;
		final float m = ((inScroll ? AppSettings.getInstance(null).pencilWidth / 1.7f
				: AppSettings.getInstance(null).pencilWidth) * extraScales);
		final float viewWidth = m * AppSettings.density;
		int inflate = (int) (((viewWidth * 1.37f) / 2) + 0.5f);
		final int y = 40;
		// In path-only mode a first-point segment is offset by inflate on both axes.
		if (noMove) {
			if (onlyDrawHeader) {
				this.path.lineTo(this.lastX + inflate, this.lastY + inflate);
			} else
				this.path.lineTo(this.lastX, this.lastY);
		} else if (paint == null) {
			final Paint p = this.strokePaint;
			if (onlyDrawHeader) {
				p.setStrokeWidth(Math.max(viewWidth, smooth));
				canvas.drawPoint(this.lastX, this.lastY, p);
			} else {
				// A segment whose end equals penPoint.y/penPoint.z draws nothing.
				if (this.lastX == this.penPoint.y && this.lastY == this.penPoint.z)
					return;
				this.path.rewind();
				this.path.moveTo(this.penPoint.y, this.penPoint.z);
				this.path.lineTo(this.lastX, this.lastY);
				canvas.drawPath(this.path, p);
			}
		} else {
			if (onlyDrawHeader) {
				this.penWidth = Math.max(viewWidth, smooth);
				paint.setStrokeWidth(this.penWidth);
				// The main canvas is moved down by 40 × density + inflate for the draw and moved
				// back afterwards; with density 2 and inflate 4 that is 84. Float.MAX_VALUE as
				// scroll disables the shift.
				if (scroll != Float.MAX_VALUE)
					canvas.translate(0, y * AppSettings.density + inflate);
				canvas.drawPoint(this.lastX, this.lastY, paint);
				if (scroll != Float.MAX_VALUE)
					canvas.translate(0, -(y * AppSettings.density + inflate));
				// The overlay is drawn only when scroll is finite and scrollCanvas exists; save
				// and restore keep its scale and translation local to the draw.
				if (scroll != Float.MAX_VALUE && scroll != -Float.MAX_VALUE && scrollCanvas != null) {
					float scale = 28.4f * AppSettings.density / ((1f - AppSettings.getInstance(null).writeAreaAbove)
							* AppSettings.getInstance(null).writeAreaHeight);
					scrollCanvas.save();
					scrollCanvas.scale(scale, scale);
					scrollCanvas.translate(scroll, -AppSettings.getInstance(null).writeAreaAbove
							* AppSettings.getInstance(null).writeAreaHeight);
					// Ink in the background color is drawn in Paints.colorFg on the overlay so it
					// remains visible.
					overlayPaint.setColor(this.color == AppSettings.getInstance(null).backgroundColor
							? Paints.colorFg
							: this.color);
					// normalizeWidth cancels the overlay scale for the stroke width.
					overlayPaint.setStrokeWidth(normalizeWidth(this.penWidth, scale));
					scrollCanvas.drawPoint(this.lastX, this.lastY, overlayPaint);
					scrollCanvas.restore();
				}
			} else {
				// Outside speed mode the segment ends with a straight line from the anchor;
				// nothing is drawn when the anchor already equals the end point.
				if (!AppSettings.getInstance(null).speedMode) {
					if (this.anchorX != this.lastX || this.anchorY != this.lastY) {
						path.rewind();
						path.moveTo(anchorX, anchorY);
						path.lineTo(this.lastX, this.lastY);
						if (scroll != Float.MAX_VALUE && scroll != -Float.MAX_VALUE && scrollCanvas != null) {
							float scale = 28.4f * AppSettings.density
									/ ((1f - AppSettings.getInstance(null).writeAreaAbove)
											* AppSettings.getInstance(null).writeAreaHeight);
							scrollCanvas.save();
							scrollCanvas.scale(scale, scale);
							scrollCanvas.translate(scroll, -AppSettings.getInstance(null).writeAreaAbove
									* AppSettings.getInstance(null).writeAreaHeight);
							overlayPaint.setColor(this.color == AppSettings.getInstance(null).backgroundColor
									? Paints.colorFg
									: this.color);
							overlayPaint.setStrokeWidth(normalizeWidth(viewWidth, scale));
							scrollCanvas.drawPath(path, overlayPaint);
							scrollCanvas.restore();
						}
					} else
						return;
					if (scroll != Float.MAX_VALUE)
						canvas.translate(0, y * AppSettings.density + inflate);
					Paints.strokePaint.setColor(color);
					Paints.strokePaint.setStrokeWidth(viewWidth);
					canvas.drawPath(this.path, Paints.strokePaint);
					if (scroll != Float.MAX_VALUE)
						canvas.translate(0, -(y * AppSettings.density + inflate));
				} else { // SpeedMode
					// Speed mode: a pressure entry extends the end by segType × density along the
					// axis the last step moved most on.
					float px = this.penPoint.y;
					float py = this.penPoint.z;
					if (segType > 0 && (this.lastX != px || this.lastY != py)) {
						// A step under 1 unit in x is treated as vertical, so only y is extended.
						if (Math.abs(this.lastX - px) < 1) {
							if (this.lastY > py)
								this.lastY += segType * AppSettings.density;
							else
								this.lastY -= segType * AppSettings.density;
						} else {
							// Example: previous point (10, 10), end (20, 15), segType 2, density
							// 1. The slope is 0.5, so x becomes 22 and y = 0.5 × 12 + 10 = 16.
							float angle = (this.lastY - py) / (this.lastX - px);
							if (angle > 1 || angle < -1) {
								if (this.lastY > py)
									this.lastY += segType * AppSettings.density;
								else
									this.lastY -= segType * AppSettings.density;
								this.lastX = (short) ((this.lastY - py) / angle + px);
							} else {
								if (lastX > px)
									this.lastX += segType * AppSettings.density;
								else
									this.lastX -= segType * AppSettings.density;
								this.lastY = (short) (angle * (this.lastX - px) + py);
							}
						}

						if (scroll != Float.MAX_VALUE && scroll != -Float.MAX_VALUE && scrollCanvas != null) {
							this.path.rewind();
							this.path.moveTo(this.anchorX, this.anchorY);
							this.path.lineTo(this.lastX, this.lastY);
							float scale = 28.4f * AppSettings.density
									/ ((1f - AppSettings.getInstance(null).writeAreaAbove)
											* AppSettings.getInstance(null).writeAreaHeight);
							scrollCanvas.save();
							scrollCanvas.scale(scale, scale);
							scrollCanvas.translate(scroll, -AppSettings.getInstance(null).writeAreaAbove
									* AppSettings.getInstance(null).writeAreaHeight);
							overlayPaint.setColor(this.color == AppSettings.getInstance(null).backgroundColor
									? Paints.colorFg
									: this.color);
							overlayPaint.setStrokeWidth(normalizeWidth(this.penWidth / 3, scale));
							scrollCanvas.drawPath(path, overlayPaint);
							scrollCanvas.restore();
						}

						if (scroll != Float.MAX_VALUE)
							canvas.translate(0, y * AppSettings.density + inflate);
						// With hardware acceleration the end point is added twice and the smoothed
						// path is drawn. Otherwise a full strip of six entries is drawn as a
						// triangle strip.
						if (Build.VERSION.SDK_INT >= 11 && canvas.isHardwareAccelerated()) {
							this.vertexBuffer.addPoint(this.lastX, this.lastY);
							this.vertexBuffer.addPoint(this.lastX, this.lastY);
							vertexBuffer.drawSmoothedPath(canvas, this.path, paint);
						} else {
							// A non-incremental call draws the accumulated smoothed path before
							// the end point is added.
							if (!isIncremental)
								vertexBuffer.drawSmoothedPath(canvas, this.path, paint);

							this.vertexBuffer.addPoint(this.lastX, this.lastY);
							if (vertexBuffer.pointCount == 6) {
								vertexColors[0] = vertexColors[1] = vertexColors[2] = vertexColors[3] = color;
								// The last two vertex colors keep the RGB but clear the alpha
								// channel, so the strip ends fully transparent.
								vertexColors[4] = vertexColors[5] = color & 0xffffff;
								canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP, vertexBuffer.pointCount,
										vertexBuffer.points, 0, null, 0, vertexColors, 0, null, 0, 0, paint);
							}
						}
					} else {
						// Without an extension the end is a dot when no movement happened, or a
						// straight line from penPoint.y/penPoint.z.
						if (scroll != Float.MAX_VALUE)
							canvas.translate(0, y * AppSettings.density + inflate);
						if (!isIncremental)
							vertexBuffer.drawSmoothedPath(canvas, this.path, paint);
						paint.setStrokeWidth(this.penPoint.x);
						if (this.lastX == px && this.lastY == py)
							canvas.drawPoint(this.penPoint.y, this.penPoint.z, paint);
						else
							canvas.drawLine(px, py, this.lastX, this.lastY, paint);
					}
					if (scroll != Float.MAX_VALUE)
						canvas.translate(0, -(y * AppSettings.density + inflate));
				}
			}
		}
	}

	/**
	 * Dividing by scale cancels the overlay canvas scale. Example: width 6, pencilWidth 3 and
	 * scale 2 give 3, which appears 6 wide once scaled.
	 */
	private static float normalizeWidth(float width, float scale) {
		return (3f / AppSettings.getInstance(null).pencilWidth * width) / scale;
	}

	/**
	 * Draws the piece of a segment from the previous midpoint, curving through lastX/lastY, to the
	 * midpoint (axis, ayis). It then makes (nxtx, nxty) the next control point; the drawing
	 * depends on mode, paint and speed mode.
	 */
	private void drawQuadSegment(boolean isFirst, Canvas canvas, Canvas scrollCanvas, short nxtx, short nxty,
			short segType, float axis, float ayis, float scroll, Paint paint, boolean inScroll, boolean noMove,
			float extraScales, boolean isIncremental) {
		// Path-only mode, or no canvas, just records the curve and moves the state forward without
		// drawing.
		if (noMove || canvas == null) {
			if (noMove) {
				this.path.quadTo(this.lastX, this.lastY, axis, ayis);
			}

			this.lastX = nxtx;
			this.lastY = nxty;
			this.penPoint.set(axis, ayis, this.penWidth);
			return;
		}
		final boolean onlyDrawHeader = (paint == null);
		// The same clamp as in beginSegment: 10000 and above becomes 3333.
		if (segType > 10000)
			segType = 10000 / 3;
		float m = (inScroll ? AppSettings.getInstance(null).pencilWidth / 1.7f
				: AppSettings.getInstance(null).pencilWidth) * extraScales;
		final float viewWidth = m * AppSettings.density;
		int y = 40;
		int inflate = (int) (((viewWidth * 1.37f) / 2) + 0.5f);
		float px = this.penPoint.y, py = this.penPoint.z;

		if (onlyDrawHeader) {
			this.penWidth = AppSettings.getInstance(null).speedMode
					? PressureEstimator.adjustWidth(viewWidth, segType, this.penMode, 0)
					: viewWidth;
			final Paint p = this.strokePaint;
			// The curve is skipped when its start, control and end all lie left of -inflate,
			// unless an overlay canvas is present.
			if (penPoint.y > -inflate || lastX > -inflate || axis > -inflate || scrollCanvas != null) {
				path.rewind();
				path.moveTo(this.penPoint.y, this.penPoint.z);
				path.quadTo(this.lastX, this.lastY, axis, ayis);
				canvas.drawPath(this.path, p);
			}
			// The width handed to penPoint averages the new width with the previous one, smoothing
			// changes between pieces.
			this.penPoint.set(axis, ayis, (penWidth + this.penPoint.x) / 2);
			p.setStrokeWidth(this.penPoint.x);
			this.lastX = nxtx;
			this.lastY = nxty;
		} else {
			// Outside speed mode each quad starts at the anchor, and the anchor then moves to the
			// new midpoint so pieces join end to end.
			if (!AppSettings.getInstance(null).speedMode) {
				path.rewind();
				path.moveTo(this.anchorX, this.anchorY);
				path.quadTo(this.lastX, this.lastY, axis, ayis);
				this.anchorX = axis;
				this.anchorY = ayis;
				if (scroll != Float.MAX_VALUE && scroll != -Float.MAX_VALUE && scrollCanvas != null) {
					float scale = 28.4f * AppSettings.density
							/ ((1f - AppSettings.getInstance(null).writeAreaAbove)
									* AppSettings.getInstance(null).writeAreaHeight);
					scrollCanvas.save();
					scrollCanvas.scale(scale, scale);
					scrollCanvas.translate(scroll,
							-AppSettings.getInstance(null).writeAreaAbove * AppSettings.getInstance(null).writeAreaHeight);
					overlayPaint.setColor(this.color == AppSettings.getInstance(null).backgroundColor
							? Paints.colorFg
							: this.color);
					overlayPaint.setStrokeWidth(normalizeWidth(viewWidth, scale));
					scrollCanvas.drawPath(path, overlayPaint);
					scrollCanvas.restore();
				}
				if (scroll != Float.MAX_VALUE)
					canvas.translate(0, y * AppSettings.density + inflate);
				Paints.strokePaint.setColor(color);
				Paints.strokePaint.setStrokeWidth(viewWidth);
				canvas.drawPath(this.path, Paints.strokePaint);
				if (scroll != Float.MAX_VALUE)
					canvas.translate(0, -(y * AppSettings.density + inflate));
				this.lastX = nxtx;
				this.lastY = nxty;
			} else { // In SpeedMode
				// Speed mode samples the smoothed curve. Example: a distance of 10 with
				// minTouchSlop 4 gives 3 samples, at k = 1/3 and 2/3 in the loop, then k = 1
				// below.
				float dx = CommonUtils.hypotenuse(nxtx - px, nxty - py);
				float currentWidth = PressureEstimator.adjustWidth(viewWidth, segType, this.penMode, 0);
				int samples = ((int) (dx / AppSettings.minTouchSlop)) + 1;
				float step = 1f / samples;

				if (scroll != Float.MAX_VALUE && scroll != -Float.MAX_VALUE && scrollCanvas != null) {
					path.rewind();
					path.moveTo(this.anchorX, this.anchorY);
					path.quadTo(this.lastX, this.lastY, axis, ayis);
					this.anchorX = axis;
					this.anchorY = ayis;
					float scale = 28.4f * AppSettings.density
							/ ((1f - AppSettings.getInstance(null).writeAreaAbove)
									* AppSettings.getInstance(null).writeAreaHeight);
					scrollCanvas.save();
					scrollCanvas.scale(scale, scale);
					scrollCanvas.translate(scroll, -AppSettings.getInstance(null).writeAreaAbove
							* AppSettings.getInstance(null).writeAreaHeight);
					overlayPaint.setColor(this.color == AppSettings.getInstance(null).backgroundColor
							? Paints.colorFg
							: this.color);
					overlayPaint.setStrokeWidth(normalizeWidth(penWidth, scale));
					scrollCanvas.drawPath(path, overlayPaint);
					scrollCanvas.restore();
				}

				// The first piece starts the smoother with a start width no larger than the
				// current pressure width; later pieces only add a point.
				if (isFirst) {
					if (penWidth > currentWidth) {
						this.penPoint.x = this.penWidth = currentWidth;
					}
					this.curveSmoother.addSegment(px, py, penWidth, nxtx, nxty, currentWidth);
				} else
					this.curveSmoother.addPoint(nxtx, nxty, currentWidth);

				float lwrOld = this.penPoint.x;
				if (scroll != Float.MAX_VALUE)
					canvas.translate(0, y * AppSettings.density + inflate);
				// Samples closer than 1 unit to the last accepted one are skipped; accepted ones
				// add control points and become the new reference.
				for (float k = step; k < 1.0; k += step) {
					this.curveSmoother.evaluate(this.penPoint, k);
					float dist = CommonUtils.hypotenuse(this.penPoint.y - px, this.penPoint.z - py);
					if (!(dist < 1)) {
						this.vertexBuffer.addControlPoints(px, py, this.penPoint.y, this.penPoint.z, dist,
								this.penPoint.x);
						if (isFirst) {
							paint.setStrokeWidth(penPoint.x);
							canvas.drawPoint(penPoint.y, penPoint.z, paint);
							isFirst = false;
						}
						lwrOld = penPoint.x;
						px = penPoint.y;
						py = penPoint.z;
					}
				}

				// The end sample sets the width carried into the next piece.
				this.curveSmoother.evaluate(this.penPoint, 1f);
				this.penWidth = penPoint.x;

				float dist = CommonUtils.hypotenuse(penPoint.y - px, this.penPoint.z - py);
				if (!(dist >= 1)) {
					// too short: fall back to the last accepted sample
					this.penPoint.y = px;
					this.penPoint.z = py;
					this.penPoint.x = lwrOld;
				} else {
					this.vertexBuffer.addControlPoints(px, py, this.penPoint.y, this.penPoint.z, dist,
							this.penPoint.x);

					if (isFirst) {
						paint.setStrokeWidth(this.penPoint.x);
						canvas.drawPoint(this.penPoint.y, this.penPoint.z, paint);
					} else {
						// Later pieces end in a dot of 0.7 times the width, drawn only if the last
						// step is at least a quarter of that: width 10 needs a distance of at
						// least 1.75.
						float s = 0.7f * this.penPoint.x;
						if (dist >= s / 4) {
							paint.setStrokeWidth(s);
							canvas.drawPoint(this.penPoint.y, this.penPoint.z, paint);
						}
					}
				}

				// An incremental call draws the smoothed path after the new control points have
				// been added.
				if (isIncremental)
					vertexBuffer.drawSmoothedPath(canvas, path, paint);

				if (scroll != Float.MAX_VALUE)
					canvas.translate(0, -(y * AppSettings.density + inflate));
				this.lastX = nxtx;
				this.lastY = nxty;
			}
		}
	}

	/**
	 * Groups visible segments whose x ranges overlap, allowing a gap of spacingPermit, into
	 * StrokeGroups. A segment that touches several groups merges them. The groups are returned
	 * sorted by minX, descending for rtl.
	 */
	private StrokeGroup[] buildChunks(float charScale, boolean rtl, boolean forceSolid) {
		StrokeGroup list;
		// Skips leading hidden segments so the first group starts at a visible one.
		int startIndex = 0;
		for (; startIndex < segmentCount; startIndex++)
			if (segmentInfo[startIndex * 9 + 7] == 0)
				break;
		list = new StrokeGroup(this, this.activeCount, startIndex);

		// Example: a step of 30 gives 0.24, capped to 0.2 without recogWords; with an available
		// height of 100 and charScale 2 the permit is 10 buffer units.
		final float usrOffset = AppSettings.sizeSteps[AppSettings.getInstance(null).wordSpacing] * 0.8f / 100;
		// The allowed gap is the word-spacing fraction of the available height, capped at 0.2
		// unless recogWords is set, and divided by charScale into buffer units.
		final float spacingPermit = ((1f - AppSettings.getInstance(null).writeAreaAbove)
				* AppSettings.getInstance(null).writeAreaHeight) * (!AppSettings.getInstance(null).recogWords
						? Math.min(usrOffset, 0.2f)
						: usrOffset)
				/ charScale;
		// The mergeAll setting has the same effect as forceSolid: the overlap test is skipped and
		// each visible segment joins the first group.
		forceSolid = !forceSolid ? AppSettings.getInstance(null).mergeAll : forceSolid;

		int size = 1;
		StrokeGroup tail = list;
		for (int i = startIndex + 1; i < this.segmentCount; i++) {
			int ofs = (i * 9);
			if (segmentInfo[ofs + 7] == 1) // dont draw
				continue;

			StrokeGroup chunk = null;
			// Groups are visited from the first created, through prev, to the newest, so the first
			// match absorbs every later group the segment also touches.
			for (StrokeGroup chunk2 = list; chunk2 != null; chunk2 = chunk2.prev) {
				// Once the absorbing group's size passes 400 it takes in no more groups; past 200
				// the overlap test drops the gap allowance.
				if (chunk != null && chunk.size > (8 * 50))
					continue;
				if (!forceSolid && chunk != null && chunk.size > (4 * 50)) {
					if (chunk2.minX >= segmentInfo[ofs + 5] || chunk2.maxX <= segmentInfo[ofs + 3])
						continue;
				}
				if (!forceSolid && (chunk2.minX >= segmentInfo[ofs + 5] + spacingPermit || chunk2.maxX <= segmentInfo[ofs + 3]
						- spacingPermit))
					continue;

				if (chunk == null) {
					chunk = chunk2;
					chunk.addIndex(i);
				} else {
					chunk.mergeFrom(chunk2);
					--size;
					if (chunk2 == tail)
						tail = chunk2.next;
					// chunk2 was visited after the first match, so it is not the head and its next
					// is non-null; it is unlinked after its contents move into chunk.
					chunk2.next.prev = chunk2.prev;
					if (chunk2.prev != null)
						chunk2.prev.next = chunk2.next;
				}
			}

			// A segment touching no group starts a new one, linked behind the current tail.
			if (chunk == null) {
				chunk = new StrokeGroup(this, this.activeCount, i);
				tail.prev = chunk;
				chunk.next = tail;
				tail = chunk;
				++size;
			}
		}

		StrokeGroup[] chunks;
		// With one group and no hidden segments the buffer is copied whole instead of encoded
		// group by group.
		if (list.prev == null && this.segmentCount == this.activeCount) {
			list.data = new short[this.pointCount];
			System.arraycopy(this.points, 0, list.data, 0, this.pointCount);
			list.order = new int[this.activeCount];
			list.colorChanged = this.hasColor;
			list.baseColor = this.baseColor;
			for (int a = 0, b = 0; a < this.segmentCount; a++) {
				// order holds each segment's point count, in buffer order.
				list.order[b++] = segmentInfo[a * 9 + 0];
			}
			chunks = new StrokeGroup[] { list };
		} else {
			// Each group encodes its own data before it is collected.
			chunks = new StrokeGroup[size];
			for (int i = 0; list != null;) {
				list.encode();
				chunks[i++] = list;
				list = list.prev;
			}

			// Pairwise exchange sort by minX, ascending for left-to-right and descending for rtl.
			if (size > 1) {
				for (int i = 0; i < size; i++) {
					for (int j = i + 1; j < size; j++) {
						if (rtl && chunks[j].minX > chunks[i].minX) {
							StrokeGroup a = chunks[j];
							chunks[j] = chunks[i];
							chunks[i] = a;
						} else if (!rtl && chunks[j].minX < chunks[i].minX) {
							StrokeGroup a = chunks[j];
							chunks[j] = chunks[i];
							chunks[i] = a;
						}
					}
				}
			}
		}
		return chunks;
	}

	/**
	 * Anti-aliased round-cap stroke paint shared by every instance and used only for the
	 * scroll-canvas overlay.
	 */
	private static Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		overlayPaint.setStyle(Paint.Style.STROKE);
		overlayPaint.setStrokeCap(Paint.Cap.ROUND);
	}
}
