/*
 * Lets a long press on a key whose first code is -30 run the activity's menu action with true,
 * while every other key keeps the platform's long-press handling.
 */
package com.gartabex.freenote.control;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import com.gartabex.freenote.FreeNote;

public class KeyboardView extends android.inputmethodservice.KeyboardView {
	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean onLongPress(Keyboard.Key key) {

		if (key.codes != null && key.codes.length > 0
				&& key.codes[0] == -30) {
			Context context = getContext();
			if (context instanceof FreeNote) {
				((FreeNote) context).runMenuAction(true);
			}
			return true;
		} else {
			return super.onLongPress(key);
		}
	}
}
