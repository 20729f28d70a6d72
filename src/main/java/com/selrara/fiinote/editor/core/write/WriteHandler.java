/*
 * Turns touches on the note editor into handwriting strokes, a live ink overlay and a
 * recognized-text preview, and also handles scrolling, taps and dragging of the baseline handle.
 * handleDragEvent is the entry for writing: a down goes to beginTouch, moves are thinned to one
 * sample per 4 ms and passed to updateDrag, and an up finishes the stroke and either ends a
 * gesture through clearState or posts message 1 to longPressHandler. In split modes 2 and 3,
 * writing into the other pane calls rebuildFloatingText, which hands the buffered strokes to the
 * gesture recognizer and empties the tracker. drawOverlay paints from the state these steps leave
 * behind.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.gesture.GestureRecognizer;
import com.selrara.fiinote.editor.stroke.PressureEstimator;
import com.selrara.fiinote.editor.stroke.input.StylusDetector;
import com.selrara.fiinote.text.WriteSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

public final class WriteHandler {
	/**
	 * Set by beginTouch from strokeTracker.isEmpty(), so it is true when a down opens a new
	 * session with no buffered strokes. On up, together with a null floatingText, it selects the
	 * short 300 ms delay.
	 */
	boolean floatActive;
	final EditorHost host;
	final Editor editor;
	/**
	 * Text already produced from earlier strokes in this session. It is created just before
	 * rebuildFloatingText is called and cleared by finishRefresh.
	 */
	FiiSpannableStringBuilder floatingText;
	public boolean dragging;
	public boolean active;
	/**
	 * -1 means no pointer is tracked, so up and move events are ignored until the next accepted
	 * down.
	 */
	private int activePointerId;
	/**
	 * Screen area touched by the newest stroke segments. right == Integer.MIN_VALUE marks it
	 * empty; each invalidateRegion call checks that marker first and restores it afterwards.
	 */
	Rect dirtyRect;
	final PenStrokeWriter strokeTracker;
	/**
	 * In split modes, tells whether the current strokes belong to the first pane: left of the
	 * divider in mode 2, above it in mode 3.
	 */
	private boolean onLeftSide;
	/**
	 * Set once a stroke travels far from its down point while writing, or when a further stroke
	 * joins a running session.
	 */
	public boolean gestureBlocked;
	/**
	 * Copy of the strokes finished in the first pane, kept so drawOverlay can still show them in
	 * the first pane while the second pane is written.
	 */
	Path previousPath;
	/**
	 * True from a down until the first sample that continueStroke accepts, or until the up; the
	 * stroke writer receives it with the first segment after a down.
	 */
	private boolean pendingMove;
	private int downY;
	private int downX;
	/**
	 * Event time of the last sample fed to the stroke. A move sample less than 4 ms after it is
	 * dropped.
	 */
	private long lastEventTime;
	/**
	 * Vertical offset of the baseline handle during a drag, relative to the stored baseline.
	 * handleDragEvent clamps it so the writing band stays inside the area.
	 */
	private float dragOffset;
	private int dragStartY;

	private boolean isStylus;
	private boolean scrolled;
	private int lastX;
	private int lastY;
	/**
	 * True when the down went to editor.layerHandler, so later events of the same touch go there
	 * first.
	 */
	private boolean consumedByHelper;
	/**
	 * Set once a touch moves more than 10 dp sideways from its down point without scrolling. An up
	 * in write mode then produces no click.
	 */
	private boolean movedBeyondSlop;

	private final Paint highlightPaint = new Paint();
	private final Path selectionPath;
	private StaticLayout floatingLayout;
	/**
	 * Set by rebuildFloatingText and cleared by finishRefresh. drawOverlay only draws floatingText
	 * while this is true, and rebuilds floatingLayout whenever it is null.
	 */
	boolean layoutPending;
	private final Paint strokePaint;
	private TextPaint textPaint;
	private final Paint overlayPaint;
	/**
	 * True after the first down of a session until the pen moves more than 30 dp away from
	 * downX/downY.
	 */
	private boolean pressPending;
	/**
	 * Canvas of the cursor layer opened in mode 2 at the start of a session. It is handed to every
	 * stroke-writer call and dropped by reset and clearState.
	 */
	private Canvas latexCanvas;
	private Drawable handleDarkDrawable;
	private Drawable handleLightDrawable;
	/**
	 * Bounds where drawHandle last drew the baseline handle, in the canvas coordinates it was
	 * given; handleDragEvent hit-tests downs against it.
	 */
	private Rect handleBounds;

	public WriteHandler(final EditorHost host, final Editor editor) {
		selectionPath = new Path();
		floatActive = false;
		dirtyRect = new Rect();
		// Flag 1 is Paint.ANTI_ALIAS_FLAG; this gray round-capped paint draws strokes that are out
		// of focus in split modes.
		strokePaint = new Paint(1);
		textPaint = new TextPaint();
		overlayPaint = new Paint();
		handleBounds = new Rect();
		longPressHandler = new RefreshHandler(this);
		this.lastEventTime = 0L;
		this.host = host;
		this.editor = editor;
		this.strokeTracker = new PenStrokeWriter();
		// Starts the dirty rectangle in its empty state.
		this.dirtyRect.right = Integer.MIN_VALUE;
		this.highlightPaint.setColor(-2903264);
		this.highlightPaint.setStyle(Paint.Style.FILL);
		this.strokePaint.setColor(-6250336);
		this.strokePaint.setStrokeWidth(8.0f * AppSettings.density);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
		this.overlayPaint.setStyle(Paint.Style.FILL);
		this.overlayPaint.setColor(-2144094747);
	}

	/**
	 * Adds one move sample to the stroke, then invalidates either the touched area or the whole
	 * content when the pen crosses into the second pane. It works on the same shifted coordinates
	 * as beginTouch.
	 */
	private void updateDrag(final int x, final int y, final short pressure) {
		int locX = x;
		int locY = y;
		// show is false only for a writing touch outside split modes. In every other case the
		// stroke writer is told to make the stroke visible.
		final boolean show = !(this.editor.dirty && AppSettings.getInstance(null).handwriteMode != 2 && AppSettings.getInstance(null).handwriteMode != 3);
		// In mode 3, while writing in the upper pane, y is kept above half of the host's
		// getScrollY() value; otherwise it stays below the full value. For example, with a value
		// of 800, the upper-pane limit is 399.
		if (this.editor.dirty && this.onLeftSide && AppSettings.getInstance(null).handwriteMode == 3) {
			if (locY >= this.host.getScrollY() / 2) {
				locY = this.host.getScrollY() / 2 - 1;
			}
		} else if (locY >= this.host.getScrollY()) {
			locY = this.host.getScrollY() - 1;
		}
		if (locY < 0) {
			locY = 0;
		}
		// Shifts x left by 14 dp, as beginTouch does, so each sample of a stroke uses the same
		// offset.
		final int absLocX = (int)(locX - 14.0f * AppSettings.density);
		final int absLocY = (int)(locY - 0.0f * AppSettings.density);
		// Nothing below runs unless continueStroke accepts the sample.
		if (this.strokeTracker.continueStroke(this.pendingMove, (short)absLocX, (short)absLocY, pressure, this.dirtyRect, this.latexCanvas, null, Float.MAX_VALUE, false, show, 1.0f)) {
			if (this.floatActive && !this.editor.magnifier.isShowing()) {
				this.floatActive = false;
			}
			// Clears pressPending once the pen leaves a 30 dp square around the down point. With
			// density 3 that is 90 px in x or in y.
			if (this.pressPending && (Math.abs(absLocX - this.downX) > 30.0f * AppSettings.density || Math.abs(absLocY - this.downY) > 30.0f * AppSettings.density)) {
				this.pressPending = false;
				if (this.editor.dirty) {
					this.gestureBlocked = true;
				}
			}
			// Switches from the first pane to the second once the pen passes the divider by a
			// margin. Mode 2 on wide screens uses 240 dp before the selection-end edge, narrow
			// screens use half the selection end plus 40 dp, and mode 3 uses half the text length
			// plus 40 dp. Example: narrow, selection end 1080, density 3 gives 540 + 120 = 660 px.
			if (this.editor.dirty && show && this.onLeftSide && ((AppSettings.getInstance(null).handwriteMode == 2 && ((AppSettings.screenWidth > 1000.0f * AppSettings.density && absLocX >= this.host.getSelectionEnd() - 240.0f * AppSettings.density) || (AppSettings.screenWidth <= 1000.0f * AppSettings.density && absLocX > (this.host.getSelectionEnd() >> 1) + AppSettings.density * 40.0f))) || (AppSettings.getInstance(null).handwriteMode == 3 && absLocY > (this.host.getTextLength() >> 1) + AppSettings.density * 40.0f))) {
				this.onLeftSide = false;
				this.editor.invalidateContent();
				this.dirtyRect.right = Integer.MIN_VALUE;
			} else if (this.dirtyRect.right != Integer.MIN_VALUE) {
				this.editor.invalidateRegion(this.dirtyRect.left, this.dirtyRect.top, this.dirtyRect.right, this.dirtyRect.bottom);
				this.dirtyRect.right = Integer.MIN_VALUE;
			}
			this.pendingMove = false;
		}
	}
	
	/**
	 * Hands the buffered strokes to the gesture recognizer as new text and then empties the
	 * tracker. Callers set onLeftSide first, because that value decides whether previousPath is
	 * kept. floatingText must already exist.
	 */
	void rebuildFloatingText(final boolean preview, boolean savePrevious) {
		try {
			GestureRecognizer gesture = this.host.getGestureHandler();
			FiiSpannableStringBuilder oldText = this.floatingText;
			int otl = this.floatingText.length();
			SpannableStringBuilder newText;
			// Wide screens, outside preview, get one object character per recognized span;
			// otherwise the whole layout becomes a single object character.
			if (!preview && AppSettings.screenWidth > 1000.0f * AppSettings.density) {
				newText = this.buildSelectedSpans();
			} else {
				AppSettings.editorState.checkRtl();
				newText = SpanUtils.wrapSpan("\ufffc", this.strokeTracker.buildTextLayout(this.host.getScrollY(), false, AppSettings.editorState.rtl, true, preview, false));
			}
			// When applyGesture returns true the strokes were used up, so no previous path is
			// kept.
			if (gesture.applyGesture(oldText, otl, newText)) {
				savePrevious = false;
			}
		} catch (final Exception ex) {
		}
		if (savePrevious) {
			final Path path = this.strokeTracker.takePath();
			// The path is copied only when the session moves on to the second pane. A switch back
			// to the first pane drops it.
			if (!this.onLeftSide) {
				this.previousPath = new Path(path);
			} else {
				this.previousPath = null;
			}
		} else {
			this.previousPath = null;
		}
		// A null layout with layoutPending set makes drawOverlay lay out the new floatingText on
		// its next pass.
		this.floatingLayout = null;
		this.layoutPending = true;
		this.strokeTracker.reset();
	}

	void resetAndRedraw() {
		this.reset();
		this.editor.invalidate();
	}

	/**
	 * Starts a stroke on a primary or secondary down. It decides whether the touch writes
	 * (editor.dirty) or is only a gesture, chooses colors, and in split modes decides which pane
	 * the stroke belongs to. When a new stroke lands in the other pane, it first turns the
	 * buffered strokes into floating text.
	 */
	private void beginTouch(final MotionEvent event) {
		final boolean updateWidth = StylusDetector.isStylus(event);
		// In pen-only mode a finger does not write. During an active stroke it is ignored
		// altogether; otherwise it starts a gesture-only touch with dirty false.
		if (AppSettings.getInstance((Context) this.host).isPenOnly(false) && !updateWidth) {
			if (this.active) {
				this.activePointerId = -1;
				return;
			}
			this.editor.dirty = false;
		} else {
			this.editor.dirty = true;
		}
		// Takes the pointer id at the action index, so a secondary down tracks the pointer that
		// just went down.
		this.activePointerId = event.getPointerId((event.getAction() & 0xFF00) >> 8);
		this.isStylus = CommonUtils.asBoolean(updateWidth);
		this.active = true;
		int actX = (int)(event.getX());
		int actY = (int)event.getY();
		if (actY >= this.host.getScrollY()) {
			actY = this.host.getScrollY() - 1;
		}
		if (actY < 0) {
			actY = 0;
		}
		final int absX = (int)(actX - 14.0f * AppSettings.density);
		final int absY = (int)(actY - 0.0f * AppSettings.density);
		// Cancels the pending delayed message 1, since a new down continues or restarts the
		// session.
		this.longPressHandler.removeMessages(1);
		this.pressPending = false;
		this.floatActive = this.strokeTracker.isEmpty();
		final boolean handMode = AppSettings.getInstance(null).handwriteMode == 2 || AppSettings.getInstance(null).handwriteMode == 3;
		int penColor = 0;
		int displayColor = 0;
		// First stroke of a session: clears the cursor bitmap, records the down point for the 30
		// dp press check, and prepares the layer canvas and paints.
		if (this.floatActive) {
			if (this.editor.writeSession != null && this.editor.writeSession.cursorBitmap != null) {
				this.editor.writeSession.cursorBitmap.eraseColor(0);
			}
			this.pressPending = true;
			this.downX = absX;
			this.downY = absY;
			// Mode 2 on cursorLayer means the page has already been drawn there, so it is reused
			// instead of redrawn.
			if (this.editor.cursorLayer.getMode() != 2) {
				this.editor.cursorLayer.clearCanvas();
				this.latexCanvas = this.editor.drawPage(this.editor.cursorLayer.beginCanvas(2), (int)(this.editor.getScrollX() * this.editor.zoom), (int)(this.editor.getScrollY() * this.editor.zoom), true);
			} else {
				this.latexCanvas = this.editor.cursorLayer.beginCanvas(2);
			}
			penColor = this.host.getColorPicker().getCurrentColor();
			// The foreground color is stored as a fixed value instead of the current theme color.
			if (penColor == Paints.colorFg) {
				penColor = -16777216;
			}
			if (this.host instanceof FiiNote) {
				displayColor = Paints.resolveColor(penColor);
			} else {
				displayColor = -65536;
			}
			// Gesture-only touches and split modes draw the live path through Paints.strokePaint
			// in drawOverlay, so its color and width are set here.
			if (!this.editor.dirty || handMode) {
				Paints.strokePaint.setColor(this.editor.dirty ? displayColor : -256);
				Paints.strokePaint.setStrokeWidth(AppSettings.getInstance(null).pencilWidth * AppSettings.density);
				this.strokePaint.setStrokeWidth(AppSettings.getInstance(null).pencilWidth * AppSettings.density);
				this.strokePaint.setColor((Paints.colorFg == -16777216) ? -6250336 : -10461088);
			}
			this.dirtyRect.right = Integer.MIN_VALUE;
			if (this.isStylus) {
				// Pairs with PressureEstimator.applyRange in clearState.
				PressureEstimator.resetRange();
			}
			if (handMode) {
				if (AppSettings.getInstance(null).handwriteMode == 2) {
					// Pane choice for a new session. Wide mode 2 puts the divider at 270 dp,
					// narrow mode 2 at half the selection end, and mode 3 at half the text length.
					// For example, density 2 on a wide screen puts it at 540 px.
					if (AppSettings.screenWidth > AppSettings.density * 1000.0f) {
						this.onLeftSide = (absX < 270.0F * AppSettings.density);
					} else {
						this.onLeftSide = (absX < host.getSelectionEnd() >> 1);
					}
				} else {
					this.onLeftSide = (absY < this.host.getTextLength() >> 1);
				}
				if (!AppSettings.getInstance((Context) this.host).hideDivider) {
					this.editor.invalidateContent();
				}
			}
			this.host.getGestureHandler().beginGesture();
		} else {
			// A further stroke joins the running session, which blocks gestures.
			this.gestureBlocked = true;
			if (handMode) {
				if (this.onLeftSide) {
					// On a wide screen, moving past the right margin switches panes without
					// recognizing yet, so the earlier strokes stay in the tracker and drawOverlay
					// grays out the part lying in the first pane.
					if (AppSettings.getInstance(null).handwriteMode == 2 && AppSettings.screenWidth > AppSettings.density * 1000.0f && absX >= this.host.getSelectionEnd() - 240.0f * AppSettings.density) {
						this.onLeftSide = false;
						displayColor = penColor;
						this.editor.invalidateContent();
						this.dirtyRect.right = Integer.MIN_VALUE;
					} else if (!(AppSettings.getInstance(null).handwriteMode == 2 && AppSettings.screenWidth <= AppSettings.density * 1000.0f && this.strokeTracker.maxX < this.host.getSelectionEnd() >> 1 && absX >= this.host.getSelectionEnd() >> 1) && (!(AppSettings.getInstance(null).handwriteMode == 3) || !(this.strokeTracker.maxY < this.host.getTextLength() >> 1) || absY < this.host.getTextLength() >> 1)) {
						displayColor = penColor;
					} else {
						// Those strokes are recognized and the session restarts in the second
						// pane, keeping their path as previousPath.
						if (this.floatingText == null) {
							this.floatingText = new FiiSpannableStringBuilder();
						}
						this.onLeftSide = false;
						this.rebuildFloatingText((AppSettings.getInstance(null).handwriteMode == 3), true);
						penColor = this.host.getColorPicker().getCurrentColor();
						if (penColor == Paints.colorFg) {
							penColor = -16777216;
						}
						this.editor.invalidateContent();
						this.dirtyRect.right = Integer.MIN_VALUE;
						this.floatActive = true;
						this.host.getGestureHandler().beginGesture();
					}
				} else if ((AppSettings.getInstance(null).handwriteMode == 2 && ((AppSettings.screenWidth > AppSettings.density * 1000.0f && absX < 270.0f * AppSettings.density) || (AppSettings.screenWidth <= AppSettings.density * 1000.0f && absX < (this.host.getSelectionEnd() >> 1) - AppSettings.density * 40.0f))) || (AppSettings.getInstance(null).handwriteMode == 3 && absY < (this.host.getTextLength() >> 1) - AppSettings.density * 40.0f)) {
					if (this.floatingText == null) {
						this.floatingText = new FiiSpannableStringBuilder();
					}
					this.onLeftSide = true;
					this.rebuildFloatingText((AppSettings.getInstance(null).handwriteMode == 3), true);
					penColor = this.host.getColorPicker().getCurrentColor();
					if (penColor == Paints.colorFg) {
						penColor = -16777216;
					}
					this.editor.invalidateContent();
					this.dirtyRect.right = Integer.MIN_VALUE;
					this.floatActive = true;
					this.host.getGestureHandler().beginGesture();
				} else {
					displayColor = penColor;
				}
			}
		}
		this.lastEventTime = event.getEventTime();
		final short estimatePressure = PressureEstimator.computePressure(event, this.isStylus);
		// The last flag makes the stroke visible for gesture-only touches and in split modes.
		this.strokeTracker.addPoint((short)absX, (short)absY, estimatePressure, this.isStylus, penColor, AppSettings.editorState.checkRtl(), false, handMode || !this.editor.dirty, 1.0f, displayColor);
		this.host.getGestureHandler().onTouchEvent(event);
		this.pendingMove = true;
	}

	/**
	 * Turns the tracker's chain of WriteSpans into text holding one object character per span.
	 * Mode 5 asks for baseline layout.
	 */
	final SpannableStringBuilder buildSelectedSpans() {
		final SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			AppSettings.editorState.checkRtl();
			final boolean baselineMode = AppSettings.getInstance(null).handwriteMode == 5;
			WriteSpan next;
			for (WriteSpan layout = this.strokeTracker.buildTextLayout(this.host.getScrollY(), false, AppSettings.editorState.rtl, false, false, baselineMode); layout != null; layout = next) {
				final WriteSpan mathSpan = layout;
				next = mathSpan.next;
				// Unlinks each span so that every character's span stands alone.
				mathSpan.next = null;
				sb.append('\ufffc');
				// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
				sb.setSpan(mathSpan, sb.length() - 1, sb.length(), 33);
			}
		} catch (final Exception ex) {
			// On an exception, the spans appended so far are still returned.
			ex.printStackTrace();
		}
		return sb;
	}
	
	/**
	 * Aborts any stroke and gesture. floatingText and previousPath are left alone; finishRefresh
	 * clears those.
	 */
	public final void reset() {
		this.activePointerId = -1;
		this.editor.isAnimating = false;
		// Integer.MIN_VALUE in lastY makes handleTouch ignore moves and ups until the next down.
		this.lastY = Integer.MIN_VALUE;
		this.strokeTracker.reset();
		this.longPressHandler.removeMessages(1);
		this.floatActive = false;
		this.pressPending = false;
		this.editor.dirty = false;
		this.dragging = false;
		this.active = false;
		this.gestureBlocked = false;
		this.pendingMove = false;
		this.dirtyRect.right = Integer.MIN_VALUE;
		this.editor.cursorLayer.clearCanvas();
		this.latexCanvas = null;
		if (this.host.getGestureHandler() != null) {
			this.host.getGestureHandler().cancelGesture();
		}
	}
	
	/**
	 * Handles a tap: on the main host it first offers the tap to spans, table cells and
	 * attachments, then shows the context menu at the tapped offset. Finally it places the caret
	 * at the tap and scrolls it into view.
	 */
	public final void selectAt(int x, int y) {
		if (host instanceof FiiNote) {
        	final int off = editor.getAccurateOffset(editor.getLayout(), x, y, true);
        	// Without a text offset, the tap goes to the cell editor only when nothing is
        	// selected; with one, it goes to a span at that offset. Either returns early when
        	// handled.
        	if (off == -1?!editor.hasSelection() && editor.cellEditor.handleTap(x, y,false, false, false):SpanUtils.handleSpanClick(editor, off)) {
        		return;
        	}
        	if (SpanUtils.handleAttachmentClick(editor, x, y, true, AppSettings.editorState.getScale(((FiiNote)host).pageWidth))) {
        		return;
        	} else if (off != -1) {
        		host.getEditor().gestureHandler.showContextMenu(editor, false, off, off);
        	}
		}
		try {
			final int offset = editor.getOffset(editor.getLayout(), x, y, false);
			Selection.setSelection(editor.getText(), offset);
			editor.bringPointIntoView(offset);
		} catch (Exception e) {
		}
		if (editor.writeSession != null && AppSettings.getInstance((Context) host).handwriteMode == 4) {
			editor.writeSession.updateIconColors();
		}
	}
	
	/**
	 * Draws the baseline handle at the right edge of the writing area. At rest it is a 32 dp icon;
	 * while dragging it also draws the baseline and the band edges.
	 */
	public final void drawHandle(final Canvas c, final int lx, final int ly, final float off) {
		if (this.handleDarkDrawable == null) {
			this.handleDarkDrawable = ((Context) this.host).getResources().getDrawable(R.drawable.extend22_b);
			this.handleLightDrawable = ((Context) this.host).getResources().getDrawable(R.drawable.extend22_w);
		}
		final Drawable drawable = (Paints.colorFg == -16777216) ? this.handleDarkDrawable : this.handleLightDrawable;
		if (!this.dragging) {
			final int scaledHeight = (int)(AppSettings.getInstance(null).writeAreaHeight * (1.0f - AppSettings.getInstance(null).writeAreaAbove));
			// Top of the handle is the baseline minus half the band height. Example: text length
			// 600, hwBaselineMidK 0.5, ly and off 0, writeAreaHeight 200, writeAreaAbove 0.25
			// gives a band of 150 and y = 300 - 75 = 225.
			final float drawY = this.host.getTextLength() * AppSettings.getInstance(null).hwBaselineMidK + ly + off - scaledHeight / 2.0f;
			this.handleBounds.set((int)(this.host.getSelectionStart() + lx - AppSettings.density * 32.0f), (int)drawY, this.host.getSelectionStart() + lx, (int)(drawY + AppSettings.density * 32.0f));
			drawable.setBounds(this.handleBounds);
			drawable.draw(c);
		} else {
			final int scaledHeight = (int)(AppSettings.getInstance(null).writeAreaHeight * (1.0f - AppSettings.getInstance(null).writeAreaAbove));
			// While dragging, the baseline follows dragOffset before it is stored.
			final float midY = this.host.getTextLength() * AppSettings.getInstance(null).hwBaselineMidK + ly + off + this.dragOffset;
			c.drawLine(lx, midY, this.host.getSelectionStart() + lx, midY, Paints.linePaint);
			Paints.shadowPaint.setColor((Paints.colorFg == -16777216) ? 671235487 : 685702496);
			final float topY = midY - scaledHeight / 2.0f;
			c.drawLine(lx, topY, this.host.getSelectionStart() + lx, topY, Paints.shadowPaint);
			this.handleBounds.set((int)(this.host.getSelectionStart() + lx - AppSettings.density * 32.0f), (int)topY, this.host.getSelectionStart() + lx, (int)(AppSettings.density * 32.0f + topY));
			c.drawRect(this.handleBounds, this.overlayPaint);
			drawable.setBounds(this.handleBounds);
			drawable.draw(c);
			c.drawLine(lx, topY + scaledHeight, this.host.getSelectionStart() + lx, topY + scaledHeight, Paints.shadowPaint);
			this.editor.lineNumberPaint.setColor(Paints.colorFg);
			c.drawText(((Context) this.host).getString(R.string.word_baseline), this.host.getSelectionStart() + lx - 3.0f * AppSettings.density, topY + scaledHeight - 6.0f * AppSettings.density2, this.editor.lineNumberPaint);
		}
	}
	/**
	 * Draws the cached page bitmap, then the live ink. Outside split modes only gesture touches
	 * get a drawn path. Split modes add the divider, the floating text preview and the grayed
	 * first-pane ink.
	 */
	public final void drawOverlay(final Canvas c, final int scrollX, final int scrollY, final float translateX, final float translateY) {
		// Redraws the page into the layer only when it is not already in mode 2.
		if (this.editor.cursorLayer.getMode() != 2) {
			this.editor.cursorLayer.clearCanvas();
			this.editor.drawPage(this.editor.cursorLayer.beginCanvas(2), scrollX, scrollY, true);
		}
		this.editor.transform.setTranslate(scrollX + translateX, scrollY + translateY);
		c.drawBitmap(this.editor.cursorLayer.getBitmap(), this.editor.transform, null);
		if (AppSettings.getInstance(null).handwriteMode != 2 && AppSettings.getInstance(null).handwriteMode != 3) {
			if (!this.editor.dirty) {
				// The canvas translation is not undone here.
				c.translate(scrollX + translateX, scrollY + translateY);
				c.drawPath(this.strokeTracker.path, Paints.strokePaint);
			}
		} else {
			c.translate(scrollX + translateX, scrollY + translateY);
			if (!AppSettings.getInstance((Context) this.host).hideDivider) {
				if (AppSettings.getInstance(null).handwriteMode == 2) {
					if (AppSettings.screenWidth > 1000.0f * AppSettings.density) {
						c.drawLine(AppSettings.density * 270.0f, 0.0f, AppSettings.density * 270.0f, this.host.getTextLength(), Paints.linePaint);
					} else {
						c.drawLine(this.host.getSelectionEnd() >> 1, 0.0f, this.host.getSelectionEnd() >> 1, this.host.getTextLength(), Paints.linePaint);
					}
				} else {
					c.drawLine(-translateX, this.host.getTextLength() >> 1, -translateX + this.host.getSelectionStart(), this.host.getTextLength() >> 1, Paints.linePaint);
				}
			}
			if (this.editor.dirty) {
				if (this.floatingText != null && this.layoutPending) {
					// floatingLayout is built once per rebuildFloatingText: into the write
					// session's cursor bitmap when one exists, otherwise as a highlighted
					// selection path covering the whole text.
					if (this.floatingLayout == null) {
						this.textPaint.set(this.editor.getPaint());
						this.textPaint.setColor((this.editor.writeSession != null && this.editor.writeSession.cursorBitmap != null) ? Paints.colorFg : -16777216);
						this.floatingLayout = MyStaticLayout.newStaticLayout(this.floatingText, this.textPaint, this.host.getSelectionEnd(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true, AppSettings.editorState.rtl);
						if (this.editor.writeSession != null && this.editor.writeSession.cursorBitmap != null) {
							this.editor.writeSession.cursorBitmap.eraseColor(0);
							this.floatingLayout.draw(this.editor.writeSession.cursorCanvas);
							this.editor.writeSession.layoutCursorHandle(translateY);
						} else {
							this.selectionPath.rewind();
							this.floatingLayout.getSelectionPath(0, this.floatingText.length(), this.selectionPath);
						}
					}
					if (this.editor.writeSession != null && this.editor.writeSession.cursorBitmap != null) {
						this.editor.writeSession.drawHandleYs(c, translateX, (int)this.floatingLayout.getLineWidth(0));
					} else if (AppSettings.editorState.rtl) {
						// In RTL the preview is right-aligned 5 px from the edge; otherwise it is
						// drawn 5 px in from the top-left.
						final int shiftX = this.host.getSelectionEnd() - this.floatingLayout.getWidth() - 5;
						c.translate(shiftX, 5.0f);
						this.floatingLayout.draw(c, this.selectionPath, this.highlightPaint, 0);
						c.translate(-shiftX, -5.0f);
					} else {
						c.translate(5.0f, 5.0f);
						this.floatingLayout.draw(c, this.selectionPath, this.highlightPaint, 0);
						c.translate(-5.0f, -5.0f);
					}
				}
				if (!this.onLeftSide) {
					if (AppSettings.getInstance(null).handwriteMode == 2) {
						if (AppSettings.screenWidth > 1000.0f * AppSettings.density) {
							// Draws earlier and current ink in gray clipped to the first pane. The
							// clip that follows leaves only the second-pane part for the colored
							// pass at the end.
							c.save();
							c.clipRect(0.0f, 0.0f, 270.0f * AppSettings.density, this.host.getTextLength());
							if (this.previousPath != null) {
								c.drawPath(this.previousPath, this.strokePaint);
							}
							c.drawPath(this.strokeTracker.path, this.strokePaint);
							c.restore();
							c.clipRect(270.0f * AppSettings.density, 0.0f, this.host.getSelectionEnd(), this.host.getTextLength());
						} else {
							c.save();
							c.clipRect(0, 0, this.host.getSelectionEnd() >> 1, this.host.getTextLength());
							if (this.previousPath != null) {
								c.drawPath(this.previousPath, this.strokePaint);
							}
							c.drawPath(this.strokeTracker.path, this.strokePaint);
							c.restore();
							c.clipRect(this.host.getSelectionEnd() >> 1, 0, this.host.getSelectionEnd(), this.host.getTextLength());
						}
					} else {
						// Mode 3 draws only the earlier ink, and draws it unclipped.
						if (this.previousPath != null) {
							c.drawPath(this.previousPath, this.strokePaint);
						}
					}
				}
			}
			c.drawPath(this.strokeTracker.path, Paints.strokePaint);
		}
	}
	/**
	 * Handles touches that scroll or tap rather than write: drags scroll the editor vertically,
	 * fast releases fling, and still taps become clicks. lastY == Integer.MIN_VALUE means no touch
	 * is being tracked.
	 */
	public final void handleTouch(final MotionEvent event) {
		int actX = (int)event.getX();
		int actY = (int)event.getY();
		if (actY >= this.host.getScrollY()) {
			actY = this.host.getScrollY() - 1;
		}
		if (actY < 0) {
			actY = 0;
		}
		actY = (int)(actY - AppSettings.density * 0.0f);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The layer handler gets the touch only when the write session is hidden and the
			// editor is not in write mode.
			if (this.editor.layerHandler != null && !this.editor.writeSession.isShowing() && !this.editor.isWriteMode(true)) {
				this.editor.layerHandler.handleTouchEvent(event);
				this.consumedByHelper = true;
			} else {
				this.consumedByHelper = false;
			}
			this.movedBeyondSlop = false;
			this.lastX = actX;
			this.lastY = actY;
			AppSettings.flingTracker.reset();
			AppSettings.flingTracker.addSample(actX, actY, event.getEventTime());
			this.scrolled = false;
			break;

		case MotionEvent.ACTION_MOVE: {
			if (this.lastY == Integer.MIN_VALUE) {
				break;
			}
			if (this.consumedByHelper && this.editor.layerHandler != null && this.editor.layerHandler.handleTouchEvent(event)) {
				this.editor.isAnimating = false;
				this.scrolled = true;
				break;
			}
			AppSettings.flingTracker.addSample(actX, actY, event.getEventTime());
			// Scrolls only after more than 10 dp of vertical travel, and lastY moves only then, so
			// small moves add up. With density 3 the threshold is 30 px.
			if (this.lastY > Integer.MIN_VALUE && Math.abs(actY - this.lastY) > AppSettings.density * 10.0f) {
				final int oldScrollY = this.editor.getScrollY();
				// When overScrollBy returns true, the fling samples are cleared so the release
				// does not fling.
				if (this.editor.overScrollBy(0, this.lastY - actY)) {
					AppSettings.flingTracker.reset();
				}
				this.editor.selectionHandles.handleFling(0.0f, actY - this.lastY);
				this.lastY = actY;
				if (oldScrollY != this.editor.getScrollY()) {
					this.editor.isAnimating = true;
				}
				this.scrolled = true;
			}
			// lastX is never updated after the down, so sideways travel is measured from the down
			// point.
			if (!this.scrolled && !this.movedBeyondSlop && this.lastX > Integer.MIN_VALUE && Math.abs(actX - this.lastX) > AppSettings.density * 10.0f) {
				this.movedBeyondSlop = true;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			if (this.lastY == Integer.MIN_VALUE) {
				break;
			}
			if (this.consumedByHelper && this.editor.layerHandler != null) {
				this.editor.layerHandler.handleTouchEvent(event);
			}
			this.lastY = Integer.MIN_VALUE;
			this.lastX = Integer.MIN_VALUE;
			this.editor.isAnimating = false;
			this.consumedByHelper = false;
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (this.lastY == Integer.MIN_VALUE) {
				break;
			}
			// A confirmed double tap on the main host ends writing instead of clicking.
			if (!this.editor.isAnimating && !this.consumedByHelper && this.host instanceof FiiNote && this.editor.magnifier.isDoubleTapConfirmed()) {
				this.reset();
				((FiiNote)this.host).onWriteAreaTap();
				this.editor.invalidate();
				this.lastY = Integer.MIN_VALUE;
				this.lastX = Integer.MIN_VALUE;
				this.consumedByHelper = false;
				break;
			}
			if (this.consumedByHelper && this.editor.layerHandler != null && this.editor.layerHandler.handleTouchEvent(event)) {
				this.lastY = Integer.MIN_VALUE;
				this.lastX = Integer.MIN_VALUE;
				this.editor.isAnimating = false;
				this.scrolled = true;
			} else {
				if (this.editor.isAnimating) {
					AppSettings.flingTracker.updateVelocity(AppSettings.velocityUnits);
					final int velocity = AppSettings.flingTracker.getVelocityY();
					// Only velocities above minFlingVelocity fling; slower releases settle back
					// and move the cursor into view.
					if (Math.abs(velocity) > AppSettings.minFlingVelocity) {
						this.scrolled = true;
						this.editor.fling(0, -velocity);
						this.editor.selectionHandles.handleFling(velocity, 0.0f);
					} else {
						this.editor.flingBack();
						this.editor.moveCursorToVisibleOffset();
					}
					this.editor.isAnimating = false;
				}
				// A tap clicks unless the touch scrolled, or unless it moved sideways in write
				// mode.
				if (!this.scrolled && (!this.movedBeyondSlop || !this.editor.isWriteMode(true))) {
					this.editor.click(event);
				}
				this.editor.invalidate();
				this.lastY = Integer.MIN_VALUE;
				this.lastX = Integer.MIN_VALUE;
			}
			this.consumedByHelper = false;
			break;
		}
		}
	}
	/**
	 * Ends a gesture-only touch: hides panels, clears the cursor layer and stroke buffer, and
	 * cancels the gesture. Floating text is kept.
	 */
	public final void clearState() {
		if (this.host instanceof FiiNote) {
			((FiiNote)this.host).writePanel.hide();
		}
		this.host.getTopMenu().hide();
		this.editor.cursorLayer.clearCanvas();
		this.latexCanvas = null;
		this.editor.dirty = false;
		this.dragging = false;
		this.active = false;
		this.gestureBlocked = false;
		this.host.getGestureHandler().cancelGesture();
		if (this.isStylus) {
			PressureEstimator.applyRange();
		}
		this.strokeTracker.reset();
		this.floatingLayout = null;
	}
	/**
	 * Created in the constructor as a RefreshHandler. Message 1 is posted on a writing up with the
	 * up point as arg1/arg2, and removed on each down and on reset.
	 */
	Handler longPressHandler;

	/**
	 * Ends a writing session once its floating text has been handed on: the next down starts
	 * afresh.
	 */
	final void finishRefresh() {
		this.floatingText = null;
		this.previousPath = null;
		this.floatingLayout = null;
		// With layoutPending false, drawOverlay skips the floating text.
		this.layoutPending = false;
	}
	/**
	 * Entry point for writing input. It first handles a drag of the baseline handle. Otherwise it
	 * routes downs, moves and ups of the tracked pointer to the stroke methods, thins move
	 * samples, and on up either applies a gesture or schedules the delayed message.
	 */
	public final void handleDragEvent(final MotionEvent event) {
		final int action = event.getAction();
		if (this.active && this.dragging) {
			if (action == MotionEvent.ACTION_UP) {
				this.dragging = false;
				this.active = false;
				// Stores the dragged baseline as a fraction of the text length. Example: length
				// 600, hwBaselineMidK 0.5, dragOffset 60 gives (300 + 60) / 600 = 0.6.
				AppSettings.setHwBaselineMidK((this.host.getTextLength() * AppSettings.getInstance(null).hwBaselineMidK + this.dragOffset) / this.host.getTextLength());
			} else if (action == MotionEvent.ACTION_CANCEL) {
				this.dragging = false;
				this.active = false;
			} else {
				if (action != MotionEvent.ACTION_MOVE) {
					return;
				}
				final float fingerDepth = event.getY() - this.dragStartY;
				final int scaledHeight = (int)(AppSettings.getInstance(null).writeAreaHeight * (1.0f - AppSettings.getInstance(null).writeAreaAbove));
				final int marginAbove = scaledHeight / 2;
				final float baselineY = this.host.getTextLength() * AppSettings.getInstance(null).hwBaselineMidK + 0.0f * AppSettings.density;
				// the baseline is already at an edge and the drag pushes it further out
				if ((baselineY <= marginAbove && baselineY + fingerDepth <= marginAbove) || (marginAbove + baselineY >= this.host.getTextLength() && baselineY + fingerDepth + marginAbove >= this.host.getTextLength())) {
					return;
				}
				this.dragOffset = fingerDepth;
				// Clamps the offset so the baseline stays between marginAbove and the text length
				// minus marginAbove. Example: length 600, margin 75, baseline 300, fingerDepth 400
				// gives 600 - 75 - 300 = 225.
				if (this.dragOffset > 0.0f && marginAbove + baselineY + this.dragOffset > this.host.getTextLength()) {
					this.dragOffset = this.host.getTextLength() - marginAbove - baselineY;
				} else if (this.dragOffset < 0.0f && baselineY + this.dragOffset < marginAbove) {
					this.dragOffset = marginAbove - baselineY;
				}
			}
			this.editor.invalidate();
		} else if (action == MotionEvent.ACTION_DOWN) {
			if (AppSettings.getInstance(null).handwriteMode == 5) {
				// Converts to content coordinates with scroll and zoom before hit-testing the
				// handle.
				final int lx = (int)(event.getX() + this.editor.getScrollX() * this.editor.zoom);
				final int ly = (int)(event.getY() + this.editor.getScrollY() * this.editor.zoom + 0.0f * AppSettings.density);
				if (this.handleBounds.contains(lx, ly)) {
					this.dragging = true;
					this.active = true;
					this.dragOffset = 0.0f;
					this.dragStartY = (int)event.getY();
					this.editor.invalidate();
					return;
				}
			}
			this.beginTouch(event);
		} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			// A stylus arriving while a finger makes a gesture-only touch in pen-only mode drops
			// the finger stroke and starts a stylus stroke.
			if (!this.editor.dirty && AppSettings.getInstance((Context) this.host).isPenOnly(false) && StylusDetector.isStylus(event)) {
				this.resetAndRedraw();
				this.gestureBlocked = true;
				this.beginTouch(event);
			}
		} else {
			// 6 is MotionEvent.ACTION_POINTER_UP. Because the action is compared unmasked, only a
			// pointer-up at index 0 reaches here, and it is ignored unless that pointer is the
			// tracked one.
			if (action == 6) {
				final int upIndex = (event.getAction() & 0xFF00) >> 8;
				try {
					if (event.getPointerId(upIndex) != this.activePointerId) {
						return;
					}
				} catch (Exception ex) {}
			}
			if (action == MotionEvent.ACTION_UP || action == 6) {
				if (this.active && this.activePointerId != -1) {
					this.host.getGestureHandler().onTouchEvent(event);
					final short computeTiltPressure = PressureEstimator.computeTiltPressure(this.isStylus);
					// The last point gets a tilt-based pressure.
					this.strokeTracker.extendStroke(this.pendingMove, this.dirtyRect, this.latexCanvas, null, Float.MAX_VALUE, computeTiltPressure, false, !this.editor.dirty || AppSettings.getInstance(null).handwriteMode == 2 || AppSettings.getInstance(null).handwriteMode == 3, 1.0f);
					this.pendingMove = false;
					if (this.dirtyRect.right != Integer.MIN_VALUE) {
						this.editor.invalidateRegion(this.dirtyRect.left, this.dirtyRect.top, this.dirtyRect.right, this.dirtyRect.bottom);
						this.dirtyRect.right = Integer.MIN_VALUE;
					}
					if (!this.editor.dirty) {
						this.host.getGestureHandler().applyGesture(null, 0, null);
						this.editor.invalidate();
						this.dirtyRect.right = Integer.MIN_VALUE;
						this.previousPath = null;
						this.clearState();
					} else {
						// The delay before message 1 is 300 ms for the first stroke of a session.
						// Later strokes wait maxWidth, or 1.5 times maxWidth in split modes;
						// maxWidth 600 gives 900 ms.
						final long delay = (long)((this.floatActive && this.floatingText == null) ? 300.0f : ((AppSettings.getInstance(null).handwriteMode == 2 || AppSettings.getInstance(null).handwriteMode == 3) ? (NotePreferences.getInstance().maxWidth * 1.5f) : NotePreferences.getInstance().maxWidth));
						this.longPressHandler.sendMessageDelayed(this.longPressHandler.obtainMessage(1, (int)event.getX(), (int)event.getY()), delay);
					}
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				this.resetAndRedraw();
			} else if (action == MotionEvent.ACTION_MOVE && this.active && this.activePointerId != -1) {
				final int pointerIndex = event.findPointerIndex(this.activePointerId);
				if (pointerIndex != -1) {
					PressureEstimator.feedSample(event, pointerIndex);
					final int currentX = (int)event.getX(pointerIndex);
					final int currentY = (int)event.getY(pointerIndex);
					// Historical samples are fed in order, each only when at least 4 ms after the
					// last accepted one. Example: last 100, samples at 102, 105, 107 and current
					// 110 accept only 105 and 110.
					for (int historySize = event.getHistorySize(), i = 0; i < historySize; ++i) {
						final int historicalX = (int)event.getHistoricalX(pointerIndex, i);
						final int historicalY = (int)event.getHistoricalY(pointerIndex, i);
						final long historicalTime = event.getHistoricalEventTime(i);
						if (historicalTime - this.lastEventTime >= 4L) {
							this.lastEventTime = historicalTime;
							this.updateDrag(historicalX, historicalY, PressureEstimator.estimatePressure(event, i, historicalX, historicalY, this.isStylus, historicalTime, pointerIndex));
						}
					}
					final long eventTime = event.getEventTime();
					if (eventTime - this.lastEventTime >= 4L) {
						this.lastEventTime = eventTime;
						this.updateDrag(currentX, currentY, PressureEstimator.estimatePressure(event, -1, currentX, currentY, this.isStylus, eventTime, pointerIndex));
						// The gesture handler sees the event only when its current sample was
						// accepted.
						this.host.getGestureHandler().onTouchEvent(event);
					}
				}
			}
		}
	}
}
