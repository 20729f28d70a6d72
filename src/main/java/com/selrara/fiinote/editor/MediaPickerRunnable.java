/*
 * Opens the attachment helper's content picker with one filter string covering images and videos.
 */
package com.selrara.fiinote.editor;

final class MediaPickerRunnable implements Runnable {
        final AttachmentHelper host;
        final boolean flag;
        MediaPickerRunnable(AttachmentHelper host, boolean flag) {
            this.host = host;
            this.flag = flag;
        }

        @Override
        public final void run()
        {
            AttachmentHelper.pickContent(host, "image/*,video/*");
        }
    }
