/*
 * Checks ShapeRecognizer on synthetic freehand strokes: stroke() samples a polyline through given
 * corners into a PathShape, and recognize() passes it to a fresh recognizer through addStroke and
 * then recognize, with the same 20f argument.
 */
package com.selrara.fiinote.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Path;

import com.selrara.fiinote.brush.model.PathShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recognizer's rules beyond the line, rectangle and circle that the editor's shape job covers. */
@RunWith(RobolectricTestRunner.class)
public class ShapeRecognizerTest {

	// A freehand stroke through the given corners, sampled every few pixels.
	private static PathShape stroke(float... corners) {
		int sides = corners.length / 2 - 1;
		// Each side gives 20 samples of two floats, plus the final corner; the triangle's four
		// corners make 3 * 40 + 2 = 122 floats.
		float[] pts = new float[sides * 40 + 2];
		int n = 0;
		for (int s = 0; s < sides; s++) {
			for (int i = 0; i < 20; i++) {
				// i / 20f runs from 0 to 0.95, so a side stops short of its end corner, which the
				// next side starts on.
				pts[n++] = corners[s * 2] + (corners[s * 2 + 2] - corners[s * 2]) * i / 20f;
				pts[n++] = corners[s * 2 + 1] + (corners[s * 2 + 3] - corners[s * 2 + 1]) * i / 20f;
			}
		}
		pts[n++] = corners[corners.length - 2];
		pts[n++] = corners[corners.length - 1];
		PathShape shape = new PathShape(1, 0xFF000000, 3f, 0, pts, true, new Path(), false);
		// pointCount holds floats written, not points.
		shape.pointCount = n;
		return shape;
	}

	private static PathShape recognize(PathShape stroke) {
		ShapeRecognizer recognizer = new ShapeRecognizer();
		recognizer.addStroke(stroke, 20f);
		return recognizer.recognize(stroke, 20f);
	}

	@Test
	public void aClosedTriangleBecomesAThreeCornerPolygon() {
		PathShape triangle = recognize(stroke(100, 300, 250, 60, 400, 300, 100, 300));
		assertEquals(11, triangle.type);
		// Three corners of two floats each.
		assertEquals(6, triangle.pointCount);
	}

	@Test
	public void anOpenZigzagIsNoShape() {
		// First and last corners differ, so the stroke stays open.
		assertNull(recognize(stroke(50, 300, 150, 100, 250, 300, 350, 100)));
	}
}
