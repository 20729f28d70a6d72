/*
 * Draws one day square of the month grid and passes taps to its CellListener. setDay stores the
 * date and flags, and onDraw renders from them using the frame paint and icon drawables held by
 * DateWidget.
 */
package com.gartabex.freenote.find;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * A day of the calendar. Days of other months are grey, Sundays red, today is framed; flag 1 marks
 * notes on the day (blue dot), 2 a reminder (bell), 4 a note on the desk (red dot).
 */
final class DayCell extends View {
	private final DateWidget widget;
	private final Calendar date = Calendar.getInstance();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CellListener listener;
	private boolean today, otherMonth;
	private int weekday, flags;

	DayCell(DateWidget widget, int width, int height) {
		super(widget);
		this.widget = widget;
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		setClickable(true);
		setLongClickable(true);
		// The lambda reads listener at tap time, so a listener set after construction still
		// applies; with none set, a tap does nothing.
		setOnClickListener(v -> {
			if (listener != null) listener.onCellClick(this);
		});
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The digits are 45% of the cell height: a 40 px cell gives 18 px text.
		textPaint.setTextSize(height * 0.45f);
	}

	void setCellListener(CellListener listener) {
		this.listener = listener;
	}

	void setDay(int year, int month, int day, boolean today, int weekday, int viewMonth, int flags) {
		// clear() resets every field first, so getDate holds midnight of the given day and keeps
		// no hour from an earlier day.
		date.clear();
		date.set(year, month, day);
		this.today = today;
		this.weekday = weekday;
		this.otherMonth = month != viewMonth;
		this.flags = flags;
		invalidate();
	}

	Calendar getDate() {
		return date;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (today) canvas.drawRect(1, 1, w - 1, h - 1, widget.paint);
		textPaint.setColor(otherMonth ? Color.LTGRAY : weekday == Calendar.SUNDAY ? Color.RED : Color.BLACK);
		// The baseline sits a third of the text size below the centre to centre the digits
		// vertically: h 40 and size 18 give 26.
		canvas.drawText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)), w / 2f, h / 2f + textPaint.getTextSize() / 3, textPaint);
		if ((flags & 1) != 0) widget.blueDot.draw(canvas);
		if ((flags & 4) != 0) {
			canvas.save();
			// The red dot is shifted to 25 px above the bottom edge, a count not scaled by
			// density.
			canvas.translate(0, h - 25);
			widget.redDot.draw(canvas);
			canvas.restore();
		}
		if ((flags & 2) != 0) widget.bellIcon.draw(canvas);
	}
}
