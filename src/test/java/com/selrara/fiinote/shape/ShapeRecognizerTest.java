package com.selrara.fiinote.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Path;

import com.selrara.fiinote.brush.model.PathShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeRecognizerTest {

	// A freehand stroke through the given corners, sampled every few pixels.
	private static PathShape stroke(float[] corners) {
		int sides = corners.length / 2 - 1;
		float[] pts = new float[sides * 40 + 2];
		int n = 0;
		for (int s = 0; s < sides; s++) {
			for (int i = 0; i < 20; i++) {
				pts[n++] = corners[s * 2] + (corners[s * 2 + 2] - corners[s * 2]) * i / 20f;
				pts[n++] = corners[s * 2 + 1] + (corners[s * 2 + 3] - corners[s * 2 + 1]) * i / 20f;
			}
		}
		pts[n++] = corners[corners.length - 2];
		pts[n++] = corners[corners.length - 1];
		PathShape shape = new PathShape(1, 0xFF000000, 3f, 0, pts, true, new Path(), false);
		shape.pointCount = n;
		return shape;
	}

	@Test
	public void drawnShapesAreRecognisedAsLineRectangleAndCircle() {
		ShapeRecognizer rectangle = new ShapeRecognizer();
		PathShape box = stroke(new float[] {100, 100, 400, 100, 400, 300, 100, 300, 100, 100});
		rectangle.addStroke(box, 20f);
		PathShape rect = rectangle.recognize(box, 20f);
		assertNotNull(rect);
		assertEquals(3, rect.type);

		ShapeRecognizer line = new ShapeRecognizer();
		PathShape straight = stroke(new float[] {50, 200, 450, 203});
		line.addStroke(straight, 20f);
		// One straight run and no polygon: the editor turns the run into a line.
		assertEquals(1, line.count);
		assertNull(line.recognize(straight, 20f));
		assertEquals(0f, line.segments[0].angle, 0.02f);

		float[] ring = new float[2 * 73];
		for (int i = 0; i <= 72; i++) {
			ring[i * 2] = 250 + 100 * (float) Math.cos(i * Math.PI / 36);
			ring[i * 2 + 1] = 250 + 100 * (float) Math.sin(i * Math.PI / 36);
		}
		PathShape circleStroke = new PathShape(1, 0xFF000000, 3f, 0, ring, true, new Path(), false);
		circleStroke.pointCount = ring.length;
		PathShape circle = ShapeSnapper.recognizeRectangle(circleStroke, 20f);
		assertNotNull(circle);
		assertEquals(4, circle.type);
	}
}
