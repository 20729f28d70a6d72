/*
 * Turns raw MotionEvents on the note canvas into drawing, erasing, line selection, color picking
 * or scrolling, and paints the canvas with its overlays. onTouchEvent routes each action to
 * onTouchDown, which picks the tool and prepares the element and canvases. Moves go to
 * onTouchMove, which feeds samples through StrokeRecorder and applyTool/applyToolAt into the brush
 * and invalidates the touched region. The release branch commits the element to
 * AppSettings.currentNote.layer with an undo record and posts tap or shape-recognition messages to
 * uiHandler. Committed strokes are painted into cacheBitmap through drawCanvas, the live stroke
 * goes to toolCanvas on the cursor layer, and drawContent composes both. Fields such as
 * touchActive, panCandidate, currentShape and dirtyRect carry state from down through move to
 * release, and reset clears them when a gesture is abandoned.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.ElementUtils;
import com.selrara.fiinote.brush.FillTool;
import com.selrara.fiinote.brush.LassoSelector;
import com.selrara.fiinote.brush.PenTool;
import com.selrara.fiinote.brush.ShapeDragTool;
import com.selrara.fiinote.brush.ShapeTool;
import com.selrara.fiinote.brush.StrokeAttributes;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.PenStroke;
import com.selrara.fiinote.brush.model.PooledPoint;
import com.selrara.fiinote.brush.model.TimedPath;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.action.EditAction;
import com.selrara.fiinote.editor.action.RemoveItemsAction;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.BitmapCanvas;
import com.selrara.fiinote.editor.stroke.OverlayRenderer;
import com.selrara.fiinote.editor.stroke.PressureEstimator;
import com.selrara.fiinote.editor.stroke.SelectionCache;
import com.selrara.fiinote.editor.stroke.StrokeRecorder;
import com.selrara.fiinote.editor.stroke.ThumbnailRenderer;
import com.selrara.fiinote.editor.stroke.input.StylusDetector;
import com.selrara.fiinote.shape.ShapeRecognizer;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ListNode;
import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.util.HashSet;

/**
 * Tracks one pointer at a time through activePointerId. The note, its layer and the stroke history
 * are reached through the static AppSettings.currentNote and StrokeRecorder rather than through
 * fields of this class.
 */
public final class EditorTouchHandler {
	/**
	 * Tool for the gesture in progress, chosen on down by resolveTool and possibly swapped for the
	 * eraser; set to null when the down turns into a pan.
	 */
	private Brush currentTool;
	/**
	 * Pointer id being followed; -1 makes onTouchMove return at once until the next down sets it
	 * again.
	 */
	private int activePointerId;
	/**
	 * Raw screen coordinates of the down; moves farther than 30dp from them clear tapCandidate,
	 * and the line tool ignores moves within 15dp while selectionDirty is set.
	 */
	private float downX;
	private float downY;
	private boolean tapCandidate;
	/**
	 * Whether the down point was snapped; on release it is combined with the release snap result
	 * to decide whether a PenTool stroke goes through PenTool.appendPoint.
	 */
	private boolean snapped;
	/**
	 * lastClickTime is compared with pressTime of the next gesture; a gap under 600ms counts as a
	 * repeated tap and raises tapCount.
	 */
	private long lastClickTime;
	private long pressTime;
	boolean extraFlag;
	/**
	 * Page-space centers of the tap handles drawn by drawContent and hit-tested on release;
	 * handles 2 and 3 are skipped when a coordinate equals -Float.MAX_VALUE.
	 */
	float handle1X;
	float handle1Y;
	float handle2X;
	float handle2Y;
	float handle3X;
	float handle3Y;
	/**
	 * Set on down; cleared once the brush accepts a point. For the line tool it stays set until
	 * the finger leaves the 15dp zone, so a release with it still set is treated as a tap.
	 */
	public boolean selectionDirty;
	/**
	 * touchActive marks a drawing, erasing or picking gesture; panCandidate marks a scroll
	 * gesture; scrollStarted records that scrolling has begun.
	 */
	boolean touchActive;
	boolean scrollStarted;
	boolean panCandidate;
	public boolean longPressed;
	/**
	 * Offscreen bitmap holding committed content, sized by recreateCache and possibly replaced by
	 * updateCache when the selection cache hands back a new bitmap.
	 */
	public Bitmap cacheBitmap;
	public PathShape activeHandle;
	private boolean skipNextDraw;
	private float lastX;
	private float lastY;
	private short pressure;
	/**
	 * Element being built by the current gesture; created in onTouchDown and added to the layer on
	 * release only when the tool reports it as added.
	 */
	private Element currentShape;
	/**
	 * Cursor-layer canvas for the live stroke; it carries an extra save that must be restored on
	 * release, on reset, or before the next down takes a new one.
	 */
	private Canvas toolCanvas;
	private Canvas cacheCanvas;
	/**
	 * Canvas over cacheBitmap with the same page transform as toolCanvas; erasers and committed
	 * elements draw through it.
	 */
	private Canvas drawCanvas;
	long lastActionTime;
	private long lastEventTime;
	/**
	 * A right edge of Integer.MIN_VALUE marks the rectangle as empty; every consumer resets it to
	 * that value after use so the next move starts with no dirty area.
	 */
	private Rect dirtyRect = new Rect();
	/**
	 * Point buffer handed to createElement for each new element; on release it is replaced by the
	 * committed element's own points array when that array is non-null.
	 */
	private float[] points = new float[300];
	private SelectionCache selectionCache;
	/**
	 * Elements hit by the lasso or stroke eraser in the current gesture; cleared on each lasso
	 * down, after removal on release, and in reset.
	 */
	private final HashSet<Element> selectedShapes;
	private final LassoSelector lasso;
	/**
	 * Consecutive tap count within the 600ms window; shape recognition stops posting messages once
	 * it exceeds 4.
	 */
	int tapCount = 1;
	/**
	 * Nonzero draws the two-handle set in drawContent; handleMode == 1 is passed as the
	 * orientation flag to the arrow icons.
	 */
	public int handleMode;
	final OverlayRenderer gestureCallback;
	ShapeRecognizer shapeRecognizer;
	private Handler uiHandler;
	final EditorHost host;
	public final ThumbnailRenderer snapshot;
	final Editor view;

	/**
	 * Builds the per-view helpers; snapshot stays null when no bitmap is supplied, and the
	 * lasso-erase paths call it without a check.
	 */
	protected EditorTouchHandler(EditorHost host, Editor view, Bitmap bitmap) {
		this.selectionCache = new SelectionCache();
		this.selectedShapes = new HashSet<Element>();
		this.lasso = new LassoSelector();
		this.handleMode = 0;
		this.gestureCallback = new EditorCanvasRenderer(this);
		this.shapeRecognizer = new ShapeRecognizer();
		this.uiHandler = new SelectionMessageHandler(this);
		this.host = host;
		this.snapshot = bitmap != null ? new ThumbnailRenderer(bitmap) : null;
		this.view = view;
		// Marks the dirty rectangle as empty from the start, matching the sentinel used everywhere
		// else.
		this.dirtyRect.right = Integer.MIN_VALUE;
	}

	/**
	 * Draws the live preview of the current tool while a touch is active: the color picker marker
	 * at a fixed 14dp inset, or the line tool's selection box or the in-progress element under the
	 * page transform scaled by scale.
	 */
	private void drawToolPreview(final Canvas canvas, final int offsetX, final int offsetY, final float scale) {
		if (this.touchActive) {
			if (this.currentTool == DrawTool.COLOR_PICKER) {
				canvas.save();
				// The vertical term is zero, so only offsetY shifts the marker vertically.
				canvas.translate(14.0f * AppSettings.density + offsetX, 0.0f * AppSettings.density + offsetY);
				DrawTool.COLOR_PICKER.drawMarker(canvas, this.view.cursorLayer.getBitmap());
			}
			else {
				canvas.save();
				canvas.translate((14.0f + AppSettings.currentNote.getLeftMargin() * scale) * AppSettings.density, 0.0f * AppSettings.density - AppSettings.currentNote.getTopOffset() * scale);
				canvas.scale(scale, scale);
				if (this.currentTool == DrawTool.LINE_TOOL) {
					// The index passed is the style item count, reduced by one when the last style
					// item has a non-null label.
					DrawTool.LINE_TOOL.drawSelectionBox(canvas, DrawTool.LINE_TOOL.selectionBox, AppSettings.currentNote.layer.style.count + ((AppSettings.currentNote.layer.style.count != 0 && AppSettings.currentNote.layer.style.items[AppSettings.currentNote.layer.style.count - 1].label != null) ? -1 : 0));
				}
				else {
					this.currentTool.drawTextWithFlag((Context) this.host, BrushRegistry.DEFAULT_INSTANCE, canvas, this.currentShape, this.view.clipPath, AppSettings.currentNote.getScale(this.host.getSelectionEnd()), AppSettings.currentNote.category, AppSettings.currentNote.noteName, AppSettings.currentNote.rtl, AppSettings.currentNote.getNumberingStyle(), false);
				}
			}
			// Balances the save taken in whichever branch ran above.
			canvas.restore();
		}
	}

	// Removes the element and drops its cached bitmap once no other element uses the same source.
	public static void persistShape(final Element element) {
		// The element is unlinked first, so the scans below see only other elements and a match
		// with itself cannot keep the cache entry alive.
		AppSettings.currentNote.layer.remove(element);
		if (element.type == 9 && ((ImageElement) element).width != 0 && ((ImageElement) element).height != 0 && ((ImageElement) element).source != null) {
			boolean unused = true;
			// A focused image is unfocused before its bitmap may leave the cache.
			if (element == AppSettings.currentNote.focusedElement) {
				AppSettings.currentNote.clearFocus();
			}
			for (Element node = (Element) AppSettings.currentNote.layer.head; node != null; node = (Element) node.next) {
				// Images are compared by ImageElement.getFilePart of their sources, so two
				// elements pointing at the same file part share one cache entry.
				if (node.type == 9 && ((ImageElement) node).width != 0 && ((ImageElement) node).height != 0 && ((ImageElement) node).source != null && ImageElement.getFilePart(((ImageElement) element).source).equals(ImageElement.getFilePart(((ImageElement) node).source))) {
					unused = false;
					break;
				}
			}
			if (unused) {
				BitmapCache.INSTANCE.remove(ImageElement.getFilePart(((ImageElement) element).source));
			}
		}
		else if (element.type == 60 && ((GroupElement) element).source != null) {
			// Group elements are compared by their whole source string, which is also the cache
			// key removed below.
			boolean unused = true;
			for (Element node = (Element) AppSettings.currentNote.layer.head; node != null; node = (Element) node.next) {
				if (node.type == 60 && ((GroupElement) node).source != null && ((GroupElement) element).source.equals(((GroupElement) node).source)) {
					unused = false;
					break;
				}
			}
			if (unused) {
				BitmapCache.INSTANCE.remove(((GroupElement) element).source);
			}
		}
	}

	/**
	 * Feeds one move sample to applyToolAt. With nothing pending in StrokeRecorder it applies a
	 * single point, the raw x/y when recordOnly and otherwise the recorder's last point. With
	 * pending history it may first apply the last point, then replays every pending point as
	 * record-only, marking only the final one as last.
	 */
	private void applyTool(final Brush brush, final float x, final float y, final short pressure, final boolean recordOnly, final boolean last, final float scale) {
		if (StrokeRecorder.pendingCount == 0) {
			this.applyToolAt(brush, recordOnly ? x : StrokeRecorder.lastX, recordOnly ? y : StrokeRecorder.lastY, pressure, recordOnly, last, scale);
		}
		else {
			if (StrokeRecorder.smoothing) {
				this.applyToolAt(brush, StrokeRecorder.lastX, StrokeRecorder.lastY, pressure, recordOnly, false, scale);
			}
			// Start index in the ring buffer of length historyTime.length. Example with length 64:
			// endIndex 10 and pendingCount 3 give 8, so slots 8, 9 and 10 are replayed; endIndex 2
			// and pendingCount 5 give 2-5+64+1 = 62, so slots 62, 63, 0, 1 and 2 are replayed.
			final int start = ((StrokeRecorder.endIndex >= StrokeRecorder.pendingCount) ? (StrokeRecorder.endIndex - StrokeRecorder.pendingCount) : (StrokeRecorder.endIndex - StrokeRecorder.pendingCount + StrokeRecorder.historyTime.length)) + 1;
			for (int i = 0; i < StrokeRecorder.pendingCount; ++i) {
				this.applyToolAt(brush, StrokeRecorder.historyX[(start + i < StrokeRecorder.historyTime.length) ? (start + i) : (start + i - StrokeRecorder.historyTime.length)], StrokeRecorder.historyY[(start + i < StrokeRecorder.historyTime.length) ? (start + i) : (start + i - StrokeRecorder.historyTime.length)], pressure, true, last && i == StrokeRecorder.pendingCount - 1, scale);
			}
		}
	}

	/**
	 * Checks whether a screen point lands on text with a link, on an element or near a link. On a
	 * hit it removes the just-drawn shape when it is the layer's last element (through
	 * undoLastAction) and selects the found element. Without a hit it may show a prompt and
	 * returns false.
	 */
	boolean handleTouchAt(final int x, final int y, final Element shape, final boolean useCellEditor, final boolean precise) {
		if (!(this.host instanceof FiiNote)) {
			return false;
		}
		final float scale = AppSettings.currentNote.getScale(this.host.getSelectionEnd());
		// Converts screen coordinates to layout coordinates: removes the 14dp inset, divides by
		// zoom, subtracts the scaled left margin and adds the scroll offset.
		final int layoutX = (int) ((x - 14.0f * AppSettings.density) / this.view.zoom - AppSettings.currentNote.getLeftMargin() * scale * AppSettings.density + this.view.getScrollX());
		final int layoutY = (int) ((y - 0.0f * AppSettings.density) / this.view.zoom + this.view.getScrollY());
		Element found = null;
		boolean hit = false;
		// -1 means the point maps to no text offset, so elements are looked up instead, through
		// the cell editor or the draw handler depending on useCellEditor.
		final int accurateOffset = this.view.getAccurateOffset(this.view.getLayout(), layoutX, layoutY, false);
		if (accurateOffset == -1) {
			if (useCellEditor) {
				found = this.view.cellEditor.findElementAt(x, y, precise);
			}
			else {
				found = this.view.drawHandler.findItemAt(x, y, precise);
			}
			if (found != null) {
				hit = true;
			}
		}
		else if (SpanUtils.hasLinkAt(this.view, accurateOffset)) {
			hit = true;
		}
		if (!hit && SpanUtils.hasLinkNear(this.view, layoutX, layoutY, false, scale)) {
			hit = true;
		}
		if (!hit) {
			// The just-drawn shape is taken out of the layer for the lookup so findItemAt reports
			// what lies beneath it, then added back before the prompt is built.
			if (useCellEditor && shape != null && shape == AppSettings.currentNote.layer.tail) {
				AppSettings.currentNote.layer.remove(shape);
				final Element shapeAt = this.view.drawHandler.findItemAt(x, y, false);
				AppSettings.currentNote.layer.add(shape);
				if (shapeAt != null) {
					this.host.getTopMenu().show(((Context) this.host).getString(R.string.is_it_).replace("%s", ((Context) this.host).getString(R.string.select)), new EditActionClickListener(this, shape, shapeAt, x, y), 2500, true);
				}
				else {
					final int tapMode = AppSettings.getInstance(null).handwriteTapMode;
					if (tapMode == 2) {
						this.host.getTopMenu().show(((Context) this.host).getString(R.string.prompt_link_goto).replace("%s", "\"" + ((Context) this.host).getString(R.string.handwrite) + "\""), new EditIndexClickListener(this, shape, tapMode), 2500, true);
					}
				}
			}
			return false;
		}
		// When the shape is the layer's last element its addition is rolled back; if that rollback
		// is refused, the touch is reported as unhandled.
		if (shape == null || shape != AppSettings.currentNote.layer.tail) {
			this.host.getEditor().invalidate();
		}
		else if (!this.undoLastAction(shape)) {
			return false;
		}
		if (found != null) {
			this.host.getEditor().cellEditor.selectElement(found, x, y, false, true);
		}
		return true;
	}

	/**
	 * Applies one point to the brush in page coordinates, or extends the lasso in lasso-erase
	 * mode, and samples the color when the picker is active.
	 */
	private void applyToolAt(final Brush brush, final float x, float y, final short pressure, final boolean recordOnly, final boolean last, final float scale) {
		// Clamps y into 0 … host.getScrollY() - 1; with getScrollY() at 800, y = 900 becomes 799.
		if (y >= this.host.getScrollY()) {
			y = this.host.getScrollY() - 1;
		}
		if (y < 0.0f) {
			y = 0.0f;
		}
		// A negative strokeWidth on the eraser's element selects lasso erasing: the snapshot
		// collects hits and the lasso path grows in content pixels, which are screen coordinates
		// plus scroll times zoom.
		if (brush == BrushRegistry.DEFAULT_INSTANCE.eraserTool && ((PathShape) this.currentShape).strokeWidth < 0.0f) {
			this.lasso.continueErase(this.snapshot, this.selectedShapes, AppSettings.currentNote.layer, x - 14.0f * AppSettings.density, y - 0.0f * AppSettings.density, this.host.getSelectionEnd(), this.host.getTextLength());
			// A true result from lineTo clears selectionDirty, as an accepted brush point does
			// below.
			if (this.lasso.lineTo(this.view.getScrollX() * this.view.zoom + x, this.view.getScrollY() * this.view.zoom + y, this.selectionDirty, this.dirtyRect)) {
				this.selectionDirty = false;
			}
			return;
		}
		// Screen to page: with density 2, zoom 1, scale 1, scrollX 100 and left margin 10, x = 128
		// gives (128-28) + 100 - 20 = 180. The vertical inset term is zero, so y only gains the
		// scroll and the top offset.
		final float pageX = (x - 14.0f * AppSettings.density) / this.view.zoom / scale + this.view.getScrollX() / scale - AppSettings.currentNote.getLeftMargin() * AppSettings.density;
		final float pageY = (y - 0.0f * AppSettings.density) / this.view.zoom / scale + this.view.getScrollY() / scale + AppSettings.currentNote.getTopOffset();
		// Record-only points are added to the StrokeRecorder quad with the brush width and are not
		// drawn now.
		if (recordOnly) {
			StrokeRecorder.appendQuad(pageX, pageY, ((StrokeAttributes) brush).getWidthOf(this.currentShape), last);
		}
		else {
			// The eraser paints into drawCanvas over cacheBitmap, other tools into toolCanvas; a
			// point the brush rejects ends the call before the color sample.
			if (!brush.isInArea(this.currentShape, this.selectionDirty, pageX, pageY, pressure, this.dirtyRect, (brush == BrushRegistry.DEFAULT_INSTANCE.eraserTool) ? this.drawCanvas : this.toolCanvas, this.view.clipPath, scale)) {
				return;
			}
			this.selectionDirty = false;
			if (last) {
				StrokeRecorder.appendLine(pageX, pageY, ((StrokeAttributes) brush).getWidthOf(this.currentShape));
			}
		}
		if (brush == DrawTool.COLOR_PICKER) {
			DrawTool.COLOR_PICKER.pickColorAt((FiiNote) this.host, this.view.cursorLayer.getBitmap(), x - 14.0f * AppSettings.density, y - 0.0f * AppSettings.density);
		}
	}

	/**
	 * Shows or hides the host's toolbar; does nothing when the host is not a FiiNote.
	 */
	private void setToolbarVisible(final boolean visible) {
		if (this.host instanceof FiiNote) {
			((FiiNote) this.host).toolbar.toolbar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * With a pressed stylus button (getButtonState, available from API 14) the result depends on
	 * penButtonAction; otherwise it depends on the palm-rejection setting and its action.
	 */
	private boolean isStylusButtonActive(final MotionEvent motionEvent) {
		boolean active;
		if (Build.VERSION.SDK_INT >= 14 && motionEvent.getButtonState() != 0) {
			active = (AppSettings.getInstance(null).penButtonAction == 6);
		}
		else {
			active = (AppSettings.getInstance((Context) this.host).palmRejected && AppSettings.getInstance((Context) this.host).palmRejectedAction == 1);
		}
		return active;
	}

	/**
	 * Rolls back the undo record of the newest edit and removes the element. Returns false unless
	 * the host is a FiiNote and the current undo node is a RemoveItemsAction at the tail of the
	 * stack.
	 */
	boolean undoLastAction(final Element element) {
		if (!(this.host instanceof FiiNote)) {
			return false;
		}
		final EditAction editAction = (EditAction) this.host.getSelectionManager().current;
		if (editAction == null || !(editAction instanceof RemoveItemsAction)) {
			return false;
		}
		if (editAction != this.host.getSelectionManager().stack.tail) {
			return false;
		}
		final RemoveItemsAction removeItemsAction = (RemoveItemsAction) editAction;
		// A record covering several items keeps existing with its count lowered by one; a
		// single-item record is popped and current moves to the previous node.
		if (removeItemsAction.count > 1) {
			--removeItemsAction.count;
		}
		else {
			this.host.getSelectionManager().current = (UndoNode) this.host.getSelectionManager().current.prev;
			this.host.getSelectionManager().stack.remove(editAction);
			// When the stack has no current node left, the undo and redo buttons are refreshed.
			if (this.host.getSelectionManager().current == null) {
				((FiiNote) this.host).toolbar.menuGroup.updateUndoRedo();
			}
		}
		// Removal and cache cleanup go through persistShape; the layer is then marked dirty and
		// the canvas rebuilt.
		persistShape(element);
		AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
		this.host.getEditor().drawHandler.clearSelection();
		this.host.getEditor().renderer.invalidateCanvas(true);
		this.host.getNoteState().markChanged();
		return true;
	}

	// Snaps point pairs to nearby anchor points or, failing that, to the grid.
	static boolean snapPoints(final Brush brush, final float[] array, final int length, final float range, final float scale, final float margin) {
		// Example: callers pass range = 29.2 × density × defGrid / 4, so density 2 and defGrid 4
		// give range 58.4 and, at scale 1, cell 116.8. With margin 20, offset = 20 -
		// (int)(116.8/4/4 + 0.5) = 13. Then x = 100 snaps to (int)(113/116.8 + 0.5) × 116.8 - 13 =
		// 103.8, and y = 100 snaps to 116.8. With defGrid 0 the range is 0, so the anchor test
		// never passes, the grid step is skipped, and nothing changes.
		final float cell = range * scale * 2.0f;
		final float offset = margin * scale - (int) (cell / 4.0f / AppSettings.getInstance(null).defGrid + 0.5f);
		boolean changed = false;
		NodeList anchors = null;
		// Anchor points are consulted only for PenTool or brush types 2 and 11 and below scale
		// 1.35, the same condition under which drawContent shows them as dots.
		if (((brush instanceof PenTool) || brush.type == 2 || brush.type == 11) && scale < 1.35f) {
			anchors = AppSettings.currentNote.layer.getFlattened();
		}
		for (int i = 0; i < length; i += 2) {
			boolean free = true;
			if (anchors != null) {
				// Walks the flattened anchors from tail to head and takes the first one within
				// range on both axes.
				for (PooledPoint pooledPoint = (PooledPoint) anchors.tail; pooledPoint != null; pooledPoint = (PooledPoint) pooledPoint.prev) {
					if (Math.abs(array[i] - pooledPoint.x) < range && Math.abs(array[i + 1] - pooledPoint.y) < range) {
						array[i] = pooledPoint.x;
						array[i + 1] = pooledPoint.y;
						free = false;
						changed = true;
						break;
					}
				}
			}
			// Grid snapping applies only when no anchor matched, the brush has a cached key of at
			// least 0, a grid is set and the brush is not a PenTool; x is shifted by offset, y is
			// not.
			if (free && brush.getCachedKey() >= 0 && AppSettings.getInstance(null).defGrid != 0 && !(brush instanceof PenTool)) {
				array[i] = (int) ((array[i] * scale + offset) / cell + 0.5f) * cell - offset;
				array[i] /= scale;
				array[i + 1] = (int) (array[i + 1] * scale / cell + 0.5f) * cell;
				array[i + 1] /= scale;
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Starts a gesture. It decides between drawing and panning, resolves the tool, then prepares
	 * either the line selection, the lasso erase or a new element. The new element gets its live
	 * canvas and the drawCanvas transform; these steps must run before any move is handled.
	 */
	private void onTouchDown(final MotionEvent motionEvent) {
		final boolean stylus = StylusDetector.isStylus(motionEvent);
		// With finger input restricted, a plain finger either is ignored outright (pointer -1) or
		// becomes a non-drawing gesture; view.dirty false means the down does not draw.
		if (AppSettings.getInstance((Context) this.host).fingerRestricted(false) && !stylus && !StylusDetector.isEraser(motionEvent)) {
			if (AppSettings.getInstance((Context) this.host).fingerRestricted(true)) {
				this.activePointerId = -1;
				return;
			}
			this.view.dirty = false;
		}
		else if (Build.VERSION.SDK_INT >= 14 && motionEvent.getButtonState() != 0 && (AppSettings.getInstance(null).penButtonAction == 5 || AppSettings.getInstance(null).penButtonAction == 6)) {
			this.view.dirty = false;
		}
		else {
			this.view.dirty = true;
		}
		StrokeRecorder.reset();
		this.touchActive = true;
		// The pointer index sits in bits 8–15 of the action; for a secondary down routed here from
		// onTouchEvent it names the new pointer, not pointer 0.
		this.activePointerId = motionEvent.getPointerId((motionEvent.getAction() & 0xFF00) >> 8);
		this.currentTool = this.resolveTool();
		// In a non-drawing gesture an active stylus button turns the tool into the eraser, except
		// for the line tool; anything else becomes a pan.
		if (!this.view.dirty) {
			if (this.isStylusButtonActive(motionEvent) && this.currentTool != DrawTool.LINE_TOOL) {
				this.currentTool = BrushRegistry.DEFAULT_INSTANCE.eraserTool;
			}
			else {
				// Pan setup: the inset-adjusted point is clamped to 0, recorded as the last
				// position and fed to the velocity tracker; a running fling is stopped.
				this.touchActive = false;
				this.currentTool = null;
				float x = motionEvent.getX() - 14.0f * AppSettings.density;
				float y = motionEvent.getY() - 0.0f * AppSettings.density;
				if (x < 0.0f) {
					x = 0.0f;
				}
				if (y < 0.0f) {
					y = 0.0f;
				}
				this.lastX = x;
				this.lastY = y;
				this.scrollStarted = false;
				this.view.isAnimating = false;
				this.panCandidate = true;
				AppSettings.touchTracker.reset();
				AppSettings.touchTracker.addSample(x, y, motionEvent.getEventTime());
				if (!this.view.mScroller.isFinished()) {
					this.view.mScroller.forceFinish();
				}
				// scrollStarted ends up true here, so onTouchMove scrolls from the first move
				// without waiting for the 10dp slop.
				this.scrollStarted = true;
				this.view.isAnimating = true;
				return;
			}
		}
		else if (StylusDetector.isEraser(motionEvent)) {
			this.currentTool = BrushRegistry.DEFAULT_INSTANCE.eraserTool;
		}
		final float x = motionEvent.getX();
		float y = motionEvent.getY();
		if (y < 0.0f) {
			y = 0.0f;
		}
		this.tapCandidate = true;
		this.downX = x;
		this.downY = y;
		// Page coordinates of the down, computed as in applyToolAt but without the height clamp.
		final float scale = AppSettings.currentNote.getScale(this.host.getSelectionEnd());
		final float margin = AppSettings.currentNote.getLeftMargin() * AppSettings.density;
		float pageX = (x - 14.0f * AppSettings.density) / this.view.zoom / scale + this.view.getScrollX() / scale - margin;
		float pageY = (y - 0.0f * AppSettings.density) / this.view.zoom / scale + this.view.getScrollY() / scale + AppSettings.currentNote.getTopOffset();
		this.uiHandler.removeMessages(1);
		// A drawing press consumed by the popup handler ends the down before any element is
		// created.
		if (this.view.dirty && this.view.popupHandler != null && this.view.popupHandler.onPress(motionEvent, pageX, pageY, scale, this.currentTool != DrawTool.LINE_TOOL)) {
			return;
		}
		// The line tool only starts a selection rectangle and needs no element or canvases.
		if (this.currentTool == DrawTool.LINE_TOOL) {
			this.selectionDirty = true;
			DrawTool.LINE_TOOL.beginSelection(pageX, pageY);
			return;
		}
		this.dirtyRect.right = Integer.MIN_VALUE;
		final float[] array = {pageX, pageY};
		// Snaps the down point with the same range formula used on release; the result is kept in
		// snapped for the PenTool decision at the end of the gesture.
		this.snapped = snapPoints(this.currentTool, array, 2, 29.2f * AppSettings.density * AppSettings.getInstance(null).defGrid / 4.0f, this.view.zoom * scale, margin);
		if (this.snapped) {
			pageX = array[0];
			pageY = array[1];
		}
		this.lastEventTime = motionEvent.getEventTime();
		this.pressTime = System.currentTimeMillis();
		this.currentShape = this.currentTool.createElement(Paints.resolveColor(this.host.getColorPicker().getCurrentColor()), this.points, scale);
		// A non-drawing gesture that reached this point with an active stylus button is the eraser
		// case set above; a width of -1 switches it to lasso erasing.
		if (!this.view.dirty && this.isStylusButtonActive(motionEvent)) {
			((PathShape) this.currentShape).strokeWidth = -1.0f;
		}
		if (this.currentTool == BrushRegistry.DEFAULT_INSTANCE.eraserTool && ((PathShape) this.currentShape).strokeWidth < 0.0f) {
			this.selectionDirty = true;
			this.selectedShapes.clear();
			// Renders the current layer into the snapshot at the scrolled, scaled position so the
			// lasso can hit-test against it, then starts the lasso path in content pixels.
			this.snapshot.renderNote((FiiNoteBase) this.host, AppSettings.currentNote.layer, (int) (this.view.getScrollX() * this.view.zoom), (int) (this.view.getScrollY() * this.view.zoom + AppSettings.currentNote.getTopOffset() * this.view.zoom * scale), this.view.clipPath, this.view.zoom * scale, false, true, false, true);
			this.lasso.startPath(motionEvent.getX() + this.view.getScrollX() * this.view.zoom, motionEvent.getY() + this.view.getScrollY() * this.view.zoom);
			this.lasso.beginErase(this.snapshot, this.selectedShapes, AppSettings.currentNote.layer, motionEvent.getX() - 14.0f * AppSettings.density, motionEvent.getY() - 0.0f * AppSettings.density, this.host.getSelectionEnd(), this.host.getTextLength());
			return;
		}
		// For mirrored tools, whether pressure is used depends on stylus input; when used, the
		// pressure range is reset before the first sample.
		if (this.currentTool.mirrored) {
			((PenStroke) this.currentShape).filled = CommonUtils.usePressure(stylus);
			if (((PenStroke) this.currentShape).filled) {
				PressureEstimator.resetRange();
			}
			this.pressure = PressureEstimator.computePressure(motionEvent, ((PenStroke) this.currentShape).filled);
		}
		else {
			this.pressure = 0;
		}
		if (this.currentTool == DrawTool.COLOR_PICKER) {
			DrawTool.COLOR_PICKER.pickColorAt((FiiNote) this.host, this.view.cursorLayer.getBitmap(), motionEvent.getX() - 14.0f * AppSettings.density, motionEvent.getY() - 0.0f * AppSettings.density);
			this.view.invalidate();
		}
		else if (this.currentTool != BrushRegistry.DEFAULT_INSTANCE.eraserTool && !this.currentTool.needsLayer()) {
			// A tool canvas left over from an interrupted gesture is restored before a new one is
			// taken. Otherwise its save would stay unbalanced.
			if (this.toolCanvas != null) {
				try {
					this.toolCanvas.restore();
				}
				catch (Exception ex) {
				}
				this.toolCanvas = null;
			}
			// The page is redrawn into the cursor layer only when the layer is not already in mode
			// 2, the same mode drawContent's default branch checks before it redraws.
			if (this.view.cursorLayer.getMode() != 2) {
				this.view.cursorLayer.clearCanvas();
				final int scrolledX = (int) (this.view.getScrollX() * this.view.zoom);
				final int scrolledY = (int) (this.view.getScrollY() * this.view.zoom);
				this.view.drawPage(this.view.cursorLayer.beginCanvas(2), scrolledX, scrolledY, false);
			}
			(this.toolCanvas = this.view.cursorLayer.beginCanvas(2)).save();
			// Maps page coordinates to cursor-layer pixels: subtract scroll times zoom, add the
			// scaled left margin, subtract the scaled top offset, then scale by zoom × scale.
			this.toolCanvas.translate(-this.view.getScrollX() * this.view.zoom + AppSettings.currentNote.getLeftMargin() * AppSettings.density * this.view.zoom * scale, -this.view.getScrollY() * this.view.zoom - AppSettings.currentNote.getTopOffset() * this.view.zoom * scale);
			this.toolCanvas.scale(this.view.zoom * scale, this.view.zoom * scale);
		}
		// The down point is handed to the tool as the element's first point, with the pressure
		// computed above.
		this.currentTool.isHitAt(this.currentShape, pageX, pageY, this.pressure, scale);
		this.selectionDirty = true;
		// The cache bitmap is created lazily on the first drawing down.
		if (this.cacheBitmap == null) {
			this.recreateCache();
		}
		(this.drawCanvas = new Canvas(this.cacheBitmap)).translate(-this.view.getScrollX() * this.view.zoom + AppSettings.currentNote.getLeftMargin() * AppSettings.density * this.view.zoom * scale, -this.view.getScrollY() * this.view.zoom - AppSettings.currentNote.getTopOffset() * this.view.zoom * scale);
		// Completes the same page transform for drawCanvas, so the eraser and the live stroke land
		// at matching positions.
		this.drawCanvas.scale(this.view.zoom * scale, this.view.zoom * scale);
	}

	/**
	 * Handles a move of the tracked pointer: scrolls for a pan, drags the line selection, or feeds
	 * historical and current samples to the tool and invalidates the affected area.
	 */
	private void onTouchMove(final MotionEvent motionEvent) {
		if ((!this.touchActive && !this.panCandidate) || this.activePointerId == -1) {
			return;
		}
		// A pointer that is no longer in the event yields -1 and the move is dropped.
		final int pointerIndex = motionEvent.findPointerIndex(this.activePointerId);
		if (pointerIndex == -1) {
			return;
		}
		final float x = motionEvent.getX(pointerIndex);
		final float y = motionEvent.getY(pointerIndex);
		// Pan: the scroll distance is the finger delta divided by zoom, opposite to the motion; an
		// over-scroll resets the velocity tracker so the fling on release starts fresh.
		if (!this.touchActive) {
			if (this.panCandidate) {
				float panX = x - 14.0f * AppSettings.density;
				float panY = y - 0.0f * AppSettings.density;
				if (panX < 0.0f) {
					panX = 0.0f;
				}
				if (panY < 0.0f) {
					panY = 0.0f;
				}
				// Until scrolling has started, movement under 10dp on both axes is ignored.
				if (this.scrollStarted || Math.abs(panX - this.lastX) > 10.0f * AppSettings.density || Math.abs(panY - this.lastY) > 10.0f * AppSettings.density) {
					if (!this.scrollStarted) {
						this.scrollStarted = true;
						this.view.isAnimating = true;
					}
					AppSettings.touchTracker.addSample(panX, panY, motionEvent.getEventTime());
					if (this.view.overScrollBy((int) ((this.lastX - panX) / this.view.zoom), (int) ((this.lastY - panY) / this.view.zoom))) {
						AppSettings.touchTracker.reset();
					}
					this.lastX = panX;
					this.lastY = panY;
				}
			}
			return;
		}
		// Movement beyond 30dp ends tap detection; in a drawing gesture it also sets longPressed.
		if (this.tapCandidate && (Math.abs(x - this.downX) > 30.0f * AppSettings.density || Math.abs(y - this.downY) > 30.0f * AppSettings.density)) {
			this.tapCandidate = false;
			if (this.view.dirty) {
				this.longPressed = true;
			}
		}
		// The popup handler may consume the drag.
		if (this.view.popupHandler != null && this.view.popupHandler.onDrag(x, y)) {
			return;
		}
		if (this.currentTool == DrawTool.LINE_TOOL) {
			// While selectionDirty is still set, moves within 15dp of the down are ignored; after
			// the first larger move the flag is cleared, so later moves back near the start still
			// update the selection.
			if (this.selectionDirty && Math.abs(x - this.downX) < 30.0f * AppSettings.density / 2.0f && Math.abs(y - this.downY) < 30.0f * AppSettings.density / 2.0f) {
				return;
			}
			this.selectionDirty = false;
			float clampedY = y;
			// The same height clamp as in applyToolAt, applied before converting to page
			// coordinates.
			if (clampedY >= this.host.getScrollY()) {
				clampedY = this.host.getScrollY() - 1;
			}
			if (clampedY < 0.0f) {
				clampedY = 0.0f;
			}
			final float scale = AppSettings.currentNote.getScale(this.host.getSelectionEnd());
			final float pageX = (x - 14.0f * AppSettings.density) / this.view.zoom / scale + this.view.getScrollX() / scale - AppSettings.currentNote.getLeftMargin() * AppSettings.density;
			final float pageY = (clampedY - 0.0f * AppSettings.density) / this.view.zoom / scale + this.view.getScrollY() / scale + AppSettings.currentNote.getTopOffset();
			DrawTool.LINE_TOOL.updateSelection(pageX, pageY);
			this.view.invalidate();
			return;
		}
		else {
			boolean filled = false;
			if (this.currentTool.mirrored) {
				PressureEstimator.feedSample(motionEvent, pointerIndex);
				filled = ((PenStroke) this.currentShape).filled;
			}
			final float scale = AppSettings.currentNote.getScale(this.host.getSelectionEnd());
			final int historySize = motionEvent.getHistorySize();
			// Throttled tools apply a sample only when at least 4ms have passed since the last
			// applied one; samples are still recorded in StrokeRecorder either way.
			final boolean throttle = this.currentTool == DrawTool.COLOR_PICKER || this.currentTool instanceof StrokeAttributes || this.currentTool instanceof FillTool || DrawTool.isEditableType(this.currentShape);
			for (int i = 0; i < historySize; ++i) {
				int historicalX = (int) motionEvent.getHistoricalX(pointerIndex, i);
				int historicalY = (int) motionEvent.getHistoricalY(pointerIndex, i);
				final long historicalEventTime = motionEvent.getHistoricalEventTime(i);
				// With smoothing, each historical sample goes through StrokeRecorder.addPoint;
				// without it, only the last position is stored.
				if (AppSettings.getInstance(null).smoothStroke) {
					StrokeRecorder.addPoint(this.currentTool, historicalX, historicalY, historicalEventTime);
				}
				else {
					StrokeRecorder.lastX = historicalX;
					StrokeRecorder.lastY = historicalY;
				}
				// Example: last applied at 100ms, samples at 102 and 105 — 102 is skipped, 105 is
				// applied and becomes the new reference.
				if (throttle && historicalEventTime - this.lastEventTime < 4L) {
					continue;
				}
				if (throttle) {
					this.lastEventTime = historicalEventTime;
				}
				this.pressure = (this.currentTool.mirrored ? PressureEstimator.estimatePressure(motionEvent, i, historicalX, historicalY, filled, historicalEventTime, pointerIndex) : 0);
				// Smoothed stroke tools draw the recorder's smoothed position instead of the raw
				// sample, and only once the recorder reports smoothing.
				if (AppSettings.getInstance(null).smoothStroke && this.currentTool instanceof StrokeAttributes) {
					historicalX = (int) StrokeRecorder.lastX;
					historicalY = (int) StrokeRecorder.lastY;
				}
				if (!AppSettings.getInstance(null).smoothStroke || !(this.currentTool instanceof StrokeAttributes) || StrokeRecorder.smoothing) {
					this.applyToolAt(this.currentTool, historicalX, historicalY, this.pressure, false, false, scale);
				}
			}
			final long eventTime = motionEvent.getEventTime();
			if (AppSettings.getInstance(null).smoothStroke) {
				StrokeRecorder.addPoint(this.currentTool, x, y, eventTime);
			}
			else {
				StrokeRecorder.lastX = (int) x;
				StrokeRecorder.lastY = (int) y;
			}
			// A throttled current sample is passed as recordOnly, so it is added to the recorder's
			// quad but not drawn.
			final boolean throttled = throttle && eventTime - this.lastEventTime < 4L;
			if (throttle && !throttled) {
				this.lastEventTime = eventTime;
			}
			this.pressure = (this.currentTool.mirrored ? PressureEstimator.estimatePressure(motionEvent, -1, x, y, filled, eventTime, pointerIndex) : 0);
			// When the recorder takes over the stroke, a predicted point, if available, is
			// recorded as the final point after the real sample; otherwise the real sample is
			// marked last.
			if (StrokeRecorder.beginStroke(this.currentTool)) {
				if (StrokeRecorder.estimatePoint(motionEvent, historySize, pointerIndex, x, y, eventTime)) {
					this.applyTool(this.currentTool, x, y, this.pressure, throttled, false, scale);
					this.applyToolAt(this.currentTool, StrokeRecorder.estimateX, StrokeRecorder.estimateY, this.pressure, true, true, scale);
				}
				else {
					this.applyTool(this.currentTool, x, y, this.pressure, throttled, true, scale);
				}
			}
			else {
				this.applyToolAt(this.currentTool, x, y, this.pressure, false, false, scale);
			}
			// Lasso erasing redraws the whole view when the dirty rectangle is non-empty; pattern
			// tools always redraw fully.
			if (this.currentTool == BrushRegistry.DEFAULT_INSTANCE.eraserTool && ((PathShape) this.currentShape).strokeWidth < 0.0f) {
				if (this.dirtyRect.right != Integer.MIN_VALUE) {
					this.view.invalidate();
					this.dirtyRect.right = Integer.MIN_VALUE;
				}
			}
			else if (this.currentTool.isPattern()) {
				this.view.invalidate();
				this.dirtyRect.right = Integer.MIN_VALUE;
			}
			else {
				final int scrollX = this.view.getScrollX();
				final int scrollY = this.view.getScrollY();
				final int width = this.host.getSelectionEnd();
				final int height = this.host.getTextLength();
				// Clips the dirty rectangle to the visible page area. getSelectionEnd() and
				// getTextLength() serve as width and height here, as in recreateCache, and the
				// rectangle is reset even when it lies off screen.
				if (this.dirtyRect.right != Integer.MIN_VALUE) {
					final float margin = AppSettings.currentNote.getLeftMargin() * AppSettings.density;
					if (this.dirtyRect.intersect((int) (scrollX / scale - margin), (int) (scrollY / scale + AppSettings.currentNote.getTopOffset()), (int) (width / this.view.zoom / scale + scrollX / scale - margin), (int) (height / this.view.zoom / scale + scrollY / scale + AppSettings.currentNote.getTopOffset()))) {
						this.view.invalidateScaledRegion(this.dirtyRect.left, this.dirtyRect.top, this.dirtyRect.right, this.dirtyRect.bottom, scale);
					}
					this.dirtyRect.right = Integer.MIN_VALUE;
				}
				StrokeRecorder.flushDirty(this.view, this.currentTool, width, height, scrollX, scrollY, scale);
			}
		}
	}

	/**
	 * Abandons the gesture and redraws; always returns true.
	 */
	private boolean cancelTouch() {
		this.reset();
		this.view.invalidate();
		return true;
	}

	/**
	 * Content width in view pixels: the rightmost of layer content, style items and the edited
	 * cell, plus the left margin, times scale. Example: margin 20, layer.right 300, maxRight 250,
	 * scale 1.5 gives (300+20) × 1.5 = 480.
	 */
	protected final float getContentWidth() {
		if (this.host == null || AppSettings.currentNote == null) {
			return 0.0f;
		}
		final float scale = AppSettings.currentNote.getScale(this.host.getSelectionEnd());
		final float leftMargin = AppSettings.currentNote.getLeftMargin();
		final float margin = AppSettings.density * leftMargin;
		// An empty layer reports -Float.MAX_VALUE; substituting -margin makes an empty note yield
		// 0 unless style items reach further.
		float right = (AppSettings.currentNote.layer.right == -Float.MAX_VALUE) ? (-margin) : AppSettings.currentNote.layer.right;
		if (right < AppSettings.currentNote.layer.style.maxRight) {
			right = AppSettings.currentNote.layer.style.maxRight;
		}
		float contentRight = right;
		if (this.view.cellEditor != null && this.view.cellEditor.editTarget != null) {
			contentRight = Math.max(this.view.cellEditor.editTarget.bounds.right, contentRight);
		}
		return (contentRight + margin) * scale;
	}

	/**
	 * Paints the editor canvas in one of three modes. During a stroke erase it draws grid, text,
	 * cache and layout; during color picking it draws a frozen snapshot of the editor. Otherwise
	 * it draws the page layer with the overlay for the current cursor position, the lasso or live
	 * stroke, and handle decorations.
	 */
	protected final void drawContent(final Canvas canvas, final int offsetX, final int offsetY, final float dx, final float dy) {
		if (AppSettings.currentNote == null) {
			return;
		}
		final float scale = AppSettings.currentNote.getScale(this.host.getSelectionEnd());
		// Stroke erasing (eraser with non-negative width) redraws from the cache bitmap every
		// frame so erased strokes vanish at once.
		if ((this.view.popupHandler == null || this.view.popupHandler.selectedIndex == -1) && this.touchActive && this.currentTool == BrushRegistry.DEFAULT_INSTANCE.eraserTool && this.currentShape != null && ((PathShape) this.currentShape).strokeWidth >= 0.0f) {
			this.view.drawGrid(canvas, offsetX, offsetY, dx, dy, this.view.zoom * scale, AppSettings.currentNote.getGridColor(Paints.colorMid), true);
			this.view.drawTextSpans(canvas, dx, dy, scale);
			canvas.save();
			this.updateCache(canvas, offsetX, offsetY, this.view.zoom * scale, true, dx, dy);
			canvas.restore();
			this.view.drawBaseline(canvas, offsetX, offsetY, dx, dy);
			// The scaled layout is rendered into cursor-layer mode 1 once and reused until the
			// mode changes.
			if (this.view.cursorLayer.getMode() != 1) {
				this.view.cursorLayer.clearCanvas();
				final Canvas layerCanvas = this.view.cursorLayer.beginCanvas(1);
				layerCanvas.save();
				if (offsetX != 0 || offsetY != 0) {
					layerCanvas.translate(-offsetX, -offsetY);
				}
				this.view.drawScaledLayout(layerCanvas, dx, dy, AppSettings.currentNote.getLeftMargin() * AppSettings.density * scale);
				layerCanvas.restore();
			}
			this.view.transform.setTranslate(offsetX + dx, offsetY + dy);
			canvas.drawBitmap(this.view.cursorLayer.getBitmap(), this.view.transform, null);
		}
		else if (this.view.popupHandler != null && this.view.popupHandler.selectedIndex == -1 && this.touchActive && this.host instanceof FiiNote && ((FiiNote) this.host).toolbar.menuGroup.isPickingColor()) {
			// For color picking the editor is drawn once into cursor-layer mode 6, so the picker
			// samples a still image while the finger moves.
			if (this.view.cursorLayer.getMode() != 6) {
				this.view.cursorLayer.clearCanvas();
				final Canvas layerCanvas = this.view.cursorLayer.beginCanvas(6);
				final FrameLayout frameLayout = (FrameLayout) this.view.getParent();
				layerCanvas.save();
				layerCanvas.translate(-14.0f * AppSettings.density, -frameLayout.getTop() - 0.0f * AppSettings.density);
				((FiiNote) this.host).editor.onDraw(layerCanvas);
				layerCanvas.restore();
				this.view.drawPage(layerCanvas, offsetX, offsetY, false);
			}
			this.view.transform.setTranslate(offsetX + dx, offsetY + dy);
			canvas.drawBitmap(this.view.cursorLayer.getBitmap(), this.view.transform, null);
			this.drawToolPreview(canvas, offsetX, offsetY, 1.0f);
		}
		else {
			// The page is drawn into cursor-layer mode 2 only when another mode is active;
			// setMode(0) elsewhere forces this redraw.
			if (this.view.cursorLayer.getMode() != 2) {
				this.view.cursorLayer.clearCanvas();
				this.view.drawPage(this.view.cursorLayer.beginCanvas(2), offsetX, offsetY, false);
			}
			this.view.transform.setTranslate(offsetX + dx, offsetY + dy);
			canvas.drawBitmap(this.view.cursorLayer.getBitmap(), this.view.transform, null);
			if (this.view.overlayTool != null) {
				this.view.overlayTool.drawHighlight(canvas, scale);
			}
			if (this.host.getCursorPosition() == 3 && this.resolveTool() == DrawTool.LINE_TOOL) {
				canvas.save();
				canvas.translate((14.0f + AppSettings.currentNote.getLeftMargin() * this.view.zoom * scale) * AppSettings.density, 0.0f * AppSettings.density - AppSettings.currentNote.getTopOffset() * this.view.zoom * scale);
				canvas.scale(this.view.zoom * scale, this.view.zoom * scale);
				AppSettings.currentNote.layer.style.drawItemsScaled((FiiNoteBase) this.host, canvas, this.view.zoom * scale);
				canvas.restore();
				if (this.view.inkHandler != null) {
					this.view.inkHandler.drawOverlay(canvas, offsetX, offsetY, scale);
				}
			}
			else if (this.host.getCursorPosition() == 6) {
				if (this.view.keyNavigator.showing) {
					canvas.save();
					final float zoomScale = this.view.zoom * scale;
					canvas.translate((14.0f + AppSettings.currentNote.getLeftMargin() * this.view.zoom * scale) * AppSettings.density, 0.0f * AppSettings.density - AppSettings.currentNote.getTopOffset() * zoomScale);
					canvas.scale(zoomScale, zoomScale);
					AppSettings.currentNote.layer.style.drawWithSelection((FiiNoteBase) this.host, canvas);
					canvas.restore();
				}
			}
			else {
				if (this.view.textSelector != null && this.view.textSelector.active) {
					this.view.textSelector.draw(canvas, this.view.zoom * scale);
					return;
				}
				// Anchor dots, guides and handles are drawn only when no page decorator is active.
				if (this.view.pageDecorator == null || !this.view.pageDecorator.isActive()) {
					final float zoomScale = this.view.zoom * scale;
					// Anchor dots appear under the same condition as snapping anchors in
					// snapPoints, so every visible dot is a possible snap target.
					if (this.host.getCursorPosition() == 3 && AppSettings.currentNote != null && !AppSettings.currentNote.layer.isEmpty() && zoomScale < 1.35f) {
						final Brush resolvedTool = this.resolveTool();
						if (resolvedTool instanceof PenTool || resolvedTool.type == 2 || resolvedTool.type == 11) {
							canvas.save();
							canvas.translate((14.0f + AppSettings.currentNote.getLeftMargin() * zoomScale) * AppSettings.density, 0.0f * AppSettings.density - AppSettings.currentNote.getTopOffset() * zoomScale);
							canvas.scale(zoomScale, zoomScale);
							final NodeList anchors = AppSettings.currentNote.layer.getFlattened();
							final float radius = 1.5f * AppSettings.density;
							PooledPoint pooledPoint = (PooledPoint) anchors.head;
							while (pooledPoint != null) {
								canvas.drawCircle(pooledPoint.x, pooledPoint.y, radius, Paints.colorPaint);
								pooledPoint = (PooledPoint) pooledPoint.next;
							}
							canvas.restore();
						}
					}
					// Handles are drawn only while the layer is non-empty and the cursor position
					// is 3; otherwise the handle state is cleared so release tests no stale
					// handle.
					final float handleScale = this.view.zoom * scale;
					if (this.host.getCursorPosition() == 3 && AppSettings.currentNote != null && this.view.guides.visible) {
						canvas.save();
						canvas.translate((14.0f + AppSettings.currentNote.getLeftMargin() * handleScale) * AppSettings.density, 0.0f * AppSettings.density - AppSettings.currentNote.getTopOffset() * handleScale);
						canvas.scale(handleScale, handleScale);
						this.view.guides.draw(canvas);
						canvas.restore();
					}
					if (this.host.getCursorPosition() == 3 && AppSettings.currentNote != null && !AppSettings.currentNote.layer.isEmpty()) {
						if (this.activeHandle != null) {
							canvas.save();
							canvas.translate((14.0f + AppSettings.currentNote.getLeftMargin() * handleScale) * AppSettings.density, 0.0f * AppSettings.density - AppSettings.currentNote.getTopOffset() * handleScale);
							canvas.scale(handleScale, handleScale);
							final Paint solidFillPaint = Paints.solidFillPaint;
							int color;
							// The handle fill color is chosen by comparing Paints.colorFg with a
							// fixed value.
							if (Paints.colorFg == -16777216) {
								color = 1077097267;
							}
							else {
								color = 1087163596;
							}
							solidFillPaint.setColor(color);
							// Dividing the 17dp radius by handleScale keeps the on-screen size
							// constant at any zoom; release hit-tests a slightly larger 20dp box.
							canvas.drawCircle(this.handle1X, this.handle1Y, 17.0f * AppSettings.density / handleScale, Paints.solidFillPaint);
							ShapeRecognizer.drawShapeIcon(canvas, this.activeHandle, this.handle1X, this.handle1Y, handleScale);
							if (this.handle2X > -Float.MAX_VALUE && this.handle2Y > -Float.MAX_VALUE) {
								canvas.drawCircle(this.handle2X, this.handle2Y, 17.0f * AppSettings.density / handleScale, Paints.solidFillPaint);
								ShapeRecognizer.drawArrowIcon(canvas, ElementUtils.isVerticalLine(this.activeHandle), this.handle2X, this.handle2Y, handleScale);
							}
							if (this.handle3X > -Float.MAX_VALUE && this.handle3Y > -Float.MAX_VALUE) {
								canvas.drawCircle(this.handle3X, this.handle3Y, 17.0f * AppSettings.density / handleScale, Paints.solidFillPaint);
								ShapeRecognizer.drawBarArrowIcon(canvas, ElementUtils.isVerticalLine(this.activeHandle), this.handle3X, this.handle3Y, handleScale);
							}
							canvas.restore();
						}
						else if (this.handleMode != 0) {
							canvas.save();
							canvas.translate((14.0f + AppSettings.currentNote.getLeftMargin() * handleScale) * AppSettings.density, 0.0f * AppSettings.density - AppSettings.currentNote.getTopOffset() * handleScale);
							canvas.scale(handleScale, handleScale);
							final Paint solidFillPaint = Paints.solidFillPaint;
							int color;
							if (Paints.colorFg == -16777216) {
								color = 1077097267;
							}
							else {
								color = 1087163596;
							}
							solidFillPaint.setColor(color);
							canvas.drawCircle(this.handle1X, this.handle1Y, 17.0f * AppSettings.density / handleScale, Paints.solidFillPaint);
							ShapeRecognizer.drawArrowIcon(canvas, this.handleMode == 1, this.handle1X, this.handle1Y, handleScale);
							if (this.handle2X > -Float.MAX_VALUE && this.handle2Y > -Float.MAX_VALUE) {
								canvas.drawCircle(this.handle2X, this.handle2Y, 17.0f * AppSettings.density / handleScale, Paints.solidFillPaint);
								ShapeRecognizer.drawBarArrowIcon(canvas, this.handleMode == 1, this.handle2X, this.handle2Y, handleScale);
							}
							canvas.restore();
						}
						else {
							this.handleMode = 0;
							this.activeHandle = null;
						}
					}
					else {
						this.handleMode = 0;
						this.activeHandle = null;
					}
				}
				if (this.view.inkHandler != null) {
					this.view.inkHandler.drawOverlay(canvas, offsetX, offsetY, scale);
				}
			}
			if (this.view.pageDecorator != null) {
				this.view.pageDecorator.draw(canvas, dx);
			}
			// lasso.moved is cleared each frame and set again only while the lasso reports a quick
			// flick; the release handler reads it to decide whether to recollect hits from the
			// path.
			this.lasso.moved = false;
			if (this.touchActive && this.currentTool == BrushRegistry.DEFAULT_INSTANCE.eraserTool && this.currentShape != null && ((PathShape) this.currentShape).strokeWidth < 0.0f) {
				if (this.lasso.isQuickFlick()) {
					this.lasso.moved = true;
					canvas.drawPath(LassoSelector.path, LassoSelector.hitPaint);
				}
				Paints.dashPaint.setColor(Paints.colorDim);
				canvas.drawPath(LassoSelector.path, Paints.dashPaint);
			}
			else if ((this.view.popupHandler == null || this.view.popupHandler.selectedIndex == -1) && this.touchActive) {
				final float zoomScale = this.view.zoom * scale;
				if (this.currentTool.needsLayer()) {
					this.drawToolPreview(canvas, offsetX, offsetY, zoomScale);
				}
				StrokeRecorder.drawPending(canvas, this.currentTool, zoomScale, this.currentShape);
			}
			else if (this.view.popupHandler != null) {
				this.view.popupHandler.drawOverlay(canvas, offsetX + dx, offsetY + dy, this.view.zoom * scale);
			}
			canvas.restore();
			// During a gesture, partial redraws narrower than the view skip the decorations below;
			// skipNextDraw, set when a gesture ends, lets the next such frame draw them.
			if (this.touchActive && !this.skipNextDraw && canvas.getClipBounds(this.view.visibleRect) && this.view.visibleRect.width() < this.host.getSelectionEnd()) {
				return;
			}
			this.skipNextDraw = false;
			if (this.view.dragHandler != null) {
				this.view.dragHandler.draw(canvas);
			}
			if (this.view.selectionTool != null) {
				this.view.selectionTool.draw(canvas);
			}
			this.view.selectionHandles.drawIndicators(canvas, false);
			this.view.gestureRecognizer.draw2(canvas);
			if (this.view.pageOverlay != null) {
				this.view.pageOverlay.draw(canvas);
			}
		}
	}

	/**
	 * Draws the cached content, preparing the selection cache first when recreateCache has
	 * invalidated it. Nothing is drawn when the layer and the style are both empty.
	 */
	public final void updateCache(final Canvas canvas, final int offsetX, final int offsetY, final float scale, final boolean full, final float dx, final float dy) {
		if (AppSettings.currentNote == null) {
			return;
		}
		if (AppSettings.currentNote.layer.isEmpty() && AppSettings.currentNote.layer.style.count == 0) {
			return;
		}
		if (!this.selectionCache.valid) {
			this.selectionCache.prepare(this.gestureCallback, this.cacheCanvas, this.cacheBitmap, this.view.cursorLayer, offsetX, offsetY, scale);
		}
		// The selection cache may return a replacement bitmap; cacheBitmap and cacheCanvas are
		// switched to it so later strokes draw into the new one.
		final Bitmap bitmap = this.selectionCache.draw(canvas, offsetX, offsetY, scale, this.view.isAnimating, this.view.isZooming, !this.view.mScroller.isFinished() && this.view.mScroller.computeScroll(), this.host.getSelectionEnd(), this.host.getTextLength(), dx, dy, full);
		if (bitmap != null) {
			this.cacheBitmap = bitmap;
			this.cacheCanvas.setBitmap(bitmap);
		}
	}

	/**
	 * Dispatches by MotionEvent action: ACTION_DOWN (0), ACTION_POINTER_DOWN (5),
	 * ACTION_POINTER_UP (6), ACTION_UP (1), ACTION_CANCEL (3) and ACTION_MOVE (2).
	 */
	protected final void onTouchEvent(final MotionEvent motionEvent) {
		final int action = motionEvent.getAction() & 0xFF;
		if (action == 0) {
			this.onTouchDown(motionEvent);
		}
		else if (action == 5) {
			// A stylus landing during a non-drawing gesture with restricted fingers cancels it and
			// restarts as a down of the stylus pointer; longPressed is set before that restart.
			if (!this.view.dirty && AppSettings.getInstance((Context) this.host).fingerRestricted(false) && StylusDetector.isStylus(motionEvent)) {
				this.cancelTouch();
				this.longPressed = true;
				this.onTouchDown(motionEvent);
			}
		}
		else {
			if (action == 6) {
				// Releasing a pointer other than the tracked one is ignored; an exception from the
				// lookup is swallowed and the release is processed.
				final int pointerIndex = (motionEvent.getAction() & 0xFF00) >> 8;
				try {
					if (motionEvent.getPointerId(pointerIndex) != this.activePointerId) {
						return;
					}
				}
				catch (Exception ex) {
				}
			}
			if (action != 1 && action != 6) {
				if (action == 3) {
					this.cancelTouch();
				}
				else if (action == 2) {
					this.onTouchMove(motionEvent);
				}
			}
			else if (this.host.isDirty()) {
				// A release while the host is dirty abandons the gesture instead of committing.
				this.cancelTouch();
			}
			else {
				try {
					// Releases that belong to neither a drawing nor a pan gesture do nothing; the
					// finally block still clears handle state.
					if (!this.touchActive && !this.panCandidate) {
						return;
					}
					// A non-drawing gesture with the magnifier showing ends by hiding it.
					if (this.host instanceof FiiNote && !this.view.dirty && this.view.magnifier.isShowing()) {
						this.reset();
						((FiiNote) this.host).hideMagnifier();
						this.view.invalidate();
						return;
					}
					// End of a pan: flings when either velocity exceeds the minimum, passing the
					// vertical velocity to the selection handles as well; otherwise flingBack is
					// called.
					if (!this.touchActive) {
						this.panCandidate = false;
						if (this.scrollStarted) {
							this.scrollStarted = false;
							this.view.isAnimating = false;
							AppSettings.touchTracker.updateVelocity(AppSettings.maxFlingVelocity);
							final int velocityX = AppSettings.touchTracker.getVelocityX();
							final int velocityY = AppSettings.touchTracker.getVelocityY();
							if (Math.abs(velocityX) > AppSettings.minFlingVelocity || Math.abs(velocityY) > AppSettings.minFlingVelocity) {
								this.view.fling(-velocityX, -velocityY);
								if (Math.abs(velocityY) > AppSettings.minFlingVelocity) {
									this.view.selectionHandles.handleFling(velocityY, 0.0f);
								}
							}
							else {
								this.view.flingBack();
							}
							this.view.invalidate();
						}
						return;
					}
					final float x = motionEvent.getX();
					float y = motionEvent.getY();
					final float scale = AppSettings.currentNote.getScale(this.host.getSelectionEnd());
					// A release consumed by the popup handler ends the gesture without committing
					// the element.
					if (this.view.popupHandler != null && this.view.popupHandler.onRelease(motionEvent, scale)) {
						this.view.dirty = false;
						this.touchActive = false;
						this.longPressed = false;
						this.tapCandidate = false;
						this.skipNextDraw = true;
						return;
					}
					if (y < 0.0f) {
						y = 0.0f;
					}
					final float margin = AppSettings.currentNote.getLeftMargin() * AppSettings.density;
					float pageX = (x - 14.0f * AppSettings.density) / this.view.zoom / scale + this.view.getScrollX() / scale - margin;
					float pageY = (y - 0.0f * AppSettings.density) / this.view.zoom / scale + this.view.getScrollY() / scale + AppSettings.currentNote.getTopOffset();
					boolean hitHandle1 = false;
					boolean hitHandle2 = false;
					boolean hitHandle3 = false;
					// Hit-tests the handles with a 20dp box in page units; handles are checked in
					// order 1, 2, 3 and the first hit wins.
					if (this.activeHandle != null || this.handleMode != 0) {
						final float radius = 20.0f * AppSettings.density / this.view.zoom / scale;
						if (pageX > this.handle1X - radius && pageX < this.handle1X + radius && pageY > this.handle1Y - radius && pageY < this.handle1Y + radius) {
							hitHandle1 = true;
						}
						else if (pageX > this.handle2X - radius && pageX < this.handle2X + radius && pageY > this.handle2Y - radius && pageY < this.handle2Y + radius) {
							hitHandle2 = true;
						}
						else if (pageX > this.handle3X - radius && pageX < this.handle3X + radius && pageY > this.handle3Y - radius && pageY < radius + this.handle3Y) {
							hitHandle3 = true;
						}
					}
					// Points still pending in the recorder are drawn now, with the same
					// ring-buffer indexing as applyTool, so the end of a smoothed stroke is not
					// lost.
					if (StrokeRecorder.smoothAll(this.currentTool)) {
						final int start = ((StrokeRecorder.endIndex >= StrokeRecorder.pendingCount) ? (StrokeRecorder.endIndex - StrokeRecorder.pendingCount) : (StrokeRecorder.endIndex - StrokeRecorder.pendingCount + StrokeRecorder.historyTime.length)) + 1;
						for (int j = 0; j < StrokeRecorder.pendingCount; ++j) {
							this.applyToolAt(this.currentTool, StrokeRecorder.historyX[(start + j < StrokeRecorder.historyTime.length) ? (start + j) : (start + j - StrokeRecorder.historyTime.length)], StrokeRecorder.historyY[(start + j < StrokeRecorder.historyTime.length) ? (start + j) : (start + j - StrokeRecorder.historyTime.length)], this.pressure, false, false, scale);
						}
					}
					// Line tool release: flags are cleared first so every return below leaves the
					// gesture finished.
					if (this.currentTool == DrawTool.LINE_TOOL) {
						this.view.dirty = false;
						this.touchActive = false;
						this.longPressed = false;
						this.tapCandidate = false;
						this.skipNextDraw = true;
						// A release that never left the 15dp zone is a tap: only the toolbar is
						// shown.
						if (this.selectionDirty) {
							this.view.invalidate();
							this.setToolbarVisible(true);
							return;
						}
						// When the selection can be resized to the release point, the line state
						// is recorded for undo and a copy of the selection box is added to the
						// style. The copy lets the tool keep changing its own box.
						if (DrawTool.LINE_TOOL.resizeSelection(pageX, pageY)) {
							this.host.getSelectionManager().recordLines();
							final boolean standalone = AppSettings.currentNote.layer.style.count == 0 || AppSettings.currentNote.layer.style.items[AppSettings.currentNote.layer.style.count - 1].label == null;
							AppSettings.currentNote.layer.style.addItem(DrawTool.LINE_TOOL.selectionBox.copy(), standalone);
							if (this.cacheBitmap == null) {
								this.recreateCache();
							}
							(this.drawCanvas = new Canvas(this.cacheBitmap)).translate(-this.view.getScrollX() * this.view.zoom + AppSettings.currentNote.getLeftMargin() * AppSettings.density * this.view.zoom * scale, -this.view.getScrollY() * this.view.zoom - AppSettings.currentNote.getTopOffset() * this.view.zoom * scale);
							this.drawCanvas.scale(this.view.zoom * scale, this.view.zoom * scale);
							// Draws the new item straight into the cache; the index is count - 1
							// for a standalone item and count - 2 otherwise.
							DrawTool.LINE_TOOL.drawSelectionBox(this.drawCanvas, DrawTool.LINE_TOOL.selectionBox, (standalone ? -1 : -2) + AppSettings.currentNote.layer.style.count);
							AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
							this.view.cursorLayer.setMode(0);
						}
						this.view.invalidate();
						return;
					}
					final float zoomScale = scale * this.view.zoom;
					final float[] array = {pageX, pageY};
					final boolean snappedNow = snapPoints(this.currentTool, array, 2, 29.2f * AppSettings.density * AppSettings.getInstance(null).defGrid / 4.0f, zoomScale, margin);
					if (snappedNow) {
						pageX = array[0];
						pageY = array[1];
					}
					if (this.currentTool == BrushRegistry.DEFAULT_INSTANCE.eraserTool && ((PathShape) this.currentShape).strokeWidth < 0.0f) {
						// Hits are recollected from the drawn lasso path only when the last frame
						// flagged a quick flick; otherwise the hits gathered during the moves are
						// used.
						if (this.lasso.moved) {
							this.selectedShapes.clear();
							this.snapshot.renderPath((FiiNoteBase) this.host, LassoSelector.path, this.view.getScrollX(), this.view.getScrollY(), this.view.zoom, 14.0f * AppSettings.density, 0.0f * AppSettings.density);
							this.snapshot.collectHits(this.selectedShapes, AppSettings.currentNote.layer, (int) (this.view.getScrollX() * this.view.zoom), (int) (this.view.getScrollY() * this.view.zoom + AppSettings.currentNote.getTopOffset() * this.view.zoom * scale), this.view.zoom * scale, true);
						}
						if (!this.selectedShapes.isEmpty()) {
							for (final Element element : this.selectedShapes) {
								// Each element's index is read just before its removal is
								// recorded, so the recorded indices match the layer at that
								// moment. HashSet order decides the removal order.
								final int index = AppSettings.currentNote.layer.indexOf((ListNode) element);
								if (index != -1) {
									this.host.getSelectionManager().recordRemove(element, index);
									persistShape(element);
								}
							}
							AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
							// After removal, leading elements of type 20 are dropped when the
							// layer has no background, then the cache is rebuilt.
							this.discardTrailingShapes();
							this.selectedShapes.clear();
							this.invalidateCanvas(true);
							this.view.drawHandler.recountSelection();
							if (AppSettings.currentNote.layer.isEmpty()) {
								this.setToolbarVisible(true);
								if (this.host.getEditor().inkHandler != null) {
									this.host.getEditor().inkHandler.startAnimation(1, true, 0);
								}
							}
						}
						else {
							this.view.invalidate();
							if (this.view.magnifier.isTapEnabled() && !this.view.tipClosed) {
								this.setToolbarVisible(true);
								if (this.host.getEditor().inkHandler != null) {
									this.host.getEditor().inkHandler.startAnimation(1, true, 0);
								}
							}
						}
					}
					else if (this.currentTool == DrawTool.COLOR_PICKER && this.host instanceof FiiNote) {
						// The picked color replaces the color in the current palette slot. The
						// command bar's re-pick action receives the slot and the previous color so
						// it can put the old one back.
						final int pickedColor = DrawTool.COLOR_PICKER.getColor2();
						final SpannableStringBuilder previewText = DrawTool.COLOR_PICKER.buildHexLabel((FiiNote) this.host, pickedColor);
						if (previewText != null) {
							final int oldColor = this.host.getColorPicker().getCurrentColor();
							final int slot = this.host.getColorPicker().getColorIndex();
							this.host.getColorPicker().setColor(slot, pickedColor);
							((FiiNote) this.host).toolbar.setMenuVisible(AppSettings.currentNote != null && AppSettings.currentNote.hasContent());
							this.view.invalidate();
							((FiiNote) this.host).commandBar.show(previewText, ((Context) this.host).getString(R.string.re_pick), new EditTextRestoreListener(this, slot, oldColor), null, null, null, true, false, true, 0, true, true);
						}
					}
					else {
						// The live canvas's extra save is restored before the element is
						// committed.
						if (this.toolCanvas != null) {
							try {
								this.toolCanvas.restore();
							}
							catch (Exception ex) {
							}
							this.toolCanvas = null;
						}
						boolean added;
						// A grid shape drag whose end equals its start adds nothing.
						if (this.currentTool.getCachedKey() >= 0 && AppSettings.getInstance(null).defGrid > 0 && this.currentTool instanceof ShapeDragTool) {
							final ShapeDragTool shapeDragTool = (ShapeDragTool) this.currentTool;
							if (shapeDragTool.lastX == pageX && shapeDragTool.lastY == pageY) {
								added = false;
							}
							else {
								final float centerX = (shapeDragTool.lastX + pageX) / 2.0f;
								final float centerY = (shapeDragTool.lastY + pageY) / 2.0f;
								// Snaps the drag's midpoint with the same cell and offset that
								// snapPoints uses at zoom × scale, so midpoint and end points
								// share one grid.
								final float cell = 29.2f * AppSettings.density * scale * this.view.zoom * AppSettings.getInstance(null).defGrid / 2.0f;
								final float offset = this.view.zoom * margin * scale - (int) (cell / 4.0f / AppSettings.getInstance(null).defGrid + 0.5f);
								final float snappedX = ((int) ((centerX * this.view.zoom * scale + offset) / cell + 0.5f) * cell - offset) / this.view.zoom / scale;
								final float snappedY = (int) (this.view.zoom * centerY * scale / cell + 0.5f) * cell / this.view.zoom / scale;
								added = shapeDragTool.updateLine(this.currentShape, pageX, pageY, snappedX, snappedY);
							}
						}
						else if ((!snappedNow && !this.snapped) || !(this.currentTool instanceof PenTool)) {
							// Mirrored tools store a tilt-based width divided by scale and zoom,
							// converting it into page units.
							if (this.currentTool.mirrored) {
								((PenStroke) this.currentShape).brushType = (short) (PressureEstimator.computeTiltPressure(((PenStroke) this.currentShape).filled) / scale / this.view.zoom);
							}
							added = this.currentTool.isInRegion(this.currentShape, this.selectionDirty, pageX, pageY);
						}
						else {
							// PenTool strokes whose down or release point snapped go through
							// appendPoint, which receives both snap flags.
							added = PenTool.appendPoint(this.currentShape, this.selectionDirty, pageX, pageY, this.snapped, snappedNow);
						}
						if (this.currentTool.mirrored && ((PenStroke) this.currentShape).filled) {
							PressureEstimator.applyRange();
						}
						final int savedHandleMode = this.handleMode;
						// A committed element gets an undo record, joins the layer and is painted
						// into the cache. setMode(0) forces drawContent to rebuild the page layer.
						if (added) {
							this.host.getSelectionManager().recordPaste(1);
							if (this.view.drawHandler != null) {
								this.view.drawHandler.recountSelection();
							}
							AppSettings.currentNote.layer.add(this.currentShape);
							this.view.cursorLayer.setMode(0);
							this.currentTool.drawTextWithFlag((Context) this.host, BrushRegistry.DEFAULT_INSTANCE, this.drawCanvas, this.currentShape, this.view.clipPath, scale, AppSettings.currentNote.category, AppSettings.currentNote.noteName, AppSettings.currentNote.rtl, AppSettings.currentNote.getNumberingStyle(), false);
							final float[] shapePoints = this.currentShape.getPoints();
							if (shapePoints != null) {
								this.points = shapePoints;
							}
							AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
						}
						this.view.invalidate();
						// With magnifier taps enabled a release is read as a tap: a rejected shape
						// runs handleTouchAt, a quick repeat raises tapCount, and a first tap
						// posts a delayed message. A handle hit undoes the stroke and reports
						// which handle was hit.
						if (this.view.magnifier.isTapEnabled()) {
							if (!hitHandle1 && !hitHandle2 && !hitHandle3) {
								// A rejected ShapeTool touch is passed to handleTouchAt; the
								// selection tool does nothing here.
								if (!added && (this.currentTool instanceof ShapeTool || this.currentTool == BrushRegistry.DEFAULT_INSTANCE.selectionTool)) {
									if (this.currentTool != BrushRegistry.DEFAULT_INSTANCE.selectionTool) {
										this.handleTouchAt((int) motionEvent.getX(), (int) motionEvent.getY(), null, false, false);
									}
								}
								else if (this.pressTime - this.lastClickTime < 600L) {
									// lastClickTime is set 200ms ahead, widening the 600ms window
									// for the next tap.
									++this.tapCount;
									this.lastClickTime = System.currentTimeMillis() + 200L;
								}
								else {
									// A first tap posts message 1 after 300ms with the screen
									// point and the added element, or null; reset and the next
									// down cancel it.
									this.tapCount = 1;
									this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(1, (int) motionEvent.getX(), (int) motionEvent.getY(), added ? this.currentShape : null), 300L);
									this.lastClickTime = System.currentTimeMillis();
								}
							}
							else {
								// A stroke that ended on a handle is taken out again before the
								// handle message is sent.
								if (added) {
									this.undoLastAction(this.currentShape);
								}
								// arg1 Integer.MIN_VALUE carries no coordinate; arg2 is the handle
								// number (3, 2, else 1), and obj is extraFlag when no handle mode
								// was active, otherwise that mode.
								this.uiHandler.sendMessage(this.uiHandler.obtainMessage(1, Integer.MIN_VALUE, hitHandle3 ? 3 : (hitHandle2 ? 2 : 1), (savedHandleMode == 0) ? (Object) Boolean.valueOf(this.extraFlag) : Integer.valueOf(savedHandleMode)));
							}
						}
						else if (added && AppSettings.getInstance(null).recognizeShapes && (this.currentTool instanceof PenTool || this.currentShape.type == 2 || this.currentShape.type == 5 || (this.currentShape.type == 12 && ((TimedPath) this.currentShape).timestamp >> 44 == 0L))) {
							// Shape recognition: a new tap sequence selects the element, repeats
							// within 600ms raise tapCount, and the delayed message is posted while
							// tapCount is at most 4.
							if (this.pressTime - this.lastClickTime < 600L) {
								++this.tapCount;
							}
							else {
								this.tapCount = 1;
								AppSettings.currentNote.selection.setElement(this.currentShape);
							}
							AppSettings.currentNote.selection.update(AppSettings.currentNote);
							this.lastClickTime = System.currentTimeMillis();
							if (this.tapCount <= 4) {
								this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(1, Integer.MIN_VALUE, 0, Boolean.valueOf(snappedNow)), 600L);
							}
						}
					}
					// Clears the gesture state; skipNextDraw lets the next partial frame draw the
					// decorations.
					this.dirtyRect.right = Integer.MIN_VALUE;
					this.selectionDirty = false;
					this.view.dirty = false;
					this.touchActive = false;
					this.longPressed = false;
					this.tapCandidate = false;
					this.skipNextDraw = true;
				}
				finally {
					// Runs on every path out of the release branch, including early returns, so
					// handles never outlive a release.
					if (this.activeHandle != null || this.handleMode != 0) {
						this.activeHandle = null;
						this.handleMode = 0;
						this.view.invalidate();
					}
					this.handleMode = 0;
				}
			}
		}
	}

	/**
	 * Shows the message in the top menu with a LagDialogClickListener attached.
	 */
	public final void showMessage(final String message) {
		this.host.getTopMenu().show(message, new LagDialogClickListener(this), 5000, false);
	}

	/**
	 * Clears and resizes the cache, forces the page layer to redraw, and invalidates now or after
	 * 60ms; nothing happens while the height reported by getTextLength() is 0.
	 */
	public final void invalidateCanvas(final boolean immediate) {
		if (this.host.getTextLength() != 0) {
			this.recreateCache();
			this.view.cursorLayer.setMode(0);
			if (immediate) {
				this.view.invalidate();
			}
			else {
				this.view.postInvalidateDelayed(60L);
			}
		}
	}

	/**
	 * Content height in view pixels: the lowest of layer content, style items and the edited cell,
	 * minus the top offset, times scale, never below 0. Example: bottom 900, top offset 100, scale
	 * 1.5 gives 1200.
	 */
	protected final float getContentHeight() {
		if (this.host == null || AppSettings.currentNote == null) {
			return 0.0f;
		}
		final float scale = AppSettings.currentNote.getScale(this.host.getSelectionEnd());
		float bottom = (AppSettings.currentNote.layer.bottom == -Float.MAX_VALUE) ? 0.0f : AppSettings.currentNote.layer.bottom;
		if (bottom < AppSettings.currentNote.layer.style.maxBottom) {
			bottom = AppSettings.currentNote.layer.style.maxBottom;
		}
		float contentBottom = bottom;
		if (this.view.cellEditor != null && this.view.cellEditor.editTarget != null) {
			contentBottom = Math.max(this.view.cellEditor.editTarget.bounds.bottom, contentBottom);
		}
		final float height = contentBottom - AppSettings.currentNote.getTopOffset();
		if (height < 0.0f) {
			return 0.0f;
		}
		return height * scale;
	}

	/**
	 * Removes every element in the layer, with a clear record for undo unless the host is in
	 * landscape, then refreshes the selection, cache and note state. Does nothing when the host is
	 * dirty or the layer is empty.
	 */
	public final void commitShapes() {
		if (this.host.isDirty() || AppSettings.currentNote.layer.size == 0) {
			return;
		}
		if (!this.host.isLandscape()) {
			this.host.getSelectionManager().recordClear(AppSettings.currentNote.layer);
		}
		// next is read before persistShape unlinks the element, so the walk does not depend on the
		// removed node's links.
		Element element = (Element) AppSettings.currentNote.layer.head;
		while (element != null) {
			final Element next = (Element) element.next;
			persistShape(element);
			element = next;
		}
		AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
		if (this.view.drawHandler != null) {
			this.view.drawHandler.clearSelection();
			this.view.drawHandler.refreshSelectionMenu();
		}
		this.invalidateCanvas(true);
		this.host.getNoteState().markChanged();
		// Afterwards the cursor moves to the last line at position 4, or the toolbar is hidden at
		// position 3.
		if (this.host.getCursorPosition() == 4) {
			this.host.moveCursor(this.host.getLineCount(), true);
		}
		else if (this.host.getCursorPosition() == 3) {
			this.setToolbarVisible(false);
		}
	}

	protected final boolean isRecentTap() {
		return this.lastActionTime < 1000L;
	}

	/**
	 * Abandons any gesture: clears handle, pointer, dirty and touch state, cancels pending tap
	 * messages, restores the live canvas's save, empties the hit set, closes menus and resets the
	 * popup handler.
	 */
	public final void reset() {
		this.handleMode = 0;
		this.activeHandle = null;
		this.activePointerId = -1;
		this.selectionDirty = false;
		this.dirtyRect.right = Integer.MIN_VALUE;
		this.uiHandler.removeMessages(1);
		if (this.touchActive) {
			// A gesture that had started drawing leaves partial marks, so the cache is rebuilt.
			this.invalidateCanvas(true);
		}
		if (this.panCandidate && !this.touchActive) {
			this.view.isAnimating = false;
		}
		this.view.dirty = false;
		this.touchActive = false;
		this.longPressed = false;
		this.scrollStarted = false;
		this.panCandidate = false;
		this.tapCandidate = false;
		// Balances the save taken in onTouchDown; a failing restore is ignored.
		if (this.toolCanvas != null) {
			try {
				this.toolCanvas.restore();
			}
			catch (Exception ex) {
			}
			this.toolCanvas = null;
		}
		this.selectedShapes.clear();
		if (this.host instanceof FiiNote) {
			((FiiNote) this.host).closeMenus(false);
			this.view.popupHandler.reset();
		}
		this.view.scrollToEnd();
	}

	public final boolean hasCache() {
		return this.cacheBitmap != null;
	}

	/**
	 * Grows the cache only when the view exceeds it in either dimension, otherwise erases it to
	 * transparent. Example: a 1080×1920 cache becomes 1200×1920 for a 1200-wide view but is kept
	 * and cleared for 800×1000.
	 */
	public final void recreateCache() {
		if (this.cacheBitmap != null) {
			if (this.cacheBitmap.getWidth() < this.host.getSelectionEnd() || this.cacheBitmap.getHeight() < this.host.getTextLength()) {
				this.cacheBitmap.recycle();
				this.cacheBitmap = Bitmap.createBitmap(this.host.getSelectionEnd(), this.host.getTextLength(), Bitmap.Config.ARGB_8888);
				this.cacheCanvas = new BitmapCanvas(this.cacheBitmap);
			}
			else {
				this.cacheBitmap.eraseColor(0);
			}
		}
		else {
			this.cacheBitmap = Bitmap.createBitmap(this.host.getSelectionEnd(), this.host.getTextLength(), Bitmap.Config.ARGB_8888);
			this.cacheCanvas = new BitmapCanvas(this.cacheBitmap);
		}
		// Forces updateCache to prepare the selection cache again on its next call.
		this.selectionCache.valid = false;
	}

	public final void refreshCanvas() {
		this.invalidateCanvas(true);
	}

	/**
	 * Without a background, removes elements from the head of the layer while they have type 20,
	 * recording each at index 0 since each is at the head when removed. Stops at the first other
	 * type.
	 */
	protected final void discardTrailingShapes() {
		if (AppSettings.currentNote.layer.background == null) {
			Element next;
			for (Element element = (Element) AppSettings.currentNote.layer.head; element != null; element = next) {
				next = (Element) element.next;
				if (element.type != 20) {
					return;
				}
				this.host.getSelectionManager().recordRemove(element, 0);
				AppSettings.currentNote.layer.remove(element);
			}
		}
	}

	/** Whether the page's background layer is drawn; a drag of the selection hides it until the drop. */
	public final boolean isVisible() {
		// False also when no note is open.
		return AppSettings.currentNote != null && !AppSettings.currentNote.backgroundHidden;
	}

	/**
	 * Flips the background flag and rebuilds the cache so the change shows at once; does nothing
	 * without a note.
	 */
	public final void toggle() {
		if (AppSettings.currentNote != null) {
			AppSettings.currentNote.backgroundHidden = !AppSettings.currentNote.backgroundHidden;
			this.invalidateCanvas(true);
		}
	}

	/**
	 * Eraser selection takes precedence over color picking; otherwise the color picker's current
	 * brush is used.
	 */
	public final Brush resolveTool() {
		return ((FiiNote) this.host).toolbar.menuGroup.isEraserSelected() ? BrushRegistry.DEFAULT_INSTANCE.eraserTool : (((FiiNote) this.host).toolbar.menuGroup.isPickingColor() ? DrawTool.COLOR_PICKER : this.host.getColorPicker().getCurrentBrush());
	}
}
