package com.gartabex.freenote.find;

import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.util.BitmapLoader;

import java.util.Calendar;

/** A tapped day: its only note opens, several are listed, and a day without notes offers a new one. */
final class CellSelectListener implements CellListener {
	private final DateWidget widget;

	CellSelectListener(DateWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onCellClick(DayCell cell) {
		Calendar c = cell.getDate();
		widget.selected.setTimeInMillis(c.getTimeInMillis());
		String key = BitmapLoader.dateKey(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		DayEntry entry = (DayEntry) widget.entries.get(key);
		if (entry == null) {
			widget.showNewNoteDialog(BitmapLoader.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
		} else if (entry.tag < 0) {
			DateWidget.markLeaving(widget);
			Settings2.openTag(-entry.tag);
			widget.finish();
		} else {
			widget.openFindPage(key);
		}
	}
}
