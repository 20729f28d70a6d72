/*
 * Draws a short date label, or a given title, at a point on a canvas using the shared text paint.
 * drawDate rebuilds the label only when the time or the title changes and keeps it, with its
 * color, in static fields shared by every caller. drawCachedDate redraws that kept label without
 * any inputs, so it draws nothing until drawDate has run once with a nonzero time.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.format.DateFormat;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.SharedPaints;
import com.gartabex.freenote.R;

import java.util.Calendar;

public final class DateLabelRenderer {
	private static long lastTime;
	private static String lastText;
	private static String text;
	private static int textColor;

	public static void drawDate(Context context, Canvas canvas, String title,
			float height, float left, int color, boolean afterToday, long time) {
		// A time of zero skips the rebuild but still draws any earlier label. The title is
		// compared by reference, so an equal string held in a different object still triggers a
		// rebuild.
		if (time != 0 && (lastTime != time || lastText != title)) {
			lastTime = time;
			lastText = title;
			textColor = color;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			if (title == null || title.length() == 0) {
				String monthFormat;
				if ("zh".equals(AppSettings.language)) {
					// Calendar months start at zero, hence the +1. The result is the month number,
					// a suffix character, the day number and a second suffix character.
					monthFormat = (cal.get(Calendar.MONTH) + 1) + "\u6708" + cal.get(Calendar.DAY_OF_MONTH) + "\u65e5";
				} else {
					// A localeIndex of 1 puts the day first ("d MMM"). Any other index, or missing
					// preferences, puts the month first ("MMM d").
					monthFormat = DateFormat.format(
							NotePreferences.getInstance() != null && NotePreferences.getInstance().localeIndex == 1 ? "d MMM" : "MMM d",
									cal.getTime()).toString();
				}
				// Only labels built from the date get the resource string and the ellipsis; a
				// supplied title is used as it is.
				text = afterToday ? monthFormat +  " " + context.getString(R.string.title) + "..." : monthFormat;
			} else {
				text = title;
			}
		}

		if (text != null) {
			SharedPaints.textPaint.setColor(color);
			canvas.drawText(text, left, height, SharedPaints.textPaint);
		}
	}

	public static void drawCachedDate(Canvas canvas, float height, float left) {
		if (text != null) {
			SharedPaints.textPaint.setColor(textColor);
			canvas.drawText(text, left, height, SharedPaints.textPaint);
		}
	}
}
