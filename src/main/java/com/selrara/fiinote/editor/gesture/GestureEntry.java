/*
 * Pairs a stored gesture with the library name it is filed under.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;

final class GestureEntry{
	String gestureName;
	Gesture gesture;
}
