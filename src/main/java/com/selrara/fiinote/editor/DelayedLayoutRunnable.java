/*
 * Run later through View.post by its parent listener, it scrolls the command bar view into sight.
 */
package com.selrara.fiinote.editor;

final class DelayedLayoutRunnable implements Runnable{
	final DelayedToolbarClickListener parent;
	DelayedLayoutRunnable(DelayedToolbarClickListener parent) {
		this.parent = parent;
	}
	public final void run() {
		parent.note.scrollView.reveal(parent.note.commandBar.view, true);
	}
}
