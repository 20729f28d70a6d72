package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;

final class ShareButtonListener implements View.OnClickListener {
    final AudioPlayer player;
    
    ShareButtonListener(AudioPlayer audioPlayer) {
        this.player = audioPlayer;
    }
    
    @Override
    public final void onClick(View view) {
        // 63 is passed through as the dialog's request code, offering the storage paths with the
        // last export folder and the current audio file.
        AttachmentHelper.showPathDialogWithTitle(this.player.host, 63, null, false, NoteRegistry.getStoragePaths(), AppSettings.getInstance(this.player.host).lastExportDir, this.player.mp3Path);
    }
}
