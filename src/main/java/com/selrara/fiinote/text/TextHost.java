/*
 * Contract for a text host that takes a matrix, reports editable, ready, scrolling and selecting
 * state, and accepts state changes and relayout requests.
 */
package com.selrara.fiinote.text;

import android.graphics.Matrix;

public interface TextHost {
	void applyMatrix(Matrix matrix);

	boolean isEditable();

	boolean isReady();

	boolean isScrolling();

	boolean isSelecting();

	void setFocused(boolean focused);

	void setIndex(int index);

	void setOffset(int offset);

	void setPressed(boolean pressed);

	void setSelecting(boolean selecting);

	void setVisible(boolean visible);
	
	void invalidateLayout();
}
