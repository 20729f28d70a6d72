package com.selrara.fiinote.editor;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener {
    final AudioPlayer player;
    
    HideAnimationListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation) {
        // Clears the hiding flag before the bar is removed, so a later show or hide starts from a
        // settled state.
        this.player.hiding = false;
        // GONE makes the bar stop taking layout space and the note view is refreshed to
        // fill it.
        this.player.audioBarView.setVisibility(View.GONE);
        this.player.host.noteView.resetLayout();
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
