/*
 * Lets a view decide whether a touch-down should mark it as pressed.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.MotionEvent;

public interface TouchFilter {
	public boolean accept(MotionEvent ev);
}
