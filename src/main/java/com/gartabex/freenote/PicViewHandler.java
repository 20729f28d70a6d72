package com.gartabex.freenote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.gartabex.freenote.store.Theme;

/**
 * Messages of the picture view: 1 once painting paused (the buttons catch up), 2 when the finger
 * rested at the start of a stroke (the floating picture can then be moved), 8 when memory ran out.
 */
final class PicViewHandler extends Handler {
	private final PicView view;

	PicViewHandler(PicView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			view.activity.updateUndoRedo();
			view.invalidate();
			break;
		case 2:
			view.paintData.reset();
			Theme.selector.path.reset();
			view.setVisibility(View.VISIBLE);
			if (!view.moveMode) view.doMove();
			break;
		case 8:
			Toast.makeText(view.activity, R.string.prompt_error, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
