/*
 * Image button that draws a state overlay over its image: outlined squares, a corner triangle or a
 * circled number, plus a tint over the whole view while pressed. drawButton and drawNumber are
 * static, use the shared path, rect and Paints objects, and take every value as arguments.
 * setState and setNumber feed those values, and the pressed and selected setters force a redraw.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.gartabex.freenote.R;

public class MyImageView extends ImageView {
	/**
	 * Picks a gray filled square over the red outline for a selected button in state 3.
	 */
	private boolean highlighted;

	private int state;
	private int number;
	private int numberColor;

	/**
	 * Shared by every instance and rewritten on each draw, so drawing must stay on one thread.
	 */
	static Path path = new Path();
	static RectF rect = new RectF();

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Views inflated from layout start in state 7, a red square when selected; views built in
		// code start at 0, which draws nothing.
		state = 7;
	}

	public MyImageView(Context context) {
		super(context);
		state = 0;
	}

	public final void setState(int state) {
		this.state = state;
		// setAlpha(int) takes 0 to 255, so state 8 draws the view at about 30% opacity.
		setAlpha(state == 8 ? 76 : 255);
	}

	public final void setNumber(int number, int numberColor) {
		this.number = number;
		this.numberColor = numberColor;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawButton(canvas, this, getWidth(), getHeight(), this.state, this.highlighted, this.number, this.numberColor);
	}

	public static void drawNumber(Canvas canvas, int number, int numberColor, float x, float y) {
		// Bold and larger only for a number other than -1 with a color. A zero color falls back to
		// gray at 10 density units.
		boolean bold = number != -1 && numberColor != 0;
		int color = numberColor == 0 ? 0xFF808080 : numberColor;
		// 9312 is U+2460, the circled digit one
		String numberChar = String.valueOf((char) (9312 + number));
		Paints.timePaint.setTextSize(bold ? 13 * AppSettings.density : 10 * AppSettings.density);
		Paints.timePaint.setColor(color);
		Paints.timePaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : null);
		Paint.FontMetrics fm = Paints.timePaint.getFontMetrics();
		// Half of -(ascent + descent) centers the glyph on y; ascent -20 and descent 6 put the
		// baseline 7 px below y.
		canvas.drawText(numberChar, x, (-fm.descent - fm.ascent) / 2 + y, Paints.timePaint);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		invalidate();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		invalidate();
	}

	public static void drawButton(Canvas canvas, View button, int w, int h, int state, boolean highlighted, int number, int numberColor) {
		// size is half a side, so overlays fill a 26-unit square centered in the view, with 2-unit
		// corners.
		float hw = w / 2.f, hh = h / 2.f, size = 13 * AppSettings.density;
		if (button.isSelected()) {
			// Selected: 3 draws a gray fill and outline when highlighted, else a red outline; 1 a
			// gray outline; 2 and 7 a red outline, 2 adding a red triangle; 6 and 8 the gray
			// triangle, 8 also the number. Other values draw nothing.
			if (state == 3) {
				if (highlighted) {
					rect.set(hw - size, hh - size, hw + size, hh + size);
					Paints.solidFillPaint.setColor(0x80808080);
					canvas.drawRoundRect(rect, 2f * AppSettings.density, 2f * AppSettings.density, Paints.solidFillPaint);
					Paints.dotPaint.setColor(0xFF808080);
					canvas.drawRoundRect(rect, 2f * AppSettings.density, 2f * AppSettings.density, Paints.dotPaint);
				} else {
					rect.set(hw - size, hh - size, hw + size, hh + size);
					Paints.dotPaint.setColor(0xFFFF0000);
					canvas.drawRoundRect(rect, 2f * AppSettings.density, 2f * AppSettings.density, Paints.dotPaint);
				}
			} else if (state != 0) {
				if (state == 1) {
					rect.set(hw - size, hh - size, hw + size, hh + size);
					Paints.dotPaint.setColor(0xFF808080);
					canvas.drawRoundRect(rect, 2f * AppSettings.density, 2f * AppSettings.density, Paints.dotPaint);
				} else if (state != 6 && state != 8) {
					if (state == 2 || state == 7) {
						rect.set(hw - size, hh - size, hw + size, hh + size);
						Paints.dotPaint.setColor(0xFFFF0000);
						canvas.drawRoundRect(rect, 2f * AppSettings.density, 2f * AppSettings.density, Paints.dotPaint);
						if (state == 2) {
							Paints.solidFillPaint.setColor(0xFFFF0000);
							// The triangle hangs from the square's bottom-right corner, 7 units
							// wide and 4 tall; at density 2 with square edges at 56 px it runs
							// (56,48), (49,56), (42,48).
							path.rewind();
							float arrowSize = 4 * AppSettings.density;
							float arrowWidth = 7 * AppSettings.density;
							float d = 0;
							path.moveTo(hw + size - d, hh + size - d - arrowSize);
							path.lineTo(hw + size - d - arrowWidth / 2, hh + size - d);
							path.lineTo(hw + size - d - arrowWidth, hh + size - d - arrowSize);
							path.lineTo(hw + size - d, hh + size - d - arrowSize);
							canvas.drawPath(path, Paints.solidFillPaint);
						}
					}
				} else {
					if (state == 8) {
						drawNumber(canvas, number, numberColor, hw, hh);
					}

					Paints.solidFillPaint.setColor(0xFF808080);
					path.rewind();
					float arrowSize = 4 * AppSettings.density;
					float arrowWidth = 7 * AppSettings.density;
					float d = 0;
					path.moveTo(hw + size - d, hh + size - d - arrowSize);
					path.lineTo(hw + size - d - arrowWidth / 2, hh + size - d);
					path.lineTo(hw + size - d - arrowWidth, hh + size - d - arrowSize);
					path.lineTo(hw + size - d, hh + size - d - arrowSize);
					canvas.drawPath(path, Paints.solidFillPaint);
				}
			}
		} else {
			// Not selected: state 3 draws a dashed gray square and state 4 the gray triangle.
			if (state == 3) {
				rect.set(hw - size, hh - size, hw + size, hh + size);
				Paints.dashShortPaint.setColor(0xFF808080);
				canvas.drawRoundRect(rect, 2f * AppSettings.density, 2f * AppSettings.density, Paints.dashShortPaint);
			} else if (state == 4) {
				Paints.solidFillPaint.setColor(0xFF808080);
				path.rewind();
				float arrowSize = 4 * AppSettings.density;
				float arrowWidth = 7 * AppSettings.density;
				float d = 0;
				path.moveTo(hw + size - d, hh + size - d - arrowSize);
				path.lineTo(hw + size - d - arrowWidth / 2, hh + size - d);
				path.lineTo(hw + size - d - arrowWidth, hh + size - d - arrowSize);
				path.lineTo(hw + size - d, hh + size - d - arrowSize);
				canvas.drawPath(path, Paints.solidFillPaint);
			}
		}
		// The pressed tint is drawn last, over any overlay.
		if (button.isPressed()) {
			Paints.solidFillPaint.setColor(button.getContext().getResources().getColor(R.color.button_pressed));
			canvas.drawRect(0, 0, w, h, Paints.solidFillPaint);
		}
	}
}
