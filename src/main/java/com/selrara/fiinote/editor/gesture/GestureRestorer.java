/*
 * Runnable posted by CreateGestureActivity after restoring state; it puts the saved gesture back
 * on the overlay so the drawn stroke reappears.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.GestureOverlayView;

final class GestureRestorer implements Runnable {
  final CreateGestureActivity activity;
  final GestureOverlayView overlay;

  GestureRestorer(CreateGestureActivity activity, GestureOverlayView overlay) {
    super();
    this.activity = activity;
    this.overlay = overlay;
  }

  @Override
  public final void run() {
    overlay.setGesture(activity.gesture);
  }
}
