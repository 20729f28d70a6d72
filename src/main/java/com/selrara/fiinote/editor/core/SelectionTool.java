/*
 * SelectionTool lets the user pick one item box from the document's item list, previews a move or
 * resize drag as an overlay, and commits the change on release. onPress hit-tests resize handles
 * and then command icons, and sets mode, grouped and aspectRatio. For grouped items it also
 * renders the enclosed elements into the cursor layer. onDrag turns finger motion into
 * dragDx/dragDy, which drawAll and drawOverlay read each frame to draw the preview. onRelease
 * applies the drag or toggle to the item and its grouped elements, records undo, refreshes the
 * canvas and clears selectedIndex, so calls must run press, drag, release.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.ShapeTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.brush.model.ItemList;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.ThumbnailRenderer;
import com.selrara.fiinote.util.ListNode;

import java.util.HashSet;

/**
 * Manages selection state, drag/resize operations, and selection overlay rendering.
 * Handles three interaction modes:
 * <ul>
 *   <li>0: Resize (drag the bottom-right corner)</li>
 *   <li>1: Move</li>
 *   <li>2: Command icon (tap toggles the item's grouped state)</li>
 * </ul>
 */
public final class SelectionTool
{
    /**
     * Supplies the undo manager, toolbar and zoom level used when committing and previewing.
     */
    private final FiiNote note;
    /**
     * Supplies the renderer cache, cursor layer, shared transform matrix and invalidation used by
     * every phase.
     */
    private final Editor editor;

    /** Current index of selected item (-1 = none). */
    public int selectedIndex;
    /** True during active selection (between press and release). */
    public boolean active;
    /** True when current selection is a grouped stroke overlay. */
    public boolean grouped;
    /** Interaction mode: 0=resize, 1=move, 2=command */
    private int mode;

    /** Temporary bounds for preview rendering. */
    private ItemBox current;
    /** Width/height ratio for aspect-preserving drag (0 = free). */
    public float aspectRatio;
    /**
     * Drag offset since the press, in screen pixels while dragging; onRelease divides it by
     * editor.zoom * zoomScale before touching page bounds, and drawOverlay divides it by its zoom
     * argument.
     */
    private float dragDx, dragDy;
    /**
     * Set when the cache or document changed; reset() and onRelease consume it to rebuild or
     * refresh once and then clear it.
     */
    private boolean needsRedraw;
    /** Elements enclosed by the selected item. */
    public HashSet<Element> selected;

    /**
     * Raw event coordinates from onPress, the origin for both the drag threshold and the drag
     * offset.
     */
    private float touchStartX, touchStartY;

    /**
     * Starts with no selection, resize mode, an empty preview box and an empty element set.
     */
    public SelectionTool(FiiNote note, Editor editor)
    {
        this.mode = 0;
        this.current = new ItemBox();
        this.selectedIndex = -1;
        this.selected = new HashSet<Element>();
        this.note = note;
        this.editor = editor;
    }

    /**
     * Rebuild the {@link #selected} set from the current selection bounds.
     */
    final void loadSelection()
    {
        // Clearing first drops elements from a previous selection; with no selected item the set
        // stays empty.
        selected.clear();
        if (selectedIndex != -1)
        {
            ItemBox item = AppSettings.editorState.document.style.items[selectedIndex];
            // Walks the document's linked list from head; an element joins only if its bounds lie
            // wholly inside the item bounds, so partly overlapping strokes are left out.
            for (Element node = (Element) AppSettings.editorState.document.head; node != null; node = (Element) node.next)
            {
                if (item.bounds.contains(node.bounds))
                {
                    selected.add(node);
                }
            }
        }
    }


    /**
     * Clear the selection state and recreate the bitmap cache if needed.
     */
    protected final void reset()
    {
        // Drag offsets, mode and the element set are left as they are; only the selection index
        // and press flag are cleared.
        active = false;
        selectedIndex = -1;
        // The cache rebuild is deferred to here so it happens once, and only if a drag or commit
        // marked it.
        if (needsRedraw)
        {
            editor.renderer.recreateCache();
            needsRedraw = false;
        }
    }

    /**
     * Core selection rendering pipeline for all layers.
     * Draws grid, cached drawing, drawable layout, tool preview, and selection overlay.
     */
    protected final void drawAll(Canvas canvas, int scrollX, int scrollY, float pageWidth, float pageHeight)
    {
        // Total scale for grid, cache and overlay is editor.zoom times this ratio derived from the
        // note's zoom level.
        float bitmapScaleRatio = AppSettings.editorState.getZoomScale(note.zoomLevel);
        editor.drawGrid(canvas, scrollX, scrollY, pageWidth, pageHeight, editor.zoom * bitmapScaleRatio,
                        AppSettings.editorState.resolveColor(Paints.colorMid), true);
        editor.drawTextSpans(canvas, pageWidth, pageHeight, bitmapScaleRatio);

        // Draw cached item bitmap
        canvas.save();
        // Wrapped in save/restore so any transform the cache applies does not leak into the
        // baseline and layout drawing.
        editor.renderer.updateCache(canvas, scrollX, scrollY, editor.zoom * bitmapScaleRatio, true,
                                    pageWidth, pageHeight);
        canvas.restore();

        editor.drawBaseline(canvas, scrollX, scrollY, pageWidth, pageHeight);

        // Draw drawable layout
        canvas.save();
        // pageWidth and pageHeight serve here as the translation offset of the page on the canvas.
        canvas.translate(pageWidth, pageHeight);
        editor.drawScaledLayout(canvas, pageWidth, pageHeight, AppSettings.editorState.getLeftMargin() * AppSettings.density * bitmapScaleRatio);
        canvas.restore();

        // Draw tool preview in page coordinates
        canvas.save();
        canvas.translate(pageWidth, pageHeight);
        // Scaling is skipped at zoom 1, where it would change nothing.
        if (editor.zoom != 1.0f)
        {
            canvas.scale(editor.zoom, editor.zoom);
        }
        // The left margin is in dp, so it is multiplied by density and the zoom ratio and then
        // truncated to whole pixels.
        editor.overlayDrawer.drawItem(canvas, (int) (AppSettings.editorState.getLeftMargin() * AppSettings.density * bitmapScaleRatio), 0, bitmapScaleRatio);
        canvas.restore();

        // Draw selection handles / overlay
        drawOverlay(canvas, scrollX + pageWidth, scrollY + pageHeight, editor.zoom * bitmapScaleRatio);
    }

    /**
     * Returns false only when no press selected an item, so the caller can pass the motion on;
     * command mode swallows movement so a tap on the icon stays a tap.
     */
    protected final boolean onDrag(float x, float y)
    {
        if (selectedIndex == -1)
        {
            return false;
        }
        if (mode == 2) // Command mode — ignore drag
        {
            return true;
        }
        // Threshold: ignore tiny movements (less than 5dp)
        if (active)
        {
            // Both axes must stay under half of 10dp to be ignored; with density 2 the limit is
            // 10px, so a move of (8, 3) is dropped and (12, 0) starts the drag.
            if (Math.abs(x - touchStartX) < (10.0f * AppSettings.density) / 2.0f && Math.abs(y - touchStartY) < (10.0f * AppSettings.density) / 2.0f)
            {
                return true;
            }
            // On the first move past the threshold, if the renderer reports a recent tap, the
            // canvas is refreshed (or the cache rebuilt for grouped items) and a redraw is owed on
            // release.
            if (editor.renderer.isRecentTap())
            {
                needsRedraw = true;
                if (grouped)
                {
                    editor.renderer.recreateCache();
                }
                else
                {
                    editor.renderer.refreshCanvas();
                }
            }
        }
        // Clearing active means later moves skip the threshold check and onRelease treats the
        // gesture as a drag, not a tap.
        active = false;
        dragDx = x - touchStartX;
        dragDy = y - touchStartY;
        editor.invalidate();

        // Mode 1 (move): report whether the finger is above the canvas
        if (mode == 1)
        {
            // The second flag says the finger is more than 25dp above the canvas top; onRelease
            // applies the same test to delete the item. With density 2, y = -60 is below -50, so
            // it is true.
            note.toolbar.setDragging(true, y < -25.0f * AppSettings.density);
            return true;
        }

        // Mode 0 (resize): maintain aspect ratio
        if (aspectRatio > 0.0f)
        {
            // height is the vertical drag in width units. With ratio 2, drag (30, 10) gives height
            // 20; 30 > 20, so dragDy becomes 15. Drag (10, 10) fails the test, so dragDx becomes
            // 20. Either way dx:dy keeps the item's width:height.
            float height = dragDy * aspectRatio;
            if (dragDx > Math.abs(height))
            {
                dragDy = dragDx / aspectRatio;
            }
            else
            {
                dragDx = height;
            }
        }
        return true;
    }

    /**
     * Draw selection handles and drag preview overlay.
     */
    public final boolean drawOverlay(Canvas canvas, float pageX, float pageY, float zoom)
    {
        // Nothing is drawn and false is returned when there is no selection.
        if (selectedIndex == -1)
        {
            return false;
        }

        // Start the preview from the item's stored bounds
        current.bounds.set(AppSettings.editorState.document.style.items[selectedIndex].bounds);

        // The bitmap preview only exists when the cursor layer holds the mode-9 canvas that
        // onPress renders for grouped items; the offset is not divided by zoom because that bitmap
        // was rendered at screen scale.
        if (mode == 1) // Move mode: draw the item at translated position
        {
            if (editor.cursorLayer.getMode() == 9)
            {
                Bitmap bitmap = editor.cursorLayer.getBitmap();
                editor.transform.setTranslate(dragDx + pageX, dragDy + pageY);
                canvas.drawBitmap(bitmap, editor.transform, Paints.blurPaint);
            }
        }
        else if (mode == 0 && editor.cursorLayer.getMode() == 9) // Resize mode: scale item bitmap preview
        {
            // New size in item units. Scale uses the smaller axis ratio. width and height are then
            // kept only when negative, as a shift for a preview dragged past the left or top edge:
            // width 100 and dragDx/zoom -150 give width -50, scale 0.5 and a shift of -50 * zoom.
            float width = current.bounds.right - current.bounds.left + dragDx / zoom;
            float height = current.bounds.bottom - current.bounds.top + dragDy / zoom;
            float scaleX = Math.abs(width / (current.bounds.right - current.bounds.left));
            float scaleY = Math.abs(height / (current.bounds.bottom - current.bounds.top));
            if (width >= 0.0f)
            {
                width = 0.0f;
            }
            if (height >= 0.0f)
            {
                height = 0.0f;
            }
            Bitmap bitmap = editor.cursorLayer.getBitmap();
            float scale = Math.min(scaleX, scaleY);
            if (selectedIndex != -1)
            {
                editor.transform.setTranslate(pageX, pageY);
                // Scaling pivots on the item's top-left corner in zoomed coordinates, including
                // the left margin, so the preview grows from the anchored corner.
                editor.transform.postScale(scale, scale, (AppSettings.editorState.document.style.items[selectedIndex].bounds.left + AppSettings.editorState.getLeftMargin() * AppSettings.density) * zoom, AppSettings.editorState.document.style.items[selectedIndex].bounds.top * zoom);
                editor.transform.postTranslate(width * zoom, height * zoom);
                canvas.drawBitmap(bitmap, editor.transform, Paints.blurPaint);
            }
        }

        // Draw selection handle at resize corner
        canvas.save();
        // Moves into item space, with the left margin and a 14dp inset horizontally and the top
        // offset vertically; after the scale, item bounds can be drawn directly.
        canvas.translate((14.0f + AppSettings.editorState.getLeftMargin() * zoom) * AppSettings.density, 0.0f * AppSettings.density - AppSettings.editorState.getTopOffset() * zoom);
        canvas.scale(zoom, zoom);
        float handleX, handleY;
        if (mode == 2) // Command icon position (right edge, vertical centre)
        {
            // Same offsets from the right edge and vertical centre as the icon hit box in onPress,
            // so the drawn icon sits where taps are detected.
            handleY = current.bounds.centerY() + 6.0f * AppSettings.density / zoom;
            handleX = current.bounds.right - 20.0f * AppSettings.density / zoom;
        }
        else if (mode == 1) // Move: preview the shape at new position
        {
            current.label = AppSettings.editorState.document.style.items[selectedIndex].label;
            current.flipped = AppSettings.editorState.document.style.items[selectedIndex].flipped;
            // The screen-pixel drag is divided by zoom to get item units before offsetting the
            // preview box.
            current.bounds.offset(dragDx / zoom, dragDy / zoom);
            DrawTool.LINE_TOOL.drawSelectionBox(canvas, current, current.label == null ? selectedIndex : -1);
            handleX = current.bounds.right;
            handleY = current.bounds.top;
        }
        else // Resize: preview item with new bounds
        {
            current.label = AppSettings.editorState.document.style.items[selectedIndex].label;
            current.flipped = AppSettings.editorState.document.style.items[selectedIndex].flipped;
            // Only the right and bottom edges follow the finger; left and top stay anchored.
            current.bounds.right += dragDx / zoom;
            current.bounds.bottom += dragDy / zoom;
            // Dragging past the opposite edge swaps the edges to keep the rectangle normalized.
            // With left 0, right 100 and a drag of -150, right becomes -50, then left -50 and
            // right 0; the handle uses left so it stays under the finger.
            boolean flippedX = current.bounds.right < current.bounds.left;
            if (flippedX)
            {
                float right = current.bounds.right;
                current.bounds.right = current.bounds.left;
                current.bounds.left = right;
            }
            boolean flippedY = current.bounds.bottom < current.bounds.top;
            if (flippedY)
            {
                float bottom = current.bounds.bottom;
                current.bounds.bottom = current.bounds.top;
                current.bounds.top = bottom;
            }
            DrawTool.LINE_TOOL.drawSelectionBox(canvas, current, current.label == null ? selectedIndex : -1);
            handleX = flippedX ? current.bounds.left : current.bounds.right;
            handleY = flippedY ? current.bounds.top : current.bounds.bottom;
        }
        // Drawn under the same zoom scale, so the handle sits at item coordinates.
        ShapeTool.drawCursor(canvas, handleX, handleY, zoom);
        canvas.restore();
        return true;
    }

    /**
     * Handle touch-up to commit selection changes (delete, move, resize, command toggle).
     */
    protected final boolean onRelease(MotionEvent event, float zoomScale)
    {
        // Returns false without side effects when no press selected an item.
        if (selectedIndex == -1)
        {
            return false;
        }
        if (mode == 2) // Command icon tapped — toggle grouped state
        {
            // The item is recorded before it is changed so undo restores its bounds and grouped
            // flag.
            note.undoManager.record(AppSettings.editorState.document.style.items[selectedIndex]);
            ItemBox itemBox = AppSettings.editorState.document.style.items[selectedIndex];
            itemBox.flipped = !itemBox.flipped;
            // On grouping, the set is rebuilt from the thumbnail renderer's hit scan of the item
            // rect rather than from full containment.
            if (itemBox.flipped)
            {
                selected.clear();
                if (selectedIndex != -1)
                {
                    ThumbnailRenderer thumbnails = editor.drawHandler.cacheBitmap;
                    thumbnails.renderSelectionRect(AppSettings.editorState.document.style.items[selectedIndex]);
                    editor.drawHandler.cacheBitmap.collectHitsInRect(selected, AppSettings.editorState.document, AppSettings.editorState.document.style.items[selectedIndex]);
                }
                // Starting from an empty RectF, the first union copies an element's bounds;
                // elements of type 20 do not count. If none remain, the item bounds are left
                // unchanged.
                RectF rectF = new RectF();
                for (Element element : selected)
                {
                    if (element.type != 20)
                    {
                        rectF.union(element.bounds);
                    }
                }
                if (!rectF.isEmpty())
                {
                    // Shrink-wraps the item to its elements plus 10dp on each side.
                    itemBox.bounds.set(rectF);
                    itemBox.bounds.inset(-10.0f * AppSettings.density, -10.0f * AppSettings.density);
                }
            }
            else
            {
                // On ungrouping, the fully contained elements are collected and, if any exist, the
                // 10dp padding added on grouping is taken back off each side.
                loadSelection();
                if (!selected.isEmpty())
                {
                    itemBox.bounds.inset(10.0f * AppSettings.density, 10.0f * AppSettings.density);
                }
            }
            // Drag offsets are zeroed so a stale offset cannot leak into the next overlay, and
            // needsRedraw forces a full refresh below.
            AppSettings.editorState.document.markDirty(AppSettings.editorState);
            dragDx = 0.0f;
            dragDy = 0.0f;
            needsRedraw = true;
        }
        else // Scale or move mode
        {
            // Ends the toolbar drag indicator that onPress or onDrag turned on.
            note.toolbar.setDragging(false, false);
            if (grouped)
            {
                // Leaves the bitmap-preview mode so drawOverlay stops drawing the grouped bitmap.
                editor.cursorLayer.setMode(0);
            }
            // active still true means no move ever passed the threshold: a tap in move mode opens
            // the popup menu, and a tap in resize mode changes nothing.
            if (active) // Released without dragging
            {
                if (mode == 1) // Tap in move mode
                {
                    editor.showPopupMenu(AppSettings.editorState.document.style.items[selectedIndex], selectedIndex, zoomScale);
                }
            }
            else if (dragDx != 0.0f || dragDy != 0.0f)
            {
                // Releasing more than 25dp above the canvas deletes the item, matching the flag
                // onDrag sent to the toolbar.
                if (event.getY() < -25.0f * AppSettings.density) // Released above canvas → delete item
                {
                    // The delete is recorded before removal so undo can restore the item.
                    note.undoManager.recordDelete();
                    AppSettings.editorState.document.style.removeAt(selectedIndex);
                    // Also delete grouped strokes if any
                    if (grouped && !selected.isEmpty())
                    {
                        needsRedraw = true;
                        for (Element elem : selected)
                        {
                            // Elements no longer found in the document are skipped; each found one
                            // is recorded with its index before being passed to persistShape.
                            int idx = AppSettings.editorState.document.indexOf((ListNode) elem);
                            if (idx != -1)
                            {
                                note.undoManager.recordRemove(elem, idx);
                                EditorTouchHandler.persistShape(elem);
                            }
                        }
                        note.undoManager.beginEdit();
                        editor.drawHandler.recountSelection();
                    }
                }
                else // Move or resize committed
                {
                    // Screen drag becomes page units: with zoom 2, zoomScale 1 and dragDx 40, the
                    // item moves 20.
                    dragDx /= editor.zoom * zoomScale;
                    dragDy /= editor.zoom * zoomScale;
                    note.undoManager.record(AppSettings.editorState.document.style.items[selectedIndex]);
                    float translateX = 0.0f, translateY=0.0f, scaleX, scaleY, originX=0.0f, originY=0.0f;
                    ItemBox item = AppSettings.editorState.document.style.items[selectedIndex];
                    if (mode == 1) // Move: just offset bounds
                    {
                        // In move mode scaleX and scaleY just hold the offsets; the grouped move
                        // below reads dragDx and dragDy directly.
                        scaleX = dragDx;
                        item.bounds.offset(scaleX, dragDy);
                        scaleY = dragDy;
                    }
                    else // Resize: update right/bottom with min-size constraint
                    {
                        // The pre-resize top-left is the pivot for scaling grouped elements, and
                        // the original size is the base for the scale ratios.
                        originX = item.bounds.left;
                        originY = item.bounds.top;
                        float origW = item.bounds.width(), origH = item.bounds.height();
                        item.bounds.right += dragDx;
                        item.bounds.bottom += dragDy;

                        float flipX = 0.0f, flipY = 0.0f;
                        // An edge dragged past the opposite one is swapped and flagged, and then
                        // each side is kept at least 30dp. Density 2, left 100, right 150, drag
                        // -80: right 70 swaps to left 70, right 100, which is widened to 130, so
                        // translateX is -60.
                        if (item.bounds.right < item.bounds.left)
                        {
                            flipX = -1.0f;
                            float tmp = item.bounds.right;
                            item.bounds.right = item.bounds.left;
                            item.bounds.left = tmp;
                        }
                        if (item.bounds.right < item.bounds.left + 30.0f * AppSettings.density)
                        {
                            item.bounds.right = item.bounds.left + 30.0f * AppSettings.density;
                        }
                        if (item.bounds.bottom < item.bounds.top)
                        {
                            flipY = -1.0f;
                            float tmp = item.bounds.bottom;
                            item.bounds.bottom = item.bounds.top;
                            item.bounds.top = tmp;
                        }
                        if (item.bounds.bottom < item.bounds.top + 30.0f * AppSettings.density)
                        {
                            item.bounds.bottom = item.bounds.top + 30.0f * AppSettings.density;
                        }
                        // The shift is nonzero only on a flipped axis, where it equals minus the
                        // new extent; the scales are new size over old size.
                        translateX = flipX * item.bounds.width();
                        translateY = flipY * item.bounds.height();
                        scaleX = item.bounds.width() / origW;
                        scaleY = item.bounds.height() / origH;
                    }
                    if (grouped && !selected.isEmpty())
                    {
                        needsRedraw = true;
                        if (mode == 1) // Apply move to all grouped elements
                        {
                            for (Element se : selected)
                            {
                                // Each element is recorded before being shifted by the page-unit
                                // offset at scale 1.
                                note.undoManager.record(se, null);
                                se.setTransform(1.0f, 0.0f, dragDx, dragDy, 0.0f, 0.0f, editor.transform);
                            }
                        }
                        else // Apply resize to all grouped elements
                        {
                            RectF bounds = new RectF();
                            for (Element element3 : selected)
                            {
                                note.undoManager.record(element3, null);
                                // The smaller of the two ratios gives every element the same
                                // uniform scale; the item then re-wraps the transformed elements
                                // with 5dp padding, skipping type 20 as on grouping.
                                element3.setTransform(Math.min(scaleX, scaleY), 0.0f, translateX, translateY, originX, originY, editor.transform);
                                if (element3.type != 20)
                                {
                                    bounds.union(element3.bounds);
                                }
                            }
                            item.bounds.set(bounds);
                            item.bounds.inset(-5.0f * AppSettings.density, -5.0f * AppSettings.density);
                        }
                    }
                }
                // Marks the document changed after any delete, move or resize.
                AppSettings.editorState.document.markDirty(AppSettings.editorState);
                dragDx = 0.0f;
                dragDy = 0.0f;
                needsRedraw = true;
            }
        }
        // The element set is cleared on every release, so each press rebuilds it.
        selected.clear();

        // A full canvas refresh runs only when something changed; otherwise a plain invalidate
        // erases the overlay.
        if (needsRedraw)
        {
            needsRedraw = false;
            editor.renderer.refreshCanvas();
        }
        else
        {
            editor.invalidate();
        }
        // With no selection, later drag and overlay calls return false until the next press.
        selectedIndex = -1;
        return true;
    }

    protected final boolean onPress(MotionEvent event, float x, float y, float zoomScale, boolean hitTestFlag)
    {
        // The raw event coordinates feed the drag threshold, while x and y are page coordinates
        // used for hit tests.
        touchStartX = event.getX();
        touchStartY = event.getY();
        float tot_zoom = editor.zoom * zoomScale;
        // The 28dp handle radius is divided by total zoom so it stays the same size on screen;
        // with density 2 and total zoom 2 it is 28 page units.
        selectedIndex = AppSettings.editorState.document.style.hitTestHandle(x, y, (28.0f * AppSettings.density) / tot_zoom, hitTestFlag);
        if (selectedIndex == -1)
        {
            // Look for a command icon under the touch point
            ItemList itemList = AppSettings.editorState.document.style;
            // Falls back to the command icons; the first item in index order whose icon box
            // contains the point wins. With density 2 and total zoom 1, the box is 88 units
            // square, centred 40 left of the right edge.
            int hitIndex = -1;
            for (int i = 0; i < itemList.count; i++)
            {
                ItemBox item = itemList.items[i];
                float halfSize = (22.0f * AppSettings.density) / tot_zoom;
                float iconY = item.bounds.centerY() + (6.0f * AppSettings.density) / tot_zoom;
                float iconX = item.bounds.right - (20.0f * AppSettings.density) / tot_zoom;
                if (x >= iconX - halfSize && x < iconX + halfSize && y >= iconY - halfSize && y < iconY + halfSize)
                {
                    hitIndex = i;
                    break;
                }
            }
            selectedIndex = hitIndex;
            if (selectedIndex == -1)
            {
                return false;
            }
            // Command mode is never grouped; active stays true because the icon reacts to taps
            // only.
            grouped = false;
            mode = 2;
            active = true;
            dragDy = 0.0f;
            dragDx = 0.0f;
            editor.invalidate();
            return true;
        }
        editor.pageDecorator.reset();
        // Items with state 1 are moved and all others are resized.
        mode = AppSettings.editorState.document.style.items[selectedIndex].state == 1 ? 1 : 0;
        if (mode == 1)
        {
            note.toolbar.setDragging(true, false);
        }
        // The item's flipped flag, toggled by the command icon, marks it as grouped.
        grouped = AppSettings.editorState.document.style.items[selectedIndex].flipped;
        // Read by onDrag to keep proportions during a resize.
        aspectRatio = AppSettings.editorState.document.style.items[selectedIndex].bounds.width() / AppSettings.editorState.document.style.items[selectedIndex].bounds.height();
        if (grouped)
        {
            editor.cursorLayer.setMode(0);
            if (editor.cursorLayer.getMode() != 9)
            {
                // Render the enclosed elements into the cursor layer for drag previews
                editor.cursorLayer.clearCanvas();
                // Repeats the page transform chain (scroll, top offset, total zoom, left margin)
                // so the bitmap lines up with the screen at press time.
                float bitmapScaleRatio = AppSettings.editorState.getZoomScale(note.zoomLevel);
                int pwidth = (int) (editor.getScrollX() * editor.zoom);
                int pheight = (int) (editor.getScrollY() * editor.zoom);
                Canvas canvas = editor.cursorLayer.beginCanvas(9);
                canvas.save();
                float tot_zoom_ratio = editor.zoom * bitmapScaleRatio;
                canvas.translate(-pwidth, -pheight - AppSettings.editorState.getTopOffset() * tot_zoom_ratio);
                canvas.scale(tot_zoom_ratio, tot_zoom_ratio);
                canvas.translate(AppSettings.editorState.getLeftMargin() * AppSettings.density, 0.0f);
                // The same contained elements are the ones onRelease later moves or scales.
                loadSelection();
                int pageWidth = AppSettings.editorState.getWrapWidth();
                for (Element element : selected)
                {
                    // Each element is drawn by the tool registered for its type.
                    BrushRegistry.DEFAULT_INSTANCE.getTool(element.type).drawText(note, BrushRegistry.DEFAULT_INSTANCE, canvas, element, editor.clipPath, bitmapScaleRatio, AppSettings.editorState.category, AppSettings.editorState.noteName, AppSettings.editorState.rtl, pageWidth);
                }
                canvas.restore();
            }
        }
        // The press stays active until a move passes the threshold, and the drag starts from zero.
        active = true;
        dragDy = 0.0f;
        dragDx = 0.0f;
        editor.invalidate();
        return true;
    }
}
