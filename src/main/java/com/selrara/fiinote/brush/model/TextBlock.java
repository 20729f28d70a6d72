/*
 * Places a block of styled text on the page using a width, a height and a transform matrix instead
 * of point data. read and write exchange a density-independent size, a flag value, an optional
 * matrix and the spanned text. updateBounds maps the local box through the matrix and rebuilds the
 * outline Path. buildLayout turns the text into a Layout at a given draw scale and reuses it until
 * the scale or width changes or resetCache is called. translate, setTransform and applyMatrix all
 * edit the matrix and then bring the bounds and outline back in line with it.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextPaint;

import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.TextSpanSerializer;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public final class TextBlock extends Element {
	/**
	 * cachedScale and cachedWidth are the inputs of the last built layout; if either differs from
	 * the current call, the layout is rebuilt.
	 */
	private transient float cachedScale;
	private transient int cachedWidth;
	private transient Layout layout; 
	/**
	 * Sizes are in pixels and are saved divided by density.
	 */
	public int width, height;
	public boolean flipped, wrapped;
	public FiiSpannableStringBuilder text; 
	public Path outline;
	
	public Layout buildLayout(final float drawScale, boolean rebuild,
			int mode, TextPaint paint) {
		// The layout width is width times scale, rounded; for example, 300 at scale 1.5 gives 450.
		if (cachedScale != drawScale || cachedWidth != width) {
			paint.linkColor = AppSettings.getInstance(null).linkColor;
			cachedScale = drawScale;
			cachedWidth = width;
			// The text size is 22 density-independent units multiplied by drawScale.
			paint.setTextSize(AppSettings.density * 22 * drawScale);
			paint.setColor(Paints.colorFg);
			// text must be non-null here; if it has no line height, it gets the factory default
			// before layout.
			if(text.getLineHeight() == null)
				text.setLineHeight(FiiEditableFactory.lineHeight);
			layout = MyStaticLayout.newStaticLayout(text, paint,
					(int) (cachedWidth * drawScale + 0.5F),
					Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[mode], 0.0F,
					true, rebuild);
		}
		return layout;
	}

	private void updateOutline() {
		outline.rewind();
		// A flipped block extends to the left of its origin, so the box runs from -width to 0.
		if(flipped)
			outline.addRect(-width, 0, 0, height, Path.Direction.CCW);
		else
			outline.addRect(0, 0, width, height, Path.Direction.CCW);
		// The outline is built in local space and then transformed, so it follows rotation and
		// scale, unlike the axis-aligned bounds.
		outline.transform(matrix); 
	}
	
	public TextBlock(Path outline) {
		super(40);
		this.outline = new Path();
		// The given Path is used as it is; without one, the empty Path is kept.
		if (null != outline)
			this.outline = outline;
	}

	@Override
	public Element create(Context context,String path, String name) {
		TextBlock tb = new TextBlock(new Path(outline));
		// The text is copied through SpanUtils with the target path and name; size, flip, matrix
		// and bounds are copied by value.
		tb.text = text==null?null:SpanUtils.copy(text, 0, text.length(), path, name,0);
		tb.width = width;
		tb.height = height;
		tb.flipped = flipped;
		tb.matrix.set(matrix);
		tb.bounds = new RectF(bounds);
		return tb;
	}

	@Override
	public final void translate(float x, float y) {
		// The bounds shift directly, while the outline is rebuilt from the moved matrix.
		matrix.postTranslate(x, y);
		bounds.offset(x, y);
		updateOutline();
	}

	@Override
	public final void setTransform(float scale, float rotation, float offsetX,
			float offsetY, float pivotX, float pivotY, Matrix another) {
		// The operations are post-applied, so they act after the existing transform: scale,
		// rotate, then translate around the pivot.
		matrix.postScale(scale, scale, pivotX, pivotY);
		matrix.postRotate(rotation, pivotX, pivotY);
		matrix.postTranslate(offsetX, offsetY);
		updateBounds();
	}

	@Override
	public void read(int version, String path, String name, PackedReader stream,
                     int docVersion, boolean dropText, LoadRequest dispatcher, float[] headerBuf,
                     int headerLen, Paint.FontMetricsInt fontMetricsCache) throws IOException {
        // Stored sizes are density-independent and are scaled back to pixels here.
        width = (int) (stream.readOffsetChar() * AppSettings.density);
		height = (int) (stream.readOffsetChar() * AppSettings.density);
        int flags = stream.readOffsetChar();
		flipped = (flags & 1) == 1;
		wrapped = (flags & 4) == 4;
		// any of these flags means a color and a scaled value follow, which are skipped
		if ((flags & 8) == 8 || (flags & 16) == 16 || (flags & 32) == 32) {
			CommonUtils.readInt(stream);
			CommonUtils.readScaledFloat(stream);
		}
		// Bit 2 means a matrix follows; otherwise matrix is left as it was.
		if ((flags & 2) == 2)
			readMatrix(version, stream, matrix, headerBuf);
		text = TextSpanSerializer.readSpannedTextAt(path, name,stream,docVersion,dropText,dispatcher, headerLen,fontMetricsCache,null);
		updateBounds();
	}

	@Override
	public final void applyMatrix(boolean horzF, float x1, float y1, Matrix matrix) {
		// The matrix is mirrored here, then bounds and outline are recomputed from it.
		if (horzF)
			this.matrix.postScale(-1, 1, x1, y1);
		else
			this.matrix.postScale(1, -1, x1, y1);
		updateBounds();
	}

	@Override
	public final void copyFrom(Element anotherE) {
		// Fields are swapped, not copied, so another ends up holding this block's previous state
		// and nothing is allocated.
		TextBlock another = (TextBlock) anotherE;
		Path path = outline;
		outline = another.outline;
		another.outline = path;
		FiiSpannableStringBuilder str = text;
		text = another.text;
		another.text = str;
		int i = width;
		width = another.width;
		another.width = i;
		i = height;
		height = another.height;
		another.height = i;
		boolean f = flipped;
		flipped = another.flipped;
		another.flipped = f;
		f = wrapped;
		wrapped = another.wrapped;
		another.wrapped = f;
		Matrix m = matrix;
		matrix = another.matrix;
		another.matrix = m;
		RectF r = bounds;
		bounds = another.bounds;
		another.bounds = r;
	}

	@Override
	public final float[] getPoints() {
		// A text block has no point data.
		return null;
	}

	@Override
	public final void write(PackedWriter stream, float[] headBuf) throws IOException {
        // Dividing by density truncates: width 301 at density 2 is written as 150 and read back as
        // 300.
        stream.writeShort((int) (width / AppSettings.density));
        stream.writeShort((int) (height / AppSettings.density));
		int saveCode = 0;
		if (flipped)
			saveCode = 1;
		if (wrapped)
			saveCode |= 4;
		// The matrix is stored only when it is not identity, and the flag tells read whether to
		// expect it.
		if (!matrix.isIdentity())
			saveCode |= 2;
		stream.writeShort(saveCode);
		if (2 == (saveCode & 2))
			writeMatrix(stream, matrix, headBuf);
        TextSpanSerializer.writeSpannedTextSized(stream, text, false);
    }

	public final void compactText() {
		if (null != text) {
			text.compact();
		}
	}

	public final void resetCache() {
		// Zero forces buildLayout to rebuild on its next call with any non-zero scale.
		cachedScale = 0;
	}

	public final void updateBounds() {
		// With zero width, the bounds are emptied and the outline is left unchanged.
		if (width == 0)
			bounds.setEmpty();
		else {
			bounds.left = flipped ? -width : 0;
			bounds.top = 0;
			bounds.right = flipped ? 0 : width;
			bounds.bottom = height;
			// mapRect gives the axis-aligned box around the transformed rectangle.
			matrix.mapRect(bounds);
			updateOutline();
		}
	} 
}
