/*
 * Runnable that shows its callback's element in the editor's picture view; the element must be an
 * ImageElement for the cast.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.brush.model.ImageElement;

final class ImageOpenTask implements Runnable {
    final ImageOpenCallback callback;

    ImageOpenTask(ImageOpenCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.elementEditor.editor.picView.showItem((ImageElement) callback.element);
    }
}
