package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.stroke.input.StylusDetector;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.NoteTextHandler;
import com.selrara.fiinote.wxapi.EditorHost;

/**
 * Tracks touch-down state in the editor to detect long presses and double taps, and highlights
 * the span or attachment under the pointer while a long press is pending.
 */
public final class LongPressController {

	final Editor editor;
	final EditorHost host;

	/**
	 * Integer.MIN_VALUE in downX means no gesture is tracked; onTouchEvent ignores every event
	 * until onTouchDown sets it again.
	 */
	private int downX = Integer.MIN_VALUE;
	private int downY = Integer.MIN_VALUE;
	private boolean scrollFinished = true;
	private boolean isDoubleTap; // set in onTouchDown, read by isDoubleTapConfirmed()
	private long lastUpTime = 0; // timestamp of the last up or cancel, for double-tap detection

	/// Whether the current gesture is still a tap. Cleared when the pointer moves too far or a long press fires.
	boolean tapEnabled = true;

	/**
	 * A stylus gets a shorter long-press delay than a finger, and both shrink to 300 ms when a
	 * pressable span or attachment is under a non-finger pointer.
	 */
	private static final int DELAY_STYLUS_MS = 480;
	private static final int DELAY_FINGER_MS = 720;
	private static final int DOUBLE_TAP_TIMEOUT_MS = 180;

	public LongPressController(EditorHost host, Editor editor) {
		this.host = host;
		this.editor = editor;
	}

	/**
	 * Message what 2 is the only long-press message; every cancel path removes exactly that code,
	 * so a new message kind needs its own code.
	 */
	private final Handler handler = new LongPressHandler(this);

	/// Handles move, up and cancel events: cancels the long-press timer and releases any pressed span.
	public final void onTouchEvent(MotionEvent event) {
		// Move, up and cancel after the tracking was dropped (moved too far, or second tap of a
		// double tap) do nothing here.
		if (downX != Integer.MIN_VALUE) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The 10 dp slop is measured in raw screen coordinates, so scrolling the editor
				// under the finger does not itself cancel the press.
				if (Math.abs(event.getRawX() - downX) > 10 * AppSettings.density
						|| Math.abs(event.getRawY() - downY) > 10 * AppSettings.density) {
					// A moved gesture can no longer count as a double tap made while the menu was
					// idle.
					scrollFinished = false;
					tapEnabled = false; // pointer moved too far, this is no longer a tap
					handler.removeMessages(2);
					downX = Integer.MIN_VALUE;
					if (host instanceof FiiNote && ((FiiNote) host).pressedSpan != null) {
						((FiiNote) host).pressedSpan.markAll(
								(FiiSpannableStringBuilder) editor.getText(), false);
						((FiiNote) host).pressedSpan = null;
						editor.invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The pressed span is unhighlighted but kept in pressedSpan, so code handling the
				// up event can still read which span was pressed.
				if (host instanceof FiiNote && ((FiiNote) host).pressedSpan != null) {
					((FiiNote) host).pressedSpan.markAll(
							(FiiSpannableStringBuilder) editor.getText(), false);
					editor.invalidate();
				}
				handler.removeMessages(2);
				// Only the first tap stamps lastUpTime; the second tap leaves it at 0 as set on
				// down, so a third quick tap is not another double tap.
				if (!isDoubleTap)
					lastUpTime = System.currentTimeMillis();
				else
					downX = Integer.MIN_VALUE; // second tap of a double tap: stop tracking this gesture
				break;
			}
		}
	}

	/// Called on touch down: resets state and starts the long-press timer.
	/// Also detects double taps and highlights the span or attachment under the pointer.
	public final void onTouchDown(MotionEvent event, boolean isFingerInput) {

		// Tool mode 0 uses the finger delay even for a stylus.
		int delay = isFingerInput ? DELAY_FINGER_MS : (host.getToolMode() == 0 ? DELAY_FINGER_MS : DELAY_STYLUS_MS);

		// Double-tap detection: if previous tap was recent, treat this as double-tap
		isDoubleTap = false;
		// A down less than 180 ms after the last up counts as a double tap; lastUpTime of 0 never
		// passes this test.
		if (System.currentTimeMillis() - lastUpTime < DOUBLE_TAP_TIMEOUT_MS) {
			lastUpTime = 0;
			isDoubleTap = true;
		}

		// Without a FiiNote host there is no left menu, so the scroller counts as finished.
		scrollFinished = !(host instanceof FiiNote) || ((FiiNote) host).scrollView.scroller.isFinished();
		downX = (int) event.getRawX();
		downY = (int) event.getRawY();

		// The long-press timer starts only for a finger, or when the stylus button is up and the
		// pen mode and tool mode allow pressing; otherwise tapEnabled keeps its last value.
		if (!StylusDetector.isButtonPressed(event)
				&& (!AppSettings.getInstance((Context) host).isPenMode(false)
						|| (host.getToolMode() != 3
								&& host.getToolMode() != 4
								&& !(host.getToolMode() == 2 && host instanceof FiiNoteBase && AppSettings.getInstance((Context) null).penInputMode != 4 && host.getEditor().writeSession != null && !host.getEditor().writeSession.isShowing())) || StylusDetector.isFinger(event))) {

			tapEnabled = true;

			if(host instanceof FiiNote && editor.getLayout()!=null) {
				if (host.getToolMode() == 2 || host.getToolMode() == 0 && !AppSettings.currentPage.isOutline()) {
					float tabScale = AppSettings.currentPage.getScale(((FiiNote)host).pageStyle);
					// Screen to layout coordinates: drop the 14 dp gutter, undo zoom, drop the
					// scaled left margin, add the scroll. Example: x 214 at density 2 and zoom 1,
					// margin 10 and scale 1, scroll 0 gives 214 - 28 - 20 = 166.
					int tdx = (int) (((int) event.getX() - 14 * AppSettings.density) /editor.zoom- AppSettings.currentPage.getLeftMargin() * tabScale * AppSettings.density+editor.getScrollX());
					int tdy =(int) (((int) event.getY() - 0 * AppSettings.density)/ editor.zoom+editor.getScrollY());
					int off = editor.getAccurateOffset(editor.getLayout(), tdx, tdy, false);
					NoteTextHandler[] spans;
					if (off != -1 && (spans = ((FiiSpannableStringBuilder) editor.getText())
							.getSpans(off, off, NoteTextHandler.class)).length > 0) {
						((FiiNote)host).pressedSpan = spans[spans.length - 1];
						// In tool mode 0 an attachment drawn inside the attachment layer is not
						// highlighted, though it is still recorded as pressed.
						if (!(((FiiNote)host).pressedSpan instanceof AttachmentSpan)
								|| host.getToolMode() != 0
								|| !editor.cellEditor.isSelectableAt(event.getX(), event.getY()))
							((FiiNote)host).pressedSpan.markAll(
									(FiiSpannableStringBuilder) editor.getText(), true);

						if (!isFingerInput)
							delay = 300;

						editor.invalidate();

					} else {
						AttachmentSpan spanRange = SpanUtils.findAttachment(editor,
								(FiiSpannableStringBuilder) editor.getText(), tdx, tdy,
								false, tabScale);
						if (spanRange != null) {
							((FiiNote)host).pressedSpan = spanRange;
							if (off != -1 && host.getToolMode() != 0
									|| !editor.cellEditor.isSelectableAt(event.getX(), event.getY()))
								((FiiNote)host).pressedSpan.markAll(
										(FiiSpannableStringBuilder) editor.getText(), true);

							if (!isFingerInput)
								delay = 300;

							editor.invalidate();
						}
					}
				}
			}

			// The down position is passed in view coordinates as arg1 and arg2, not raw ones, for
			// the handler to hit-test.
			handler.sendMessageDelayed(
					handler.obtainMessage(2, (int) event.getX(), (int) event.getY()),
					delay);
		}
	}

	/// Whether the current gesture is still a tap (no movement past the threshold and no long press yet).
	public final boolean isTapEnabled() {
		return tapEnabled;
	}

	/// Whether a long press fired in the tracked gesture; its release then only ends the press.
	public final boolean isShowing() {
		return downX != Integer.MIN_VALUE && !tapEnabled;
	}

	/// Whether the current gesture is a double tap that started while the left menu was not scrolling.
	public final boolean isDoubleTapConfirmed() {
		return scrollFinished && isDoubleTap;
	}

	/// Clears all gesture state and cancels a pending long press.
	public final void clearState() {
		// The span is unhighlighted but pressedSpan is left set.
		if (host instanceof FiiNote && ((FiiNote) host).pressedSpan != null) {
			((FiiNote) host).pressedSpan.markAll(
					(FiiSpannableStringBuilder) editor.getText(), false);
			editor.invalidate();
		}

		handler.removeMessages(2);
		downX = Integer.MIN_VALUE;
		isDoubleTap = false;
		scrollFinished = true;
		// Resetting lastUpTime stops the next down from being taken for a second tap.
		lastUpTime = 0;
	}
}
