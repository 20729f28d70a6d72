package com.selrara.fiinote.editor.stroke.input;

/**
 * Marks the view that receives the editor's pen and touch input.
 */
public interface EditorCallback {
}
