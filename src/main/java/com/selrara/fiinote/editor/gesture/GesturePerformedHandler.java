/*
 * Gesture-performed listener registered by CreateGestureActivity; its handler is empty, so the
 * gesture is captured only in GestureTracker.onGestureEnded.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;

final class GesturePerformedHandler implements GestureOverlayView.OnGesturePerformedListener {
  final CreateGestureActivity activity;

  GesturePerformedHandler(CreateGestureActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

  }
}
