package com.gartabex.freenote.find;

/** Told when a day of the calendar is tapped. */
interface CellListener {
	void onCellClick(DayCell cell);
}
