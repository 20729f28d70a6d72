package com.selrara.fiinote.editor.core;

/**
 * Set while the editor runs a touch dispatch or onDraw; the editor draws its text spans only then.
 */
final class DrawingState {
	static boolean inProgress;
}
