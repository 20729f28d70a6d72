package com.gartabex.freenote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.gartabex.freenote.control.StrokeDialog;

/**
 * Messages of the editor: 3 and 4 step to the previous or next note, 5 replays a key once the
 * handwriting is in, 6 and 7 follow the soft keyboard closing and opening, 8 ends a held delete,
 * 10 scrolls back to arg1 after a mode change, 22 follows a colour bar slot held down.
 */
final class HandlerCallback extends Handler {
	private final FreeNote activity;

	HandlerCallback(FreeNote activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			activity.previousNote();
			break;
		case 4:
			activity.nextNote();
			break;
		case 5:
			if (activity.contentView.getVisibility() == View.VISIBLE) activity.onKey(msg.arg1, null);
			else sendMessageDelayed(obtainMessage(5, msg.arg1, 0), 50);
			break;
		case 6:
		case 7:
			activity.contentView.bringPointIntoView(Math.max(activity.contentView.getSelectionEnd(), 0));
			break;
		case 8:
			activity.deleteChar();
			break;
		case 22:
			// a colour or weight of the colour bar held down: change that colour, or the stroke widths
			if (msg.arg1 == 1) activity.pickColor();
			else StrokeDialog.showDialog(activity);
			break;
		case 10:
			activity.contentView.scrollTo(0, msg.arg1);
			activity.picView.scrollTo(0, msg.arg1);
			break;
		}
	}
}
