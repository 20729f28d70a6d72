/*
 * Callback with a single onReady notification that takes no arguments.
 */
package com.selrara.fiinote.editor.core;

public interface ReadyListener {

	public void onReady();
}
