/*
 * An EditText subclass that shows a note's text over a picture view and handles touch itself: taps
 * toggle checkbox spans or follow links, horizontal swipes change notes, vertical drags scroll in
 * edit mode 6, and a delayed handler message follows a still press. It reports focus and editor
 * status only while Settings2.prefs.editMode is at most 6. Size changes are read as the soft
 * keyboard showing or hiding, which switches to mode 6 and back through Settings2.savedMode, where
 * 127 means no mode is saved. Drawing reuses the drawing-cache bitmap and adds a scroll thumb
 * whose position is kept in Settings2.thumbY. Scroll offsets are mirrored to app.picView.
 */
package com.gartabex.freenote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.gartabex.freenote.pencil.CheckboxSpan;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.TextHelper;

public class ContentView extends EditText {
	public FreeNote app;
	public Bitmap bitmap;
	private Drawable scrollThumb;
	private int heightLimit;
	private long lastModeSwitch;
	public boolean focus;
	/**
	 * A start of -1 means nothing is saved; hide fills these and show restores them once.
	 */
	private int savedSelectionStart = -1, savedSelectionEnd;
	/**
	 * destroyDrawingCache is overridden to do nothing, so this method is the path here that frees
	 * the cache; it also drops the bitmap reference.
	 */
	public void myDestroyDrawingCache() {
		super.destroyDrawingCache();
		bitmap = null;
	}
	@Override
	public void destroyDrawingCache() {
	}
	@Override
	public Bitmap getDrawingCache() {
		// The last cache bitmap is kept in the public field as well as returned.
		return bitmap = super.getDrawingCache();
	}
	@Override
	public boolean isFocused() {
		// onFocusChanged below ignores system focus changes, so this flag plus an open note and
		// editMode of at most 6 decide whether the view acts focused.
		return focus && Settings2.prefs != null && NoteStore.state.note != null && Settings2.prefs.editMode <= 6;
	}
	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	}
	@Override
	public boolean onCheckIsTextEditor() {
		// The flag is true only while onCreateInputConnection runs, so the editor check passes
		// during that call whatever the mode.
		return creatingInputConnection || Settings2.prefs != null && Settings2.prefs.editMode <= 6;
	}
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		creatingInputConnection = true;
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		creatingInputConnection = false;
		return ic;
	}
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = super.onKeyDown(keyCode, event);
		// Key codes 19 to 22 are the D-pad up, down, left and right keys; they are reported as
		// consumed even when super did not handle them.
		if (keyCode >= 19 && keyCode <= 22) return true;
		return ret;
	}
	/**
	 * Converts view coordinates to layout coordinates and returns true only when a checkbox or
	 * link span at the tapped offset was acted on.
	 */
	public boolean click(int x, int y) {
		boolean result = false;
		x -= getTotalPaddingLeft();
		y -= getTotalPaddingTop();
		x += getScrollX();
		y += getScrollY();
		Layout layout = getLayout();
		int line = layout.getLineForVertical(y);
		// A tap more than one line height below the top of the last line is ignored.
		if (line == layout.getLineCount() - 1 && layout.getLineTop(line) + Settings2.lineHeight < y) return result;
		int off = layout.getOffsetForHorizontal(line, x);
		// Only taps no further right than the checkbox width plus gap past the offset's x position
		// count.
		if (x > layout.getPrimaryHorizontal(off) + Settings2.checkboxWidth + Settings2.checkboxGap) return result;
		Editable text = getText();
		CheckboxSpan spans[] = text.getSpans(off, off, CheckboxSpan.class);
		if (spans.length > 0) {
			result = true;
			CheckboxSpan span = spans[0];
			FreeNote freeNote = app;
			int start = text.getSpanStart(span), end = text.getSpanEnd(span), flags = text.getSpanFlags(span);
			text.removeSpan(span);
			try {
				Drawable btn;
				boolean oldChecked = span.checked;
				// The span is replaced by a new one with the checked flag flipped, keeping the old
				// start, end, flags and vertical alignment.
				span = new CheckboxSpan(btn = freeNote.getResources().getDrawable(oldChecked ? R.drawable.btn_check_on : R.drawable.btn_check_off), !oldChecked, span.getVerticalAlignment());
				text.setSpan(span, start, end, flags);
				// The rest of the line runs from the span end to the next newline, or to the text
				// end on the last line.
				off = TextUtils.indexOf(text, '\n', end);
				if (off == -1) off = text.length();
				if (off > end) {
					StrikethroughSpan[] strikeSpans = text.getSpans(end, off, StrikethroughSpan.class);
					if (strikeSpans != null) {
						for (int i = 0; i < strikeSpans.length; i++)
							text.removeSpan(strikeSpans[i]);
					}
					// Old strikethrough spans in that range are removed first; a new one is added
					// only when the old state was checked.
					if (oldChecked) {
						text.setSpan(new StrikethroughSpan(), end, off, flags);
					}
				}
			} catch (Exception e) {
			}
			// Set even if replacing the span threw.
			NoteStore.state.textDirty = true;
		} else {
			ClickableSpan linkSpans[] = text.getSpans(off, off, ClickableSpan.class);
			if (linkSpans.length > 0) {
				result = true;
				linkSpans[0].onClick(this);
			}
		}
		return result;
	}
	/**
	 * Maps a touch point to a character offset, clamping x inside the padded width and y to at
	 * least 0; with enterSel the text may be padded so the returned offset lies at the tapped
	 * spot.
	 */
	public int getOffset(int x, int y, boolean enterSel) {
		x -= getTotalPaddingLeft();
		y -= getTotalPaddingTop();
		if (x < 0) x = 0;
		else if (x >= getWidth() - getTotalPaddingRight()) x = getWidth() - getTotalPaddingRight() - 1;
		if (y < 0) y = 0;
		x += getScrollX();
		y += getScrollY();
		Layout layout = getLayout();
		int line = layout.getLineForVertical(y), off, off2;
		if (enterSel) {
			// In selection mode the text is padded with newlines and tabs so the caret lands where tapped
			float width = StaticLayout.getDesiredWidth("\t", getPaint());
			int n = layout.getLineCount();
			if (line == n - 1) {
				int top = layout.getLineTop(line);
				if (Settings2.lineHeight + top < y) {
					// Example: line top 100, lineHeight 40 and y 190 give (190-100-1)/40 = 2
					// newlines; with x 130 and a tab width of 48, 2 tabs follow, and the new text
					// end is returned.
					n = (y - top - 1) / Settings2.lineHeight;
					Editable editable = getText();
					for (int i = 0; i < n; i++)
						editable.append('\n');
					off = (int) (x / width);
					for (int i = 0; i < off; i++)
						editable.append('\t');
					// When recordEdit returns true the undo and redo controls are refreshed.
					if (TextHelper.recordEdit(editable, 2, editable.length())) app.updateUndoRedo();
					return editable.length();
				}
			}
			off = layout.getOffsetForHorizontal(line, x);
			float primaryh = layout.getPrimaryHorizontal(off);
			// Example: tapping 100 px past the line end with a 48 px tab inserts 2 tabs at the
			// line-end offset and returns that offset plus 2.
			if (x - primaryh > width) {
				Editable editable = getText();
				n = (int) ((x - primaryh) / width);
				StringBuilder tabs = new StringBuilder();
				for (int i = 0; i < n; i++)
					tabs.append('\t');
				editable.insert(off, tabs);
				off2 = off + n;
				if (TextHelper.recordEdit(editable, 2, off2)) app.updateUndoRedo();
				return off2;
			}
		} else off = layout.getOffsetForHorizontal(line, x);
		return off;
	}
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		if (app == null || app.selBar == null || Settings2.prefs == null || app.repeatingDelete) return;
		// The selection bar is visible only for a non-empty selection outside mode 7; updates are
		// skipped while repeatingDelete is set.
		app.selBar.setVisibility(Settings2.prefs.editMode == 7 || selStart == selEnd ? View.INVISIBLE : View.VISIBLE);
	}
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Keeps the picture layer scrolled in step with the text.
		app.picView.scrollTo(l, t);
	}
	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (FreeNote) context;
		// Caching stays enabled but marked will-not-cache; onDraw clears the mark only while
		// capturing.
		setDrawingCacheEnabled(true);
		setWillNotCacheDrawing(true);
		setLongClickable(true);
		setOnLongClickListener(new LongPressListener(this));
		scrollThumb = app.getResources().getDrawable(R.drawable.scrollbar_handle_accelerated_anim2);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Skipped in landscape and before prefs are loaded.
		if (app.landscape || Settings2.prefs == null) return;
		// Detects the soft keyboard appearing or disappearing from the change in height
		int height = ((View) getParent().getParent().getParent().getParent()).getHeight();
		if (height == Settings2.fullHeight) return;
		// After the view grows past the limit, the limit is recomputed as that height minus 154
		// density-scaled pixels.
		if (heightLimit < h) {
			heightLimit = (int) (height - Settings2.density * 154);
			if (heightLimit <= 0) return;
		}
		// Shrinking more than 60 scaled pixels below the limit counts as the keyboard showing: the
		// mode is saved and set to 6 at most once per 1.5 seconds; otherwise a saved mode is
		// restored and reset to 127.
		if (heightLimit > h + Settings2.density * 60) {
			if (h != height) {
				long now = System.currentTimeMillis();
				if (Settings2.savedMode == 127 && now - lastModeSwitch > 1500) {
					lastModeSwitch = now;
					Settings2.savedMode = Settings2.prefs.editMode;
					app.switchMode(6);
					app.handler.sendMessage(app.handler.obtainMessage(7));
				}
			}
		} else if (Settings2.savedMode != 127) {
			app.switchMode(Settings2.savedMode);
			Settings2.savedMode = 127;
			app.handler.sendMessage(app.handler.obtainMessage(6));
			if (TextHelper.recordEdit(getText(), 0, getSelectionEnd())) app.updateUndoRedo();
		}
	}
	/**
	 * Records the touch and puts the caret at the padded offset.
	 */
	public void enterSelMode(int x, int y) {
		touchX = x;
		touchY = y;
		Selection.setSelection(getText(), getOffset(x, y, true));
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touch logic lives in dispatchTouchEvent; this only consumes events.
		return true;
	}
	/**
	 * downY of -1 marks that movement passed the 20 px slop, so the release is not treated as a
	 * tap.
	 */
	private int downX, downY;
	int touchX, touchY;
	/**
	 * Message 2 is sent 600 ms after a press and removed on release or once movement passes 20 px,
	 * so only a still press lasts long enough to deliver it.
	 */
	private final Handler handler = new LongPressHandler(this);
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// In modes above 6 touches are not handled by this view.
		if (Settings2.prefs.editMode > 6) return false;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			handler.removeMessages(2);
			// Releasing ends a drag scroll or selection mode before any tap logic runs.
			if (app.dragMode == 2) {
				app.dragMode = 0;
				app.dragY = -1;
			} else if (app.inSelection) app.setSelectionMode(false);
			else {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				// A release without slop movement first tries click; if nothing was hit, the caret
				// moves to the tapped offset.
				if (downY != -1) {
					downY = -1;
					if (click(touchX, touchY)) return true;
				} else if (Math.abs(touchX - downX) > 20 && (Settings2.savedMode == 127 || Settings2.prefs.editMode != 6)) {
					// Horizontal swipe switches to the previous or next note
					if (touchX > downX) {
						// A right swipe opens the previous note and a left swipe the next, unless
						// the keyboard mode 6 is active; the caret goes to the end of the loaded
						// text.
						if (app.previousNote()) try {
							Selection.setSelection(getText(), getText().length());
						} catch (Exception ex) {
						}
					} else if (app.nextNote()) try {
						Selection.setSelection(getText(), getText().length());
					} catch (Exception ex) {
					}
					return true;
				}
				Selection.setSelection(getText(), getOffset(touchX, touchY, false));
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			// Presses are ignored during selection so the active selection is kept.
			if (app.inSelection) return true;
			downX = touchX = (int) event.getX();
			downY = touchY = (int) event.getY();
			handler.sendMessageDelayed(handler.obtainMessage(2), 600);
		} else {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			if (app.dragMode == 2) {
				// The distance is positive when the finger moves up; moves of 3 px or less leave
				// dragY unchanged, so small steps add up.
				int y = app.dragY - touchY;
				if (y > 3 || y < -3) {
					int ytop = getScrollY();
					// At the top already, only the reference point is reset; otherwise scrolling
					// stops at 0.
					if (ytop + y < 0) if (ytop <= 0) {
						app.dragY = touchY;
						return true;
					} else scrollTo(0, 0);
					else {
						int scrollHeight = getScrollHeight();
						if (scrollHeight <= getHeight()) scrollTo(0, 0);
						else {
							// Scrolling is clamped to scroll height minus view height.
							if (ytop + y > scrollHeight - getHeight()) scrollTo(0, scrollHeight - getHeight());
							else scrollBy(0, y);
						}
					}
					app.dragY = touchY;
				}
				return true;
			}
			if (app.inSelection) {
				Selection.extendSelection(getText(), getOffset(touchX, touchY, false));
				return true;
			}
			if (downY != -1) {
				int xx = Math.abs(touchX - downX), yy = Math.abs(touchY - downY);
				if (xx > 20 || yy > 20) {
					handler.removeMessages(2);
					// The first move past 20 px cancels the pending press message; a mainly
					// vertical move in mode 6 starts drag scrolling.
					if (yy > xx && Settings2.prefs.editMode == 6) {
						app.dragMode = 2;
						app.dragY = touchY;
					}
					downY = -1;
				}
			}
		}
		return true;
	}
	/**
	 * isDrawing stops onDraw recursion while getDrawingCache renders the view.
	 */
	private boolean creatingInputConnection, isDrawing;
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (Settings2.prefs != null && app.picView != null) {
			if (Settings2.prefs.editMode <= 6) {
				Rect cr = canvas.getClipBounds();
				// Narrow clips, under 20 px wide, are drawn directly.
				if (cr == null || cr.width() >= 20) {
					if (isDrawing) {
					} else try {
						isDrawing = true;
						setWillNotCacheDrawing(false);
						bitmap = getDrawingCache();
						setWillNotCacheDrawing(true);
						if (bitmap != null) {
							// When a bitmap was captured it is drawn at the scroll offset and the
							// method returns, skipping the thumb; a missing bitmap or an exception
							// falls through to normal drawing.
							canvas.drawBitmap(bitmap, 0, getScrollY(), null);
							return;
						}
					} catch (Exception e) {
					} finally {
						isDrawing = false;
					}
				} else {
					super.onDraw(canvas);
					return;
				}
			}
			if (Settings2.prefs.editMode != 6) {
				int contentHeight = getScrollHeight(), thisH = getHeight(), maxHeight = getHeight() + getScrollY();
				if (contentHeight < maxHeight) contentHeight = maxHeight;
				if (contentHeight > thisH) {
					int scrollY = getScrollY();
					float padding = Settings2.density * 27.0f;
					// Example at density 1: padding 27, height 800, content 2000, scrollY 600
					// gives 600*746/1200+27 = 400, so the thumb spans 373 to 427 below the scroll
					// top.
					Settings2.thumbY = (int) (scrollY * (thisH - padding - padding) / (contentHeight - thisH) + padding);
					if (Settings2.thumbY > thisH - padding) Settings2.thumbY = (int) (thisH - padding);
					if (Settings2.thumbY < padding) Settings2.thumbY = (int) padding;
					int right = getRight();
					scrollThumb.setBounds(right - (int) (42 * Settings2.density), Settings2.thumbY + scrollY - (int) padding, right, scrollY + Settings2.thumbY + (int) padding);
					scrollThumb.draw(canvas);
				} else Settings2.thumbY = 0;
			}
			super.onDraw(canvas);
		} else super.onDraw(canvas);
	}
	public int getScrollHeight() {
		// Scroll height is the larger of the text layout height and the picture height.
		int contentHeight = getLayout().getHeight(), moreHeight = app.picView.getPicHeight();
		return contentHeight <= moreHeight ? moreHeight : contentHeight;
	}
	public void hide() {
		// The selection is saved before hiding; show restores it once, ignoring failures such as
		// offsets past the text end.
		savedSelectionStart = getSelectionStart();
		savedSelectionEnd = getSelectionEnd();
		setVisibility(View.INVISIBLE);
	}
	public void show() {
		setVisibility(View.VISIBLE);
		if (savedSelectionStart != -1) {
			try {
				setSelection(savedSelectionStart, savedSelectionEnd);
			} catch (Exception ex) {
			}
			savedSelectionStart = -1;
		}
	}
}
