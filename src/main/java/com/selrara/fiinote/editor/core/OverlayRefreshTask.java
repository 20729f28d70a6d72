/*
 * Delayed runnable that makes a VoiceRecordOverlay invalidate its panel area, so the overlay
 * redraws and keeps animating.
 */
package com.selrara.fiinote.editor.core;

final class OverlayRefreshTask implements Runnable {
    final VoiceRecordOverlay overlay;

    OverlayRefreshTask(VoiceRecordOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        overlay.updateBounds();
    }
}
