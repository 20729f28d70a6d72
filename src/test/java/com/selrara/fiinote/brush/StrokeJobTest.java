package com.selrara.fiinote.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.StringReader;
import java.io.StringWriter;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StrokeJobTest {

	private static Element stroke(Brush tool, Canvas layer, float x0, float y0, float x1, float y1) {
		Element e = tool.createElement(0xFF2040C0, new float[12], 1f);
		tool.isHitAt(e, x0, y0, 0, 1f);
		Rect dirty = new Rect();
		dirty.right = Integer.MIN_VALUE;
		for (int i = 1; i < 10; i++) {
			tool.isInArea(e, false, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0, dirty, layer, new Path(), 1f);
		}
		tool.isInRegion(e, false, x1, y1);
		return e;
	}

	@Test
	public void penAndBrushStrokesAreDrawnErasedAndKeptAfterSaveAndReopen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BrushRegistry registry = BrushRegistry.DEFAULT_INSTANCE;
		registry.applyColors(context, new BrushPrefs(context));
		Bitmap page = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(page);
		Canvas scratch = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));

		Brush pen = (Brush) registry.getTool(1);
		Brush brush = (Brush) registry.getTool(5);
		Element penStroke = stroke(pen, scratch, 20, 50, 180, 50);
		Element brushStroke = stroke(brush, scratch, 20, 150, 180, 150);
		pen.drawTextWithFlag(context, registry, canvas, penStroke, new Path(), 1f, null, null, false, 0, false);
		brush.drawTextWithFlag(context, registry, canvas, brushStroke, new Path(), 1f, null, null, false, 0, false);
		assertNotEquals(0, page.getPixel(100, 50));
		assertNotEquals(0, page.getPixel(100, 150));

		// The eraser paints transparent pixels over what is under its stroke.
		EraserTool eraser = registry.eraserTool;
		eraser.setWidth(30);
		Element rub = stroke(eraser, scratch, 20, 50, 180, 50);
		eraser.drawTextWithFlag(context, registry, canvas, rub, new Path(), 1f, null, null, false, 0, false);
		assertEquals(0, page.getPixel(100, 50));
		assertNotEquals(0, page.getPixel(100, 150));

		ElementLayer layer = new ElementLayer();
		layer.add(penStroke);
		layer.add(brushStroke);
		StringWriter saved = new StringWriter();
		PackedWriter out = new PackedWriter(saved);
		layer.write(out, null);
		out.flush();

		ElementLayer reopened = new ElementLayer();
		reopened.read(null, null, new PackedReader(new StringReader(saved.toString())), null, 0, false, null, 0, null);
		assertEquals(2, reopened.size);
		PathShape first = (PathShape) reopened.head;
		PathShape second = (PathShape) first.next;
		assertEquals(penStroke.type, first.type);
		assertEquals(brushStroke.type, second.type);
		assertEquals(((PathShape) penStroke).pointCount, first.pointCount);
		assertEquals(((PathShape) brushStroke).color, second.color);
		assertTrue(first.bounds.contains(100, 50));
	}
}
