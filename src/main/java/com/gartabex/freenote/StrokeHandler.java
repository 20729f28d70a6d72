package com.gartabex.freenote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.gartabex.freenote.pencil.PencilTrace;

/**
 * Messages of the writing pad: 1 when the pen paused long enough, which puts the written characters
 * into the text (or, after a swipe to the left with nothing written, deletes the character before
 * the caret); 2 when the pen rested where it went down, which starts a selection instead.
 */
final class StrokeHandler extends Handler {
	private final FastView view;

	StrokeHandler(FastView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		FreeNote activity = view.activity;
		if (msg.what == 1) {
			activity.contentView.show();
			if (view.pendingUndo && (view.noteText == null || view.noteText.length() == 0)) {
				view.pendingUndo = false;
				view.currentPath.reset();
				view.pencilTrace = new PencilTrace();
				view.paintData.reset();
				activity.deleteChar();
			} else if (view.pencilTrace.length > 0 || view.noteText != null) {
				if (view.noteText == null) view.noteText = new SpannableStringBuilder();
				if (view.pencilTrace.length > 0) view.commitStroke();
				activity.insertText(view.noteText);
			}
			view.noteText = null;
		} else if (msg.what == 2) {
			view.currentPath.reset();
			view.pencilTrace = new PencilTrace();
			view.paintData.reset();
			view.noteText = null;
			activity.contentView.show();
			activity.picView.setVisibility(View.VISIBLE);
			activity.setSelectionMode(true);
			activity.contentView.enterSelMode(view.paintData.lastX, view.paintData.lastY);
			return;
		} else {
			return;
		}
		activity.contentView.show();
		activity.picView.setVisibility(View.VISIBLE);
	}
}
