package com.selrara.fiinote.config;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.selrara.fiinote.brush.model.ItemBox;

/**
 * The layout of the page being shown: which part of a paged source it holds, where the page
 * sits on the paper and in which style its text is drawn, and the boxes a tap can hit.
 */
public final class StyleContext {
	/** The boxes laid out on a page, in drawing order. */
	public static final class ItemLayout {
		public ItemBox[] items = new ItemBox[0];
		public int itemCount;
		public int count;

		public final void setItems(ItemBox[] boxes) {
			items = boxes;
			itemCount = count = boxes.length;
		}

		/** The last box drawn that holds the point, or null. */
		public final ItemBox hitTest(float x, float y) {
			for (int i = itemCount - 1; i >= 0; i--) {
				if (items[i].bounds.contains(x, y)) return items[i];
			}
			return null;
		}

		/** The index of the nearest box whose edge lies within slop of the point, or -1. */
		public final int hitTestIndex(float x, float y, float slop, boolean labelledOnly) {
			int best = -1;
			float bestDistance = slop;
			for (int i = 0; i < itemCount; i++) {
				ItemBox box = items[i];
				if (labelledOnly && box.label == null) continue;
				float dx = Math.max(0, Math.max(box.bounds.left - x, x - box.bounds.right));
				float dy = Math.max(0, Math.max(box.bounds.top - y, y - box.bounds.bottom));
				float d = (float) Math.sqrt(dx * dx + dy * dy);
				if (d <= bestDistance) {
					bestDistance = d;
					best = i;
				}
			}
			return best;
		}
	}

	/** What the page holds: a page of a paged source, an image, and its boxes. */
	public static final class Content {
		public Object pageSource;
		public Bitmap image;
		public final ItemLayout itemLayout = new ItemLayout();
		public final ItemLayout items = itemLayout;
	}

	public final Content content = new Content();
	public String startPage;
	public String endPage;
	public String pageIndexName;
	public int pageStart;
	public int pageEnd;
	public int pageIndex;
	public boolean lastPage;
	public boolean fitWidth;
	public boolean autoHeight;
	public boolean needsPassword;
	public boolean writeProtected;
	public boolean rtl;
	public boolean paragraphIndented;
	public String password;
	public int measuredHeight;
	public int pageHeight;
	public int pageWidth;
	public int layoutMode;
	public int backgroundColor = 0xFFFFFFFF;
	public int bulletStyle;
	public float offsetX;
	public float offsetY;
	public float leftMargin;
	public float topOffset;
	public float fontScale = 1.0f;
	public Typeface typeface = Typeface.DEFAULT;

	public final int getLayoutMode() { return layoutMode; }
	public final boolean isWriteProtected() { return writeProtected; }
	public final boolean isParagraphIndented() { return paragraphIndented; }
	public final float getOffsetX() { return offsetX; }
	public final float getOffsetY() { return offsetY; }
	public final float getLeftOffset() { return leftMargin; }
	public final float leftMargin() { return leftMargin; }
	public final float getTopOffset() { return topOffset; }
	public final int getBackgroundColor() { return backgroundColor; }
	public final int getBulletStyle() { return bulletStyle; }
	public final Typeface getTypeface() { return typeface; }

	/** The text scale at a font level: each level above 0 adds a tenth. */
	public final float getFontScale(int level) {
		return fontScale * (1.0f + level * 0.1f);
	}

	/** The scale that fits the page's width into the given width. */
	public final float getScale(int width) {
		return pageWidth <= 0 ? 1.0f : (float) width / pageWidth;
	}
}
