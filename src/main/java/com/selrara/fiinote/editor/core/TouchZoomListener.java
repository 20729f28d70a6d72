/*
 * Turns two-finger gestures on the editor into zoom, and pans into scrolling and flings. onTouch
 * filters each event, feeds it to a GestureTracker and reports whether it was consumed; the
 * tracker then calls onGestureStart, onGestureTimed for each step and onGestureCancel at the end.
 * lastSpan is −1 when no gesture runs, 1 right after start, then the span of the last applied
 * step. In edit mode 2 zoom only previews a text size applied at the end; elsewhere editor.zoom
 * itself changes within minZoom and 25. zoomSuppressed blocks zooming once a pan passes 20 dp.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.GestureCallback;
import com.selrara.fiinote.editor.stroke.GestureTracker;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.wxapi.EditorHost;

// 处理 Editor 中的双指缩放与平移。
public final class TouchZoomListener implements GestureCallback {
    private final EditorHost activity;
    private final Editor editor;
    private GestureTracker gestureTracker;
    /**
     * Set on a qualifying down; cleared on up or cancel and while a gesture is in progress, and
     * otherwise returned by onTouch.
     */
    private boolean touchActive;
    /**
     * True once a zoom step has been applied in the current gesture; after that every step applies
     * and the end skips the fling.
     */
    private boolean scaling;
    /**
     * Last focus point; Integer.MIN_VALUE means none yet, so the first pan step only records it.
     */
    private int lastX;
    private int lastY;
    private float lastSpan;
    /**
     * Zoom at gesture start, restored at the end when the final zoom is within 10% of it.
     */
    private float baseZoom;
    private boolean zoomSuppressed;
    private boolean endPending;
    /**
     * Wall-clock start of the gesture, used for the 150 ms delay before zooming in most modes.
     */
    private long downTime;

    public TouchZoomListener(EditorHost activity, Editor editor) {
        this.lastX = Integer.MIN_VALUE;
        this.lastY = Integer.MIN_VALUE;
        this.lastSpan = -1.0F;
        this.scaling = false;
        this.touchActive = false;
        this.zoomSuppressed = false;
        this.activity = activity;
        this.editor = editor;
        this.gestureTracker = new GestureTracker((Context) activity, this);
    }

    /**
     * Lower zoom bound: 1 for fixed-zoom notes, the page-fitting ratio (at most 1) when
     * fitPageWidth is on, 1 for layout modes other than 0, else 0.1; e.g. editor width 1080,
     * density 3 and page width 1200 give 1077 / 1200 ≈ 0.90.
     */
    private float minZoom() {

        if (AppSettings.currentNote != null && AppSettings.currentNote.isFixedZoom()) {
            return 1.0F;
        } else {
            return AppSettings.get((Context) this.activity).fitPageWidth
                    ? Math.min(
                    (this.activity.getEditorWidth() - AppSettings.density)
                            / AppSettings.pageWidths[AppSettings.get((Context) this.activity).paperIndex],
                    1.0F
            )
                    : (
                    AppSettings.currentNote != null && AppSettings.currentNote.getLayoutMode() != 0
                            ? 1.0F
                            : 0.1F
            );
        }
    }

    @Override
    public final void onGestureCancel() {
        float scale;

        // Runs only when a gesture was started by onGestureStart; otherwise lastSpan is -1 and the up
        // event is ignored.
        if (this.lastSpan != -1.0F) {
            // Clearing the last focus and setting endPending makes onTouch swallow the rest of
            // this touch.
            this.lastY = Integer.MIN_VALUE;
            this.lastX = Integer.MIN_VALUE;
            this.endPending = true;
            this.editor.isZooming = false;
            scale = this.gestureTracker.getSpan();

            // Edit mode 2 turns the previewed zoom into a new text size.
            if (this.activity.getEditMode() == 2) {
                float progress;

                // The final step counts only if the span left ±20% of the last applied span and no
                // pan suppressed zoom; it is damped like the live steps, e.g. a ratio of 1.5
                // becomes 1.5 / 1.05 ≈ 1.43 and 0.6 becomes 0.6 / 0.95 ≈ 0.63.
                if (!this.zoomSuppressed
                        && scale > 0.0F
                        && (
                        this.lastSpan < 0.0F
                                || scale < 0.9F * this.lastSpan
                                || scale > 1.1F * this.lastSpan
                )
                        && (
                        scale < 0.8F * this.lastSpan
                                || scale > 1.2F * this.lastSpan
                )) {
                    progress = scale / this.lastSpan;
                    if (progress > 1.1) {
                        progress = (float) ((double) progress / 1.05);
                    } else if (progress < 0.9) {
                        progress = (float) ((double) progress / 0.95);
                    }

                    this.editor.zoom *= progress;
                }

                // The size changes only for notes without fixed zoom or graphics, when zoom left
                // 0.9–1.1, and when the note is unlocked and pen-only mode is off or finger
                // gestures are on.
                if (!AppSettings.currentNote.isFixedZoom()
                        && !AppSettings.currentNote.document.containsGraphics()
                        && (this.editor.zoom > 1.1 || this.editor.zoom < 0.9)
                        && (
                        AppSettings.currentNote == null
                                || !AppSettings.currentNote.isLocked()
                                && (
                                !AppSettings.get((Context) null).isPenOnly(false)
                                        || AppSettings.get((Context) null).useGesture
                        )
                )) {
                    int currentSize = AppSettings.currentNote.getProgress(this.activity.getEditorWidth());
                    float currentScale = AppSettings.currentNote.getScale(this.activity.getEditorWidth());
                    // The current size is scaled by zoom, rounded and clamped to 20–400: size 100
                    // at zoom 1.5 gives 150, and at zoom 5 it gives 400.
                    int resizedSize = (int) (
                            (float) currentSize * this.editor.zoom + 0.5F
                    );
                    if (resizedSize < 20) {
                        resizedSize = 20;
                    }

                    if (resizedSize > 400) {
                        resizedSize = 400;
                    }

                    // Zoom returns to 1 in every path of this branch; only a changed size calls
                    // measureText, with the size divided by the current scale, e.g. 150 / 1.5 =
                    // 100.
                    this.editor.zoom = 1.0F;
                    if (currentSize != resizedSize) {
                        this.activity.measureText((int) ((float) resizedSize / currentScale));
                        this.editor.templatePromptPending = true;
                    }
                    AppSettings.touchTracker.reset();
                } else {
                    this.editor.zoom = 1.0F;
                }
            } else if (
                    this.activity.getEditMode() != 0 && this.activity.getEditMode() != 6
                            && AppSettings.currentNote != null
                            && (
                            AppSettings.currentNote.isLocked()
                                    || AppSettings.get((Context) null).isPenOnly(false)
                                    && !AppSettings.get((Context) null).useGesture
                    )) {
                // Other modes except 0 and 6 drop any zoom when the note is locked or pen-only
                // mode is on without finger gestures.
                this.editor.zoom = 1.0F;
            } else {
                // With the host's zoomLocked set, zoom is left unchanged and the same ending as
                // below (fling or settle) runs before returning.
                if (this.activity instanceof FiiNote && (
                        (FiiNote) this.activity).zoomLocked) {
                    this.zoomSuppressed = false;
                    this.editor.invalidate();
                    this.lastSpan = -1.0F;
                    boolean prepareOverScroll = true;
                    if (!this.scaling) {
                        AppSettings.touchTracker.updateVelocity(AppSettings.maxFlingVelocity);
                        int endXVelocity = AppSettings.touchTracker.getVelocityX();
                        int endYVelocity = AppSettings.touchTracker.getVelocityY();
                        if (
                                Math.abs(endXVelocity) > AppSettings.minFlingVelocity
                                        || Math.abs(endYVelocity) > AppSettings.minFlingVelocity
                        ) {
                            this.editor.fling(-endXVelocity, -endYVelocity);
                            if (Math.abs(endYVelocity) > AppSettings.minFlingVelocity) {
                                this.editor.selectionHandles.handleFling(
                                        (float) endYVelocity,
                                        0.0F
                                );
                            }

                            prepareOverScroll = false;
                        } else if (this.activity.getEditMode() == 2) {
                            this.editor.moveCursorToVisibleOffset();
                        }
                    } else {
                        this.scaling = false;
                        this.editor.selectionHandles.hideVerticalThumb = this.editor.selectionHandles.hideHorizontalThumb = false;
                        if (this.editor.getLayout() != null) {
                            this.editor.scrollToEnd();
                        }
                    }

                    if (prepareOverScroll) {
                        this.editor.flingBack();
                    }
                    return;
                }

                // Same final-step test and damping as in edit mode 2.
                if (
                        !this.zoomSuppressed
                                && scale > 0.0F
                                && (
                                this.lastSpan < 0.0F
                                        || scale < 0.9F * this.lastSpan
                                        || scale > 1.1F * this.lastSpan
                        )
                                && (
                                scale < 0.8F * this.lastSpan
                                        || scale > 1.2F * this.lastSpan
                        )) {
                    float progress = scale / this.lastSpan;
                    if (progress > 1.1) {
                        progress = (float) ((double) progress / 1.05);
                    } else if (progress < 0.9) {
                        progress = (float) ((double) progress / 0.95);
                    }

                    this.editor.zoom *= progress;
                }

                // The result is clamped to minZoom..25; inside those bounds a zoom within 10% of
                // baseZoom returns to it, e.g. base 2 and zoom 2.15 give a ratio of 1.075, so zoom
                // becomes 2 again.
                float minimumZoom = this.minZoom();
                if (this.editor.zoom <= minimumZoom) {
                    this.editor.zoom = minimumZoom;
                } else if (this.editor.zoom > 25.0F) {
                    this.editor.zoom = 25.0F;
                } else {
                    scale = this.editor.zoom / this.baseZoom;
                    if (scale < 1.1 && scale > 0.9) {
                        this.editor.zoom = this.baseZoom;
                    }
                }

                this.activity.onZoomChanged();
            }

            // Ending for every path that did not return: forgetting the span makes onTouch stop
            // treating events as a gesture.
            this.zoomSuppressed = false;
            this.editor.invalidate();
            this.lastSpan = -1.0F;
            boolean prepareOverScroll = true;
            // Without scaling the gesture was a pan: velocity is computed with maxFlingVelocity,
            // and either axis above minFlingVelocity starts a fling.
            if (!this.scaling) {
                AppSettings.touchTracker.updateVelocity(AppSettings.maxFlingVelocity);
                int endXVelocity = AppSettings.touchTracker.getVelocityX();
                int endYVelocity = AppSettings.touchTracker.getVelocityY();
                if (
                        Math.abs(endXVelocity) > AppSettings.minFlingVelocity
                                || Math.abs(endYVelocity) > AppSettings.minFlingVelocity
                ) {
                    // Velocities are negated for the editor's fling; the vertical one also goes to
                    // the selection handles.
                    this.editor.fling(-endXVelocity, -endYVelocity);
                    if (Math.abs(endYVelocity) > AppSettings.minFlingVelocity) {
                        this.editor.selectionHandles.handleFling(
                                (float) endYVelocity,
                                0.0F
                        );
                    }

                    prepareOverScroll = false;
                } else if (this.activity.getEditMode() == 2) {
                    // A slow pan in edit mode 2 moves the cursor into view instead.
                    this.editor.moveCursorToVisibleOffset();
                }
            } else {
                // After a zoom the scroll thumbs reappear and, once a layout exists, the editor
                // scrolls to end.
                this.scaling = false;
                this.editor.selectionHandles.hideVerticalThumb = this.editor.selectionHandles.hideHorizontalThumb = false;
                if (this.editor.getLayout() != null) {
                    this.editor.scrollToEnd();
                }
            }

            // flingBack runs unless a fling was started.
            if (prepareOverScroll) {
                this.editor.flingBack();
            }
        }
    }

    /**
     * Returns false with no open note or in edit mode 2 on a locked note; otherwise the event
     * always reaches the tracker.
     */
    public final boolean onTouch(MotionEvent event) {
        boolean consumed;
        if (AppSettings.currentNote == null) {
            consumed = false;
        } else if (
                this.activity.getEditMode() == 2 && AppSettings.currentNote.isLocked()
        ) {
            consumed = false;
        } else {
            int action = event.getAction();
            // Downs are considered only while the scroller is idle; a claimed down also sets
            // zoomSuppressed until a gesture starts.
            if (action == MotionEvent.ACTION_DOWN
                    && !this.editor.mScroller.isMoving()
                    && !this.editor.mScroller.isAnimating()) {
                // Modes 0 and 6 never claim here and other modes always do, except mode 3, which
                // claims only with a dirty editor, pen-only off or a non-zero pen mode, and not
                // for a stylus button press with action 5 on a dirty editor; getButtonState needs
                // API 14.
                if (
                        this.activity.getEditMode() != 0 && this.activity.getEditMode() != 6
                                && (
                                this.activity.getEditMode() != 3
                                        || this.editor.dirty
                                        || !AppSettings.get((Context) this.activity).penOnly
                                        || AppSettings.get((Context) this.activity).penMode != 0
                        )
                                && (
                                Build.VERSION.SDK_INT < 14
                                        || event.getButtonState() == 0
                                        || AppSettings.get((Context) this.activity).stylusButtonAction != 5
                                        || this.activity.getEditMode() != 3
                                        || !this.editor.dirty
                        )
                ) {
                    this.touchActive = true;
                    this.zoomSuppressed = true;
                }

                // Any unfinished scroll is stopped so the new touch starts from rest.
                if (!this.editor.mScroller.isFinished()) {
                    this.editor.mScroller.forceFinish();
                }
            }

            if (
                    this.touchActive
                            && (
                            action == MotionEvent.ACTION_UP
                                    || action == MotionEvent.ACTION_CANCEL
                    )
            ) {
                this.touchActive = false;
                this.zoomSuppressed = false;
            }

            this.gestureTracker.onTouchEvent(event);
            // While a gesture runs every event is consumed and touchActive dropped; after the end,
            // endPending consumes events through the closing up or cancel.
            if (this.lastSpan > 0.0F) {
                this.touchActive = false;
                consumed = true;
            } else if (this.endPending) {
                if (
                        action == MotionEvent.ACTION_CANCEL
                                || action == MotionEvent.ACTION_UP
                ) {
                    this.endPending = false;
                }

                consumed = true;
            } else {
                consumed = this.touchActive;
            }
        }

        return consumed;
    }

    /**
     * Called for each tracker step; returns false in every case and does nothing before
     * onGestureStart.
     */
    @Override
    public final boolean onGestureTimed(GestureTracker gestureTracker, long downTime) {

        if (this.lastSpan < 0.0F) {
            return false;
        } else {
            float span = this.gestureTracker.getSpan();
            int x = (int) this.gestureTracker.getFocusX();
            int y = (int) this.gestureTracker.getFocusY();

            // Zoom applies once the span leaves ±20% of the last span; outside modes 0 and 6 the
            // touch must also be over 150 ms old, and lock, pen-only (unless gestures with a finger
            // are on) and fixed-zoom settings must allow it. Once scaling, each step applies.
            if (!this.zoomSuppressed
                    && span > 0.0F
                    && (
                    this.scaling
                            || (
                            this.activity.getEditMode() == 0
                                    || this.activity.getEditMode() == 6
                                    || System.currentTimeMillis() - this.downTime
                                    > 150L
                    )
                            && (
                            span < 0.8F * this.lastSpan
                                    || span > 1.2F * this.lastSpan
                    )
            )
                    && (
                    this.activity.getEditMode() == 0
                            || this.activity.getEditMode() == 6
                            || AppSettings.currentNote == null
                            || !AppSettings.currentNote.isLocked()
                            && (
                            !AppSettings.get((Context) null).isPenOnly(false)
                                    || AppSettings.get((Context) null).useGesture
                    )
                            && (
                            !(this.activity instanceof FiiNote)
                                    || !((FiiNote) this.activity).zoomLocked
                                    || this.activity.getEditMode() == 2
                    )
            )
                    && (
                    !AppSettings.currentNote.isFixedZoom()
                            && !AppSettings.currentNote.document.containsGraphics()
                            || this.activity.getEditMode() != 2
            )) {
                // The first applied step enters scaling mode and hides both scroll thumbs for the
                // rest of the gesture.
                if (!this.scaling) {
                    this.scaling = true;
                    this.editor.selectionHandles.hideVerticalThumb = this.editor.selectionHandles.hideHorizontalThumb = true;
                }

                // Each step scales by span over the last applied span, e.g. 1.3 / 1.0 = 1.3.
                float scale = span / this.lastSpan;
                float oldZoom;
                if (this.activity.getEditMode() == 2) {
                    // Steps beyond 10% are damped: 1.3 becomes 1.3 / 1.05 ≈ 1.24 and 0.7 becomes
                    // 0.7 / 0.95 ≈ 0.74.
                    if (scale > 1.1) {
                        scale = (float) ((double) scale / 1.05);
                    } else if (scale < 0.9) {
                        scale = (float) ((double) scale / 0.95);
                    }

                    // In edit mode 2 the zoom only previews the text size shown as a percentage in
                    // the zoom bar; onGestureCancel applies it.
                    this.editor.zoom *= scale;
                    this.editor.scrollToEnd();
                    this.editor.invalidate();
                    // While the command bar is in a mode above 0, its main text shows zoom times
                    // the current progress as a percentage, e.g. 1.2 × 100 gives 120%, highlighted
                    // across the whole string.
                    if (
                            this.activity instanceof FiiNote
                                    && ((FiiNote) this.activity).commandBar.currentMode()
                                    > 0
                    ) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(
                                (int) (
                                        this.editor.zoom
                                                * (float) AppSettings.currentNote.getProgress(
                                                this.activity.getEditorWidth()
                                        )
                                ) + "%"
                        );
                        builder.setSpan(
                                CommandBar.highlightSpan,
                                0,
                                builder.length(),
                                65569
                        );
                        ((FiiNote) this.activity).commandBar.mainText.setText(builder);
                    }
                } else {
                    oldZoom = this.editor.zoom;
                    this.editor.zoom *= scale;
                    float minimumZoom = this.minZoom();
                    if (this.editor.zoom <= minimumZoom) {
                        this.editor.zoom = minimumZoom;
                        // After clamping, the step is recomputed so zoomScrollTo scales by the amount
                        // actually applied.
                        scale = this.editor.zoom / oldZoom;
                    } else if (this.editor.zoom > 25.0F) {
                        this.editor.zoom = 25.0F;
                        scale = this.editor.zoom / oldZoom;
                    }

                    // The view is rescaled around the gesture focus by the applied step.
                    this.editor.zoomScrollTo(
                            scale,
                            (int) this.gestureTracker.getFocusX(),
                            (int) this.gestureTracker.getFocusY()
                    );
                    this.editor.invalidate();
                    this.activity.onZoomChanged();
                }

                // Storing this span makes the next step relative to it, so the ±20% threshold
                // applies per step until scaling starts.
                this.lastSpan = span;
                this.lastX = x;
                this.lastY = y;
            } else {
                // Without zoom the step is a pan unless scaling already began; each focus position
                // becomes a velocity sample.
                if (!this.scaling) {
                    AppSettings.touchTracker.addSample(x, y, downTime);
                    if (this.lastX > Integer.MIN_VALUE) {
                        // A pan of more than 20 dp on either axis with the span inside ±20%
                        // suppresses zoom for the rest of the gesture, e.g. 60 px at density 3.
                        if (
                                !this.zoomSuppressed
                                        && !(span < 0.8F * this.lastSpan)
                                        && !(span > 1.2F * this.lastSpan)
                                        && (
                                        Math.abs(this.lastY - y)
                                                > 20.0F * AppSettings.density
                                                || Math.abs(this.lastX - x)
                                                > 20.0F * AppSettings.density
                        )
                        ) {
                            this.zoomSuppressed = true;
                        }

                        // Scrolls by the focus movement divided by zoom, e.g. 100 px at zoom 2
                        // scrolls 50; a true result resets the velocity samples.
                        if (
                                this.editor.overScrollBy(
                                        (int) ((float) (this.lastX - x) / this.editor.zoom),
                                        (int) ((float) (this.lastY - y) / this.editor.zoom)
                                )
                        ) {
                            AppSettings.touchTracker.reset();
                        }

                        // Vertical focus movement also goes to the selection handles.
                        this.editor.selectionHandles.handleFling(
                                0.0F,
                                (float) (y - this.lastY)
                        );
                    }
                }

                // The focus is recorded in both cases, so the next pan step measures from here.
                this.lastX = x;
                this.lastY = y;
            }

            return false;
        }
    }

    /**
     * Starts a gesture: records the time, base zoom and first focus sample, sets lastSpan to 1 so
     * later steps and onTouch see a gesture, clears scaling and suppression, cancels the editor's
     * other gestures and returns true.
     */
    @Override
    public final boolean onGestureStart(GestureTracker gestureTracker, MotionEvent event) {
        this.downTime = System.currentTimeMillis();
        // baseZoom lets onGestureCancel restore the starting zoom after a small change.
        this.baseZoom = this.editor.zoom;
        this.editor.isZooming = true;
        AppSettings.touchTracker.reset();
        AppSettings.touchTracker.addSample(
                this.gestureTracker.getFocusX(),
                this.gestureTracker.getFocusY(),
                event.getEventTime()
        );
        this.scaling = false;
        this.editor.selectionHandles.hideVerticalThumb = this.editor.selectionHandles.hideHorizontalThumb = false;
        this.lastX = (int) this.gestureTracker.getFocusX();
        this.lastY = (int) this.gestureTracker.getFocusY();
        this.lastSpan = 1.0F;
        this.zoomSuppressed = false;
        this.editor.cancelGestures();
        return true;
    }

    /**
     * Clears gesture state outside the tracker's flow; if the editor was mid-zoom it also ends the
     * zoom, discarding a mode-2 preview by returning zoom to 1 and notifying the host, then
     * restores the thumbs and scrolls to end when a layout exists.
     */
    public final void reset() {

        this.editor.templatePromptPending = false;
        this.lastY = this.lastX = Integer.MIN_VALUE;
        this.endPending = false;
        if (!this.editor.isZooming) {
            this.scaling = false;
            this.editor.selectionHandles.hideVerticalThumb = this.editor.selectionHandles.hideHorizontalThumb = false;
            this.zoomSuppressed = false;
            this.lastSpan = -1.0F;
        } else {
            this.editor.isZooming = false;
            if (this.activity.getEditMode() == 2 && this.editor.zoom != 1.0F) {
                this.editor.zoom = 1.0F;
                this.activity.onZoomChanged();
            }
            this.zoomSuppressed = false;
            this.editor.invalidate();
            this.lastSpan = -1.0F;
            this.scaling = false;
            this.editor.selectionHandles.hideVerticalThumb = this.editor.selectionHandles.hideHorizontalThumb = false;
            if (this.editor.getLayout() != null) {
                this.editor.scrollToEnd();
            }
        }
    }
}
