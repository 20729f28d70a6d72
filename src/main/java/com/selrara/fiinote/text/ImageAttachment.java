/*
 * Inline span that paints an image file from the shared BitmapCache, resting on the text baseline
 * and scaled by its own scale and the text zoom factor. getSize and draw both load the bitmap
 * under the BitmapCache lock and derive the same factor, from their own or LineBitmapCache
 * metrics, so the reserved width and the painted image agree. read restores scale, flags, an
 * optional value and a file name, then rebuilds a full attachment path from the note folder. write
 * stores only the file name, and resolvePath can later move the path to another note's attachment
 * directory.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.File;
import java.io.IOException;

public final class ImageAttachment extends BaseReplacementSpan implements TextHost, ZoomTarget, SerializableStyle{
	/**
	 * Shared scratch matrix; draw only touches it while holding the BitmapCache lock.
	 */
	private static Matrix mx = new Matrix();

	private final transient int index;
    /**
     * Image scale relative to natural size, stored as a percent, so 1.25 is written as 125.
     */
    private float scale = 1f;

    private int extraValue;
    private boolean flagOne, flagTwo;

	private String path;
	private final Paint.FontMetricsInt fontMetrics;
	
	protected ImageAttachment(int count, Paint.FontMetricsInt fontMetrics){
		this.index = count;
		this.fontMetrics = fontMetrics;
	}
	
	public ImageAttachment(String p){
		this.path = p;
		this.index = 0;
		this.fontMetrics = null;
	}
	
	private ImageAttachment(String path, int extraValue, float scale, boolean flagOne, boolean flagTwo, Paint.FontMetricsInt fontMetrics, int index){
		this.path = path;
		this.index = index;
        this.extraValue = extraValue;
        this.scale = scale;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
		this.fontMetrics = fontMetrics;
	}
	
	/**
	 * Natural width: bitmap width times its sample size times density, so a 200 px bitmap sampled
	 * at 2 on density 1.5 gives 600. Returns 0 when the load yields null.
	 */
	private int getPixelWidth(){
        synchronized(BitmapCache.INSTANCE){
	        CachedBitmap bitmap = loadBitmap();
	        if(bitmap == null)
	        	return 0;
	        return (int)(bitmap.bitmap.getWidth() * bitmap.sampleSize * AppSettings.density);
        }
	}
	
	private int getPixelHeight(){
        synchronized(BitmapCache.INSTANCE){
	        CachedBitmap bitmap = loadBitmap();
	        if(bitmap == null)
	        	return 0;
	        return (int)(bitmap.bitmap.getHeight() * bitmap.sampleSize * AppSettings.density);
        }
	}

    private CachedBitmap loadBitmap(){
        return BitmapCache.INSTANCE.load(new File(path), Integer.MAX_VALUE, AppSettings.getMaxBitmapSize(), null);
    }
    
    @Override
	public final void transformByScale(float scale, Matrix m) {
		this.scale = scale;
	}
	
    @Override
    public final void draw(Canvas canvas, CharSequence text,
            int start, int end, float x, 
            int top, int y, int bottom, Paint paint) {
		if(canvas.getClipBounds(TextSpanSerializer.tempRect) && TextSpanSerializer.tempRect.width() <= AppSettings.scaleFactor)
			return;
        // Holds the cache lock across load and draw so the bitmap and the static mx stay
        // consistent; getPixelHeight re-enters the same lock, which Java's reentrant monitors
        // allow.
        synchronized(BitmapCache.INSTANCE){
	        CachedBitmap bitmap = loadBitmap();
	        if(bitmap == null)
	        	return;
	        // Multiplying by sampleSize brings a subsampled bitmap back to its natural size before
	        // user scale and density apply.
	        float xScale = scale * AppSettings.density * bitmap.sampleSize;
	        float dx = 0f;
	        Paint.FontMetricsInt fm=fontMetrics==null?LineBitmapCache.getInstance().fontMetrics:fontMetrics;
	        float factor = 1f;
	        if(fm != null){
	        	if(fontMetrics != null)
	        		factor = (fm.top / -23.24f / AppSettings.density);
	        	else
                    factor = LineBitmapCache.getInstance().zoomPercent / 100f;
	        	xScale *= factor;
	        	// Left inset is one third of the extra line-height gap that getSize reserves.
	        	dx = (fm.bottom-fm.top)*AppSettings.sizeSteps[0]/100f/3f;
	        }
	        mx.setScale(xScale, xScale);
	        // Shifts the image up by its scaled height so its bottom edge rests on baseline y.
	        mx.postTranslate(x + dx, y - factor * getPixelHeight() * scale);
	        canvas.drawBitmap(bitmap.bitmap, mx, Paints.blurPaint);
        }
    }

    @Override
    public final int getSize(Paint paint, CharSequence text,
            int start, int end, Paint.FontMetricsInt fm) {
        Paint.FontMetricsInt i=fontMetrics==null?LineBitmapCache.getInstance().fontMetrics:fontMetrics;
        if(i != null){
        	float factor;
        	if(fontMetrics != null)
            	factor = (i.top / -23.24f / AppSettings.density);
            else
                factor = LineBitmapCache.getInstance().zoomPercent / 100f;
        	if(fm!=null){
        		// The line extent grows with the image; scale 2 doubles the reported top and
        		// bottom.
        		fm.ascent = fm.top = (int)(i.top * scale);
        		fm.descent = fm.bottom = (int)(i.bottom * scale);
        	}
           // Scaled image width plus a gap of sizeSteps[0] percent of the line height.
           return (int)(factor * (getPixelWidth() * scale) + (i.bottom-i.top)*AppSettings.sizeSteps[0]/100f);
        }else
        	return (int)(getPixelWidth() * scale);
    }
    
    @Override
	public final void setFocused(boolean highlighted) {}

    @Override
    public final void setPressed(boolean highlighted) {} 

	@Override
	public final void setSelecting(boolean highlighted) {
        flagTwo = highlighted;
	}

	/**
	 * isSelecting and isEditable both report flagTwo, the value setSelecting sets.
	 */
	@Override
	public final boolean isSelecting() {
		return flagTwo;
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final boolean isEditable() {
		return flagTwo;
	}


    @Override
    public final void setIndex(int index) { }


	@Override
	public final boolean isScrolling() {
		return false;
	}

	@Override
	public final void invalidateLayout() {}

	@Override
	public final int getCode() {
		return 117;
	}
	

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final SerializableStyle copy() {
		return new ImageAttachment(path, extraValue, scale, flagOne, flagTwo, fontMetrics, index);
	}

	@Override
	public final int read(String path, String book, int file, boolean loadPreviewData, PackedReader buffer, LoadRequest request, int[] unlinkedOffsets) throws IOException {
        // Layout: scale percent, flag char (0x1, 0x2, 0x20 as in write), optional value, then a
        // short string. ln counts units read: 2 fixed, 3 for the value, and 1 plus the string
        // length for the path.
        scale = buffer.readOffsetChar() / 100f;
        int c = buffer.readOffsetChar();
        this.flagOne = (c&0x1) == 0x1;
        this.flagTwo = (c&0x2) == 0x2;
        int ln = 2;
        if((c&0x20) == 0x20) {
            ln += 3;
            extraValue = CommonUtils.readColor(buffer);
        }
		this.path = buffer.readShortString();
        ++ln;
        // this.path now holds only the file name; from here a bare path is the method parameter,
        // not the field, and it forms the <path>.notz directory.
        if(this.path != null){
            ln += this.path.length();
            this.path = CommonUtils.getFileNameFromPath(this.path);
            if(path != null){
                // With a book, the file resolves under the note's folder in the notes root;
                // without one, it resolves under the temp show/<path>.notz/attach/ directory.
                if(book != null){
                    NoteEntry entry = NoteRegistry.findEntry(path, NoteRegistry.parseFolder(book));
                    // Notes missing from the registry fall back to the ##notes/##unfiled folder.
                    String folder = entry == null ? "##notes/##unfiled" : entry.folder;
                    String dir = PathUtils.getNotesRoot() + NoteRegistry.toFolderDir(folder);
                    String noteDir = path + ".notz/";
                    this.path = dir + noteDir + "attach/" + this.path;
                }else
                    this.path = PathUtils.getTempPath() + "show/" + path + ".notz/attach/" + this.path;
            }
        }
		return ln;
	}

	@Override
	public final int getState() {
		// Truncated percent, unlike write, which rounds: scale 1.237 gives 123 here but 124 in the
		// stream.
		return (int)(100f * scale);
	}

	@Override
	public final void setVisible(boolean visible) {
        this.flagOne = visible;
	}

	@Override
	public final void setOffset(int offset) {
		extraValue = offset;
	}

	/**
	 * File name only, which is what write stores; null when no path is set.
	 */
	public final String getPath() {
		return path == null ? null : CommonUtils.getFileNameFromPath(path);
	}

	@Override
	public final void write(PackedWriter buffer) throws IOException {
        // Rounded to the nearest percent; read divides by 100 to restore it.
        buffer.writeShort((int)(100f * scale + .5f));
        {
            int c = 0;
            if(flagOne)
                c |= 0x1;
            if(flagTwo)
                c |= 0x2;
            if(extraValue != 0)
                c |= 0x20;
            buffer.writeShort(c);
        }
        if(extraValue != 0)
            CommonUtils.writeInt24(buffer, extraValue);
		// The directory is dropped here; read or resolvePath must rebuild it from the owning note.
		buffer.writeShortString(getPath());
	}

   @Override
   public final void applyMatrix(Matrix m) {
		// Ignores the matrix, returns to natural size and clears the flags and value.
		extraValue = 0;
		scale = 1f;
        flagOne = flagTwo = false;
   }


	/**
	 * Rebases the stored file name onto the attachment directory for file and usePath; does
	 * nothing if either is null.
	 */
	public final void resolvePath(String file, String usePath) {
		if(file != null && usePath != null)
			path = NoteDocument.getAttachmentDir(file, usePath) + CommonUtils.getFileNameFromPath(path);
	}
}
