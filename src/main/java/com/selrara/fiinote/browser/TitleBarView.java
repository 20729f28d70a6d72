/*
 * Custom view that paints a title bar preview entirely on a canvas: page background, drag handle,
 * camera and loading text, a menu icon, a three-stripe marker, the section label and a date. The
 * constructor reads the section's page info once to set up the background renderer and night mode.
 * onDraw resolves the note to show on its first successful run and caches it in noteInfo, so later
 * draws reuse that note.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.selrara.fiinote.commonviews.BackgroundDrawer;
import com.selrara.fiinote.commonviews.DateLabelRenderer;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.editor.core.EditorActionBar;
import com.selrara.fiinote.editor.core.LeftMenuDragHandle;
import com.selrara.fiinote.editor.core.NoteSwipeTracker;
import com.gartabex.freenote.R;

public final class TitleBarView extends View {

	public TitleBarView(Context context) {
		super(context);
		this.context=context;
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
		// Before the editor has shown a page, the notebook last opened stands in for its own.
		var section = AppSettings.currentSection != null ? AppSettings.currentSection : AppSettings.defaultNotebook;
		NoteMeta rec = NoteRegistry.storeOf(section).getPageInfo(NoteRegistry.stripSection(section));
		
		// The renderer is sized by the smaller thumbnail bound, and line mode 1 switches both it
		// and the shared paints to night mode.
		pageRenderer.setBackground(getContext(), rec.bgColor, rec.author, rec.textSize,
				Math.min(AppSettings.thumbMaxWidth, AppSettings.thumbMaxHeight), rec.lineMode == 1);
		Paints.applyNightMode(rec.lineMode == 1);
	}
	
	@Override
	public boolean isOpaque() {
		return true;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		var settings = AppSettings.getInstance((Context) null);
		// With no settings instance there is nothing to resolve, so drawing stops here.
		if (settings == null)
			return;
		var section = AppSettings.currentSection != null ? AppSettings.currentSection : AppSettings.defaultNotebook;
		// Fallback order: the current page in the section's store, else the last page of the
		// current book, else a new entry with a random id.
		if (noteInfo == null) {
			noteInfo = NoteRegistry.findNote(settings.curPage, NoteRegistry.storeOf(section));
			if (noteInfo == null) {
				String book = settings.getCurrentBook();
				noteInfo = NoteRegistry.getNotesStore().getLastPage(book);
				if (noteInfo == null) {
					// Tag books are filed under ##all instead of their own name.
					String key = NoteRegistry.isTagKey(book) ? "##all" : book;
					noteInfo = new NoteEntry("##notes/" + key, NoteEntry.randomId(), null);
				}
			}
		}

		// When the note does not match the section, the note's own folder drives the label, stripe
		// colour and trash check.
		if (!NoteRegistry.matchesFilter(noteInfo, section))
			section = noteInfo.folder;

		canvas.drawColor(0xffd8d8d8);
		pageRenderer.draw(canvas, getWidth(), getHeight());
		boolean isVisible=false;
		// Trash sections skip the drag handle and camera, and the loading text is told they are
		// hidden.
		if (!NoteRegistry.isTrashSection(section)) {
			LeftMenuDragHandle.drawHandle(canvas, getWidth(), getHeight(), Paints.colorFg != 0xff000000);
			isVisible=true;
			EditorActionBar.drawCamera(this.context,canvas, 0,0, this.getWidth(),this.getHeight(), Paints.colorFg);
		}
		NoteSwipeTracker.drawLoadingText(this.context,canvas, 0,0, this.getWidth(),this.getHeight(), 
				Paints.colorFg, isVisible);

		float fh = 47 * AppSettings.density;
		final Resources r=this.context.getResources();
		
		// A black foreground picks menu_w, any other colour picks menu_b.
		Drawable drawable=r.getDrawable(Paints.colorFg==0xff000000?R.drawable.menu_w:R.drawable.menu_b);
		// The icon centres in a 45 dp slot at the right of a 47 dp bar; at density 2 the centre
		// sits 45 px from the right edge and 47 px down.
		int centerX = (int) (getWidth() - AppSettings.density * 45 / 2);
		int centerY = (int) (fh / 2.0f);
		drawable.setBounds(centerX - drawable.getIntrinsicWidth() / 2,
				centerY - drawable.getIntrinsicHeight() / 2, centerX + drawable.getIntrinsicWidth() / 2, centerY + drawable.getIntrinsicHeight() / 2);
		drawable.draw(canvas);

		float padding = 14*AppSettings.density;
		float fMaxWidth = getWidth() - padding - 45 * AppSettings.density;
		canvas.save();
		// Clipping keeps the label and date clear of the menu icon's slot.
		canvas.clipRect(0, 0, fMaxWidth + padding, fh);

		Paints.textPaint.getFontMetrics(fontMetrics);
		String label = NoteRegistry.sectionPath(getContext(), section);
		float labelWidth = Paints.textPaint.measureText(label);

		// The stripes are filled with the int returned for the bare section name.
		Paints.solidFillPaint.setColor(NoteRegistry.storeOf(section).getTagCount(NoteRegistry.stripSection(section)));
		float iconSize = 12 * AppSettings.density;
		// Three stripes, each a fifth of the 12 dp icon, sit at fifths 0, 2 and 4 and are centred
		// vertically; at density 2 the icon is 24 px and each stripe 4.8 px.
		float stripeHeight = iconSize / 5f;
		float stripeTop = (fh - iconSize) / 2f;
	    canvas.drawRect(2 * 0, stripeTop, 11 * AppSettings.density, stripeTop + stripeHeight, Paints.solidFillPaint);
	    canvas.drawRect(2 * 0, stripeTop + 2 * stripeHeight, 11 * AppSettings.density, stripeTop + 3 * stripeHeight, Paints.solidFillPaint);
	    canvas.drawRect(2 * 0, stripeTop + 4 * stripeHeight, 11 * AppSettings.density, stripeTop + 5 * stripeHeight, Paints.solidFillPaint);

		// Baseline that centres the text vertically from ascent and descent, raised by half a dp.
		float textY = (fh - fontMetrics.descent - fontMetrics.ascent) / 2f - AppSettings.density / 2;
		Paints.textPaint.setColor(Paints.colorFg);
		canvas.drawText(label, padding, textY, Paints.textPaint);
		float dateY = (fh - fontMetrics.descent - fontMetrics.ascent) / 2f;
		int textColor = Paints.colorFg != 0xff000000 ? 0x80ffffff : 0x80000000;
		// The date starts 11 dp past the label's end; the style is passed only for locked notes,
		// and a missingSince of zero passes true.
		DateLabelRenderer.drawDate(this.context, canvas, noteInfo.locked ? noteInfo.style : null, dateY, labelWidth + padding + AppSettings.density * 11, textColor, noteInfo.missingSince == 0L, noteInfo.date);
		canvas.restore();
	}

	
	private Context context;
	/**
	 * Reused on every draw so font metrics are not allocated each frame.
	 */
	private Paint.FontMetrics fontMetrics=new Paint.FontMetrics();
	private NoteEntry noteInfo;
	public final BackgroundDrawer pageRenderer=new BackgroundDrawer();
}
