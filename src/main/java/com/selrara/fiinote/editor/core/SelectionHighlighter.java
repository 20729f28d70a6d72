package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;

/**
 * Previews a scale of the selected text. While active, the selection is
 * drawn scaled around its center; ending the preview applies the scale to
 * the selected text.
 */
public final class SelectionHighlighter {

	private final FiiNote note;
	private final Editor editor;

	protected float highlightScale = 1;
	protected boolean highlighting;

	// Reused scratch objects for highlight-mode rendering.
	private RectF selectionBounds = new RectF();
	private Path selectionPath = new Path();

	public SelectionHighlighter(FiiNote note, Editor editor) {
		this.note = note;
		this.editor = editor;
	}

	/** Finishes highlight mode, applying the scale to the current selection. */
	protected final void endHighlight() {
		// A no-op unless beginHighlight ran, so the scale is never applied twice.
		if (!highlighting) return;
		FiiEditText edit = note.getEditText();
		if (edit != null) {
			int selStart = edit.getSelectionStart(), selEnd = edit.getSelectionEnd();
			if (selStart != selEnd) {
				int start = selStart, end = selEnd;
				// Selection anchors can be reversed when the user dragged backwards; the scaler
				// expects start below end.
				if (start > end) {
					start = selEnd;
					end = selStart;
				}
				FiiSpannableStringBuilder text = (FiiSpannableStringBuilder) edit.getText();
				SpanUtils.scale(note.undoManager, text, start, end, highlightScale);
			}
		}
		// Resetting to 1 makes drawHighlight skip the scaled pass on later frames.
		highlightScale = 1;
		highlighting = false;
		editor.scrollToEnd();
		editor.invalidate();
	}

	/** Enters highlight mode with the given scale. */
	protected final void beginHighlight(float scale) {
		highlighting = true;
		highlightScale = scale;
		editor.scrollToEnd();
		editor.invalidate();
	}

	/** Draws the page with the selected text scaled around its center. */
	protected final void drawHighlight(FiiEditText note_edit, Canvas canvas, int mx, int my, float sx, float sy) {
		float scale = AppSettings.currentDocument.getFontScale(note.fontLevel);
		editor.drawGrid(canvas, mx, my, sx, sy, editor.zoom * scale, AppSettings.currentDocument.getSpacingOr(Paints.colorMid), true);
		editor.drawTextSpans(canvas, sx, sy, scale);
		canvas.save();
		editor.renderer.updateCache(canvas, mx, my, editor.zoom * scale, true, sx, sy);
		canvas.restore();
		editor.drawBaseline(canvas, mx, my, sx, sy);
		// The cursor layer is redrawn only when its flag is not already 1, so consecutive frames
		// reuse the cached bitmap and selection path.
		boolean drawSelRgn = editor.cursorLayer.getMode() != 1;
		final int flag = 1;
		if (drawSelRgn) {
			editor.cursorLayer.clearCanvas();
			Canvas ca = editor.cursorLayer.beginCanvas(flag);
			ca.save();
			// The layer is drawn in unscrolled, zoomed text coordinates; the selection path from
			// the layout is scaled by the zoom below so it lines up with it.
			if (mx != 0 || my != 0) ca.translate(-mx, -my);
			if (editor.zoom != 1) ca.scale(editor.zoom, editor.zoom);
			ca.translate(-sx, -sy);
			editor.superOnDraw(ca);
			ca.restore();
			Layout disp_layout = note_edit.getLayout();
			int selStart = note_edit.getSelectionStart(), selEnd = note_edit.getSelectionEnd();
			if (selStart != selEnd && disp_layout != null) {
				// Bounds are taken from the path so the scale can pivot on the selection's center.
				disp_layout.getSelectionPath(selStart, selEnd, selectionPath);
				if (editor.zoom != 1) {
					editor.transform.setScale(editor.zoom, editor.zoom);
					selectionPath.transform(editor.transform);
				}
				selectionPath.computeBounds(selectionBounds, false);
			} else selectionPath.reset();
		}
		editor.transform.setTranslate(mx + sx, my + sy);
		canvas.drawBitmap(editor.cursorLayer.getBitmap(), editor.transform, null);
		canvas.save();
		canvas.translate(sx, sy);
		if (editor.zoom != 1) canvas.scale(editor.zoom, editor.zoom);
		editor.overlayDrawer.drawItem(canvas, (int) (AppSettings.currentDocument.getTopMargin() * AppSettings.density * scale), 0, scale);
		canvas.restore();
		// With a scale of 1 or no selection, the page drawn above is already correct.
		if (highlightScale != 1 && !selectionPath.isEmpty()) {
			canvas.save();
			// The pivot is shifted by the top margin in pixels (margin times density, zoom and
			// font scale) and by the scroll, matching the translate below.
			canvas.scale(highlightScale, highlightScale, selectionBounds.centerX() + AppSettings.currentDocument.getTopMargin() * AppSettings.density * editor.zoom * scale + sx, selectionBounds.centerY() + sy);
			canvas.translate(AppSettings.currentDocument.getTopMargin() * AppSettings.density * editor.zoom * scale + sx, sy);
			try {
				// Any exception from clipPath is swallowed, and the layer bitmap is then drawn
				// without the clip.
				canvas.clipPath(selectionPath);
			} catch (Exception igonre) {
			}
			// Offsets the bitmap back by the margin added in the translate, so only the clipped
			// selection appears scaled.
			editor.transform.setTranslate(mx - AppSettings.currentDocument.getTopMargin() * AppSettings.density * editor.zoom * scale, my);
			canvas.drawBitmap(editor.cursorLayer.getBitmap(), editor.transform, null);
			canvas.restore();
		}
		editor.inkHandler.drawOverlay(canvas, mx, my, scale);
	}
}
