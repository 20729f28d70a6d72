package com.gartabex.freenote;

/** What a placed widget shows: its id, its size (index into WidgetProvider.APPWIDGET) and the note drawn. */
final class WidgetState implements Comparable<WidgetState> {
	final int widgetId, layoutIndex;
	long noteId, time;

	WidgetState(int widgetId, int layoutIndex) {
		this.widgetId = widgetId;
		this.layoutIndex = layoutIndex;
	}

	@Override
	public int compareTo(WidgetState o) {
		return widgetId != o.widgetId ? Integer.compare(widgetId, o.widgetId) : Integer.compare(layoutIndex, o.layoutIndex);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WidgetState && compareTo((WidgetState) o) == 0;
	}

	@Override
	public int hashCode() {
		return widgetId * 31 + layoutIndex;
	}
}
