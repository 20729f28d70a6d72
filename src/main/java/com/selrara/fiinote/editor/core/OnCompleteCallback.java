/*
 * A callback with one no-argument method, called to signal that a step has finished.
 */
package com.selrara.fiinote.editor.core;

public interface OnCompleteCallback {
	void onComplete();
}
