/*
 * Runs the handwriting panel that overlays the note editor. It binds the overlay's buttons to
 * their actions, shows and hides the panel, and tints it to the current page. While the panel is
 * up, layoutCursorHandle or layoutCursorHandleAt records where the text cursor sits in the edit
 * text's layout. drawHandle or drawHandleYs then paints a handle strip there carrying the cursor
 * bitmap, and onHandleTouch lets the user drag a marker on it to scroll the pad's strokes. cursorX
 * doubles as a flag: any value at or below -1000 means no handle is placed. initViews must run
 * before any method that reads the view fields.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.commonviews.LongPressTouchListener;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.text.WriteSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.LinkedList;

public final class HandwritingPad {
	private View deleteKeyView;
	private View spaceKeyView;
	private View hwf;
	private View voiceButton;
	private View tabButton;
	private View toolbar1;
	private int lastEditorWidth;
	private int touchStartX;
	protected LinearLayout overlay;
	protected View closeButton;
	protected HandleResizeListener handleDragListener;
	protected PanelSlideListener mScrollDetector;
	public WriteArea writeArea;
	protected View drag2Button;
	protected View settingButton;
	protected View toolbar2;
	/**
	 * Horizontal shift applied to the whole handle so it stays inside the editor; reset and
	 * recomputed on every draw.
	 */
	public float scrollOffsetX;
	/**
	 * Offset of the red marker from its rest edge, set by dragging in onHandleTouch and clamped in
	 * the draw methods; converted into a stroke scroll on release.
	 */
	public float touchDeltaX;
	/**
	 * Top of the cursor's line, in the same coordinates as the yoffset passed to the layout
	 * methods.
	 */
	public float cursorY;
	/**
	 * Bottom of the cursor's line, taken as the top of the next layout line, or one line height
	 * below the top at offset 0.
	 */
	public float cursorBottom;
	public float cursorBaseline;
	/**
	 * Baseline of the line above the cursor, or 0 on the first line; the handle's filled area
	 * starts here, so it also covers the gap above the cursor line.
	 */
	public float prevBaseline;
	/**
	 * Far end of the handle strip, 35dp beyond the ink width; it lies left of cursorX on
	 * right-to-left pages and right of it otherwise, and onHandleTouch uses that side to tell the
	 * direction.
	 */
	public float handleX;
	private View dragHandle;
	private View keyboardButton;
	private View todoButton;
	private View smileButton;
	private View enterButton;
	/**
	 * One-shot guard so hideToolbarsInitially changes the toolbar only once, after screen sizes
	 * are known.
	 */
	private boolean __hw_toolbar_modified = false;
	/**
	 * Set to 1 by showSecondToolbar, which makes effh report a height of 0.
	 */
	public int state = 0;
	/**
	 * Selection start the handle was last laid out for; together with lastEditorWidth it lets the
	 * layout methods skip work when nothing moved.
	 */
	private int selectionStart = -1;
	final FiiNote fiiNote;
	final Editor editor;
	public float cursorX;
	/**
	 * 0 means no private bitmap exists, and the shared cursor layer's bitmap is used instead.
	 */
	private int bitmapWidth;
	public Bitmap cursorBitmap;
	public Canvas cursorCanvas;

	public HandwritingPad(FiiNote fiiNote, Editor editor) {
		this.fiiNote = fiiNote;
		this.editor = editor;
		cursorX = -10000F;
		// Example: a 1080x2400 screen gives maxSide 2400 and 7200 for three sides; if
		// maxBitmapSize allows that, the cap of max(3200, 2400) cuts the width to 3200.
		int maxSide = Math.max(AppSettings.screenWidth, AppSettings.screenHeight);
		bitmapWidth = Math.min(maxSide * 3, AppSettings.maxBitmapSize());
		if (bitmapWidth > Math.max(3200, maxSide)) {
			bitmapWidth = Math.max(3200, maxSide);
		}
		try {
			cursorBitmap = Bitmap.createBitmap(bitmapWidth,
					(int) (AppSettings.density * 40F), Bitmap.Config.ARGB_4444);
			cursorCanvas = new Canvas(cursorBitmap);
		} catch (Throwable t) {
			// retry with a smaller bitmap before falling back to the shared layer
			if (bitmapWidth > maxSide) {
				bitmapWidth = maxSide;
				try {
					cursorBitmap = Bitmap.createBitmap(bitmapWidth,
							(int) (AppSettings.density * 40F), Bitmap.Config.ARGB_4444);
					cursorCanvas = new Canvas(cursorBitmap);
					return;
				} catch (Throwable t1) {
				}
			}
			// Both allocations failed, so bitmapWidth becomes 0 and drawing goes to the editor's
			// shared cursor layer.
			bitmapWidth = 0;
			cursorCanvas = editor.cursorLayer.beginCanvas(5);
		}
	}

	private Bitmap getCursorBitmap() {
		if (bitmapWidth == 0) {
			return fiiNote.editor.cursorLayer.getBitmap();
		}
		return cursorBitmap;
	}

	public void hideToolbarsInitially() {
		if (__hw_toolbar_modified) {
			return;
		}
		final int mn = Math.min(AppSettings.windowWidth, AppSettings.windowHeight);
		// Both window sizes are still 0 until measured; returning early leaves the guard unset, so
		// a later call tries again.
		if (mn == 0) {  // Screen dimension not loaded
			return;
		}
		voiceButton.setVisibility(View.GONE);
		// Example: at density 2 the shorter window side must be at least 720 px to keep the tab
		// button.
		if (mn >= 360F * AppSettings.density) {
			tabButton.setVisibility(View.VISIBLE);
		} else {
			tabButton.setVisibility(View.GONE);
		}
		__hw_toolbar_modified = true;
	}

	public void layoutCursorHandle(float yoffset) {
		FiiEditText ET = fiiNote.getEditText();
		if (AppSettings.currentPage != null && ET != null) {
			// Taking the smaller end handles selections made backwards, where start is past end.
			int selStart = Math.min(ET.getSelectionStart(), ET.getSelectionEnd());
			if (selStart >= 0) {
				// The cached position is reused when the handle is placed, the selection start is
				// the same and the editor width is unchanged.
				if (cursorX > -1000F && selectionStart == selStart
						&& lastEditorWidth == fiiNote.editorWidth) {
					return;
				}
				selectionStart = selStart;
				lastEditorWidth = fiiNote.editorWidth;
				Layout layout = ET.getLayout();
				// A new cursor position starts with no handle shift and no marker drag.
				scrollOffsetX = 0.0F;
				touchDeltaX = 0.0F;
				// small offset of the handle, depending on the writing direction
				float shift;
				// Nudges the handle 4dp to the right on right-to-left pages and 4dp to the left
				// otherwise.
				if (AppSettings.currentPage.rtl) {
					shift = 4F * AppSettings.density;
				} else {
					shift = -4F * AppSettings.density;
				}
				// Offset 0 or a missing layout falls through to the first-line placement below,
				// which uses the edit text's line height.
				if (selStart != 0 && layout != null) {
					// Example: primary horizontal 100 at density 2 on a left-to-right page gives
					// -8 + 99.5 = 91.5; the max keeps the base at least 0.5 for a cursor at the
					// left edge.
					cursorX = shift + Math.max(0.5F, layout.getPrimaryHorizontal(selStart) - 0.5F);
					int line = layout.getLineForOffset(selStart);
					cursorY = yoffset + layout.getLineTop(line);
					cursorBottom = yoffset + layout.getLineTop(line + 1);
					cursorBaseline = yoffset + layout.getLineBaseline(line);
					prevBaseline = line != 0 ? yoffset
							+ layout.getLineBaseline(line - 1) : 0F;
					return;
				}
				cursorX = shift + 0.5F;
				cursorY = yoffset;
				prevBaseline = yoffset;
				cursorBottom = yoffset + ET.getLineHeight();
				cursorBaseline = yoffset + ET.getLineHeight();
				return;
			}
		}
		// No page or no edit text, or a negative selection start, marks the handle as absent.
		cursorX = -10000F;
	}

	/**
	 * Like layoutCursorHandle, but it takes the x origin from the caller instead of a direction
	 * nudge. It also hides the edit text's own cursor while the pad holds ink and restores it when
	 * the pad cannot show a handle.
	 */
	public void layoutCursorHandleAt(float xoffset, float yoffset) {
		FiiEditText ET = fiiNote.getEditText();
		if (ET == null) {
			cursorX = -10000F;
			selectionStart = -1;
		} else if (AppSettings.currentPage == null || !isShowing() || writeArea.inkEngine.isEmpty()) {
			cursorX = -10000F;
			selectionStart = -1;
			if (!ET.testCursorVisible())
				ET.superSetCursorVisible(true);
		} else {
			int selStart = Math.min(ET.getSelectionStart(), ET.getSelectionEnd());
			if (selStart < 0) {
				cursorX = -10000F;
				selectionStart = -1;
				if (!ET.testCursorVisible())
					ET.superSetCursorVisible(true);
			} else {
				// Outside select mode, the edit text's cursor is hidden because the handle stands
				// in for it. The change is made between enableInvalidate(false) and
				// enableInvalidate(true), and the toolbar's parent is then redrawn.
				if (ET.testCursorVisible() && !writeArea.selectMode) {
					ET.enableInvalidate(false);
					ET.superSetCursorVisible(false);
					ET.enableInvalidate(true);
					((View) toolbar2.getParent())
							.postInvalidate();
				}
				if (cursorX > -1000F && selectionStart == selStart
						&& lastEditorWidth == fiiNote.editorWidth)
					return;
				selectionStart = selStart;
				lastEditorWidth = fiiNote.editorWidth;
				Layout layout = ET.getLayout();
				scrollOffsetX = 0.0F;
				touchDeltaX = 0.0F;
				int idx = selectionStart;
				if (idx != 0 && layout != null) {
					float x_offset = 0;
					// If getPrimaryHorizontal throws, x_offset stays 0, and the handle sits at
					// xoffset + 0.5.
					try {
						x_offset = layout.getPrimaryHorizontal(idx);
					} catch (Exception e) {
					}
					cursorX = xoffset
							+ Math.max(0.5F, x_offset - 0.5F);
					int line = layout.getLineForOffset(idx);
					cursorY = yoffset + layout.getLineTop(line);
					cursorBottom = yoffset + layout.getLineTop(line + 1);
					cursorBaseline = yoffset + layout.getLineBaseline(line);
					prevBaseline = line != 0 ? yoffset
							+ layout.getLineBaseline(line - 1) : 0F;
				} else {
					cursorX = xoffset + 0.5F;
					cursorY = yoffset;
					prevBaseline = yoffset;
					cursorBottom = yoffset + ET.getLineHeight();
					cursorBaseline = yoffset + ET.getLineHeight();
				}
			}
		}
	}

	/**
	 * Paints the handle in the editor's content coordinates. It draws a themed strip from the
	 * cursor across the ink width, the cursor bitmap, a dashed baseline and a 2dp red marker. It
	 * clamps the strip so it stays within 2dp of the visible edges.
	 */
	public void drawHandle(Canvas canvas, float scrollX) {
		if (cursorX > -1000F) {
			scrollOffsetX = 0.0F;
			// The pad's buffer is refreshed before drawing except when the cursor layer reports
			// mode 7.
			if (fiiNote.editor.cursorLayer.getMode() != 7)
				writeArea.refreshBuffer();
			float dev = 28.4F * AppSettings.density;
			float curX = cursorX;
			float unit = AppSettings.density * 28.4F;
			// width of the written ink, scaled to the size of the handle
			int inkWidth = AppSettings.currentPage != null && AppSettings.currentPage.rtl
					? (int) (unit * (writeArea.getWidth() - writeArea.inkEngine.minX + writeArea.scrollOffset)
					/ (AppSettings.getInstance((Context) null).inkScale
							* (1.0F - AppSettings.getInstance((Context) null).padMargin)))
					: (int) (unit * (writeArea.inkEngine.maxX - writeArea.scrollOffset)
					/ (AppSettings.getInstance((Context) null).inkScale
							* (1.0F - AppSettings.getInstance((Context) null).padMargin)));
			// The strip never grows past the bitmap that holds the cursor image.
			int w = Math.min(getBitmapWidth(), inkWidth);
			Paints.solidFillPaint.setColor(AppSettings.currentPage.getThemeColor());
			float edge;
			if (AppSettings.currentPage.rtl) {
				// On right-to-left pages the strip extends left of the cursor, and a start left of
				// 2dp past scrollX gives a positive scrollOffsetX that pushes the whole handle
				// right.
				float handleEdge = curX - (w + 2F * AppSettings.density);
				edge = 2F * AppSettings.density + scrollX;
				if (handleEdge < edge) {
					scrollOffsetX = edge - handleEdge;
				} else {
					edge = handleEdge;
				}
				handleX = cursorX - w - 35F * AppSettings.density;
				// Keeps the marker from being dragged past the cursor to the right.
				if (touchDeltaX + edge > cursorX + scrollOffsetX) {
					touchDeltaX = cursorX + scrollOffsetX - edge;
				}
				canvas.drawRect(scrollOffsetX + handleX, prevBaseline,
						scrollOffsetX + cursorX, cursorBottom, Paints.solidFillPaint);
				// The bitmap's right edge is lined up with the cursor, and its top sits 28.4dp
				// above the baseline but never above the previous baseline.
				editor.transform.setTranslate(
						cursorX - getCursorBitmap().getWidth() + scrollOffsetX,
						Math.max(cursorBaseline - dev, prevBaseline));
				canvas.drawBitmap(getCursorBitmap(), editor.transform, null);
				Paints.dashShortPaint.setColor(Paints.colorFg);
				canvas.drawLine(scrollOffsetX + handleX, cursorBaseline,
						scrollOffsetX + cursorX, cursorBaseline,
						Paints.dashShortPaint);
			} else {
				// Example: editorWidth 1000, scrollX 0, density 2, cursorX 800 and w 300 give
				// handleEdge 1104 against a limit of 996, so scrollOffsetX becomes -108 and the
				// marker rests at 996.
				float handleEdge = curX + (w + AppSettings.density * 2F);
				edge = (fiiNote.editorWidth + scrollX) - AppSettings.density * 2F;
				if (handleEdge > edge) {
					scrollOffsetX = edge - handleEdge;
				} else {
					edge = handleEdge;
				}
				handleX = cursorX + w + AppSettings.density * 35F;
				// Keeps the marker from being dragged left of the cursor.
				if (touchDeltaX + edge < cursorX + scrollOffsetX) {
					touchDeltaX = cursorX + scrollOffsetX - edge;
				}
				canvas.drawRect(scrollOffsetX + cursorX, prevBaseline,
						scrollOffsetX + handleX, cursorBottom, Paints.solidFillPaint);
				editor.transform.setTranslate(cursorX + scrollOffsetX, Math
						.max(cursorBaseline - dev, prevBaseline));
				canvas.drawBitmap(getCursorBitmap(), editor.transform, null);
				Paints.dashShortPaint.setColor(Paints.colorFg);
				canvas.drawLine(scrollOffsetX + cursorX, cursorBaseline,
						scrollOffsetX + handleX, cursorBaseline,
						Paints.dashShortPaint);
			}
			// The red marker is 2dp wide and spans the cursor line, drawn at the rest edge plus
			// the current drag.
			Paints.solidFillPaint.setColor(Color.RED);
			canvas.drawRect(edge + touchDeltaX, cursorY,
					2F * AppSettings.density + touchDeltaX + edge, cursorBottom,
					Paints.solidFillPaint);
		}
	}

	/**
	 * Same geometry as drawHandle, with these differences: the caller supplies the ink width as
	 * off, every y is shifted up by the editor's scrollY for drawing in view coordinates, and the
	 * pad buffer is not refreshed.
	 */
	public void drawHandleYs(Canvas canvas, float scrollX, int off) {
		if (cursorX > -1000F) {
			scrollOffsetX = 0.0F;
			float dev = 28.4F * AppSettings.density;
			float curX = cursorX;
			Paints.solidFillPaint.setColor(AppSettings.currentPage.getThemeColor());
			float edge;
			if (AppSettings.currentPage.rtl) {
				float handleEdge = curX - (off + 2F * AppSettings.density);
				edge = 2F * AppSettings.density + scrollX;
				if (handleEdge < edge) {
					scrollOffsetX = edge - handleEdge;
				} else {
					edge = handleEdge;
				}
				handleX = cursorX - off - 35F * AppSettings.density;
				if (touchDeltaX + edge > cursorX + scrollOffsetX) {
					touchDeltaX = cursorX + scrollOffsetX - edge;
				}
				canvas.drawRect(scrollOffsetX + handleX, prevBaseline - editor.getScrollY(),
						scrollOffsetX + cursorX, cursorBottom - editor.getScrollY(), Paints.solidFillPaint);
				// Here the right-to-left bitmap is offset by the editor width instead of the
				// bitmap's own width.
				editor.transform.setTranslate(
						cursorX - fiiNote.editorWidth + scrollOffsetX,
						Math.max(cursorBaseline - dev, prevBaseline) - editor.getScrollY());
				canvas.drawBitmap(getCursorBitmap(), editor.transform, null);
				Paints.dashShortPaint.setColor(Paints.colorFg);
				canvas.drawLine(scrollOffsetX + handleX, cursorBaseline - editor.getScrollY(),
						scrollOffsetX + cursorX, cursorBaseline - editor.getScrollY(),
						Paints.dashShortPaint);
			} else {
				float handleEdge = off + 2F * AppSettings.density + curX;
				edge = (fiiNote.editorWidth + scrollX) - 2F * AppSettings.density;
				if (handleEdge > edge) {
					scrollOffsetX = edge - handleEdge;
				} else {
					edge = handleEdge;
				}
				handleX = cursorX + off + 35F * AppSettings.density;
				if (touchDeltaX + edge < cursorX + scrollOffsetX) {
					touchDeltaX = cursorX + scrollOffsetX - edge;
				}
				canvas.drawRect(scrollOffsetX + cursorX, prevBaseline - editor.getScrollY(),
						scrollOffsetX + handleX, cursorBottom - editor.getScrollY(), Paints.solidFillPaint);
				editor.transform.setTranslate(cursorX + scrollOffsetX, Math
						.max(cursorBaseline - dev, prevBaseline) - editor.getScrollY());
				canvas.drawBitmap(getCursorBitmap(), editor.transform, null);
				Paints.dashShortPaint.setColor(Paints.colorFg);
				canvas.drawLine(scrollOffsetX + cursorX, cursorBaseline - editor.getScrollY(),
						scrollOffsetX + handleX, cursorBaseline - editor.getScrollY(),
						Paints.dashShortPaint);
			}
			Paints.solidFillPaint.setColor(Color.RED);
			canvas.drawRect(edge + touchDeltaX, cursorY - editor.getScrollY(),
					2F * AppSettings.density + touchDeltaX + edge, cursorBottom - editor.getScrollY(),
					Paints.solidFillPaint);
		}
	}

	/**
	 * true shows the first toolbar with its drag, settings and close buttons, and false swaps in
	 * the second toolbar and hides those three.
	 */
	public void setPanelVisible(boolean j) {
		drag2Button.setVisibility(j ? View.VISIBLE : View.INVISIBLE);
		settingButton.setVisibility(j ? View.VISIBLE : View.INVISIBLE);

		toolbar1.setVisibility(j ? View.VISIBLE : View.GONE);
		toolbar2.setVisibility(!j ? View.VISIBLE : View.GONE);
		closeButton.setVisibility(!j ? View.INVISIBLE : View.VISIBLE);

		mScrollDetector.updateLayout();
	}

	/**
	 * Trims whitespace from both ends, then gives up on ranges over 20 characters. Otherwise it
	 * selects the first unbroken run of handwritten spans, switches to mode 2, shows the pad and
	 * loads that run into the write area. It returns whether a run was found.
	 */
	public boolean selectSpanRange(Editable text, int start, int end) {
		boolean selected = false;

		if (end <= start) {
			return selected;
		}

		// remove white spaces from start

		while (start < end) {
			char c = text.charAt(start);

			if (c == ' ' || c == '\t' || c == '\n') {
				start++;
			} else {
				break;
			}
		}
		// The range was all whitespace.
		if (start == end) {
			return selected;
		}

		// remove white spaces from end

		while (end - 1 > start) {
			char c = text.charAt(end - 1);

			if (c == ' ' || c == '\t' || c == '\n') {
				end--;
			} else {
				break;
			}
		}

		// reject ranges longer than 20 characters

		if (end - start > 20) {
			return selected;
		}

		final WriteSpan[] spans = text.getSpans(start, end, WriteSpan.class);

		if (spans.length > 0) {
			int s;

			// One slot per character offset; only spans that begin inside the range fill a slot.
			WriteSpan[] candidates = new WriteSpan[end - start];
			int i = spans.length - 1;

			// Walking from the last span back means that when several spans start at one offset,
			// the one latest in the getSpans array keeps the slot.
			for (; i >= 0; i--) {
				WriteSpan span = spans[i];
				int offset = text.getSpanStart(span);
				if (offset >= start && offset < end) {
					if (candidates[offset - start] == null) {
						candidates[offset - start] = span;
					}
				}
			}

			// search the first contiguous run of spans

			for (i = 0; i < candidates.length; i++) {
				if (candidates[i] != null) {
					break;
				}
			}

			if (i < candidates.length) {
				s = i + start;

				for (; i < candidates.length; i++) {
					if (candidates[i] == null) {
						break;
					}
				}

				// Example: range 10..15 with spans starting at 11, 12 and 13 gives slots
				// [null,A,B,C,null], s = 11 and i = 4, so the text selection becomes 11..14. If
				// the run already fills the whole trimmed range, the selection is left as it is.
				if (s != start || i < candidates.length) {
					try {
						Selection.setSelection(text, s, i + start);
					} catch (Exception e) {
					}
				}

				fiiNote.setMode(2, true);
				show();

				// The run is passed as slot indexes relative to start, end exclusive.
				this.writeArea.selectRange(candidates, s - start, i);

				selected = true;
			}
		}

		return selected;
	}

	/**
	 * Handles touches on the handle strip. A press inside it starts a drag of the red marker,
	 * moves update touchDeltaX, and release scrolls the pad's strokes by the drag. A press outside
	 * commits the pad and declines the event.
	 */
	public boolean onHandleTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// In view mode 2 the touch is moved into content coordinates, matching the scrollY shift
		// that drawHandleYs applies when drawing.
		if (fiiNote.viewMode == 2) {
			x += (float) editor.getScrollX();
			y += (float) editor.getScrollY();
		}
		int action = event.getAction();
		boolean handled;
		if (action == MotionEvent.ACTION_DOWN) {
			// Integer.MIN_VALUE marks that no drag is in progress.
			touchStartX = Integer.MIN_VALUE;
			// The vertical hit band runs from the previous baseline to the bottom of the cursor
			// line, the same band the strip fills.
			if (y < prevBaseline || y > cursorBottom) {
				writeArea.commit();
				handled = false;
			} else {
				// The strip lies between cursorX and handleX, on whichever side the page direction
				// put handleX.
				if (cursorX < handleX) {
					if (x < cursorX + scrollOffsetX || x > handleX + scrollOffsetX) {
						writeArea.commit();
						return false;
					}
				} else if (x < handleX + scrollOffsetX || x > cursorX + scrollOffsetX) {
					writeArea.commit();
					return false;
				}
				touchStartX = (int) x;
				editor.invalidate();
				handled = true;
			}
		} else if (touchStartX > Integer.MIN_VALUE) {
			if (action == MotionEvent.ACTION_MOVE) {
				if (cursorX < handleX) {
					if (x < cursorX + scrollOffsetX)
						x = cursorX + scrollOffsetX;
					else if (x > handleX + scrollOffsetX - AppSettings.density * 33F)
						x = handleX + scrollOffsetX - AppSettings.density * 33F;
					// handleX minus 33dp equals cursorX + w + 2dp, the marker's rest edge, so
					// touchDeltaX is the finger's offset from that edge, never positive here.
					touchDeltaX = x - (handleX + scrollOffsetX - AppSettings.density * 33F);
				} else {
					if (x < handleX + scrollOffsetX + AppSettings.density * 33F)
						x = handleX + scrollOffsetX + AppSettings.density * 33F;
					else if (x > cursorX + scrollOffsetX)
						x = cursorX + scrollOffsetX;
					// The right-to-left mirror: x is held between the rest edge and the cursor, so
					// touchDeltaX is never negative.
					touchDeltaX = x - (handleX + scrollOffsetX + AppSettings.density * 33F);
				}
				editor.invalidate();
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				((View) toolbar2.getParent()).invalidate();
				writeArea.clearPendingFlags();
				// Pixels per ink unit, the inverse of the scale used for inkWidth; it turns the
				// pixel drag back into pad units.
				float drawsize = 28.4F * AppSettings.density /
						(AppSettings.getInstance((Context) null).inkScale
								* (1.0F - AppSettings.getInstance((Context) null).padMargin));
				if (cursorX > handleX) {
					this.writeArea.scrollStrokes((int) (-touchDeltaX / drawsize + writeArea.getWidth() / 2 - this.writeArea.inkEngine.minX));
				} else {
					// Example: density 2, inkScale 1 and padMargin 0.1 give drawsize of about
					// 63.1. Then touchDeltaX -631, maxX 300 and a width of 800 pass -300 + 10 +
					// 400 = 110.
					this.writeArea.scrollStrokes((int) (-this.writeArea.inkEngine.maxX - touchDeltaX / drawsize + writeArea.getWidth() / 2));
				}
				touchStartX = Integer.MIN_VALUE;
			}
			// Every event after a press inside the strip is consumed until the drag ends.
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Trims whitespace, then sends each unbroken run of handwritten spans to recognition in chunks
	 * of at most 20. The non-null results are collected as corrections in text order and applied
	 * by a HandwritingTask under a progress dialog. It returns true only when there was at least
	 * one correction.
	 */
	public boolean processSpansAsync(FiiEditText ET, int start, int end, String bLang) {
		boolean handled = false;

		if (end > start) {
			Editable editable = ET.getText();

			// trim whitespace
			while (start < end) {
				char ch = editable.charAt(start);
				if (ch != ' ' && ch != '\t' && ch != '\n') {
					break;
				}
				start++;
			}
			if (start == end) {
				return handled;
			}

			while (end - 1 > start) {
				char ch = editable.charAt(end - 1);
				if (ch != ' ' && ch != '\t' && ch != '\n') {
					break;
				}
				end--;
			}
			LinkedList<TextCorrection> corrections = new LinkedList<TextCorrection>();
			WriteSpan[] spans = editable.getSpans(start, end, WriteSpan.class);

			if (spans.length > 0) {

				// Unlike selectSpanRange, there is no overall 20-character limit here; long runs
				// are split instead.
				WriteSpan[] candidates = new WriteSpan[end - start];
				int i = spans.length - 1;

				for (; i >= 0; i--) {
					WriteSpan span = spans[i];
					int offset = editable.getSpanStart(span);
					if (offset >= start && offset < end) {
						if (candidates[offset - start] == null)
							candidates[offset - start] = span;
					}
				}

				// recognize each contiguous run of spans, at most 20 at a time

				i = 0;

				while (i < candidates.length) {
					if (candidates[i] != null) {
						// start found
						int s = i + start;

						// Example: a run of 45 spans is recognized as chunks of 20, 20 and 5,
						// because the outer loop starts a new chunk where the last one stopped.
						for (int e = Math.min(candidates.length, i + 20); i < e; i++) {
							if (candidates[i] == null) {
								// contiguous segment end
								break;
							}
						}

						String suggestedText = this.writeArea.recognizeText(candidates, s - start, i, bLang);

						if (suggestedText != null) {
							// Correction offsets are absolute positions in the editable, end
							// exclusive.
							corrections.add(new TextCorrection(s, i + start, suggestedText));
						}
					} else {
						i++;
					}
				}

				if (corrections.size() > 0) {
					new TaskProgressDialog<>(fiiNote, R.string.prompt_processing, -1,
							new HandwritingTask(this, corrections, ET, start, end)).show();

					handled = true;
				}
			}
		}

		return handled;
	}

	public void recycleBitmap() {
		if (cursorBitmap != null) {
			// Zeroing the width sends getCursorBitmap and getBitmapWidth to the shared cursor
			// layer after the private bitmap is freed.
			bitmapWidth = 0;
			cursorBitmap.recycle();
			cursorBitmap = null;
		}
	}

	public int getBitmapWidth() {
		if (bitmapWidth == 0) {
			return fiiNote.editor.cursorLayer.getBitmap().getWidth();
		}
		return bitmapWidth;
	}

	public void showSecondToolbar() {
		// state 1 makes effh report 0.
		state = 1;
		drag2Button.setVisibility(View.INVISIBLE);
		settingButton.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
		toolbar1.setVisibility(View.GONE);
		toolbar2.setVisibility(View.VISIBLE);
		mScrollDetector.updateLayout();
		writeArea.invalidate();
	}

	public void initViews() {
		handleDragListener = new HandleResizeListener(fiiNote, this);

		overlay = (LinearLayout) fiiNote.findViewById(R.id.overlay);
		// Touches on the shadow view are handled by a TouchForwarder.
		overlay.findViewById(R.id.shadow).setOnTouchListener(new TouchForwarder(this));

		hwf = overlay.findViewById(R.id.hwf);
		hwf.setOnTouchListener(new LongPressTouchListener(new FormatSelectionAction(this), editor, hwf, editor.contentView, fiiNote.getString(R.string.formula_), false));
		voiceButton = overlay.findViewById(R.id.hwvoice);
		voiceButton.setOnTouchListener(new LongPressTouchListener(new NoOpAction(this), editor, voiceButton, editor.contentView, fiiNote.getString(R.string.voicetyping), false));
		tabButton = overlay.findViewById(R.id.hwtab);
		// Apart from the smile, close and settings buttons, each button uses a
		// LongPressTouchListener built from an action and a label. Only the enter, space and
		// delete keys pass true as the last argument.
		tabButton.setOnTouchListener(new LongPressTouchListener(new TabInsertAction(this), editor, tabButton, editor.contentView, "Space x4", false));
		todoButton = overlay.findViewById(R.id.hwtodo);
		todoButton.setOnTouchListener(new LongPressTouchListener(new ImageInsertAction(this), editor, todoButton, editor.contentView, fiiNote.getString(R.string.todo), false));
		smileButton = overlay.findViewById(R.id.hwsmile);
		smileButton.setOnClickListener(new SmileMenuClickListener(this));

		writeArea = (WriteArea) overlay.findViewById(R.id.inner_rect);
		// The write area gets a reference back to this pad.
		writeArea.setPageState(this);

		dragHandle = overlay.findViewById(R.id.drag);
		mScrollDetector = new PanelSlideListener(fiiNote, this);
		// The same listener object is reused by refreshLayout and show through updateLayout.
		dragHandle.setOnTouchListener(mScrollDetector);
		toolbar1 = overlay.findViewById(R.id.hwtoolbar1);
		toolbar2 = overlay.findViewById(R.id.hwtoolbar2);
		keyboardButton = overlay.findViewById(R.id.hwkeyboard);
		keyboardButton.setOnTouchListener(new LongPressTouchListener(new KeyboardShowAction(this), editor, keyboardButton, editor.contentView, fiiNote.getString(R.string.keyboard), false));

		closeButton = overlay.findViewById(R.id.hw_close);
		closeButton.setOnClickListener(new ButtonClickListener(this));

		enterButton = overlay.findViewById(R.id.enterKey);
		enterButton.setOnTouchListener(new LongPressTouchListener(new NewlineAction(this), editor, enterButton, editor.contentView, fiiNote.getString(R.string.add_line), true));
		spaceKeyView = overlay.findViewById(R.id.spaceKey);
		spaceKeyView.setOnTouchListener(new LongPressTouchListener(new SpaceInsertListener(this), editor, spaceKeyView, editor.contentView, fiiNote.getString(R.string.space), true));
		deleteKeyView = overlay.findViewById(R.id.deleteKey);
		deleteKeyView.setOnTouchListener(new LongPressTouchListener(new ClearInputListener(this), editor, deleteKeyView, editor.contentView, "BACKSPACE", true));

		drag2Button = overlay.findViewById(R.id.drag2);
		drag2Button.setOnTouchListener(handleDragListener);
		settingButton = overlay.findViewById(R.id.hwsetting);
		settingButton.setOnClickListener(new NestMenuClickListener(this));
	}

	public void refreshLayout() {
		if (isShowing()) {
			mScrollDetector.updateLayout();
		}
	}

	public boolean isShowing() {
		return overlay.getVisibility() == View.VISIBLE;
	}

	public void updateIconColors() {
		writeArea.invalidate();
		toolbar2.invalidate();

		if (AppSettings.currentPage == null) {
			return;
		}
		// true unless the pad follows a light page colour
		final boolean w = !(AppSettings.getInstance((Context) null).tintPad && !AppSettings.currentPage.isDark());
		{
			int color;
			if (AppSettings.getInstance((Context) null).tintPad) {
				int color1 = w ? 0xffffffff : 0xff000000;
				int color2 = AppSettings.currentPage.getThemeColor();
				// Blends 20% white or black into 80% of the theme colour per channel. Example: a
				// red channel of 51 with white gives 255 * 0.2 + 51 * 0.8 = 91.8, cast to 91.
				color = CommonUtils.makeOpaqueColor(
						(int) (((color1 >> 16) & 0xff) * 0.2F + ((color2 >> 16) & 0xff) * 0.8F),
						(int) (((color1 >> 8) & 0xff) * 0.2F + ((color2 >> 8) & 0xff) * 0.8F),
						(int) (((color1) & 0xff) * 0.2F + ((color2) & 0xff) * 0.8F));
			} else
				color = 0xff303030;
			overlay.findViewById(R.id.write_pad).setBackgroundColor(color);
		}
		((ImageView) hwf).setImageResource(w ? R.drawable.fullscreen_b : R.drawable.fullscreen_w);
		CommonUtils.refreshDensity((ImageView) hwf);

		((ImageView) keyboardButton).setImageResource(w ? R.drawable.ic_menu_keyboard_black : R.drawable.ic_menu_keyboard_white);
		CommonUtils.refreshDensity((ImageView) keyboardButton);
		((ImageView) voiceButton).setImageResource(w ? R.drawable.mic_b : R.drawable.mic_w);
		CommonUtils.refreshDensity((ImageView) voiceButton);
		((ImageView) todoButton).setImageResource(w ? R.drawable.todo_b : R.drawable.todo_w);
		CommonUtils.refreshDensity((ImageView) todoButton);
		((ImageView) smileButton).setImageResource(w ? R.drawable.plugin_b : R.drawable.plugin_w);
		CommonUtils.refreshDensity((ImageView) smileButton);

		((TextView) tabButton).setTextColor(w ? 0xffffffff : 0xff000000);

		((ImageView) spaceKeyView).setImageResource(w ? R.drawable.kongge_b : R.drawable.kongge_w);
		CommonUtils.refreshDensity((ImageView) spaceKeyView);
		((ImageView) deleteKeyView).setImageResource(w ? R.drawable.backspace_b : R.drawable.backspace_w);
		CommonUtils.refreshDensity((ImageView) deleteKeyView);
		((ImageView) enterButton).setImageResource(w ? R.drawable.huanhang_b : R.drawable.huanhang_w);
		CommonUtils.refreshDensity((ImageView) enterButton);
	}

	public void show() {
		try {
			// The soft keyboard is hidden each time the panel is shown; a failure is only logged.
			fiiNote.inputMethodManager.hideSoftInputFromWindow(fiiNote.editor.getWindowToken(), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		editor.mScroller.forceFinish();

		// All layout work below runs only when the panel becomes visible, so calling show on an
		// open panel just hides the keyboard and stops scrolling.
		if (overlay.getVisibility() != View.VISIBLE) {
			fiiNote.menuScroll.refreshToolbar(AppSettings.currentPage != null && AppSettings.currentPage.isDark());
			overlay.setVisibility(View.VISIBLE);

			updateIconColors();

			int dev = writeArea.getLayoutParams().height;
			{
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
				// Gravity 5 is RIGHT and 3 is LEFT. The close button goes on the side chosen in
				// settings, and the buttons sit 18dp above the write area's bottom. Params are
				// rewritten only when they differ, which avoids needless relayouts.
				if (AppSettings.getInstance((Context) null).closeOnRight != (p.gravity == 5)
						|| p.topMargin != dev - 18F * AppSettings.density) {
					p.gravity = AppSettings.getInstance((Context) null).closeOnRight ? 5 : 3;
					p.topMargin = (int) (dev - 18F * AppSettings.density);
					closeButton.setLayoutParams(p);
				}
			}
			{
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) drag2Button.getLayoutParams();
				// The drag button goes on the side opposite the close button.
				if (AppSettings.getInstance((Context) null).closeOnRight != (p.gravity == 3)
						|| p.topMargin != dev - 18F * AppSettings.density) {
					p.gravity = AppSettings.getInstance((Context) null).closeOnRight ? 3 : 5;
					p.topMargin = (int) (dev - 18F * AppSettings.density);
					drag2Button.setLayoutParams(p);
				}
			}
			{
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) settingButton.getLayoutParams();
				if (AppSettings.getInstance((Context) null).closeOnRight != (p.gravity == 3)
						|| p.topMargin != dev - 18F * AppSettings.density) {
					// The settings button shares the drag button's side, 40dp in from that edge.
					if (AppSettings.getInstance((Context) null).closeOnRight) {
						p.gravity = 3;
						p.leftMargin = (int) (40F * AppSettings.density);
						p.rightMargin = 0;
					} else {
						p.gravity = 5;
						p.rightMargin = (int) (40F * AppSettings.density);
						p.leftMargin = 0;
					}
					p.topMargin = (int) (dev - 18F * AppSettings.density);
					settingButton.setLayoutParams(p);
				}
			}
			mScrollDetector.updateLayout();
			editor.requestLayout();
		}
	}

	public boolean isSecondToolbarVisible() {
		return isShowing() && toolbar2.getVisibility() == View.VISIBLE;
	}

	public int getPanelHeight() {
		return overlay.getLayoutParams().height;
	}

	public int effh() {
		return state == 1 ? 0 : overlay.getLayoutParams().height;
	}

	public void hide() {
		if (overlay.getVisibility() == View.VISIBLE) {
			// Pending ink is committed before the panel disappears.
			writeArea.commit();

			FiiEditText ET = fiiNote.getEditText();
			if (ET != null)
				ET.superSetCursorVisible(true);
			overlay.setVisibility(View.GONE);
			fiiNote.menuScroll.refreshToolbar(AppSettings.currentPage != null && AppSettings.currentPage.isDark());
			fiiNote.editor.invalidate();
		}
		// The handle geometry is reset even if the panel was already hidden, so the draw methods
		// draw nothing until the next layout call.
		cursorBottom = -1F;
		cursorY = -1F;
		cursorX = -10000F;
		scrollOffsetX = 0.0F;
		touchDeltaX = 0.0F;
	}

	/** Shows the panel, or hides it (committing pending ink) when it is shown. */
	public void toggle() {
		if (isShowing()) {
			hide();
		} else {
			show();
		}
	}
}
