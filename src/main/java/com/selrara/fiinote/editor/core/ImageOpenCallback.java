/*
 * Deferred step of opening an image: once the flip animation reports ready, it passes an
 * ImageOpenTask and the note to CommonUtils.saveAndRun, which leads to showing the element.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.util.CommonUtils;

/**
 * Opens an image element once it is ready.
 */
final class ImageOpenCallback implements ReadyListener {
    final ElementEditor elementEditor;
    final Element element;

    ImageOpenCallback(ElementEditor elementEditor, Element element) {
        this.elementEditor = elementEditor;
        this.element = element;
    }

    @Override
    public final void onReady() {
        CommonUtils.saveAndRun(elementEditor.note, new ImageOpenTask(this), false);
    }
}
