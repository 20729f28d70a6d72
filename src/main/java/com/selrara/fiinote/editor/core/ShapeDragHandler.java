/*
 * Moves a control point of a path shape under one pointer and, when the finger lifts, pulls the
 * result onto a nearby endpoint or a grid. begin converts the touch to document coordinates,
 * gathers snap candidates into pointsA and the shape's joined endpoints into pointsB, then starts
 * the tool's drag. onTouch must follow begin, since it ignores events while active is false; moves
 * feed the tool live positions, up applies snapping, and cancel calls reset. While active, draw
 * overlays both point lists, the shape and a cursor.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.ImagePen;
import com.selrara.fiinote.brush.ShapeTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.PooledPoint;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.NodeList;

// 拖动图形的控制点，松手时吸附到端点或网格。
public final class ShapeDragHandler {
    public PathShape shape;
    public ShapeTool tool;
    public boolean active;
    /**
     * True from begin until the first move the tool accepts; up only snaps once this is false.
     */
    private boolean pressed;
    private int pointerId;
    /**
     * Set when a drag refreshed the renderer's canvas, so reset knows to discard the trailing
     * shapes it drew.
     */
    private boolean moved;
    /**
     * Last pointer position in document coordinates, where draw places the cursor.
     */
    private float startX;
    private float startY;

    // 可供吸附的端点。
    private NodeList pointsA = new NodeList();
    // 被拖动 shape 上与其它线条端点相连的端点。
    private NodeList pointsB = new NodeList();
    private final FiiNote host;
    private final Editor editor;

    protected ShapeDragHandler(FiiNote host, Editor editor) {
        this.host = host;
        this.editor = editor;
    }

    /**
     * Ends the drag without committing; shapes already pushed to the renderer by a move are
     * dropped again.
     */
    public final void reset() {
        this.pressed = false;
        this.active = false;
        if (this.moved) {
            this.editor.renderer.discardTrailingShapes();
            this.moved = false;
        }
    }

    public final void draw(Canvas canvas, float zoom) {
        if (this.active) {
            canvas.save();
            // Offsets by the left gutter and margin and by the note's vertical scroll before
            // scaling, so points stored in document units land under the finger.
            canvas.translate((14.0F + AppSettings.currentNote.getMarginLeft() * zoom) * AppSettings.density,
                    0 * AppSettings.density - AppSettings.currentNote.scrollY() * zoom);
            canvas.scale(zoom, zoom);
            float radius = AppSettings.density * 1.5F;

            PooledPoint point = (PooledPoint) this.pointsA.head;
            while (point != null) {
                canvas.drawCircle(point.x, point.y, radius, Paints.colorPaint);
                point = (PooledPoint) point.next;
            }

            point = (PooledPoint) this.pointsB.head;
            while (point != null) {
                canvas.drawCircle(point.x, point.y, radius, Paints.colorPaint);
                point = (PooledPoint) point.next;
            }

            // Image tools draw through drawImage with the note's category and name; every other
            // tool draws with the editor's clip path and the note's direction and numbering style.
            if (this.tool instanceof ImagePen) {
                AppSettings.currentNote.getFontScale(this.host.formatVersion);
                String date = AppSettings.currentNote.category;
                String fileName = AppSettings.currentNote.noteName;
                AppSettings.currentNote.getNumberingStyle();
                ((ImagePen) this.tool).drawImage(this.host, BrushRegistry.DEFAULT_INSTANCE, canvas, this.shape,
                        date,
                        fileName,
                        false,
                        true);
            } else {
                this.tool.drawTextWithFlag(this.host, BrushRegistry.DEFAULT_INSTANCE, canvas, this.shape, this.editor.clipPath,
                        AppSettings.currentNote.getFontScale(this.host.formatVersion),
                        AppSettings.currentNote.category,
                        AppSettings.currentNote.noteName,
                        AppSettings.currentNote.rtl,
                        AppSettings.currentNote.getNumberingStyle(),
                        false);
            }

            if (this.tool instanceof ShapeTool) {
                ShapeTool.drawTextShape(BrushRegistry.DEFAULT_INSTANCE.imageTool, canvas, this.shape,
                        AppSettings.currentNote.getFontScale(this.host.formatVersion),
                        AppSettings.currentNote.rtl,
                        AppSettings.currentNote.getNumberingStyle());
            }

            ShapeTool.drawCursor(canvas, this.startX, this.startY, zoom);
            canvas.restore();
        }
    }

    /**
     * The element must be a PathShape whose registered tool is a ShapeTool, otherwise the casts
     * throw ClassCastException.
     */
    public final void begin(Element element, int pointerId, MotionEvent event) {
        this.shape = (PathShape) element;
        this.active = true;
        this.tool = (ShapeTool) BrushRegistry.DEFAULT_INSTANCE.getTool(element.type);
        this.pointerId = pointerId;
        this.moved = false;
        this.pressed = true;

        float x = event.getX();
        float y = event.getY();
        if (y < 0.0F) {
            y = 0.0F;
        }

        float fontScale = AppSettings.currentNote.getFontScale(this.host.formatVersion);
        float canvasWidth = AppSettings.currentNote.getMarginLeft() * AppSettings.density;
        float zoom = this.editor.zoom * fontScale;
        // Screen to document: remove the 14 dp gutter, divide by zoom, add scroll, subtract the
        // margin; with density 2, zoom 1, no scroll and margin 10, a touch at x 128 maps to (128 −
        // 28) − 20 = 80.
        x = (x - 14 * AppSettings.density) / zoom + this.editor.getScrollX() / fontScale - canvasWidth;
        y = (y - 0 * AppSettings.density) / zoom + this.editor.getScrollY() / fontScale + AppSettings.currentNote.scrollY();
        this.startX = x;
        this.startY = y;

        // In host state 4 the shape is also selected, except image elements touched with pointer
        // id 2 or higher.
        if (this.host.state == 4 && (!(this.shape instanceof ImageElement) || pointerId < 2)) {
            this.editor.drawHandler.selectItem(this.shape, false);
        }

        // 开始新拖动时先回收上一次的端点。
        PooledPoint.recycle(this.pointsB);
        PooledPoint.recycle(this.pointsA);

        // Line-like tools (types 2 and 11) get snap candidates from the document only while the
        // combined zoom (editor zoom times font scale) is below 1.35.
        if (this.tool.type == 2 || this.tool.type == 11) {
            if (zoom < 1.35F) {
                AppSettings.currentNote.document.recycleInto(this.pointsA, this.shape);
            }
        } else if (this.shape.type == 3 || this.shape.type == 4) {
            // For other tools, shapes of type 3 or 4 collect into pointsB those of their own
            // points that sit on an end of another line; nodes first receives the element's points
            // via onAttach.
            NodeList nodes = new NodeList();
            element.onAttach(nodes, true);

            for (Element other = (Element) AppSettings.currentNote.document.head; other != null; other = (Element) other.next) {
                // Only other lines of type 1 or 2, or non-smooth type 11, with at least two points
                // (four coordinates) are checked.
                if (other != element
                        && (other.type == 1
                        || other.type == 2
                        || other.type == 11 && !((PathShape) other).smooth)
                        && ((PathShape) other).pointCount >= 4) {
                    for (PooledPoint point = (PooledPoint) nodes.head; point != null; point = (PooledPoint) point.next) {
                        // A node matches when it equals the other line's first or last point after
                        // rounding both to whole units, e.g. (10.4, 20.6) and (9.6, 21.2) both
                        // become (10, 21).
                        if ((int) (((PathShape) other).points[0] + 0.5F) == (int) (point.x + 0.5F)
                                && (int) (((PathShape) other).points[1] + 0.5F) == (int) (point.y + 0.5F)
                                || (int) (((PathShape) other).points[((PathShape) other).pointCount - 2] + 0.5F) == (int) (point.x + 0.5F)
                                && (int) (((PathShape) other).points[((PathShape) other).pointCount - 1] + 0.5F) == (int) (point.y + 0.5F)) {
                            // The node moves from nodes to pointsB and the loop stops, so each
                            // other line claims at most one node.
                            nodes.remove(point);
                            this.pointsB.add(point);
                            break;
                        }
                    }
                }
            }
        }

        this.tool.beginDrag(this.shape, x, y);
        this.editor.invalidate();
    }

    /**
     * Returns false only while no drag is active; every action is consumed once begin has run.
     */
    protected final boolean onTouch(MotionEvent event) {
        if (!this.active) {
            return false;
        }

        int action = event.getAction();
        boolean result = true;

        if (action == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            if (y < 0.0F) {
                y = 0.0F;
            }

            float fontScale = AppSettings.currentNote.getFontScale(this.host.formatVersion);
            float zoom = fontScale * this.editor.zoom;
            float canvasWidth = AppSettings.currentNote.getMarginLeft() * AppSettings.density;
            x = (x - 14 * AppSettings.density) / zoom + this.editor.getScrollX() / fontScale - canvasWidth;
            y = (y - 0 * AppSettings.density) / zoom + this.editor.getScrollY() / fontScale + AppSettings.currentNote.scrollY();

            if (!this.pressed) {
                // 拖动终点吸附到相邻图形端点。
                float snapRadius = 29.2F * AppSettings.density * AppSettings.get((Context) null).snapLevel / 4.0F;
                // snapRadius is 29.2 dp times snapLevel over 4, e.g. 58.4 px at density 2 and
                // level 4; snapped starts true when the tool's cached key is negative or snap
                // level is 0, which skips the grid step.
                boolean snapped = this.tool.getCachedKey() < 0 || AppSettings.get((Context) null).snapLevel == 0;

                // pointsA is scanned from tail to head, and the first anchor within the radius on
                // both axes wins.
                PooledPoint anchor = (PooledPoint) this.pointsA.tail;
                while (anchor != null) {
                    if (Math.abs(x - anchor.x) < snapRadius && Math.abs(y - anchor.y) < snapRadius) {
                        // The anchor is offset by lastX − grabPoint[0]: anchor 100, lastX 50 and
                        // grabPoint 40 give x 110.
                        x = anchor.x + this.tool.lastX - this.tool.grabPoint[0];
                        y = anchor.y + this.tool.lastY - this.tool.grabPoint[1];
                        snapped = true;
                        break;
                    }
                    anchor = (PooledPoint) anchor.prev;
                }

                PooledPoint.recycle(this.pointsA);
                // 未吸附到端点时对齐到网格。
                if (!snapped) {
                    float gridSize = 2.0F * zoom;
                    // Grid pitch is snapRadius × 2 × zoom, e.g. 116.8 at radius 58.4 and zoom 1;
                    // the x grid is shifted by the scaled margin minus a quarter pitch divided by
                    // snapLevel.
                    float grid = snapRadius * gridSize;
                    float origin = canvasWidth * zoom - (int) (grid / 4.0F / AppSettings.get((Context) null).snapLevel + 0.5F);
                    // The grab point is rounded to the nearest grid line and the offset added
                    // back: an offset position of 200 with origin 13 gives round(213 / 116.8) = 2,
                    // so 2 × 116.8 − 13 = 220.6.
                    x = ((int) (((x - this.tool.lastX + this.tool.grabPoint[0]) * zoom + origin) / grid + 0.5F) * grid - origin) / zoom
                            + this.tool.lastX - this.tool.grabPoint[0];
                    y = (int) ((y - this.tool.lastY + this.tool.grabPoint[1]) * zoom / grid + 0.5F) * grid / zoom
                            + this.tool.lastY - this.tool.grabPoint[1];
                }
            }

            // The tool gets pressed (still true when no move was accepted) and pointsB; a true
            // result marks the drag as moved.
            if (this.tool.dragSnappedHandle(this.host, this.shape, this.pointerId, this.pressed, x, y, this.pointsB)) {
                this.moved = true;
            }

            PooledPoint.recycle(this.pointsB);
            this.pressed = false;
            this.active = false;
            // A moved drag refreshes the renderer's canvas once; otherwise the cursor layer
            // returns to mode 0 and the view repaints.
            if (this.moved) {
                this.moved = false;
                this.editor.renderer.refreshCanvas();
            } else {
                this.editor.cursorLayer.setMode(0);
                this.editor.invalidate();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            this.editor.invalidate();
            // reset also drops trailing shapes if an earlier move refreshed the canvas.
            this.reset();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            if (y < 0.0F) {
                y = 0.0F;
            }

            float fontScale = AppSettings.currentNote.getFontScale(this.host.formatVersion);
            float zoom = fontScale * this.editor.zoom;
            float canvasWidth = AppSettings.currentNote.getMarginLeft() * AppSettings.density;
            // Move positions are stored for the cursor without any snapping.
            this.startX = x = (x - 14 * AppSettings.density) / zoom + this.editor.getScrollX() / fontScale - canvasWidth;
            this.startY = y = (y - 0 * AppSettings.density) / zoom + this.editor.getScrollY() / fontScale + AppSettings.currentNote.scrollY();

            // Only the first accepted move clears pressed; the canvas is refreshed then if the
            // renderer has a cache, else the view just repaints.
            if (this.tool.dragHandle(this.shape, this.pointerId, this.pressed, x, y) && this.pressed) {
                this.pressed = false;
                if (this.editor.renderer.hasCache()) {
                    this.moved = true;
                    this.editor.renderer.refreshCanvas();
                } else {
                    this.editor.invalidate();
                }
            } else {
                this.editor.invalidate();
            }
        }

        return result;
    }
}
