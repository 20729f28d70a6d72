/*
 * Tracks strokes on the gesture overlay, storing a finished gesture in the activity and enabling
 * the done button only while a usable gesture is held.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.GestureOverlayView;
import android.view.MotionEvent;

final class GestureTracker implements GestureOverlayView.OnGestureListener {
  final CreateGestureActivity activity;

  GestureTracker(CreateGestureActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onGesture(GestureOverlayView overlay, MotionEvent event) {
  }

  @Override
  public final void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
    activity.gesture = null;
    activity.doneButton.setEnabled(false);
  }

  @Override
  public final void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
    activity.gesture = overlay.getGesture();
    // A gesture with total length under 120 is discarded and the overlay cleared, so short strokes
    // cannot be saved.
    if (activity.gesture.getLength() < 120.0f) {
      activity.gesture = null;
      overlay.clear(false);
      activity.doneButton.setEnabled(false);
    } else {
      activity.doneButton.setEnabled(true);
    }
  }

  @Override
  public final void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
    // A new stroke drops the previous gesture until this one ends.
    activity.gesture = null;
  }

}
