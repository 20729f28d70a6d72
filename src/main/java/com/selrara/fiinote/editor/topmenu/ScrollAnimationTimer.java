/*
 * Animates the menu strip's horizontal scroll over 40 ms in 4 ms ticks, then snaps to the end
 * position.
 */
package com.selrara.fiinote.editor.topmenu;

import android.os.CountDownTimer;

final class ScrollAnimationTimer extends CountDownTimer {
   final int startX;
   final float distance;
   final int targetX;
   final MenuScrollView scrollView;

   ScrollAnimationTimer(MenuScrollView scrollView, int startX, float distance, int targetX) {
      super(40L, 4L);
      this.scrollView = scrollView;
      this.startX = startX;
      this.distance = distance;
      this.targetX = targetX;
   }

   @Override
   public final void onFinish() {
      // Snaps to startX + targetX whatever the last tick reached.
      this.scrollView.scrollTo(this.startX + this.targetX, 0);
   }

   @Override
   public final void onTick(long millisUntilFinished) {
      // distance is in pixels per 4 ms, so after 20 ms the position is startX + 5 × distance.
      this.scrollView.scrollTo((int)((float)this.startX + (float)(40L - millisUntilFinished) * this.distance / 4.0F), 0);
   }
}
