/*
 * Finishes a handwriting pass on a message with what 1: it redraws the editor and marks the dirty
 * rectangle empty. It then applies the strokes as text, treats them as a tap that selects at the
 * touch point, rebuilds floating text, or inserts that text, depending on the page, floating text
 * and stroke state.
 */
package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.gesture.GestureRecognizer;

/**
 * Handles refresh messages for a WriteHandler; only what 1 does anything, other codes
 * are ignored.
 */
final class RefreshHandler extends Handler {
	final WriteHandler area;
	RefreshHandler(WriteHandler area) {
		this.area = area;
	}
	@Override
	public final void handleMessage(Message msg) {
		if (area.host.isFinishing())
			return;
		switch (msg.what) {
		case 1:
			area.editor.invalidate();
			// Integer.MIN_VALUE marks the dirty rectangle as empty.
			area.dirtyRect.right = Integer.MIN_VALUE;
			// Without a current page, the strokes are discarded and the refresh ends.
			if (AppSettings.currentPage == null) {
				area.resetAndRedraw();
				area.finishRefresh();
			}
			else {
				if (area.floatingText==null) {
					// arg1 -1 forces the strokes to be applied; otherwise they are applied unless
					// floating is active or, in mode 5, the tracker reports them outside a band
					// computed from text length, hwBaselineMidK and the write area height.
					if (msg.arg1==-1 || (!area.floatActive && (!(AppSettings.getInstance(null).handwriteMode == 5 &&
							area.strokeTracker.isOutsideBand(area.host.getTextLength()*AppSettings.getInstance(null).hwBaselineMidK,AppSettings.density*20.0F+(int)(AppSettings.getInstance(null).writeAreaHeight*(1.0F-AppSettings.getInstance(null).writeAreaAbove))))))) {
						try
						{
							GestureRecognizer recognizer = area.host.getGestureRecognizer();
							SpannableStringBuilder sp;
							// Mode 3 wraps a text layout built from the strokes in a span on an
							// object replacement character, while other modes use the selected
							// spans.
							if(AppSettings.getInstance(null).handwriteMode == 3)
							{
								int textSize = area.host.getTextSize();
								AppSettings.currentPage.isHandwriting();
								sp = SpanUtils.wrapSpan("\ufffc",area.strokeTracker.buildTextLayout(textSize,false,AppSettings.currentPage.rtl,true,true,false));
							}
							else
							{
								sp = area.buildSelectedSpans();
							}
							recognizer.applyGesture(null, 0,sp);
						} catch (Exception e) {
						}
						area.reset();
					}
					else {
						// Treated as a tap at arg1 and arg2, unless the magnifier is open.
						area.reset();
						if (!area.editor.magnifier.isShowing())
							area.selectAt(msg.arg1, msg.arg2);
					}
					area.finishRefresh();
				} else if (!area.strokeTracker.isEmpty()) {
					// While strokes remain, the floating text is rebuilt and message 1 with arg1
					// -1 is posted after maxWidth times 1.5 ms; for example, maxWidth 400 gives
					// 600 ms.
					area.rebuildFloatingText(AppSettings.getInstance(null).handwriteMode == 3, false);
					area.longPressHandler.sendMessageDelayed(area.longPressHandler.obtainMessage(1, -1, -1),(long) (NotePreferences.getInstance().maxWidth * 1.5f));
				} else {
					// With no strokes left, any non-empty floating text is inserted before the
					// redraw.
					area.reset();
					if (area.floatingText.length()>0) {
						area.host.getEditor().menuHandler.insertText((CharSequence) area.floatingText, false, true);
					}
					area.resetAndRedraw();
					area.finishRefresh();
				}
			}

			break;
		default:
			break;
		}
	}
}
