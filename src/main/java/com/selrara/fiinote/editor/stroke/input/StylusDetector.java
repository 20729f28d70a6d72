package com.selrara.fiinote.editor.stroke.input;

import android.view.MotionEvent;

/**
 * Tells which tool made a touch: the pointer that caused the action is looked at, so a second
 * finger landing during a pen stroke is reported as a finger.
 */
public final class StylusDetector {

	private StylusDetector() {
	}

	private static int toolType(MotionEvent e) {
		int index = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		if (index >= e.getPointerCount())
			index = 0;
		return e.getToolType(index);
	}

	public static boolean isStylus(MotionEvent e) {
		return toolType(e) == MotionEvent.TOOL_TYPE_STYLUS;
	}

	public static boolean isEraser(MotionEvent e) {
		return toolType(e) == MotionEvent.TOOL_TYPE_ERASER;
	}

	public static boolean isMouse(MotionEvent e) {
		return toolType(e) == MotionEvent.TOOL_TYPE_MOUSE;
	}

	public static boolean isFinger(MotionEvent e) {
		return toolType(e) == MotionEvent.TOOL_TYPE_FINGER;
	}

	/** Whether a side button of the pen is held. */
	public static boolean isButtonPressed(MotionEvent e) {
		return (e.getButtonState() & (MotionEvent.BUTTON_STYLUS_PRIMARY | MotionEvent.BUTTON_STYLUS_SECONDARY
				| MotionEvent.BUTTON_SECONDARY)) != 0;
	}
}
