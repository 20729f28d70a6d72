/*
 * Delayed delivery of a loaded page to the editor, posted by ResultHandler.
 */
package com.selrara.fiinote.dispatch;

final class DeliverRunnable implements Runnable {
	final ResultHandler owner;
	final MessagePayload item;
	final int what;

	DeliverRunnable(ResultHandler owner, MessagePayload item, int what) {
		this.owner = owner;
		this.item = item;
		this.what = what;
	}

	@Override
	public final void run() {
		// item.hour carries the request sequence, so the result is dropped if another request was
		// submitted after this one.
		if(ImageCache.getInstance().getSequence() != item.hour)
			return;
		owner.owner.editor.onPageLoaded(item.note, what == 1, item.minute, item.label, item.priority, item.enabled);
	}
}
