/*
 * Stores ink as one packed array of short words and draws it on an Android Canvas, either as a
 * vector outline or as filled strokes whose width can vary. In the packed array, point entries of
 * three words each are mixed with marker words. draw chooses the mode. Vector mode builds the
 * outline once with rebuildPath, scales it by lineWidth and caches it until raster mode is used.
 * Raster mode sends the words through drawPressureStroke or drawMinWidthStroke, which feed a
 * shared curve sampler and mesh. All instances share the static paints, sampler, penPoint,
 * pointBuffer, mesh and colors, so one draw must finish before another starts. applyScale and
 * rescale keep lineWidth and any cached outline in step with zoom.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.stroke.CurveSmoother;
import com.selrara.fiinote.editor.stroke.PointList;
import com.selrara.fiinote.editor.stroke.PressureEstimator;
import com.selrara.fiinote.editor.stroke.StrokePathBuilder;
import com.selrara.fiinote.editor.stroke.StrokePoint;
import com.selrara.fiinote.util.CommonUtils;

public final class InkStroke {

	/**
	 * True while path or segments hold the vector outline already scaled by lineWidth. The vector
	 * branch of draw sets it, the raster branch clears it, and applyScale and rescale transform
	 * the cached outline only while it is set.
	 */
	private boolean transformed;
	/**
	 * Owned copy of the constructor's path. It serves as the cached vector outline and also as the
	 * scratch path that mesh.drawSmoothedPath fills during raster drawing, which is why raster
	 * mode discards the cache.
	 */
	protected final Path path;

	/**
	 * Packed words. Short.MIN_VALUE opens a stroke, -32767 and -32766 carry operands, and any
	 * other word begins a point of three words (x, y, pressure). The stroke marker and the point
	 * path are consumed by every loop below, and any word at or above 32768 when read unsigned
	 * ends an open stroke.
	 */
	public short[] points;
	/**
	 * Count of words in use; every loop stops here, so points may be longer than this.
	 */
	public int pointCount;
	/**
	 * Indexed by a stroke counter that each Short.MIN_VALUE advances from -1. A stroke's first
	 * pressure word is used only when its entry exists and is at least 3.
	 */
	private int[] strokeSizes;
	int kind;
	/**
	 * Divisor in rescale; in applyScale a zero value means the new scale is just stored and
	 * lineWidth is left alone.
	 */
	public int refSize;
	/**
	 * Multiplied with the caller's scale to size raster widths; applyScale compares a new scale
	 * against it.
	 */
	public float scale;

	/**
	 * Pixels per point unit: the scale factor of the vector outline and the unit that raster
	 * drawing multiplies coordinates and tip lengths by.
	 */
	private float lineWidth;
	/**
	 * Chooses drawPressureStroke over drawMinWidthStroke and is passed on to
	 * PressureEstimator.adjustWidth.
	 */
	public final boolean usePressure;
	/**
	 * When true, rebuildPath splits the vector outline into one PathNode per color run.
	 */
	public boolean segmented;
	/**
	 * The three unit counts are converted to pixels by the getters below through lineWidth.
	 */
	public int widthUnits;
	public int heightUnits;
	public int depthUnits;

	/**
	 * The path is copied, so later rewinds never touch the caller's Path, but pts and sizes are
	 * kept by reference and are shared with copies.
	 */
	public InkStroke(Path p, short[] pts, int n, int[] sizes, int k, boolean pressure, int refSize,
                     float lineWidth, float s, boolean segmented, int widthUnits, int heightUnits, int depthUnits)
    {
		path = p==null ? new Path() : new Path(p);
		points = pts;
		pointCount = n;
		strokeSizes = sizes;
		kind = k;
		this.refSize = refSize;
		scale = s;
        this.lineWidth = lineWidth;
		usePressure = pressure;
		this.segmented = segmented;
		this.widthUnits = widthUnits;
		this.heightUnits = heightUnits;
		this.depthUnits = depthUnits;
	}

    /**
     * Shared fill paint used for ink drawing
     * Settings: ANTI_ALIAS_FLAG for smooth edges, FILL style, round cap and join
     */
    public static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Shared stroke paint used when drawing the stroke as vector outlines
     * Settings: ANTI_ALIAS_FLAG for smooth edges, STROKE style, round cap and join
     */
    public static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		// Round caps make drawPoint paint round dots and drawLine round ends, which the stroke
		// caps and single-point dots depend on.
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
	}

    /** Curve interpolator used to sample stroke segments */
    private static CurveSmoother sampler = new CurveSmoother();

    /** StrokePoint wrapper for pen position during rendering */
    private static StrokePoint penPoint = new StrokePoint();

    /**
     * Holds the current stroke for drawMinWidthStroke as (x, y, pressure) float triples; size
     * counts floats, so one point adds 3. It is reset at each stroke's first point and read by
     * drawTaperedEnds and drawVariableWidth2.
     */
    private static PointList pointBuffer = new PointList();

    /**
     * Vector mode draws the cached outline with strokePaint at boldWidth. It uses color2 for an
     * unsplit outline and each segment's own color otherwise, with color only as the starting
     * segment color. Raster mode passes color and whiteDrawing down to the filled renderers.
     */
    public final void draw(Canvas canvas, float x, float y, int color, boolean whiteDrawing, float scale, boolean
            asVector, float boldWidth, int color2)
    {
        // Paired with the restore in each branch so the translate below does not leak into the
        // caller's canvas matrix.
        canvas.save();
        if (asVector) {
            // The outline is built and scaled only once; later calls just redraw it until raster
            // mode clears transformed.
            if (!transformed) {
                transformed = true;
                Matrix m = new Matrix();
                m.setScale(lineWidth, lineWidth);

                if (segmented) {
                    // Cleared first because rebuildPath appends to any existing chain and would
                    // otherwise keep the old segments.
                    segments = null;
                    path.rewind();
                    rebuildPath(color);
                    // Each segment is scaled on its own, since rebuildPath rewinds path after
                    // copying each run into a node.
                    for (PathNode s = segments; s != null; s = s.next)
                        s.path.transform(m);
                } else {
                    path.rewind();
                    // With segmented false the color only feeds comparisons and never reaches a
                    // node, so 0 is enough.
                    rebuildPath(0);
                    path.transform(m);
                }
            }
            canvas.translate(x, y);
            strokePaint.setStrokeWidth(boldWidth);
            // segments stays null when segmented is false or every run was empty; the whole path
            // is then drawn in color2.
            if (segments != null) {
                for (PathNode s = segments; s != null; s = s.next) {
                    strokePaint.setColor(s.colorIndex);
                    canvas.drawPath(s.path, strokePaint);
                }
            } else {
                strokePaint.setColor(color2);
                canvas.drawPath(path, strokePaint);
            }

            canvas.restore();
        } else {
            // Raster drawing reuses path as scratch, so the cached outline is dropped here and
            // rebuilt on the next vector draw.
            if (transformed) {
                transformed = false;
                segments = null;
                path.rewind();
            }
            canvas.translate(x, y);
            // Both renderers get lineWidth as the unit that turns stored coordinates into pixels.
            if (usePressure)
                drawPressureStroke(canvas, color, whiteDrawing, lineWidth, scale);
            else
                drawMinWidthStroke(canvas, color, whiteDrawing, lineWidth, scale);
            canvas.restore();
        }
    }


    /**
     * The copy shares points and strokeSizes with this stroke and starts with transformed false,
     * so its first vector draw rebuilds its own outline.
     */
    public final InkStroke copy() {
		return new InkStroke(path, points, pointCount, strokeSizes, kind, usePressure, refSize, lineWidth, scale,
				segmented, widthUnits, heightUnits, depthUnits);
	}


    /**
     * Rebuild the outline path from the stored points.
     * Marker values: Short.MIN_VALUE starts a stroke, -32767 is followed by a flag word
     * (4 resets the color, 8 is followed by a color), -32766 is followed by one value.
     */
    private void rebuildPath(int color) {
        // pageColor tracks the color of the run being built; a run is cut into a segment only when
        // a color marker changes it.
        int pageColor = color;
        int i = 0;
        float fx = 0;
        float fy = 0;
        boolean started = false;
        boolean movedTo = false;

        while (i < pointCount) {
            short x = points[i];

            // A marker word closes the open stroke with a lineTo to its last point. A stroke that
            // never got past moveTo is nudged by 2 * density on both axes so the line has length
            // and shows; with density 2, a point at (10,10) ends at (14,14).
            if ((0xFFFF & x) > 32767 && started) {
                if (movedTo) {
                    fx += 2 * AppSettings.density;
                    fy += 2 * AppSettings.density;
                }
                path.lineTo(fx, fy);
                started = false;
            }
            // The index moves past the current word first, so each case reads its operands
            // starting at points[i].
            i++;
            switch (x) {
                default:
                    // A trailing point without its y and pressure words is dropped; the extra step
                    // pushes i past pointCount and ends the loop.
                    if (i + 1 >= pointCount) {
                        i++;
                        break;
                    }
                    if (started) {
                        // Each point becomes the control of a quad ending at the midpoint to the
                        // next point, which smooths corners; after (0,0), a point (10,4) adds
                        // quadTo(0,0,5,2).
                        path.quadTo(fx, fy, (x + fx) / 2, (points[i] + fy) / 2);
                        fx = x;
                        fy = points[i];
                        movedTo = false;
                    } else {
                        fx = x;
                        fy = points[i];
                        path.moveTo(fx, fy);
                        movedTo = true;
                        started = true;
                    }

                    // Skips the y and pressure words; pressure has no effect on the outline.
                    i += 2;
                    break;

                // A stroke start has no operand; the previous stroke was already closed by the
                // check above.
                case Short.MIN_VALUE:
                    break;

                // Bit 4 is tested first and restores the base color; only otherwise does bit 8
                // read three color words. When the color changes in segmented mode, the path so
                // far is stored as a node in the old color and rewound. Strokes never span two
                // nodes because the marker check above has already closed the open stroke.
                case -32767: {
                    short x2 = points[i++];
                    if ((x2 & 4) == 4) {
                        if (pageColor != color) {
                            if (segmented) {
                                if (!path.isEmpty()) {
                                    if (segments == null)
                                        segments = new PathNode(new Path(path), pageColor);
                                    else
                                        segments.append(new PathNode(new Path(path), pageColor));
                                    path.rewind();
                                }
                            }
                            pageColor = color;
                        }
                    } else if ((x2 & 8) == 8) {
                        // Too few words left for the three color words: i is pushed past the end
                        // and the loop stops.
                        if (i + 2 >= pointCount) {
                            i += 3;
                            break;
                        }
                        // Java evaluates the three points[i++] arguments left to right, so the
                        // color words are consumed in stored order.
                        int opaqueColor = CommonUtils.makeOpaqueColor(points[i++], points[i++], points[i++]);
                        if (pageColor != opaqueColor) {
                            if (segmented) {
                                if (!path.isEmpty()) {
                                    if (segments == null)
                                        segments = new PathNode(new Path(path), pageColor);
                                    else
                                        segments.append(new PathNode(new Path(path), pageColor));
                                    path.rewind();
                                }
                            }
                            pageColor = opaqueColor;
                        }
                    }
                    break;
                }
                // The operand of -32766 is only used by the raster renderers; here it is skipped.
                case -32766:
                    i++;
                    break;
            }
        }

        // Closes the last stroke when the data ends without a trailing marker, with the same
        // single-point nudge.
        if (started)
        {
            if (movedTo) {
                fx += 2 * AppSettings.density;
                fy += 2 * AppSettings.density;
            }
            path.lineTo(fx, fy);
        }
        // if it's segmented, include the rest to last seg
        if (segmented) {
            if (!path.isEmpty()) {
                if (segments == null)
                    segments = new PathNode(new Path(path), pageColor);
                else
                    segments.append(new PathNode(new Path(path), pageColor));
                path.rewind();
            }
        }
    }

    /**
     * Head of the color segments built by rebuildPath. It is non-null only after a segmented
     * rebuild produced a non-empty run, and it is cleared whenever raster mode drops the cache.
     */
    private PathNode segments;

    /**
     * Per-vertex colors for the software tip drawn with drawVertices: four opaque entries and two
     * with the alpha byte masked off, so that part of the tip is transparent.
     */
    private static int[] colors = new int[6];
    /**
     * Raster renderer for pressure strokes. The base width is max(1, f * boldWidth setting *
     * strokeScale) * density, where f is 1 for white drawing and 0.58823526 otherwise; a setting
     * of 3, strokeScale 1 and density 2 gives about 3.53. Each stroke is fed point by point into
     * sampler and mesh, and drawSegmentPoint finishes it when a marker or the end of data is
     * reached.
     */
    private void drawPressureStroke(Canvas canvas, int color, boolean whiteDrawing, float unit, float scale) {
        float strokeScale = scale * this.scale;
        float boldWidth = Math.max(1, (whiteDrawing ? 1f : 0.58823526f) *
                AppSettings.getInstance((Context) null).boldWidth * strokeScale) * AppSettings.density;

        boolean started = false;
        // true while the current stroke has only its first point
        boolean singlePoint = false;
        int i = 0;
        float fx = 0;
        float fy = 0;
        short greyScale;
        short p = 0;
        float strokeWidth = boldWidth;
        int strokeIndex = -1;
        int pageColor = color;

        while (i < pointCount) {
            short x = points[i];
            // A marker closes the stroke. For -32766 its operand is read ahead as the tip length
            // p, and any other marker gives 0, before drawSegmentPoint finishes the stroke in the
            // current color.
            if ((0xffff & x) > 32767 && started) {
                started = false;
                if (x == -32766) {
                    p = points[i + 1];
                } else
                    p = 0;
                drawSegmentPoint(canvas, singlePoint, whiteDrawing, fx, fy, scale, p * unit, pageColor);
            }
            i++;

            switch (x) {
                case Short.MIN_VALUE:
                    // strokeIndex starts at -1, so the first stroke uses strokeSizes[0].
                    strokeIndex++;
                    p = 0;
                    break;
                case -32767: {
                    short flags = points[i++];
                    if ((flags & 4) == 4) {
                        pageColor = color;
                    } else if ((flags & 8) == 8) {
                        if (i + 2 >= pointCount) {
                            i += 3;
                            break;
                        }
                        pageColor = CommonUtils.makeOpaqueColor(points[i], points[i + 1], points[i + 2]);
                        i += 3;
                    }
                    break;
                }
                case -32766:
                    // A tip length seen outside an open stroke is kept in p for the final flush
                    // after the loop.
                    p = points[i];
                    i++;
                    break;
                default:
                    if (i + 1 >= pointCount) {
                        i++;
                        break;
                    }

                    if (started) {
                        fx = x * unit;
                        fy = points[i] * unit;

                        greyScale = points[i + 1];

                        // Pressure words above 10000 are replaced by 3333 before the width is
                        // estimated, both here and at the stroke's first point.
                        if (greyScale > 10000) {
                            greyScale = 3333;
                        }

                        // penPoint holds the last sampled position in y and z and its width in x;
                        // every sampling step reads and updates it.
                        float originX = penPoint.y;
                        float originY = penPoint.z;

                        float dist = CommonUtils.hypotenuse(fx - originX, fy - originY);

                        float nextWidth = PressureEstimator.adjustWidth(boldWidth, greyScale, usePressure, strokeScale);

                        // Sample points at minTouchSlop interval for adequate resolution
                        float step = 1.0f / ((int) (dist / AppSettings.minTouchSlop) + 1);

                        // Add control points
                        if (singlePoint) {
                            // The first segment may not start wider than the next width, so a fat
                            // starting dot does not swell the line.
                            if (strokeWidth > nextWidth) {
                                penPoint.x = nextWidth;
                                strokeWidth = nextWidth;
                            }
                            // The second point seeds the sampler with both ends; later points only
                            // extend it with addPoint.
                            sampler.addSegment(originX, originY, strokeWidth, fx, fy, nextWidth);
                        } else {
                            sampler.addPoint(fx, fy, nextWidth);
                        }

                        float prevW = penPoint.x;
                        float sampleX = originX, sampleY = originY;

                        // Sample intermediate points
                        for (float t = step; t < 1.0; t += step) {
                            sampler.evaluate(penPoint, t);

                            float segDist = CommonUtils.hypotenuse(penPoint.y - sampleX, penPoint.z - sampleY);
                            // Samples less than 1 pixel from the last kept one are skipped without
                            // moving the mesh forward.
                            if (segDist < 1) {
                                continue;
                            }

                            mesh.addControlPoints(sampleX, sampleY, penPoint.y, penPoint.z, segDist, penPoint.x);

                            sampleX = penPoint.y;
                            sampleY = penPoint.z;
                            prevW = penPoint.x;
                        }

                        // Sample end point
                        sampler.evaluate(penPoint, 1);
                        strokeWidth = penPoint.x;

                        // Check tail distance
                        float tailDist = CommonUtils.hypotenuse(penPoint.y - sampleX, penPoint.z - sampleY);
                        // When the end is within 1 pixel of the last kept sample, penPoint is
                        // rolled back to that sample and its width, so the next segment starts
                        // where the mesh actually ends.
                        if (tailDist >= 1) {
                            mesh.addControlPoints(sampleX, sampleY, penPoint.y, penPoint.z, tailDist, penPoint.x);
                            float dot = penPoint.x * 0.7f;

                            // Draw end cap if needed
                            if (tailDist >= dot / 4) {
                                fillPaint.setColor(pageColor);
                                fillPaint.setStrokeWidth(dot);

                                canvas.drawPoint(penPoint.y, penPoint.z, fillPaint);
                                fillPaint.setColor(pageColor);
                            }
                        } else {
                            penPoint.y = sampleX;
                            penPoint.z = sampleY;
                            penPoint.x = prevW;
                        }
                        singlePoint = false;
                    } else {
                        // The first point resets the mesh and seeds it with the point twice. Its
                        // width comes from pressure only when the pressure is non-zero and the
                        // stroke's size entry exists and is at least 3; otherwise the base width
                        // is used.
                        fx = x * unit;
                        fy = points[i] * unit;
                        greyScale = points[i + 1];
                        mesh.pointCount = 0;
                        mesh.addPoint(fx, fy);
                        mesh.addPoint(fx, fy);

                        if (greyScale != 0 && strokeIndex != -1 && strokeIndex < strokeSizes.length && strokeSizes[strokeIndex] >= 3) {
                            if (greyScale > 10000) {
                                greyScale = 3333;
                            }
                            strokeWidth = PressureEstimator.adjustWidth(boldWidth, greyScale, usePressure, strokeScale);
                        } else {
                            strokeWidth = boldWidth;
                        }
                        penPoint.set(fx, fy, strokeWidth);
                        started = true;
                        // Stays true until a second point arrives, which makes drawSegmentPoint
                        // draw a dot instead of closing the mesh.
                        singlePoint = true;
                    }
                    i += 2;
            }
        }

        if (started) { // flush the last stroke
            drawSegmentPoint(canvas, singlePoint, whiteDrawing, fx, fy, scale, p * unit, pageColor);
        }
    }

    /**
     * Finishes one pressure stroke. A single-point stroke becomes a dot; otherwise the mesh is
     * drawn, and an extra tip is added first when a tip length p is given.
     */
    private void drawSegmentPoint(Canvas canvas, boolean singlePoint, boolean whiteDrawing, float fx, float fy, float scale, float p, int pageColor) {
        // a stroke with a single point is drawn as a dot
        if (singlePoint) {
            // A stroke with a single point is drawn as a dot 1.2 times the base width, in the
            // stroke's own color.
            float boldWidth = Math.max(1, (whiteDrawing ? 1f : 0.58823526f) *
                    (AppSettings.getInstance((Context) null).boldWidth * (this.scale * scale)) * 1.2f) * AppSettings.density;
            // With setting 3, both scales 1, non-white drawing and density 2, the dot width is
            // max(1, 0.588 * 3 * 1.2) * 2, about 4.24.
            fillPaint.setColor(pageColor);
            fillPaint.setStrokeWidth(boldWidth);
            canvas.drawPoint(fx, fy, fillPaint);
            return;
        }
        float originX = penPoint.y;
        float originY = penPoint.z;
        // The tip extends the end by density * p along the line from the last sample, moving along
        // the dominant axis. A nearly vertical line (x within 1) moves only in y; a slope steeper
        // than 1 moves y and solves x; a shallower slope moves x and solves y. From (0,0) to
        // (10,5) with p 3 and density 2, k is 0.5 and the tip lands at (16,8).
        if (p > 0 && (fx != originX || fy != originY)) {
            float dx, dy;
            float w = p;
            if (Math.abs(fx - originX) < 1) {
                dx = fx;
                if (fy > originY)
                    dy = fy + AppSettings.density * w;
                else
                    dy = fy - AppSettings.density * w;
            } else {
                float k = (fy - originY) / (fx - originX);
                if (k > 1 || k < -1) {
                    if (fy > originY)
                        dy = fy + AppSettings.density * w;
                    else
                        dy = fy - AppSettings.density * w;
                    dx = originX + (dy - originY) / k;
                } else {
                    if (fx > originX)
                        dx = fx + AppSettings.density * w;
                    else
                        dx = fx - AppSettings.density * w;
                    dy = originY + k * (dx - originX);
                }
            }
            // With path rendering forced or a hardware-accelerated canvas, the tip joins the mesh
            // and everything is drawn as one smoothed path.
            if (AppSettings.forcePathRendering || (Build.VERSION.SDK_INT >= 11 && canvas.isHardwareAccelerated())) {
                mesh.addPoint(dx, dy);
                mesh.addPoint(dx, dy);
                mesh.drawSmoothedPath(canvas, path, fillPaint);
            } else {
                // On a software canvas the mesh is drawn first, then the tip point is added and
                // drawn as a triangle strip with the fading colors when the mesh holds exactly 6
                // entries.
                mesh.drawSmoothedPath(canvas, path, fillPaint);
                mesh.addPoint(dx, dy);
                if (mesh.pointCount == 6) {
                    colors[3] = colors[2] = colors[1] = colors[0] = pageColor;
                    colors[4] = colors[5] = pageColor & 0xffffff;
                    canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP, mesh.pointCount, mesh.points, 0, null, 0,
                            colors, 0, null, 0, 0, fillPaint);
                }
            }
        } else {
        	// Without a tip the mesh is drawn and the gap from the last sample to the real end
        	// point is closed with a round line, or a dot when they coincide, at the last sampled
        	// width.
        	mesh.drawSmoothedPath(canvas, path, fillPaint);
            // No tapered end: draw the last dot or a closing line
            fillPaint.setColor(pageColor);

            fillPaint.setStrokeWidth(penPoint.x);
            if (fx == originX && fy == originY) {
                canvas.drawPoint(penPoint.y, penPoint.z, fillPaint);
            } else {
                canvas.drawLine(fx, fy, originX, originY, fillPaint);
            }
            fillPaint.setColor(pageColor);
        }
    }

    /** Mesh of stroke outline points, drawn as a path or as vertices */
    private static StrokePathBuilder mesh = new StrokePathBuilder();

    /**
     * Raster renderer when usePressure is false. Nothing is drawn during the scan: each stroke's
     * points are buffered in pointBuffer with their lowest pressure, then drawTaperedEnds draws
     * the stroke at the next marker or at the end of data.
     */
    private void drawMinWidthStroke(Canvas canvas, int color, boolean whiteDrawing, float unit, float scale) {
        float strokeScale = scale * this.scale;
        float boldWidth = Math.max(1, (whiteDrawing ? 1f : 0.58823526f) *
                AppSettings.getInstance((Context) null).boldWidth * strokeScale) * AppSettings.density;

        boolean tap = false;
        short lastTip = 0;
        // Same value as Integer.MAX_VALUE, which drawTaperedEnds reads as no usable pressure.
        int minPressure = 0x7FFFFFFF;
        int i = 0;
        int pageColor = color;
        int strokeIndex = -1;

        while (i < pointCount) {
            short x = points[i];
            if ((0xffff & x) > 32767 && tap) { // a marker ends the current stroke
                tap = false;
                if (x == -32766) {
                    // The tip length for a stroke is the operand of the -32766 marker that ends
                    // it, read ahead before the switch consumes it.
                    lastTip = points[i + 1];
                } else
                    lastTip = 0;

                drawTaperedEnds(canvas, boldWidth, pageColor, lastTip * unit, minPressure, strokeScale);
            }
            i++;
            switch (x) {
                case Short.MIN_VALUE:
                    // A new stroke starts with no tip length until a -32766 marker supplies one.
                    lastTip = 0;
                    strokeIndex++;
                    break;
                case -32767: {
                    short flags = points[i++];
                    if ((flags & 4) == 4) {
                        pageColor = color;
                    } else if ((flags & 8) == 8) {
                        if (i + 2 >= pointCount) {
                            i += 3;
                            break;
                        }
                        pageColor = CommonUtils.makeOpaqueColor(points[i], points[i + 1], points[i + 2]);
                        i += 3;
                    }
                    break;
                }
                case -32766:
                    lastTip = points[i];
                    i++;
                    break;
                default:
                    if (i + 1 >= pointCount) {
                        i++;
                        break;
                    }

                    short pressure32;

                    if (tap) {
                        float fx = x * unit;
                        float fy = points[i] * unit;
                        pressure32 = points[i + 1];
                        if (pressure32 > 10000) {
                            pressure32 = 3333;
                        }

                        // Later points lower the running minimum even when the first point's
                        // pressure was zeroed, so a zero here also turns the taper off.
                        if (pressure32 < minPressure)
                            minPressure = pressure32;

                        pointBuffer.add(fx, fy, pressure32);
                    } else {
                        float fx = x * unit;
                        float fy = points[i] * unit;

                        pressure32 = points[i + 1];
                        // Each stroke restarts the buffer and the minimum. A first pressure that
                        // is zero, or whose stroke has no size entry of at least 3, is stored as 0
                        // and leaves the minimum at MAX_VALUE.
                        minPressure = Integer.MAX_VALUE;
                        pointBuffer.size = 0;

                        if (pressure32 == 0 || strokeIndex == -1 || strokeIndex >= strokeSizes.length || strokeSizes[strokeIndex] < 3)
                            pressure32 = 0;
                        else {
                            if (pressure32 > 10000) {
                                pressure32 = 3333;
                            }

                            if (pressure32 < Integer.MAX_VALUE)
                                minPressure = pressure32;
                        }

                        pointBuffer.add(fx, fy, pressure32);

                        tap = true;
                    }

                    i += 2;
                    break;
            }
        }

        // Draws the last stroke when the data ends without a closing marker.
        if (tap) {
            drawTaperedEnds(canvas, boldWidth, pageColor, lastTip * unit, minPressure, strokeScale);
        }
    }

    /**
     * Render the buffered points as a variable-width stroke
     */
    private void drawVariableWidth2(Canvas canvas, float boldWidth, int color, float scale) {
        // Expects at least one buffered point; drawTaperedEnds calls this only with nine or more
        // floats, that is three or more points.
        float penX = pointBuffer.data[0];
        float penY = pointBuffer.data[1];
        float pressure = pointBuffer.data[2];

        mesh.pointCount = 0;
        mesh.addPoint(penX, penY);
        mesh.addPoint(penX, penY);

        // Initialize the first point of the curve
        float strokeWidth = PressureEstimator.adjustWidth(boldWidth, pressure, usePressure, scale);
        penPoint.set(penX, penY, strokeWidth);

        for (int idx = 3; idx < pointBuffer.size; idx += 3) {
            penX = pointBuffer.data[idx];
            penY = pointBuffer.data[idx+1];
            pressure = pointBuffer.data[idx+2];

            float originX = penPoint.y;
            float originY = penPoint.z;

            // Distance for adaptive sampling
            float dist = CommonUtils.hypotenuse(penX - originX, penY - originY);

            // Despite its name this is a width, produced by the same width estimate as the
            // starting point.
            float nextPressure = PressureEstimator.adjustWidth(boldWidth, pressure, usePressure, scale);

            // Sample points at minTouchSlop interval for adequate curve resolution
            float step = 1.0f / ((int) (dist / AppSettings.minTouchSlop) + 1);

            // The index of the second point; only this segment seeds the sampler with both ends.
            if (idx == 3) {
                // First segment: start from the current point, never wider than the next width
                if (strokeWidth > nextPressure) {
                    penPoint.x = nextPressure;
                    strokeWidth = nextPressure;
                }
                sampler.addSegment(originX, originY, strokeWidth, penX, penY, nextPressure);
            } else {
                sampler.addPoint(penX, penY, nextPressure);
            }

            // Sample curve at regular intervals
            float prevW = penPoint.x;
            float t = step;
            float sampleX = originX, sampleY = originY;

            while(t < 1.0) {
                sampler.evaluate(penPoint, t);

                // Skip sub-pixel movements
                float segDist = CommonUtils.hypotenuse(penPoint.y - sampleX, penPoint.z - sampleY);
                // t must still advance on a skipped sample, or the loop would never end.
                if(segDist < 1){
                    t += step;
                    continue;
                }

                // Add interpolated point to mesh
                mesh.addControlPoints(sampleX, sampleY, penPoint.y, penPoint.z, segDist, penPoint.x);

                // Update tracking variables
                sampleX = penPoint.y;
                sampleY = penPoint.z;
                prevW = penPoint.x;

                t += step;
            }

            // Sample end point
            sampler.evaluate(penPoint, 1);
            strokeWidth = penPoint.x;

            // Check distance from interpolated tail to final point
            float tailDist = CommonUtils.hypotenuse(penPoint.y - sampleX, penPoint.z - sampleY);

            if (tailDist >= 1) {
                // Tail is far enough, add to mesh and draw a dot at the end
                mesh.addControlPoints(sampleX, sampleY, penPoint.y, penPoint.z, tailDist, penPoint.x);
                float dot = penPoint.x * 0.7f;

                // Draw the dot if distance is sufficient for it
                if (tailDist >= dot / 4) {
                    fillPaint.setColor(color);
                    fillPaint.setStrokeWidth(dot);

                    canvas.drawPoint(penPoint.y, penPoint.z, fillPaint);
                    fillPaint.setColor(color);
                }
            } else {
                // Tail too close, use previous position (avoid degenerate case)
                penPoint.y = sampleX;
                penPoint.z = sampleY;
                penPoint.x = prevW;
            }
        }

        // The mesh is drawn once for the whole stroke, after all segments were sampled.
        mesh.drawSmoothedPath(canvas, path, fillPaint);

        // Draw end cap at the last point
        float sampleX = penPoint.y;
        float sampleY = penPoint.z;

        fillPaint.setColor(color);

        fillPaint.setStrokeWidth(penPoint.x);
        // penX and penY now hold the last buffered point, so this closes the gap from the last
        // kept sample to the real end.
        if (penX == sampleX && penY == sampleY) {
            canvas.drawPoint(penPoint.y, penPoint.z, fillPaint);
        }else{
            canvas.drawLine(penX, penY, sampleX, sampleY, fillPaint);
        }
        fillPaint.setColor(color);
    }


    /**
     * Render the buffered points with a tapered tip at the end of the stroke,
     * walking back toward its start
     */
    private void drawTaperedEnds(Canvas canvas, float boldWidth, int color, float
            targetPressure, int minPressure, float scale) {
        // size counts floats, so 3 means one point, drawn as a dot 1.2 times the base width, and 6
        // means two points, joined by a line; 0 draws nothing.
        if (pointBuffer.size < 9) {
            // Not enough points: draw a dot or a line
            if(pointBuffer.size == 3){
                fillPaint.setStrokeWidth(1.2f * boldWidth);
                canvas.drawPoint(pointBuffer.data[0], pointBuffer.data[1],fillPaint);
            }else if(pointBuffer.size == 6){
                fillPaint.setStrokeWidth(boldWidth);
                canvas.drawLine(pointBuffer.data[0], pointBuffer.data[1],pointBuffer.data[3], pointBuffer.data[4],fillPaint);
            }
            return;
        }

        // No tip length or no pressure: draw without taper
        if (targetPressure < 0.1f || minPressure == 0 || minPressure == Integer.MAX_VALUE) {
            drawVariableWidth2(canvas, boldWidth, color, scale);
            return;
        }

        // Midpoint of the last two points
        float originX = (pointBuffer.data[pointBuffer.size - 6] +
                pointBuffer.data[pointBuffer.size - 3]) / 2;
        penPoint.y = originX;

        float originY = (pointBuffer.data[pointBuffer.size - 5] +
                pointBuffer.data[pointBuffer.size - 2]) / 2;
        penPoint.z = originY;

        float endPointX = pointBuffer.data[pointBuffer.size - 3];
        float endPointY = pointBuffer.data[pointBuffer.size - 2];

        if (endPointX == originX && endPointY == originY) {
            // Degenerate case: no direction for the tip
            drawVariableWidth2(canvas, boldWidth, color, scale);
            return;
        }

        // The tip is pushed past the end point by density * targetPressure with the same axis rule
        // as drawSegmentPoint; in the example above, with density 2 and length 3, the tip is at
        // (16,0).
        mesh.pointCount = 0;
        // Extend the end point by the tip length along the last segment
        float tipX = endPointX;
        float tipY;
        if (Math.abs(endPointX - originX) < 1) {
            if (endPointY > originY)
                tipY = endPointY + AppSettings.density * targetPressure;
            else
                tipY = endPointY - AppSettings.density * targetPressure;
        } else {
            float k = (endPointY - originY) / (endPointX - originX);
            if (k > 1 || k < -1) {
                if (endPointY > originY)
                    tipY = endPointY + AppSettings.density * targetPressure;
                else
                    tipY = endPointY - AppSettings.density * targetPressure;
                tipX = (tipY - originY) / k + originX;
            } else {
                if (endPointX > originX)
                    tipX = AppSettings.density * targetPressure + endPointX;
                else
                    tipX = endPointX - AppSettings.density * targetPressure;
                tipY = (tipX - originX) * k + originY;
            }
        }

        // size - 4 is the pressure word of the second-to-last point, since the last point fills
        // size - 3 to size - 1.
        float endPressure = pointBuffer.data[pointBuffer.size - 4];
        float delta = CommonUtils.hypotenuse(tipX - originX, tipY - originY);
        // A floor of 0.1 keeps the tip length passed to addControlPoints above zero.
        if (delta < 0.1f) {
            delta = 0.1f;
        }

        // The tip width is the larger of 0.6 times the width at the lowest pressure and max(0.75 *
        // density, boldWidth / 2); with boldWidth 4, density 2 and a width of 5 at the lowest
        // pressure that is max(3, 2) = 3.
        float tipWidth = Math.max(PressureEstimator.adjustWidth(boldWidth, minPressure, usePressure, scale) * 0.6f,
                Math.max(0.75f * AppSettings.density, boldWidth / 2));
        float targetWidth = PressureEstimator.adjustWidth(boldWidth, endPressure, usePressure, scale);

        // Interpolate between the end point and the second to last point
        sampler.addSegment(pointBuffer.data[pointBuffer.size - 3], pointBuffer.data[pointBuffer.size - 2],
                tipWidth,
                pointBuffer.data[pointBuffer.size - 6], pointBuffer.data[pointBuffer.size - 5], targetWidth);


        // Get actual width at the midpoint
        sampler.evaluate(penPoint, 1);
        float persistedWidth = penPoint.x;

        // Add first segment to mesh
        mesh.addControlPoints(tipX, tipY, originX, originY, delta, targetWidth);

        // Same split as in drawSegmentPoint: one smoothed path when path rendering is forced or
        // the canvas is hardware accelerated, otherwise a vertex strip when the mesh holds 6
        // entries.
        if (AppSettings.forcePathRendering || (Build.VERSION.SDK_INT >= 11 && canvas.isHardwareAccelerated())) {
            mesh.addPoint(tipX, tipY);
            mesh.addPoint(tipX, tipY);
            mesh.drawSmoothedPath(canvas, path, fillPaint);
        } else {
            mesh.addPoint(tipX, tipY);
            if (mesh.pointCount == 6) {
                // Software canvas: draw the tip as a triangle strip fading out at its end
                colors[3] = colors[2] = colors[1] = colors[0] = color;
                colors[4] = colors[5] = color & 0xffffff;
                canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP, mesh.pointCount, mesh.points, 0, null, 0,
                        colors, 0, null, 0, 0, fillPaint);
            }
        }

        // The mesh is reset and seeded again with the tip-to-midpoint quad so the backward walk
        // attaches to the tip.
        mesh.pointCount = 0;
        mesh.addControlPoints(tipX, tipY, originX, originY, delta, targetWidth);

        // Continue interpolating toward the START of the stroke
        boolean tap = true;
        // Walks from the third-to-last point down to the first, extending the sampler with each
        // point; widths here are estimated with pressure use switched off.
        for (int idx = pointBuffer.size - 9; idx >= 0; idx -= 3) {
            float fx = pointBuffer.data[idx];
            float fy = pointBuffer.data[idx + 1];
            float idp = pointBuffer.data[idx + 2];

            delta = CommonUtils.hypotenuse(fx - originX, fy - originY);

            float pw;
            if (tap) {
                pw = PressureEstimator.adjustWidth(boldWidth, idp, false, scale);

                if (pw < persistedWidth * 1.8f) {
                    tap = false;
                    pw = PressureEstimator.adjustWidth(boldWidth, idp, false, scale);
                }
            } else {
                pw = PressureEstimator.adjustWidth(boldWidth, idp, false, scale);
            }

            // Sample points at minTouchSlop interval for adequate resolution
            float step = 1.0f / ((int) (delta / AppSettings.minTouchSlop) + 1);

            sampler.addPoint(fx, fy, pw);

            // Sample curve at regular intervals
            float prevW = penPoint.x;
            float t = step;

            // Unlike drawVariableWidth2, the origin itself moves to each kept sample, so distances
            // are measured from the mesh's current end.
            while(t < 1.0) {
                sampler.evaluate(penPoint, t);

                // Skip sub-pixel movements
                float segDist = CommonUtils.hypotenuse(penPoint.y - originX, penPoint.z - originY);
                if(segDist < 1){
                    t += step;
                    continue;
                }

                // Add interpolated point to mesh
                mesh.addControlPoints(originX, originY, penPoint.y, penPoint.z, segDist, penPoint.x);

                // Update tracking variables
                originX = penPoint.y;
                originY = penPoint.z;
                prevW = penPoint.x;

                t += step;
            }

            // Sample end point
            sampler.evaluate(penPoint, 1);
            persistedWidth = penPoint.x;

            // Check distance from interpolated tail to final point
            float tailDist = CommonUtils.hypotenuse(penPoint.y - originX, penPoint.z - originY);

            // A tail of at least 1 pixel becomes the new origin; a shorter one rolls penPoint back
            // to the origin and the last kept width.
            if (tailDist >= 1) {
                // Tail is far enough, add to mesh and draw a dot at the end
                mesh.addControlPoints(originX, originY, penPoint.y, penPoint.z, tailDist, penPoint.x);
                float dot = penPoint.x * 0.7f;

                // Draw the dot if distance is sufficient for it
                if (tailDist >= dot / 4) {
                    fillPaint.setColor(color);
                    fillPaint.setStrokeWidth(dot);

                    canvas.drawPoint(penPoint.y, penPoint.z, fillPaint);
                    fillPaint.setColor(color);
                }
                originX = penPoint.y;
                originY = penPoint.z;
            } else {
                // Tail too close, use previous position (avoid degenerate case)
                penPoint.y = originX;
                penPoint.z = originY;
                penPoint.x = prevW;
            }

        }

        // The walked mesh is drawn, then the gap from the last sample to the first buffered point
        // is closed with a round line or dot.
        mesh.drawSmoothedPath(canvas, path, fillPaint);

        float startX = pointBuffer.data[0];
        float startY = pointBuffer.data[1];

        fillPaint.setColor(color);

        fillPaint.setStrokeWidth(penPoint.x);
        if(startX == penPoint.y && startY == penPoint.z){
            canvas.drawPoint(penPoint.y, penPoint.z, fillPaint);
        }else{
            canvas.drawLine(startX, startY, penPoint.y, penPoint.z, fillPaint);
        }

        fillPaint.setColor(color);
    }

    /**
     * @return stroke width
     */
    public final int getPixelWidth() {
        // Rounded to the nearest pixel: 7 units at lineWidth 1.5 gives 10.5 + 0.5, which truncates
        // to 11.
        return (int) (widthUnits * lineWidth + 0.5f);
    }

    /**
     * @return stroke height
     */
    public final float getPixelHeight() {
        // Unlike the width, height and depth are returned unrounded.
        return heightUnits * lineWidth;
    }

    /**
     * @return stroke depth
     */
    public final float getPixelDepth() {
        return depthUnits * lineWidth;
    }

    /**
     * Returns whether the stroke's scale changed. Changes within 1% are ignored. Otherwise
     * lineWidth grows by the ratio; scale 2 becoming 3 turns a lineWidth of 10 into 15. A cached
     * outline is transformed with the caller's matrix, which is overwritten with the ratio.
     */
    public final boolean applyScale(float scale, Matrix matrix) {
        boolean changed;
        if (refSize == 0) {
            this.scale = scale;
            changed = true;
        } else {
            // A zero scale is treated as 1.
            if (scale == 0)
                scale = 1;
            float ratio = scale / this.scale;
            if (ratio < 1.01 && ratio > 0.99)
                changed = false;
            else {
                this.scale = scale;
                lineWidth *= ratio;
                if (transformed) {
                    matrix.setScale(ratio, ratio);
                    if (segments != null) {
                        for (PathNode s = segments; s != null; s = s.next)
                            s.path.transform(matrix);
                    } else {
                        path.transform(matrix);
                    }
                }
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Sets lineWidth to scale * zoom * 26.28 * density / refSize; with scale 1, zoom 1, density 2
     * and refSize 50 that is about 1.05.
     */
    public final void rescale(float zoom) {
        float newLineWidth = scale * zoom * 26.28f * AppSettings.density / refSize;
        if (transformed) {
            float ratio = newLineWidth / lineWidth;
            // Within 1% the new width is not stored either, so lineWidth and the cached outline
            // stay consistent.
            if (ratio < 1.01 && ratio > 0.99) {
                return;
            }
            lineWidth = newLineWidth;
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            if (segments != null) {
                for (PathNode s = segments; s != null; s = s.next)
                    s.path.transform(matrix);
            } else {
                path.transform(matrix);
            }
        } else
            lineWidth = newLineWidth;
    }

    /**
     * Returns copy() without calling Object.clone, so the result shares the point arrays like any
     * copy.
     */
    @Override
    public final Object clone() {
        return copy();
    }
}
