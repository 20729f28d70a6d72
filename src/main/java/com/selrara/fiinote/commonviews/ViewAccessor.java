/*
 * Interface for a container that takes a center point, adds child views and returns the child at a
 * position.
 */
package com.selrara.fiinote.commonviews;

import android.graphics.Point;
import android.view.View;

public interface ViewAccessor {

	void setCenter(Point center);
	
	void addChildView(View view);

	View getViewAt(int pos);
}
