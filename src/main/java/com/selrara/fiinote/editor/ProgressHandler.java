package com.selrara.fiinote.editor;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
    final AudioPlayer editor;
    
    ProgressHandler(AudioPlayer audioPlayer) {
        this.editor = audioPlayer;
    }
    
    // what == 2 animates the active span, anything else refreshes the playback progress
    @Override
    public final void handleMessage(Message message) {
        // Messages still queued after the audio bar is gone are dropped.
        if (this.editor.audioBarView != null) {
            if (message.what == 2) {
                if (this.editor.primarySpan != null) {
                    this.editor.primarySpan.nextFrame();
                    this.editor.host.noteView.invalidate();
                    // Repeats every 300 ms only while a span is active, so clearing activeSpan
                    // ends the loop.
                    this.editor.handler.sendEmptyMessageDelayed(2, 300);
                }
            } else if (this.editor.interrupted) {
            } else {
                if (this.editor.isPlaying) {
                    int position = AudioPlayer.access$1200(this.editor);
                    // Aligns the next update to the next whole second; at position 2350 ms the
                    // delay is 1000 - 350 = 650 ms.
                    sendMessageDelayed(obtainMessage(1), 1000 - (position % 1000));
                }
            }
        }
    }
}
