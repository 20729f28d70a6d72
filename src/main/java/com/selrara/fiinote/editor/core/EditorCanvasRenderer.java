/*
 * Draws the current page's document into a canvas and times each draw, then may show a lag message
 * when drawing stays slow after the user goes idle. drawWithMatrix draws only the document
 * background, under an extra matrix. Both methods shift the canvas by the page offsets and scale
 * by targetDpi. The panel's lastActionTime is the state they share: this class writes it here, and
 * it gates the lag message.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.stroke.OverlayRenderer;
import com.gartabex.freenote.R;

final class EditorCanvasRenderer implements OverlayRenderer {
    final EditorTouchHandler panel;

    EditorCanvasRenderer(EditorTouchHandler panel2) {
        this.panel = panel2;
    }

    @Override 
    public final boolean drawWithFlag(Canvas canvas, int left, int top, float targetDpi, boolean isAnimating) {
        if (AppSettings.currentPage != null) {
            long start = System.currentTimeMillis();
            canvas.save();
            canvas.drawPaint(Paints.clearPaint);
            // The horizontal page offset is scaled by density and targetDpi, but the vertical one
            // only by targetDpi. For example, left=100, leftOffset=10, density=2 and targetDpi=1
            // give an x shift of -100 + 20 = -80.
            canvas.translate(((float) (-left)) + (AppSettings.currentPage.getLeftOffset() * AppSettings.density * targetDpi), ((float) (-top)) - (AppSettings.currentPage.getTopOffset() * targetDpi));
            canvas.scale(targetDpi, targetDpi);
            // The last argument is false only when the host's cursor position is 6. The same value
            // 6 also suppresses the lag message below.
            AppSettings.currentPage.document.drawChildren((Context) this.panel.host, AppSettings.currentPage, BrushRegistry.DEFAULT_INSTANCE, canvas, this.panel.view.clipPath, AppSettings.currentPage.getScale(this.panel.host.getSelectionEnd()), this.panel.host.getCursorPosition() != 6);
            canvas.restore();
            long now = System.currentTimeMillis();
            // The elapsed time is wall-clock milliseconds for this one draw, measured from before
            // save to after restore.
            long elapsed = now - start;
            // while drawing is in progress keep the slowest frame time, otherwise the latest one
            if (isAnimating || (this.panel.view.host.getCursorPosition() == 4 && (this.panel.view.drawHandler.isDrawing || this.panel.view.inkHandler.isTransforming()))) {
                // This branch applies during animation, or in cursor mode 4 while a stroke is
                // drawing or ink is transforming.
                if (this.panel.lastActionTime < elapsed) {
                    this.panel.lastActionTime = elapsed;
                }
            } else {
                this.panel.lastActionTime = elapsed;
            }
            // The lag check needs a FiiNote host whose lastTouchTime is positive. Clearing it to 0
            // before the message means the message shows at most once until something sets
            // lastTouchTime again, such as the lag dialog's group-all button. It also requires at
            // least 1000 ms since the last touch, a frame time over 200 ms, no top menu showing
            // and a complex document.
            if ((this.panel.host instanceof FiiNote) && ((FiiNote) this.panel.host).lastTouchTime > 0) {
                if (!((FiiNote) this.panel.host).paused && !this.panel.host.isDirty() && this.panel.host.getCursorPosition() != 6 && this.panel.host.getCursorPosition() != -1 && now - ((FiiNote) this.panel.host).lastTouchTime > 1000 && this.panel.lastActionTime > 200 && !this.panel.host.getTopMenu().isShowing() && AppSettings.currentPage.document.isComplex()) {
                    ((FiiNote) this.panel.host).lastTouchTime = 0;
                    this.panel.showMessage(((Context) this.panel.host).getString(R.string.lag));
                }
            }
        }
        // Always returns false.
        return false;
    }

    @Override 
    public final void drawWithMatrix(Canvas canvas, int left, int top, float targetDpi, Matrix matrix) {
        // The background is drawn only on a FiiNoteBase host, when the document has a background
        // that is neither hidden nor marked external.
        if (AppSettings.currentPage != null && (this.panel.host instanceof FiiNoteBase) && AppSettings.currentPage.document.background != null && !AppSettings.currentPage.backgroundHidden && !AppSettings.currentPage.externalAttachments) {
            canvas.save();
            // The reused transform starts from the canvas's current matrix. The given matrix is
            // pre-concatenated, so it acts before that matrix, and the page offset and scale act
            // before both.
            canvas.getMatrix(this.panel.view.transform);
            this.panel.view.transform.preConcat(matrix);
            this.panel.view.transform.preTranslate(((float) (-left)) + (AppSettings.currentPage.getLeftOffset() * AppSettings.density * targetDpi), ((float) (-top)) - (AppSettings.currentPage.getTopOffset() * targetDpi));
            // Evaluated as (1 / pageScale) * targetDpi. For example, a page scale of 2 and
            // targetDpi of 1 give 0.5.
            float tScale = 1.0f / AppSettings.currentPage.getScale(0) * targetDpi;
            this.panel.view.transform.preScale(tScale, tScale);
            canvas.setMatrix(this.panel.view.transform);
            AppSettings.currentPage.document.background.draw((Context) this.panel.host, canvas, AppSettings.currentPage.category, AppSettings.currentPage.noteName, BrushRegistry.DEFAULT_INSTANCE, true, false);
            canvas.restore();
        }
    }
}
