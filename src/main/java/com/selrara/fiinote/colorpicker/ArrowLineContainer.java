/*
 * A TouchContainer that passes each pressed item to the inherited listener as an arrow-line
 * choice.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArrowLineContainer extends TouchContainer {

    public ArrowLineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void onItemPressed(ImageView item) {
		listener.selectArrowLine(item);
	}
}
