/*
 * Drives the audio bar's timed updates on the UI thread using message codes. Code 2 steps the
 * active span's animation every 300 ms, and any other code refreshes progress on whole-second
 * boundaries.
 */
package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
    final AudioPlayer player;
    
    ProgressHandler(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }
    
    // what == 2 animates the active span, anything else refreshes the playback progress
    @Override
    public final void handleMessage(Message message) {
        // Once the audio bar view is null, messages are dropped and both loops stop rescheduling.
        if (this.player.audioBarView != null) {
            if (message.what == 2) {
                if (this.player.primarySpan != null) {
                    this.player.primarySpan.nextFrame();
                    this.player.host.noteView.invalidate();
                    this.player.handler.sendEmptyMessageDelayed(2, 300);
                }
            } else if (this.player.interrupted) {
            } else {
                if (this.player.isPlaying) {
                    int position = AudioPlayer.updateProgress(this.player);
                    // The delay lands on the next whole second: with position 2350 the next update
                    // comes 650 ms later.
                    sendMessageDelayed(obtainMessage(1), 1000 - (position % 1000));
                }
            }
        }
    }
}
