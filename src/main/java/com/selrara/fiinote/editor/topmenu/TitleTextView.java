/*
 * Paints a three-bar menu icon, the current section path and a date label, and maps touches to
 * parts. onDraw measures the path lazily into titleWidth. accept uses that width and
 * availableWidth to set touchedPart (-1 none, 0 icon and path, 1 label area), which onDraw shades
 * while pressed. resetTitleWidth forces a new measure.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.selrara.fiinote.commonviews.DateLabelRenderer;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;

public class TitleTextView extends View implements TouchFilter {

	private int touchedPart = -1;
	private float titleWidth;
	private String title;

	private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

	private FiiNote activity;

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (FiiNote) context;
		setDrawingCacheEnabled(false);
	}

	/**
	 * Label width after the path and a 25-unit gap, 0 without an editor state. With a set override
	 * it is capped at the larger of the override's width and 60 units; otherwise above 80 units it
	 * loses 20. E.g. density 2, view 600 px, path 200 px: 350 px becomes 310, or 120 for an
	 * override measuring 100.
	 */
	private float availableWidth() {
		float length = 0;

		if (AppSettings.editorState != null) {
			if (AppSettings.editorState.titleOverride != null && AppSettings.editorState.titleSet) {
				length = getWidth() - this.titleWidth - 14 * AppSettings.density - 11 * AppSettings.density;
				length = Math.min(length, Math.max(Paints.labelPaint.measureText(AppSettings.editorState.titleOverride), 60 * AppSettings.density));
			} else {
				length = getWidth() - this.titleWidth - 14 * AppSettings.density - 11 * AppSettings.density;
				length = length > 80 * AppSettings.density ? length - 20 * AppSettings.density : length;
			}
		}

		return length;
	}

	public final int getTouchedPart() {
		return this.touchedPart;
	}

	public final void setTypeface(Typeface type) {
		Paints.labelPaint.setTypeface(type);
		Paints.labelPaint.getFontMetrics(fontMetrics);
		invalidate();
	}

	@Override
	public final boolean accept(MotionEvent event) {
		boolean accept = false;

		touchedPart = -1;

		// No touch is taken before the first draw has measured the path, or without a current note
		// key; touchedPart then stays -1.
		if (titleWidth != 0 && AppSettings.currentNoteKey != null) {
			// In a trash section only the icon and path, up to 14 units past the path width,
			// respond.
			if (NoteRegistry.isTrashSection(AppSettings.currentNoteKey)) {
				if (event.getX() < titleWidth + 14 * AppSettings.density) {
					accept = true;
					touchedPart = 0;
				}
			} else {
				// Elsewhere the hit area runs through the label area, and titleWidth + 14 units
				// splits part 0 from part 1.
				if (event.getX() < titleWidth + 14 * AppSettings.density + 11 * AppSettings.density + availableWidth()) {
					accept = true;
					if (event.getX() < titleWidth + 14 * AppSettings.density) {
						touchedPart = 0;
					} else {
						touchedPart = 1;
					}
				}
			}
		}

		return accept;
	}

	public final void refreshFontMetrics() {
		Paints.labelPaint.getFontMetrics(fontMetrics);
	}

	public final void resetTitleWidth() {
		this.titleWidth = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A titleWidth of 0 marks the path as unmeasured, so it is fetched and measured again.
		if (titleWidth == 0) {
			title = NoteRegistry.sectionPath(getContext(), AppSettings.currentNoteKey);
			titleWidth = Paints.labelPaint.measureText(title);
		}

		if (isPressed()) {
			// Part 1 shades the label area between 12 and 35 units down; part 0 shades the full
			// height up to the path's end.
			if (touchedPart == 1) {
				Paints.solidFillPaint.setColor(Paints.colorMid);
				canvas.drawRect(14 * AppSettings.density + 11 * AppSettings.density + titleWidth, 12 * AppSettings.density, 14 * AppSettings.density + 11 * AppSettings.density
						+ titleWidth + availableWidth(), 35 * AppSettings.density, Paints.solidFillPaint);
			} else if (touchedPart == 0) {
				Paints.solidFillPaint.setColor(0x9A33B5E5);
				canvas.drawRect(0, 0, 14 * AppSettings.density + titleWidth, getHeight(), Paints.solidFillPaint);
			}
		}

		Paints.solidFillPaint.setColor(AppSettings.titleColor);

		int paddingTop = getPaddingTop(), paddingBottom = getPaddingBottom();
		// Three bars, each a fifth of 12 units, with bar-sized gaps, centered between paddings. At
		// density 2 in a 100 px view, they span 38–42.8, 47.6–52.4 and 57.2–62 px.
		float menuIconSize = 12 * AppSettings.density;
		final float barSize = menuIconSize / 5f;
		float y0 = (getHeight() + paddingTop - paddingBottom - menuIconSize) / 2;
		canvas.drawRect(0, y0, 11 * AppSettings.density, y0 + barSize, Paints.solidFillPaint);
		canvas.drawRect(0, y0 + barSize * 2, 11 * AppSettings.density, y0 + barSize * 3, Paints.solidFillPaint);
		canvas.drawRect(0, y0 + barSize * 4, 11 * AppSettings.density, y0 + barSize * 5, Paints.solidFillPaint);

		// fontMetrics holds zeros until setTypeface or refreshFontMetrics fills it. The path
		// baseline sits half a unit above the label's.
		float y = (getHeight() + paddingTop - paddingBottom - fontMetrics.descent - fontMetrics.ascent) / 2 - AppSettings.density / 2;

		NoteDocument de = AppSettings.currentDocument;

		// In mode -1 with a note and a document, an active document uses titleTextColor, otherwise
		// black; all else uses colorFg.
		int titleColor = activity.mode == -1 && AppSettings.currentNote != null && de != null ? de.isActive() ? AppSettings.getInstance((Context) null).titleTextColor
				: 0xFF000000 : Paints.colorFg;
		Paints.labelPaint.setColor(titleColor);

		canvas.drawText(title, 14 * AppSettings.density, y, Paints.labelPaint);

		y = (getHeight() + paddingTop - paddingBottom - fontMetrics.descent - fontMetrics.ascent) / 2;

		// The label starts 25 units past the path, fed by the current note in mode -1, else the
		// editor state, else the cached date.
		if (activity.mode == -1 && AppSettings.currentNote != null) {
			int timeColor = de == null ? 0xFF808080 : de.isActive() ? 0x80FFFFFF : 0x80000000;
			DateLabelRenderer.drawDate(activity, canvas, AppSettings.currentNote.titleSet ? AppSettings.currentNote.titleOverride : null, y, titleWidth + 14 * AppSettings.density + 11
					* AppSettings.density, timeColor, AppSettings.currentNote.syncTime == 0, AppSettings.currentNote.modifiedTime);
		} else if (AppSettings.editorState != null) {
			int timeColor = AppSettings.editorState.isActive() ? 0x80FFFFFF : 0x80000000;
			DateLabelRenderer.drawDate(activity, canvas, AppSettings.editorState.titleSet ? AppSettings.editorState.titleOverride : null, y, titleWidth + 14 * AppSettings.density + 11
					* AppSettings.density, timeColor, AppSettings.editorState.lastTime == 0, AppSettings.editorState.modifiedTime);
		} else {
			DateLabelRenderer.drawCachedDate(canvas, y, titleWidth + 14 * AppSettings.density + 11 * AppSettings.density);
		}
	}

	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
		return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_DEFAULT);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		invalidate();
	}
}
