/*
 * Draws a page-turn animation of an element, or of a list of page blocks, by rotating it about the
 * Y axis with a Camera-built matrix. startFlip or startPageFlip records the target, pivot,
 * direction, duration and start time. The editor then calls draw(), which picks the phase from
 * elapsed time and renders through the brush registry. It either requests another frame in 60 ms
 * or calls reset() once the duration has passed. A startFlip with a listener pauses edge-on until
 * finishFlip resumes it. A non-null target marks a flip in progress, and editor.transform and
 * editor.clipPath are shared with the editor.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.action.IndexedItem;
import com.selrara.fiinote.util.ItemRenderer;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

public final class PageFlipAnimator {
	private final EditorHost host;

	private final Editor editor;
	/**
	 * When set, the flip stops after the turn-away phase and calls this listener instead of
	 * playing the return phase.
	 */
	private ReadyListener onFinish;
	/**
	 * True once onFinish has fired; draw() then renders nothing until finishFlip or reset.
	 */
	private boolean finished;

	// Page flip animation fields
	private Element target;
	/**
	 * Drawn in place of target when a forward flip is in its first phase or a backward flip in its
	 * second; null means target is drawn throughout.
	 */
	private LinkedList<IndexedItem> pages;
	private Camera camera = new Camera();
	/**
	 * Rotation centre in the element's drawing coordinates, after the page translate and zoom
	 * scale. pivotZ is the largest camera depth offset.
	 */
	private float pivotX, pivotY, pivotZ;
	private boolean forward;
	private long duration;
	private long startTime;
	/**
	 * Decides only how containsTarget answers: when true only target matches, otherwise only the
	 * pages list.
	 */
	private boolean active;

	protected PageFlipAnimator(EditorHost host, Editor editor) {
		this.host = host;
		this.editor = editor;
	}

	/**
	 * Builds a rotation about the Y axis around (pivotX, pivotY) into the transform matrix.
	 * The depth offset grows with the progress when receding and shrinks otherwise.
	 */
	public static void applyFlipMatrix(Camera camera, float rotateYFrom, float rotateYTo,
			float pivotX, float pivotY, float pivotZ, float animProgress,
			Matrix transform, boolean receding) {
		// Linear interpolation of the angle; from 0 to 90 at progress 0.25 it gives 22.5 degrees.
		float rotateY = (rotateYTo - rotateYFrom) * animProgress + rotateYFrom;
		camera.save();
		if (receding) {
			camera.translate(0.0f, 0.0f, pivotZ * animProgress);
		} else {
			camera.translate(0.0f, 0.0f, (1.0f - animProgress) * pivotZ);
		}
		camera.rotateY(rotateY);
		camera.getMatrix(transform);
		camera.restore();
		// Shifting by -pivot before and +pivot after moves the rotation centre from the origin to
		// (pivotX, pivotY).
		transform.preTranslate(-pivotX, -pivotY);
		transform.postTranslate(pivotX, pivotY);
	}

	protected final void draw(Canvas canvas, float offsetX) {
		// Draws nothing while idle, without editor state, or while paused at the listener.
		if (target != null && AppSettings.editorState != null && !finished) {
			long currentTime = System.currentTimeMillis();
			float scale = AppSettings.editorState.getScale(host.getSelectionEnd());
			canvas.save();
			// Places the page: the left edge in dp times density, zoom and scale, plus the
			// caller's horizontal offset, then scrolled up by scrollY at the same zoom.
			canvas.translate(AppSettings.editorState.getPageLeft() * AppSettings.density * editor.zoom * scale + offsetX, -AppSettings.editorState.getScrollY() * editor.zoom * scale);
			canvas.scale(editor.zoom * scale, editor.zoom * scale);
			// The first two thirds turn the page away, the last third turns it back in.
			if (currentTime - startTime < duration * 2L / 3.0f) {
				// Progress runs from 0 to 1 over the first two thirds. With 600 ms, 200 ms in
				// gives 200 / 400 = 0.5.
				float progress = (currentTime - startTime) / (duration * 2L / 3.0f);
				float rotateYFrom;
				float rotateYTo;
				if (forward) {
					rotateYFrom = 0.0f;
					rotateYTo = 90.0f;
				} else {
					// Backward flips turn from 360 to 270 degrees, the mirror of 0 to 90, so the
					// page turns the other way.
					rotateYFrom = 360.0f;
					rotateYTo = 270.0f;
				}
				editor.transform.reset();
				applyFlipMatrix(camera, rotateYFrom, rotateYTo, pivotX, pivotY, pivotZ, progress, editor.transform, true);
				canvas.concat(editor.transform);

				if (forward && pages != null) {
					for (IndexedItem item : pages) {
						BrushRegistry.DEFAULT_INSTANCE.getTool(item.block.type).drawTextWithFlag((Context) host, BrushRegistry.DEFAULT_INSTANCE, canvas, item.block,
								editor.clipPath, scale, AppSettings.editorState.category, AppSettings.editorState.noteName,
								AppSettings.editorState.rtl, AppSettings.editorState.getNumberingStyle(), false);
					}
				} else {
					BrushRegistry.DEFAULT_INSTANCE.getTool(target.type).drawTextWithFlag((Context) host, BrushRegistry.DEFAULT_INSTANCE, canvas, target,
							editor.clipPath, scale, AppSettings.editorState.category, AppSettings.editorState.noteName,
							AppSettings.editorState.rtl, AppSettings.editorState.getNumberingStyle(), false);
				}
			} else {
				// With a listener, the flip halts edge-on: finished is set, the listener runs, and
				// no further frame is requested.
				if (this.onFinish != null) {
					this.finished = true;
					this.onFinish.onReady();
					canvas.restore();
					return;
				}
				// In the second phase a backward flip shows pages and a forward flip shows target,
				// the reverse of the first phase.
				boolean showAtNewPos = !forward;
				// Elapsed time over a third of the duration, minus 2. At 500 of 600 ms, that is
				// 500 / 200 - 2 = 0.5.
				float progress = (currentTime - startTime) / (duration * 1L / 3.0f) - 2.0f;
				// Clamped so that frames drawn past the duration show the final flat pose.
				if (progress > 1.0f) progress = 1.0f;
				// At progress 1 no rotation is applied, so content is drawn flat.
				if (progress < 1.0f) {
					float rotateYFrom;
					float rotateYTo;
					if (showAtNewPos) {
						rotateYFrom = 90.0f;
						rotateYTo = 0.0f;
					} else {
						rotateYFrom = 270.0f;
						rotateYTo = 360.0f;
					}
					editor.transform.reset();
					applyFlipMatrix(camera, rotateYFrom, rotateYTo, pivotX, pivotY, pivotZ, progress, editor.transform, false);
					canvas.concat(editor.transform);
				}
				if (showAtNewPos && pages != null) {
					for (IndexedItem item : pages) {
						BrushRegistry.DEFAULT_INSTANCE.getTool(item.block.type).drawTextWithFlag((Context) host, BrushRegistry.DEFAULT_INSTANCE, canvas, item.block,
								editor.clipPath, scale, AppSettings.editorState.category, AppSettings.editorState.noteName,
								AppSettings.editorState.rtl, AppSettings.editorState.getNumberingStyle(), false);
					}
				} else {
					BrushRegistry.DEFAULT_INSTANCE.getTool(target.type).drawTextWithFlag((Context) host, BrushRegistry.DEFAULT_INSTANCE, canvas, target,
							editor.clipPath, scale, AppSettings.editorState.category, AppSettings.editorState.noteName,
							AppSettings.editorState.rtl, AppSettings.editorState.getNumberingStyle(), false);
				}
			}
			canvas.restore();
			// After the full duration the state is cleared; otherwise another frame is requested
			// in 60 ms.
			if (currentTime - startTime > duration) {
				reset();
			} else {
				editor.postInvalidateDelayed(60L);
			}
		}
	}

	/**
	 * Starts a 600 ms forward flip of one element with no pages. A non-null onFinish makes it halt
	 * at the edge-on point until finishFlip.
	 */
	public final void startFlip(Element element, float pivotX, float pivotY, float pivotZ, ReadyListener onFinish) {
		this.target = element;
		this.editor.renderer.recreateCache();
		this.editor.invalidate();
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.pivotZ = pivotZ;
		this.forward = true;
		this.duration = 600L;
		this.pages = null;
		this.startTime = System.currentTimeMillis();
		this.active = true;
		this.onFinish = onFinish;
		this.finished = false;
	}

	/**
	 * Starts a flip animation over the given target and pages.
	 */
	public final void startPageFlip(Element target, LinkedList<IndexedItem> pages, float pivotX, float pivotY, float pivotZ, long duration, boolean forward, boolean activate) {
		this.target = target;
		this.editor.renderer.recreateCache();
		this.editor.invalidate();
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.pivotZ = pivotZ;
		this.forward = forward;
		this.duration = duration;
		this.pages = pages;
		this.startTime = System.currentTimeMillis();
		// activate does not stop draw() from running; it only changes how containsTarget matches
		// elements.
		this.active = activate;
		// There is no listener here, so the flip plays both phases without pausing.
		this.onFinish = null;
		this.finished = false;
	}

	/**
	 * While paused, swaps in a different Element renderer and recentres the pivot on its bounds,
	 * so the return phase shows the replacement.
	 */
	public final void onTargetChanged(ItemRenderer renderer) {
		if (target != null && target != renderer && finished
				&& renderer != null && renderer instanceof Element) {
			this.target = (Element) renderer;
			this.editor.renderer.recreateCache();
			this.pivotX = target.bounds.centerX();
			this.pivotY = target.bounds.centerY();
		}
	}

	/**
	 * True from the start of a flip until reset, including while paused.
	 */
	public final boolean isActive() {
		return target != null;
	}

	/**
	 * Compares by identity, against target when active and against each page block otherwise.
	 */
	public final boolean containsTarget(Element element) {
		if (active) {
			return target == element;
		}
		if (pages != null) {
			for (IndexedItem item : pages) {
				if (item.block == element) {
					return true;
				}
			}
		}
		return false;
	}

	public final void finishFlip() {
		if (this.target != null && this.finished) {
			this.editor.invalidate();
			// With forward false and no pages, the return phase turns target from 90 back to 0
			// degrees, mirroring startFlip's 0 to 90.
			this.forward = false;
			// Backdates the start to just past two thirds of the duration so the next draw is in
			// the return phase; 600 ms gives now - 401.
			this.startTime = System.currentTimeMillis() - duration * 2L / 3L - 1L;
			this.onFinish = null;
			this.finished = false;
		} else {
			// If no flip is paused, any running flip is cleared.
			reset();
		}
	}

	public final void reset() {
		// Acts only while a flip exists, so repeated calls do not invalidate the canvas again.
		if (target != null) {
			target = null;
			pages = null;
			onFinish = null;
			finished = false;
			editor.renderer.invalidateCanvas(false);
		}
	}
}
