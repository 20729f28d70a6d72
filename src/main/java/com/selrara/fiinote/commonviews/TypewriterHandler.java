package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;

/**
 * Types the guide message one more character every 70 ms until it is complete.
 */
final class TypewriterHandler extends Handler {
	final TextScaleGuide guide;

	TypewriterHandler(TextScaleGuide guide) {
		this.guide = guide;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 1 || guide.guideMessage == null || guide.guideIndex >= guide.guideMessage.length())
			return;
		guide.guideIndex++;
		guide.guideText.setText(guide.guideMessage.subSequence(0, guide.guideIndex));
		if (guide.guideIndex < guide.guideMessage.length())
			sendEmptyMessageDelayed(1, 70);
	}
}
