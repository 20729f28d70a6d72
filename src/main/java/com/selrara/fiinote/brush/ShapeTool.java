/*
 * Provides the shared behaviour of two-point shape tools, whose PathShape elements are defined by
 * a start and an end point stored in points[0..3]. A stroke begins with isHitAt or beginDrag,
 * which record the pointer origin in lastX/lastY. isInRegion or isInArea then write the end point
 * and call the subclass's updatePoints to rebuild the path. Drawing splits into a fill-then-stroke
 * pass, highlight and shadow passes, erase passes, and colour-keyed maps where each shape or
 * control point is painted in a distinct opaque colour. dragHandle and dragSnappedHandle move one
 * control point and rely on grab state that the first call stores and later calls read.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.PooledPoint;
import com.selrara.fiinote.brush.model.VectorElement;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.util.NodeList;

/**
 * Subclasses supply only updatePoints, which turns the two stored points into the shape's path.
 */
public abstract class ShapeTool extends Brush {
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint fillPaint = new Paint();
    protected Paint pointPaint = new Paint();
    /**
     * Position of the grabbed control point at drag start; for filled types it is mapped through
     * the shape matrix into canvas space.
     */
    public final float[] grabPoint = new float[2];
    /**
     * Unmapped original coordinates of the grabbed point, which dragSnappedHandle writes back
     * before recording undo.
     */
    private float grabX;
    private float grabY;
    /**
     * Inverse of the shape matrix taken at drag start, used to map a moved point back into the
     * shape's local coordinates.
     */
    private Matrix inverseMatrix = new Matrix();
    /**
     * Pointer position where the current stroke or drag began; it is the origin of every
     * displacement and of the 1dp movement threshold.
     */
    public float lastX;
    public float lastY;
    /**
     * Preview element created on the first drawStroke call and reused on every later one.
     */
    private PathShape handleShape;
    /**
     * Half-transparent mid-grey drawn over filled or labelled shapes in drawText.
     */
    private Paint highlightPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint boundsPaint = new Paint();
    /**
     * Fully transparent colour used with SRC mode, so drawing with it writes zero-alpha pixels and
     * erases instead of blending.
     */
    protected Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF textBounds = new RectF();
    private RectF bounds = new RectF();

    protected ShapeTool(int i, boolean z, int i2, int i3, int i4) {
        super(i, 0.3f, 20.0f, i4, i2, false, true, true, z, i3);
        // Starts at 1; applyConfig later replaces it with the defGrid setting.
        this.cachedKey = 1;
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.pointPaint.setStyle(Paint.Style.FILL);
        this.boundsPaint.setStyle(Paint.Style.FILL);
        this.clearPaint.setStyle(Paint.Style.FILL);
        this.clearPaint.setColor(0);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        this.highlightPaint2.setStyle(Paint.Style.FILL);
        this.highlightPaint2.setColor(0x80808080);
    }

    public abstract void updatePoints(PathShape shape);

    /**
     * The fill colour is set only when the alpha byte of arrowType is nonzero; otherwise fillPaint
     * keeps its previous colour, which matches drawTextWithFlag filling under the same condition.
     */
    protected void applyPaint(PathShape shape) {
        // The top byte of arrowType acts both as the "has fill" flag and as the fill's alpha, e.g.
        // 0x1000FF00 gives a green fill at alpha 0x10.
        if ((shape.arrowType & 0xff000000) != 0) {
            this.fillPaint.setColor(shape.arrowType);
        }
        this.strokePaint.setColor(shape.color);
        this.strokePaint.setStrokeWidth(shape.strokeWidth);
    }

    @Override
    public Element createElement(int color, float[] points, float hitTolerance) {
        // The low 24 bits of the colour are combined with the tool's alpha in the top byte, and
        // the width is scaled by density and divided by the tolerance, e.g. width 4, density 2,
        // tolerance 1 gives a stroke width of 8.
        PathShape shape = new PathShape(this.type, (color & 0xffffff) | (this.alpha << 24), (this.width * AppSettings.density) / hitTolerance, this.color, points, true, null, false);
        if (this.active && AppSettings.getInstance(null).autoFill) {
            // With autoFill, the fill takes the stroke's RGB at alpha 0x10, so it is faint.
            shape.arrowType = 0x10000000 | (color & 0xffffff);
        }
        return shape;
    }

    @Override
    public void applyConfig(int arrowType, Context context, BrushPrefs config) {
        // Colour, opacity and size come from the preferences for the given type, with the tool's
        // current values passed along.
        this.color = config.getLineStyle(arrowType, getColor());
        this.alpha = config.getOpacity(arrowType, getAlpha());
        this.width = config.getPaintSize(arrowType, getWidth());
        this.cachedKey = AppSettings.getInstance(null).defGrid;
    }

    @Override
    public float getSize(Element element) {
        // The stroke width plus one pixel, used as the minimum width for highlight, erase and
        // hit-map passes.
        return 1.0f + ((PathShape) element).strokeWidth;
    }

    // Returns the position of the node at the same rounded coordinates, or -1.
    private static int indexOfPoint(NodeList list, PooledPoint point) {
        int i = 0;
        Object obj = list.head;
        while (obj != null) {
            // Adding 0.5 and truncating rounds non-negative coordinates to the nearest integer, so
            // 2.6 and 3.4 both compare as 3.
            if (((int) (((PooledPoint) obj).x + 0.5f)) == ((int) (point.x + 0.5f)) && ((int) (((PooledPoint) obj).y + 0.5f)) == ((int) (point.y + 0.5f))) {
                return i;
            }
            i++;
            obj = ((PooledPoint) obj).next;
        }
        return -1;
    }

    @Override
    public final void drawStroke(Context context, BrushRegistry brushstatemgr, Canvas canvas, int width, int height, int color, int fillColor, float strokeWidth, int styleFlags, Path path) {
        if (this.handleShape == null) {
            this.handleShape = (PathShape) createElement(color, new float[8], 1.0f);
            this.handleShape.arrowType = fillColor;
            this.handleShape.strokeWidth = strokeWidth;
            this.handleShape.styleFlags = styleFlags;
            float height2;
            float width2;
            // Tools registered as ElementUtils get a horizontal sample through the vertical
            // middle; the others get a diagonal from 3dp below the top to 3dp above the bottom.
            if (BrushRegistry.DEFAULT_INSTANCE.getTool(this.type) instanceof ElementUtils) {
                width2 = height / 2.0f;
                height2 = width2;
            } else {
                width2 = 3.0f * AppSettings.density;
                height2 = height - (AppSettings.density * 3.0f);
            }
            // isHitAt sets the start point 15dp from the left and records it in lastX/lastY, so
            // isInRegion sets the end 15dp from the right only if it lies at least 1dp away on
            // some axis.
            isHitAt(this.handleShape, AppSettings.density * 15.0f, width2, 0, 1.0f);
            isInRegion(this.handleShape, true, width - (AppSettings.density * 15.0f), height2);
        } else {
            this.handleShape.color = color;
            this.handleShape.arrowType = fillColor;
            this.handleShape.strokeWidth = strokeWidth;
            // Vector elements keep the styleFlags they already have.
            if (!(this.handleShape instanceof VectorElement)) {
                this.handleShape.styleFlags = styleFlags;
            }
            if (!this.solid) {
                this.handleShape.refresh();
            }
        }
        // Filled and stroked through the same path that draws document shapes.
        drawTextWithFlag(context, brushstatemgr, canvas, this.handleShape, path, 1.0f, null, null, false, 1, false);
    }

    @Override
    public void drawElement(Context context, BrushRegistry state, Canvas canvas, Element element, Path selPath, float hitTolerance) {
        PathShape shape = (PathShape) element;
        // The highlight width is at least the shape's size, and otherwise 10dp or 20dp divided by
        // the tolerance, depending on narrowSelection; e.g. density 2, tolerance 2 and the wide
        // setting give 20.
        this.highlightPaint.setStrokeWidth(Math.max(getSize(element), ((float) (AppSettings.getInstance(null).narrowSelection ? 10 : 20)) * AppSettings.density / hitTolerance));
        canvas.drawPath(shape.path, this.highlightPaint);
    }

    @Override
    public void drawText(Context context, BrushRegistry state, Canvas canvas, Element element, Path selPath, float hitTolerance, String text, String text2, boolean scale, int mode) {
        PathShape shape = (PathShape) element;
        // Filled or labelled shapes are drawn normally, then covered with the grey overlay, then
        // get their label text on top.
        if ((shape.arrowType & 0xff000000) != 0 || shape.hasLabel()) {
            drawTextWithFlag(context, state, canvas, element, selPath, hitTolerance, text, text2, scale, mode, false);
            canvas.drawPath(shape.path, this.highlightPaint2);
            ShapeTool.drawTextShape(state.imageTool, canvas, shape, hitTolerance, scale, mode);
            return;
        }
        // Unfilled shapes get a shadow outline 5dp (scaled by tolerance) wider than the stroke,
        // drawn first so the shape itself lands on top.
        this.shadowPaint.setStrokeWidth(getSize(element) + ((5.0f * AppSettings.density) / hitTolerance));
        canvas.drawPath(shape.path, this.shadowPaint);
        drawTextWithFlag(context, state, canvas, element, selPath, hitTolerance, text, text2, scale, mode, false);
    }

    @Override
    public void drawTextWithFlag(Context context, BrushRegistry state, Canvas canvas, Element element, Path selPath, float hitTolerance, String text, String text2, boolean scale, int mode, boolean flag) {
        PathShape shape = (PathShape) element;
        applyPaint(shape);
        if ((shape.arrowType & 0xff000000) != 0) {
            canvas.drawPath(shape.path, this.fillPaint);
        }
        applyDashEffect(shape, this.strokePaint);
        canvas.drawPath(shape.path, this.strokePaint);
    }

    @Override
    public void drawShape(Context context, BrushRegistry brushstatemgr, Canvas canvas, Element element, Path path, int color, float strokeWidth) {
        PathShape shape = (PathShape) element;
        // Filled or labelled shapes are painted as solid areas; the others are painted as an
        // outline at least strokeWidth wide.
        if ((shape.arrowType & 0xff000000) != 0 || shape.hasLabel()) {
            this.boundsPaint.setColor(-16777216 + color);
            canvas.drawPath(shape.path, this.boundsPaint);
            RectF rectF = this.textBounds;
            // A label with positive height gives a rectangle from minX across pixelWidth, centred
            // vertically on centerY, e.g. centerY 100 and label height 40 give 80..120.
            boolean hasText = (shape.label != null && shape.label.height > 0) ? true : false;
            if (hasText) {
                rectF.left = shape.minX();
                rectF.right = shape.pixelWidth + rectF.left;
                float centerY = ((float) shape.centerY());
                rectF.top = centerY - ((float) (shape.label.height / 2));
                rectF.bottom = centerY + ((float) (shape.label.height / 2));
            }
            if (hasText) {
                // Without a fill, the text rectangle is grown by half the stroke width on every
                // side, e.g. max(5, 3) / 2 = 2.5, so it also covers the outline around the label.
                if ((shape.arrowType & 0xff000000) == 0) {
                    float inset = Math.max(getSize(element), strokeWidth) / 2.0f;
                    this.textBounds.inset(-inset, -inset);
                }
                // The caller's path is reused as scratch; the rectangle is in the shape's local
                // coordinates, so it is transformed by the shape matrix before drawing.
                path.rewind();
                path.addRect(this.textBounds, Path.Direction.CCW);
                path.transform(shape.matrix);
                canvas.drawPath(path, this.boundsPaint);
                return;
            }
            return;
        }
        this.basePaint.setColor(-16777216 + color);
        this.basePaint.setStrokeWidth(Math.max(getSize(element), strokeWidth));
        canvas.drawPath(shape.path, this.basePaint);
    }

    @Override
    public final boolean isPattern() {
        return true;
    }

    @Override
    public final boolean isHitAt(Element element, float x, float y, int pointer, float zoom) {
        PathShape shape = (PathShape) element;
        // Room for four floats lets isInRegion and isInArea later write the end point without
        // growing the array.
        shape.ensureCapacity(4);
        shape.pointCount = 2;
        shape.points[0] = x;
        shape.points[1] = y;
        this.lastX = x;
        this.lastY = y;
        applyPaint(shape);
        applyDashEffect(shape, this.strokePaint);
        return true;
    }

    /**
     * Moves one control point in two phases: a first call captures the grab state, and later calls
     * place the point at its grab position plus the pointer displacement.
     */
    public final boolean dragHandle(PathShape shape, int point, boolean first, float toX, float toY) {
        // For images, only control points 0 and 1 can be dragged.
        if ((shape instanceof ImageElement) && point >= 2) {
            return false;
        }
        // A first call is ignored until the pointer has moved at least 1dp from lastX/lastY; later
        // calls always proceed.
        if (!first || Math.abs(this.lastX - toX) >= AppSettings.density * 1.0f || Math.abs(this.lastY - toY) >= AppSettings.density * 1.0f) {
            if (first) {
                this.lastX = toX;
                this.lastY = toY;
                this.grabX = shape.points[point * 2];
                this.grabPoint[0] = this.grabX;
                this.grabY = shape.points[(point * 2) + 1];
                this.grabPoint[1] = this.grabY;
                if (DrawTool.isFilledType(shape)) {
                    shape.matrix.mapPoints(this.grabPoint);
                    shape.matrix.invert(this.inverseMatrix);
                }
            } else {
                // E.g. a grab point at (50,50), a drag that began at (200,300) and a pointer now
                // at (210,290) give (60,40), in the same space as grabPoint.
                shape.points[point * 2] = this.grabPoint[0] + toX - this.lastX;
                shape.points[(point * 2) + 1] = this.grabPoint[1] + toY - this.lastY;
                if (DrawTool.isFilledType(shape)) {
                    // Maps only this one point, in place, back into the shape's local coordinates.
                    this.inverseMatrix.mapPoints(shape.points, point * 2, shape.points, point * 2, 1);
                }
                shape.refresh();
            }
            return true;
        }
        return false;
    }

    /**
     * Commits a handle drag: it returns false without changing anything when the note is locked or
     * on a first call.
     */
    public final boolean dragSnappedHandle(FiiNoteBase notepadActivity, PathShape shape, int point, boolean first, float toX, float toY, NodeList nodesToMove) {
        if (notepadActivity.locked) {
            return false;
        }
        if (first) {
            return false;
        }
        // The point goes back to its drag-start position before the undo manager records the
        // shape, and the new position is written only afterwards.
        shape.points[point * 2] = this.grabX;
        shape.points[(point * 2) + 1] = this.grabY;
        shape.refresh();
        // Movement under 1dp on both axes leaves the point at its original position and returns
        // false.
        if (Math.abs(this.lastX - toX) >= 1.0f * AppSettings.density || Math.abs(this.lastY - toY) >= AppSettings.density * 1.0f) {
            NodeList nodesBeforeMove = new NodeList();
            // The shape's points before the move are gathered only when there are nodes whose
            // attached lines may need to follow.
            if (nodesToMove.size > 0) {
                shape.onAttach(nodesBeforeMove, true);
            }
            notepadActivity.undoManager.recordPenStyle(shape, null);
            shape.points[point * 2] = this.grabPoint[0] + toX - this.lastX;
            shape.points[(point * 2) + 1] = this.grabPoint[1] + toY - this.lastY;
            // Attached line ends follow only for filled types; for other types only the dragged
            // point moves.
            if (DrawTool.isFilledType(shape)) {
                this.inverseMatrix.mapPoints(shape.points, point * 2, shape.points, point * 2, 1);
                if (nodesToMove.size > 0) {
                    // The after list is read by the same index as the before list, so a node's
                    // moved position is found by its position in the before list.
                    NodeList nodesAfterMove = new NodeList();
                    shape.onAttach(nodesAfterMove, true);
                    // Move the ends of unselected lines that were attached to the shape's nodes along with them.
                    for (Element element = (Element) AppSettings.activeBase.document.head; element != null; element = (Element) element.next) {
                        // Candidates are unselected elements of type 1, type 2 or non-smooth type
                        // 11 that hold at least two points.
                        if (!element.selected && nodesToMove.size > 0 && (element.type == 1 || element.type == 2 || (element.type == 11 && !((PathShape) element).smooth)) && ((PathShape) element).pointCount >= 4) {
                            // Looks for the first node whose rounded position equals the element's
                            // first point, and stops after that node whether or not a moved
                            // position was found.
                            PooledPoint node = (PooledPoint) nodesToMove.head;
                            while (node != null) {
                                if (((int) (((PathShape) element).points[0] + 0.5f)) != ((int) (node.x + 0.5f)) || ((int) (((PathShape) element).points[1] + 0.5f)) != ((int) (node.y + 0.5f))) {
                                    node = (PooledPoint) node.next;
                                    continue;
                                }
                                int indexOfPoint = indexOfPoint(nodesBeforeMove, node);
                                if (indexOfPoint != -1) {
                                    PooledPoint movedPoint = (PooledPoint) nodesAfterMove.get(indexOfPoint);
                                    if (movedPoint != null) {
                                        notepadActivity.undoManager.recordPenStyle(element, null);
                                        // A type-1 element is reduced to its first and last points
                                        // and relabelled type 2 before its end moves, e.g. [0,0,
                                        // 5,5, 10,10] becomes [0,0, 10,10] with pointCount 4.
                                        if (element.type == 1) {
                                            ((PathShape) element).points[2] = ((PathShape) element).points[((PathShape) element).pointCount - 2];
                                            ((PathShape) element).points[3] = ((PathShape) element).points[((PathShape) element).pointCount - 1];
                                            ((PathShape) element).pointCount = 4;
                                            element.type = 2;
                                        }
                                        ((PathShape) element).points[0] = movedPoint.x;
                                        ((PathShape) element).points[1] = movedPoint.y;
                                        ((PathShape) element).refresh();
                                    }
                                }
                                break;
                            }
                            // The same lookup is repeated for the element's last point, which
                            // after the type-1 reduction is points[2..3].
                            for (PooledPoint endNode = (PooledPoint) nodesToMove.head; endNode != null; endNode = (PooledPoint) endNode.next) {
                                if (((int) (((PathShape) element).points[((PathShape) element).pointCount - 2] + 0.5f)) == ((int) (endNode.x + 0.5f)) && ((int) (((PathShape) element).points[((PathShape) element).pointCount - 1] + 0.5f)) == ((int) (endNode.y + 0.5f))) {
                                    int indexOfPoint2 = indexOfPoint(nodesBeforeMove, endNode);
                                    if (indexOfPoint2 != -1) {
                                        PooledPoint movedPoint2 = (PooledPoint) nodesAfterMove.get(indexOfPoint2);
                                        if (movedPoint2 != null) {
                                            notepadActivity.undoManager.recordPenStyle(element, null);
                                            if (element.type == 1) {
                                                ((PathShape) element).points[2] = ((PathShape) element).points[((PathShape) element).pointCount - 2];
                                                ((PathShape) element).points[3] = ((PathShape) element).points[((PathShape) element).pointCount - 1];
                                                ((PathShape) element).pointCount = 4;
                                                element.type = 2;
                                            }
                                            ((PathShape) element).points[((PathShape) element).pointCount - 2] = movedPoint2.x;
                                            ((PathShape) element).points[((PathShape) element).pointCount - 1] = movedPoint2.y;
                                            ((PathShape) element).refresh();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Both temporary lists are returned to the point pool.
                    PooledPoint.recycle(nodesBeforeMove);
                    PooledPoint.recycle(nodesAfterMove);
                }
            }
            shape.refresh();
            // Marks the active document as changed after the committed move.
            AppSettings.activeBase.document.markDirty(AppSettings.activeBase);
            return true;
        }
        return false;
    }

    @Override
    public boolean isInRegion(Element element, boolean first, float toX, float toY) {
        PathShape shape = (PathShape) element;
        // E.g. at density 2, a move of (1.5, 1.9) is below 2 on both axes and is ignored.
        if (Math.abs(this.lastX - toX) < AppSettings.density * 1.0f && Math.abs(this.lastY - toY) < AppSettings.density * 1.0f) {
            return false;
        }
        shape.ensureCapacity(4);
        shape.pointCount = 4;
        shape.points[2] = toX;
        shape.points[3] = toY;
        updatePoints(shape);
        return true;
    }

    @Override
    public boolean isInArea(Element element, boolean first, float toX, float toY, int offsetY, Rect rect, Canvas snapMgr, Path path, float h) {
        // Unlike isInRegion, the 1dp threshold applies only to the first call; later calls always
        // update the end point.
        if (first && Math.abs(this.lastX - toX) < AppSettings.density * 1.0f && Math.abs(this.lastY - toY) < AppSettings.density * 1.0f) {
            return false;
        }
        PathShape shape = (PathShape) element;
        shape.ensureCapacity(4);
        shape.pointCount = 4;
        shape.points[2] = toX;
        shape.points[3] = toY;
        updatePoints(shape);
        return true;
    }

    @Override
    public boolean hitTest(Bitmap arrowWidthStroke, Element element, float centerX, float centerY, int leftX, int rightY) {
        int startX = 0;
        PathShape shape = (PathShape) element;
        // ElementUtils tools, and filled or labelled shapes, are tested only at the centre of
        // their path bounds.
        if (BrushRegistry.DEFAULT_INSTANCE.getTool(shape.type) instanceof ElementUtils) {
            shape.path.computeBounds(this.bounds, false);
            return isRedPixelAt(arrowWidthStroke, this.bounds.centerX(), this.bounds.centerY(), centerX, centerY, leftX, rightY);
        } else if ((shape.arrowType & 0xff000000) != 0 || shape.hasLabel()) {
            shape.path.computeBounds(this.bounds, false);
            return isRedPixelAt(arrowWidthStroke, this.bounds.centerX(), this.bounds.centerY(), centerX, centerY, leftX, rightY);
        } else {
            int i;
            float[] pts;
            if (shape.type == 11) {
                // Smooth type-11 points are copied before mapping through the matrix, so the
                // stored points are not changed; non-smooth ones are tested unmapped.
                if (shape.smooth) {
                    pts = new float[shape.pointCount];
                    for (i = 0; i < shape.pointCount; i++) {
                        pts[i] = shape.points[i];
                    }
                    shape.matrix.mapPoints(pts);
                    while (startX < pts.length) {
                        if (isRedPixelAt(arrowWidthStroke, pts[startX], pts[startX + 1], centerX, centerY, leftX, rightY)) {
                            return true;
                        }
                        startX += 2;
                    }
                } else {
                    startX = 0;
                    while (startX < shape.pointCount) {
                        if (isRedPixelAt(arrowWidthStroke, shape.points[startX], shape.points[startX + 1], centerX, centerY, leftX, rightY)) {
                            return true;
                        }
                        startX += 2;
                    }
                }
            } else if (shape.type == 3) {
                if (shape.pointCount == 4) {
                    // The four corners of the box spanned by the two points, e.g. (10,20) and
                    // (50,80) give (10,20), (10,80), (50,20) and (50,80).
                    pts = new float[]{shape.points[0], shape.points[1], shape.points[0], shape.points[3], shape.points[2], shape.points[1], shape.points[2], shape.points[3]};
                    shape.matrix.mapPoints(pts);
                    for (i = 0; i < 8; i += 2) {
                        if (isRedPixelAt(arrowWidthStroke, pts[i], pts[i + 1], centerX, centerY, leftX, rightY)) {
                            return true;
                        }
                    }
                }
            } else if (shape.type == 4 && shape.pointCount == 4) {
                // The midpoints of the box's four sides, e.g. (10,20) and (50,80) give (10,50),
                // (50,50), (30,20) and (30,80).
                pts = new float[]{shape.points[0], (shape.points[1] + shape.points[3]) / 2.0f, shape.points[2], (shape.points[1] + shape.points[3]) / 2.0f, (shape.points[0] + shape.points[2]) / 2.0f, shape.points[1], (shape.points[0] + shape.points[2]) / 2.0f, shape.points[3]};
                shape.matrix.mapPoints(pts);
                for (i = 0; i < 8; i += 2) {
                    if (isRedPixelAt(arrowWidthStroke, pts[i], pts[i + 1], centerX, centerY, leftX, rightY)) {
                        return true;
                    }
                }
            }
            // Any other type, or a type 3 or 4 shape without exactly two points, never hits.
            return false;
        }
    }

    @Override
    public void drawSelection(Context context, BrushRegistry state, Canvas canvas, Element element, Path selPath, float zoom) {
        PathShape shape = (PathShape) element;
        if ((shape.arrowType & 0xff000000) != 0 || shape.hasLabel()) {
            canvas.drawPath(shape.path, this.clearPaint);
        }
        this.erasePaint.setStrokeWidth(Math.max(getSize(element), ((float) (AppSettings.getInstance(null).narrowSelection ? 10 : 20)) * AppSettings.density / zoom) - hitTolerance(zoom));
        canvas.drawPath(shape.path, this.erasePaint);
    }

    /**
     * Records the pointer origin and prepares the stroke paint without touching the shape's
     * points.
     */
    public final void beginDrag(Element element, float toX, float toY) {
        PathShape shape = (PathShape) element;
        this.lastX = toX;
        this.lastY = toY;
        applyPaint(shape);
        applyDashEffect(shape, this.strokePaint);
    }

    /**
     * Sizes and widths are divided by h so the ring keeps a constant on-screen size at any zoom.
     */
    public static void drawCursor(Canvas canvas, float toX, float toY, float h) {
        Paints.roundPaint.setColor(-3367568);
        Paints.roundPaint.setStrokeWidth((5.0f * AppSettings.density) / h);
        canvas.drawCircle(toX, toY, (35.0f * AppSettings.density) / h, Paints.roundPaint);
    }

    /**
     * Draws each control point as an 8dp circle filled in a colour contrasting with colorFg and
     * outlined in colorFg.
     */
    public static void drawHandles(Canvas canvas, Element element, float h) {
        int i;
        float[] pts;
        PathShape shape = (PathShape) element;
        // For filled types, the points are mapped through the matrix into a new array, so the
        // stored points keep their local coordinates.
        if (DrawTool.isFilledType(shape)) {
            float[] points = new float[shape.pointCount];
            shape.matrix.mapPoints(points, 0, shape.points, 0, shape.pointCount / 2);
            pts = points;
        } else {
            pts = shape.points;
        }
        Paints.roundPaint.setColor(Paints.colorFg);
        Paints.roundPaint.setStrokeWidth(1.5f * AppSettings.density / h);
        // White fill when the foreground is opaque black, black fill otherwise.
        Paints.solidFillPaint.setColor(Paints.colorFg == -16777216 ? -1 : -16777216);
        for (i = 0; i < shape.pointCount; i += 2) {
            canvas.drawCircle(pts[i], pts[i + 1], (8.0f * AppSettings.density) / h, Paints.solidFillPaint);
            canvas.drawCircle(pts[i], pts[i + 1], (8.0f * AppSettings.density) / h, Paints.roundPaint);
        }
    }

    /**
     * Lays out the label at the shape's pixel width and stores its height in unscaled units, e.g.
     * a 90px layout at tolerance 2 gives 45.
     */
    public static void drawTextShape(TextTool texttool, Canvas canvas, PathShape shape, float hitTolerance, boolean useExtraShade, int strokeWidth) {
        if (shape.hasLabel()) {
            shape.label.width = shape.pixelWidth;
            Layout layout = shape.label.buildLayout(hitTolerance, useExtraShade, strokeWidth, texttool.textPaint);
            shape.label.height = (int) ((((float) layout.getHeight()) / hitTolerance) + 0.5f);
            shape.label.matrix.set(shape.matrix);
            // Positions the text at minX and vertically centred on centerY within the shape's own
            // transform; this stored height is the one drawShape uses for the text rectangle.
            shape.label.matrix.preTranslate((float) shape.minX(), (float) (shape.centerY() - (shape.label.height / 2)));
            texttool.drawTextLayout(canvas, shape.label, hitTolerance, useExtraShade, strokeWidth);
        }
    }

    /**
     * Paints each control point as a 14dp disc in its own opaque colour, counting up from i, and
     * returns the next unused value; e.g. i=5 with two points uses 0xFF000005 and 0xFF000006 and
     * returns 7.
     */
    public final int drawColoredPoints(Canvas canvas, Element element, int i, float h) {
        float[] pts;
        PathShape shape = (PathShape) element;
        if (DrawTool.isFilledType(shape)) {
            float[] points = new float[shape.pointCount];
            shape.matrix.mapPoints(points, 0, shape.points, 0, shape.pointCount / 2);
            pts = points;
        } else {
            pts = shape.points;
        }
        for (int i2 = 0; i2 < shape.pointCount; i2 += 2) {
            this.pointPaint.setColor(-16777216 + i);
            canvas.drawCircle(pts[i2], pts[i2 + 1], (14.0f * AppSettings.density) / h, this.pointPaint);
            i++;
        }
        return i;
    }

    @Override
    public void attach(Element element) {
        PathShape shape = (PathShape) element;
        if (shape.pointCount == 4) {
            updatePoints(shape);
            if (DrawTool.isFilledType(shape)) {
                shape.path.transform(shape.matrix);
                shape.updateBounds();
            }
        }
    }
}
