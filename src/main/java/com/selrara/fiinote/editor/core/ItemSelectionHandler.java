/*
 * Selects, drags and edits the drawing elements of the current note, and moves images and drawings
 * between the drawing and the note text. Touch input enters through handleTouchEvent, which sends
 * ACTION_DOWN to handleTouchDown, moves to handleDrag, and releases either to lasso hit collection
 * or to applying the drag offset. Hit tests read an index bitmap that cacheBitmap renders for the
 * current scroll and zoom, so it is re-rendered before each lookup. Selection lives in each
 * element's selected flag, with selectedCount and selectedFlagCount as cached counts that
 * recountSelection can rebuild. Editing methods record undo through noteHost.undoManager before
 * they change elements, then mark the element layer and the change tracker dirty.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.ShapeTool;
import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.PooledPoint;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.action.EditAction;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.editor.stroke.StripeSpan;
import com.selrara.fiinote.editor.stroke.PointTracker;
import com.selrara.fiinote.editor.stroke.ThumbnailRenderer;
import com.selrara.fiinote.editor.stroke.input.StylusDetector;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ListNode;
import com.selrara.fiinote.util.NodeList;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * One handler serves one FiiNote host and its Editor, and its gesture fields are shared between
 * calls: handleTouchDown, startDrag and handleTap set them, handleDrag and drawContent read them,
 * and resetGestureState or the release branch of handleTouchEvent clears them. Any new gesture
 * state has to be reset in those same places.
 */
public final class ItemSelectionHandler {

    /**
     * Sentinel for popupX and popupY meaning the selection popup is not placed. Being the most
     * negative float, it also reads as above the screen in the y < 0 test drawContent makes before
     * it shows a moved popup again.
     */
    private static final float NO_SELECTION = -Float.MAX_VALUE;

    final FiiNote noteHost;
    final Editor editor;
    /**
     * Index bitmap of the visible elements: renderNote draws them and getPixelIndex maps a view
     * point back to an index, or -1 when nothing covers it. Its indices are only valid for the
     * scroll, zoom and list it was rendered with, so each hit test renders it first.
     */
    protected final ThumbnailRenderer cacheBitmap;
    /**
     * Interpolates between lasso positions; nextPoint fills tempPoint with intermediate points
     * spaced by cacheBitmap.scale, so a fast stroke still hit-tests every element it crosses.
     */
    private final PointTracker strokeEvaluator = new PointTracker();
    /**
     * Lasso outline in scrolled content pixels; drawContent draws it and, once the lasso counts as
     * closed, the release rasterizes it to find the enclosed elements.
     */
    private Path strokePath = new Path();
    /**
     * Area of the view the lasso has dirtied since the last invalidate. A right edge of
     * Integer.MIN_VALUE marks it empty, because Rect.union on an empty rect would otherwise take
     * in the origin.
     */
    private Rect dirtyRect = new Rect();
    private PointF tempPoint = new PointF();
    /**
     * Unselected elements touched by the lasso so far; cleared at each new lasso and at reset.
     */
    private HashSet<Element> hitSet = new HashSet<>();
    /**
     * Whether any lasso point landed on an element, selected or not; a tap release uses it to tell
     * an empty spot from a selected element.
     */
    private boolean hitFound = false;
    /**
     * Extent of the lasso points in gutter-free view pixels; with downX and downY it decides when
     * the outline counts as closed.
     */
    private float minX, minY, maxX, maxY;
    /**
     * Union of the selected elements' bounds in note units. Type-20 elements count only when every
     * selected element is of type 20, so a mixed selection is measured by its other members.
     */
    protected RectF unionBounds = new RectF();
    /**
     * Shift in note units applied to the drag preview so a selection wider or taller than the view
     * still fits in the layer bitmap; drawContent multiplies it back by zoom times scale.
     */
    protected float dragOffsetX, dragOffsetY;
    /**
     * Point where the current lasso started.
     */
    private float downX, downY;
    /**
     * Last accepted pointer position. During a drag it stays at the press point, so deltaX and
     * deltaY hold the total offset rather than per-event steps.
     */
    private float lastX, lastY;
    /**
     * Index the bitmap last returned during the lasso, so a stroke that stays over one element
     * skips repeated findChild lookups.
     */
    private int lastHitIndex = -1;
    /** True while the current gesture has not moved past the tap threshold */
    private boolean isTap;
    /**
     * Offset of the dragged selection from the press point in view pixels; handleDrag clamps it
     * and the release divides it by zoom times scale to get note units.
     */
    private float deltaX, deltaY;
    /**
     * True while a lasso stroke is being drawn.
     */
    boolean isDrawing;
    /**
     * Element pressed to start a drag; while it is non-null isDragging reports true and
     * drawContent draws the floating preview.
     */
    private Element selectedItem;
    boolean multiTouchActive;
    /**
     * While set, getSelectionCount reports zero although elements keep their selected flags;
     * placeImageItem sets it for a new unselected image and restoreSelection clears it.
     */
    private boolean selectionHidden;
    /**
     * Set for a finger scroll; the release uses it to decide between a fling and a fling-back.
     */
    private boolean isScrolling;
    /**
     * Set by startDrag so the release that follows does not toggle the element back off, and so
     * handleTap ignores further long presses during that drag.
     */
    boolean ignoreGesture;
    /**
     * A non-select press is waiting for moves to scroll the view.
     */
    private boolean pressPending;
    /**
     * Latched once the lasso is judged closed: drawContent fills it and the release selects by
     * enclosed area instead of by touched points.
     */
    private boolean pathExpanded;
    /**
     * The renderer was toggled off for a drag and must be toggled back, or the canvas refreshed,
     * when the gesture ends.
     */
    private boolean needsRestore;
    /**
     * Pointer the gesture follows. -1 means no gesture or an ignored one; -2 marks a drag begun by
     * startDrag, for which moves use the action index and pointer filtering is skipped.
     */
    private int activePointerId;
    /**
     * Fill paint for a closed lasso.
     */
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Endpoints of unselected lines that touch selected strokes; drawDragPreview fills it and
     * moveAttachedEndpoints moves those lines with the selection and then recycles the points.
     */
    private NodeList overlayRects = new NodeList();
    /**
     * Scratch rectangles for the overlap scores in arrangeInGrid, kept as fields so each
     * comparison does not allocate.
     */
    RectF slotRect = new RectF(), tempRect = new RectF();
    /**
     * Popup position from the last computePopupPosition; drawContent compares a fresh position
     * against it to notice the target moving.
     */
    private float popupX = NO_SELECTION, popupY = NO_SELECTION;
    /**
     * Number of elements whose selected flag is set; each method that flips flags adjusts it or
     * calls recountSelection.
     */
    private int selectedCount;
    /**
     * How many selected elements are of type 20; when it equals selectedCount, type-20 elements
     * count toward unionBounds.
     */
    private int selectedFlagCount;
    /**
     * Control point index of a selected shape under the press, or -1 when the press hit an element
     * itself.
     */
    private int hitIndex;
    /**
     * Command bar labels, built once in the constructor and reused by every menu.
     */
    private SpannableStringBuilder plusLabel;
    private SpannableStringBuilder placeholderLabel;
    private SpannableStringBuilder layersLabel;
    private SpannableStringBuilder photoLabels;

    protected ItemSelectionHandler(final FiiNote noteHost1, final Editor editor1, final Bitmap bitmap1) {
        noteHost = noteHost1;
        editor = editor1;
        cacheBitmap = new ThumbnailRenderer(bitmap1);
        // Start with an empty dirty region, as dirtyRect describes.
        dirtyRect.right = Integer.MIN_VALUE;
        selectedCount = 0;
        selectedFlagCount = 0;
        guidePaint.setStyle(Paint.Style.FILL);
        guidePaint.setColor(-R.attr.cropGuidelines);
        plusLabel = new SpannableStringBuilder("+ A");
        plusLabel.setSpan(CommandBar.highlightSpan, 0, plusLabel.length(), 65569);
        // Three characters: the object replacement character carries the drawable span, and the
        // background span covers the spaces on both sides as well.
        placeholderLabel = new FiiSpannableStringBuilder(" \uFFFC ");
        placeholderLabel.setSpan(new DrawableSpan(
                noteHost1.getResources().getDrawable(R.drawable.fill_w), 0, 0, -256855888), 1, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        placeholderLabel.setSpan(new BackgroundColorSpan(-256855888), 0, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same three-character layout as placeholderLabel, with the layers icon.
        layersLabel = new FiiSpannableStringBuilder(" \uFFFC ");
        layersLabel.setSpan(new DrawableSpan(
                noteHost1.getResources().getDrawable(R.drawable.layers_w), 0, 0, -256855888), 1, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        layersLabel.setSpan(new BackgroundColorSpan(-256855888), 0, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Icons sit on offsets 0, 4 and 8 with three spaces between them, and one background span
        // covers all nine characters.
        photoLabels = new FiiSpannableStringBuilder("\uFFFC   \uFFFC   \uFFFC");
        photoLabels.setSpan(new DrawableSpan(
                noteHost1.getResources().getDrawable(R.drawable.picwgt), 0, 0, -256855888), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        photoLabels.setSpan(new DrawableSpan(
                noteHost1.getResources().getDrawable(R.drawable.right_w), 0, 0, -256855888), 4, 5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        photoLabels.setSpan(new DrawableSpan(
                noteHost1.getResources().getDrawable(R.drawable.picwrt), 0, 0, -256855888), 8, 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        photoLabels.setSpan(new BackgroundColorSpan(-256855888), 0, 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Update an existing image element or create and place a new one */
    final ImageElement placeImageItem(final Bitmap bitmap, final String inName, final int sampleScale,
            final int rotation, ImageElement outItem, final String label, final boolean preferSpace,
            final boolean appendToSelection) {
        // Converts between note units and page pixels: note coordinates are pixel values divided
        // by this factor.
        float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
        if (outItem != null) {
            // Only a two-corner image is reused in place. Any other point count sets outItem to
            // null; the creation branch is not reached from here, so the method returns null
            // without placing anything.
            if (outItem.pointCount != 4) {
                outItem = null;
            } else {
                // Read before setSource replaces the image, because it decides whether the old box
                // keeps its width and only lets its height follow the new aspect.
                final boolean preserveAspect = outItem.isCached();
                // Undo is recorded before any field changes, so the old size, source and corners
                // can be restored.
                noteHost.undoManager.recordChange(outItem, null);
                if (outItem == AppSettings.currentNote.editingImage) {
                    AppSettings.currentNote.clearEditingImage();
                }
                // A null bitmap gives a 400 by 225 placeholder; otherwise the decoded size times
                // sampleScale gives the full-resolution size, so 1000 by 750 decoded at sample 2
                // becomes 2000 by 1500.
                outItem.height = bitmap == null ? 225 : bitmap.getHeight() * sampleScale;
                outItem.width = bitmap == null ? 400 : bitmap.getWidth() * sampleScale;
                outItem.setSource(inName, label);
                outItem.orientation = rotation;

                // Normalize the two corners into left, top, right and bottom whichever corner each
                // point holds.
                float rectLeft = outItem.points[2];
                float rectTop = outItem.points[3];
                float rectRight;
                if (outItem.points[0] > rectLeft) {
                    rectRight = outItem.points[0];
                } else {
                    rectRight = rectLeft;
                    rectLeft = outItem.points[0];
                }
                float rectBottom;
                if (outItem.points[1] > rectTop) {
                    rectBottom = outItem.points[1];
                } else {
                    rectBottom = rectTop;
                    rectTop = outItem.points[1];
                }

                // Keep the width and derive the bottom from the new aspect: a box 300 units wide
                // with a 2000 by 1500 image gets bottom = top + 300 * 1500 / 2000 = top + 225.
                if (preserveAspect) {
                    outItem.points[3] = outItem.points[1] + (outItem.points[2] - outItem.points[0]) * outItem.height
                            / outItem.width;
                } else {
                    // Rotations other than 0 and 180 swap which image side lies horizontally.
                    float imgW = rotation != 0 && rotation != 180 ? outItem.height : outItem.width;
                    float imgH = rotation != 0 && rotation != 180 ? outItem.width : outItem.height;
                    float scaleX = (rectRight - rectLeft) / imgW;
                    float scaleY = (rectBottom - rectTop) / imgH;
                    // Fit the image inside the old box and center it by trimming equal amounts
                    // from the longer axis. A 400 by 200 box and a 200 by 200 image give scaleX 2
                    // and scaleY 1, so offset = (400 - 200) / 2 = 100 comes off each side, leaving
                    // a 200-unit square.
                    if (scaleX > scaleY) {
                        float offset = (rectRight - rectLeft - scaleY * imgW) / 2.0f;
                        outItem.points[0] += offset;
                        outItem.points[2] -= offset;
                    } else if (scaleX < scaleY) {
                        float offset = (rectBottom - rectTop - imgH * scaleX) / 2.0f;
                        outItem.points[1] += offset;
                        outItem.points[3] -= offset;
                    }
                }

                // Recompute the derived geometry after the corners moved, then flag the layer and
                // the note as changed.
                outItem.refresh();
                AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
                noteHost.changeTracker.markDirty();
            }
        } else {
            // New image with two corners, so points holds four floats.
            outItem = new ImageElement();
            outItem.color = Paints.colorMid;
            outItem.points = new float[4];
            outItem.pointCount = 4;
            outItem.height = bitmap == null ? 225 : bitmap.getHeight() * sampleScale;
            outItem.width = bitmap == null ? 400 : bitmap.getWidth() * sampleScale;
            outItem.orientation = rotation;

            float imgW = rotation != 0 && rotation != 180 ? outItem.height : outItem.width;
            float imgH = rotation != 0 && rotation != 180 ? outItem.width : outItem.height;
            float screenW = noteHost.pageWidth;

            // Target width is the whole page width when preferSpace and the fitImageWidth
            // preference are both set, otherwise 0.618 of it. The factor is capped at 1 so small
            // images are never enlarged, and a non-positive result also becomes 1. A 2000-wide
            // image on a 1080-pixel page gets 0.618 * 1080 / 2000, about 0.334.
            float fitScale = (preferSpace && AppSettings.prefs(noteHost).fitImageWidth ? 1.0f : 0.618f) * screenW
                    / imgW;
            if (fitScale > 1.0f || fitScale <= 0.0f) {
                fitScale = 1.0f;
            }
            // Unless fitting to width, the height is also kept within 0.618 of the page height,
            // and the smaller of the two factors wins.
            if (!preferSpace || !AppSettings.prefs(noteHost).fitImageWidth) {
                float maxH = noteHost.pageHeight * 0.618f / imgH;
                if (maxH > 1.0f || maxH <= 0.0f) {
                    maxH = 1.0f;
                }
                if (fitScale > maxH) {
                    fitScale = maxH;
                }
            }

            // Size in note units: the scaled image plus one density unit of margin on each side,
            // divided by scale.
            float allocW = (fitScale * imgW + 1.0f * AppSettings.density * 2.0f) / scale;
            float allocH = (fitScale * imgH + 1.0f * AppSettings.density * 2.0f) / scale;

            // Without preferSpace the image is placed near the visible area; with it the image
            // goes to the origin further down and is left to the caller.
            if (!preferSpace) {
                // Start at the top of the visible area; at the very top of the note a fixed
                // density-scaled offset is used instead.
                float startY = editor.getScrollY() / scale;
                if (startY == 0.0f) {
                    startY = 35.16f * AppSettings.density * 1.3f;
                }
                // In mode 2 the image starts below the line holding the cursor; any layout failure
                // keeps the scroll-based start.
                if (noteHost.mode == 2) {
                    try {
                        int offset = editor.getSelectionEnd();
                        if (offset > 0) {
                            startY = editor.getLayout().getLineBottom(editor.getLayout().getLineForOffset(offset))
                                    / scale;
                        }
                    } catch (Exception e) {
                    }
                }
                // Note y coordinates include the note's top offset.
                startY += AppSettings.currentNote.topOffset();
                // Left edge of the view in note units, with the left margin removed.
                float startX = editor.getScrollX() / scale - AppSettings.currentNote.leftMargin() * AppSettings.density;
                // Right edge of the visible area in note units; a slide that would pass it wraps
                // to a new row.
                float screenRight = startX + noteHost.pageWidth / editor.zoom / scale;

                outItem.points[0] = startX;
                outItem.points[1] = startY;
                outItem.points[2] = startX + allocW;
                outItem.points[3] = startY + allocH;

                // Repeats until no existing image lies near the candidate slot, sliding it right
                // and wrapping to new rows; each pass rescans the whole list from the head.
                while (true) {
                    // Find the first image (or group holding an image) too close to the candidate slot
                    Element overlapping = null;
                    // The label lets an image inside a group end both loops at once. The group,
                    // not the child, becomes the overlap, so the group's bounds set the slide
                    // distance.
                    scan:
                    for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                        if (e.type == 9) {
                            if (isNearImageSlot(outItem, (ImageElement) e, scale)) {
                                overlapping = e;
                                break;
                            }
                        } else if (e.type == 60) {
                            for (Element child : ((GroupElement) e).children) {
                                if (child.type == 9 && isNearImageSlot(outItem, (ImageElement) child, scale)) {
                                    overlapping = e;
                                    break scan;
                                }
                            }
                        }
                    }

                    if (overlapping != null) {
                        // Slide by 70 density units in note units, or by 42% of the overlapping
                        // element's shorter side when that is larger. At density 2 and scale 1, a
                        // 500 by 300 image gives max(140, 126) = 140.
                        float min = Math.min(overlapping.bounds.width(), overlapping.bounds.height());
                        float slide = Math.max(70.0f * AppSettings.density / scale, min * 0.42f);
                        boolean moved;
                        // A slide that would cross the visible right edge instead sends the slot
                        // back to startX and down by the same distance.
                        if (outItem.points[2] + slide > screenRight) {
                            // Wrap to the next row
                            if (outItem.points[3] + slide > 2.1474836E09F) {
                                moved = false;
                            } else {
                                outItem.points[0] = startX;
                                outItem.points[2] = startX + allocW;
                                outItem.points[1] += slide;
                                outItem.points[3] += slide;
                                moved = true;
                            }
                        } else {
                            outItem.points[0] += slide;
                            outItem.points[2] += slide;
                            moved = true;
                        }
                        // After a move the scan starts again from the head with the new slot.
                        if (moved) {
                            continue;
                        }
                        outItem.points[0] = startX;
                        outItem.points[1] = startY;
                        outItem.points[2] = startX + allocW;
                        outItem.points[3] = startY + allocH;
                    }

                    // Undo records one pasted element before it joins the list.
                    outItem.refresh();
                    outItem.setSource(inName, label);
                    noteHost.undoManager.recordPaste(1);
                    // With appendToSelection the image joins the current selection; otherwise
                    // selectionHidden is set, so getSelectionCount reports zero until
                    // restoreSelection clears it.
                    if (appendToSelection) {
                        selectedCount++;
                        outItem.selected = true;
                    } else {
                        selectionHidden = true;
                    }
                    AppSettings.currentNote.elements.add(outItem);
                    AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
                    noteHost.changeTracker.markDirty();
                    return outItem;
                }
            }

            // With preferSpace the element is sized but placed at the origin, and it is neither
            // added to the layer nor recorded for undo here; the caller receives it to use.
            outItem.points[0] = 0.0f;
            outItem.points[1] = 0.0f;
            outItem.points[2] = allocW;
            outItem.points[3] = allocH;
            outItem.updateBounds();
            outItem.setSource(inName, label);
        }
        return outItem;
    }

    /** Build text span, insert placeholder character, and create layout gap for the image */
    private AttachmentSpan buildImageText(ImageElement item) {
        // Text offset to insert at; a failure reading it or a negative value falls back to the
        // start of the text.
        int cursorPos = 0;
        try {
            cursorPos = editor.getSelectionEnd();
        } catch (Exception e) {
        }
        if (cursorPos < 0) {
            cursorPos = 0;
        }

        // Attachments are named with .jpg, so any other extension is cut off by the length
        // extensionOf reports and .jpg is appended.
        String imgName = ImageElement.getFilePart(item.source);
        if (!imgName.endsWith(".jpg")) {
            String ext = CommonUtils.extensionOf(imgName);
            imgName = imgName.substring(0, imgName.length() - ext.length()) + ".jpg";
        }

        // Span width is the image width in density-independent units, at least 1.
        AttachmentSpan span = new AttachmentSpan(AppSettings.currentNote.dirPath(), imgName, item,
                Math.max((int) (item.bounds.width() / AppSettings.density), 1));
        // Pending text edits are flushed before computeLineRange reads the note text.
        noteHost.flushText();

        // Line height in pixels: 29.2 density units rounded, times the note's line scale, rounded
        // again. At density 2 and line scale 1 this gives (int) (58.4 + 0.5) = 58.
        float lineH = (int) ((int) (29.2f * AppSettings.density + 0.5f)
                * AppSettings.lineScales[AppSettings.currentNote.lineScaleIndex()] + 0.5f);
        // Holds the insert offset, the lines the item covers and the newlines a following
        // attachment still needs.
        final int[] layout = computeLineRange(item, lineH, cursorPos);

        // The cursor goes to the chosen offset; the span character is followed by a newline so any
        // following text starts on its own line.
        Selection.setSelection(AppSettings.currentNote.text, layout[0]);
        FiiSpannableStringBuilder builder = (FiiSpannableStringBuilder) SpanUtils.wrapSpan("\uFFFC", span)
                .append('\n');

        // An image no taller than one line goes in as plain text; a taller one uses insertWithGap
        // with the number of lines it spans.
        if (item.bounds.height() <= lineH) {
            noteHost.editor.menuHandler.insert((CharSequence) builder, false, true);
        } else {
            noteHost.editor.menuHandler.insertWithGap(builder, layout[1], false, true, true);
        }

        // When a following attachment still lacks blank lines above it, that many newlines go in
        // after the image, and the cursor is put back so it stays right after the image rather
        // than after the padding.
        if (layout[2] > 0) {
            int cursorEnd = Selection.getSelectionEnd(AppSettings.currentNote.text);
            char[] newlines = new char[layout[2]];
            Arrays.fill(newlines, '\n');
            noteHost.editor.menuHandler.insert(new String(newlines), false, true);
            Selection.setSelection(AppSettings.currentNote.text, cursorEnd);
        }

        return span;
    }

    /**
     * Static entry point that reaches the private buildImageText from outside an instance call.
     */
    static AttachmentSpan insertImageText(ItemSelectionHandler handler, ImageElement item) {
        return handler.buildImageText(item);
    }

    /** Move a group out of the drawing and insert it into the text as a span */
    private void insertGroup(GroupElement group) {
        // insertSelectionIntoText passes a group of copies, so the original selected elements are
        // removed here, with undo, before the copies move into the text.
        deleteSelection();

        // Use group as the span target if it has multiple children, else single child
        AttachmentSpan span = new AttachmentSpan(AppSettings.currentNote.dirPath(), group.source,
                group.children.size() > 1 ? group : group.children.getFirst(),
                Math.max((int) (group.bounds.width() / AppSettings.density), 1));
        // The file name now belongs to the span, so the group drops it.
        group.source = null;

        noteHost.flushText();

        float lineH = (int) ((int) (29.2f * AppSettings.density + 0.5f)
                * AppSettings.lineScales[AppSettings.currentNote.lineScaleIndex()] + 0.5f);
        // The zoom factor converts the group's top into view pixels, and the text offset under
        // that point becomes the anchor, so the span goes near where the drawing sat.
        float lineDrawH = LineBitmapCache.getInstance().getZoomFactor();
        int[] layout = computeLineRange(group, lineH,
                editor.getOffset(1.0f, lineDrawH * group.bounds.top - editor.getScrollY()));

        // Translate the group so its coordinates are relative to its bottom-left corner.
        group.translate(-group.bounds.left, -group.bounds.bottom);

        Selection.setSelection(AppSettings.currentNote.text, layout[0]);
        FiiSpannableStringBuilder builder = SpanUtils.wrapSpan("\uFFFC", span);

        // Same choice as in buildImageText, except that no newline follows the span character
        // here.
        if (group.bounds.height() <= lineH) {
            noteHost.editor.menuHandler.insert((CharSequence) builder, false, true);
        } else {
            noteHost.editor.menuHandler.insertWithGap(builder, layout[1], false, true, true);
        }

        // Padding newlines for a following attachment, as in buildImageText, but here the cursor
        // stays after them.
        if (layout[2] > 0) {
            char[] newlines = new char[layout[2]];
            Arrays.fill(newlines, '\n');
            noteHost.editor.menuHandler.insert(new String(newlines), false, true);
        }

        noteHost.editor.overlayDrawer.toggleMedia(span);

        if (noteHost.undoManager.current != null && noteHost.undoManager.current.prev != null
                && noteHost.undoManager.current.kind == 1
                && ((EditAction) noteHost.undoManager.current.prev).kind == 5) {
            noteHost.undoManager.dropAfter((EditAction) noteHost.undoManager.current.prev.prev);
        }

        // In mode 2 the cursor is scrolled into view; failures are ignored.
        if (noteHost.mode == 2) {
            try {
                editor.bringPointIntoView(Selection.getSelectionEnd(editor.getText()));
            } catch (Exception e) {
            }
        }
    }

    /** Scale an image to the column width and move it into its grid slot */
    private void layoutRow(final ImageElement item, final int cols, int slot, final int[] rowOffsets,
            final int originY, final int colW) {
        // rowOffsets holds, per slot, the stacked height of the images already placed above it in
        // the same column; adding originY gives this slot's top.
        int baseY = rowOffsets[slot] + originY;
        // Scale the image so its width equals the column width; scaledH is its height after that
        // scale.
        float scaleRow = colW / item.bounds.width();
        int scaledH = (int) (item.bounds.height() * scaleRow);
        // Push every later slot in this column down by the scaled height. With 3 columns, 7 slots
        // and slot 1, only slot 4 grows, because slot 7 is past the end.
        int col = slot % cols;
        while (true) {
            slot += cols;
            if (slot >= rowOffsets.length) {
                break;
            }
            rowOffsets[slot] += scaledH;
        }

        // Grid members end up selected, counted one by one after arrangeInGrid cleared the
        // selection.
        item.selected = true;
        selectedCount++;

        // Translation that takes the current top-left to the column's left edge and the slot's
        // top, pivoting on the current top-left; the same values go to undo as a scale action.
        float tx = col * colW + -item.bounds.left;
        float ty = -item.bounds.top + baseY;
        float px = item.bounds.left;
        float py = item.bounds.top;
        item.setTransform(scaleRow, 0.0f, tx, ty, px, py, editor.transform);
        noteHost.undoManager.recordScale(item, scaleRow, tx, ty, px, py);
    }

    /** Run the camera/picker insert task */
    private void showInsertOptions(ImageElement existing, final boolean fit, final Intent data,
            final boolean append, final int selectedIndex, final int anchorForReplace, final String label) {
        // A fit-to-text insert outside mode 2 first moves the cursor to the end of the text, so
        // the image lands after the existing content.
        if (fit && noteHost.mode != 2) {
            noteHost.flushText();
            moveCursorToTextEnd();
        }
        // CameraCaptureTask does the work while the progress dialog shows.
        new TaskProgressDialog<>(noteHost, R.string.prompt_processing, -1,
                new CameraCaptureTask(this, append, data, anchorForReplace, existing, label, fit, selectedIndex))
                .show();
    }

    /** Run the image file insert task */
    private void showImageChooser(final ImageElement existing, final boolean fit, final File imageFile,
            final boolean append, final int selectedIndex, final boolean compress, final String label) {
        // Same cursor preparation as showInsertOptions.
        if (fit && noteHost.mode != 2) {
            noteHost.flushText();
            moveCursorToTextEnd();
        }
        // ImageLoadTask does the work while the progress dialog shows.
        new TaskProgressDialog<>(noteHost, R.string.prompt_processing, -1,
                new ImageLoadTask(this, imageFile, compress, append, selectedIndex, existing, label, fit))
                .show();
    }

    static void showPhotoMenu(ItemSelectionHandler handler, View view, File file, ImageElement item, int index) {
        // Other menus close first so only this popup shows.
        handler.noteHost.closeMenus(true);
        // With an existing file the menu offers preview and the two tile scopes; without one it
        // offers the tile scopes followed by camera and gallery.
        CharSequence[] items = file != null && file.exists()
                ? new CharSequence[]{handler.noteHost.getString(R.string.preview),
                handler.noteHost.getString(R.string.tile) + "("
                + handler.noteHost.getString(R.string.selected_photos) + ")",
                handler.noteHost.getString(R.string.tile) + "("
                + handler.noteHost.getString(R.string.all_photos) + ")"}
                : new String[]{handler.noteHost.getString(R.string.tile) + "("
                + handler.noteHost.getString(R.string.selected_photos) + ")",
                handler.noteHost.getString(R.string.tile) + "("
                + handler.noteHost.getString(R.string.all_photos) + ")",
                handler.noteHost.getString(R.string.camera),
                handler.noteHost.getString(R.string.gallery)};
        // The menu is at least 180 density units wide, or as wide as the anchor view.
        int menuWidth = (int) (180.0f * AppSettings.density);
        PhotoMenuListener listener = new PhotoMenuListener(handler, file, index, item);
        int width = view.getWidth();
        if (menuWidth < width) {
            menuWidth = width;
        }
        ListItemArrayAdapter<CharSequence> adapter = new ListItemArrayAdapter<>(handler.noteHost, R.layout.popup_menu_list_item2,
                R.id.list_item_tv, items);
        ListPopup menu = new ListPopup(handler.noteHost, adapter, -1, menuWidth);
        menu.callback = listener;
        // Center the popup under the anchor: a 200-pixel view and a 360-pixel menu give (-360 +
        // 200) / 2 = -80; a zero-width view gets no offset.
        int offsetX = width > 0 ? (-menuWidth + width) / 2 : 0;
        menu.popupWindow.showAsDropDown(view, offsetX, 0);
    }

    static void showGroupMenu(ItemSelectionHandler handler, View view, boolean grouped, boolean withPhotos) {
        // Tile entries come first only when photos are present; the group or ungroup entry follows
        // the grouped state, and the arrow entry ends the list.
        handler.noteHost.closeMenus(true);
        CharSequence[] items = withPhotos
                ? new CharSequence[]{handler.noteHost.getString(R.string.tile) + "("
                + handler.noteHost.getString(R.string.selected_photos) + ")",
                handler.noteHost.getString(R.string.tile) + "("
                + handler.noteHost.getString(R.string.all_photos) + ")",
                grouped ? handler.noteHost.getString(R.string.prompt_ungroup)
                : handler.noteHost.getString(R.string.prompt_group), MenuScrollView.buildArrowText(handler.noteHost, false)}
                : new CharSequence[]{grouped ? handler.noteHost.getString(R.string.prompt_ungroup)
                : handler.noteHost.getString(R.string.prompt_group), MenuScrollView.buildArrowText(handler.noteHost, false)};
        // Sized and centered the same way as showPhotoMenu.
        int menuWidth = (int) (180.0f * AppSettings.density);
        GroupMenuListener listener = new GroupMenuListener(handler, withPhotos);
        int width = view.getWidth();
        if (menuWidth < width) {
            menuWidth = width;
        }
        ListItemArrayAdapter<CharSequence> adapter = new ListItemArrayAdapter<>(handler.noteHost, R.layout.popup_menu_list_item2,
                R.id.list_item_tv, items);
        ListPopup menu = new ListPopup(handler.noteHost, adapter, -1, menuWidth);
        menu.callback = listener;
        int offsetX = width > 0 ? (-menuWidth + width) / 2 : 0;
        menu.popupWindow.showAsDropDown(view, offsetX, 0);
    }

    static void insertGroupText(ItemSelectionHandler handler, GroupElement group) {
        handler.insertGroup(group);
    }

    static void startIntentInsert(ItemSelectionHandler handler, ImageElement existing, boolean fit, Intent data,
            boolean append, int selectedIndex, int anchorForReplace, String label) {
        handler.showInsertOptions(existing, fit, data, append, selectedIndex, anchorForReplace, label);
    }

    static void startFileInsert(ItemSelectionHandler handler, ImageElement existing, boolean fit, File file,
            boolean append, int selectedIndex, boolean compress, String label) {
        handler.showImageChooser(existing, fit, file, append, selectedIndex, compress, label);
    }

    static void startListInsert(ItemSelectionHandler handler, boolean fit, LinkedList entries) {
        handler.confirmInsertList(fit, entries);
    }

    static void showTileDialog(ItemSelectionHandler handler, boolean selectedOnly, boolean withScope,
            boolean restoreOnCancel) {
        // Column previews are sized to 180 density units.
        int size = (int) (180.0f * AppSettings.density);
        // Choice 0 is the default layout and choices 1 to 4 preview that many columns; the dialog
        // opens with choice 0 checked.
        CharSequence[] items = {handler.noteHost.getString(R.string._default), createPlaceholderSpan(1, size),
                createPlaceholderSpan(2, size), createPlaceholderSpan(3, size), createPlaceholderSpan(4, size)};
        // The title names the photo scope only when withScope is set; cancelling runs
        // ResetOnCancelListener with restoreOnCancel.
        AlertDialog dialog = CommonUtils.dialogBuilder((Context) handler.noteHost)
                .setTitle(withScope
                ? new StringBuilder().append(handler.noteHost.getString(R.string.tile)).append("(")
                .append(handler.noteHost.getString(selectedOnly ? R.string.selected_photos
                : R.string.all_photos)).append(")").toString()
                : handler.noteHost.getString(R.string.tile))
                .setSingleChoiceItems(items, 0, new ChoiceClickListener(handler, selectedOnly))
                .setPositiveButton(android.R.string.ok, new DialogCancelListener(handler))
                .setCancelable(true).setOnCancelListener(new ResetOnCancelListener(handler, restoreOnCancel)).create();
        // Touching outside also cancels, so that path reaches the cancel listener too.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /** Compute screen position for the selection popup, or NO_SELECTION when it should not show */
    private void computePopupPosition(final NoteDocument doc, final Element item) {
        float scale = doc.scaleFor(noteHost.pageWidth);
        // Scroll position in view pixels.
        int scrollX = (int) (editor.getScrollX() * editor.zoom);
        int scrollY = (int) (editor.getScrollY() * editor.zoom);
        // Rotation normalized to degrees.
        float ang = CommonUtils.normalizeAngle(CommonUtils.getRotation(item.matrix));
        float x;
        float y;
        // The popup is only placed for elements within 10 degrees of an axis, near 0, 90, 180 or
        // 270; at 45 degrees both coordinates become NO_SELECTION.
        if (!(ang < 10.0f) && !(ang > 350.0f) && (!(ang > 170.0f) || !(ang < 190.0f))
                && (!(ang > 80.0f) || !(ang < 100.0f)) && (!(ang > 260.0f) || !(ang < 280.0f))) {
            x = NO_SELECTION;
            y = NO_SELECTION;
        } else {
            // x is the element's left edge in view pixels, shifted by the 14-density-unit gutter
            // and the scroll.
            x = (item.bounds.left + AppSettings.currentNote.leftMargin() * AppSettings.density) * scale * editor.zoom
                    + 14.0f * AppSettings.density - scrollX;
            // Too far left (past -44 density units) or too close to the right edge (within 176
            // density units of the screen width) also suppresses the popup.
            if (!(x < -44.0f * AppSettings.density) && !(x > noteHost.screenWidth - 176.0f * AppSettings.density)) {
                // y sits 38 density units above the element's top; outside mode 2 the note's top
                // offset is taken off first.
                y = (item.bounds.top - (noteHost.mode == 2 ? 0.0f : AppSettings.currentNote.topOffset())) * scale
                        * editor.zoom + 0.0f * AppSettings.density - scrollY - 38.0f * AppSettings.density;
            } else {
                x = NO_SELECTION;
                y = NO_SELECTION;
            }
        }
        popupX = x;
        popupY = y;
    }

    /** Run the multi-image insert task */
    private void confirmInsertList(final boolean fit, final LinkedList<SortableFileEntry> entries) {
        // Free placement unhides the selection and switches to mode 4, then drops any existing
        // selection once the mode switch has taken effect.
        if (!fit) {
            selectionHidden = false;
            noteHost.setMode(4, true);
            if (noteHost.mode == 4) {
                discardPending();
            }
        } else if (noteHost.mode != 2) {
            noteHost.flushText();
            moveCursorToTextEnd();
        }
        new TaskProgressDialog<>(noteHost, R.string.prompt_processing, -1,
                new ImportItemsTask(this, entries, fit)).show();
    }

    /** Show the popup menu for the current selection */
    private boolean showSelectionMenu(final Element selection) {
        boolean shown;
        // A single selection picks its menu by element type; several selected elements get the
        // select-all bar, with photo actions when a selected image of positive size exists.
        if (selectedCount == 1) {
            NoteDocument doc = AppSettings.currentNote;
            if (doc == null) {
                shown = false;
            } else if (selection == null) {
                shown = false;
            } else if (selection.type == 9) {
                ImageElement img = (ImageElement) selection;
                int imageIndex = doc.indexOfImage(img);
                if (imageIndex != -1) {
                    Context context = noteHost;
                    String message;
                    // A missing source prompts to tap and add one, a source with zero width or
                    // height shows the source text itself, and otherwise message stays null and
                    // the popup form is used.
                    if (img.source == null) {
                        message = context.getString(R.string.tap_to_add_image);
                    } else if (img.width != 0 && img.height != 0) {
                        message = null;
                    } else {
                        message = img.source;
                    }
                    // Message form: a command bar with the message, the primary and layers
                    // actions, and a click handler on the image slot.
                    if (message != null) {
                        noteHost.commandBar.show(message, noteHost.commandBar.primaryLabel, new ActionOneClickListener(this),
                                layersLabel, new ActionTwoClickListener(this, img, imageIndex),
                                new ImageSlotClickListener(this, img), true, true, true, 0, true, true);
                    } else {
                        // Popup form over the image; the insert and open actions are only wired
                        // when the image's file exists.
                        computePopupPosition(doc, img);
                        File imgFile = img.getFile(doc);
                        String displayName = ImageElement.getFilePart(img.source);
                        noteHost.commandBar.showAt(noteHost.commandBar.primaryLabel, new ActionOneClickListener(this),
                                layersLabel, new ActionFiveClickListener(this, imgFile, img, imageIndex), photoLabels,
                                imgFile != null && imgFile.exists() ? new InsertImageClickListener(this, img) : null,
                                noteHost.commandBar.secondaryLabel,
                                imgFile != null && imgFile.exists()
                                        ? new FileOpenClickListener(this, imgFile, imageIndex, displayName, img)
                                        : null,
                                popupX, popupY, 14);
                    }
                }
                shown = true;
            } else if (selection.type == 60) {
                // A group gets a popup with the primary and layers actions and delete-all.
                computePopupPosition(doc, selection);
                noteHost.commandBar.showAt(noteHost.commandBar.primaryLabel, new ActionOneClickListener(this), layersLabel,
                        new DeleteAllClickListener(this), null, null, null, null, popupX, popupY, 14);
                shown = true;
            } else {
                // Any other single element gets the bar with select-all.
                noteHost.commandBar.show(noteHost.getString(android.R.string.selectAll), noteHost.commandBar.primaryLabel,
                        new ActionOneClickListener(this), null, null, new MultiSelectionClickListener(this), true,
                        false, true, 0, true, true);
                shown = true;
            }
        } else {
            if (selectedCount > 0) {
                boolean hasPics = false;
                for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                    if (e.type == 9 && e.bounds.width() > 0.0f && e.bounds.height() > 0.0f && e.selected) {
                        hasPics = true;
                        break;
                    }
                }
                noteHost.commandBar.show(noteHost.getString(android.R.string.selectAll), layersLabel,
                        new ActionFlagClickListener(this, hasPics), noteHost.commandBar.primaryLabel,
                        new ActionOneClickListener(this), new MultiSelectionClickListener(this), true, true, true,
                        0, true, true);
                return true;
            }
            // Nothing selected: no menu.
            shown = false;
        }
        return shown;
    }

    /** Check if an existing image lies close enough to the candidate slot to overlap it */
    private static boolean isNearImageSlot(final ImageElement slot, final ImageElement other, final float scale) {
        // Only the other image's top-left corner is tested: it must lie left of and above the
        // slot's far corner and within a margin beyond the slot's near corner. The margin is 70
        // density units in note units, or 30% of the other image's shorter side if larger; at
        // density 2 and scale 1, a 400 by 300 image gives max(140, 90) = 140.
        if (other.bounds.left < slot.points[2] && other.bounds.top < slot.points[3]) {
            float margin = Math.max(70.0f * AppSettings.density / scale,
                    Math.min(other.bounds.width(), other.bounds.height()) * 0.3f);
            if (other.bounds.left > slot.points[0] - margin && other.bounds.top > slot.points[1] - margin) {
                return true;
            }
        }
        return false;
    }

    /** Scale a path shape's stroke width and record undo */
    private boolean scaleItem(final PathShape item, final float ratio, final GroupElement group) {
        // Undo records the shape, with its group when it is a child, before the width changes; the
        // result is true every time.
        float newSize = item.strokeWidth * ratio;
        noteHost.undoManager.recordChange(item, group);
        item.setStrokeWidth(newSize);
        return true;
    }

    /** Replace flag bits 8, 16 and 32 on a path shape and record undo */
    private boolean setItemFlags(final PathShape item, final int flags, final GroupElement group) {
        // Clears bits 8, 16 and 32, then ORs in flags: styleFlags 41 with flags 16 gives 41 & ~56
        // = 1, then 1 | 16 = 17. Undo is recorded only when the value changes.
        int newFlags = item.styleFlags & ~8 & ~0x10 & ~0x20 | flags;
        if (newFlags != item.styleFlags) {
            noteHost.undoManager.recordChange(item, group);
            item.setStyleFlags(newFlags);
            return true;
        }
        return false;
    }

    /** Collect the unselected element under a point of the lasso */
    private boolean collectHits(final HashSet<Element> hits, final float px, final float py) {
        // Reads the index bitmap at the lasso point; -1 means nothing is there.
        int cacheIdx = cacheBitmap.getPixelIndex(px, py, noteHost.pageWidth, noteHost.pageHeight);
        if (cacheIdx != -1) {
            // The same index as the previous point counts as a hit without a second lookup.
            if (cacheIdx == lastHitIndex) {
                return true;
            }
            lastHitIndex = cacheIdx;
            // An element is added only if not yet selected, but a selected one still counts as a
            // hit so hitFound stays true.
            Element elem = AppSettings.currentNote.elements.findChild(cacheIdx, false, null, false);
            if (elem != null) {
                if (!elem.selected) {
                    hits.add(elem);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Find where an item is inserted into the text.
     * Returns [insertOffset, itemLineCount, extraNewlineCount]
     */
    private static int[] computeLineRange(final Element item, final float lineH, final int offset) {
        // Lines the item covers, rounded up: with lineH 58, a height of 120 gives (int) (119 / 58
        // + 1) = 3, and a height of exactly 58 gives 1.
        int itemLines = (int) ((item.bounds.height() - 1.0f) / lineH + 1.0f);
        int start;
        // A negative offset inserts at the start of the text with one line fewer.
        if (offset < 0) {
            itemLines--;
            start = 0;
        } else if (offset < AppSettings.currentNote.text.length()) {
            start = offset;
            while (true) {
                if (start < 0) {
                    start = 0;
                    break;
                }
                char ch = AppSettings.currentNote.text.charAt(start);
                if (ch == '\n') {
                    break;
                }
                if (ch != ' ' && ch != '\t') {
                    start = -1;
                    break;
                }
                start--;
            }
            if (start == -1) {
                start = TextUtils.indexOf(AppSettings.currentNote.text, '\n', offset + 1);
                if (start == -1) {
                    start = AppSettings.currentNote.text.length();
                }
            }
        } else {
            // An offset at or past the end inserts at the end.
            start = AppSettings.currentNote.text.length();
        }

        int extraLines;
        int insertAt;
        // Find limit, the first character after start that is not whitespace. When it is an
        // attachment placeholder, extraLines becomes that attachment's height in lines and the
        // loop walks back counting newlines. If enough blank lines already sit above it, limit
        // moves up to the earliest of them so they stay reserved and extraLines ends at zero;
        // otherwise the shortfall is returned.
        if (itemLines > 0) {
            int limit = AppSettings.currentNote.text.length();
            int scan = start;
            findLimit:
            while (true) {
                if (scan < AppSettings.currentNote.text.length()) {
                    char ch = AppSettings.currentNote.text.charAt(scan);
                    if (ch == '\n' || ch == ' ' || ch == '\t') {
                        scan++;
                        continue;
                    }
                    if (ch == '\uFFFC') {
                        AttachmentSpan[] spans = AppSettings.currentNote.text.getSpans(scan, scan, AttachmentSpan.class);
                        if (spans.length > 0) {
                            float unit = spans[spans.length - 1].getPixelHeight();
                            // Attachment height in lines: (scaled height + lineH - 1) / lineH +
                            // 0.8, truncated. A height of 200 with lineH 58 gives 257 / 58 + 0.8 =
                            // 5.23, so 5.
                            extraLines = (int) ((spans[spans.length - 1].scale * unit + lineH - 1.0f) / lineH + 0.8f);
                            if (extraLines > 0) {
                                // Keep the blank lines reserved for the following span
                                for (limit = scan - 1; limit >= 0; limit--) {
                                    char prev = AppSettings.currentNote.text.charAt(limit);
                                    if (prev == '\n') {
                                        extraLines--;
                                        if (extraLines == 0) {
                                            break findLimit;
                                        }
                                        scan = limit;
                                    } else if (prev != ' ' && prev != '\t') {
                                        break;
                                    }
                                }
                            }
                        } else {
                            extraLines = 0;
                        }
                        limit = scan;
                    } else {
                        limit = scan;
                        extraLines = 0;
                    }
                } else {
                    extraLines = 0;
                }
                break;
            }
            // A start at or past the limit inserts at the limit.
            if (start >= limit) {
                insertAt = limit;
            } else {
                // Otherwise walk the blank run from start, moving insertAt to each newline and
                // stopping at the newline after itemLines of them or at text. For "A\n\n\n\nB"
                // with start 1, limit 5 and itemLines 2, the newlines at 1 and 2 are passed and
                // insertAt stops at 3.
                insertAt = start;
                int newlines = 0;
                int pos = start;
                while (pos < limit) {
                    char ch = AppSettings.currentNote.text.charAt(pos);
                    int nextCount;
                    if (ch == '\n') {
                        nextCount = newlines + 1;
                        if (newlines == itemLines) {
                            insertAt = pos;
                            break;
                        }
                        insertAt = pos;
                    } else {
                        if (ch != ' ' && ch != '\t') {
                            break;
                        }
                        nextCount = newlines;
                    }
                    pos++;
                    newlines = nextCount;
                }
            }
        } else {
            // With no whole line to cover, the item goes in at start.
            extraLines = 0;
            insertAt = start;
        }
        return new int[]{insertAt, itemLines, extraLines};
    }

    /** Build a tile-layout preview item for the tile dialog */
    private static SpannableStringBuilder createPlaceholderSpan(final int columns, final int sizeHint) {
        // One placeholder character carrying a StripeSpan that previews the column layout.
        SpannableStringBuilder ss = new FiiSpannableStringBuilder("\uFFFC ");
        ss.setSpan(new StripeSpan(columns, sizeHint), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /** Handle a move event: extend the lasso or drag the selection */
    private void handleDrag(final float x, final float y) {
        // Remove the 14-density-unit left gutter and clamp both axes at zero, the same conversion
        // handleTouchDown uses, so drag and lasso coordinates line up with the press.
        float ox = x - 14.0f * AppSettings.density;
        float oy = y - AppSettings.density * 0.0f;
        if (ox < 0.0f) {
            ox = 0.0f;
        }
        if (oy < 0.0f) {
            oy = 0.0f;
        }

        if (isDrawing) {
            if (!pathExpanded) {
                // The path is kept in scrolled content pixels: the gutter is added back along with
                // scroll times zoom.
                strokePath.lineTo(14.0f * AppSettings.density + ox + editor.getScrollX() * editor.zoom,
                        0.0f * AppSettings.density + oy + editor.getScrollY() * editor.zoom);
                // Walk the interpolated points between the previous and current lasso positions,
                // hit-testing each, then the last filled point as well.
                strokeEvaluator.moveTo(ox, oy);
                while (strokeEvaluator.nextPoint(tempPoint, cacheBitmap.scale)) {
                    if (collectHits(hitSet, tempPoint.x, tempPoint.y)) {
                        hitFound = true;
                    }
                }
                if (collectHits(hitSet, tempPoint.x, tempPoint.y)) {
                    hitFound = true;
                }

                // Half a density unit of padding around the segment's box, rounded.
                int pad = (int) (1.0f * AppSettings.density / 2.0f + 0.5f);
                int l = (int) Math.min(lastX, ox);
                int t = (int) Math.min(lastY, oy);
                int r = (int) (Math.max(lastX, ox) + 0.5f);
                int b = (int) (Math.max(lastY, oy) + 0.5f);

                // Start the dirty region, or grow it.
                if (dirtyRect.right == Integer.MIN_VALUE) {
                    dirtyRect.set(l - pad, t - pad, r + pad, pad + b);
                } else {
                    dirtyRect.union(l - pad, t - pad, r + pad, pad + b);
                }

                // While the gesture is still a tap and the box from the press point to here is
                // under 10 density units each way, the bounds and last point stay put, so small
                // jitter does not end the tap.
                if (!isTap || !(r - l < AppSettings.density * 10.0f) || !(b - t < AppSettings.density * 10.0f)) {
                    if (minX > ox) {
                        minX = ox;
                    }
                    if (maxX < ox) {
                        maxX = ox;
                    }
                    if (minY > oy) {
                        minY = oy;
                    }
                    if (maxY < oy) {
                        maxY = oy;
                    }
                    lastX = ox;
                    lastY = oy;
                    isTap = false;
                    if (dirtyRect.right != Integer.MIN_VALUE) {
                        // Only the dirty region is redrawn while the lasso is small or the pointer
                        // is still 35 density units or more from its start. Once the lasso spans
                        // over 50 units and the pointer comes back near the start, the whole view
                        // is redrawn, because drawContent then switches to the filled closed
                        // outline.
                        if (!(maxX - minX > 50.0f * AppSettings.density)
                                && !(maxY - minY > 50.0f * AppSettings.density)
                                || !(Math.abs(lastX - downX) < 35.0f * AppSettings.density)
                                || !(Math.abs(lastY - downY) < 35.0f * AppSettings.density)) {
                            if (pathExpanded) {
                                editor.invalidate();
                            } else {
                                editor.invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right,
                                        dirtyRect.bottom);
                            }
                        } else {
                            editor.invalidate();
                        }
                        // Mark the dirty region empty after use.
                        dirtyRect.right = Integer.MIN_VALUE;
                    }
                }
            }
        } else if (selectedItem != null && (!isTap || !(Math.abs(ox - lastX) < AppSettings.touchSlop)
                || !(Math.abs(oy - lastY) < AppSettings.touchSlop))) {
            isTap = false;
            // Total offset from the press point, because lastX and lastY stay at the press during
            // a drag.
            deltaX = ox - lastX;
            deltaY = oy - lastY;
            float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
            // Rightward moves are limited only when the note has a background or a fixed width:
            // the selection's right edge in view pixels may not pass the page width. With the
            // right edge at 1000 and a page 1080 wide, a deltaX of 120 becomes 80.
            if (deltaX > 0.0f) {
                if (AppSettings.currentNote.elements.background != null || AppSettings.currentNote.fixedWidth() != 0) {
                    float right = (unionBounds.right + AppSettings.currentNote.leftMargin() * AppSettings.density) * scale
                            * editor.zoom;
                    if (deltaX + right > noteHost.pageWidth * editor.zoom) {
                        deltaX = noteHost.pageWidth * editor.zoom - right;
                        if (deltaX < 0.0f) {
                            deltaX = 0.0f;
                        }
                    }
                }
            } else if (deltaX < 0.0f) {
                // Leftward and upward moves stop at the left and top page edges; a selection
                // already past an edge gets no further move that way rather than snapping back.
                float left = (unionBounds.left + AppSettings.currentNote.leftMargin() * AppSettings.density) * scale
                        * editor.zoom;
                if (deltaX + left < 0.0f) {
                    deltaX = -left;
                    if (deltaX > 0.0f) {
                        deltaX = 0.0f;
                    }
                }
            }
            if (deltaY < 0.0f) {
                float top = scale * unionBounds.top * editor.zoom;
                if (deltaY + top < 0.0f) {
                    deltaY = -top;
                    if (deltaY > 0.0f) {
                        deltaY = 0.0f;
                    }
                }
            }
            editor.invalidate();
            // The second argument flags a finger more than 25 density units above the view, the
            // same zone where the release deletes the selection.
            noteHost.toolbar.setDragging(true, y < -25.0f * AppSettings.density);
        }
    }

    /** Handle ACTION_DOWN: hit test, then start a drag, a scroll or a lasso */
    private void handleTouchDown(MotionEvent event) {
        boolean stylus = StylusDetector.isStylus(event);
        // Pen-only input: a finger that is not an eraser is ignored in strict pen-only mode or
        // palm rejection mode 1, by leaving the pointer at -1 so later moves are dropped;
        // otherwise it scrolls instead of selecting.
        if (AppSettings.prefs(noteHost).penOnly(false) && !stylus && !StylusDetector.isEraser(event)) {
            if (AppSettings.prefs(noteHost).penOnly(true)
                    || AppSettings.prefs(noteHost).palmRejection && AppSettings.prefs(noteHost).palmRejectionMode == 1) {
                activePointerId = -1;
                return;
            }
            editor.selectMode = false;
        } else if (Build.VERSION.SDK_INT >= 14 && event.getButtonState() != 0
                && AppSettings.prefs(noteHost).stylusButtonMode == 5) {
            // A stylus with a button held also scrolls when the button mode is 5.
            editor.selectMode = false;
        } else {
            editor.selectMode = true;
        }

        // Pointer id from the action index bits; for ACTION_DOWN that index is 0.
        activePointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        float rawX = event.getX();
        float rawY = event.getY();
        // Gutter-free coordinates clamped at zero, the same conversion as handleDrag.
        float startX = rawX - 14.0f * AppSettings.density;
        float startY = rawY - 0.0f * AppSettings.density;
        if (startX < 0.0f) {
            startX = 0.0f;
        }
        if (startY < 0.0f) {
            startY = 0.0f;
        }

        float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
        // The index bitmap is rendered afresh for the current scroll and zoom before any hit test,
        // so indices from an earlier frame are not used.
        cacheBitmap.renderNote(noteHost, AppSettings.currentNote.elements, (int) (editor.getScrollX() * editor.zoom),
                (int) (editor.getScrollY() * editor.zoom + AppSettings.currentNote.topOffset() * editor.zoom * scale),
                editor.clipPath, editor.zoom * scale, false, false, getSelectionCount() == 1, false);

        Element hit = null;
        int cacheIdx = cacheBitmap.getPixelIndex(startX, startY, noteHost.pageWidth, noteHost.pageHeight);
        // Indices below the element count map to elements in list order. Larger ones belong to the
        // control points of selected shapes: each gets pointCount / 2 indices, one more for
        // images, in list order. With 5 elements and a selected line of pointCount 4, index 6 is
        // handle 6 - 5 = 1 of that line.
        if (cacheIdx != -1) {
            hitIndex = -1;
            int index = 0;
            hit = (Element) AppSettings.currentNote.elements.head;
            search:
            while (true) {
                if (hit == null) {
                    // Indices past the elements belong to the control points of selected shapes
                    for (hit = (Element) AppSettings.currentNote.elements.head; hit != null; hit = (Element) hit.next) {
                        if (hit.selected && BrushRegistry.DEFAULT_INSTANCE.getTool(hit.type) instanceof ShapeTool) {
                            int handles = ((PathShape) hit).pointCount / 2;
                            if (hit instanceof ImageElement) {
                                handles++;
                            }
                            if (index + handles > cacheIdx) {
                                hitIndex = cacheIdx - index;
                                break search;
                            }
                            index = handles + index;
                        }
                    }
                    hit = null;
                    break;
                }
                int nextIndex = index + 1;
                if (index == cacheIdx) {
                    break;
                }
                hit = (Element) hit.next;
                index = nextIndex;
            }
            // A control point press starts reshaping through the text selector and ends this
            // handler's part of the gesture.
            if (hit != null && hitIndex != -1) {
                editor.stopTextSelection();
                editor.textSelector.begin(hit, hitIndex, event);
                return;
            }
        }

        // Per-gesture flags start clear for every press that reaches this point.
        ignoreGesture = false;
        multiTouchActive = false;
        needsRestore = false;

        // Pressing a selected element starts a drag: the renderer is hidden and flagged for
        // restore, the popup is hidden and the preview is drawn into the cursor layer.
        if (hit != null && hit.selected) {
            noteHost.toolbar.setDragging(true, false);
            if (editor.renderer.isVisible()) {
                needsRestore = true;
                editor.renderer.toggle();
            }
            noteHost.commandBar.hide(14);
            editor.selectMode = true;
            selectedItem = hit;
            lastX = startX;
            lastY = startY;
            isTap = true;
            deltaX = 0.0f;
            deltaY = 0.0f;
            // Mode 0 makes drawDragPreview rebuild the mode-4 bitmap instead of reusing an old
            // one.
            editor.cursorLayer.setMode(0);
            drawDragPreview();
            editor.invalidate();
        } else if (!editor.selectMode) {
            // Start scroll gesture
            lastX = startX;
            // Scrolling: velocity tracking restarts from this point and a running fling is stopped
            // so the finger takes over.
            lastY = startY;
            Editor ed = editor;
            isScrolling = false;
            ed.scrolling = false;
            pressPending = true;
            AppSettings.velocity.reset();
            AppSettings.velocity.addSample(startX, startY, event.getEventTime());
            if (!editor.mScroller.isFinished()) {
                editor.mScroller.forceFinish();
            }
            // Both flags go up at once, so even a short press releases through the fling path.
            isScrolling = true;
            editor.scrolling = true;
        } else {
            // Lasso mode -- first try selection handles
            if (hit == null) {
                // In select mode with no element hit, the selection tool gets the press first, in
                // note coordinates: view pixels divided by zoom and scale, plus scroll in note
                // units, minus the left margin, with the top offset added to y.
                SelectionTool tracker = editor.popupHandler;
                float selX = startX / editor.zoom / scale + editor.getScrollX() / scale
                        - AppSettings.currentNote.leftMargin() * AppSettings.density;
                float selY = startY / editor.zoom / scale + editor.getScrollY() / scale;
                if (tracker.onPress(event, selX, AppSettings.currentNote.topOffset() + selY, scale, true)) {
                    return;
                }
            }
            // Start a new lasso here: the hit set and last index reset, the first point is tested,
            // and the bounds, down point and last point all begin at this point.
            hitSet.clear();
            lastHitIndex = -1;
            isDrawing = true;
            hitFound = collectHits(hitSet, startX, startY);
            strokePath.moveTo(14.0f * AppSettings.density + startX + editor.getScrollX() * editor.zoom,
                    0.0f * AppSettings.density + startY + editor.getScrollY() * editor.zoom);
            strokeEvaluator.setStartPoint(startX, startY);
            isTap = true;
            maxX = startX;
            minX = startX;
            downX = startX;
            lastX = startX;
            maxY = startY;
            minY = startY;
            downY = startY;
            lastY = startY;
            pathExpanded = false;
        }
    }

    /** Replace style bits 1, 2 and 4 on a path shape and record undo */
    private boolean setStyleBits(final PathShape item, final int styleType, final GroupElement group) {
        // Same pattern as setItemFlags for bits 1, 2 and 4: styleFlags 13 with styleType 2 gives
        // 13 & ~7 = 8, then 8 | 2 = 10.
        int newFlags = item.styleFlags & ~1 & ~2 & ~4 | styleType;
        if (newFlags != item.styleFlags) {
            noteHost.undoManager.recordChange(item, group);
            item.setStyleFlags(newFlags);
            return true;
        }
        return false;
    }

    /** Set primary color on an item, record undo, return true if changed */
    private boolean setItemColor(final PathShape item, final int color, final GroupElement group) {
        // Undo is recorded only when the color actually differs.
        if (item.color != color) {
            noteHost.undoManager.recordChange(item, group);
            item.setColor(color);
            return true;
        }
        return false;
    }

    /** Set fill color on a filled-type item */
    private boolean setItemBorderColor(final PathShape item, final int color, final GroupElement group) {
        // The value is stored in arrowType. When it has any alpha bits the primary color becomes
        // the same RGB fully opaque, so 0x80FF0000 sets the color to 0xFFFF0000; a fully
        // transparent value changes only arrowType.
        if (item.arrowType != color) {
            noteHost.undoManager.recordChange(item, group);
            item.arrowType = color;
            if ((item.arrowType & ~0xFFFFFF) != 0) {
                item.setColor(color | 0xFF000000);
            }
            return true;
        }
        return false;
    }

    /** Find the Nth image element in the drawing */
    private static ImageElement findImageByIndex(final int target) {
        // Counts only ImageElement instances, from 0: target 2 returns the third image in list
        // order, and a target past the last image returns null.
        int idx = 0;
        ListNode node;
        for (node = AppSettings.currentNote.elements.head; node != null; node = node.next) {
            if (node instanceof ImageElement) {
                if (idx >= target) {
                    break;
                }
                idx++;
            }
        }
        return (ImageElement) node;
    }

    /** Drop the current selection */
    private void discardPending() {
        // The snapshot is taken before clearing so undo can restore the selection.
        if (selectedCount > 0) {
            noteHost.undoManager.snapshotSelection();
            clearSelection();
        }
    }

    /** Render the selection onto the drag layer */
    private void drawDragPreview() {
        // The mode-4 bitmap is reused while the layer stays in that mode; callers set mode 0 to
        // force a rebuild.
        if (editor.cursorLayer.getMode() != 4) {
            editor.cursorLayer.clearCanvas();
            float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
            int scrollLeft = (int) (editor.getScrollX() * editor.zoom);
            // The top includes the note's top offset so the canvas matches the note coordinates
            // elements use.
            int scrollTop = (int) (editor.getScrollY() * editor.zoom
                    + AppSettings.currentNote.topOffset() * editor.zoom * scale);
            Canvas c = editor.cursorLayer.beginCanvas(4);
            c.save();
            c.translate(-scrollLeft, -scrollTop);
            // Factor from note units to view pixels.
            float dpiScale = editor.zoom * scale;
            c.scale(dpiScale, dpiScale);

            // Endpoints from the previous preview are recycled before new ones are gathered.
            PooledPoint.recycle(overlayRects);

            // Collect endpoints of the selected strokes
            NodeList tmpShared = new NodeList();
            unionBounds.setEmpty();
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected && (e.type != 20 || selectedFlagCount == selectedCount)) {
                    unionBounds.union(e.bounds);
                    e.onAttach(tmpShared, true);
                }
            }

            // Shift the layer so a selection larger than the view still fits
            float minTx = (unionBounds.left + AppSettings.currentNote.leftMargin() * AppSettings.density) * dpiScale
                    - scrollLeft;
            float minTy = unionBounds.top * dpiScale - scrollTop;
            float maxTx = (unionBounds.right + AppSettings.currentNote.leftMargin() * AppSettings.density) * dpiScale
                    - scrollLeft;
            float maxTy = unionBounds.bottom * dpiScale - scrollTop;
            // A selection starting left of the view but ending inside it is shifted so its right
            // edge meets the view's right edge; one starting inside and running past the right is
            // shifted so its left edge meets 0; otherwise there is no shift. With dpiScale 2,
            // minTx -100 and maxTx 900 on a 1080 page, dragOffsetX = (900 - 1080) / 2 = -90.
            if (minTx < 0.0f && maxTx < noteHost.pageWidth) {
                dragOffsetX = (maxTx - noteHost.pageWidth) / dpiScale;
            } else if (minTx > 0.0f && maxTx > noteHost.pageWidth) {
                dragOffsetX = minTx / dpiScale;
            } else {
                dragOffsetX = 0.0f;
            }
            // Same rule vertically against the page height.
            if (minTy < 0.0f && maxTy < noteHost.pageHeight) {
                dragOffsetY = (maxTy - noteHost.pageHeight) / dpiScale;
            } else if (minTy > 0.0f && maxTy > noteHost.pageHeight) {
                dragOffsetY = minTy / dpiScale;
            } else {
                dragOffsetY = 0.0f;
            }

            c.translate(-dragOffsetX + AppSettings.currentNote.leftMargin() * AppSettings.density, -dragOffsetY);
            // Rebuilt while drawing below.
            unionBounds.setEmpty();

            int layer = AppSettings.currentNote.layer();
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected) {
                    // Each selected element is drawn into the layer.
                    BrushRegistry.DEFAULT_INSTANCE.getTool(e.type).drawTextWithFlag(noteHost, BrushRegistry.DEFAULT_INSTANCE, c, e,
                            editor.clipPath, scale, AppSettings.currentNote.folder, AppSettings.currentNote.noteName,
                            AppSettings.currentNote.rtl, AppSettings.currentNote.getNumberingStyle(), false);
                    if (e.type != 20 || selectedFlagCount == selectedCount) {
                        unionBounds.union(e.bounds);
                    }
                } else if (tmpShared.size > 0
                        && (e.type == 1 || e.type == 2 || e.type == 11 && !((PathShape) e).smooth)
                        && ((PathShape) e).pointCount >= 4) {
                    // Unselected lines attached to a selected endpoint
                    PathShape shape = (PathShape) e;
                    for (PooledPoint p = (PooledPoint) tmpShared.head; p != null; p = (PooledPoint) p.next) {
                        if ((int) (shape.points[0] + 0.5f) == (int) (p.x + 0.5f)
                                && (int) (shape.points[1] + 0.5f) == (int) (p.y + 0.5f)
                                || (int) (shape.points[shape.pointCount - 2] + 0.5f) == (int) (p.x + 0.5f)
                                && (int) (shape.points[shape.pointCount - 1] + 0.5f) == (int) (p.y + 0.5f)) {
                            tmpShared.remove(p);
                            overlayRects.add(p);
                            break;
                        }
                    }
                }
            }

            // Each attached point is marked with a dot 1.5 density units in radius.
            if (overlayRects.size > 0) {
                float ptRadius = AppSettings.density * 1.5f;
                for (PooledPoint p = (PooledPoint) overlayRects.head; p != null; p = (PooledPoint) p.next) {
                    c.drawCircle(p.x, p.y, ptRadius, Paints.colorPaint);
                }
            }
            // Unclaimed points go back to the pool.
            PooledPoint.recycle(tmpShared);
            c.restore();
        }
    }

    /** Check if text contains an image span */
    private static boolean containsImage() {
        // Finds an image attachment directly or as a type-9 child of a group attachment; a note
        // without text has none.
        if (AppSettings.currentNote.text == null) {
            return false;
        }
        AttachmentSpan[] spans = AppSettings.currentNote.text.getSpans(0, AppSettings.currentNote.text.length(),
                AttachmentSpan.class);
        if (spans.length > 0) {
            for (AttachmentSpan span : spans) {
                if (span.attachment instanceof ImageElement) {
                    return true;
                }
                if (span.attachment instanceof GroupElement) {
                    for (Element child : ((GroupElement) span.attachment).children) {
                        if (child.type == 9) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Move cursor to the end of text (skip trailing whitespace) */
    private void moveCursorToTextEnd() {
        // Puts the cursor right after the last character that is not a space, tab or newline: "ab
        // \n\n" gives 2, and text of only whitespace gives 0. Any failure leaves the cursor as it
        // was.
        try {
            FiiSpannableStringBuilder txt = (FiiSpannableStringBuilder) editor.getText();
            if (txt != null && txt.length() != 0) {
                int idx;
                for (idx = txt.length() - 1; idx >= 0; idx--) {
                    char ch = txt.charAt(idx);
                    if (ch != ' ' && ch != '\t' && ch != '\n') {
                        break;
                    }
                }
                if (idx < 0) {
                    idx = 0;
                } else {
                    idx++;
                }
                Selection.setSelection(txt, Math.min(idx, txt.length()));
            }
        } catch (Exception e) {
        }
    }

    /** Build the "Free-style" dialog label with an image icon */
    private CharSequence createFreeStyleLabel() {
        // The label ends with a space and the image icon as its last character.
        SpannableStringBuilder freeStyleLabel = new SpannableStringBuilder(
                noteHost.getString(R.string.free_style)).append(" \uFFFC");
        freeStyleLabel.setSpan(new DrawableSpan(
                noteHost.getResources().getDrawable(R.drawable.picwgt), 0, -2),
                freeStyleLabel.length() - 1, freeStyleLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return freeStyleLabel;
    }

    /** Recalculate bounding box of all selected elements */
    private void recomputeSelectionBounds() {
        // Uses the same type-20 rule as unionBounds describes.
        unionBounds.setEmpty();
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.selected && (e.type != 20 || selectedFlagCount == selectedCount)) {
                unionBounds.union(e.bounds);
            }
        }
    }

    private boolean invalidateAndReset() {
        // Redraws, then ends the gesture; the result is true every time.
        editor.invalidate();
        resetGestureState();
        return true;
    }

    public final Element findItemAt(final int screenX, final int screenY, final boolean selectOnly) {
        // Renders the index bitmap for the current view with selectOnly passed to both the render
        // and the lookup, converts the screen point with the touch handlers' gutter rule, and
        // returns null when nothing is under it.
        float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
        cacheBitmap.renderNote(noteHost, AppSettings.currentNote.elements, (int) (editor.getScrollX() * editor.zoom),
                (int) (editor.getScrollY() * editor.zoom + AppSettings.currentNote.topOffset() * editor.zoom * scale),
                editor.clipPath, scale * editor.zoom, false, false, false, selectOnly);
        int x = (int) (screenX - 14.0f * AppSettings.density);
        int y = (int) (screenY - 0.0f * AppSettings.density);
        int cx = x < 0 ? 0 : x;
        int cy = y < 0 ? 0 : y;
        int cacheIdx = cacheBitmap.getPixelIndex(cx, cy, noteHost.pageWidth, noteHost.pageHeight);
        return cacheIdx != -1 ? AppSettings.currentNote.elements.findChild(cacheIdx, false, null, selectOnly) : null;
    }

    /** Copy the selected elements, skipping leading flag elements, relative to the given origin */
    public final ElementLayer copySelectedItems(final String in, final String out, final float scale,
            final int originX, final int originY) {
        ElementLayer layer = new ElementLayer();
        // Type-20 elements are skipped only until the first other selected element is copied;
        // after that later type-20 elements are kept. Copies shift by the origin divided by scale,
        // giving coordinates relative to that origin in note units.
        boolean skipFlag = true;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.selected) {
                if (skipFlag) {
                    if (e.type == 20) {
                        continue;
                    }
                    skipFlag = false;
                }
                Element copy = e.create(noteHost, in, out);
                copy.translate(-originX / scale, -originY / scale);
                layer.add(copy);
            }
        }
        return layer;
    }

    protected final void resetGestureState() {
        // Any cell edit target ends with the gesture.
        noteHost.editor.cellEditor.switchEditTarget(null);
        // A pending scroll press clears the editor's scrolling flag; a lasso leaves it.
        if (pressPending && !isDrawing) {
            editor.scrolling = false;
        }
        editor.selectMode = false;
        pressPending = false;
        isScrolling = false;
        ignoreGesture = false;
        multiTouchActive = false;
        hitSet.clear();
        strokePath.reset();
        activePointerId = -1;
        EditorTouchHandler handler = editor.renderer;
        isDrawing = false;
        handler.extraFlag = false;
        selectedItem = null;
        // Re-shows the renderer hidden for a drag.
        if (needsRestore) {
            editor.renderer.toggle();
            needsRestore = false;
        }
        noteHost.toolbar.setDragging(false, false);
        // The popup handler resets too, so the next gesture starts clean.
        editor.popupHandler.reset();
    }

    public final void translateSelected(final float dx, final float dy) {
        // dx and dy are in note units; no undo is recorded here, and handleTouchEvent records the
        // move before calling it.
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.selected) {
                e.translate(dx, dy);
            }
        }
        AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
        noteHost.changeTracker.markDirty();
    }

    public final void showToolbarAt(int group) {
        noteHost.scrollView.showColorPicker(9, group, 17);
    }

    /** Long press: select the element under the point and start dragging it */
    protected final void handleTap(int ex, int ey) {
        // ignoreGesture is set by startDrag, so a second long press within the same drag does
        // nothing.
        if (!ignoreGesture) {
            int ix = (int) (ex - 14.0f * AppSettings.density);
            int iy = (int) (ey - 0.0f * AppSettings.density);
            int cx = ix < 0 ? 0 : ix;
            int cy = iy < 0 ? 0 : iy;
            float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
            cacheBitmap.renderNote(noteHost, AppSettings.currentNote.elements, (int) (editor.getScrollX() * editor.zoom),
                    (int) (editor.getScrollY() * editor.zoom + AppSettings.currentNote.topOffset() * editor.zoom * scale),
                    editor.clipPath, scale * editor.zoom, false, false, getSelectionCount() == 1, false);
            int cacheIdx = cacheBitmap.getPixelIndex(cx, cy, noteHost.pageWidth, noteHost.pageHeight);
            // Only element indices count; a control point index is ignored.
            if (cacheIdx != -1 && cacheIdx < AppSettings.currentNote.elements.size) {
                int index = 0;
                Element elem = (Element) AppSettings.currentNote.elements.head;
                // A press on an already selected element leaves the selection as it is, because
                // the normal press path drags it.
                while (elem != null) {
                    int nextIndex = index + 1;
                    if (index == cacheIdx && elem.selected) {
                        return;
                    }
                    elem = (Element) elem.next;
                    index = nextIndex;
                }
                // Otherwise the pressed element becomes the only selection, with an undo snapshot
                // and haptic feedback, and a drag starts from the press point.
                noteHost.undoManager.snapshotSelection();
                editor.performHapticFeedback(0);
                editor.stopTextSelection();
                boolean hasGroup = false;
                selectedCount = 0;
                selectedFlagCount = 0;
                index = 0;
                elem = (Element) AppSettings.currentNote.elements.head;
                while (elem != null) {
                    int nextIndex = index + 1;
                    if (index == cacheIdx) {
                        hasGroup = elem.type == 60 ? true : hasGroup;
                        elem.selected = true;
                        if (elem.type == 20) {
                            selectedFlagCount = 1;
                        }
                        selectedCount = 1;
                        noteHost.commandBar.hide(14);
                        selectedItem = elem;
                    } else {
                        elem.selected = false;
                    }
                    elem = (Element) elem.next;
                    index = nextIndex;
                }
                startDrag(selectedItem, ex, ey, false);
                // The group button is tagged when the pressed element is a group.
                if (noteHost.toolbar.menuGroup.selectButton != null) {
                    noteHost.toolbar.menuGroup.selectButton.setTag(selectedCount == 1 && hasGroup ? Boolean.valueOf(true)
                            : null);
                }
                editor.invalidate();
            }
        }
    }

    /** Arrange images in a grid of the given column count */
    public final void arrangeInGrid(final int cols, final boolean onlySelected) {
        // First pass: counts target images of positive size and those left out, takes the highest
        // top among targets as the grid start, and clears loaded, which the slot matching below
        // uses to mean already placed.
        int startY = Integer.MAX_VALUE;
        int imgTotal = 0;
        int imgNot = 0;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.type == 9 && e.bounds.width() > 0.0f && e.bounds.height() > 0.0f) {
                if (onlySelected && !e.selected) {
                    imgNot++;
                } else {
                    ((ImageElement) e).loaded = false;
                    startY = startY > e.bounds.top ? (int) e.bounds.top : startY;
                    imgTotal++;
                }
            }
        }
        // Without target images there is nothing to arrange.
        if (imgTotal == 0 || startY == Integer.MAX_VALUE) {
            return;
        }
        if (startY < 0) {
            startY = 0;
        }

        float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
        // Column width in note units; rowCount is the ceiling of imgTotal / cols, so 7 images in 3
        // columns give 3 rows.
        int colW = (int) (noteHost.pageWidth / scale / cols);
        int rowCount = (imgTotal - 1) / cols + 1;
        int[] pendingSlots = new int[imgTotal];
        int[] rowYMap = new int[imgTotal];
        ImageElement[] items = new ImageElement[imgTotal];
        ImageElement[] skipped = new ImageElement[imgNot];
        int[] tallest = new int[rowCount];
        int itemIdx = 0;
        int skipIdx = 0;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.type == 9 && e.bounds.width() > 0.0f && e.bounds.height() > 0.0f) {
                if (!onlySelected || e.selected) {
                    items[itemIdx++] = (ImageElement) e;
                    int itemH = (int) (colW / e.bounds.width() * e.bounds.height());
                    // Keep the tallest scaled heights, one per row, in descending order
                    for (int i = 0; i < rowCount; i++) {
                        if (tallest[i] < itemH) {
                            for (int j = rowCount - 1; j > i; j--) {
                                tallest[j] = tallest[j - 1];
                            }
                            tallest[i] = itemH;
                            break;
                        }
                    }
                } else {
                    skipped[skipIdx++] = (ImageElement) e;
                }
            }
        }
        // Both arrays follow ImageElement's natural ordering; the gap search walks the skipped
        // images in that order and leftover slots are filled in that order.
        Arrays.sort(items);
        Arrays.sort(skipped);

        int totalH = 0;
        for (int i = 0; i < rowCount; i++) {
            totalH = tallest[i] + totalH;
        }

        // Find a gap between the other images large enough for the grid
        float prevBottom = 0.0f;
        int idx = 0;
        boolean foundBelow;
        while (true) {
            if (idx >= skipped.length) {
                foundBelow = false;
                break;
            }
            ImageElement s = skipped[idx];
            if (!(s.bounds.top > startY)) {
                prevBottom = Math.max(s.bounds.bottom, prevBottom);
                idx++;
                continue;
            }
            foundBelow = true;
            if (!(s.bounds.top - prevBottom >= totalH)) {
                boolean placed = false;
                prevBottom = 0.0f;
                for (ImageElement other : skipped) {
                    if (other.bounds.top - prevBottom >= totalH) {
                        startY = (int) prevBottom;
                        placed = true;
                        break;
                    }
                    prevBottom = Math.max(other.bounds.bottom, prevBottom);
                }
                startY = !placed ? (int) prevBottom : startY;
                break;
            }
            if (startY < prevBottom) {
                startY = (int) prevBottom;
            } else if (startY > s.bounds.top - totalH) {
                startY = (int) (s.bounds.top - totalH);
            }
            break;
        }
        // With no remaining image below, the grid starts below those above it.
        if (!foundBelow && startY < prevBottom) {
            startY = (int) prevBottom;
        }

        int pendingCount = 0;
        // The selection is cleared with undo; layoutRow reselects each image it places.
        noteHost.undoManager.snapshotSelection();
        clearSelection();

        // Match each slot to the image with best overlap at that position
        int slot = 0;
        do {
            ImageElement best = null;
            int bestOverlap = Integer.MIN_VALUE;
            for (ImageElement item : items) {
                int metric;
                if (!item.loaded) {
                    int rowY = rowYMap[slot] + startY;
                    float itemScale = colW / item.bounds.width();
                    int itemH = (int) (item.bounds.height() * itemScale);
                    slotRect.set(slot % cols * colW, rowY, slot % cols * colW + colW, rowY + itemH);
                    tempRect.set(item.bounds.left, item.bounds.top, item.bounds.left + colW,
                            itemScale * item.bounds.height() + item.bounds.top);
                    if (slotRect.intersect(tempRect)) {
                        metric = (int) (slotRect.width() * slotRect.height() * 100.0f
                                / (colW * Math.min(itemH, tempRect.height())));
                    } else {
                        metric = Integer.MIN_VALUE;
                    }
                    // Running maximum: bestOverlap keeps the best score so far and best the image
                    // that reached it.
                    if (metric > bestOverlap) {
                        best = item;
                    } else {
                        metric = bestOverlap;
                    }
                } else {
                    metric = bestOverlap;
                }
                bestOverlap = metric;
            }
            if (best != null) {
                best.loaded = true;
                layoutRow(best, cols, slot, rowYMap, startY, colW);
            } else {
                pendingSlots[pendingCount] = slot;
                pendingCount++;
            }
            slot++;
        } while (slot < pendingSlots.length);

        // Fill the remaining slots in order
        for (int i = 0; i < pendingCount; i++) {
            for (ImageElement item : items) {
                if (!item.loaded) {
                    item.loaded = true;
                    layoutRow(item, cols, pendingSlots[i], rowYMap, startY, colW);
                    break;
                }
            }
        }

        AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
        editor.renderer.refreshCanvas();
        refreshSelectionMenu();

        // Scroll into view if needed
        float gridTop = (startY - AppSettings.currentNote.topOffset()) * scale;
        float scrollTarget = 20.0f * AppSettings.density + gridTop;
        int curScrollY = editor.getScrollY();
        int viewEnd = (int) (curScrollY + noteHost.pageHeight / editor.zoom);
        if (!(curScrollY > scrollTarget) && !(viewEnd < scrollTarget)) {
            return;
        }
        editor.move(0, (int) (gridTop - curScrollY), true);
    }

    /**
     * Image insert from camera/media picker.
     */
    public final void insertFromIntent(Intent data, final boolean append, int imageIndex, int anchorForReplace) {
        // imageIndex picks the image to replace, counted among images only.
        final ImageElement existing = imageIndex != -1 ? findImageByIndex(imageIndex) : null;

        noteHost.closeMenus(true);

        // Appending, replacing, a filtered text (a different object than the visible text) or a
        // locked note skip the dialog and insert freely.
        if (append || existing != null || AppSettings.currentNote.text != AppSettings.currentNote.visibleText
                || AppSettings.currentNote.isLocked()) {
            showInsertOptions(existing, false, data, append, imageIndex, anchorForReplace, null);
        } else {
            // The dialog preselects fit-to-width or default by the fitImageWidth preference when
            // the note is in mode 2 or its text already holds an image attachment, and free style
            // otherwise.
            boolean inText = noteHost.mode == 2 || containsImage();
            CommonUtils.dialogBuilder((Context) noteHost).setTitle(R.string.insert)
                    .setSingleChoiceItems(new CharSequence[]{noteHost.getString(R.string._default),
                            noteHost.getString(R.string.zoom_fit_screen), createFreeStyleLabel()},
                            inText ? AppSettings.prefs(noteHost).fitImageWidth ? 1 : 0 : 2,
                            new IntentChoiceDialogListener(this, existing, data, append, imageIndex, anchorForReplace))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new IntentDialogListener(this, existing, inText, data, append, imageIndex, anchorForReplace))
                    .show();
        }
    }

    protected final void drawContent(Canvas c, int clipLeft, int clipTop, float ox, float oy) {
        // Layers go back to front: grid, text spans, the renderer's cached drawing, baseline, text
        // layout shifted by the left margin, overlay items, then the selection layer or drag
        // preview.
        final float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
        editor.drawGrid(c, clipLeft, clipTop, ox, oy, editor.zoom * scale,
                AppSettings.currentNote.gridColor(Paints.colorMid), true);
        editor.drawTextSpans(c, ox, oy, scale);
        c.save();
        editor.renderer.updateCache(c, clipLeft, clipTop, editor.zoom * scale, true, ox, oy);
        c.restore();
        editor.drawBaseline(c, clipLeft, clipTop, ox, oy);
        c.save();
        c.translate(ox, oy);
        editor.drawScaledLayout(c, ox, oy, AppSettings.currentNote.leftMargin() * AppSettings.density * scale);
        c.restore();
        c.save();
        c.translate(ox, oy);
        // Zoom is applied to the canvas here, while scale is passed to drawItem.
        if (editor.zoom != 1.0f) {
            c.scale(editor.zoom, editor.zoom);
        }
        editor.overlayDrawer.drawItem(c, (int) (AppSettings.currentNote.leftMargin() * AppSettings.density * scale), 0, scale);
        c.restore();

        // During a drag only the cached mode-4 preview is drawn, at half opacity, offset by the
        // drag delta and by dragOffset converted back to pixels; the paint's alpha is restored
        // after.
        if (isDragging()) {
            if (editor.cursorLayer.getMode() == 4) {
                Bitmap liveBmp = editor.cursorLayer.getBitmap();
                float dpiScale = editor.zoom * scale;
                Paints.blurPaint.setAlpha(128);
                editor.transform.setTranslate(clipLeft + ox + deltaX + dragOffsetX * dpiScale,
                        clipTop + oy + deltaY + dpiScale * dragOffsetY);
                c.drawBitmap(liveBmp, editor.transform, Paints.blurPaint);
                Paints.blurPaint.setAlpha(255);
            }
        } else if (editor.inkHandler.isTransforming()) {
            // While the ink handler transforms the selection, the preview bitmap is its source.
            drawDragPreview();
            editor.inkHandler.drawTransformedBitmap(c, editor.cursorLayer.getBitmap(), clipLeft + ox, clipTop + oy,
                    editor.zoom * scale);
            editor.inkHandler.drawOverlay(c, clipLeft, clipTop, scale);
        } else {
            // The mode-3 selection layer is rebuilt only when the layer holds something else;
            // setting mode 0, as this class does after selection changes, forces a rebuild.
            if (editor.cursorLayer.getMode() != 3) {
                editor.cursorLayer.clearCanvas();
                Canvas sc = editor.cursorLayer.beginCanvas(3);
                sc.save();
                sc.translate(-clipLeft + AppSettings.currentNote.leftMargin() * AppSettings.density * editor.zoom * scale,
                        -clipTop - AppSettings.currentNote.topOffset() * editor.zoom * scale);
                sc.scale(editor.zoom * scale, editor.zoom * scale);
                float dpiScale = editor.zoom * scale;
                // Unselected type-20 elements get a highlight from the eraser tool.
                for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                    if (e.type == 20 && !e.selected) {
                        BrushRegistry.DEFAULT_INSTANCE.eraserTool.drawHighlight(sc, (PathShape) e);
                    }
                }
                // Selected elements are drawn, except one currently being edited as a cell;
                // unionBounds is rebuilt alongside.
                if (getSelectionCount() > 0) {
                    unionBounds.setEmpty();
                    boolean hasShape = false;
                    for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                        if (e.selected) {
                            DrawTool tool = BrushRegistry.DEFAULT_INSTANCE.getTool(e.type);
                            if (tool instanceof ShapeTool) {
                                hasShape = true;
                            }
                            if (noteHost.editor.cellEditor == null || noteHost.editor.cellEditor.editTarget != e) {
                                tool.drawElement(noteHost, BrushRegistry.DEFAULT_INSTANCE, sc, e, editor.clipPath, dpiScale);
                            }
                            if (e.type != 20 || selectedFlagCount == selectedCount) {
                                unionBounds.union(e.bounds);
                            }
                        }
                    }
                    // Selection decorations go in a second pass so they sit above every selected
                    // element.
                    for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                        if (e.selected) {
                            DrawTool tool = BrushRegistry.DEFAULT_INSTANCE.getTool(e.type);
                            if (noteHost.editor.cellEditor == null || noteHost.editor.cellEditor.editTarget != e) {
                                tool.drawSelection(noteHost, BrushRegistry.DEFAULT_INSTANCE, sc, e, editor.clipPath,
                                        dpiScale);
                            }
                        }
                    }
                    // Shape handles are drawn only when exactly one element is selected and it is
                    // a shape.
                    if (hasShape && getSelectionCount() == 1) {
                        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                            if (e.selected
                                    && (noteHost.editor.cellEditor == null || noteHost.editor.cellEditor.editTarget != e)
                                    && BrushRegistry.DEFAULT_INSTANCE.getTool(e.type) instanceof ShapeTool) {
                                ShapeTool.drawHandles(sc, e, dpiScale);
                            }
                        }
                    }
                }
                sc.restore();
            }

            // The layer bitmap is drawn at the clip origin.
            editor.transform.setTranslate(clipLeft + ox, clipTop + oy);
            c.drawBitmap(editor.cursorLayer.getBitmap(), editor.transform, null);
            editor.overlayTool.drawHighlight(c, scale);

            // The selection tool draws first; the lasso is drawn only when it drew nothing and a
            // lasso is in progress.
            if (!editor.popupHandler.drawOverlay(c, clipLeft + ox, clipTop + oy, editor.zoom * scale) && isDrawing) {
                // Open lasso: a red dashed outline while the lasso is small or the pointer is
                // still 35 density units or more from its start, the same test handleDrag uses.
                if (!pathExpanded && (!(maxX - minX > 50.0f * AppSettings.density)
                        && !(maxY - minY > 50.0f * AppSettings.density)
                        || !(Math.abs(lastX - downX) < 35.0f * AppSettings.density)
                        || !(Math.abs(lastY - downY) < 35.0f * AppSettings.density))) {
                    Paints.dashPaint.setColor(0xFFFF0000);
                    c.drawPath(strokePath, Paints.dashPaint);
                } else {
                    // Closed lasso: fill the enclosed area
                    pathExpanded = true;
                    c.drawPath(strokePath, guidePaint);
                    Paints.dashPaint.setColor(0xFF808080);
                    c.drawPath(strokePath, Paints.dashPaint);
                }
            }
            // Popup tracking runs only when no lasso is drawing and either a popup with id 14
            // shows or message 11 is pending.
            if (!isDrawing) {
                if (noteHost.commandBar.currentId() == 14 || noteHost.handler.hasMessages(11)) {
                    Element tagTarget;
                    if (selectedCount == 1) {
                        tagTarget = findMenuTarget();
                    } else {
                        tagTarget = null;
                    }
                    noteHost.handler.removeMessages(11);
                    // No single target: hide.
                    if (tagTarget == null) {
                        noteHost.commandBar.hide(14);
                    } else if (noteHost.commandBar.currentId() != 14) {
                        // A target without a popup schedules message 11 in 500 ms, after any
                        // pending one was removed.
                        noteHost.handler.sendEmptyMessageDelayed(11, 500L);
                    } else {
                        // Reposition the popup when the target moved on screen
                        float ang = CommonUtils.normalizeAngle(CommonUtils.getRotation(tagTarget.matrix));
                        float x;
                        float y;
                        // Same position rules as computePopupPosition, measured from the clip
                        // origin instead of the scroll.
                        if (!(ang < 10.0f) && !(ang > 350.0f) && (!(ang > 170.0f) || !(ang < 190.0f))
                                && (!(ang > 80.0f) || !(ang < 100.0f)) && (!(ang > 260.0f) || !(ang < 280.0f))) {
                            x = NO_SELECTION;
                            y = NO_SELECTION;
                        } else {
                            x = (tagTarget.bounds.left + AppSettings.currentNote.leftMargin() * AppSettings.density) * scale
                                    * editor.zoom + 14.0f * AppSettings.density - clipLeft;
                            if (!(x < -44.0f * AppSettings.density)
                                    && !(x > noteHost.screenWidth - 176.0f * AppSettings.density)) {
                                y = (tagTarget.bounds.top - (noteHost.mode == 2 ? 0.0f : AppSettings.currentNote.topOffset()))
                                        * scale * editor.zoom + 0.0f * AppSettings.density - clipTop
                                        - 38.0f * AppSettings.density;
                            } else {
                                x = NO_SELECTION;
                                y = NO_SELECTION;
                            }
                        }
                        // If the position moved, and it is not above the screen both before and
                        // after, the popup hides and message 11 is scheduled in 200 ms.
                        if ((x != popupX || y != popupY) && (!(y < 0.0f) || !(popupY < 0.0f))) {
                            noteHost.commandBar.hide(14);
                            noteHost.handler.sendEmptyMessageDelayed(11, 200L);
                        }
                    }
                }
                // The remaining overlays are drawn last so they sit above the selection.
                editor.inkHandler.drawOverlay(c, clipLeft, clipTop, scale);
                editor.pageDecorator.draw(c, ox);
                c.restore();
                if (editor.magnifier != null) {
                    editor.selectionTool.draw(c);
                }
                editor.dragHandler.draw(c);
                editor.selectionHandles.drawIndicators(c, false);
                editor.gestureRecognizer.draw2(c);
                editor.pageOverlay.draw(c);
            }
        }
    }

    protected final void handleTouchEvent(MotionEvent event) {
        // ACTION_DOWN restarts the gesture whatever state remains.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            handleTouchDown(event);
            return;
        }
        // Pointer filtering is skipped for a drag begun by startDrag (pointer -2).
        if (activePointerId != -2) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // In pen-only scrolling with a finger down, a stylus arriving as a second pointer
                // restarts the gesture as a stylus press.
                if (!editor.selectMode && AppSettings.prefs(noteHost).penOnly(false)
                        && StylusDetector.isStylus(event)) {
                    invalidateAndReset();
                    editor.renderer.extraFlag = true;
                    handleTouchDown(event);
                }
                return;
            }
            // The release of any pointer other than the tracked one is ignored; if the index
            // lookup throws, the event is handled as the tracked pointer's release.
            if (action == MotionEvent.ACTION_POINTER_UP) {
                final int ai = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                try {
                    if (event.getPointerId(ai) != activePointerId) {
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP) {
            // Cancel ends the gesture.
            if (action == MotionEvent.ACTION_CANCEL) {
                invalidateAndReset();
            } else if (action == MotionEvent.ACTION_MOVE && activePointerId != -1) {
                int ptrIdx;
                // With pointer -2 the action index is used, because startDrag records no pointer
                // id.
                if (activePointerId == -2) {
                    ptrIdx = event.getActionIndex();
                } else {
                    ptrIdx = event.findPointerIndex(activePointerId);
                }
                if (ptrIdx != -1) {
                    float mx = event.getX(ptrIdx);
                    float my = event.getY(ptrIdx);
                    if (!editor.selectMode) {
                        // Finger scroll: it starts once the pointer moves over 10 density units
                        // from the last point, then each move scrolls by the difference divided by
                        // zoom and feeds the velocity tracker.
                        if (pressPending) {
                            float sx = mx - 14.0f * AppSettings.density;
                            float sy = my - AppSettings.density * 0.0f;
                            if (sx < 0.0f) {
                                sx = 0.0f;
                            }
                            if (sy < 0.0f) {
                                sy = 0.0f;
                            }
                            if (isScrolling || Math.abs(sx - lastX) > 10.0f * AppSettings.density
                                    || Math.abs(sy - lastY) > 10.0f * AppSettings.density) {
                                if (!isScrolling) {
                                    isScrolling = true;
                                    editor.scrolling = true;
                                }
                                AppSettings.velocity.addSample(sx, sy, event.getEventTime());
                                // When overScrollBy returns true the velocity samples collected so
                                // far are dropped.
                                if (editor.overScrollBy((int) ((lastX - sx) / editor.zoom),
                                        (int) ((lastY - sy) / editor.zoom))) {
                                    AppSettings.velocity.reset();
                                }
                                editor.selectionHandles.handleFling(0.0f, sy - lastY);
                                lastX = sx;
                                lastY = sy;
                            }
                        }
                    } else if (!editor.popupHandler.onDrag(mx, my)) {
                        // Select mode: the selection tool gets the move first; otherwise
                        // historical samples are replayed in order before the current one, so the
                        // lasso keeps every point.
                        int hist = event.getHistorySize();
                        for (int i = 0; i < hist; i++) {
                            handleDrag(event.getHistoricalX(ptrIdx, i), event.getHistoricalY(ptrIdx, i));
                        }
                        handleDrag(mx, my);
                    }
                }
            }
        } else if (noteHost.readOnly) {
            // A read-only note ends every release without changes.
            invalidateAndReset();
        } else if (activePointerId != -1) {
            // The tracked pointer is consumed, so a second release does nothing.
            activePointerId = -1;
            if (!editor.selectMode) {
                // Non-select release: a tracked swipe becomes a page tap; otherwise a scroll ends
                // with a fling when either velocity exceeds the minimum, or a fling-back when both
                // are at or below it.
                if (noteHost instanceof FiiNote && editor.swipeTracker.isTracking()) {
                    resetGestureState();
                    noteHost.onPageTap();
                } else {
                    pressPending = false;
                    if (isScrolling) {
                        Editor ed = editor;
                        isScrolling = false;
                        ed.scrolling = false;
                        AppSettings.velocity.updateVelocity(AppSettings.velocityUnits);
                        int velX = AppSettings.velocity.getVelocityX();
                        int velY = AppSettings.velocity.getVelocityY();
                        if (Math.abs(velX) <= AppSettings.minFlingVelocity
                                && Math.abs(velY) <= AppSettings.minFlingVelocity) {
                            editor.flingBack();
                        } else {
                            editor.fling(-velX, -velY);
                            if (Math.abs(velY) > AppSettings.minFlingVelocity) {
                                editor.selectionHandles.handleFling(velY, 0.0f);
                            }
                        }
                        editor.invalidate();
                    }
                }
            } else {
                // Select release: the selection tool may consume it first.
                float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
                if (!editor.popupHandler.onRelease(event, scale)) {
                    noteHost.editor.cellEditor.switchEditTarget(null);
                    editor.renderer.extraFlag = false;
                    if (isDrawing) {
                        ignoreGesture = false;
                        multiTouchActive = false;
                        isDrawing = false;
                        // Closed lasso: the path is rendered into the index bitmap and every
                        // element inside is collected, replacing the points gathered while
                        // drawing.
                        if (pathExpanded) {
                            hitSet.clear();
                            cacheBitmap.renderPath(noteHost, strokePath, editor.getScrollX(), editor.getScrollY(),
                                    editor.zoom, 14.0f * AppSettings.density, 0.0f * AppSettings.density);
                            cacheBitmap.collectHits(hitSet, AppSettings.currentNote.elements,
                                    (int) (editor.getScrollX() * editor.zoom),
                                    (int) (editor.getScrollY() * editor.zoom
                                            + AppSettings.currentNote.topOffset() * editor.zoom * scale),
                                    editor.zoom * scale, false);
                            strokePath.reset();
                        } else {
                            strokePath.reset();
                            // A tap that touched nothing returns to the previous mode when nothing
                            // is selected; otherwise the selection is cleared with an animation
                            // and a hint.
                            if (hitSet.isEmpty() && !hitFound && isTap) {
                                int selType = getSelectionCount();
                                if (selType <= 0) {
                                    noteHost.setMode(noteHost.lastMode, true);
                                    return;
                                }
                                editor.inkHandler.startAnimation(2, false, selType);
                                noteHost.undoManager.snapshotSelection();
                                clearSelection();
                                if (noteHost.toolbar.menuGroup.selectButton != null) {
                                    noteHost.toolbar.menuGroup.selectButton.setTag(null);
                                }
                                editor.cursorLayer.setMode(0);
                                noteHost.showMessage(R.string.prompt_click2exit, 0);
                            }
                        }
                        if (!hitSet.isEmpty()) {
                            Element selTarget;
                            boolean containsGroup;
                            // A tap on one unselected element replaces the selection with it; any
                            // other lasso adds every touched element to the selection.
                            if (isTap && hitSet.size() == 1 && !(selTarget = hitSet.iterator().next()).selected) {
                                selectedCount = 0;
                                selectedFlagCount = 0;
                                containsGroup = false;
                                for (Element e = (Element) AppSettings.currentNote.elements.head; e != null;
                                        e = (Element) e.next) {
                                    if (e == selTarget) {
                                        noteHost.undoManager.snapshotSelection();
                                        containsGroup = e.type == 60 ? true : containsGroup;
                                        e.selected = true;
                                        if (e.type == 20) {
                                            selectedFlagCount = 1;
                                        }
                                        selectedCount = 1;
                                    } else if (e.selected) {
                                        noteHost.undoManager.snapshotSelection();
                                        e.selected = false;
                                    }
                                }
                            } else {
                                containsGroup = false;
                                for (Element node : hitSet) {
                                    if (node.type == 60) {
                                        containsGroup = true;
                                    }
                                    if (!node.selected) {
                                        noteHost.undoManager.snapshotSelection();
                                        node.selected = true;
                                        if (node.type == 20) {
                                            selectedFlagCount++;
                                        }
                                        selectedCount++;
                                    }
                                }
                            }
                            if (noteHost.toolbar.menuGroup.selectButton != null) {
                                noteHost.toolbar.menuGroup.selectButton.setTag(selectedCount == 1 && containsGroup
                                        ? Boolean.valueOf(true) : null);
                            }
                            // Mode 0 makes drawContent rebuild the selection layer.
                            editor.cursorLayer.setMode(0);
                            hitSet.clear();
                        }
                        editor.invalidate();
                        refreshSelectionMenu();
                    } else {
                        if (multiTouchActive) {
                            multiTouchActive = false;
                        }
                        // Drag release.
                        if (selectedItem != null) {
                            noteHost.toolbar.setDragging(false, false);
                            // A tap on a selected element deselects it, unless the drag came from
                            // a long press, which sets ignoreGesture.
                            if (isTap) {
                                if (!ignoreGesture && selectedItem.selected) {
                                    noteHost.undoManager.snapshotSelection();
                                    selectedItem.selected = false;
                                    if (selectedItem.type == 20) {
                                        selectedFlagCount--;
                                    }
                                    selectedCount--;
                                    updateSelectionTag();
                                }
                            } else if (deltaX != 0.0f || deltaY != 0.0f) {
                                // Released more than 25 density units above the view: the
                                // selection is deleted.
                                if (event.getY() < -25.0f * AppSettings.density) {
                                    // Dropped onto the toolbar: delete
                                    deleteSelection();
                                    noteHost.commandBar.cancel();
                                } else {
                                    // Pixel delta to note units: at zoom 1.5 and scale 2, 90
                                    // pixels become 30.
                                    deltaX /= editor.zoom * scale;
                                    deltaY /= editor.zoom * scale;
                                    noteHost.undoManager.recordMove(deltaX, deltaY);
                                    translateSelected(deltaX, deltaY);
                                    // Lines attached to moved endpoints follow the selection.
                                    if (overlayRects.size > 0) {
                                        moveAttachedEndpoints();
                                    }
                                }
                                deltaX = 0.0f;
                                deltaY = 0.0f;
                                // Forces refreshCanvas below, so the moved elements are drawn in
                                // their new place.
                                needsRestore = true;
                            }
                            if (needsRestore) {
                                needsRestore = false;
                                editor.renderer.refreshCanvas();
                            } else {
                                editor.cursorLayer.setMode(0);
                                editor.invalidate();
                            }
                        }
                        selectedItem = null;
                        refreshSelectionMenu();
                        ignoreGesture = false;
                    }
                }
            }
        }
    }

    /** Move the endpoints of unselected lines that were attached to the moved selection */
    private void moveAttachedEndpoints() {
        // For each unselected line, the first collected point matching its first point after
        // rounding moves that point by the drag delta, then its last point is checked the same
        // way, with undo recorded before each change. A type-1 line is first reduced to a type-2
        // line of just its first and last points, so only its ends move.
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (!e.selected && overlayRects.size > 0
                    && (e.type == 1 || e.type == 2 || e.type == 11 && !((PathShape) e).smooth)
                    && ((PathShape) e).pointCount >= 4) {
                PathShape shape = (PathShape) e;
                PooledPoint p = (PooledPoint) overlayRects.head;
                while (p != null) {
                    if ((int) (shape.points[0] + 0.5f) != (int) (p.x + 0.5f)
                            || (int) (shape.points[1] + 0.5f) != (int) (p.y + 0.5f)) {
                        p = (PooledPoint) p.next;
                        continue;
                    }
                    noteHost.undoManager.recordChange(e, null);
                    if (e.type == 1) {
                        shape.points[2] = shape.points[shape.pointCount - 2];
                        shape.points[3] = shape.points[shape.pointCount - 1];
                        shape.pointCount = 4;
                        e.type = 2;
                    }
                    shape.points[0] += deltaX;
                    shape.points[1] += deltaY;
                    shape.updateBounds();
                    break;
                }
                for (PooledPoint q = (PooledPoint) overlayRects.head; q != null; q = (PooledPoint) q.next) {
                    if ((int) (shape.points[shape.pointCount - 2] + 0.5f) == (int) (q.x + 0.5f)
                            && (int) (shape.points[shape.pointCount - 1] + 0.5f) == (int) (q.y + 0.5f)) {
                        noteHost.undoManager.recordChange(e, null);
                        if (e.type == 1) {
                            shape.points[2] = shape.points[shape.pointCount - 2];
                            shape.points[3] = shape.points[shape.pointCount - 1];
                            shape.pointCount = 4;
                            e.type = 2;
                        }
                        shape.points[shape.pointCount - 2] += deltaX;
                        shape.points[shape.pointCount - 1] += deltaY;
                        shape.updateBounds();
                        break;
                    }
                }
            }
        }
        AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
        // The points are recycled, so a later release without a new preview moves no lines.
        PooledPoint.recycle(overlayRects);
    }

    protected final void startDrag(Element elem, int ex, int ey, final boolean isMultiTouch) {
        if (elem != null) {
            editor.selectMode = true;
            // Pointer -2 makes handleTouchEvent follow the action index and skip pointer filtering
            // for this drag.
            activePointerId = -2;
            int x = (int) (ex - 14.0f * AppSettings.density);
            int y = (int) (ey - AppSettings.density * 0.0f);
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            noteHost.commandBar.hide(14);
            selectedItem = elem;
            // ignoreGesture keeps the coming release from deselecting and blocks handleTap during
            // this drag.
            ignoreGesture = true;
            multiTouchActive = isMultiTouch;
            needsRestore = false;
            if (editor.renderer.isVisible()) {
                needsRestore = true;
                editor.renderer.toggle();
            }
            noteHost.toolbar.setDragging(true, false);
            lastX = x;
            lastY = y;
            isTap = true;
            deltaX = 0.0f;
            deltaY = 0.0f;
            // Mode 0 forces a fresh preview.
            editor.cursorLayer.setMode(0);
            drawDragPreview();
        }
    }

    public final void selectItem(Element elem, final boolean showMenu) {
        // When the element is already the only selection nothing changes apart from the optional
        // menu.
        if (!elem.selected || selectedCount != 1) {
            noteHost.undoManager.snapshotSelection();
            clearSelection();
            elem.selected = true;
            if (elem.type == 20) {
                selectedFlagCount = 1;
            }
            selectedCount = 1;
            if (noteHost.toolbar.menuGroup.selectButton != null) {
                noteHost.toolbar.menuGroup.selectButton.setTag(elem.type == 60 ? Boolean.valueOf(true) : null);
            }
        }
        if (showMenu) {
            showSelectionMenu(elem);
        }
    }

    /** Insert copies of the given elements near the given view position and select them */
    public final void pasteItems(final ElementLayer elems, final String in, final String out, final float targetX,
            final float targetY, final boolean keepOffset, final float scaleFactor) {
        if (!elems.isEmpty()) {
            noteHost.closeMenus(true);
            // Pasting unhides the selection and switches to mode 4, dropping the existing
            // selection when the switch succeeds, so the pasted copies become the selection.
            selectionHidden = false;
            noteHost.setMode(4, true);
            if (noteHost.mode == 4) {
                discardPending();
            }
            float scale = AppSettings.currentNote.scaleFor(noteHost.pageWidth);
            // Visible area in note units, with the target taken as the view's top-left.
            float viewLeft = targetX / scale - AppSettings.currentNote.leftMargin() * AppSettings.density;
            float viewTop = AppSettings.currentNote.topOffset() + targetY / scale;
            float viewRight = viewLeft + noteHost.pageWidth / editor.zoom / scale;
            float viewBottom = viewTop + noteHost.pageHeight / editor.zoom / scale;
            // With keepOffset the copies keep their positions shifted by the target in note units
            // plus 10 density units, provided their top-left lands inside the view; otherwise, or
            // without keepOffset, the block's top-left goes to the view's top-left.
            float dx = 10.0f * AppSettings.density + targetX / scale;
            float dy = targetY / scale + 10.0f * AppSettings.density;
            if (!keepOffset || !(elems.left + dx > viewLeft) || !(elems.left + dx < viewRight)
                    || !(elems.top + dy > viewTop) || !(elems.top + dy < viewBottom)) {
                dx = viewLeft - elems.left;
                dy = viewTop - elems.top;
            }
            noteHost.undoManager.recordPaste(elems.size);
            Matrix m = new Matrix();
            boolean loadNext = true;
            for (Element c = (Element) elems.head; c != null; c = (Element) c.next) {
                Element newElem = c.create(noteHost, in, out);
                // Without keepOffset copies are scaled by scaleFactor around the origin before the
                // move.
                if (!keepOffset && scaleFactor != 1.0f) {
                    newElem.setTransform(scaleFactor, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, m);
                }
                newElem.translate(dx, dy);
                newElem.selected = true;
                if (newElem.type == 20) {
                    selectedFlagCount++;
                }
                selectedCount++;
                AppSettings.currentNote.elements.add(newElem);
                // Only the first image whose media toggle returns true is loaded; later images are
                // not tried.
                if (loadNext && newElem instanceof ImageElement
                        && noteHost.editor.overlayDrawer.toggleMedia((ImageElement) newElem)) {
                    loadNext = false;
                }
            }
            AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
            noteHost.changeTracker.markDirty();
            editor.renderer.refreshCanvas();
            // If mode 4 was not entered earlier, it is tried again now.
            if (noteHost.mode == 4) {
                editor.invalidate();
            } else {
                noteHost.setMode(4, true);
            }
            refreshSelectionMenu();
            Toast.makeText(noteHost, R.string.insert_pic_hint, Toast.LENGTH_LONG).show();
        }
    }

    public final void processAndSave(final NoteDocument doc, final ElementLayer group, final boolean display) {
        // Runs only with a note, and for an Activity host only when a dialog can be shown.
        if (doc != null && (!(noteHost instanceof Activity) || CommonUtils.canShowDialog(noteHost))) {
            new TaskProgressDialog<>(noteHost, R.string.prompt_processing, -1,
                    new ShareImageTask(this, doc, group, display)).show();
        }
    }

    /** Take the elements of a text span back into the drawing */
    public final void moveItemToSpan(final AttachmentSpan span) {
        // Reverse of insertGroup: the span's elements go back into the drawing at the span's line
        // and the placeholder character is deleted.
        if (!noteHost.readOnly && span.attachment != null) {
            FiiSpannableStringBuilder content = (FiiSpannableStringBuilder) noteHost.editor.getText();
            int textOffset = content.getSpanStart(span);
            if (textOffset != -1) {
                noteHost.editor.bringPointIntoView(textOffset);
                Layout layout = noteHost.editor.getLayout();
                int line = layout.getLineForOffset(textOffset);
                if (line != -1) {
                    // The top is the line's baseline minus the span's height scaled to page
                    // pixels.
                    float top = layout.getLineBaseline(line)
                            - AppSettings.currentNote.scaleFor(noteHost.pageWidth) * span.getPixelHeight() * span.scale;
                    ElementLayer nodeElems = new ElementLayer();
                    if (span.attachment instanceof GroupElement) {
                        for (Element c : ((GroupElement) span.attachment).children) {
                            nodeElems.add(c);
                        }
                    } else {
                        nodeElems.add(span.attachment);
                    }
                    if (nodeElems.size != 0) {
                        noteHost.undoManager.recordPaste(nodeElems.size);
                        SpanUtils inserter = noteHost.editor.menuHandler;
                        // deleteBefore receives the offset just past the placeholder.
                        textOffset++;
                        inserter.deleteBefore(content, textOffset);
                        // targetX 0 with keepOffset false puts the block's left at the page's left
                        // edge in note units and scales it by the span's scale.
                        pasteItems(nodeElems, AppSettings.currentNote.folder, AppSettings.currentNote.noteName, 0.0f, top, false,
                                span.scale);
                        if (noteHost.undoManager.current != null && noteHost.undoManager.current.prev != null
                                && noteHost.undoManager.current.kind == 4
                                && ((EditAction) noteHost.undoManager.current.prev).kind == 2) {
                            noteHost.undoManager.dropAfter((EditAction) noteHost.undoManager.current.prev.prev);
                        }
                    }
                }
            }
        }
    }

    public final void processImageFile(final File file) {
        new TaskProgressDialog<>(noteHost, R.string.prompt_processing, -1,
                new ImageResizeTask(this, file)).show();
    }

    /** Replace the image of the span at the given index with the given file */
    public final void replaceImageSpan(final File file, final int spanIndex, final String label) {
        // Works only on unfiltered text, for a span index in range whose image is cached and whose
        // new file exists.
        if (AppSettings.currentNote != null && AppSettings.currentNote.text == AppSettings.currentNote.visibleText) {
            AttachmentSpan[] spans = AppSettings.currentNote.text.getSpans(0, AppSettings.currentNote.text.length(),
                    AttachmentSpan.class);
            if (spanIndex < spans.length) {
                AttachmentSpan elemSpan = spans[spanIndex];
                if (elemSpan.attachment instanceof ImageElement && ((ImageElement) elemSpan.attachment).isCached()
                        && file.exists()) {
                    elemSpan.canApply(noteHost, AppSettings.currentNote.text);
                    // The selection read after canApply is the range that the replacement text
                    // takes over.
                    int selStart = Selection.getSelectionStart(AppSettings.currentNote.text);
                    int selEnd = Selection.getSelectionEnd(AppSettings.currentNote.text);
                    // A newline right after the range is included.
                    if (selStart >= 0 && selStart < selEnd) {
                        if (selEnd < AppSettings.currentNote.text.length() && AppSettings.currentNote.text.charAt(selEnd) == '\n') {
                            FiiSpannableStringBuilder text = AppSettings.currentNote.text;
                            selEnd++;
                            Selection.setSelection(text, selStart, selEnd);
                            selEnd = Selection.getSelectionEnd(AppSettings.currentNote.text);
                        }
                        // The file is copied into the note directory as .jpg; a failed copy leaves
                        // the text as it was.
                        File dest = CommonUtils.copyToDir(file, AppSettings.currentNote.dirPath(), ".jpg", true);
                        if (dest != null) {
                            AttachmentSpan newSpan = elemSpan.duplicate();
                            newSpan.attachment = elemSpan.attachment.create(noteHost, null, null);
                            newSpan.fileName = dest.getName();
                            noteHost.flushText();
                            // Decoding happens under the cache lock; if it fails the copied file
                            // is deleted and nothing else changes.
                            synchronized (BitmapCache.INSTANCE) {
                                CachedBitmap imgState = BitmapCache.INSTANCE.load(dest,
                                        Math.max(noteHost.pageWidth, noteHost.pageHeight), AppSettings.imageQuality(),
                                        AppSettings.currentNote.noteName);
                                if (imgState == null) {
                                    dest.delete();
                                    return;
                                }
                                ImageElement image = (ImageElement) newSpan.attachment;
                                // Full size is the decoded size times the sample size; the width
                                // stays and the bottom follows the new aspect.
                                image.height = imgState.bitmap.getHeight() * imgState.sampleSize;
                                int width = imgState.bitmap.getWidth();
                                image.width = imgState.sampleSize * width;
                                image.points[3] = (image.points[2] - image.points[0]) * image.height / image.width
                                        + image.points[1];
                                image.updateBounds();
                                image.setSource(dest.getName(), label);
                            }
                            float lineH = (int) ((int) (29.2f * AppSettings.density + 0.5f)
                                    * AppSettings.lineScales[AppSettings.currentNote.lineScaleIndex()] + 0.5f);
                            // Replacement text: gapLines - 1 newlines, the placeholder, then one
                            // newline. With image height 200 and lineH 58, gapLines = (int) (257 /
                            // 58 + 0.8) = 5, giving four newlines, the placeholder at index 4 and
                            // a final newline.
                            int gapLines = (int) ((((ImageElement) newSpan.attachment).bounds.height() + lineH - 1.0f)
                                    / lineH + 0.8f);
                            char[] chars = new char[gapLines + 1];
                            Arrays.fill(chars, '\n');
                            chars[gapLines - 1] = '\uFFFC';
                            FiiSpannableStringBuilder spanned = new FiiSpannableStringBuilder(new String(chars));
                            spanned.setSpan(newSpan, gapLines - 1, gapLines, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            noteHost.editor.menuHandler.replace(spanned, selStart, selEnd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Image insert from a file, asking for the layout when it goes into the drawing.
     */
    public final void showImageChooserFor(final File file, final boolean append, final int selectedIndex,
            int imageIndex, boolean compress, String label) {
        final ImageElement existing;
        if (imageIndex != -1) {
            existing = findImageByIndex(imageIndex);
            // Replacing an image with the file it already shows does nothing: its source equals
            // the file's absolute path, or its name equals the file name and the note directory
            // plus that name gives the same path.
            if (existing != null && existing.source != null
                    && (ImageElement.getFilePart(existing.source).equals(file.getAbsolutePath())
                    || ImageElement.getFilePart(existing.source).equals(file.getName())
                    && (AppSettings.currentNote.dirPath() + ImageElement.getFilePart(existing.source))
                    .equals(file.getAbsolutePath()))) {
                return;
            }
        } else {
            existing = null;
        }

        noteHost.closeMenus(true);

        // The dialog is skipped for a replacement, filtered text, a locked note, or a file for
        // which needsDirectInsert returns true.
        if (existing != null || AppSettings.currentNote.text != AppSettings.currentNote.visibleText || AppSettings.currentNote.isLocked()
                || CommonUtils.needsDirectInsert(file)) {
            showImageChooser(existing, false, file, append, selectedIndex, compress, label);
        } else {
            boolean inText = noteHost.mode == 2 || containsImage();
            CommonUtils.dialogBuilder((Context) noteHost).setTitle(R.string.insert)
                    .setSingleChoiceItems(new CharSequence[]{noteHost.getString(R.string._default),
                            noteHost.getString(R.string.zoom_fit_screen), createFreeStyleLabel()},
                            inText ? AppSettings.prefs(noteHost).fitImageWidth ? 1 : 0 : 2,
                            new ImageChoiceDialogListener(this, existing, file, append, selectedIndex, imageIndex,
                                    compress, label))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new ImageInsertDialogListener(this, existing, inText, file, append, selectedIndex,
                                    imageIndex, compress, label))
                    .show();
        }
    }

    public final void insertAll(LinkedList<SortableFileEntry> entries) {
        // Preselected choice as in insertFromIntent: 1 for fit-to-width when the preference is set
        // in a text note, 0 without it, 2 otherwise.
        int checked = 1;
        noteHost.closeMenus(true);
        if (AppSettings.currentNote.text != AppSettings.currentNote.visibleText || AppSettings.currentNote.isLocked()) {
            confirmInsertList(false, entries);
        } else {
            boolean inText = noteHost.mode == 2 || containsImage();
            AlertDialog.Builder builder = CommonUtils.dialogBuilder((Context) noteHost).setTitle(R.string.insert);
            CharSequence[] items = {noteHost.getString(R.string._default),
                    noteHost.getString(R.string.zoom_fit_screen), createFreeStyleLabel()};
            if (inText) {
                if (!AppSettings.prefs(noteHost).fitImageWidth) {
                    checked = 0;
                }
            } else {
                checked = 2;
            }
            builder.setSingleChoiceItems(items, checked, new ChoiceDialogListener(this, entries)).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new ConfirmDialogListener(this, inText, entries)).show();
        }
    }

    /**
     * Translate the given elements and refresh the layer.
     *
     * @param elements elements to move
     * @param dx       horizontal offset
     * @param dy       vertical offset
     */
    public final void moveItems(LinkedList<Element> elements, final float dx, final float dy) {
        // No undo here; the shift methods record it before calling.
        for (Element e : elements) {
            e.translate(dx, dy);
        }
        AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
        noteHost.changeTracker.markDirty();
    }

    public final void copySelection(final boolean display) {
        // Copies skip leading type-20 elements as copySelectedItems does, but keep their
        // coordinates and take no folder names.
        if (hasSelection()) {
            ElementLayer dupe = new ElementLayer();
            boolean skipFlag = true;
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected) {
                    if (skipFlag) {
                        if (e.type == 20) {
                            continue;
                        }
                        skipFlag = false;
                    }
                    dupe.add(e.create(noteHost, null, null));
                }
            }
            if (dupe.size > 0) {
                processAndSave(AppSettings.currentNote, dupe, display);
            }
        }
    }

    public final boolean scaleSelection(final float ratio) {
        // Only shapes whose tool has positive width change, and groups are entered one level only
        // when they have no source. The result is true if any stroke width changed.
        boolean result = false;
        if (!noteHost.readOnly) {
            boolean totalDone = false;
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected) {
                    if (e instanceof PathShape) {
                        if (((Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(e.type)).getWidth() > 0.0f) {
                            scaleItem((PathShape) e, ratio, null);
                            result = true;
                            totalDone = true;
                        }
                    } else if (e instanceof GroupElement && ((GroupElement) e).source == null) {
                        boolean modified = false;
                        for (Element c : ((GroupElement) e).children) {
                            if (c instanceof PathShape
                                    && ((Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(c.type)).getWidth() > 0.0f) {
                                scaleItem((PathShape) c, ratio, (GroupElement) e);
                                result = true;
                                modified = true;
                                totalDone = true;
                            }
                        }
                        if (modified) {
                            ((GroupElement) e).recomputeBounds();
                        }
                    }
                }
            }
            if (totalDone) {
                AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
                recomputeSelectionBounds();
                editor.renderer.refreshCanvas();
                noteHost.changeTracker.markDirty();
                result = true;
            }
        }
        return result;
    }

    /**
     * Move all elements reaching below y down by a fixed distance.
     *
     * @param y dividing line
     */
    public final void shiftItemsDown(final float y) {
        // Every element whose bottom reaches y, including ones crossing it, moves 180 density
        // units down as one undo step.
        final float shift = AppSettings.density * 180.0f;
        LinkedList<Element> order = new LinkedList<>();
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.bounds.bottom >= y) {
                order.add(e);
            }
        }
        if (!order.isEmpty()) {
            noteHost.undoManager.recordShift(order, 0.0f, shift);
            moveItems(order, 0.0f, shift);
        }
    }

    /**
     * An undo that returns to the selection mode first calls this with false: a drag or gesture in
     * progress ends, so the undone elements are not moved on by it.
     */
    public final void setActive(final boolean active) {
        if (!active) {
            resetGestureState();
        }
    }

    public final boolean isDragging() {
        return selectedItem != null;
    }

    public final boolean rotateSelection(final int amount) {
        // Returns false before any change when noteHost.as() is true.
        if (noteHost.as()) {
            return false;
        }
        // Applies amount through setItemFlags to shapes, and group children, whose tool is not
        // solid and whose color is not -1. It returns true when any such shape exists even if none
        // changed, but only a real change marks the note dirty.
        boolean didWork = false;
        boolean totalDone = false;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.selected) {
                if (e instanceof PathShape) {
                    Brush tool = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(e.type);
                    if (!tool.solid && tool.getColor() != -1) {
                        if (setItemFlags((PathShape) e, amount, null)) {
                            didWork = true;
                            totalDone = true;
                        } else {
                            totalDone = true;
                        }
                    }
                } else if (e instanceof GroupElement && ((GroupElement) e).source == null) {
                    for (Element c : ((GroupElement) e).children) {
                        if (c instanceof PathShape) {
                            Brush tool = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(c.type);
                            if (!tool.solid && tool.getColor() != -1) {
                                if (setItemFlags((PathShape) c, amount, (GroupElement) e)) {
                                    didWork = true;
                                    totalDone = true;
                                } else {
                                    totalDone = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (didWork) {
            AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
            recomputeSelectionBounds();
            editor.renderer.refreshCanvas();
            noteHost.changeTracker.markDirty();
            return true;
        }
        return totalDone;
    }

    /**
     * Export the selection; the selection is deleted unless copyOnly is set.
     *
     * @return true if there was a selection
     */
    public final boolean exportSelection(final boolean copyOnly) {
        if (!hasSelection()) {
            return false;
        }
        // Copies are made relative to the scroll before the selection is deleted.
        ElementLayer dupe = copySelectedItems(null, null, AppSettings.currentNote.scaleFor(noteHost.pageWidth),
                editor.getScrollX(), editor.getScrollY());
        if (!copyOnly) {
            deleteSelection();
        }
        if (dupe.size > 0) {
            noteHost.clipboardHelper.copyNote(AppSettings.currentNote.dirPath(), dupe, 0, copyOnly);
        }
        return true;
    }

    public final int getSelectionCount() {
        // A hidden selection counts as empty for callers while the flags stay set.
        return selectionHidden ? 0 : selectedCount;
    }

    public final void shiftItemsUp(final float y) {
        // Closes the gap above the elements below y; any element crossing y stops it. shift is the
        // lowest bottom above y minus the highest top below it, using 0 when nothing lies above.
        float minTop = Float.MAX_VALUE;
        float maxBottom = -10000.0f;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.bounds.bottom >= y) {
                if (e.bounds.top <= y) {
                    return;
                }
                if (minTop > e.bounds.top) {
                    minTop = e.bounds.top;
                }
            } else if (maxBottom < e.bounds.bottom) {
                maxBottom = e.bounds.bottom;
            }
        }
        float shift = (maxBottom == -10000.0f ? 0.0f : maxBottom) - minTop;
        // Gaps under 3 density units stay, gaps under 20 are halved, and larger ones shrink to 10
        // density units. At density 2, bottoms at 100 and tops at 200 give -100, which becomes -80
        // and leaves 20.
        if (!(shift > -3.0f * AppSettings.density)) {
            if (shift > -20.0f * AppSettings.density) {
                shift = shift / 2.0f;
            } else {
                shift = shift + 10.0f * AppSettings.density;
            }
            LinkedList<Element> order = new LinkedList<>();
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.bounds.bottom >= y) {
                    order.add(e);
                }
            }
            if (!order.isEmpty()) {
                noteHost.undoManager.recordShift(order, 0.0f, shift);
                moveItems(order, 0.0f, shift);
            }
        }
    }

    public final void applyTransformToSelection(final boolean horizontally) {
        // Mirrors around the center of the selection bounds; groups are handled per child so each
        // child records its own undo.
        if (!noteHost.readOnly) {
            boolean modified = false;
            unionBounds.setEmpty();
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected && (e.type != 20 || selectedFlagCount == selectedCount)) {
                    unionBounds.union(e.bounds);
                }
            }
            float midX = unionBounds.centerX();
            float midY = unionBounds.centerY();
            Matrix m = new Matrix();
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected) {
                    if (e instanceof GroupElement) {
                        for (Element c : ((GroupElement) e).children) {
                            noteHost.undoManager.recordChange(c, (GroupElement) e);
                            c.applyMatrix(horizontally, midX, midY, m);
                        }
                        modified = true;
                    } else {
                        noteHost.undoManager.recordChange(e, null);
                        e.applyMatrix(horizontally, midX, midY, m);
                        modified = true;
                    }
                }
            }
            if (modified) {
                AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
                editor.renderer.refreshCanvas();
                noteHost.changeTracker.markDirty();
            }
        }
    }

    public final boolean setSelectionStyle(final int style) {
        // Same pattern as rotateSelection with setStyleBits, for shapes whose tool color is not
        // -1; true without a change means the style already matched.
        boolean applicable = false;
        if (!noteHost.readOnly) {
            boolean didWork = false;
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected) {
                    if (e instanceof PathShape) {
                        if (((Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(e.type)).getColor() != -1) {
                            if (setStyleBits((PathShape) e, style, null)) {
                                applicable = true;
                                didWork = true;
                            } else {
                                applicable = true;
                            }
                        }
                    } else if (e instanceof GroupElement && ((GroupElement) e).source == null) {
                        boolean modified = false;
                        for (Element c : ((GroupElement) e).children) {
                            if (c instanceof PathShape
                                    && ((Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(c.type)).getColor() != -1) {
                                if (setStyleBits((PathShape) c, style, (GroupElement) e)) {
                                    applicable = true;
                                    modified = true;
                                    didWork = true;
                                } else {
                                    applicable = true;
                                }
                            }
                        }
                        if (modified) {
                            ((GroupElement) e).recomputeBounds();
                        }
                    }
                }
            }
            if (didWork) {
                AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
                recomputeSelectionBounds();
                editor.renderer.refreshCanvas();
                noteHost.changeTracker.markDirty();
                applicable = true;
            }
        }
        return applicable;
    }

    public final void clearSelection() {
        // Flags off, counts zero and bounds emptied; no undo snapshot is taken here, so callers
        // take it first.
        noteHost.editor.cellEditor.switchEditTarget(null);
        selectedCount = 0;
        selectedFlagCount = 0;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            e.selected = false;
        }
        unionBounds.setEmpty();
    }

    /**
     * Move all elements reaching right of x further right by a fixed distance.
     *
     * @param x dividing line
     */
    public final void shiftItemsRight(final float x) {
        // Horizontal twin of shiftItemsDown: elements whose right edge reaches x move 180 density
        // units right.
        final float shift = AppSettings.density * 180.0f;
        LinkedList<Element> order = new LinkedList<>();
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.bounds.right >= x) {
                order.add(e);
            }
        }
        if (!order.isEmpty()) {
            noteHost.undoManager.recordShift(order, shift, 0.0f);
            moveItems(order, shift, 0.0f);
        }
    }

    public final void setSelectionColor(final int color) {
        // Changes the color of selected shapes and of shape children of selected groups, with undo
        // per element.
        if (!noteHost.readOnly) {
            boolean didWork = false;
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected) {
                    if (e instanceof PathShape) {
                        if (setItemColor((PathShape) e, color, null)) {
                            didWork = true;
                        }
                    } else if (e instanceof GroupElement) {
                        for (Element c : ((GroupElement) e).children) {
                            didWork = c instanceof PathShape && setItemColor((PathShape) c, color, (GroupElement) e)
                                    ? true : didWork;
                        }
                    }
                }
            }
            if (didWork) {
                AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
                editor.renderer.refreshCanvas();
                noteHost.changeTracker.markDirty();
            }
        }
    }

    public final void setSelectionHidden(final boolean hidden) {
        selectionHidden = hidden;
    }

    /**
     * Move the elements right of x to the left, closing the gap before them.
     *
     * @param x dividing line
     */
    public final void shiftItemsLeft(final float x) {
        // Horizontal twin of shiftItemsUp, closing the gap to the left of the elements past x.
        float minLeft = Float.MAX_VALUE;
        float maxRight = -10000.0f;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.bounds.right >= x) {
                if (e.bounds.left <= x) {
                    return;
                }
                if (minLeft > e.bounds.left) {
                    minLeft = e.bounds.left;
                }
            } else if (maxRight < e.bounds.right) {
                maxRight = e.bounds.right;
            }
        }
        float shift = (maxRight == -10000.0f ? 0.0f : maxRight) - minLeft;
        if (!(shift > -3.0f * AppSettings.density)) {
            if (shift > -20.0f * AppSettings.density) {
                shift = shift / 2.0f;
            } else {
                shift = shift + 10.0f * AppSettings.density;
            }
            LinkedList<Element> order = new LinkedList<>();
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.bounds.right >= x) {
                    order.add(e);
                }
            }
            if (!order.isEmpty()) {
                noteHost.undoManager.recordShift(order, shift, 0.0f);
                moveItems(order, shift, 0.0f);
            }
        }
    }

    public final void setSelectionPaint(int paint) {
        if (!noteHost.readOnly) {
            // Nearly transparent colors become fully transparent
            if ((paint >> 24 & 0xFF) < 12.75f) {
                // An alpha of 10 drops below the cutoff, so 0x0AFF0000 becomes 0x00FF0000.
                paint &= 0xFFFFFF;
            }
            boolean didWork = false;
            // Only shapes of a filled type, directly or as group children, take the value.
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected) {
                    if (e instanceof PathShape && DrawTool.isFilledType((PathShape) e)) {
                        if (setItemBorderColor((PathShape) e, paint, null)) {
                            didWork = true;
                        }
                    } else if (e instanceof GroupElement) {
                        for (Element c : ((GroupElement) e).children) {
                            didWork = c instanceof PathShape && DrawTool.isFilledType((PathShape) c)
                                    && setItemBorderColor((PathShape) c, paint, (GroupElement) e) ? true : didWork;
                        }
                    }
                }
            }
            if (didWork) {
                AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
                editor.renderer.refreshCanvas();
                noteHost.changeTracker.markDirty();
            }
        }
    }

    public final void restoreSelection(boolean selectLast) {
        // Resolves a hidden selection: unless the host is closing, the last element alone becomes
        // selected when selectLast is set and it is not type 20, or else the selection is dropped;
        // the menu is refreshed either way. Otherwise the counts are rebuilt from the flags.
        if (selectionHidden) {
            selectionHidden = false;
            if (!noteHost.closing) {
                if (selectLast && AppSettings.currentNote.elements.tail != null
                        && ((Element) AppSettings.currentNote.elements.tail).type != 20) {
                    noteHost.undoManager.snapshotSelection();
                    clearSelection();
                    ((Element) AppSettings.currentNote.elements.tail).selected = true;
                    selectedCount = 1;
                    refreshSelectionMenu();
                    return;
                }
                discardPending();
                refreshSelectionMenu();
                return;
            }
        }
        recountSelection();
    }

    /** Move the selected elements to the end of the list (drawn on top) */
    public final boolean bringToFront() {
        // Walk from the tail: if every selected element already sits in the trailing run, nothing
        // moves and true is returned. Otherwise the selected elements are lifted out in list order
        // and appended, keeping their order, so A B* C D* becomes A C B* D*.
        if (!noteHost.readOnly && hasSelection()) {
            Element node = (Element) AppSettings.currentNote.elements.tail;
            boolean trailing = true;
            for (; node != null; node = (Element) node.prev) {
                if (trailing) {
                    if (!node.selected) {
                        trailing = false;
                    }
                } else if (node.selected) {
                    break;
                }
            }
            if (node == null) {
                return true;
            }
            noteHost.undoManager.recordReorder(AppSettings.currentNote.elements, true);
            NodeList moved = new NodeList();
            Element next;
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = next) {
                next = (Element) e.next;
                if (e.selected) {
                    AppSettings.currentNote.elements.remove(e);
                    moved.add(e);
                }
            }
            AppSettings.currentNote.elements.appendAll(moved);
            AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
            editor.renderer.refreshCanvas();
            noteHost.changeTracker.markDirty();
            return true;
        }
        return false;
    }

    /** Move the selected elements to the start of the list (drawn below) */
    public final boolean sendToBack() {
        // Mirror of bringToFront from the head: A* B C* D becomes A* C* B D.
        if (!noteHost.readOnly && hasSelection()) {
            Element node = (Element) AppSettings.currentNote.elements.head;
            boolean leading = true;
            for (; node != null; node = (Element) node.next) {
                if (leading) {
                    if (!node.selected) {
                        leading = false;
                    }
                } else if (node.selected) {
                    break;
                }
            }
            if (node == null) {
                return true;
            }
            noteHost.undoManager.recordReorder(AppSettings.currentNote.elements, false);
            NodeList moved = new NodeList();
            Element next;
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = next) {
                next = (Element) e.next;
                if (e.selected) {
                    AppSettings.currentNote.elements.remove(e);
                    moved.add(e);
                }
            }
            AppSettings.currentNote.elements.prependAll(moved);
            AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
            editor.renderer.refreshCanvas();
            noteHost.changeTracker.markDirty();
            return true;
        }
        return false;
    }

    /** Select everything and group it */
    public final void groupAll() {
        // Needs at least two elements and a mode other than 6 or -1.
        if (!noteHost.readOnly && AppSettings.currentNote.elements.size >= 2 && noteHost.mode != 6 && noteHost.mode != -1) {
            selectionHidden = false;
            selectAll();
            toggleGroup();
        }
    }

    /** Ungroup a single selected group, or group the whole selection */
    public final boolean toggleGroup() {
        boolean result = false;
        if (!noteHost.readOnly && hasSelection()) {
            // A single selected group is ungrouped; a single element that is not a group gives
            // false.
            if (selectedCount == 1) {
                Element e = (Element) AppSettings.currentNote.elements.head;
                int index = 0;
                while (e != null) {
                    if (e.selected) {
                        if (e.type == 60) {
                            // Undo records the group with its index; the children take over the
                            // group's selection flag.
                            noteHost.undoManager.recordUngroup((GroupElement) e, index);
                            AppSettings.currentNote.elements.remove(e);
                            NodeList children = new NodeList();
                            boolean loadNext = true;
                            for (Element child : ((GroupElement) e).children) {
                                children.add(child);
                                child.selected = e.selected;
                                // Only the first image child whose media toggle returns true is
                                // loaded.
                                if (loadNext && child instanceof ImageElement && noteHost instanceof FiiNote
                                        && noteHost.editor.overlayDrawer.toggleMedia((ImageElement) child)) {
                                    loadNext = false;
                                }
                            }
                            NodeList list = AppSettings.currentNote.elements;
                            // Children go back at the group's old index: the front, the end when
                            // that index equals the size after removal, or spliced before the
                            // element now at that index.
                            if (index == 0) {
                                list.prependAll(children);
                            } else if (index == list.size) {
                                list.appendAll(children);
                            } else {
                                // Splice the children in before the node at the group's index
                                ListNode at = list.get(index);
                                if (at != null && children.size != 0) {
                                    if (list.head == at) {
                                        list.head = children.head;
                                    }
                                    children.tail.next = at;
                                    children.head.prev = at.prev;
                                    if (children.head.prev != null) {
                                        children.head.prev.next = children.head;
                                    }
                                    at.prev = children.tail;
                                    list.size += children.size;
                                }
                            }
                            AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
                            // Counts are rebuilt because several children replaced one group.
                            recountSelection();
                            editor.renderer.refreshCanvas();
                            noteHost.changeTracker.markDirty();
                            if (noteHost.toolbar.menuGroup.selectButton != null) {
                                noteHost.toolbar.menuGroup.selectButton.setTag(null);
                            }
                            showSelectionMenu((Element) null);
                            result = true;
                        }
                        return result;
                    }
                    e = (Element) e.next;
                    index++;
                }
                return result;
            }

            // One undo group covers the whole grouping.
            noteHost.undoManager.beginGroup();
            GroupElement group = new GroupElement();
            ElementLayer layer = AppSettings.currentNote.elements;
            Element e = (Element) layer.head;
            int count = 0;
            int lastIndex = 0;
            int index = 0;
            Element next;
            // Selected plain elements move into the group; a selected group hands over its
            // children and goes through persistShape, so nesting is flattened one level.
            for (; e != null; e = next) {
                next = (Element) e.next;
                if (e.selected) {
                    if (e.type == 60) {
                        EditorTouchHandler.persistShape(e);
                        group.children.addAll(((GroupElement) e).children);
                    } else {
                        layer.remove(e);
                        group.children.add(e);
                    }
                    count++;
                    lastIndex = index;
                }
                index++;
            }
            boolean grouped;
            if (count > 0) {
                group.selected = true;
                // The group takes the place of the last selected element: for A B* C D* E, count 2
                // and lastIndex 3 put it at position 2 of A C E.
                layer.insertAt(lastIndex - count + 1, group);
                group.recomputeBounds();
                grouped = true;
            } else {
                grouped = false;
            }
            if (grouped) {
                AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
                recountSelection();
                if (selectedCount == 1 && noteHost.toolbar.menuGroup.selectButton != null) {
                    noteHost.toolbar.menuGroup.selectButton.setTag(Boolean.valueOf(true));
                }
                if (group.selected) {
                    showSelectionMenu((Element) group);
                }
                // Large groups are processed in the background
                Iterator<Element> iterator = group.children.iterator();
                // The group counts as heavy when the first child's charCount exceeds 100, when it
                // has over 100 children, or when the running count across children passes 100; a
                // single light child does not.
                heavy:
                {
                    int points;
                    if (iterator.hasNext()) {
                        points = GroupElement.charCount(iterator.next(), 0);
                        if (points > 100) {
                            result = true;
                            break heavy;
                        }
                    } else {
                        points = 0;
                    }
                    if (iterator.hasNext()) {
                        if (group.children.size() <= 100) {
                            do {
                                if (!iterator.hasNext()) {
                                    break heavy;
                                }
                                points = GroupElement.charCount(iterator.next(), points);
                            } while (points <= 100);
                            result = true;
                        } else {
                            result = true;
                        }
                    }
                }
                // A heavy group is processed by PngExportTask behind a progress dialog; a light
                // one is refreshed at once.
                if (result) {
                    new TaskProgressDialog<>(noteHost, R.string.prompt_processing, -1,
                            new PngExportTask(this, group)).show();
                } else {
                    editor.renderer.refreshCanvas();
                    noteHost.changeTracker.markDirty();
                }
            }
            // Grouping with a selection reports true even when no element was grouped.
            result = true;
        }
        return result;
    }

    /** Move the selection into the text as an image span */
    public final void insertSelectionIntoText() {
        // Requires unfiltered text. Selected elements are copied, group children one by one, into
        // a new group.
        if (!noteHost.readOnly && hasSelection() && AppSettings.currentNote.text == AppSettings.currentNote.visibleText
                && AppSettings.currentNote.text != null) {
            GroupElement group = new GroupElement();
            FiiNote context = noteHost;
            String folder = AppSettings.currentNote.folder;
            String noteName = AppSettings.currentNote.noteName;
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected) {
                    if (e.type == 60) {
                        for (Element child : ((GroupElement) e).children) {
                            group.children.add(child.create(context, folder, noteName));
                        }
                    } else {
                        group.children.add(e.create(context, folder, noteName));
                    }
                }
            }
            group.recomputeBounds();
            if (group.children.size() != 0) {
                // A lone image whose .jpg already exists in the note directory is attached
                // directly by file name; anything else goes through GroupImageTask.
                if (group.children.size() == 1) {
                    Element first = group.children.getFirst();
                    if (first instanceof ImageElement && ((ImageElement) first).source != null) {
                        String name = ImageElement.getFilePart(((ImageElement) first).source);
                        if (!name.endsWith(".jpg")) {
                            String ext = CommonUtils.extensionOf(name);
                            name = name.substring(0, name.length() - ext.length()) + ".jpg";
                        }
                        if (new File(AppSettings.currentNote.dirPath(), name).exists()) {
                            group.source = name;
                            insertGroup(group);
                            return;
                        }
                    }
                }
                new TaskProgressDialog<>(noteHost, R.string.prompt_processing, -1,
                        new GroupImageTask(this, group)).show();
            }
        }
    }

    public final boolean hasSelection() {
        return AppSettings.currentNote.elements.size != 0 && getSelectionCount() > 0;
    }

    public final boolean deleteSelection() {
        // index counts unselected elements only, so each recorded index is the removed element's
        // position once the earlier selected ones are gone: for A* B C*, A is recorded at 0 and C
        // at 1.
        int index = 0;
        if (noteHost.readOnly) {
            return false;
        }
        if (!hasSelection()) {
            return false;
        }
        noteHost.editor.cellEditor.switchEditTarget(null);
        if (noteHost.toolbar.menuGroup.selectButton != null) {
            noteHost.toolbar.menuGroup.selectButton.setTag(null);
        }
        selectedCount = 0;
        selectedFlagCount = 0;
        Element next;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = next) {
            next = (Element) e.next;
            if (e.selected) {
                noteHost.undoManager.recordRemove(e, index);
                EditorTouchHandler.persistShape(e);
            } else {
                index++;
            }
        }
        AppSettings.currentNote.elements.markDirty(AppSettings.currentNote);
        unionBounds.setEmpty();
        editor.renderer.reset();
        editor.renderer.refreshCanvas();
        noteHost.changeTracker.markDirty();
        // An emptied drawing returns to the previous mode.
        if (AppSettings.currentNote.elements.size == 0) {
            noteHost.setMode(noteHost.lastMode, true);
        }
        noteHost.commandBar.hide(14);
        return true;
    }

    public final void selectAll() {
        boolean hasGroup = false;
        // Nothing changes when the count already equals the element count.
        if (selectedCount != AppSettings.currentNote.elements.size) {
            noteHost.editor.cellEditor.switchEditTarget(null);
            noteHost.undoManager.snapshotSelection();
            selectedCount = 0;
            selectedFlagCount = 0;
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.type == 60) {
                    hasGroup = true;
                }
                e.selected = true;
                if (e.type == 20) {
                    selectedFlagCount++;
                }
                selectedCount++;
            }
            if (noteHost.toolbar.menuGroup.selectButton != null) {
                noteHost.toolbar.menuGroup.selectButton.setTag(selectedCount == 1 && hasGroup ? Boolean.valueOf(true) : null);
            }
            refreshSelectionMenu();
        }
    }

    /** Tag the group button when the single selected element is a group */
    public final void updateSelectionTag() {
        if (noteHost.toolbar.menuGroup.selectButton != null) {
            if (selectedCount == 1) {
                for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                    if (e.selected && e.type == 60) {
                        noteHost.toolbar.menuGroup.selectButton.setTag(Boolean.valueOf(true));
                        return;
                    }
                }
            }
            noteHost.toolbar.menuGroup.selectButton.setTag(null);
        }
    }

    public final void recountSelection() {
        // Rebuilds both counts from the flags, for operations that add or remove selected elements
        // wholesale.
        selectedFlagCount = 0;
        selectedCount = 0;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.selected) {
                if (e.type == 20) {
                    selectedFlagCount++;
                }
                selectedCount++;
            }
        }
    }

    /** Show the menu for the selection, or hide it when nothing is selected */
    public final boolean refreshSelectionMenu() {
        // showSelectionMenu is tried with each selected element in list order until one reports
        // shown; with several selected the first call already shows the bar.
        if (selectedCount > 0) {
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected && showSelectionMenu(e)) {
                    return true;
                }
            }
        }
        noteHost.commandBar.hide(14);
        return false;
    }

    /** The selected element when exactly one is selected, else null */
    public final Element getSingleSelected() {
        // Trusts selectedCount: the first selected element is returned only when the count reads
        // 1.
        if (selectedCount == 1) {
            for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
                if (e.selected) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The first selected image, else the last selected group seen */
    public final Element findMenuTarget() {
        // The scan stops once selectedCount selected elements have been seen.
        Element groupTarget = null;
        int remaining = selectedCount;
        for (Element e = (Element) AppSettings.currentNote.elements.head; e != null; e = (Element) e.next) {
            if (e.selected) {
                if (e.type == 9) {
                    return e;
                }
                if (e.type == 60) {
                    groupTarget = (GroupElement) e;
                }
                remaining--;
                if (remaining == 0) {
                    break;
                }
            }
        }
        return groupTarget;
    }
}
