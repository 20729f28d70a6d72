/*
 * Places an attached image or drawing element inline in note text as a replacement span, sized
 * from a width in density-independent units times density, scale and a zoom factor. loadBitmap is
 * the shared source for draw, getPixelHeight and draw3: it returns the cached bitmap and records
 * the image's pixel size in fields the other methods read. Each of these runs under the
 * BitmapCache lock. The text layout reserves room through getSize, while drawSpans paints the
 * bitmaps itself at layout positions. read and write keep a packed format with a fixed field
 * order. A tap goes either to the context menu or to AttachmentRedrawTask.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.MediaDrawer;
import com.selrara.fiinote.editor.core.RefreshTask;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ItemRenderer;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.File;
import java.io.IOException;

public class AttachmentSpan extends BaseReplacementSpan implements ItemRenderer, TextHost, ZoomTarget, NoteTextHandler, SerializableStyle {
	/**
	 * The element type decides the source of bounds, title, paddings and file: type 9 values come
	 * from the ImageElement, and other values come from this span.
	 */
	public Element attachment;
	/**
	 * Filled in by loadBitmap. A zero width means the size is not known yet, because draw divides
	 * by imageWidth.
	 */
	private transient int imageHeight, imageWidth;
	private transient boolean highlighted = false;
	/**
	 * One shared matrix for all spans; it is reset with setScale before each use.
	 */
	private static Matrix scaleMatrix = new Matrix();
	public String fileName;
	/**
	 * Joined directly with fileName, so it must end with a path separator.
	 */
	private transient String basePath;

	/**
	 * Width in density-independent units: size 100 at density 2 gives getPixelWidth 200.
	 */
	int size;
	private int rotation;
	public float scale = 1;
	private boolean hidden, locked;
	private final transient int sizeHint;
	private final Paint.FontMetricsInt fontMetrics;
	/**
	 * True only while drawSpans is calling draw; with the thumbnail cache loaded, draw paints the
	 * bitmap only then.
	 */
	private static boolean drawingSpan;
	/**
	 * 0 means not checked yet, 1 means an animated image, and 2 means not animated; canHandle sets
	 * it once and reset forces 2.
	 */
	private transient int loadState = 0;

	private AttachmentSpan(String basePath, String fileName, Element attachment, int size, int rotation, float scale, boolean locked, boolean hidden, Paint.FontMetricsInt defFontMetricsInt, int sizeHint){
		this.basePath = basePath;
		this.fileName = fileName;
		this.attachment = attachment;
		this.size = size;
		this.rotation= rotation;
		this.scale = scale;
		this.locked = locked;
		this.hidden = hidden;
		this.fontMetrics = defFontMetricsInt;
		this.sizeHint = sizeHint;
	}
	public AttachmentSpan(String basePath, String fileName, Element attachment, int size) {
		this.basePath = basePath;
		this.fileName = fileName;
		this.attachment = attachment;
		this.size = size;
		this.fontMetrics = null;
		this.sizeHint = 0;
	}
	protected AttachmentSpan(int sizeHint, Paint.FontMetricsInt defFontMetricsInt){
		this.sizeHint = sizeHint;
		this.fontMetrics = defFontMetricsInt;
	}
	@Override
	public final SerializableStyle copy() {
		return duplicate();
	}

	/**
	 * Returns null on a cache miss whenever defaultSpacing is non-negative. In that case the image
	 * size is not read here.
	 */
	private CachedBitmap loadBitmap(){
		CachedBitmap bm = null;
		if(fileName != null){
			File f = new File(basePath + fileName);
			if(ThumbnailCache.loaded){
				bm = BitmapCache.INSTANCE.getCached(f.getName());
				if(bm == null){
					// With a non-negative default spacing, a miss returns at once and keeps
					// whatever size was recorded earlier.
					if(AppSettings.defaultSpacing >= 0)
						return bm;
					// only read the image size here, the thumbnail is loaded in the background
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(basePath + fileName, opt);
					imageWidth = opt.outWidth;
					imageHeight = opt.outHeight;
					// The caller gets null this time and draws a grey placeholder until the queued
					// refresh fills the cache.
					ThumbnailCache.getInstance().enqueue(new RefreshTask(f.getAbsolutePath()));
				} else{
					imageWidth = bm.bitmap.getWidth();
					imageHeight = bm.bitmap.getHeight();
				}
			} else{
				// With no thumbnail cache, a negative default spacing loads the file
				// synchronously, capped at the maximum bitmap size.
				if(AppSettings.defaultSpacing >= 0)
					bm = BitmapCache.INSTANCE.getCached(f.getName());
				else
					bm = BitmapCache.INSTANCE.load(f, Integer.MAX_VALUE, AppSettings.getMaxBitmapSize(), null);
				if(bm != null){
					imageWidth = bm.bitmap.getWidth();
					imageHeight = bm.bitmap.getHeight();
				}
			}
		}
		return bm;
	}
	@Override
	public final void markAll(FiiSpannableStringBuilder fsb, boolean b) {
		this.highlighted = b;
	}
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		// Skips drawing when the clip is at most scaleFactor wide.
		if(canvas.getClipBounds(TextSpanSerializer.tempRect) && TextSpanSerializer.tempRect.width() <= AppSettings.scaleFactor)
			return;
		// Held across loadBitmap and the shared matrix and paint changes.
		synchronized (BitmapCache.INSTANCE) {
			CachedBitmap bm = loadBitmap();
			if(bm != null || imageWidth != 0){
				// Maps image pixels to the target width: scale 1, size 100, density 2 and an image
				// 400 wide give 0.5.
				float sc = scale * size * AppSettings.density / imageWidth;
				Paint.FontMetricsInt fmi = fontMetrics != null ? fontMetrics : LineBitmapCache.getInstance().fontMetrics;
				float zoom = 1;
				// A non-negative defaultSpacing replaces the zoom outright. Otherwise the zoom
				// comes from this span's own font metrics, or from the global zoom percent (150
				// gives 1.5).
				if(AppSettings.defaultSpacing >= 0)
					sc *= zoom = AppSettings.defaultSpacing;
				else if(fmi != null){
					if(fontMetrics != null)
						zoom = fmi.top / -23.24f / AppSettings.density;
					else 
						zoom = LineBitmapCache.getInstance().zoomPercent / 100.0f;
					sc *= zoom;
				}
				// The size is known but no bitmap is available, so the placeholder covers exactly
				// the area the image will take.
				if(bm == null){
					Paints.solidFillPaint.setColor(0xff808080);
					canvas.drawRect(x, y - getPixelHeight() * zoom * scale, x + (int)(zoom * (size * AppSettings.density * scale)), y, Paints.solidFillPaint);
				} else {
					if(drawingSpan || !ThumbnailCache.loaded){
						scaleMatrix.setScale(sc, sc);
						// Places the scaled image so that its bottom edge sits on y.
						scaleMatrix.postTranslate(x, y - getPixelHeight() * zoom * scale);
						canvas.drawBitmap(bm.bitmap, scaleMatrix, Paints.blurPaint);
					}
					// The translucent overlay set by markAll is drawn only for attachments that
					// are not image elements.
					if(highlighted && !(attachment instanceof ImageElement)){
						Paints.solidFillPaint.setColor(0x80808080);
						canvas.drawRect(x, y - getPixelHeight() * zoom * scale, x + (int)(zoom * (size * AppSettings.density * scale)), y, Paints.solidFillPaint);
					}
				}
			}
		}
	}
	/**
	 * Keeps the aspect ratio at the width size times density. A 400x300 bitmap with size 100 at
	 * density 2 gives 150. With no bitmap it uses the recorded size, and with nothing recorded it
	 * uses a square.
	 */
	public final int getPixelHeight() {
		synchronized (BitmapCache.INSTANCE) {
			CachedBitmap bm = loadBitmap();
			return bm == null ? imageWidth > 0 ? (int)(imageHeight * size * AppSettings.density / imageWidth) : (int)(size * AppSettings.density) : (int)(bm.bitmap.getHeight() * size * AppSettings.density / bm.bitmap.getWidth());
		}
	}
	@Override
	public final void applyParagraph(FiiNote h, FiiSpannableStringBuilder ssb, NoteDocument doc){
		ElementLayer l = new ElementLayer();
		l.add(attachment);
		// cutTo makes the same call with true as the last argument.
		h.editor.drawHandler.processAndSave(doc, l, false);
	}
	public final void cutTo(FiiNote h, NoteDocument doc){
		ElementLayer l = new ElementLayer();
		l.add(attachment);
		h.editor.drawHandler.processAndSave(doc, l, true);
	}
	@Override
	public final void applyAll(FiiNote h, FiiSpannableStringBuilder ssb, boolean refresh){
		float sc = AppSettings.editorState.scaleFor(h.zoomLevel);
		// Counts the extra text lines the scaled image covers. With a scale factor of 1, height
		// 150, scale 1 and line height 40, (150-1)/40 gives 3. That inserts three newlines, the
		// placeholder character and a final newline.
		int N = (int)((sc * getPixelHeight() * scale - 1.0f) / h.editor.getLineHeight());
		FiiSpannableStringBuilder n;
		if(N > 0){
			char[] ch = new char[N + 2];
			for(int i = 0 ; i < N ; i++)
				ch[i] = '\n';
			ch[N] = (char)0xfffc;
			ch[N+1] = '\n';
			n = new FiiSpannableStringBuilder(new String(ch));
		} else
			n = new FiiSpannableStringBuilder("\n" + (char)0xfffc + "\n");
		AttachmentSpan d = duplicate();
		// The copy covers only the placeholder, which is the second-to-last character.
		n.setSpan(d, n.length() - 2, n.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		h.editor.menuHandler.insert(n, false, !refresh);
		if(refresh)
			d.refresh(h, ssb);
	}
	@Override
	public final void refresh(FiiNote h, FiiSpannableStringBuilder ssb){
		if(canApply(h, ssb))
			h.editor.menuHandler.refresh();
	}
	public final boolean showContextMenu(FiiNote h){
		((FiiNote)h).pendingAttachment = this;
		h.contextSpan = null;
		h.openContextMenu(h.editor);
		return true;
	}
	@Override
	public final void reset() {
		loadState = 2;
	}
	@Override
	public final boolean canApply(FiiNote h, FiiSpannableStringBuilder ssb) {
		int start = ssb.getSpanStart(this);
		if(start == -1)
			return false;
		int end = start + 1;
		float sc = AppSettings.editorState.scaleFor(h.zoomLevel);
		// One more than the count in applyAll: the same 150-pixel image gives (149/40)+1, which is
		// 4 lines, including the image's own line.
		int N = (int)((sc * getPixelHeight() * scale - 1.0f) / h.editor.getLineHeight() + 1.0f);
		if(N > 1){
			// Walks backwards while skipping spaces and tabs. It stops at the Nth newline, with
			// start just after it. At the first other character it stops with start just after the
			// nearest newline seen, or unchanged if none was seen. If the walk runs off the front,
			// start becomes 0.
			int i = start - 1, k = -1, K = 0;
			for(; i >= 0 ; i--){
				char c = ssb.charAt(i);
				if(c == ' ' || c == '\t');
				else if(c == '\n'){
					if(++K == N){
						start = i + 1;
						break;
					}
					k = i;
				} else {
					start = k != -1 ? k + 1 : start;
					break;
				}
			}
			if(i < 0)
				start = 0;
		}
		if(start == -1 || start == end)
			return false;
		// Selects the blank lines above the image together with its placeholder character.
		Selection.setSelection(ssb, start, end);
		return true;
	}
	@Override
	public final boolean canHandle(NoteDocument doc) {
		// Checked only once; after that the cached state answers.
		if(loadState == 0){
			File f = getFile(doc);
			if(f != null && f.getName().endsWith(".jpg") && CommonUtils.isGifFile(f))
				loadState = 1;
			else
				loadState = 2;
		}
		return loadState == 1;
	}
	@Override
	public final int getTypeId() {
		return Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
	}
	@Override
	public final RectF getBounds() {
		// Non-image attachments report a rectangle at the origin, using the span's pixel size.
		return attachment.type == 9 ? ((ImageElement)attachment).getBounds() : new RectF(0, 0, getPixelWidth(), getPixelHeight());
	}
	@Override
	public final String getTitle() {
		return attachment.type == 9 ? ((ImageElement)attachment).getTitle() : fileName;
	}
	@Override
	public final String getSubtitle() {
		return attachment.type == 9 ? ((ImageElement)attachment).getSubtitle() : null;
	}
	@Override
	public final void setVisible(boolean b){
		this.locked = b;
	}
	@Override
	public final float getPaddingLeft() {
		return attachment.type == 9 ? ((ImageElement)attachment).getPaddingLeft() : getPixelWidth();
	}
	@Override
	public final float getPaddingRight() {
		return attachment.type == 9 ? ((ImageElement)attachment).getPaddingRight() : 0;
	}
	@Override
	public final float getPaddingBottom() {
		return attachment.type == 9 ? ((ImageElement)attachment).getPaddingBottom() : 0;
	}
	@Override
	public final float getPaddingTop() {
		return attachment.type == 9 ? ((ImageElement)attachment).getPaddingTop() : getPixelHeight();
	}
	@Override
	public final void setSelecting(boolean sel) {
		this.hidden = sel;
	}
	@Override
	public final void setPressed(boolean b) {
	}
	@Override
	public final void setFocused(boolean b) {
	}
	@Override
	public final void draw3(Context h, BrushRegistry r, Canvas canvas, String base_note, String owner_note) {
		// Type 9 elements draw themselves. Other attachments draw the cached bitmap at the canvas
		// origin, scaled to the pixel width.
		if(attachment.type == 9){
			((ImageElement)attachment).draw3(h, r, canvas, base_note, owner_note);
		} else {
			synchronized (BitmapCache.INSTANCE) {
				CachedBitmap bm = loadBitmap();
				if(bm != null) {
					float sc = (float)size * AppSettings.density / bm.bitmap.getWidth();
					scaleMatrix.setScale(sc, sc);
					canvas.drawBitmap(bm.bitmap, scaleMatrix, Paints.blurPaint);
				}
			}
		}
	}
	@Override
	public final void setOffset(int p) {
		this.rotation = p;
	}
	@Override
	public final void transformByScale(float p, Matrix m) {
		// Only the scale factor is stored; the matrix is not used.
		scale = p;
	}
	@Override
	public final void applyMatrix(Matrix m) {
		// Restores rotation, scale and both flags to their defaults; the matrix is not used.
		rotation = 0;
		scale = 1;
		locked = hidden = false;
	}
	@Override
	public final void setIndex(int id) {
	}
	public final int getPixelWidth(){
		return (int)(size * AppSettings.density);
	}
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// The width is the zoomed pixel width plus a share of the line height taken from
		// sizeSteps[0] as a percent. With a zoom of 1, size 100, density 2, a metrics span of 30
		// and a step of 10, that is 200 + 3 = 203.
		Paint.FontMetricsInt fmi = fontMetrics != null ? fontMetrics : LineBitmapCache.getInstance().fontMetrics;
		if(fmi != null){
			float zoom = 1;
			if(fontMetrics != null){
				zoom = fmi.top / -23.24f / AppSettings.density;
			} else 
				zoom = LineBitmapCache.getInstance().zoomPercent / 100.0f;
			
			if(fm != null){
				// The caller's metrics take the reference metrics times scale, so a scaled span
				// also changes the line height.
				fm.ascent = fm.top = (int)(fmi.top * scale);
				fm.descent = fm.bottom = (int)(fmi.bottom * scale);
			}
			return (int)(zoom * (size * AppSettings.density * scale) + (fmi.bottom - fmi.top) * AppSettings.sizeSteps[0] / 100.0f);
		}
		// Without any font metrics, the width is the plain pixel width times scale.
		return (int)(size * AppSettings.density * scale);
	}
	@Override
	public final File getFile(NoteDocument doc) {
		return attachment.type == 9 ? ((ImageElement)attachment).getFile(doc) : new File(basePath + fileName);
	}
	public final void setBasePath(String notesDir, String noteName) {
		// If either argument is null, the current base path is kept.
		if(notesDir != null && noteName != null)
			basePath = NoteDocument.getAttachmentDir(notesDir, noteName);
	}
	@Override
	public final int getCode() {
		return 90;
	}
	@Override
	public final int getState() {
		// Truncates, while write rounds: a scale of 0.999 reads back as 99 here but is written as
		// 100.
		return (int)(scale * 100);
	}
	@Override
	public final int read(String base_path, String note_name, int opt, boolean keep_id, PackedReader r, LoadRequest request, int[] dry_run) throws IOException{
		// Fields must be read in the exact order write emits them. The first value chooses the
		// mode passed to Element.readElement.
		int cs = r.readOffsetChar();
		scale = r.readOffsetChar() / 100.0f;
		int ls = r.readOffsetChar();
		// Flag bits: 1 is locked, 2 is hidden, and 32 means a 24-bit rotation follows.
		locked = (ls & 1) == 1;
		hidden = (ls & 2) == 2;
		// bit 32: a rotation value follows
		if((ls & 32) == 32)
			rotation = CommonUtils.readInt24(r);
		size = r.readOffsetChar();
		fileName = r.readShortString();
		
		attachment = (Element) Element.readElement(cs == 1 ? 1 : 0, base_path, note_name, r, opt, keep_id, request, new float[9], sizeHint, fontMetrics);
		// A base path is set only when a base path was given and either a file name exists or the
		// element references files.
		if((fileName != null || ElementLayer.collectFiles(attachment, null, false, null, true)) && base_path != null){
			if(note_name != null){
				NoteEntry e = NoteRegistry.findNote(base_path, NoteRegistry.storeOf(note_name));
				// With a note name, the path goes under the notes directory in the note's
				// registered folder, using the unfiled folder when the registry has no entry.
				// Without a note name, it goes under the temp show directory.
				basePath = PathUtils.getNotesPath() + NoteRegistry.baseDirOf(e == null ?  "##notes/##unfiled" : e.folder) + base_path + ".notz/" + "attach/";
			} else
				basePath = PathUtils.getTempPath() + "show/" + base_path + ".notz/" + "" + "attach/";
		}
		return 0;
	}
	@Override
	public final void write(PackedWriter w) throws IOException {
		w.writeShort(1);
		// Rounds the scale to the nearest percent.
		w.writeShort((int)(0.5f + scale * 100));
		int sc = (locked ? 1 : 0);
		if(hidden)
			sc |= 2;
		// Sets bit 32 only for a non-zero rotation, so read knows whether a rotation value
		// follows.
		w.writeShort(sc | (rotation == 0 ? 0 : 32));
		if(rotation != 0)
			CommonUtils.writeInt24(w, rotation);
		w.writeShort(size);
		w.writeShortString(fileName);
		
		float[] tmp = new float[9];
		// The element's type is written before its own data.
		w.writeShort(attachment.type);
		attachment.write(w, tmp);
	}
	public final AttachmentSpan duplicate(){
		// The new span refers to the same attachment element, so changes to that element affect
		// both spans.
		return new AttachmentSpan(basePath, fileName, attachment, size, rotation, scale, locked, hidden, fontMetrics, sizeHint);
	}
	@Override
	public final boolean isReady() {
		return false;
	}
	@Override
	public final boolean isEditable() {
		return hidden;
	}
	@Override
	public final boolean isSelecting() {
		return locked;
	}
	@Override
	public final boolean isScrolling() {
		return false;
	}
	public final void handleClick(View p) {
		Context c;
		// Finds the owning FiiNote through a TextBox's note or an Editor's host. Other views and
		// other contexts do nothing.
		if(p instanceof TextBox)
			c = ((TextBox)p).note;
		else if(p instanceof Editor)
			c = (Context)((Editor)p).host;
		else return;
		if(!(c instanceof FiiNote))
			return;
		FiiNote h = (FiiNote)c;
		if(!isVideoOrGroupHasVideo())
			showContextMenu(h);
		else {
			synchronized (BitmapCache.INSTANCE) {
				// A video attachment whose bitmap is not available yet ignores the tap.
				if(loadBitmap() == null)
					return;
			}
			CommonUtils.saveAndRun(h, new AttachmentRedrawTask(this, h), false);
		}
	}
	@Override
	public final void invalidateLayout() {
	}
	public final boolean isVideoOrGroupHasVideo(){
		// type 9 is an ImageElement, type 60 a GroupElement
		if(attachment.type == 9)
			return true;
		else if(attachment.type == 60){
			// Only direct children are checked; nested groups are not searched.
			for(Element e : ((GroupElement)attachment).children)
				if(e.type == 9)
					return true;
		}
		return false;
	}
	public static void drawSpans(Canvas canvas, Spannable spn, AttachmentSpan[] spans, Layout layout, int x, int y, float zoom){
		if(layout == null || !canvas.getClipBounds(Paints.bounds))
			return;
		int baseline, start;
		float lh, sx;
		for(AttachmentSpan as : spans) {
			// Skips the span whose media MediaDrawer is currently showing.
			if(MediaDrawer.sharedItem == as)
				continue;
			start = spn.getSpanStart(as);
			if(start != -1){
				baseline = layout.getLineBaseline(layout.getLineForOffset(start));
				// lh is the image's top edge in layout coordinates; spans lying wholly outside the
				// clip are skipped.
				lh = baseline - as.getPixelHeight() * zoom * as.scale;
				if(lh + y >= Paints.bounds.bottom || baseline + y <= Paints.bounds.top)
					continue;
				sx = 0;
				try {
					sx = layout.getPrimaryHorizontal(start);
				} catch (Exception e){
				}
				// Turned on only for this call, so draw paints the bitmap instead of only the
				// highlight.
				drawingSpan = true;
				// The text and paint are passed as null; draw takes its position only from the x,
				// top and y arguments.
				as.draw(canvas, null, start, start + 1, x + sx, y + (int)lh, y + baseline, baseline + y, null);
				drawingSpan = false;
			}
		}
	}	
}
