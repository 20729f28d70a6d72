/*
 * Turns touches on the saturation and brightness area into a new picker color, and keeps the
 * swatches, cursor, opacity bar and preview in step with it. Down and move events both update the
 * color, but only a down event also reselects the swatch and stops scrolling.
 */
package com.selrara.fiinote.colorpicker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.gartabex.freenote.R;

final class ColorAreaTouchListener implements View.OnTouchListener
{
	final ColorPickerPanel picker;
	
	ColorAreaTouchListener(ColorPickerPanel targetPicker) {
		picker = targetPicker;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();
			// The touch is clamped to the area, then x maps to saturation 0..1 and y to brightness
			// 1..0. In a 200×100 area, touching (50, 25) gives saturation 0.25 and brightness
			// 0.75, and dragging left of the area pins saturation at 0.
			if (x < 0) x = 0;
			if (x > picker.hueViewWidth) x = picker.hueViewWidth;
			if (y < 0) y = 0;
			if (y > picker.hueViewHeight) y = picker.hueViewHeight;
			
			picker.saturation = (1.f / picker.hueViewWidth) * x;
			picker.brightness = (1.f - (1.f / picker.hueViewHeight) * y);
			
			picker.color = picker.hsvToColor();
			
			// In modes 14 and 13, an alpha below 12.75 is raised to 128 and the opacity slider is
			// moved to the matching progress.
			if ((picker.mode == 14 || picker.mode == 13)
				&& picker.alpha < 12.75f
			) {
				picker.alpha = 128;
				picker.opacitySeekbar.setProgress(ColorPickerPanel.progressForAlpha(picker.opacity, picker.alpha));
			}

			picker.moveHueCursor((int) x, (int) y);
			
			if (action == MotionEvent.ACTION_DOWN) {
				
				// When the selection is at index 8 or below, the previous swatch is deselected and
				// the color goes into the sixteenth swatch, which then becomes selected.
				if (picker.selectedIndex <= 8) {
					if (picker.selectedIndex > 0) {
						picker.colorViews[picker.selectedIndex - 1].setSelected(false);
					}
					
					picker.colorViews[15].setColor(picker.color);
					picker.colorViews[15].setSelected(true);
					picker.selectLastSwatch();
				}
				
				// Stops the enclosing ScrollView, either the root itself or the one with id
				// colorScroll, from taking over the drag, so later move events keep reaching this
				// listener.
				View rv = picker.rootView;
				if (rv instanceof ScrollView) {
					((ScrollView) rv).requestDisallowInterceptTouchEvent(true);
				}
				else {
					((ScrollView) rv.findViewById(R.id.colorScroll)).requestDisallowInterceptTouchEvent(true);
				}
				
			}
			
			if (picker.selectedIndex > 0 && picker.selectedIndex - 1 < picker.colorViews.length) {
				picker.colorViews[picker.selectedIndex - 1].setColor(picker.color);
			}
			
			picker.updateOpacityBar();
			
			picker.colorPreview.invalidate();
		}
		// Every event is consumed, including ones other than down and move, so the view keeps
		// receiving the rest of the gesture.
		return true;
	}

}
