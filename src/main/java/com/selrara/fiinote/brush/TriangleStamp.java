/*
 * Stamps a short line along a stroke with a filled triangle beside it, both turned to the stroke
 * direction and sized by the segment length cos. The line always has one fixed colour. The
 * triangle takes one of six colours picked by scheme, which must therefore be 0 to 5.
 */
package com.selrara.fiinote.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.config.AppSettings;

public final class TriangleStamp extends StampedStrokeBrush {
	
	private static final float[] scales = { 1, 1, 1, 1, 1, 1 };
	private static final int[] colors = { -5197457, -2255756, -14307425,
			-4892366, -11244677, -16734029 };
	
	/**
	 * Created on the first drawStamp and rewound before each shape.
	 */
	private Path path;
	
	public TriangleStamp() {
		super(16);
	}
	
	@Override
	public final float getSize(Element element) {
		return 16 * AppSettings.density;
	}
	
	@Override
	protected final float[] getStampScales() {
		return scales;
	}
	
	@Override
	protected final float getStampGap() {
		return 0;
	}
	
	@Override
	protected final void drawStamp(Canvas canvas, int scheme, float x, float y, float cos, float sin, float rotation) {
		if (path == null)
			path = new Path();

		// save and restore keep this stamp's translation and rotation from reaching later drawing.
		canvas.save();

		canvas.translate(x - cos / 2, y - sin / 2);
		// Turns radians into degrees plus 180°, pivoting in the translated frame.
		canvas.rotate((180 + rotation * 180 / 3.14159f) , cos / 2, cos / 2);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(-9336750);
		// At least 1 px; e.g. 0.6 at density 2 becomes 1.
		paint.setStrokeWidth(Math.max(0.3f * AppSettings.density, 1));

		path.rewind();
		path.moveTo(0, AppSettings.density);
		path.lineTo(cos, AppSettings.density);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colors[scheme]);

		path.rewind();
		path.moveTo(AppSettings.density, AppSettings.density * 3);
		path.lineTo(cos - AppSettings.density, AppSettings.density * 3);

		// The apex height is the base (cos minus 2 dp) divided by 1.1547, i.e. multiplied by √3/2,
		// which gives an equilateral triangle.
		path.lineTo(cos / 2, AppSettings.density * 3
				+ (cos - AppSettings.density - AppSettings.density) / 1.1547f);
		path.lineTo(AppSettings.density, AppSettings.density * 3);

		canvas.drawPath(path, paint);

		canvas.restore();
	}
}
