/*
 * Dialog click handler that first removes the chosen name from NoteRegistry and then starts the
 * move under that name, using the target, path, items and category held by the MoveClickListener.
 */
package com.selrara.fiinote.config;

import android.content.DialogInterface;

final class DeleteItemClickListener implements DialogInterface.OnClickListener {

	final MoveClickListener listener;
	final int position;

	DeleteItemClickListener(MoveClickListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		NoteRegistry.removeEntry(listener.names[position]);
		NoteRegistry.moveNotesTask(listener.context, listener.category,
				listener.target, listener.path, listener.names[position],
				listener.items);
	}

}
