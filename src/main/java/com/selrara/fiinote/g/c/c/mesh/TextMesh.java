/*
 * Collects glyph outlines as contours of float points and then encodes them into normalized short
 * data for drawing. Callers start each outline with beginContour and extend it with addPoint, and
 * may move or resize it with scale, scaleAbout and translate. The first getter call runs build
 * once. Build shifts the outline, scales its largest extent to 1000 units and fills the indices,
 * contour sizes and metrics. Because the results are cached, points or transforms added after the
 * first getter call are not reflected.
 */
package com.selrara.fiinote.g.c.c.mesh;

import com.selrara.fiinote.config.AppSettings;

import java.util.ArrayList;

public final class TextMesh {
	private Contour current;
	public ArrayList<Contour> contours = new ArrayList<Contour>();

	/**
	 * Bounds start inverted so the first appended point sets both min and max.
	 */
	public float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
	public float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

	public TextMesh(TextStyle style, int kind) {
		this.kind = kind;
		this.style = style;
	}

	public final void scale(float x, float y) {
		for (Contour c : contours)
			for (int i = 0; i < c.count;) {
				c.points[i++] *= x;
				c.points[i++] *= y;
			}
		minX *= x;
		maxX *= x;
		minY *= y;
		maxY *= y;
	}

	public final void scaleAbout(float x, float y, float cx, float cy) {
		for (Contour c : contours)
			for (int i = 0; i < c.count;) {
				c.points[i] = cx + (c.points[i] - cx) * x;
				++i;
				c.points[i] = cy + (c.points[i] - cy) * y;
				++i;
			}
		minX = cx + (minX - cx) * x;
		maxX = cx + (maxX - cx) * x;
		minY = cy + (minY - cy) * y;
		maxY = cy + (maxY - cy) * y;
	}

	public final void translate(float x, float y) {
		for (Contour c : contours)
			for (int i = 0; i < c.count;) {
				c.points[i++] += x;
				c.points[i++] += y;
			}
		minX += x;
		maxX += x;
		minY += y;
		maxY += y;
	}

	private int kind;
	private int bottom, top, right, spacing;
	private short[] indices;
	private int[] contourSizes;
	public TextStyle style;

	private void build() {
		if (indices == null) {
			// For kind 2 the translate below also moves every y by 0.3 × style.size.
			float translatedY = kind == 2 ? 0.3f * style.size
					: 0;
			// Move the left edge to zero
			if (!contours.isEmpty())
				translate(-minX, translatedY);
			// After the shift minX is 0, so maxX is the width. With maxX 50, maxY 20 and minY -40,
			// val is 50 and mul is 20, which gives right 1000, top 400 and bottom -800.
			float val = contours.isEmpty() ? 0 : Math.max(Math.max(maxX, maxY), -minY);
			// A mesh with no contours, or with zero extent, gets placeholder metrics and empty
			// arrays.
			if (val == 0) {
				right = top = 1;
				bottom = 0;
				spacing = (int) (26.28f * AppSettings.density * style.spacingX);
				contourSizes = new int[0];
				indices = new short[0];
			} else {
				// Normalize the largest extent to 1000 units
				final float mul = 1000 / val;
				right = (int) (maxX * mul);
				top = (int) (maxY * mul);
				bottom = (int) (minY * mul);
				spacing = (int) (26.28f * AppSettings.density * mul * style.spacingX);
				contourSizes = new int[contours.size()];
				int idx, i, j;
				// Length is one marker per contour plus three slots per point: one contour of 2
				// points needs 1 + 6 = 7 shorts.
				idx = contourSizes.length;
				int l = idx;
				for (i = 0; i < contourSizes.length; i++) {
					contourSizes[i] = contours.get(i).count / 2;
					l += contourSizes[i] * 3;
				}
				indices = new short[l];
				idx = 0;
				for (i = 0; i < contourSizes.length; i++) {
					// -32768 (Short.MIN_VALUE) marks the start of each contour in the encoded
					// stream.
					indices[idx++] = -32768;
					Contour c = contours.get(i);
					for (j = 0; j < c.count; j += 2) {
						indices[idx++] = (short) (c.points[j] * mul);
						indices[idx++] = (short) (c.points[j + 1] * mul);
						// Skips the third slot of each point, which stays 0.
						++idx;
					}
				}
			}
		}
	}

	public final int getBottom() {
		// Every getter goes through build, which does its work only while indices is still null.
		build();
		return bottom;
	}

	public final int getTop() {
		build();
		return top;
	}

	public final int getRight() {
		build();
		return right;
	}

	public final short[] getIndices() {
		build();
		return indices;
	}

	public final int getSpacing() {
		build();
		return spacing;
	}

	public final int[] getContourSizes() {
		build();
		return contourSizes;
	}

	public final void beginContour(int x, int y) {
		current = new Contour(this);
		// Append also widens this mesh's bounds.
		current.append(x, y);
		contours.add(current);
	}

	public final void addPoint(int x, int y) {
		// Only valid after beginContour; before that current is null.
		current.append(x, y);
	}
}
